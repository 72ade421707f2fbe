/*
 * Holds one quality block: a score plus vendor and algorithm ids, set and read through plain
 * accessors with no range checks.
 */
package com.elnonor.isolib.data;

public class QualityBlock2014 {

    /**
     * Encoded field widths sum to 1 + 2 + 2 = 5 bytes per block, though the int fields below
     * accept larger values.
     */
    public static final int QUALITY_SCORE_FIELD_LENGTH = 1;
    public static final int QUALITY_ALG_VENDOR_ID_FIELD_LENGTH = 2;
    public static final int QUALITY_ALG_ID_FIELD_LENGTH = 2;

    private int quality_score;
    private int quality_alg_vendor_id;
    private int quality_alg_id;

    public int getQuality_score() {
        return quality_score;
    }

    public void setQuality_score(int quality_score) {
        this.quality_score = quality_score;
    }

    public int getQuality_alg_vendor_id() {
        return quality_alg_vendor_id;
    }

    public void setQuality_alg_vendor_id(int quality_alg_vendor_id) {
        this.quality_alg_vendor_id = quality_alg_vendor_id;
    }

    public int getQuality_alg_id() {
        return quality_alg_id;
    }

    public void setQuality_alg_id(int quality_alg_id) {
        this.quality_alg_id = quality_alg_id;
    }
}
