/*
 * Parses and writes the body of a record made of representations. Each representation holds a
 * header with capture data and quality blocks, then four fixed channel scaling values, events, a
 * fixed-size feature block and optional extended data. fromBytes moves through the array with one
 * running offset, reading each field at its fixed width and building Representation11,
 * RepresentationHeader11 and QualityRecord2014 objects. Quality blocks, events and extended data
 * move the offset by the counts and sizes they declare. toBytes writes the same fields in the same
 * order, taking counts from the objects' current lists.
 */
package com.elnonor.isolib.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.elnonor.isolib.data.OverallFeature.BYTE_REP_SIZE;
import static com.elnonor.isolib.data.QualityBlock2014.QUALITY_ALG_ID_FIELD_LENGTH;
import static com.elnonor.isolib.data.QualityBlock2014.QUALITY_ALG_VENDOR_ID_FIELD_LENGTH;
import static com.elnonor.isolib.data.QualityBlock2014.QUALITY_SCORE_FIELD_LENGTH;
import static com.elnonor.isolib.data.QualityRecord2014.NUMBER_OF_QUALITY_BLOCKS_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.CAPTURE_DATE_AND_TIME_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.CAPTURE_DEVICE_TECH_IDENTIFIER_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.CAPTURE_DEVICE_TYPE_IDENTIFIER_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.CAPTURE_DEVICE_VENDOR_IDENTIFIER_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.NUMBER_OF_EVENT_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.REPRESENTATION_LENGTH_FIELD_LENGTH;
import static com.elnonor.isolib.data.Utils.byte2Decimal;
import static com.elnonor.isolib.data.Utils.decimal2Byte;
import static com.elnonor.isolib.data.Utils.getPartialArray;

/**
 * An instance is either built by fromBytes or filled through setRepresentations before toBytes and
 * getLength use it.
 */
public class IsoBody11 {

    /**
     * Mutable list shared with callers: getRepresentations hands out this same list, and
     * setRepresentations replaces it with the caller's own.
     */
    private List<Representation11> representations = new ArrayList<>();

