/*
 * Parses and writes the 2007 header and hands 2014 data to IsoHeader2014. fromBytes checks
 * identifier and version, then walks the inclusion mask from bit 15 down, reading each included
 * channel's description and moving the offset by its size; the offset past the reserved byte
 * becomes byteLength. The channel map filled here tells IsoPoint and IsoBody which values each
 * point holds. toBytes rebuilds the mask from the map and always writes the 2007 layout.
 */
package com.elnonor.isolib.data;

import com.elnonor.isolib.exception.IsoException;
import com.elnonor.isolib.utils.UnsignedUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Header of ISO/IEC 19794-7 data, and the 2007 header itself: format identifier, version " 10",
 * 16-bit channel inclusion mask, the included channel descriptions (index 15 down to 0) and one
 * reserved byte.
 */
public class IsoHeader {

    private static final byte[] FORMAT_IDENTIFIER = {'S', 'D', 'I', '\0'};
    private static final byte[] VERSION_NUMBER2007 = {' ', '1', '0', '\0'};
    private static final byte[] VERSION_NUMBER2014 = {'0', '2', '0', '\0'};

    private String type;
    private int byteLength;
    private byte[] bytesIso;
    /**
     * A LinkedHashMap that fromBytes fills in descending index order; toBytes does not depend on
     * that order because it loops over the indices itself.
     */
    private Map<ChannelType, Channel> channels = new LinkedHashMap<ChannelType, Channel>();

    public IsoHeader() {
    }

    /**
     * Tells the layout from the version number: "020" gives an IsoHeader2014 (type "2014"), " 10" a
     * 2007 header with its channels (type "2007"). byteLength is where the body starts.
     */
    public static IsoHeader fromBytes(byte[] bytesIso) {
        if (!Arrays.equals(Utils.getPartialArray(bytesIso, 0, 4), FORMAT_IDENTIFIER))
            throw new IsoException("Incorrect Header");
        byte[] version = Utils.getPartialArray(bytesIso, 4, 8);
        if (Arrays.equals(version, VERSION_NUMBER2014))
            return IsoHeader2014.fromBytes(bytesIso);
        if (!Arrays.equals(version, VERSION_NUMBER2007))
            throw new IsoException("Incorrect Header");

        IsoHeader header = new IsoHeader();
        header.setType("2007");
        header.setBytesIso(bytesIso);
        int offset = FORMAT_IDENTIFIER.length + VERSION_NUMBER2007.length;
        // Two big-endian bytes at offset 8; for example 0xC100 sets bits 15, 14 and 8, so
        // descriptions for X, Y and T follow.
        int channelsInclusion = ((bytesIso[offset] << 8) & 0xff00) | (bytesIso[offset + 1] & 0xff);
        offset += 2;
        for (int n = 15; n >= 0; n--) {
            if ((channelsInclusion & (1 << n)) != 0) {
                Channel channel = Channel.FromBytes(ChannelType.fromInteger(n), bytesIso, offset);
                // Moves past the description by its own size: 1 byte plus 2 per flagged attribute.
                // With X and Y flagged 0x80 (3 bytes each) and T flagged 0x00 (1 byte), offset
                // goes 10, 13, 16, 17, then 18 after the reserved byte.
                offset += channel.getByteLength();
                header.putChannel(channel);
            }
        }
        // reserved byte
        offset += 1;
        header.setByteLength(offset);
        return header;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getByteLength() {
        return byteLength;
    }

    public void setByteLength(int byteLength) {
        this.byteLength = byteLength;
    }

    /**
     * The whole data the header was read from.
     */
    public byte[] getBytesIso() {
        return bytesIso;
    }

    public void setBytesIso(byte[] bytesIso) {
        this.bytesIso = bytesIso;
    }

    public boolean containsChannel(ChannelType channelType) {
        return channels.containsKey(channelType);
    }

    public Channel getChannel(ChannelType channelType) {
        return channels.get(channelType);
    }

    public Map<ChannelType, Channel> getChannels() {
        return channels;
    }

    public void setChannels(Map<ChannelType, Channel> channels) {
        this.channels = channels;
    }

    public void putChannel(Channel channel) {
        channels.put(channel.getChannelType(), channel);
    }

    byte[] toBytes() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(FORMAT_IDENTIFIER);
        baos.write(VERSION_NUMBER2007);
        // Held in a short: bit 15 (X) sets the sign bit, yet shortToUnsigned writes the same 16
        // bits, so X and Y alone come out as 0xC0, 0x00.
        short channelInclusion = 0;
        for (int n = 15; n >= 0; n--) {
            if (channels.containsKey(ChannelType.fromInteger(n)))
                channelInclusion |= (short) (1 << n);
        }
        baos.write(UnsignedUtils.shortToUnsigned(channelInclusion));
        for (int n = 15; n >= 0; n--) {
            // Channel.toBytes writes only the preamble and scaling value, so attributes that
            // fromBytes skipped are not written.
            if (channels.containsKey(ChannelType.fromInteger(n)))
                baos.write(channels.get(ChannelType.fromInteger(n)).toBytes());
        }
        baos.write(0);
        return baos.toByteArray();
    }
}
