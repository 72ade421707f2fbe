/*
 * Fixed latitude and longitude pair set by the constructor; both are primitive doubles, so neither
 * can be null.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class GPSCoordinate implements Serializable {

    private double latitude;
    private double longitude;

    public GPSCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
