/*
 * Maps capture-device technology codes to enum constants, each carrying a description and an
 * integer code, and fromInteger turns a code read from data back into a constant. The setters
 * change fields on the shared constant itself, so any change is seen by every user of that
 * constant.
 */
package com.elnonor.isolib.data;

public enum CaptureDeviceTechnologyIdentifier {

    UNKNOWN("Unknown or unspesified", 0),
    ELECTROMAGNETIC("Electromagnetic", 1),
    SEMICONDUCTOR("Semiconductor", 2),
    SPAS("Special pen with acceleration sensors", 4),
    SPOS("Special pen with optical sensors", 8),
    RESERVED("Reserved for future use", 99);

    private CaptureDeviceTechnologyIdentifier(String description, Integer value) {
        this.description = description;
        this.value = value;
    }

    private String shortDescription;
    private String description;
    private int value;

    /**
     * Only the exact codes 0, 1, 2, 4 and 8 match; any other number, such as 3 or 99, gives
     * RESERVED.
     */
    public static CaptureDeviceTechnologyIdentifier fromInteger(int x) {
        switch (x) {
            case 0:
                return UNKNOWN;
            case 1:
                return ELECTROMAGNETIC;
            case 2:
                return SEMICONDUCTOR;
            case 4:
                return SPAS;
            case 8:
                return SPOS;
        }

        return RESERVED;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