    /**
     * The offset parameter is a local cursor, and the position after the last representation is
     * not returned. The header supplies only the representation count; a count of zero returns an
     * empty body without reading any byte.
     */
    public static IsoBody11 fromBytes(IsoHeader11 header, byte[] bytesIso, int offset) {
        if (bytesIso == null) {
            throw new NullPointerException("bytesIso");
        }

        IsoBody11 body = new IsoBody11();
        int nofRepresentations = header.getNof_representations();

        for (int i = 0; i < nofRepresentations; i++) {

            Representation11 representation = new Representation11();
            RepresentationHeader11 rh = new RepresentationHeader11();
            QualityRecord2014 qr = new QualityRecord2014();

            // Fields are read at fixed widths in wire order, and each read is followed by an
            // advance of the same width, so reordering or dropping one shifts every later field.
            // The declared length stored here is not used to bound or skip the representation.
            rh.setRepresentationLength(byte2Decimal(getPartialArray(bytesIso, offset, offset+REPRESENTATION_LENGTH_FIELD_LENGTH)));
            offset+=REPRESENTATION_LENGTH_FIELD_LENGTH;
            rh.setCapture_datetime(Utils.hex2Date(getPartialArray(bytesIso, offset, offset+CAPTURE_DATE_AND_TIME_FIELD_LENGTH)));
            offset+=CAPTURE_DATE_AND_TIME_FIELD_LENGTH;
            rh.setCapture_device_technology(CaptureDeviceTechnologyIdentifier.fromInteger(byte2Decimal(getPartialArray(bytesIso, offset, offset+CAPTURE_DEVICE_TECH_IDENTIFIER_FIELD_LENGTH))));
            offset+=CAPTURE_DEVICE_TECH_IDENTIFIER_FIELD_LENGTH;
            rh.setCapture_device_vendor_id(byte2Decimal(getPartialArray(bytesIso, offset, offset+CAPTURE_DEVICE_VENDOR_IDENTIFIER_FIELD_LENGTH)));
            offset+=CAPTURE_DEVICE_VENDOR_IDENTIFIER_FIELD_LENGTH;
            rh.setCapture_device_type_id(byte2Decimal(getPartialArray(bytesIso, offset, offset+CAPTURE_DEVICE_TYPE_IDENTIFIER_FIELD_LENGTH)));
            offset+=CAPTURE_DEVICE_TYPE_IDENTIFIER_FIELD_LENGTH;
            // This count drives the loop below, where each block takes the score, vendor id and
            // algorithm id widths in turn.
            int nofqualityBlocks = byte2Decimal(getPartialArray(bytesIso, offset, offset+NUMBER_OF_QUALITY_BLOCKS_FIELD_LENGTH));
            qr.setNofQualityBlocks(nofqualityBlocks);
            offset+=NUMBER_OF_QUALITY_BLOCKS_FIELD_LENGTH;

            for (int j = 0; j < nofqualityBlocks; j++) {
                QualityBlock2014 qb = new QualityBlock2014();
                qb.setQuality_score(byte2Decimal(getPartialArray(bytesIso, offset, offset+QUALITY_SCORE_FIELD_LENGTH)));
                offset+=QUALITY_SCORE_FIELD_LENGTH;
                qb.setQuality_alg_vendor_id(byte2Decimal(getPartialArray(bytesIso, offset, offset+QUALITY_ALG_VENDOR_ID_FIELD_LENGTH)));
                offset+=QUALITY_ALG_VENDOR_ID_FIELD_LENGTH;
                qb.setQuality_alg_id(byte2Decimal(getPartialArray(bytesIso, offset, offset+QUALITY_ALG_ID_FIELD_LENGTH)));
                offset+=QUALITY_ALG_ID_FIELD_LENGTH;
                qr.quality_blocks.add(qb);

            }
            rh.setQuality_record(qr);

            // X, Y, T and F are read unconditionally as 2-byte scaling values with no inclusion
            // mask before them, and this order must match the one toBytes writes.
            List<ChannelType> mandatoryChannels = Arrays.asList(
                    ChannelType.X,
                    ChannelType.Y,
                    ChannelType.T,
                    ChannelType.F);

            for(ChannelType channelType:mandatoryChannels){

                short exp = 0;

                // Big-endian 16-bit value; masking with 0xff00 and 0xff stops sign extension of
                // the signed bytes. Indexing the array directly means a truncated input throws
                // ArrayIndexOutOfBoundsException here.
                int x = ((bytesIso[offset] << 8) & 0xff00 | (bytesIso[offset + 1] & 0xff));

                // scaling value: 5-bit exponent biased by 16, 11-bit fraction with implicit leading 1
                exp = (short)(((x & 0xF800) >> 11) - 16);

                // Example: bytes 0x84 0x00 give x = 0x8400; the top five bits are 16, so exp is 0,
                // the fraction 0x400 / 2048 is 0.5, the mantissa is 1.5 and d is 1.5. Bytes 0x80
                // 0x00 give exactly 1.0.
                double mantissa = x & 0x7FF;
                mantissa /= Math.pow(2, 11);
                mantissa += 1;

                double d = mantissa * Math.pow(2, exp);
                Channel desc = new Channel(channelType);
                desc.putAttribute(ChannelAttribute.SCALING_VALUE, d);
                rh.putChannel(desc);

                offset+=2;
            }

            representation.setHeader(rh);
            // The event count comes right after the channels and before the one-byte
            // moving-average field, as toBytes writes them.
            int nofEvents = byte2Decimal(getPartialArray(bytesIso, offset, offset+NUMBER_OF_EVENT_FIELD_LENGTH));
            offset+=NUMBER_OF_EVENT_FIELD_LENGTH;
            // every event occupies at least one byte of the remaining data
            if (nofEvents < 0 || nofEvents > bytesIso.length - offset) {
                throw new IllegalArgumentException("Invalid number of events: " + nofEvents);
            }
            representation.setMovingAverageSamples(byte2Decimal(getPartialArray(bytesIso, offset, offset+1)));
            offset+=1;

            // Events vary in size: the offset moves by each event's getByteSize, which
            // IsoEvent.fromBytes sets to the parsed point's size plus one flags byte. rh is passed
            // in, so its channels must be stored before this loop.
            for(int j = 0; j < nofEvents; j++) {
                IsoEvent event = IsoEvent.fromBytes(rh, bytesIso, offset);
                representation.addEvent(event);
                offset+=event.getByteSize();
            }

            // A fixed block of BYTE_REP_SIZE bytes follows the events, and writeFeaturesFromBytes
            // decodes it.
            representation.writeFeaturesFromBytes(getPartialArray(bytesIso, offset, offset+BYTE_REP_SIZE));
            offset+=BYTE_REP_SIZE;

            // Two-byte length; zero leaves the representation's extended data unset, which toBytes
            // writes back as a zero length.
            int extendedData = byte2Decimal(getPartialArray(bytesIso, offset, offset+2));
            offset+=2;

            if (extendedData < 0 || extendedData > bytesIso.length - offset) {
                throw new IllegalArgumentException("Invalid extended data length: " + extendedData);
            }
            if(extendedData>0){
                representation.setExtendedData(getPartialArray(bytesIso, offset, offset+extendedData));
                offset+=extendedData;
            }
            body.representations.add(representation);
        }
        return body;
    }


