/*
 * Parses and writes the body of a record whose representations carry a header with capture data
 * and quality blocks, then a 16-bit mask naming the channel descriptors that follow. After the
 * descriptors come a count of sample points, the points and optional extended data. fromBytes
 * moves through the input with one running offset, reading fixed-width fields and advancing by the
 * size each descriptor and point reports. Each point is parsed with its representation header, so
 * the header is completed before the points are read. toBytes writes the same fields in the same
 * order and rebuilds the mask from the channels present in each header.
 */
package com.elnonor.isolib.data;

import com.elnonor.isolib.utils.UnsignedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.elnonor.isolib.data.QualityBlock2014.QUALITY_ALG_ID_FIELD_LENGTH;
import static com.elnonor.isolib.data.QualityBlock2014.QUALITY_ALG_VENDOR_ID_FIELD_LENGTH;
import static com.elnonor.isolib.data.QualityBlock2014.QUALITY_SCORE_FIELD_LENGTH;
import static com.elnonor.isolib.data.QualityRecord2014.NUMBER_OF_QUALITY_BLOCKS_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.CAPTURE_DATE_AND_TIME_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.CAPTURE_DEVICE_TECH_IDENTIFIER_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.CAPTURE_DEVICE_TYPE_IDENTIFIER_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.CAPTURE_DEVICE_VENDOR_IDENTIFIER_FIELD_LENGTH;
import static com.elnonor.isolib.data.RepresentationHeader11.REPRESENTATION_LENGTH_FIELD_LENGTH;
import static com.elnonor.isolib.data.Utils.byte2Decimal;
import static com.elnonor.isolib.data.Utils.decimal2Byte;
import static com.elnonor.isolib.data.Utils.getPartialArray;

/**
 * A body is either returned by fromBytes or filled through setRepresentations before toBytes and
 * getLength read it.
 */
public class IsoBody2014 {

    /**
     * Mutable list shared with callers: the getter returns this same list and the setter replaces
     * it.
     */
    private List<Representation2014> representations = new ArrayList<>();

