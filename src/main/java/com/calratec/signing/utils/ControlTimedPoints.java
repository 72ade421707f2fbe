package com.calratec.signing.utils;

/**
 * The two Bezier control points computed around a middle point. set() stores the given objects,
 * so PointManager can reuse one instance.
 */
public class ControlTimedPoints {
    public TimedPoint c1;
    public TimedPoint c2;

    public ControlTimedPoints set(TimedPoint c1, TimedPoint c2) {
        this.c1 = c1;
        this.c2 = c2;
        return this;
    }
}
