/*
 * Stores a sequence of sampled points as six parallel lists: screen x and y, pressure, azimuth,
 * altitude and timestamp. Index i in every list describes the same point, and addTimedPoint keeps
 * that pairing by appending to all six together.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.TimedPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignatureWord implements Serializable {
    /**
     * Every list starts empty instead of null, so addTimedPoint can append at once.
     */
    private List<Double> xScreen = new ArrayList<>();
    private List<Double> yScreen = new ArrayList<>();
    private List<Double> pressure = new ArrayList<>();
    private List<Double> azimuth = new ArrayList<>();
    private List<Double> altitude = new ArrayList<>();
    private List<Long> timestamp = new ArrayList<>();

    /**
     * Each call grows every list by one, so after three calls all six have size 3.
     */
    public void addTimedPoint(TimedPoint timedPoint) {
        xScreen.add(Double.valueOf(timedPoint.x));
        yScreen.add(Double.valueOf(timedPoint.y));
        pressure.add(Double.valueOf(timedPoint.pressure));
        azimuth.add(Double.valueOf(timedPoint.azimuth));
        altitude.add(Double.valueOf(timedPoint.altitude));
        timestamp.add(Long.valueOf(timedPoint.timestamp));
    }

    public List<Double> getxScreen() {
        return xScreen;
    }

    /**
     * Each setter replaces only its own list; callers must keep all six the same length or the
     * index pairing breaks.
     */
    public void setxScreen(List<Double> xScreen) {
        this.xScreen = xScreen;
    }

    public List<Double> getyScreen() {
        return yScreen;
    }

    public void setyScreen(List<Double> yScreen) {
        this.yScreen = yScreen;
    }

    public List<Long> getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(List<Long> timestamp) {
        this.timestamp = timestamp;
    }

    public List<Double> getPressure() {
        return pressure;
    }

    public void setPressure(List<Double> pressure) {
        this.pressure = pressure;
    }

    public List<Double> getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(List<Double> azimuth) {
        this.azimuth = azimuth;
    }

    public List<Double> getAltitude() {
        return altitude;
    }

    public void setAltitude(List<Double> altitude) {
        this.altitude = altitude;
    }
}
