/*
 * Maps a device model string, as passed from Build.MODEL, to a known device constant, with OTHER
 * as the catch-all. Each constant stores the model string it is matched against exactly.
 */
package com.calratec.signing.event;

enum SupportedDevice {
    GALAXY_TAB_A9("SM-P550"),
    GALAXY_NOTE_10_1("SM-N8000"),
    GALAXY_NOTE_10_1_2014("SM-P600"),
    GALAXY_TAB_S3("SM-T820"),
    GALAXY_TAB_S3LTE("SM-T827"),
    GALAXY_TAB_A6("SM-P580"),
    GALAXY_TAB_A2016("SM-P585"),
    GALAXY_TAB_ACTIVE_2("SM-T395"),
    MSM_8953("msm8953 for arm64"),
    GALAXY_TAB_A2016_LTE("SM-P587"),
    GALAXY_TAB_S("SM-T807"),
    GALAXY_TAB_S4("SM-T830"),
    GALAXY_TAB_S4_LTE("SM-T837"),
    GALAXY_T365("SM-T365"),
    GALAXY_TAB_ACTIVE_PRO("SM-T547"),
    OTHER("other"),;

    private final String model;

    SupportedDevice(String model) {
        this.model = model;
    }


    /**
     * Five models are matched by prefix first, so suffixed variants such as "SM-T820X" still
     * resolve to GALAXY_TAB_S3. All other models need an exact match. Null, empty or unknown input
     * yields OTHER.
     */
    public static SupportedDevice fromString(String model) {
        if (model == null || model.isEmpty()) {
            return OTHER;
        }

        if (model.startsWith("SM-P550")) {
            return SupportedDevice.GALAXY_TAB_A9;
        }

        if (model.startsWith("SM-T820")) {
            return SupportedDevice.GALAXY_TAB_S3;
        }

        if (model.startsWith("SM-P580")) {
            return SupportedDevice.GALAXY_TAB_A6;
        }

        if (model.startsWith("msm8953")) {
            return SupportedDevice.MSM_8953;
        }

        if (model.startsWith("SM-T547")) {
            return SupportedDevice.GALAXY_TAB_ACTIVE_PRO;
        }

        for (SupportedDevice device : SupportedDevice.values()) {
            if (model.equals(device.model)) {
                return device;
            }
        }
        return OTHER;
    }

}
