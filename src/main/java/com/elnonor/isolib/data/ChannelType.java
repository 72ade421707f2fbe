package com.elnonor.isolib.data;

/**
 * The 16 channels of ISO/IEC 19794-7. The index is the channel's bit in the 16-bit channel
 * inclusion mask (X is the most significant bit), and channel descriptions and point values are
 * written from index 15 down to 0. The minimum value is the lower bound of the channel's 16-bit
 * range: values are stored as their offset from it, so signed channels span -32768..32767 and
 * unsigned ones 0..65535.
 */
public enum ChannelType {

    X(15, Short.MIN_VALUE),
    Y(14, Short.MIN_VALUE),
    Z(13, 0),
    VX(12, Short.MIN_VALUE),
    VY(11, Short.MIN_VALUE),
    AX(10, Short.MIN_VALUE),
    AY(9, Short.MIN_VALUE),
    T(8, 0),
    DT(7, 0),
    F(6, 0),
    S(5, 0),
    TX(4, Short.MIN_VALUE),
    TY(3, Short.MIN_VALUE),
    AZ(2, 0),
    EL(1, 0),
    R(0, 0);

    private int index;
    private int minValue;

    private ChannelType(int index, int minValue) {
        this.index = index;
        this.minValue = minValue;
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * Indices outside 0 to 15 return null.
     */
    public static ChannelType fromInteger(int value) {
        for (ChannelType type : values()) {
            if (type.index == value)
                return type;
        }
        return null;
    }
}
