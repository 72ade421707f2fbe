package com.elnonor.isolib.data;

import com.elnonor.isolib.exception.SignatureCreateException;
import com.elnonor.isolib.exception.SignatureParseException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Keeps a signature in two parallel views: points (SignPoint lists) and representations. List i of
 * points belongs to representation i, and the writers pair them by that index.
 */
public class IsoSignature {

    /**
     * Signature'ı oluşturan iso byte arrayi. Bu arrayden itibaren
     * Parse edilerek header, body, ve noktalar elde edilir.
     */
    private byte[] isoData;

    /**
     * Header, body ve noktaları içeren signature sınıfı
     */
    private IsoHeader header;
    private IsoBody body;
    private List<List<SignPoint>> points;

    /**
     * ISO 2014 specific properties
     */
    private IsoHeader2014 header2014;
    private IsoBody2014 body2014;
    private List<Representation2014> representations;

    /**
     * Signature'ı iso datasından oluşturur. Header, body ve noktalarıda oluşturmak için
     * parse işlemini başlatır.
     *
     * @param isoData
     */
    private IsoSignature(byte[] isoData) {
        // Parsing runs during construction, so a returned instance is always parsed. Any failure
        // reaches the caller as SignatureParseException.
        this.isoData = isoData;
        try {
            parseSignature();
        } catch (Exception ex) {
            throw new SignatureParseException("Iso Signature Can Not Be Parsed", ex);
        }
    }

    /**
     * New documents. Yeni oluşturulan bir iso signature için initializer
     */
    public IsoSignature() {
        // Starts with one empty point list and one empty representation so addSignPoint and
        // putChannel can use index 0 at once. header stays null until putChannel.
        points = new ArrayList<List<SignPoint>>();
        List<SignPoint> initialSign = new ArrayList<SignPoint>();
        points.add(initialSign);

        representations = new ArrayList<Representation2014>();
        Representation2014 initialRepresentation = new Representation2014();
        representations.add(initialRepresentation);
    }

    /**
     * Yeni dokümanlar için; RepresentationHeader ve body ile initializer
     *
     * @param representation
     */
    public IsoSignature(Representation2014 representation) {
        // Like the no-argument constructor, but index 0 holds the given representation. header
        // stays null.
        points = new ArrayList<List<SignPoint>>();
        List<SignPoint> initialSign = new ArrayList<SignPoint>();
        points.add(initialSign);

        representations = new ArrayList<Representation2014>();
        representations.add(representation);
    }

    /**
     * Iso Header parse edilir, ve aşağıdaki işlemler sırayla yapılır.
     * <p>
     * 1.) Data Parse edilir
     * 2.) Header oluşturulur
     * 3.) Body methodu parse işlemine gönderilir. Global raw points döner.
     * 4.) Açılımlarda IsoPoint nesneleri oluşturulur.
     */
    private void parseSignature() throws Exception {
        // The header's type decides how the remaining bytes are read. A type other than "2007" or
        // "2014" leaves points and representations null.
        header = IsoHeader.fromBytes(isoData);
        parsePoints(header.getBytesIso(), header);
    }

    /**
     * Raw points bölümünün methoda gelen headera göre parse edilmesi.
     *
     * @param isoData
     * @param header
     */
    private void parsePoints(byte[] isoData, IsoHeader header) {

        if ("2007".equals(header.getType())) {
            // if iso type is 2007
            points = new ArrayList<List<SignPoint>>();
            List<SignPoint> initialSign = new ArrayList<SignPoint>();
            points.add(initialSign);
            // The body field must be set before createRepresentation runs, because that method
            // reads the field, not a parameter.
            body = IsoBody.fromBytes(header, isoData, header.getByteLength());
            List<IsoPoint> isoPoints = body.getPoints();
            convertPoints(0, isoPoints, header);
            // 2007 signature's have only one signature
            representations = new ArrayList<Representation2014>(Arrays.asList(createRepresentation(header)));
        } else if ("2014".equals(header.getType())) {
            // if iso type is 2014
            IsoBody2014 body2014Parser = new IsoBody2014();
            // The cast requires IsoHeader.fromBytes to return an IsoHeader2014 whenever the type
            // is "2014".
            body2014 = body2014Parser.fromBytes((IsoHeader2014) header, isoData, header.getByteLength());
            representations = body2014.getRepresentations();
            // create points for all signatures for 2014 specs.
            for (Representation2014 representation : body2014.getRepresentations()) {
                // points is null on the parse path because the parsing constructor does not create
                // it.
                if (points == null)
                    points = new ArrayList<List<SignPoint>>();
                List<SignPoint> initialSign = new ArrayList<SignPoint>();
                points.add(initialSign);
                // This is the index of the list just added, so signature i lines up with
                // representation i.
                int index = points.size() - 1;

                List<IsoPoint> isoPoints = representation.getPoints();
                IsoHeader repHeader = representation.getHeader();
                // Each representation is scaled with its own header's channels, not the file
                // header's.
                convertPoints(index, isoPoints, repHeader);
            }
        }
    }