    /**
     * This is an instance method: it builds and returns a new body and leaves the receiver
     * untouched. The offset is a local cursor whose end position is not returned, and a
     * representation count of zero returns an empty body.
     */
    public IsoBody2014 fromBytes(IsoHeader2014 header, byte[] bytesIso, int offset) {
        if (bytesIso == null) {
            throw new NullPointerException("bytesIso");
        }

        IsoBody2014 body = new IsoBody2014();

        int nofRepresentations = header.getNof_representations();
        for (int i = 0; i < nofRepresentations; i++) {

            Representation2014 representation = new Representation2014();
            RepresentationHeader2014 rh = new RepresentationHeader2014();
            QualityRecord2014 qr = new QualityRecord2014();

            // Fields are read at fixed widths in wire order, each read followed by an advance of
            // the same width. The stored representation length is not used to bound or skip the
            // data.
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
            // This count drives the loop below; each block takes score, vendor id and algorithm id
            // widths in turn.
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

            // bit mask of the channels present, one bit per channel type
            int channelsInclusion = ((bytesIso[offset] << 8) & 0xff00) | (bytesIso[offset+1] & 0xff);
            offset+=2;

            // Bits are scanned from 15 down to 0 and each set bit reads one descriptor, so
            // descriptors must appear in descending bit order. Example: bytes 0x80 0x01 give mask
            // 0x8001, so the descriptor for type 15 is read, then the one for type 0. The offset
            // moves by each descriptor's getByteLength, so descriptor sizes may differ.
            for(int n = 15; n>=0; n--) {
                if ((channelsInclusion & (1 << n)) != 0) {
                    ChannelType channelType=ChannelType.fromInteger(n);
                    Channel desc = Channel.FromBytes(channelType, bytesIso, offset);
                    offset+=desc.getByteLength();
                    rh.putChannel(desc);
                }
            }

            // Three-byte count of sample points.
            int nofSamplePoints = byte2Decimal(getPartialArray(bytesIso, offset, offset+3));
            offset+=3;
            // every sample point occupies at least one byte of the remaining data
            if (nofSamplePoints < 0 || nofSamplePoints > bytesIso.length - offset) {
                throw new IllegalArgumentException("Invalid number of sample points: " + nofSamplePoints);
            }
            rh.setNof_sample_points(nofSamplePoints);

            representation.setHeader(rh);
            // Points vary in size: the offset moves by each point's getByteSize. The loop reads
            // the count back through rh, so it depends on setNof_sample_points storing the checked
            // value.
            for(int j = 0; j < rh.getNof_sample_points(); j++) {
                IsoPoint point = IsoPoint.fromBytes(rh, bytesIso, offset);
                representation.addPoint(point);
                offset+=point.getByteSize();
            }
            // Two-byte length; zero leaves extended data unset, which toBytes writes back as a
            // zero length.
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
     * Writes nine bytes: a 2-byte year, one byte each for month, day, hour, minute and second,
     * then a 2-byte millisecond. Calendar.getInstance splits the date in the default time zone.
     * Month is 0-based in Calendar, hence +1, so January is written as 1. The same stream is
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
     * Writes each representation in the order fromBytes reads it, taking the length from
     * rep.getLength() rather than from the header's stored value.
     */
    byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            for(Representation2014 rep : getRepresentations()) {
                List<IsoPoint> points = rep.getPoints();
                RepresentationHeader2014 rh = rep.getHeader();

                baos.write(decimal2Byte(rep.getLength(), REPRESENTATION_LENGTH_FIELD_LENGTH));
                baos=writedateTime(rh.getCapture_datetime(), baos);
                baos.write(decimal2Byte(rh.getCapture_device_technology().getValue(), CAPTURE_DEVICE_TECH_IDENTIFIER_FIELD_LENGTH));
                baos.write(decimal2Byte(rh.getCapture_device_vendor_id(), CAPTURE_DEVICE_VENDOR_IDENTIFIER_FIELD_LENGTH));
                baos.write(decimal2Byte(rh.getCapture_device_type_id(), CAPTURE_DEVICE_TYPE_IDENTIFIER_FIELD_LENGTH));

                QualityRecord2014 qualityRecord = rh.getQuality_record();
                // The count comes from the list size, so it always matches the blocks written
                // after it.
                baos.write(decimal2Byte(qualityRecord.getQuality_blocks().size(), NUMBER_OF_QUALITY_BLOCKS_FIELD_LENGTH));
                for(QualityBlock2014 qualityBlock: qualityRecord.getQuality_blocks()){
                    baos.write(decimal2Byte(qualityBlock.getQuality_score(), QUALITY_SCORE_FIELD_LENGTH));
                    baos.write(decimal2Byte(qualityBlock.getQuality_alg_vendor_id(), QUALITY_ALG_VENDOR_ID_FIELD_LENGTH));
                    baos.write(decimal2Byte(qualityBlock.getQuality_alg_id(), QUALITY_ALG_ID_FIELD_LENGTH));
                }
                // Builds the mask from the header's channel map, setting bit n when type n is
                // present. Bit 15 gives (short)0x8000, a negative short, but the OR keeps the bit
                // pattern, so a map with types 15 and 0 gives 0x8001.
                short channelInclusion = 0;
                for(int n = 15; n>=0; n--){
                    if(rh.getChannels().containsKey(ChannelType.fromInteger(n))){
                        short bit = (short) (1 << n);
                        channelInclusion = (short) (channelInclusion | bit);
                    }
                }
                baos.write(UnsignedUtils.shortToUnsigned(channelInclusion));

                // Descriptors follow in the same descending bit order as the mask, the order
                // fromBytes reads them.
                for(int n = 15; n>=0; n--){
                    if(rh.getChannels().containsKey(ChannelType.fromInteger(n))){
                        Channel cd = rh.getChannels().get(ChannelType.fromInteger(n));
                        byte[] bytes = cd.toBytes();
                        baos.write(bytes, 0, bytes.length);
                    }
                }

                // Three-byte point count taken from the list size, then each point's own bytes.
                baos.write(decimal2Byte(points.size(), 3));

                for(IsoPoint point : points) {
                    byte[] bytes = point.toBytes();
                    baos.write(bytes, 0, bytes.length);
                }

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
            try {
                // Closing a ByteArrayOutputStream has no effect; anything thrown here is swallowed
                // so it cannot replace the returned array or an earlier exception.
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
        for(Representation2014 representataion : representations) {
            totalLenth += representataion.getLength();
        }
        return totalLenth;
    }
    /**
     * Returns 8 bytes in big-endian order, the ByteBuffer default; for example 256L ends in 0x01
     * 0x00.
     */
    public byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.putLong(x);
        return buffer.array();
    }
    public List<Representation2014> getRepresentations() {
        return representations;
    }
    public void setRepresentations(List<Representation2014> representations) {
        this.representations = representations;
    }
}
