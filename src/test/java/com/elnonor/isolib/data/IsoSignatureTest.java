/*
 * Exercises the ISO signature data classes end to end: building signatures from channels and
 * points, writing 19794-7 records in the 2007 and 2014 forms and 19794-11 records, parsing them
 * back and converting between the -7 and -11 forms. Most tests share nine sample points and seven
 * channels from signPoints and channels, assembled either by the 2007 path (newSignature) or as
 * one Representation2014 (newSignature2014). Parsed points are checked against POINTS by
 * assertSamePoints, and the byte layout at fixed offsets. Malformed input must fail with
 * SignatureParseException, and the byte and date helpers are checked by round trips.
 */
package com.elnonor.isolib.data;

import com.elnonor.isolib.exception.SignatureParseException;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class IsoSignatureTest {

    // x, y, pressure, dt, azimuth, elevation, pen down: two strokes, each followed by a pen-up point
    private static final float[][] POINTS = {
            {0.0100f, 0.0200f, 0.50f, 0f, 45f, 30f, 1}, {0.0110f, 0.0215f, 0.60f, 0.008f, 46f, 31f, 1},
            {0.0125f, 0.0205f, 0.70f, 0.008f, 47f, 32f, 1}, {0.0130f, 0.0190f, 0.40f, 0.008f, 48f, 33f, 1},
            {0.0150f, 0.0180f, 0f, 0.008f, 48f, 33f, 0},
            {-0.0020f, 0.0100f, 0.30f, 0.008f, 270f, 40f, 1}, {0.0010f, 0.0120f, 0.55f, 0.008f, 271f, 41f, 1},
            {0.0030f, 0.0090f, 0.45f, 0.008f, 272f, 42f, 1}, {0.0040f, 0.0085f, 0f, 0.008f, 272f, 42f, 0}};
    private static final ChannelType[] TYPES = {ChannelType.X, ChannelType.Y, ChannelType.F, ChannelType.DT,
            ChannelType.AZ, ChannelType.EL, ChannelType.S};
    /**
     * Parallel to TYPES. The zero for S makes channels() leave that channel without a
     * SCALING_VALUE; each positive value also sets the tolerance in assertSamePoints, e.g. X
     * within 1/39296.
     */
    private static final double[] SCALES = {39296, 39296, 10000, 1000, 100, 100, 0};

    private static List<SignPoint> signPoints() {
        List<SignPoint> list = new ArrayList<>();
        for (float[] p : POINTS) {
            SignPoint point = new FullPoint();
            point.setX(p[0]);
            point.setY(p[1]);
            point.setPressure(p[2]);
            point.setDT(p[3]);
            point.setAzimuth(p[4]);
            point.setElevation(p[5]);
            point.setPenDown(p[6] == 1);
            list.add(point);
        }
        return list;
    }

    private static List<Channel> channels() {
        List<Channel> list = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            Channel channel = new Channel(TYPES[i]);
            if (SCALES[i] > 0)
                channel.putAttribute(ChannelAttribute.SCALING_VALUE, SCALES[i]);
            list.add(channel);
        }
        return list;
    }

    /** A new signature (the 2007 path): channels through putChannel, points through addSignPoint. */
    private static IsoSignature newSignature() {
        IsoSignature signature = new IsoSignature();
        for (Channel channel : channels())
            signature.putChannel(channel);
        for (SignPoint point : signPoints())
            signature.addSignPoint(point);
        return signature;
    }

    /** A 2014 signature: one representation with its own header, added with addRepresentation. */
    private static IsoSignature newSignature2014() {
        Representation2014 representation = new Representation2014();
        for (Channel channel : channels())
            representation.getHeader().putChannel(channel);
        for (SignPoint point : signPoints())
            representation.addSignPoint(point);
        IsoSignature signature = new IsoSignature();
        signature.addRepresentation(representation);
        return signature;
    }

    /** Same points as POINTS; they are truncated to scaled units once, so within one unit. */
    private static void assertSamePoints(List<SignPoint> actual) {
        // Each of the six numeric values is compared within one scaled unit, 1.0 / SCALES[c]:
        // pressure within 0.0001, dt within 0.001, azimuth and elevation within 0.01. Pen state
        // has no scale and must match exactly.
        assertEquals(POINTS.length, actual.size());
        for (int i = 0; i < POINTS.length; i++) {
            SignPoint a = actual.get(i);
            float[] values = {a.getX(), a.getY(), a.getPressure(), a.getDT(), a.getAzimuth(), a.getElevation()};
            for (int c = 0; c < values.length; c++)
                assertEquals("point " + i + " " + TYPES[c], POINTS[i][c], values[c], 1.0 / SCALES[c]);
            assertEquals(POINTS[i][6] == 1, a.isPenDown());
        }
    }

    @Test
    public void buildsSignatureFromChannelsAndPoints() {
        IsoSignature signature = newSignature();
        // S was put without a scaling value yet counts as a present channel; T was never put, and
        // the 2007 path adds none by itself.
        assertTrue(signature.containsChannel(ChannelType.S));
        assertFalse(signature.containsChannel(ChannelType.T));
        assertEquals(39296.0, signature.getChannel(ChannelType.X).getAttribute(ChannelAttribute.SCALING_VALUE), 0);
        assertEquals(POINTS.length, signature.getPoints().size());
        // the channels and points also reach the first representation
        Representation2014 first = signature.getRepresentations().get(0);
        // Seven header channels, one per TYPES entry including the unscaled S.
        assertEquals(7, first.getHeader().getChannels().size());
        assertEquals(POINTS.length, first.getPoints().size());

        // addRepresentation replaces the empty placeholder, then appends
        IsoSignature signature2014 = newSignature2014();
        assertEquals(1, signature2014.getRepresentations().size());
        signature2014.addRepresentation(new Representation2014());
        assertEquals(2, signature2014.getRepresentations().size());
    }

    @Test
    public void writes2007And2014Data() {
        IsoSignature signature = newSignature();
        // The first eight bytes are the format identifier and version; the two-byte inclusion mask
        // follows at offset 8 and X's description at offset 10.
        byte[] iso2007 = signature.getISO2007Data();
        assertArrayEquals(new byte[]{'S', 'D', 'I', 0, ' ', '1', '0', 0}, Arrays.copyOf(iso2007, 8));
        // inclusion mask: X, Y, DT, F, S, AZ, EL
        assertEquals(0xC0E6, Utils.byte2Decimal(Utils.getPartialArray(iso2007, 8, 10)) & 0xffff);
        // X description: scaling value present, 39296 = 2^15 * (1 + 408/2048)
        assertArrayEquals(new byte[]{(byte) 0x80, (byte) 0xF9, (byte) 0x98}, Utils.getPartialArray(iso2007, 10, 13));
        // header 30 bytes, then the 3-byte point count and 7 two-byte values per point
        assertEquals(POINTS.length, Utils.byte2Decimal(Utils.getPartialArray(iso2007, 30, 33)));
        // 33 + 9 × 14 = 159 bytes: the 30 header bytes, the 3-byte point count, then one two-byte
        // value per channel, S included, for each of the nine points.
        assertEquals(33 + POINTS.length * 14, iso2007.length);
        // For a signature built by the 2007 path, getISOData gives the same bytes as
        // getISO2007Data.
        assertArrayEquals(iso2007, signature.getISOData());

        // The 2014 record has its own version bytes, then a four-byte total length at offset 8 and
        // a two-byte representation count at offset 12.
        byte[] iso2014 = newSignature2014().getISO2014Data();
        assertArrayEquals(new byte[]{'S', 'D', 'I', 0, '0', '2', '0', 0}, Arrays.copyOf(iso2014, 8));
        // record length and representation count agree with what was written
        assertEquals(iso2014.length, Utils.byte2Decimal(Utils.getPartialArray(iso2014, 8, 12)));
        assertEquals(1, Utils.byte2Decimal(Utils.getPartialArray(iso2014, 12, 14)));
    }

    @Test
    public void parsesBothVersionsBackToTheSamePoints() {
        // fromIso picks the version from the header and reports it through getType. Y is checked
        // as a scaled channel other than X, and the points both through getPoints and through
        // representation 0, which a 2007 parse also fills.
        IsoSignature parsed2007 = IsoSignature.fromIso(newSignature().getISO2007Data());
        assertEquals("2007", parsed2007.getType());
        assertEquals(39296.0, parsed2007.getChannel(ChannelType.Y).getAttribute(ChannelAttribute.SCALING_VALUE), 0);
        assertSamePoints(parsed2007.getPoints());
        assertSamePoints(parsed2007.getRepresentations().get(0).getSignPoints());

        byte[] iso2014 = newSignature2014().getISO2014Data();
        IsoSignature parsed2014 = IsoSignature.fromIso(iso2014);
        assertEquals("2014", parsed2014.getType());
        // getAllSignatures holds one point list per representation, so one here.
        assertEquals(1, parsed2014.getAllSignatures().size());
        assertSamePoints(parsed2014.getPoints());
        // a parsed 2014 signature is written again as 2014 data
        assertEquals("2014", IsoSignature.fromIso(parsed2014.getISOData()).getType());
    }

    @Test
    public void scaledValuesKeepTheirStoredIntegers() {
        // at scale 10 these values' floats times 10 land just below the integers they came from
        int[] raws = {127, 7, 1013, -4097};
        // Worked case: 127 becomes the float 12.7f, which is 12.6999998…; times 10 that is
        // 126.999998, so a plain cast to int would store 126. Writing the signature's float points
        // must still give back 127, and the same holds for the other raws.
        IsoSignature signature = new IsoSignature();
        Representation2014 representation = new Representation2014();
        Representation11 representation11 = new Representation11();
        // Y, T and F go only to the 19794-11 header; the -7 signature and representation get X
        // alone, so each -7 point carries one value.
        for (ChannelType type : new ChannelType[]{ChannelType.X, ChannelType.Y, ChannelType.T, ChannelType.F}) {
            Channel channel = new Channel(type);
            channel.putAttribute(ChannelAttribute.SCALING_VALUE, 10);
            representation11.getHeader().putChannel(channel);
            if (type == ChannelType.X) {
                signature.putChannel(channel);
                representation.getHeader().putChannel(channel);
            }
        }
        for (int raw : raws) {
            IsoPoint isoPoint = new IsoPoint();
            isoPoint.putProp(ChannelType.X, raw);
            representation.addPoint(isoPoint);
            // The signature is fed the float SignPoint that the representation derived from the
            // raw IsoPoint just added, so getISO2007Data must turn floats back into the raw
            // integers.
            signature.addSignPoint(representation.getSignPoints().get(representation.getSignPoints().size() - 1));
            FullEventPoint event = new FullEventPoint();
            event.setX((float) (raw / 10.0));
            // The timestamp uses |raw| so that none of them is negative.
            event.setTimestamp((float) (Math.abs(raw) / 10.0));
            representation11.addEvent(event);
        }
        for (int i = 0; i < raws.length; i++)
            assertEquals(raws[i], representation.getPoints().get(i).getProperty(ChannelType.X).intValue());
        byte[] iso2007 = signature.getISO2007Data();
        IsoSignature parsed = IsoSignature.fromIso(iso2007);
        for (int i = 0; i < raws.length; i++)
            assertEquals(raws[i], parsed.getIsoPoints().get(i).getProperty(ChannelType.X).intValue());
        // Writing the parsed record again must reproduce the same bytes.
        assertArrayEquals(iso2007, parsed.getISOData());
        byte[] iso11 = new Iso11Signature(representation11).getISOData();
        List<EventPoint> events = Iso11Signature.fromIso(iso11).getRepresentations().get(0).getEvents();
        for (int i = 0; i < raws.length; i++)
            assertEquals(representation11.getEvents().get(i).getX(), events.get(i).getX(), 0);
    }

    @Test
    public void parsesEveryRepresentationAfterExtendedData() {
        // 2014: the first representation has extended data and two quality blocks, the second one
        IsoSignature signature = new IsoSignature();
        for (int r = 0; r < 2; r++) {
            // newSignature2014 is called on each pass, so the two representations are separate
            // objects holding the same nine points.
            Representation2014 representation = newSignature2014().getRepresentations().get(0);
            for (int b = 0; b < 2 - r; b++)
                representation.getHeader().getQuality_record().getQuality_blocks().add(new QualityBlock2014());
            if (r == 0)
                representation.setExtendedData(new byte[]{1, 2, 3});
            signature.addRepresentation(representation);
        }
        // If the parser misjudged the length of representation 0's extended data or quality
        // blocks, representation 1 would be read from the wrong offset and its points or block
        // count would fail the checks below.
        IsoSignature parsed = IsoSignature.fromIso(signature.getISO2014Data());
        assertEquals(2, parsed.getAllSignatures().size());
        for (int r = 0; r < 2; r++) {
            assertSamePoints(parsed.getAllSignatures().get(r));
            assertEquals(2 - r, parsed.getRepresentations().get(r).getHeader().getQuality_record().getNofQualityBlocks());
        }
        assertArrayEquals(new byte[]{1, 2, 3}, parsed.getRepresentations().get(0).getExtendedData());
        // one 2007 record per added representation, each with its points
        List<byte[]> records = signature.getAllISO2007Data();
        assertEquals(2, records.size());
        for (byte[] record : records)
            assertSamePoints(IsoSignature.fromIso(record).getPoints());

        // 19794-11: the same, and an event without types still takes its flags byte
        Iso11Signature iso11 = new Iso11Signature();
        for (int r = 0; r < 2; r++) {
            Representation11 representation = new Representation11();
            for (ChannelType type : new ChannelType[]{ChannelType.X, ChannelType.Y, ChannelType.T, ChannelType.F}) {
                Channel channel = new Channel(type);
                channel.putAttribute(ChannelAttribute.SCALING_VALUE, 1000);
                representation.getHeader().putChannel(channel);
            }
            // X = e + r and timestamp e are whole numbers that scale 1000 stores exactly, hence
            // the delta 0 checks; event 0 has no type, events 1 and 2 are XTurn.
            for (int e = 0; e < 3; e++) {
                FullEventPoint event = new FullEventPoint();
                event.setX(e + r);
                event.setTimestamp(e);
                if (e > 0)
                    event.addEventPointType(EventPointType.XTurn);
                representation.addEvent(event);
            }
            // Only representation 0 has extended data, so representation 1 is read correctly only
            // if that data is skipped by its length.
            if (r == 0)
                representation.setExtendedData(new byte[]{4, 5});
            iso11.addRepresentation(representation);
        }
        List<Representation11> back = Iso11Signature.fromIso(iso11.getISOData()).getRepresentations();
        assertEquals(2, back.size());
        for (int r = 0; r < 2; r++) {
            assertEquals(3, back.get(r).getEvents().size());
            for (int e = 0; e < 3; e++) {
                assertEquals(e + r, back.get(r).getEvents().get(e).getX(), 0);
                assertEquals(e, back.get(r).getEvents().get(e).getTimestamp(), 0);
                assertEquals(e > 0, back.get(r).getEvents().get(e).getEventPointTypes().contains(EventPointType.XTurn));
            }
        }
    }

    @Test
    public void malformedDataFailsWithSignatureParseException() {
        byte[] iso2014 = newSignature2014().getISO2014Data();
        // A 2014 record 20 bytes short of its stated length, text with no header, and a 2007
        // record cut at 40 bytes, past the 33 bytes of header and count but inside the first
        // 14-byte point. Only SignatureParseException is caught, so any other exception also fails
        // the test.
        byte[][] malformed = {Arrays.copyOf(iso2014, iso2014.length - 20), "not iso data".getBytes(),
                Arrays.copyOf(newSignature().getISO2007Data(), 40)};
        for (byte[] data : malformed) {
            try {
                IsoSignature.fromIso(data);
                fail("parsed " + new String(data));
            } catch (SignatureParseException expected) {
            }
        }
        try {
            // The three header letters alone, with nothing after them, must not parse as 19794-11
            // data.
            Iso11Signature.fromIso("SDI".getBytes());
            fail();
        } catch (SignatureParseException expected) {
        }
    }

    @Test
    public void buildsWritesAndParsesIso11Data() {
        Representation11 representation = new Representation11();
        // The -11 record carries X, Y, T and F only; the checks below allow two scaled units per
        // channel.
        double[] scales = {39296, 39296, 1000, 10000};
        ChannelType[] types = {ChannelType.X, ChannelType.Y, ChannelType.T, ChannelType.F};
        for (int i = 0; i < types.length; i++) {
            Channel channel = new Channel(types[i]);
            channel.putAttribute(ChannelAttribute.SCALING_VALUE, scales[i]);
            representation.getHeader().putChannel(channel);
        }
        float time = 0;
        for (float[] p : POINTS) {
            FullEventPoint event = new FullEventPoint();
            event.setX(p[0]);
            event.setY(p[1]);
            event.setPressure(p[2]);
            // Timestamps add up the dt column: 0, 0.008, 0.016 … 0.064 s for the ninth point.
            event.setTimestamp(time += p[3]);
            // Pen-down rows become XTurn events and the two pen-up rows PenUp events; the parsed
            // type sets must equal these.
            event.addEventPointType(p[6] == 1 ? EventPointType.XTurn : EventPointType.PenUp);
            representation.addEvent(event);
        }
        representation.setFeatures(new OverallFeature(0.064f, 0.0075f, 0.015f, 0.4f, 0.005f, 0.004f, 0.2f, 1500));
        Iso11Signature signature = new Iso11Signature();
        signature.addRepresentation(representation);
        byte[] iso11 = signature.getISOData();

        // bytes before the header are skipped
        byte[] prefixed = new byte[iso11.length + 3];
        System.arraycopy(iso11, 0, prefixed, 3, iso11.length);
        // The copy has three zero bytes before the record, which fromIso must skip to reach the
        // header.
        Iso11Signature parsed = Iso11Signature.fromIso(prefixed);
        assertEquals("11", parsed.getType());
        Representation11 back = parsed.getRepresentations().get(0);
        assertEquals(1000.0, back.getHeader().getChannel(ChannelType.T).getAttribute(ChannelAttribute.SCALING_VALUE), 0);
        assertEquals(POINTS.length, back.getEvents().size());
        for (int i = 0; i < POINTS.length; i++) {
            EventPoint e = back.getEvents().get(i);
            assertEquals(POINTS[i][0], e.getX(), 2.0 / 39296);
            assertEquals(POINTS[i][1], e.getY(), 2.0 / 39296);
            assertEquals(POINTS[i][2], e.getPressure(), 2.0 / 10000);
            assertEquals(representation.getEvents().get(i).getTimestamp(), e.getTimestamp(), 2.0 / 1000);
            assertEquals(representation.getEvents().get(i).getEventPointTypes(), e.getEventPointTypes());
        }
        // Only three features are checked: two floats within the two-unit tolerance of X and F,
        // and corrcoef exactly.
        assertEquals(0.0075f, back.getFeatures().meanx, 2.0 / 39296);
        assertEquals(0.2f, back.getFeatures().stdf, 2.0 / 10000);
        assertEquals(1500, back.getFeatures().corrcoef);
    }

    @Test
    public void converts2014ToIso11AndBack() {
        // The source is the 2014 sample, which records DT but no T.
        Iso11Signature iso11 = Utils.convertToIso11Signature(newSignature2014());
        Representation11 representation = iso11.getRepresentations().get(0);
        // only DT was recorded, so a T channel (scale 1000) is added and rebuilt from the DTs
        assertEquals(1000.0, representation.getHeader().getChannel(ChannelType.T).getAttribute(ChannelAttribute.SCALING_VALUE), 0);
        // S is not carried into the -11 header; pen state shows up as PenDown and PenUp event
        // types instead.
        assertFalse(representation.getHeader().containsChannel(ChannelType.S));
        List<EventPoint> events = representation.getEvents();
        // each stroke's first pen-down point is a PenDown event and its last a PenUp event (ms)
        StringBuilder tags = new StringBuilder();
        for (EventPoint event : events) {
            // Timestamps are in seconds; rounding to milliseconds turns sums such as 0.008 + 0.008
            // + 0.008 into 24 despite float error.
            int at = Math.round(event.getTimestamp() * 1000);
            if (event.getEventPointTypes().contains(EventPointType.PenDown))
                tags.append(" down@").append(at);
            if (event.getEventPointTypes().contains(EventPointType.PenUp))
                tags.append(" up@").append(at);
        }
        // Trace: stroke one is points 0-3 at 0, 8, 16 and 24 ms, giving PenDown at 0 and PenUp at
        // 24; point 4 at 32 ms, the pen-up row, carries neither tag. Stroke two is points 5-7 at
        // 40, 48 and 56 ms, and point 8 at 64 ms is again untagged.
        assertEquals(" down@0 up@24 down@40 up@56", tags.toString());

        // write and parse the 19794-11 data, then convert it back to 19794-7
        Iso11Signature parsed = Iso11Signature.fromIso(iso11.getISOData());
        IsoSignature back = Utils.convertToIsoSignature(parsed);
        List<SignPoint> points = back.getRepresentations().get(0).getSignPoints();
        // Each parsed event comes back as one point, so points and events match index by index.
        assertEquals(events.size(), points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(events.get(i).getX(), points.get(i).getX(), 2.0 / 39296);
            assertEquals(events.get(i).getTimestamp(), points.get(i).getTimestamp(), 2.0 / 1000);
        }
        // The converted signature also writes 2014 data that parses to the same number of points.
        IsoSignature reparsed = IsoSignature.fromIso(back.getISO2014Data());
        assertEquals(points.size(), reparsed.getPoints().size());
        assertEquals(points.get(0).getY(), reparsed.getPoints().get(0).getY(), 2.0 / 39296);
    }

    @Test
    public void byteHelpers() {
        // Big-endian: 65536 in three bytes is 1, 0, 0, and byte2Decimal reads it back.
        assertArrayEquals(new byte[]{1, 0, 0}, Utils.decimal2Byte(65536, 3));
        assertEquals(65536, Utils.byte2Decimal(new byte[]{1, 0, 0}));
        // One byte written from 255 reads back as 255, while -2 in two bytes reads back as -2, so
        // both an unsigned byte and a negative two-byte value must survive.
        assertEquals(255, Utils.byte2Decimal(Utils.decimal2Byte(255, 1)));
        assertEquals(-2, Utils.byte2Decimal(Utils.decimal2Byte(-2, 2)));
        assertEquals(123456789, Utils.byte2Decimal(Utils.decimal2Byte(123456789, 4)));
        // Start 1 is inclusive and end 4 exclusive, one past the three-byte array: bytes 2 and 3
        // are copied and the missing position becomes 0.
        assertArrayEquals(new byte[]{2, 3, 0}, Utils.getPartialArray(new byte[]{1, 2, 3}, 1, 4));

        // The 123 ms in this date must survive writedateTime and hex2Date, so the stored form
        // keeps milliseconds.
        Date date = new Date(1700000000123L);
        ByteArrayOutputStream baos = new IsoBody2014().writedateTime(date, new ByteArrayOutputStream());
        assertEquals(date, Utils.hex2Date(baos.toByteArray()));
        // the stored month is 1-based: 2024-03-15 10:20:30.400
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the added 400 is the only
        // sub-second part and nothing depends on the current time.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 15, 10, 20, 30);
        Date march = new Date(calendar.getTimeInMillis() + 400);
        // Layout: two-byte year 0x07E8 = 2024, then month 3 (Calendar.MARCH is 2, hence 1-based),
        // day, hour, minute, second, and two-byte milliseconds 0x0190 = 400.
        byte[] stored = {0x07, (byte) 0xE8, 3, 15, 10, 20, 30, 0x01, (byte) 0x90};
        assertEquals(march, Utils.hex2Date(stored));
        // Both body classes must write exactly these nine bytes.
        assertArrayEquals(stored, new IsoBody11().writedateTime(march, new ByteArrayOutputStream()).toByteArray());
        assertArrayEquals(stored, new IsoBody2014().writedateTime(march, new ByteArrayOutputStream()).toByteArray());
        // a long takes eight bytes
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, new IsoBody11().longToBytes(1));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, new IsoBody2014().longToBytes(1));
    }
}