    /**
     * Appends to points.get(index), so that list must already exist. Channels the header lacks
     * become 0.
     */
    private void convertPoints(int index, List<IsoPoint> isoPoints, IsoHeader repHeader) {
        // pointler burada özelleştirip SignPoint interface'ine eviriliyor
        for (IsoPoint isoPoint : isoPoints) {
            SignPoint point = new FullPoint();
            point.setX(extractValue(repHeader, isoPoint, ChannelType.X));
            point.setY(extractValue(repHeader, isoPoint, ChannelType.Y));
            point.setPressure(extractValue(repHeader, isoPoint, ChannelType.F));
            point.setTimestamp(extractValue(repHeader, isoPoint, ChannelType.T));
            point.setAzimuth(extractValue(repHeader, isoPoint, ChannelType.AZ));
            point.setElevation(extractValue(repHeader, isoPoint, ChannelType.EL));
            point.setDT(extractValue(repHeader, isoPoint, ChannelType.DT));

            // With no S channel every point counts as pen down. With it, any nonzero value means
            // down.
            if (!repHeader.containsChannel(ChannelType.S)) {
                // S flag yoksa pen down diyelim
                point.setPenDown(true);
            } else {
                // S flag varsa ve valuesu varsa gene pendown diyelim
                point.setPenDown(isoPoint.getProperty(ChannelType.S).intValue() != 0);
            }

            points.get(index).add(point);
        }
    }

    /**
     * Headerda channelSetsta verilen scaling attributeri ile okunan değerleri divide edip return edicek
     * (Iso data textte 25 olarak gözüküyor, ama header deki değer 2 ise 25/2 diye de okutulması bekleniyor)
     *
     * @param header
     * @param isoPoint
     * @param type
     * @return
     */
    private float extractValue(IsoHeader header, IsoPoint isoPoint, ChannelType type) {
        // A channel missing from the header reads as 0 instead of failing.
        if (!header.containsChannel(type))
            return 0;

        double scale;
        if (header.getChannel(type).getAttribute(ChannelAttribute.SCALING_VALUE) == null)
            scale = 1;
        else
            scale = header.getChannel(type).getAttribute(ChannelAttribute.SCALING_VALUE);

        // Integer over double gives a fractional result: raw 25 with scaling 2 gives 12.5.
        return (float) (isoPoint.getProperty(type).intValue() / scale);
    }

    /**
     * Channel tipine göre okunmuş olan değeri header'daki attributeler ile
     * birleştirip iso file'daki int haline converter
     *
     * @param value
     * @param channelType
     * @param representationHeader2014
     * @return
     */
    private int createValue(float value, ChannelType channelType, RepresentationHeader2014 representationHeader2014) {
        // This inverts extractValue and truncates toward zero: 12.5 * 2 = 25, 12.3 * 2 = 24.6
        // gives 24. A value extractValue made from a stored integer gives that integer back, though
        // its product lands just below it: 12.7f * 10 gives 127. The channel must exist in the
        // header, so callers check containsChannel first.
        double scale;
        if (representationHeader2014.getChannel(channelType).getAttribute(ChannelAttribute.SCALING_VALUE) == null)
            scale = 1;
        else
            scale = representationHeader2014.getChannel(channelType).getAttribute(ChannelAttribute.SCALING_VALUE);

        return Utils.toStoredValue(value, scale);
    }

    /**
     * Byte array signature'ın static parse methodu
     *
     * @param isoData
     * @return
     */
    public static IsoSignature fromIso(byte[] isoData) {
        // A null array fails here, before parsing, so it is not wrapped in
        // SignatureParseException.
        if (isoData == null)
            throw new NullPointerException("EMPTY ISO DATA");
        return new IsoSignature(isoData);
    }

    public static IsoSignature fromRepresentation(Representation2014 representation) {
        if (representation == null)
            throw new NullPointerException("EMPTY REPRESENTATION");
        return new IsoSignature(representation);
    }

    public List<IsoPoint> getIsoPoints() {
        // body is set only when "2007" data is parsed.
        return body.getPoints();
    }

