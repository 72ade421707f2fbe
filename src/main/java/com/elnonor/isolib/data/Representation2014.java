/*
 * Keeps a signature as SignPoint samples in float units, alongside a RepresentationHeader2014
 * whose channel map decides which values exist and how they scale. addPoint turns an incoming
 * IsoPoint into a FullPoint at once by dividing each stored integer by its channel's
 * SCALING_VALUE. getPoints rebuilds IsoPoints on every call by scaling back, so both directions
 * read the header as it is at call time. getLength adds up the bytes of the header fields, channel
 * descriptions, quality record, samples and extended data.
 */
package com.elnonor.isolib.data;

import java.util.ArrayList;
import java.util.List;

public class Representation2014
{
    /**
     * Replaced wholesale by setHeader; points already added keep the values worked out under the
     * old scales.
     */
    private RepresentationHeader2014 header = new RepresentationHeader2014();
	private List< SignPoint > points = new ArrayList< SignPoint >();
	private byte[] extendedData;

	public RepresentationHeader2014 getHeader ()
	{
		return header;
	}

	public void setHeader ( RepresentationHeader2014 header )
	{
		this.header = header;
	}

	/**
	 * Counts bytes instead of reading the stored representationLength. Example: X, Y and F, each
	 * with one attribute, no quality blocks, 100 points and no extended data. Channels give 2 + 3
	 * × 3 = 11, quality gives 1, points give 100 × 3 × 2 = 600 and the fixed fields give
	 * 2+2+1+4+1+9+2+2 = 23, for a total of 635.
	 */
	public int getLength ()
	{
		int channelsLength;
		int channelsBlockLength = 2; // channel inclusion field 2 bytes

		int channelCount = 0;
		for ( int i = 15; i >= 0; i-- )
		{
			if ( header.getChannels ().containsKey ( ChannelType.fromInteger ( i ) ) )
			{

				Channel cd = header.getChannels ().get ( ChannelType.fromInteger ( i ) );
				int channelDescriptionLength = cd.getAttributes ().size ();
				channelsLength = 1 + 2 * channelDescriptionLength; // 1 - attribute count, 2 - attribute
				channelsBlockLength += channelsLength;
				
				channelCount++;
			}
		}
		QualityRecord2014 qualityRecord = header.getQuality_record ();

		// One count byte plus five bytes per quality block; an empty list gives 1.
		int qualityRecordLength = 1 + 5 * qualityRecord.getQuality_blocks ().size ();

		int dataPointLength = 2; // each coordinate is 2 byte wide

		// getPoints builds one IsoPoint per stored SignPoint, so its size equals the point count;
		// the converted points are discarded and only the size is used.
		int dataPointsLength = dataPointLength * channelCount * getPoints ().size ();

		int extendedDataBlockLength = 0;

		if ( this.getExtendedData () != null )
		{
			extendedDataBlockLength = this.getExtendedData ().length;
		}

		int localCaptureTimeLength = 2; // field declares time in 2 bytes
		int localCaptureOffsetTimeLength = 2; // field declares time in 2 bytes

		return qualityRecordLength +
			RepresentationHeader11.CAPTURE_DEVICE_VENDOR_IDENTIFIER_FIELD_LENGTH +
			RepresentationHeader11.CAPTURE_DEVICE_TYPE_IDENTIFIER_FIELD_LENGTH +
			RepresentationHeader11.CAPTURE_DEVICE_TECH_IDENTIFIER_FIELD_LENGTH +
			RepresentationHeader11.REPRESENTATION_LENGTH_FIELD_LENGTH +
			channelsBlockLength +
			RepresentationHeader11.NUMBER_OF_SAMPLES_FIELD_LENGTH +
			RepresentationHeader11.CAPTURE_DATE_AND_TIME_FIELD_LENGTH +
			localCaptureTimeLength +
			localCaptureOffsetTimeLength +
			dataPointsLength +
			extendedDataBlockLength;
	}

	/**
	 * Callers check containsChannel first. A missing scaling value means scale 1. The int cast
	 * truncates toward zero, so 12.7 at scale 10 gives 127 and -0.05 gives 0; a value that
	 * extractValue made from a stored integer gives that integer back, though the float 12.7
	 * times 10 lands just below 127.
	 */
	private int createValue ( float value, ChannelType type )
	{
		double scale;
		if ( header.getChannel ( type ).getAttribute ( ChannelAttribute.SCALING_VALUE ) == null )
		{
			scale = 1;
		}
		else
		{
			scale = header.getChannel ( type ).getAttribute ( ChannelAttribute.SCALING_VALUE );
		}
		return Utils.toStoredValue ( value, scale );
	}

