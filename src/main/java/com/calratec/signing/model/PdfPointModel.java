/*
 * Mutable float x and y point; the no-argument constructor leaves both at 0 so the point can be
 * created first and set afterwards.
 */
package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Point in page units.
 */
public class PdfPointModel implements Serializable {

    private float x;
    private float y;

    public PdfPointModel() {
    }

    public PdfPointModel(float x, float y) {
        this.x = x;
        this.y = y;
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
}
