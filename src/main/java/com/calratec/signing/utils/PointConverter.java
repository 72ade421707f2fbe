/*
 * Converts TimedPoint samples into the library's FullPoint form: coordinates from pixels to metres
 * using dpi, azimuth and altitude from radians to degrees, pressure scaled by a factor, and a time
 * delta. The previous timestamp is kept between calls, so points must be converted in order, one
 * instance per sequence.
 */
package com.calratec.signing.utils;

import com.elnonor.isolib.data.FullPoint;
import com.elnonor.isolib.data.SignPoint;

public class PointConverter {

    private int dpi;
    private double timeScale;
    private float pressureFactor;
    private static final float MPERINCH = 0.0254f;

    private long oldTimestamp = 0;

    public PointConverter(int dpi, double timeScale, float pressureFactor) {
        this.dpi = dpi;
        this.timeScale = timeScale;
        this.pressureFactor = pressureFactor;
    }

    public float getAzimuthDegree(Float azimuth) {
        float azimuthNew = azimuth;
        // A negative azimuth is shifted by one full turn, so -π/2 becomes 3π/2, which gives 270
        // degrees.
        if(azimuth<0) azimuthNew = (float) (azimuth + 2*Math.PI);
        float azimuthHalfTurns = (float) (azimuthNew / Math.PI);
        return azimuthHalfTurns*180;
    }

    public float getAltitudeDegree(Float altitude) {
        // Altitude is capped at π/2 so the result is never negative; the result is the angle from
        // vertical, so π/2 gives 0 and 0 gives 90.
        if(altitude>(Math.PI/2)) altitude = (float) (Math.PI/2);
        double result =((((Math.PI/2) - altitude) *180)/Math.PI);
        return (float) result;
    }

    public SignPoint convertFiveDPoint(TimedPoint fivePoint) {

        SignPoint newPoint = new FullPoint();
        // Pixels divided by dpi gives inches, and multiplying by 0.0254 gives metres; x = 300 at
        // 300 dpi gives 0.0254.
        newPoint.setX((fivePoint.x * MPERINCH) / dpi);
        newPoint.setY((fivePoint.y * MPERINCH) / dpi);
        newPoint.setAzimuth(getAzimuthDegree(fivePoint.azimuth));
        newPoint.setElevation(getAltitudeDegree(fivePoint.altitude));
        newPoint.setPressure(fivePoint.pressure * pressureFactor);
        newPoint.setDT(calculateDT(fivePoint));
        newPoint.setPenDown(fivePoint.penDown);
        // Must stay after the calculateDT call; moving it earlier makes every dt zero.
        oldTimestamp = fivePoint.timestamp;

        return newPoint;
    }

    private float calculateDT(TimedPoint fivePoint) {
        // A stored value of 0 means no earlier point, so the first point gets a dt of 0; a genuine
        // timestamp of 0 is handled the same way.
        if (oldTimestamp == 0) {
            oldTimestamp = fivePoint.timestamp;
        }
        double elapsedTime = fivePoint.timestamp - oldTimestamp;
        // The raw difference is divided by timeScale; a gap of 20 with a timeScale of 1000 gives
        // 0.02.
        elapsedTime = elapsedTime / timeScale;
        return (float) elapsedTime;
    }

}
