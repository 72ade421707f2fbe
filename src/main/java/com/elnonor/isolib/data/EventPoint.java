/*
 * Contract for one sampled pen point with position, pressure and timestamp, plus a list of event
 * types set whole or added singly.
 */
package com.elnonor.isolib.data;

import java.util.List;

public interface EventPoint {

    List<EventPointType> getEventPointTypes();

    void addEventPointType(EventPointType t);

    void setEventPointTypes(List<EventPointType> types);

    float getX();

    void setX(float x);

    float getY();

    void setY(float y);

    float getPressure();

    void setPressure(float pressure);

    float getTimestamp();

    void setTimestamp(float timestamp);
}
