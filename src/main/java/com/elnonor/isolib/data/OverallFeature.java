/*
 * Holds eight summary values as public mutable fields with no checks. corrcoef is the only int and
 * defaults to 1; the rest default to 0.
 */
package com.elnonor.isolib.data;

public class OverallFeature {

    /**
     * Eight fields at two bytes each give these 16 bytes.
     */
    public static final int BYTE_REP_SIZE = 16;

    public float time = 0;
    public float meanx = 0;
    public float meany = 0;
    public float meanf = 0;
    public float stdx = 0;
    public float stdy = 0;
    public float stdf = 0;
    public int corrcoef = 1;

    public OverallFeature() {
    }

    public OverallFeature(float time, float meanx, float meany, float meanf, float stdx, float stdy, float stdf, int corrcoef) {
        this.time = time;
        this.meanx = meanx;
        this.meany = meany;
        this.meanf = meanf;
        this.stdx = stdx;
        this.stdy = stdy;
        this.stdf = stdf;
        this.corrcoef = corrcoef;
    }
}
