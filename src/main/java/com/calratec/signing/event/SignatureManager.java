/*
 * Turns a captured list of timed points into ISO signature bytes in either the 2007 or the 2014
 * layout. Both paths drop duplicate points, sort by timestamp and flip the y axis. Each point is
 * then converted with a PointConverter built from dpi, a time scale of 1000 and the device
 * pressure factor. The filled signature goes to the shared SignatureDeviceManager, which adds the
 * channel descriptors and encodes it.
 */
package com.calratec.signing.event;

import android.util.Log;

import com.elnonor.isolib.data.CaptureDeviceTechnologyIdentifier;
import com.elnonor.isolib.data.IsoSignature;
import com.elnonor.isolib.data.QualityBlock2014;
import com.elnonor.isolib.data.QualityRecord2014;
import com.elnonor.isolib.data.Representation2014;
import com.elnonor.isolib.data.RepresentationHeader2014;
import com.calratec.signing.utils.PointConverter;
import com.calratec.signing.utils.TimedPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class SignatureManager {

    private List<TimedPoint> rawSignatureData;
    private int width;
    private int height;
    private int dpi;

    /**
     * The raw list is only read: cleaning builds new collections and flipping works on clones, so
     * the caller's points stay unchanged.
     */
    public SignatureManager(List<TimedPoint> rawSignatureData, int width, int height, int dpi) {
        this.rawSignatureData = rawSignatureData;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    /**
     * Builds a fresh IsoSignature on each call, adds the converted points directly to it and lets
     * the device manager add the channels and encode the 2007 form.
     */
    public byte[] getISO2007Data() {
        IsoSignature signature = new IsoSignature();
        double timeScale = 1000;
        SignatureDeviceManager deviceManager = SignatureDeviceManager.getInstance();
        if (deviceManager == null)
            return null;
        PointConverter converter = new PointConverter(
                this.dpi, timeScale, deviceManager.getPressureFactor());

        List<TimedPoint> newSignatureWordList = clearAndNormalize(rawSignatureData);
        Log.d("New Signature: ", String.valueOf(newSignatureWordList.size()));
        for (TimedPoint point : newSignatureWordList) {
            signature.addSignPoint(converter.convertFiveDPoint(point));
        }

        return deviceManager.getSignatureForDevice(signature);
    }

    /**
     * The 2014 form nests the points inside one Representation2014 with a header. The header gets
     * the current time as capture time, technology identifier 1, vendor and type ids 0, and a
     * quality record of one block (score 5, algorithm id 1, algorithm vendor id 1).
     */
    public byte[] getISO2014Data() {

        IsoSignature signature = new IsoSignature();
        SignatureDeviceManager deviceManager = SignatureDeviceManager.getInstance();
        if (deviceManager == null)
            return null;

        Representation2014 representation = new Representation2014();

        RepresentationHeader2014 representationHeader = new RepresentationHeader2014();

        representationHeader.setCapture_datetime(new Date());
        representationHeader.setCapture_device_technology(CaptureDeviceTechnologyIdentifier.fromInteger(1));
        representationHeader.setCapture_device_vendor_id(0);
        representationHeader.setCapture_device_type_id(0);

        QualityRecord2014 qualityRecord2014 = new QualityRecord2014();
        List<QualityBlock2014> qualityBlock2014s = new ArrayList<>();
        QualityBlock2014 qualityBlock2014 = new QualityBlock2014();
        qualityBlock2014.setQuality_score(5);
        qualityBlock2014.setQuality_alg_id(1);
        qualityBlock2014.setQuality_alg_vendor_id(1);
        qualityBlock2014s.add(qualityBlock2014);
        qualityRecord2014.setQuality_blocks(qualityBlock2014s);
        representationHeader.setQuality_record(qualityRecord2014);


        double timeScale = 1000;
        PointConverter converter = new PointConverter(this.dpi, timeScale, deviceManager.getPressureFactor());

        List<TimedPoint> newSignatureWordList = clearAndNormalize(rawSignatureData);
        Log.d("New Signature: ", String.valueOf(newSignatureWordList.size()));
        for (TimedPoint point : newSignatureWordList) {
            // Points go onto the representation here, not onto the signature as in the 2007 path.
            representation.addSignPoint(converter.convertFiveDPoint(point));
        }


        // The header must be set before the call below, because getSignatureForDevice2014 puts its
        // channel descriptors into the header of representation 0.
        representation.setHeader(representationHeader);
        signature.addRepresentation(representation);

        return deviceManager.getSignatureForDevice2014(signature);

    }

    /**
     * Cleaning runs before flipping, so deduplication and sorting see the original coordinates.
     */
    private List<TimedPoint> clearAndNormalize(List<TimedPoint> signatureWordList) {
        List<TimedPoint> newSignatureWordList = clearSignatureWord(signatureWordList);
        return normalizeSignatureWord(newSignatureWordList);
    }

    // Flips the y axis so that the origin lies at the bottom edge.
    private List<TimedPoint> normalizeSignatureWord(List<TimedPoint> signatureWordList) {
        // Uses height - 1 so rows 0..height-1 map onto each other; with height 400, y 0 becomes
        // 399 and y 399 becomes 0.
        int sigHeight = height - 1;
        List<TimedPoint> newSignatureWordList = new ArrayList<>(signatureWordList.size());
        for (TimedPoint timedPoint : signatureWordList) {
            TimedPoint newTimedPoint = timedPoint.clone();
            newTimedPoint.y = sigHeight - newTimedPoint.y;
            newSignatureWordList.add(newTimedPoint);
        }
        return newSignatureWordList;
    }


    // Drops duplicate points and orders the rest by timestamp.
    private List<TimedPoint> clearSignatureWord(List<TimedPoint> signatureWordList) {
        // Duplicates are judged by TimedPoint's equals and hashCode; LinkedHashSet keeps the first
        // occurrence in input order.
        Set<TimedPoint> timedPointSet = new LinkedHashSet<>(signatureWordList.size());
        for (TimedPoint timedPoint : signatureWordList) {
            timedPointSet.add(timedPoint);
        }

        List<TimedPoint> newTimedPointList = new ArrayList<>(timedPointSet);

        // Collections.sort is stable, so points with equal timestamps keep their first-seen order.
        Collections.sort(newTimedPointList, new Comparator<TimedPoint>() {
            @Override
            public int compare(TimedPoint o1, TimedPoint o2) {
                return Long.compare(o1.timestamp, o2.timestamp);
            }
        });
        return newTimedPointList;
    }


}
