/*
 * Mutable event point: four floats that start at 0 and a list of event types that starts empty,
 * each read and written through plain accessors.
 */
package com.elnonor.isolib.data;

import java.util.ArrayList;
import java.util.List;

/**
 * EventPoint holding X, Y, pressure, timestamp and its event types.
 */
public class FullEventPoint implements EventPoint {

    /**
     * Created empty so addEventPointType works at once; getEventPointTypes returns this same list,
     * and setEventPointTypes swaps in the caller's list, after which a null list makes
     * addEventPointType throw NullPointerException.
     */
    private List<EventPointType> eventPointTypes = new ArrayList<EventPointType>();
    private float x;
    private float y;
    private float pressure;
    private float timestamp;

    public FullEventPoint() {
    }

    public List<EventPointType> getEventPointTypes() {
        return eventPointTypes;
    }

    public void addEventPointType(EventPointType t) {
        eventPointTypes.add(t);
    }

    public void setEventPointTypes(List<EventPointType> types) {
        this.eventPointTypes = types;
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
}
