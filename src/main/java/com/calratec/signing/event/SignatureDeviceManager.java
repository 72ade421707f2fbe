/*
 * Resolves the running device's model to a fixed list of ISO signature channels and a pressure
 * factor, then declares those channels with scaling values on a signature and returns its encoded
 * bytes. The constructor parses the model string into a SupportedDevice, builds both lookup
 * tables, and then picks the pressure factor and the channel list, falling back to the OTHER list
 * when the model has no channel entry. getInstance lazily creates and caches an instance for
 * Build.MODEL. Callers read getPressureFactor while converting points, then pass the filled
 * signature to one of the two getSignatureForDevice methods. The 2014 variant expects the
 * signature to already hold a Representation2014 with a header at index 0.
 */
package com.calratec.signing.event;

import android.os.Build;

import com.elnonor.isolib.data.Channel;
import com.elnonor.isolib.data.ChannelAttribute;
import com.elnonor.isolib.data.ChannelType;
import com.elnonor.isolib.data.IsoSignature;
import com.elnonor.isolib.data.Representation2014;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignatureDeviceManager {
    private String modelString;
    private SupportedDevice model;

    /**
     * Several devices map to the same list object (the S3 group and the A6 group), so changing a
     * list through one key changes it for every device that shares it.
     */
    private Map<SupportedDevice, List<ChannelType>> deviceChannelMap;
    private List<ChannelType> channelTypeList;

    /**
     * Holds only the devices whose pressure factor differs from the default; a missing key means
     * the default 1.0f is kept.
     */
    private Map<SupportedDevice, Float> pressureFactorList;

    /**
     * These scaling values go unchanged into the SCALING_VALUE attribute of the matching channel
     * descriptors for every device; only the set of channels varies per device.
     */
    private double xScale = 39296;
    private double yScale = 39296;
    private double pressureScale = 10000;
    private double timeScale = 1000;
    private double AzScale = 100;
    private double ElScale = 100;


    /**
     * Default factor, overwritten in the constructor only when the model has an entry in
     * pressureFactorList.
     */
    private float PressureFactor = 1.0f;


    /**
     * Cached by getInstance; the constructor stays public, so other instances can still be created
     * directly.
     */
    private static SignatureDeviceManager instance;

    /**
     * The order of steps matters: calculatePressureFactor reads pressureFactorList, so that table
     * must be built first, and the channel lookup needs deviceChannelMap to exist.
     */
    public SignatureDeviceManager(String model) {
        this.modelString = model;
        this.model = SupportedDevice.fromString(model);
        this.deviceChannelMap = getDeviceChannelMap();
        this.pressureFactorList = createPressureFactorList();
        this.PressureFactor = calculatePressureFactor();
        this.channelTypeList = deviceChannelMap.get(this.model);
        // Models with a pressure factor but no channel entry, such as GALAXY_NOTE_10_1 and
        // GALAXY_NOTE_10_1_2014, end up here with the OTHER list (X, Y, DT, S). They therefore get
        // no F channel even though their factor is 2.0f.
        if (this.channelTypeList == null) {
            this.channelTypeList = this.deviceChannelMap.get(SupportedDevice.OTHER);
        }
    }

    /**
     * Every entry is 2.0f; MSM_8953, GALAXY_T365 and OTHER have no entry, so they keep 1.0f.
     */
    private Map<SupportedDevice, Float> createPressureFactorList() {
        Map<SupportedDevice, Float> pressureFactorList = new HashMap<>();
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_A9, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_NOTE_10_1, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_NOTE_10_1_2014, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_S3, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_S3LTE, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_A6, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_A2016, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_ACTIVE_2, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_A2016_LTE, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_S, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_S4, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_S4_LTE, 2.0f);
        pressureFactorList.put(SupportedDevice.GALAXY_TAB_ACTIVE_PRO, 2.0f);
        return pressureFactorList;
    }

    /**
     * Returns the mapped factor or, when the model is absent, the current field value, which is
     * still the 1.0f default at construction time.
     */
    private float calculatePressureFactor() {
        if (this.pressureFactorList.get(model) != null)
            return this.pressureFactorList.get(model);
        return this.PressureFactor;
    }

    public static SignatureDeviceManager getInstance() {
        if (instance == null) {
            instance = new SignatureDeviceManager(Build.MODEL);
        }
        return instance;
    }

    /**
     * Walks a fixed order X, Y, F, DT, S, AZ, EL and adds a descriptor only when the device's list
     * contains that type, so the output order does not depend on the list's order. For example, an
     * OTHER device gets X, Y, DT and S, and F, AZ and EL are skipped. Points are expected to be on
     * the signature already, as SignatureManager adds them before calling.
     */
    public byte[] getSignatureForDevice(IsoSignature signature) {
        if (channelTypeList.contains(ChannelType.X)) {
            Channel descX = new Channel(ChannelType.X);
            descX.putAttribute(ChannelAttribute.SCALING_VALUE, xScale);
            signature.putChannel(descX);
        }

        if (channelTypeList.contains(ChannelType.Y)) {
            Channel descY = new Channel(ChannelType.Y);
            descY.putAttribute(ChannelAttribute.SCALING_VALUE, yScale);
            signature.putChannel(descY);
        }

        if (channelTypeList.contains(ChannelType.F)) {
            Channel descF = new Channel(ChannelType.F);
            descF.putAttribute(ChannelAttribute.SCALING_VALUE, pressureScale);
            signature.putChannel(descF);
        }

        if (channelTypeList.contains(ChannelType.DT)) {
            Channel descT = new Channel(ChannelType.DT);
            signature.putChannel(descT);
            descT.putAttribute(ChannelAttribute.SCALING_VALUE, timeScale);
        }
        // The S channel is declared without any scaling attribute.
        if (channelTypeList.contains(ChannelType.S)) {
            Channel descS = new Channel(ChannelType.S);
            signature.putChannel(descS);
        }

        if (channelTypeList.contains(ChannelType.AZ)) {
            Channel descAZ = new Channel(ChannelType.AZ);
            signature.putChannel(descAZ);
            descAZ.putAttribute(ChannelAttribute.SCALING_VALUE, AzScale);
        }

        if (channelTypeList.contains(ChannelType.EL)) {
            Channel descEL = new Channel(ChannelType.EL);
            signature.putChannel(descEL);
            descEL.putAttribute(ChannelAttribute.SCALING_VALUE, ElScale);
        }

        return signature.getISO2007Data();
    }

    /**
     * Same channel selection as getSignatureForDevice, but the descriptors go into the header of
     * the first representation instead of onto the signature itself. The cast fails if that
     * element is not a Representation2014, and any further representations get no channels.
     * SignatureManager.getISO2014Data sets the header before calling this.
     */
    public byte[] getSignatureForDevice2014(IsoSignature signature) {
        Representation2014 representation = (Representation2014) signature.getRepresentations().get(0);
        if (channelTypeList.contains(ChannelType.X)) {
            Channel descX = new Channel(ChannelType.X);
            descX.putAttribute(ChannelAttribute.SCALING_VALUE, xScale);
            representation.getHeader().putChannel(descX);
        }

        if (channelTypeList.contains(ChannelType.Y)) {
            Channel descY = new Channel(ChannelType.Y);
            descY.putAttribute(ChannelAttribute.SCALING_VALUE, yScale);
            representation.getHeader().putChannel(descY);
        }

        if (channelTypeList.contains(ChannelType.F)) {
            Channel descF = new Channel(ChannelType.F);
            descF.putAttribute(ChannelAttribute.SCALING_VALUE, pressureScale);
            representation.getHeader().putChannel(descF);
        }

        if (channelTypeList.contains(ChannelType.DT)) {
            Channel descT = new Channel(ChannelType.DT);
            representation.getHeader().putChannel(descT);
            descT.putAttribute(ChannelAttribute.SCALING_VALUE, timeScale);
        }
        if (channelTypeList.contains(ChannelType.S)) {
            Channel descS = new Channel(ChannelType.S);
            representation.getHeader().putChannel(descS);
        }

        if (channelTypeList.contains(ChannelType.AZ)) {
            Channel descAZ = new Channel(ChannelType.AZ);
            representation.getHeader().putChannel(descAZ);
            descAZ.putAttribute(ChannelAttribute.SCALING_VALUE, AzScale);
        }

        if (channelTypeList.contains(ChannelType.EL)) {
            Channel descEL = new Channel(ChannelType.EL);
            representation.getHeader().putChannel(descEL);
            descEL.putAttribute(ChannelAttribute.SCALING_VALUE, ElScale);
        }

        return signature.getISO2014Data();
    }

    /**
     * Built afresh on each construction. The OTHER list is X, Y, DT, S; A9, the A6 group, MSM_8953
     * and T365 add F to that; only the S3 group also adds AZ and EL.
     */
    private Map<SupportedDevice, List<ChannelType>> getDeviceChannelMap() {
        Map<SupportedDevice, List<ChannelType>> deviceChannelMap = new HashMap<>();

        List<ChannelType> otherChannelList = new ArrayList<>();
        otherChannelList.add(ChannelType.X);
        otherChannelList.add(ChannelType.Y);
        otherChannelList.add(ChannelType.DT);
        otherChannelList.add(ChannelType.S);
        deviceChannelMap.put(SupportedDevice.OTHER, otherChannelList);

        List<ChannelType> galaxyTabA9ChannelList = new ArrayList<>();
        galaxyTabA9ChannelList.add(ChannelType.X);
        galaxyTabA9ChannelList.add(ChannelType.Y);
        galaxyTabA9ChannelList.add(ChannelType.F);
        galaxyTabA9ChannelList.add(ChannelType.DT);
        galaxyTabA9ChannelList.add(ChannelType.S);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_A9, galaxyTabA9ChannelList);

        // Shared by S3, S3 LTE, S4 and S4 LTE, and the only list that includes the AZ and EL
        // channels.
        List<ChannelType> galaxyTabS3ChannelList = new ArrayList<>();
        galaxyTabS3ChannelList.add(ChannelType.X);
        galaxyTabS3ChannelList.add(ChannelType.Y);
        galaxyTabS3ChannelList.add(ChannelType.F);
        galaxyTabS3ChannelList.add(ChannelType.DT);
        galaxyTabS3ChannelList.add(ChannelType.S);
        galaxyTabS3ChannelList.add(ChannelType.AZ);
        galaxyTabS3ChannelList.add(ChannelType.EL);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_S3, galaxyTabS3ChannelList);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_S3LTE, galaxyTabS3ChannelList);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_S4, galaxyTabS3ChannelList);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_S4_LTE, galaxyTabS3ChannelList);

        // One list object shared by six devices.
        List<ChannelType> galaxyTabA6ChannelList = new ArrayList<>();
        galaxyTabA6ChannelList.add(ChannelType.X);
        galaxyTabA6ChannelList.add(ChannelType.Y);
        galaxyTabA6ChannelList.add(ChannelType.F);
        galaxyTabA6ChannelList.add(ChannelType.DT);
        galaxyTabA6ChannelList.add(ChannelType.S);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_A6, galaxyTabA6ChannelList);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_A2016, galaxyTabA6ChannelList);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_ACTIVE_2, galaxyTabA6ChannelList);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_A2016_LTE, galaxyTabA6ChannelList);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_S, galaxyTabA6ChannelList);
        deviceChannelMap.put(SupportedDevice.GALAXY_TAB_ACTIVE_PRO, galaxyTabA6ChannelList);
        List<ChannelType> msm8953forArm64ChannelList = new ArrayList<>();
        msm8953forArm64ChannelList.add(ChannelType.X);
        msm8953forArm64ChannelList.add(ChannelType.Y);
        msm8953forArm64ChannelList.add(ChannelType.F);
        msm8953forArm64ChannelList.add(ChannelType.DT);
        msm8953forArm64ChannelList.add(ChannelType.S);
        deviceChannelMap.put(SupportedDevice.MSM_8953, msm8953forArm64ChannelList);

        List<ChannelType> t365ChannelList = new ArrayList<>();
        t365ChannelList.add(ChannelType.X);
        t365ChannelList.add(ChannelType.Y);
        t365ChannelList.add(ChannelType.F);
        t365ChannelList.add(ChannelType.DT);
        t365ChannelList.add(ChannelType.S);
        deviceChannelMap.put(SupportedDevice.GALAXY_T365, t365ChannelList);

        return deviceChannelMap;
    }

    /**
     * Either 2.0f for a model listed in pressureFactorList or 1.0f, fixed when the instance was
     * constructed.
     */
    public float getPressureFactor() {
        return PressureFactor;
    }


}
