/*
 * Float-valued pen sample: position, pressure, timestamp, azimuth, elevation, DT and pen state.
 * Representation2014 scales each value into a per-channel stored integer and converts back through
 * FullPoint.
 */
package com.elnonor.isolib.data;

public interface SignPoint
{
	public float getX ();
	public void setX ( float x );
	public float getY ();
	public void setY ( float y );
	public float getPressure ();
	public void setPressure ( float pressure );
	public float getTimestamp ();
	public void setTimestamp ( float timestamp );
	public float getAzimuth ();
	public void setAzimuth ( float azimuth );
	public float getElevation ();
	public void setElevation ( float elevation );
	public boolean isPenDown ();
	public void setPenDown ( boolean penDown );
	public float getDT ();
	public void setDT ( float dt );
}
