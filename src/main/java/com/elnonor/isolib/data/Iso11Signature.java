/*
 * Holds a signature as a list of representations and converts it to and from ISO byte data.
 * Parsing goes through the private byte constructor, which reads the header first, parses the body
 * from it, then takes the representations from the body. Building goes the other way: getISOData
 * wraps the current representations in a fresh body, derives a header from that body, and writes
 * header bytes then body bytes. Both paths write the shared header and body fields, so each
 * getISOData call replaces whatever was parsed.
 */
package com.elnonor.isolib.data;

import com.elnonor.isolib.exception.SignatureCreateException;
import com.elnonor.isolib.exception.SignatureParseException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Iso11Signature {

    private IsoHeader11 header;
    private IsoBody11 body;
    private List<Representation11> representations;
    private byte[] isoData;

    private Iso11Signature(byte[] isoData) {
        this.isoData = isoData;
        // Any failure during parsing, of whatever type, is rethrown as SignatureParseException
        // with the cause kept.
        try {
            parseSignature();
        } catch (Exception ex) {
            throw new SignatureParseException("Iso Signature Can Not Be Parsed", ex);
        }
    }

    /**
     * Starts with one empty representation, which addRepresentation drops when the first real one
     * is added.
     */
    public Iso11Signature() {
        representations = new ArrayList<Representation11>();
        Representation11 rep = new Representation11();
        representations.add(rep);
    }

    public Iso11Signature(Representation11 rep) {
        representations = new ArrayList<Representation11>();
        representations.add(rep);
    }

    /**
     * The header must be read first. The body parse needs it, and its byte length is the offset
     * where the body starts in the header's bytes (isoData from the format identifier on).
     */
    private void parseSignature() throws Exception {
        header = IsoHeader11.fromBytes(isoData);
        body = IsoBody11.fromBytes(header, header.getBytesIso(), header.getByteLength());
        this.representations = body.getRepresentations();
    }

    /**
     * Converts a stored integer channel value back to a float by dividing by the channel's scaling
     * value, using 1 when none is set; a stored 7 with scale 2 gives 3.5. A channel absent from
     * the header yields 0.
     */
    private float extractValue(IsoHeader header, IsoPoint point, ChannelType type) {
        if (!header.containsChannel(type)) {
            return 0f;
        }

        double scale;
        if (header.getChannel(type).getAttribute(ChannelAttribute.SCALING_VALUE) == null) {
            scale = 1L;
        } else {
            scale = header.getChannel(type).getAttribute(ChannelAttribute.SCALING_VALUE);
        }

        return (float) (point.getProperty(type).intValue() / scale);
    }

    /**
     * Multiplies by the scaling value, and the int cast truncates toward zero, so 3.75 with scale
     * 2 becomes 7.5 and then 7. The channel must exist in the header, since getChannel is used
     * directly; createIsoPoint checks containsChannel first.
     */
    private int createValue(float value, ChannelType type, RepresentationHeader2014 header) {
        double scale;
        if (header.getChannel(type).getAttribute(ChannelAttribute.SCALING_VALUE) == null) {
            scale = 1L;
        } else {
            scale = header.getChannel(type).getAttribute(ChannelAttribute.SCALING_VALUE);
        }

        return (int) (value * scale);
    }

    public static Iso11Signature fromIso(byte[] isoData) {
        if (isoData == null) {
            // Null input is rejected before parsing so it surfaces as NullPointerException instead
            // of being wrapped in SignatureParseException.
            throw new NullPointerException("EMPTY ISO DATA");
        }
        return new Iso11Signature(isoData);
    }

    public static Iso11Signature fromRepresentation(Representation11 representation) {
        if (representation == null) {
            throw new NullPointerException("EMPTY REPRESENTATION");
        }
        return new Iso11Signature(representation);
    }

    public byte[] getISOData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The body is built first because the header needs its representation count and
            // length.
            body = new IsoBody11();
            body.setRepresentations(this.representations);
            header = createHeader();
            byte[] headerBytes = header.toBytes();
            baos.write(headerBytes, 0, headerBytes.length);
            byte[] bodyBytes = body.toBytes();
            baos.write(bodyBytes, 0, bodyBytes.length);
            baos.flush();
            return baos.toByteArray();
        } catch (Exception ex) {
            throw new SignatureCreateException("Signature Create Failed", ex);
        } finally {
            try {
                baos.close();
            } catch (Exception closeex) {

            }
        }
    }

    private IsoHeader11 createHeader() {
        IsoHeader11 header = new IsoHeader11();
        header.setNof_representations(body.getRepresentations().size());
        // Total record length is the header's own length plus the body length, so the body must
        // already hold its representations.
        header.setLength_data_record(header.getLength() + body.getLength());
        header.setCertification_flg((byte) 0);
        return header;
    }

    /**
     * Converts each sign point, in order, into an IsoPoint using the given header's channels.
     */
    private IsoBody createBody(List<SignPoint> points, RepresentationHeader2014 header) {
        IsoBody body = new IsoBody();
        for (SignPoint point : points) {
            body.addPoint(createIsoPoint(point, header));
        }
        return body;
    }

    private IsoPoint createIsoPoint(SignPoint point, RepresentationHeader2014 header) {
        IsoPoint p = new IsoPoint();

        if (header.containsChannel(ChannelType.X)) {
            p.putProp(ChannelType.X, createValue(point.getX(), ChannelType.X, header));
        }
        if (header.containsChannel(ChannelType.Y)) {
            p.putProp(ChannelType.Y, createValue(point.getY(), ChannelType.Y, header));
        }
        if (header.containsChannel(ChannelType.F)) {
            p.putProp(ChannelType.F, createValue(point.getPressure(), ChannelType.F, header));
        }
        if (header.containsChannel(ChannelType.T)) {
            p.putProp(ChannelType.T, createValue(point.getTimestamp(), ChannelType.T, header));
        }
        if (header.containsChannel(ChannelType.AZ)) {
            p.putProp(ChannelType.AZ, createValue(point.getAzimuth(), ChannelType.AZ, header));
        }
        if (header.containsChannel(ChannelType.EL)) {
            p.putProp(ChannelType.EL, createValue(point.getElevation(), ChannelType.EL, header));
        }
        if (header.containsChannel(ChannelType.DT)) {
            p.putProp(ChannelType.DT, createValue(point.getDT(), ChannelType.DT, header));
        }
        // The S channel is stored as a flag, 1 for pen down and 0 otherwise, with no scaling.
        if (header.containsChannel(ChannelType.S)) {
            p.putProp(ChannelType.S, point.isPenDown() ? 1 : 0);
        }

        return p;
    }

    /**
     * Delegates to header, which is set only after parsing or a getISOData call; an instance built
     * from a representation has no header before that.
     */
    public boolean containsChannel(ChannelType type) {
        return header.containsChannel(type);
    }

    public Channel getChannel(ChannelType type) {
        return header.getChannel(type);
    }

    public void putChannel(Channel chan) {

    }

    public void addRepresentation(Representation11 representation) {

        // Replaces the list when it is null or still holds only the single event-less
        // representation from the no-argument constructor, so that placeholder is not kept
        // alongside real data.
        if (this.representations == null || (this.representations.size() == 1 && this.representations.get(0).getEvents().size() == 0)) {
            this.representations = new ArrayList<Representation11>();
        }
        this.representations.add(representation);
    }

    public IsoHeader11 getHeader() {
        return header;
    }

    public void setHeader(IsoHeader11 header) {
        this.header = header;
    }

    public IsoBody11 getBody() {
        return body;
    }

    public void setBody(IsoBody11 body) {
        this.body = body;
    }

    public List<Representation11> getRepresentations() {
        return representations;
    }

    public void setRepresentations(List<Representation11> representations) {
        this.representations = representations;
    }

    public String getType() {
        return header.getType();
    }
}
