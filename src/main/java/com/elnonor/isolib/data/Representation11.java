package com.elnonor.isolib.data;

import com.elnonor.isolib.utils.UnsignedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This is the representation class for the file format with version 11. (ISO 11 Format)
 * </p>
 */
public class Representation11 {

    /**
     * Encoded size of one event. Three events take 27 bytes.
     */
    private static final int BYTES_PER_EVENT = 9;
    private static final int OVERALL_FEATURE_DATA_FIELD_LENGTH = 16;

    private RepresentationHeader11 header = new RepresentationHeader11(); // Signature'un header bilgisidir (11 Format için)
    private List<EventPoint> events = new ArrayList<EventPoint>(); // Global liste feature extractor'e yükleyebilmemiz için bu signature da olmalı
    private byte[] extendedData; // ISO 11 Format da OPTIONAL dir (optional extended data)

    private int movingAverageSamples = 1;
    private OverallFeature features = new OverallFeature(); // Feature extraction sonucu oluşan OVERALL FEATURES

    // Header getter & setter
    public RepresentationHeader11 getHeader() {
        return header;
    }

    public void setHeader(RepresentationHeader11 header) {
        this.header = header;
    }

    // Representation'ın ISO 11 Formatındaki uzunluğunu verir.
    public int getLength() {
        int length = header.getLength();
        int event_length = events.size() * BYTES_PER_EVENT; // Her bir event karşılığı 9 byte yer kaplıyor
        int ext_length = 0;
        if (getExtendedData() != null)
            ext_length = getExtendedData().length; // Extend data boşta olsa yer kaplıyor. Bunun için null kontrolü yedik
        // Example: 3 events and no extended data give header length + 27 + 16.
        return length + event_length + OVERALL_FEATURE_DATA_FIELD_LENGTH + ext_length;
    }

    /**
     * Channel tipine göre okunmuş olan değeri header'daki attributeler ile
     * birleştirip iso file'daki int haline converter
     *
     * @param value
     * @param channelType
     * @return
     */
    private int createValue(float value, ChannelType channelType) {
        // A missing channel or a missing scaling value both fall back to scale 1, which the
        // unscaled corrcoef feature relies on. A value extractValue made from a stored integer
        // gives that integer back; other values are truncated toward zero.
        Channel channel = header.getChannel(channelType);
        double scale;
        if (channel == null || channel.getAttribute(ChannelAttribute.SCALING_VALUE) == null)
            scale = 1;
        else
            scale = header.getChannel(channelType).getAttribute(ChannelAttribute.SCALING_VALUE);

        return Utils.toStoredValue(value, scale);
    }

    /**
     * Oluşturulmuş olan IsoEvent için eventpoint create etmeye yarayan method
     * Yukardaki değere göre scaling value'lara görede dönüşürüm uygular.
     *
     * @param point
     * @return
     */
    private IsoEvent createIsoEvent(EventPoint point) {
        IsoEvent isoEvent = new IsoEvent();
        // Only X, Y, F and T are written, each only if the header has it. Event types are carried
        // over as they are.
        if (header.containsChannel(ChannelType.X))
            isoEvent.putProp(ChannelType.X, createValue(point.getX(), ChannelType.X));
        if (header.containsChannel(ChannelType.Y))
            isoEvent.putProp(ChannelType.Y, createValue(point.getY(), ChannelType.Y));
        if (header.containsChannel(ChannelType.F))
            isoEvent.putProp(ChannelType.F, createValue(point.getPressure(), ChannelType.F));
        if (header.containsChannel(ChannelType.T))
            isoEvent.putProp(ChannelType.T, createValue(point.getTimestamp(), ChannelType.T));
        isoEvent.setEventPointTypes(point.getEventPointTypes());
        return isoEvent;
    }

    /**
     * Verilmeş olan IsoEventPointden SignEvent nesnesi oluşturur.
     * Değerler scaling value'lara göre dönüştürülür.
     *
     * @param isoEvent
     * @return
     */
    private EventPoint convertEvent(IsoEvent isoEvent) {
        EventPoint event = new FullEventPoint();

        event.setX(extractValue(header, isoEvent.getProperty(ChannelType.X), ChannelType.X));
        event.setY(extractValue(header, isoEvent.getProperty(ChannelType.Y), ChannelType.Y));
        event.setPressure(extractValue(header, isoEvent.getProperty(ChannelType.F), ChannelType.F));
        event.setTimestamp(extractValue(header, isoEvent.getProperty(ChannelType.T), ChannelType.T));
        event.setEventPointTypes(isoEvent.getEventPointTypes());

        return event;
    }

    /**
     * Headerda channelSetsta verilen scaling attributeri ile okunan değerleri divide edip return edicek
     * (Iso data textte 25 olarak gözüküyor, ama header deki değer 2 ise 25/2 diye de okutulması bekleniyor)
     *
     * @param header
     * @param valueRead
     * @param type
     * @return
     */
    private float extractValue(IsoHeader header, int valueRead, ChannelType type) {
        if (!header.containsChannel(type))
            return 0;

        double scale;
        if (header.getChannel(type).getAttribute(ChannelAttribute.SCALING_VALUE) == null)
            scale = 1;
        else
            scale = header.getChannel(type).getAttribute(ChannelAttribute.SCALING_VALUE);

        return (float) (valueRead / scale);
    }

