/*
 * Holds four points of a cubic Bezier curve and evaluates it. The set method fills the points and
 * returns the same instance for chaining. The length method samples positions through point, once
 * per axis, and sums straight-line distances between neighbouring samples.
 */
package com.calratec.signing.utils;

public class Bezier {
    public TimedPoint startPoint;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint endPoint;

    public Bezier set(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
        return this;
    }

    public float length() {
        // Calculation of the bezier curve's length
        int steps = 10;
        float length = 0;
        double cx;
        double cy;
        double px = 0;
        double py = 0;

        // Samples t = 0, 0.1, ..., 1 (eleven points, ten chords), so the result is a polyline
        // approximation that can fall below the true arc length on strongly curved segments.
        // Example: x at 0, 1, 2, 3 with every y at 0 gives x = 3t and a length of exactly 3.
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            cx = point(t, startPoint.x, control1.x, control2.x, endPoint.x);
            cy = point(t, startPoint.y, control1.y, control2.y, endPoint.y);
            // The first sample only seeds px and py; adding it would count a distance from the
            // origin.
            if (i > 0) {
                double xDiff = cx - px;
                double yDiff = cy - py;
                length += Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            }
            px = cx;
            py = cy;
        }
        return length;
    }

    // t is the parameter, t ∈ [0,1], t=0 gives start, t=1 gives end
    public double point(float t, float start, float c1, float c2, float end) {
        // explicit form of a cubic bezier curve
        return start * (1.0 - t) * (1.0 - t) * (1.0 - t)
                + 3.0 * c1 * (1.0 - t) * (1.0 - t) * t
                + 3.0 * c2 * (1.0 - t) * t * t
                + end * t * t * t;
    }
}
