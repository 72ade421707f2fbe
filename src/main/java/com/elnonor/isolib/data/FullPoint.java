/*
 * Mutable point with seven float channel values and a pen-down flag, each stored and returned
 * unchanged by its accessor pair; nothing converts values or checks ranges.
 */
package com.elnonor.isolib.data;

/**
 * SignPoint holding every channel value.
 */
public class FullPoint implements SignPoint {

    private float x;
    private float y;
    private float pressure;
    /**
     * A float keeps 24 bits of mantissa, so above 16,777,216 not every whole-number timestamp can
     * be held exactly.
     */
    private float timestamp;
    private float azimuth;
    private float elevation;
    /**
     * Starts false, as the floats start at 0, so a point whose setters were never called reads as
     * pen-up with 0 in every channel.
     */
    private boolean penDown;
    private float dt;

    public FullPoint() {
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public float getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(float timestamp) {
        this.timestamp = timestamp;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public float getElevation() {
        return elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public boolean isPenDown() {
        return penDown;
    }

    public void setPenDown(boolean penDown) {
        this.penDown = penDown;
    }

    public float getDT() {
        return dt;
    }

    public void setDT(float dt) {
        this.dt = dt;
    }
}