    // Extend Data getter & setter
    public byte[] getExtendedData() {
        return extendedData;
    }

    public void setExtendedData(byte[] extendedData) {
        this.extendedData = extendedData;
    }

    public List<IsoPoint> getPoints() {
        List<IsoPoint> isoPoints = new ArrayList<IsoPoint>();
        // TODO: Eventlere bağla düzeltilecek
        return isoPoints;
    }

    public List<IsoEvent> getIsoEvents() {
        List<IsoEvent> isoEvents = new ArrayList<IsoEvent>();
        for (EventPoint point : events) {
            isoEvents.add(createIsoEvent(point));
        }
        return isoEvents;
    }

    public void addEvent(EventPoint point) {
        events.add(point);
    }

    public void addEvent(IsoEvent point) {
        events.add(convertEvent(point));
    }

    public List<EventPoint> getEvents() {
        return events;
    }

    // MovingAverage getter & setter
    public int getMovingAverageSamples() {
        return movingAverageSamples;
    }

    public void setMovingAverageSamples(int movingAverageSamples) {
        this.movingAverageSamples = movingAverageSamples;
    }

    // Feature getter & setter
    public OverallFeature getFeatures() {
        return features;
    }

    public void setFeatures(OverallFeature features) {
        this.features = features;
    }

    /**
     * İlgili overall feature'ları her bir alanını kendi formatlarına göre çevirip
     * teker teker bytearrayOutputStream'e yazar.
     *
     * @return
     * @throws IOException
     */
    public byte[] getFeatureBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // Order and two-byte width must match the offsets in writeFeaturesFromBytes. Only the
            // X and Y means are shifted.
            baos.write(valueToByte(features.time, ChannelType.T, false)); //time
            baos.write(valueToByte(features.meanx, ChannelType.X, true));
            baos.write(valueToByte(features.meany, ChannelType.Y, true));
            baos.write(valueToByte(features.meanf, ChannelType.F, false));
            baos.write(valueToByte(features.stdx, ChannelType.X, false));
            baos.write(valueToByte(features.stdy, ChannelType.Y, false));
            baos.write(valueToByte(features.stdf, ChannelType.F, false));
            // corrcoef has no channel, so it is never shifted.
            baos.write(valueToByte(features.corrcoef, null, false));
            baos.flush();
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Gelen 16 byte'ı 2 şer tuik field'a bölerek ISO'dan gelen değerleri overallFeature'ın
     * alanlarına yükler. Gelen değer o fieldın isoCode'taki değerini içerir.
     *
     * @param arr
     */
    public void writeFeaturesFromBytes(byte[] arr) {
        features = new OverallFeature();
        // arr needs at least 16 bytes. Fields for channels missing from the header read as 0.
        features.time = byteToValue(Utils.getPartialArray(arr, 0, 2), ChannelType.T, false); //time
        features.meanx = byteToValue(Utils.getPartialArray(arr, 2, 4), ChannelType.X, true);
        features.meany = byteToValue(Utils.getPartialArray(arr, 4, 6), ChannelType.Y, true);
        features.meanf = byteToValue(Utils.getPartialArray(arr, 6, 8), ChannelType.F, false);
        features.stdx = byteToValue(Utils.getPartialArray(arr, 8, 10), ChannelType.X, false);
        features.stdy = byteToValue(Utils.getPartialArray(arr, 10, 12), ChannelType.Y, false);
        features.stdf = byteToValue(Utils.getPartialArray(arr, 12, 14), ChannelType.F, false);
        features.corrcoef = (int) byteToValue(Utils.getPartialArray(arr, 14, 16), null, false);
    }

    /**
     * Overall feature'ın scaling ve shiftle ilgili attributelerini de alarak her field'ı
     * 2 byte'a dönüştürür.
     *
     * @param fVal
     * @param channel
     * @param useShift (kanalın minValue'suna göre kaydırma)
     * @return
     * @throws IOException
     */
    byte[] valueToByte(float fVal, ChannelType channel, boolean useShift) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Example: scaling 10 turns 12.34 into 123. The short cast keeps the low 16 bits.
            int realVal = createValue(fVal, channel);
            if (useShift) {
                // useShift needs a non-null channel.
                realVal = realVal - channel.getMinValue();
            }
            baos.write(UnsignedUtils.shortToUnsigned((short) realVal));
            baos.flush();
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * writeFeatureFromBytes methodunun yardımcı methodu
     * 2 byte'ı okuyup shift ve scale değerlerine göre dönüşüm uygular.
     *
     * @param value
     * @param channel
     * @param useShift
     * @return
     */
    float byteToValue(byte[] value, ChannelType channel, boolean useShift) {
        // Big-endian unsigned 16 bits: bytes 0x01, 0x2C give 300. The range is 0 to 65535.
        int real = value[0] << 8 & 0xff00 | value[1] & 0xff;
        if (useShift) {
            // Adds back the minimum that valueToByte subtracted, before the scale is divided out.
            real = real + channel.getMinValue();
        }
        // A null channel, as for corrcoef, returns the raw value without scaling.
        if (channel != null) {
            return extractValue(header, real, channel);
        }
        return real;
    }
}
