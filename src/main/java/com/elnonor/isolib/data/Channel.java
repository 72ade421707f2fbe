package com.elnonor.isolib.data;

import java.util.EnumMap;
import java.util.Map;

/**
 * A channel description: one preamble byte whose bits tell which attributes follow (0x80 scaling
 * value, 0x40 min, 0x20 max, 0x10 mean, 0x08 standard deviation), then two bytes per attribute.
 * The scaling value is coded as a 5-bit exponent biased by 16 and an 11-bit fraction with an
 * implicit leading 1, so 1.5 is 0x8400 and 1000 is 0xCFA0.
 */
public class Channel {

    private static final int SCALING_VALUE_FLAG = 0x80;
    private static final int VALUE_FLAGS = 0xF8;

    private ChannelType channelType;
    private Map<ChannelAttribute, Double> attributes = new EnumMap<ChannelAttribute, Double>(ChannelAttribute.class);
    /**
     * Size of the description in the data it was read from; 0 for a channel built in code.
     */
    private int byteLength;

    public Channel(ChannelType channelType) {
        this.channelType = channelType;
    }

    /**
     * Reads the description at offset. Attributes other than the scaling value are skipped.
     */
    public static Channel FromBytes(ChannelType channelType, byte[] bytesIso, int offset) {
        Channel channel = new Channel(channelType);
        int preamble = bytesIso[offset] & 0xff;
        if ((preamble & SCALING_VALUE_FLAG) != 0) {
            int x = ((bytesIso[offset + 1] << 8) & 0xff00) | (bytesIso[offset + 2] & 0xff);
            double fraction = 1 + (x & 0x7FF) / 2048.0;
            channel.putAttribute(ChannelAttribute.SCALING_VALUE, fraction * Math.pow(2, ((x & 0xF800) >> 11) - 16));
        }
        channel.byteLength = 1 + 2 * Integer.bitCount(preamble & VALUE_FLAGS);
        return channel;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void putAttribute(ChannelAttribute attribute, double value) {
        attributes.put(attribute, value);
    }

    /**
     * Null when the attribute is not set.
     */
    public Double getAttribute(ChannelAttribute attribute) {
        return attributes.get(attribute);
    }

    /**
     * The two-byte coding of the attribute. A missing scaling value is coded as 1, the scale the
     * readers assume when it is absent.
     */
    public byte[] getAttributeBytes(ChannelAttribute attribute) {
        Double value = attributes.get(attribute);
        double d = value == null ? 1 : value;
        int exp = Math.getExponent(d);
        long fraction = Math.round((d / Math.pow(2, exp) - 1) * 2048);
        if (fraction == 2048) {
            exp++;
            fraction = 0;
        }
        return Utils.decimal2Byte(((exp + 16) << 11) | (int) fraction, 2);
    }

    public Map<ChannelAttribute, Double> getAttributes() {
        return attributes;
    }

    public int getByteLength() {
        return byteLength > 0 ? byteLength : 1 + 2 * attributes.size();
    }

    public byte[] toBytes() {
        if (!attributes.containsKey(ChannelAttribute.SCALING_VALUE))
            return new byte[]{0};
        byte[] scaling = getAttributeBytes(ChannelAttribute.SCALING_VALUE);
        return new byte[]{(byte) SCALING_VALUE_FLAG, scaling[0], scaling[1]};
    }
}
