/*
 * Holds a signature representation header: capture device identifiers, capture date, quality
 * record and a map of channel descriptions keyed by channel type. toBytes writes the identifier
 * and version prefix, a 16-bit mask of the included channels, each included channel's own bytes
 * and a trailing reserved byte. Both of its passes walk channel indexes from 15 down to 0, so the
 * descriptions line up with the mask bits. getLength is a separate fixed-size sum, and its public
 * field-length constants are also read by Representation2014.getLength.
 */
package com.elnonor.isolib.data;

import com.elnonor.isolib.utils.UnsignedUtils;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class RepresentationHeader11 extends IsoHeader {

	/**
	 * Byte widths of header fields, summed by getLength here and by Representation2014.getLength.
	 */
	public static final int CAPTURE_DATE_AND_TIME_FIELD_LENGTH = 9;
	public static final int CAPTURE_DEVICE_TECH_IDENTIFIER_FIELD_LENGTH = 1;
	public static final int CAPTURE_DEVICE_TYPE_IDENTIFIER_FIELD_LENGTH = 2;
	public static final int CAPTURE_DEVICE_VENDOR_IDENTIFIER_FIELD_LENGTH = 2;

	private final static int CHANNEL_DESCRIPTION_LENGTH = 8;
	public static final int NUMBER_OF_EVENT_FIELD_LENGTH = 4;
	public static final int NUMBER_OF_QUALITY_BLOCKS_FIELD_LENGTH = 1;
	public static final int NUMBER_OF_SAMPLES_FIELD_LENGTH = 1;
	private static final int QUALITY_BLOCK_LENGTH = 5;
	public static final int REPRESENTATION_LENGTH_FIELD_LENGTH = 4;
	/**
	 * Four-byte prefixes written at the start of toBytes: the format identifier, then the version.
	 */
	private final static byte[] FORMAT_IDENTIFIER = { 0x53, 0x44, 0x49, 0x00 };
	private final static byte[] VERSION_NUMBER = { 0x20, 0x31, 0x30, 0x00 };
	private final static byte[] FORMAT_IDENTIFIER2014 = { 0x53, 0x44, 0x49, 0x00 };
	private final static byte[] VERSION_NUMBER2014    = { 0x30, 0x32, 0x30, 0x00 };

	private int capture_device_type_id;
	private int capture_device_vendor_id;
	private int nof_sample_points;
	private int representationLength;
	private Date capture_datetime = new Date ();

	private CaptureDeviceTechnologyIdentifier capture_device_technology = CaptureDeviceTechnologyIdentifier.UNKNOWN;
	private QualityRecord2014 quality_record = new QualityRecord2014 ();

	/**
	 * One entry per channel type; insertion order is kept, but toBytes ignores it and goes by type
	 * index.
	 */
	private Map< ChannelType, Channel > channels = new LinkedHashMap< ChannelType, Channel > (); 

	private byte reserved = 0;
	
	/**
	 * Depends only on the number of quality blocks and not on which channels are present, since
	 * channels are counted as the fixed eight-byte CHANNEL_DESCRIPTION_LENGTH. Example: two blocks
	 * give 1 + 2 × 5 = 11 plus 31 fixed bytes, a total of 42; no blocks give 32.
	 */
	public int getLength ()
	{
		int qualityRecordLength = 1 + QUALITY_BLOCK_LENGTH * quality_record.getQuality_blocks ().size ();

		return qualityRecordLength
			+ CAPTURE_DEVICE_VENDOR_IDENTIFIER_FIELD_LENGTH
			+ CAPTURE_DEVICE_TYPE_IDENTIFIER_FIELD_LENGTH
			+ CAPTURE_DEVICE_TECH_IDENTIFIER_FIELD_LENGTH + CAPTURE_DATE_AND_TIME_FIELD_LENGTH
			+ CHANNEL_DESCRIPTION_LENGTH + NUMBER_OF_EVENT_FIELD_LENGTH
			+ REPRESENTATION_LENGTH_FIELD_LENGTH + NUMBER_OF_QUALITY_BLOCKS_FIELD_LENGTH;
	}

	public Date getCapture_datetime ()
	{
		return capture_datetime;
	}

	public void setCapture_datetime ( Date capture_datetime )
	{
		this.capture_datetime = capture_datetime;
	}

	public CaptureDeviceTechnologyIdentifier getCapture_device_technology ()
	{
		return capture_device_technology;
	}

	public void setCapture_device_technology ( CaptureDeviceTechnologyIdentifier capture_device_technology )
	{
		this.capture_device_technology = capture_device_technology;
	}

	public int getCapture_device_vendor_id ()
	{
		return capture_device_vendor_id;
	}

	public void setCapture_device_vendor_id ( int capture_device_vendor_id )
	{
		this.capture_device_vendor_id = capture_device_vendor_id;
	}

	public int getCapture_device_type_id ()
	{
		return capture_device_type_id;
	}

	public void setCapture_device_type_id ( int capture_device_type_id )
	{
		this.capture_device_type_id = capture_device_type_id;
	}

	public int getNof_sample_points ()
	{
		return nof_sample_points;
	}

	public void setNof_sample_points ( int nof_sample_points )
	{
		this.nof_sample_points = nof_sample_points;
	}

	public Channel getChannel ( ChannelType channelType )
	{
		return channels.get(channelType);
	}

	/**
	 * Keys by the description's own type, so a second channel of the same type replaces the first.
	 */
	public void putChannel ( Channel description )
	{
		channels.put(description.getChannelType (), description);
	}

	public boolean containsChannel ( ChannelType channelType )
	{
		return channels.containsKey(channelType);
	}

	public int getRepresentationLength ()
	{
		return representationLength;
	}

	public void setRepresentationLength ( int representationLength )
	{
		this.representationLength = representationLength;
	}

	public QualityRecord2014 getQuality_record ()
	{
		return quality_record;
	}

	public void setQuality_record ( QualityRecord2014 quality_record )
	{
		this.quality_record = quality_record;
	}

	@Override
	public Map< ChannelType, Channel > getChannels ()
	{
		return channels;
	}

	@Override
	public void setChannels ( Map< ChannelType, Channel > channels )
	{
		this.channels = channels;
	}

	@Override
    byte[] toBytes () throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		try
		{
			baos.write ( FORMAT_IDENTIFIER, 0, FORMAT_IDENTIFIER.length );
			baos.write ( VERSION_NUMBER, 0, VERSION_NUMBER.length );

			short channelInclusion = 0;

			// Sets bit i for each channel type at index i. Example: types at indexes 15 and 0 give
			// 0x8001. Bit 15 is the short's sign bit, so that value is negative as a short and is
			// written through UnsignedUtils.shortToUnsigned.
			for ( int i = 15; i >= 0; i-- )
			{
				if ( channels.containsKey ( ChannelType.fromInteger ( i ) ) )
				{
					channelInclusion |= (short) (1 << i);
				}
			}
			baos.write(UnsignedUtils.shortToUnsigned(channelInclusion));

			// Uses the same descending order as the mask loop, so descriptions follow the mask
			// from the highest set bit to the lowest.
			for ( int j = 15; j >= 0; j-- )
			{
				if ( channels.containsKey ( ChannelType.fromInteger ( j ) ) )
				{
					Channel cd = channels.get ( ChannelType.fromInteger ( j ) );

					byte[] buffer = cd.toBytes ();
					baos.write ( buffer, 0, buffer.length );
				}
			}

			baos.write ( reserved );

			baos.flush ();

			return baos.toByteArray ();

		}
		finally
		{
			// Closing a ByteArrayOutputStream has no effect; any exception from close is swallowed
			// so it cannot replace the result or an earlier error.
			try
			{
				baos.close ();
			}
			catch ( Exception ignored )
			{
			}
		}
	}
}