	/**
	 * Stores only the channels present in the header, each scaled through createValue, so a point
	 * with only X and Y channels carries no pressure or time.
	 */
	private IsoPoint createIsoPoint ( SignPoint point )
	{
		IsoPoint isoPoint = new IsoPoint ();
		if ( header.containsChannel ( ChannelType.X ) )
		{
			isoPoint.putProp ( ChannelType.X, createValue ( point.getX (), ChannelType.X ) );
		}

		if ( header.containsChannel ( ChannelType.Y ) )
		{
			isoPoint.putProp ( ChannelType.Y, createValue ( point.getY (), ChannelType.Y ) );
		}

		if ( header.containsChannel ( ChannelType.F ) )
		{
			isoPoint.putProp ( ChannelType.F, createValue ( point.getPressure (), ChannelType.F ) );
		}

		if ( header.containsChannel ( ChannelType.T ) )
		{
			isoPoint.putProp ( ChannelType.T, createValue ( point.getTimestamp (), ChannelType.T ) );
		}

		if ( header.containsChannel ( ChannelType.AZ ) )
		{
			isoPoint.putProp ( ChannelType.AZ, createValue ( point.getAzimuth (), ChannelType.AZ ) );
		}

		if ( header.containsChannel ( ChannelType.EL ) )
		{
			isoPoint.putProp ( ChannelType.EL, createValue ( point.getElevation (), ChannelType.EL ) );
		}

		if ( header.containsChannel ( ChannelType.DT ) )
		{
			isoPoint.putProp ( ChannelType.DT, createValue ( point.getDT (), ChannelType.DT ) );
		}

		if ( header.containsChannel ( ChannelType.S ) )
		{
			// Pen state skips scaling: it is stored as 1 or 0 whatever SCALING_VALUE the S channel
			// has.
			isoPoint.putProp ( ChannelType.S, point.isPenDown ()?1:0 );
		}
		return isoPoint;
	}

	/**
	 * Returns the live list, so adding to it or clearing it changes this representation and what
	 * getLength counts.
	 */
	public List< SignPoint > getSignPoints ()
    {
        return points;
    }

	/**
	 * Sets every field: a channel missing from the header yields 0 through extractValue, and a
	 * missing S channel counts as pen down.
	 */
	private SignPoint convertPoint ( IsoPoint isoPoint )
	{
		SignPoint point = new FullPoint ();
		point.setX ( extractValue ( header, isoPoint, ChannelType.X ) );
		point.setY ( extractValue ( header, isoPoint, ChannelType.Y ) );
		point.setPressure ( extractValue ( header, isoPoint, ChannelType.F ) );
		point.setTimestamp ( extractValue ( header, isoPoint, ChannelType.T ) );
		point.setAzimuth ( extractValue ( header, isoPoint, ChannelType.AZ ) );
		point.setElevation ( extractValue ( header, isoPoint, ChannelType.EL ) );
		point.setDT ( extractValue ( header, isoPoint, ChannelType.DT ) );
		// Example: S present with stored value 0 gives pen up; any non-zero value gives pen down.
		point.setPenDown ( !header.containsChannel ( ChannelType.S ) || isoPoint.getProperty ( ChannelType.S ).intValue () != 0 );
		return point;
	}

	private float extractValue ( IsoHeader header, IsoPoint isoPoint, ChannelType type )
	{
		if ( !header.containsChannel ( type ) )
			return 0;
		double scale;
		if ( header.getChannel ( type ).getAttribute ( ChannelAttribute.SCALING_VALUE ) == null )
		{
			scale = 1;
		}
		else
		{
			scale = header.getChannel ( type ).getAttribute ( ChannelAttribute.SCALING_VALUE );
		}
		// Divides in double and then narrows to float; a stored 127 at scale 10 gives 12.7f, and a
		// stored -3 at scale 2 gives -1.5f.
		return ( float ) ( isoPoint.getProperty ( type ).intValue () / scale );
	}

	public void addSignPoint ( SignPoint point )
	{
		points.add ( point );
	}

	public byte[] getExtendedData ()
	{
		return extendedData;
	}

	public void setExtendedData ( byte[] extendedData )
	{
		this.extendedData = extendedData;
	}

    /**
     * Converts immediately using the current header, so channels and scales must be set before
     * points are added this way.
     */
    public void addPoint ( IsoPoint isoPoint )
    {
        points.add ( convertPoint ( isoPoint ) );
    }

    /**
     * Returns a new list of new IsoPoints on each call; changing them leaves the stored SignPoints
     * untouched.
     */
    public List< IsoPoint > getPoints ()
    {
        List< IsoPoint > isoPoints = new ArrayList< IsoPoint > ();
        for ( SignPoint point : points )
        {
        	isoPoints.add ( createIsoPoint ( point ) );
        }
		return isoPoints;
    }
}
