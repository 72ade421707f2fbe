/*
 * A mutable pen sample holding position, pressure, orientation, timestamp and pen state in public
 * fields. setToPoint lets an instance be reused, and clone makes an independent copy. velocityFrom
 * builds on distanceTo, and equals compares every field.
 */
package com.calratec.signing.utils;

public class TimedPoint {
    public float x;
    public float y;
    public float pressure;
    public float azimuth;
    public float altitude;
    public long timestamp;
    public boolean penDown;

    public TimedPoint(float x, float y,float pressure, float azimuth, float altitude, long timestamp,boolean penDown) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.azimuth = azimuth;
        this.altitude = altitude;
        this.timestamp = timestamp;
        this.penDown = penDown;
    }

    /**
     * Overwrites all seven fields and returns this for chaining.
     */
    public TimedPoint setToPoint(float x, float y, float pressure, float azimuth, float altitude, long timestamp,boolean penDown) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.azimuth = azimuth;
        this.altitude = altitude;
        this.timestamp = timestamp;
        this.penDown = penDown;
        return this;
    }

    /**
     * Velocity calculated between this point and the specified "start" point.
     * @param start The start point, which should have a timestamp smaller than this one (though
     *              this is not enforced).
     * @return The velocity.
     */
    public float velocityFrom(TimedPoint start) {
        // Only x and y count toward the distance; pressure and angles are ignored.
        float distance = this.distanceTo(start);
        long diffTime = this.timestamp - start.timestamp;
        // Example: a distance of 10 over 5 time units gives 2. When the timestamps match, diffTime
        // is 0 and the float division gives Infinity, or NaN if the distance is also 0.
        return distance / diffTime;
    }

    // Distance from point to point
    public float distanceTo(TimedPoint point) {
        // Euclidean distance is computed in double and narrowed to float; (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(
                Math.pow(point.x - this.x, 2) + Math.pow(point.y - this.y, 2));
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof TimedPoint)) {
            return false;
        }

        TimedPoint p = (TimedPoint) o;
        if (p.timestamp != this.timestamp) {
            return false;
        }
        // Floats are compared with !=, so a NaN field makes a point unequal even to itself, while
        // 0.0f and -0.0f count as equal.
        if (p.x != this.x) {
            return false;
        }
        if (p.y != this.y) {
            return false;
        }
        if(p.azimuth != this.azimuth) {
            return false;
        }
        if (p.altitude != this.altitude) {
            return false;
        }
        if (p.pressure != this.pressure){
            return false;
        }
        if (p.penDown != this.penDown) {
            return false;
        }
        return true;
    }

    @Override
    public TimedPoint clone() {
        // All fields are primitives, so the new instance shares no state with this one.
        return new TimedPoint(x, y,pressure, azimuth,altitude, timestamp,penDown);
    }
}