    /**
     * Her iki iso type için de çalışacak şekilde data getterı
     *
     * @return
     */
    public byte[] getISOData() {
        // Needs header, set either by parsing or by putChannel.
        if ("2014".equals(header.getType()))
            return getISO2014Data();
        else
            return getISO2007Data();
    }

    /**
     * Mevcut headerı ve bodyinin birleşimini byte array olarak return eder
     *
     * @return
     */
    public byte[] getISO2007Data() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Writes only the first representation. The body is rebuilt from points.get(0), so
            // points added with addSignPoint are included.
            byte[] headerBytes = representations.get(0).getHeader().toBytes();
            baos.write(headerBytes, 0, headerBytes.length);
            byte[] bodyBytes = createBody(points.get(0), representations.get(0).getHeader()).toBytes();
            baos.write(bodyBytes, 0, bodyBytes.length);
            baos.flush();
            return baos.toByteArray();
        } catch (Exception ex) {
            // Any failure while encoding surfaces as SignatureCreateException.
            throw new SignatureCreateException("Signature Create Failed", ex);
        } finally {
            try {
                baos.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Writes one 2007 record per representation. points needs at least as many lists as
     * representations.
     */
    public List<byte[]> getAllISO2007Data() {
        List<byte[]> data = new ArrayList<byte[]>();
        for (int i = 0; i < representations.size(); i++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                byte[] headerBytes = representations.get(i).getHeader().toBytes();
                baos.write(headerBytes, 0, headerBytes.length);
                byte[] bodyBytes = createBody(points.get(i), representations.get(i).getHeader()).toBytes();
                baos.write(bodyBytes, 0, bodyBytes.length);
                baos.flush();
                data.add(baos.toByteArray());
            } catch (Exception ex) {
                throw new SignatureCreateException("Signature Create Failed", ex);
            } finally {
                try {
                    baos.close();
                } catch (Exception ignore) {
                }
            }
        }
        return data;
    }

    public byte[] getISO2014Data() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // body2014 and header2014 are rebuilt on every call, replacing parsed values or values
            // given to the setters.
            body2014 = new IsoBody2014();
            body2014.setRepresentations(representations);
            // The header is made after the body gets its representations, because its length is
            // taken from the body.
            header2014 = createHeader2014();
            byte[] headerBytes = header2014.toBytes();
            baos.write(headerBytes, 0, headerBytes.length);
            byte[] bodyBytes = body2014.toBytes();
            baos.write(bodyBytes, 0, bodyBytes.length);
            baos.flush();
            return baos.toByteArray();
        } catch (Exception ex) {
            throw new SignatureCreateException("Signature Create Failed", ex);
        } finally {
            try {
                baos.close();
            } catch (Exception ignore) {
            }
        }
    }

    private IsoHeader2014 createHeader2014() {
        IsoHeader2014 header = new IsoHeader2014();
        header.setNof_representations(body2014.getRepresentations().size());
        // The record length is the body length plus 15, e.g. a 200-byte body gives 215.
        header.setLength_data_record(body2014.getLength() + 15);
        header.setCertification_flg((byte) 0);
        return header;
    }

    private IsoBody createBody(List<SignPoint> points, RepresentationHeader2014 header) {
        IsoBody body = new IsoBody();
        for (SignPoint point : points) {
            body.addPoint(createIsoPoint(point, header));
        }
        return body;
    }

    /**
     * Only channels present in the header are written. S is written as a plain 1 or 0, without
     * scaling.
     */
    private IsoPoint createIsoPoint(SignPoint point, RepresentationHeader2014 header) {
        IsoPoint isoPoint = new IsoPoint();
        if (header.containsChannel(ChannelType.X))
            isoPoint.putProp(ChannelType.X, createValue(point.getX(), ChannelType.X, header));
        if (header.containsChannel(ChannelType.Y))
            isoPoint.putProp(ChannelType.Y, createValue(point.getY(), ChannelType.Y, header));
        if (header.containsChannel(ChannelType.F))
            isoPoint.putProp(ChannelType.F, createValue(point.getPressure(), ChannelType.F, header));
        if (header.containsChannel(ChannelType.T))
            isoPoint.putProp(ChannelType.T, createValue(point.getTimestamp(), ChannelType.T, header));
        if (header.containsChannel(ChannelType.AZ))
            isoPoint.putProp(ChannelType.AZ, createValue(point.getAzimuth(), ChannelType.AZ, header));
        if (header.containsChannel(ChannelType.EL))
            isoPoint.putProp(ChannelType.EL, createValue(point.getElevation(), ChannelType.EL, header));
        if (header.containsChannel(ChannelType.DT))
            isoPoint.putProp(ChannelType.DT, createValue(point.getDT(), ChannelType.DT, header));
        if (header.containsChannel(ChannelType.S))
            isoPoint.putProp(ChannelType.S, point.isPenDown() ? 1 : 0); // if pen down, S flag goes 1
        return isoPoint;
    }


    /**
     * Headerda kanal varmı?
     *
     * @param channelType
     * @return
     */
    public boolean containsChannel(ChannelType channelType) {
        return header.containsChannel(channelType);
    }

    /**
     * Header'dan kanal return et
     *
     * @param channelType
     * @return
     */
    public Channel getChannel(ChannelType channelType) {
        return header.getChannel(channelType);
    }

    /**
     * Headera kanal ekle. Sadece yeni dokümanlar oluşturulurken bu işlemin yapılmasına izin var.
     *
     * @param description
     */
    public void putChannel(Channel description) {
        // Creates the header for new signatures. The channel also goes into the first
        // representation's header, which the 2007 writers encode with.
        if (header == null)
            header = new IsoHeader();
        header.putChannel(description);
        representations.get(0).getHeader().putChannel(description);

    }

    /**
     * Signature'a nokta ekleriz methodu
     * NON FULL POİNT BURADA BİR SIKINTI DOĞURABİLİR BİZ FULL POİNT İLE ÇALIŞIYORUZ
     *
     * @param point
     */
    public void addSignPoint(SignPoint point) {
        // Adds the point to both views so index 0 stays in step.
        points.get(0).add(point);
        representations.get(0).addSignPoint(point);
    }

    public void addRepresentation(Representation2014 representation) {
        // The first add replaces the empty placeholder representation made by the constructors,
        // and its point list with it. Each representation gets a copy of its points in points.
        if (representations == null || (representations.size() == 1 && representations.get(0).getSignPoints().size() == 0)) {
            // burada ilk eklemede initial record olduğunu anlıyoruz
            representations = new ArrayList<Representation2014>();
            points = new ArrayList<List<SignPoint>>();
        }
        representations.add(representation);
        points.add(new ArrayList<SignPoint>(representation.getSignPoints()));
    }

    /**
     * If we know the sign points,
     * Getter sign points
     *
     * @return
     */
    public List<SignPoint> getPoints() {
        // Only the first signature.
        return points.get(0);
    }

    public List<List<SignPoint>> getAllSignatures() {
        return points;
    }

    public IsoHeader2014 getHeader2014() {
        return header2014;
    }

    public void setHeader2014(IsoHeader2014 header2014) {
        this.header2014 = header2014;
    }

    public IsoBody2014 getBody2014() {
        return body2014;
    }

    public void setBody2014(IsoBody2014 body2014) {
        this.body2014 = body2014;
    }

    public List<Representation2014> getRepresentations() {
        return representations;
    }

    public void setRepresentations(List<Representation2014> representations) {
        this.representations = representations;
    }

    public String getType() {
        return header.getType();
    }

    // Creates a representation from header and body
    private Representation2014 createRepresentation(IsoHeader header) {
        // Builds a representation with fixed capture and quality values, a capture time of now,
        // and the channels and points of the parsed 2007 data.
        Representation2014 representation2014 = new Representation2014();
        RepresentationHeader2014 representationHeader2014 = new RepresentationHeader2014();
        // initialize the header of 2014 format
        representationHeader2014.setCapture_datetime(new Date());
        representationHeader2014.setCapture_device_technology(CaptureDeviceTechnologyIdentifier.ELECTROMAGNETIC);
        representationHeader2014.setCapture_device_vendor_id(0);
        representationHeader2014.setCapture_device_type_id(0);

        // initialize the quality record of the representation header
        QualityRecord2014 qualityRecord2014 = new QualityRecord2014();
        // fill the blocks of quality record
        List<QualityBlock2014> qualityBlock2014List = new ArrayList<QualityBlock2014>();
        QualityBlock2014 qualityBlock2014 = new QualityBlock2014();
        // fill the quality block with data
        qualityBlock2014.setQuality_score(5);
        qualityBlock2014.setQuality_alg_id(1);
        qualityBlock2014.setQuality_alg_vendor_id(1);
        qualityBlock2014List.add(qualityBlock2014);
        qualityRecord2014.setQuality_blocks(qualityBlock2014List);
        // attach the quality record to the header
        representationHeader2014.setQuality_record(qualityRecord2014);

        representationHeader2014.setChannels(header.getChannels());
        representation2014.setHeader(representationHeader2014);
        for (IsoPoint point : body.getPoints()) {
            representation2014.addPoint(point);
        }
        return representation2014;
    }
}
