package com.elnonor.isolib.data;

import com.elnonor.isolib.utils.UnsignedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * One sample point: an integer per channel. In the data each value takes two bytes, stored as its
 * offset from the channel's minimum value, in channel-index order from 15 down to 0.
 */
public class IsoPoint {

    private Map<ChannelType, Integer> properties = new EnumMap<ChannelType, Integer>(ChannelType.class);

    public IsoPoint() {
    }

    /**
     * Reads one value for every channel the header contains, starting at offset.
     */
    static IsoPoint fromBytes(IsoHeader header, byte[] isoData, int offset) {
        IsoPoint point = new IsoPoint();
        for (int n = 15; n >= 0; n--) {
            ChannelType type = ChannelType.fromInteger(n);
            if (header.containsChannel(type)) {
                int value = ((isoData[offset] << 8) & 0xff00) | (isoData[offset + 1] & 0xff);
                point.putProp(type, value + type.getMinValue());
                offset += 2;
            }
        }
        return point;
    }

    /**
     * Null when the point has no value for the channel.
     */
    public Integer getProperty(ChannelType type) {
        return properties.get(type);
    }

    public void putProp(ChannelType type, int value) {
        properties.put(type, value);
    }

    public int getByteSize() {
        return 2 * properties.size();
    }

    byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int n = 15; n >= 0; n--) {
            ChannelType type = ChannelType.fromInteger(n);
            if (properties.containsKey(type))
                baos.write(UnsignedUtils.shortToUnsigned((short) (properties.get(type) - type.getMinValue())));
        }
        return baos.toByteArray();
    }
}