    /**
     * Writes nine bytes: a 2-byte year, one byte each for month, day, hour, minute and second, and
     * a 2-byte millisecond. The date is split in the default time zone of Calendar.getInstance.
     * Month gets +1 because Calendar months start at 0, so March becomes 3. The same stream is
     * returned.
     */
    public ByteArrayOutputStream writedateTime(Date date, ByteArrayOutputStream baos) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millsecond = calendar.get(Calendar.MILLISECOND);
        // OutputStream.write(byte[]) declares IOException, hence the catch; an exception is only
        // printed and the method still returns the stream.
        try {
            baos.write(decimal2Byte(year, 2));
            baos.write(decimal2Byte(month, 1));
            baos.write(decimal2Byte(day, 1));
            baos.write(decimal2Byte(hour, 1));
            baos.write(decimal2Byte(minute, 1));
            baos.write(decimal2Byte(second, 1));
            baos.write(decimal2Byte(millsecond, 2));

        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos;
    }

    /**
     * Writes each representation in the order fromBytes reads it. The length field comes from
     * rep.getLength(), not from the value stored in the header.
     */
    byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            for(Representation11 rep : getRepresentations()) {
                List<IsoEvent> events = rep.getIsoEvents();
                RepresentationHeader11 rh = rep.getHeader();

                baos.write(decimal2Byte(rep.getLength(), REPRESENTATION_LENGTH_FIELD_LENGTH));
                baos=writedateTime(rh.getCapture_datetime(), baos);
                baos.write(decimal2Byte(rh.getCapture_device_technology().getValue(), CAPTURE_DEVICE_TECH_IDENTIFIER_FIELD_LENGTH));
                baos.write(decimal2Byte(rh.getCapture_device_vendor_id(), CAPTURE_DEVICE_VENDOR_IDENTIFIER_FIELD_LENGTH));
                baos.write(decimal2Byte(rh.getCapture_device_type_id(), CAPTURE_DEVICE_TYPE_IDENTIFIER_FIELD_LENGTH));

                QualityRecord2014 qualityRecord = rh.getQuality_record();
                // The count comes from the list size, not from the value given to
                // setNofQualityBlocks, so the written count matches the blocks that follow.
                baos.write(decimal2Byte(qualityRecord.getQuality_blocks().size(), NUMBER_OF_QUALITY_BLOCKS_FIELD_LENGTH));
                for(QualityBlock2014 qualityBlock: qualityRecord.getQuality_blocks()){
                    baos.write(decimal2Byte(qualityBlock.getQuality_score(), QUALITY_SCORE_FIELD_LENGTH));
                    baos.write(decimal2Byte(qualityBlock.getQuality_alg_vendor_id(), QUALITY_ALG_VENDOR_ID_FIELD_LENGTH));
                    baos.write(decimal2Byte(qualityBlock.getQuality_alg_id(), QUALITY_ALG_ID_FIELD_LENGTH));
                }

                List<ChannelType> mandatoryChannels = Arrays.asList(
                        ChannelType.X,
                        ChannelType.Y,
                        ChannelType.T,
                        ChannelType.F);

                // All four channels must be in the header's map; a missing one makes cd null and
                // the next call fails. Only the scaling value attribute is written, the one
                // fromBytes reads back for each channel.
                for(ChannelType channelType:mandatoryChannels){
                    Channel cd = rh.getChannels().get(channelType);
                    byte[] bytes = cd.getAttributeBytes(ChannelAttribute.SCALING_VALUE);
                    baos.write(bytes, 0, bytes.length);
                }

                    // Event count, then the one-byte moving-average field, as fromBytes expects.
                    baos.write(decimal2Byte(events.size(), NUMBER_OF_EVENT_FIELD_LENGTH));

                baos.write(decimal2Byte(rep.getMovingAverageSamples(), 1));

                for(IsoEvent event : events) {
                    byte[] bytes = event.toBytes();
                    baos.write(bytes, 0, bytes.length);
                }

                // Feature block after the events, in the position fromBytes reads BYTE_REP_SIZE
                // bytes from.
                baos.write(rep.getFeatureBytes());

                // A null array is written as length 0 with no data after it.
                if(rep.getExtendedData()!=null) {
                    baos.write(decimal2Byte(rep.getExtendedData().length, 2));
                    baos.write(rep.getExtendedData(), 0, rep.getExtendedData().length);
                }else{
                    baos.write(decimal2Byte(0, 2));
                }
            }
                baos.flush();
                return baos.toByteArray();

        }
        finally  {
            // Closing a ByteArrayOutputStream has no effect, and anything it throws is swallowed
            // so it cannot replace the returned array or an earlier exception.
            try {
                baos.close();
            } catch (Exception e) {}
        }

    }

    /**
     * Sums the representations' own lengths; the body adds no bytes of its own, so an empty body
     * has length 0.
     */
    public int getLength() {
        int totalLenth = 0;
        for(Representation11 rep : representations) {
            totalLenth += rep.getLength();
        }

        return totalLenth;
    }
    /**
     * Returns 8 bytes in big-endian order, the ByteBuffer default; for example 1L gives seven zero
     * bytes then 0x01.
     */
    public byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.putLong(x);
        return buffer.array();
    }

    public List<Representation11> getRepresentations() {
        return representations;
    }
    public void setRepresentations(List<Representation11> representations) {
        this.representations = representations;
    }
}
