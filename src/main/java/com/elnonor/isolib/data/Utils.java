package com.elnonor.isolib.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * Converts bytes to string
     * @param bArray bytes
     * @return a string
     */
    public static String byteToStr(byte[] bArray){
        // Signed byte values are joined with no separator: {1,-2} gives "1-2". {12,3} and {1,23}
        // both give "123".
        String result="";
        for(int i=0;i<bArray.length;i++) {
            result += bArray[i];
        }
        return result;
    }

    /**
     * Converts 1, 2, 3 or 4 bytes to decimal number
     * @param data the bytes.
     * @return the decimal number
     */
    public static int byte2Decimal(byte[] data) {

        // Four bytes are read as a signed big-endian int, and two bytes as a signed short, so
        // {0xFF,0xFF} gives -1. Any other length, including an empty array, leaves the result at
        // 0.
        int d =0;
        if (data.length == 4) {
            d = ByteBuffer.wrap(data).getInt();
        }
        else if(data.length == 3)
        {
            // A zero byte is put in front so three bytes read as an unsigned value from 0 to
            // 16777215; {0x01,0x00,0x00} gives 65536. The result of position is cast back to
            // ByteBuffer before getInt.
            d = ((ByteBuffer) ((Buffer) ByteBuffer.allocate(4).put(new byte[1]).put(data)).position(0)).getInt();
        }
        else if(data.length == 2)
            d = ByteBuffer.wrap(data).getShort();
        else if(data.length == 1) {
            // A single byte is unsigned: {0xFF} is -1 as a Java byte and becomes 255.
            d = data[0];
            if (d < 0)
                d+=256;
        }

        return d;
    }

    /**
     * Converts decimal values to their byte representation.
     * @param data the decimal value. If data is outside the range of toBytesLength
     *             it will be truncated.
     * @param toBytesLength the byte representation length of the value (1, 2, 3 or 4).
     * @return the byte representation.
     */
    public static byte[] decimal2Byte(int data, int toBytesLength){

        // Any other length returns an all-zero array of that length. A negative length throws
        // IllegalArgumentException from allocate.
        ByteBuffer byteBuffer = ByteBuffer.allocate(toBytesLength);

        if(toBytesLength == 4)
            byteBuffer.putInt(data);
        else if(toBytesLength == 3)
        {
            // Three bytes are the low three bytes of the big-endian int: 0x01020304 gives
            // {0x02,0x03,0x04}.
            byte[] fourB = decimal2Byte(data, 4);
            byte[] threeB = getPartialArray(fourB, 1, 4);
            byteBuffer.put(threeB);
        }
        else if(toBytesLength == 2)
            byteBuffer.putShort((short) data);
        else if(toBytesLength == 1) {
            // One byte is the lowest byte: 300 gives 44.
            byte[] fourB = decimal2Byte(data, 4);
            byte[] oneB = getPartialArray(fourB, 3, 4);
            byteBuffer.put(oneB);
        }

        return  byteBuffer.array();
    }

    /**
     * Cut the array from start position to end position (using copy).
     * @param wholeArray array from where a part will be cut.
     * @param startIndex the start index (0-based, inclusive).
     * @param endIndex the end index (0-based, exclusive).
     * @return the cutted part.
     */
    public static byte[] getPartialArray(byte[] wholeArray, int startIndex, int endIndex){

        // An end index past the array length pads the copy with zeros. A start index past the
        // length throws.
        return Arrays.copyOfRange( wholeArray, startIndex, endIndex);
    }

    /**
     * Converts the hex array data structure for dates to Java.util.Date.
     * The bytes meaning is:
     *  year (2), month (1), day (1), hour (1), minute (1), second (1), milliseconds (2).
     * @param hex_date the byte array containing date data in the above order. Must have 9 elements.
     * @return the converted date.
     */
    public static Date hex2Date(byte[] hex_date){

        //The bytes may be undetermined and far out of their ranges - it is problem of validation, not here
        int year = byte2Decimal(getPartialArray(hex_date, 0, 2));
        int month = byte2Decimal(getPartialArray(hex_date, 2, 3));
        int day = byte2Decimal(getPartialArray(hex_date, 3, 4));
        int hour = byte2Decimal(getPartialArray(hex_date, 4, 5));
        int min = byte2Decimal(getPartialArray(hex_date, 5, 6));
        int sec = byte2Decimal(getPartialArray(hex_date, 6, 7));
        int millisec = byte2Decimal(getPartialArray(hex_date, 7, 9));

        // Values above the limit become 0, not the limit: a minute byte of 60 gives 0 minutes, and
        // 1000 milliseconds gives 0.
        int suitableHour = limitValue(hour, 23);
        int suitableMins = limitValue(min, 59);
        int suitableSecs = limitValue(sec, 59);
        int suitableMillisecs = limitValue(millisec, 999);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The stored month is 1-based and Calendar months are 0-based, so one is subtracted.
        // Calendar.getInstance is lenient by default, so an out-of-range month or day rolls over
        // into the next field instead of throwing.
        calendar.set(year, month - 1, day, suitableHour, suitableMins, suitableSecs);

        return new Date( calendar.getTimeInMillis() + suitableMillisecs);
    }

    /**
     * Convert ISO2014 signature to ISO2011 signature.
     * @param isoSignature the ISO2014 signature.
     * @return the ISO2011 signature
     */
    public static Iso11Signature convertToIso11Signature(IsoSignature isoSignature){

        if(isoSignature == null)
            return null;

        // Passed to movingAverageFilter, which needs an odd value of at least 3.
        int movingAveragesSamples = 3;

        List<Representation2014> representations2014 = isoSignature.getRepresentations();
        if(representations2014 == null)
            return null;

        Iso11Signature iso11Signature = new Iso11Signature();

        for(Representation2014 repr2014 : representations2014){

            Representation11 representation = new Representation11();
            RepresentationHeader11 header = new RepresentationHeader11();

            //set averaging range samples
            representation.setMovingAverageSamples(movingAveragesSamples);

            if(repr2014.getHeader() != null) {

                RepresentationHeader2014 header2014 = repr2014.getHeader();

                header.setCapture_datetime(header2014.getCapture_datetime());
                header.setCapture_device_technology(header2014.getCapture_device_technology());
                header.setCapture_device_vendor_id(header2014.getCapture_device_vendor_id());
                header.setCapture_device_type_id(header2014.getCapture_device_type_id());
                header.setQuality_record(header2014.getQuality_record());

                //copy only the 11_iso related properties
                for(Channel channel : header2014.getChannels().values()){

                    // Only X, Y, F and T channels are kept. The same Channel objects are put into
                    // the new header.
                    if(channel.getChannelType() == ChannelType.X || channel.getChannelType() == ChannelType.Y ||
                            channel.getChannelType() == ChannelType.F || channel.getChannelType() == ChannelType.T)
                        header.putChannel(channel);
                }

                //make sure the f_channel is added
                if(header.getChannel(ChannelType.F) == null)
                {
                    // Without an F channel, one is added with a scaling value of 10000.
                    Channel f_channel_definition = new Channel(ChannelType.F);
                    f_channel_definition.putAttribute(ChannelAttribute.SCALING_VALUE, 10000);

                    header.putChannel(f_channel_definition);
                }

                representation.setHeader(header);
            }

            if(repr2014.getSignPoints() != null){

                // Events are built from the smoothed points, but the overall features below use
                // the raw points. The filter keeps one point per raw point, so the count set next
                // equals the raw count.
                List<SignPoint> filteredPoints = movingAverageFilter(repr2014.getSignPoints(), movingAveragesSamples);
                // If the result is empty, the representation is still added, with no events and no
                // features.
                if(filteredPoints != null && filteredPoints.isEmpty() == false) {
                    header.setNof_sample_points(filteredPoints.size());
                    //call the main algorithm to extract turning points and write events to the representation
                    addDynamicEvents(filteredPoints, representation, header);

                    //Prepare overall feature data
                    representation.setFeatures(generateOverallFeature(repr2014.getSignPoints()));
                }
                //properties of representation2011 are set, assign it to the output iso2011 signature

                iso11Signature.addRepresentation(representation);
            }
        }

        return iso11Signature;

    }

    /**
     * Custom algorithm to mark the turning points in X, Y and Pressure data series.
     * @param points the list of filtered points.
     * @param representation the target iso11 representation (has information of the device).
     * @param header the iso11 header (evidences which channels should be present in the final document).
     */
    private static void addDynamicEvents(List<SignPoint> points, Representation11 representation, RepresentationHeader11 header) {
        int turnning_answer;

        //without a T channel the timestamps are rebuilt from the accumulated time deltas
        boolean isConvertDTtoT = false;
        // The T channel is added to the header here, so the header passed in is changed.
        if (header.getChannel(ChannelType.T) == null) {

            Channel t_channel_definition = new Channel(ChannelType.T);
            t_channel_definition.putAttribute(ChannelAttribute.SCALING_VALUE, 1000);
            header.putChannel(t_channel_definition);

            isConvertDTtoT = true;
        }

        float timestamp = 0;
        for (int i=0; i<points.size(); i++){

            FullEventPoint newEvent = new FullEventPoint();

            // The first point's DT is counted too: DTs of 5, 5, 5 give timestamps 5, 10, 15.
            timestamp += points.get(i).getDT();

            if(isConvertDTtoT)
                newEvent.setTimestamp(timestamp);
            else
                newEvent.setTimestamp(points.get(i).getTimestamp());

            //set values
            newEvent.setX(points.get(i).getX());
            newEvent.setY(points.get(i).getY());
            newEvent.setPressure(points.get(i).getPressure());

            //search for events
            newEvent.setEventPointTypes(new ArrayList<EventPointType>());

            // A pen-down point is tagged PenDown when it is the first point or the previous point is
            // not pen-down.
            if(points.get(i).isPenDown() == true && (i == 0 || points.get(i - 1).isPenDown() == false))
                newEvent.getEventPointTypes().add(EventPointType.PenDown);

            // A pen-down point is tagged PenUp when it is the last point or the next point is not
            // pen-down.
            if(points.get(i).isPenDown() == true && (i == points.size() - 1 || points.get(i + 1).isPenDown() == false))
               newEvent.getEventPointTypes().add(EventPointType.PenUp);

            // The first and last points have only one neighbour, so they never get turn tags.
            if (i > 0 && i < points.size() - 1)
            {

                turnning_answer = isTurningPoint(points.get(i - 1).getX(), points.get(i).getX(), points.get(i + 1).getX());
                if (turnning_answer != 0)
                {
                    newEvent.getEventPointTypes().add(EventPointType.XTurn);
                    if (turnning_answer > 0)
                        newEvent.getEventPointTypes().add(EventPointType.XTurnType2Flag);
                }

                turnning_answer = isTurningPoint(points.get(i - 1).getY(), points.get(i).getY(), points.get(i + 1).getY());
                if (turnning_answer != 0)
                {
                    newEvent.getEventPointTypes().add(EventPointType.YTurn);
                    if (turnning_answer > 0)
                        newEvent.getEventPointTypes().add(EventPointType.YTurnType2Flag);
                }

                turnning_answer = isTurningPoint(points.get(i - 1).getPressure(), points.get(i).getPressure(), points.get(i + 1).getPressure());

                if (turnning_answer != 0)
                {
                    newEvent.getEventPointTypes().add(EventPointType.FTurn);
                    if (turnning_answer > 0)
                        newEvent.getEventPointTypes().add(EventPointType.FTurnType2Flag);
                }
            }

            //accept only filled points
            if(!newEvent.getEventPointTypes().isEmpty())
                representation.addEvent(newEvent);
        }

    }


    /**
     * The algorithm to generate the overall feature section data.
     * @param points the signPoints of ISO2014 representation
     * @return the overall feature point.
     */
    private static OverallFeature generateOverallFeature(List<SignPoint> points){

        double x = 0, y = 0, f = 0;
        double x_mean, y_mean, f_mean, x_standard_dev, y_standard_dev, f_standard_dev;
        float totaltime = 0;

        for (SignPoint point : points)
        {
            x += point.getX();
            y += point.getY();
            f += point.getPressure();

            totaltime += point.getDT();
        }

        x_mean = x / points.size();
        y_mean = y / points.size();
        f_mean = f / points.size();

        x = 0;
        y = 0;
        f = 0;
        for (SignPoint point : points)
        {
            x += Math.pow(point.getX() - x_mean, 2);
            y += Math.pow(point.getY() - y_mean, 2);
            f += Math.pow(point.getPressure() - f_mean, 2);
        }

        // Population standard deviation: the divisor is n, not n - 1.
        x_standard_dev = Math.sqrt(x / points.size());
        y_standard_dev = Math.sqrt(y / points.size());
        f_standard_dev = Math.sqrt(f / points.size());

        //Pearson's correlation coefficient of X and Y
        double xi2 = 0, yi2 = 0, xi_yi = 0, xi = 0, yi = 0;
        for (SignPoint point : points)
        {
            xi += point.getX();
            yi += point.getY();

            xi_yi += point.getY() * point.getX();

            xi2 += point.getX() * point.getX();
            yi2 += point.getY() * point.getY();
        }

        double n_xiyi_minus_xi_yi = points.size() * xi_yi - xi * yi;

        double sqet = Math.sqrt(
                (points.size() * xi2 - Math.pow(xi, 2))
                        *
                        ( points.size() * yi2 - Math.pow(yi ,2))
        );

        // If every X or every Y value is the same, sqet is 0 and rxy is NaN, and the int cast
        // below then gives a coefficient of 0.
        double rxy = n_xiyi_minus_xi_yi / sqet;

        // Shifts r from [-1, 1] into an integer from 0 to 2000; r = 0.5 gives 1500.
        int correlation_coef = (int)((1 + rxy) * 1000);

        return new OverallFeature(totaltime, (float)x_mean,
                (float)y_mean, (float)f_mean, (float)x_standard_dev, (float)y_standard_dev,
                (float)f_standard_dev, correlation_coef);
    }

    /**
     * Convert ISO2011 signature to ISO2014 signature.
     * @param iso11Signature the ISO2011 signature.
     * @return the ISO2014 signature.
     */
    public static IsoSignature convertToIsoSignature(Iso11Signature iso11Signature) {

        if(iso11Signature == null)
            return null;

        List<Representation11> representations = iso11Signature.getRepresentations();
        if(representations == null)
            return null;

        IsoSignature convertedSignature = new IsoSignature();

        for (Representation11 repr : representations){

            Representation2014 representation2014 = new Representation2014();

            if(repr.getHeader() != null){

                RepresentationHeader2014 representationHeader2014 = new RepresentationHeader2014();

                representationHeader2014.setCapture_datetime(repr.getHeader().getCapture_datetime());
                representationHeader2014.setCapture_device_technology(repr.getHeader().getCapture_device_technology());
                representationHeader2014.setCapture_device_vendor_id(repr.getHeader().getCapture_device_vendor_id());
                representationHeader2014.setCapture_device_type_id(repr.getHeader().getCapture_device_type_id());
                representationHeader2014.setQuality_record(repr.getHeader().getQuality_record());

                //copy all of the channels
                for (Channel channel : repr.getHeader().getChannels().values()){
                    representationHeader2014.putChannel(channel);
                }

                representation2014.setHeader(representationHeader2014);
            }

            if(repr.getEvents() != null){

                //map every event to a sign point

                for(EventPoint eventPoint : repr.getEvents()){

                    // Only X, Y, pressure and timestamp are copied. Event types are not carried
                    // over.
                    SignPoint signPoint = new FullPoint();
                    signPoint.setX(eventPoint.getX());
                    signPoint.setY(eventPoint.getY());
                    signPoint.setPressure(eventPoint.getPressure());
                    signPoint.setTimestamp(eventPoint.getTimestamp());

                    representation2014.addSignPoint(signPoint);
                }

                // Representations with a null event list are left out of the result.
                convertedSignature.addRepresentation(representation2014);
            }

        }

        return convertedSignature;

    }

    /**
     * Checks whether the direction of the series changes at x2.
     * @param x1 the previous value
     * @param x2 the current value
     * @param x3 the next value
     * @return 0 if the direction doesn't change, otherwise 1 or -1 depending on the kind of turn
     */
    private static int isTurningPoint(double x1, double x2, double x3)
    {
        // Both neighbour directions equal gives 0. Otherwise 1 when the series stops falling or
        // starts rising, as at a valley, and -1 when it stops rising or starts falling, as at a
        // peak. Examples: (3,1,2) gives 1, (1,3,2) gives -1, (2,2,3) gives 1, (2,2,1) gives -1,
        // (3,1,1) gives 1.
        if (diffToDirection(x1, x2) == diffToDirection(x2, x3))
            return 0;
        else if (diffToDirection(x1, x2) <= 0 && !(diffToDirection(x1, x2)==0&&diffToDirection(x2, x3)<0))
            return 1;
        else
            return -1;
    }

    /**
     * Returns 1, 0, or -1 based on the direction of the difference between two
     * doubles
     */
    private static int diffToDirection(double x1, double x2) {
        double diff = x2 - x1;
        return diff > 0 ? 1 : (diff == 0) ? 0 : -1;
    }

    /**
     * The custom algorithm for moving average smooth filter.
     * @param rawPoints the raw data (list of signature points).
     * @param filterLength the length (lookahead value) of the filter. Must be an odd integer and greater or equal to 3.
     * @return the filtered data (list of signature points).
     */
    private static List<SignPoint> movingAverageFilter(List<SignPoint> rawPoints, int filterLength){
        // The input list itself is returned when the filter length is invalid or there are fewer
        // points than the filter length. Null input gives null.
        if(filterLength < 3 || filterLength % 2 == 0 || rawPoints == null ||
                (rawPoints != null && rawPoints.size() < filterLength))
            return rawPoints;

        List<SignPoint> resultPoints = new ArrayList<>();

        int samples = 0;
        float xAvg, yAvg, fAvg, azAvg, elAvg;
        //Prepare the filtered points
        for(int i = 0; i < rawPoints.size(); i++){

            SignPoint newPoint = new FullPoint();
            // Timestamp, pen state and DT are taken from the centre point unchanged.
            newPoint.setTimestamp( rawPoints.get(i).getTimestamp() );
            newPoint.setPenDown( rawPoints.get(i).isPenDown() );
            newPoint.setDT(rawPoints.get(i).getDT());

            samples = 0;
            xAvg = 0;
            yAvg = 0;
            fAvg = 0;
            azAvg = 0;
            elAvg = 0;

            //fill values
            for(int j = i - (filterLength/2); j <= i + (filterLength/2); j++){

                // Near the ends the window is cut short and fewer samples are averaged. X values
                // 0, 3, 6 give 1.5, 3, 4.5. Index i is always in range, so samples is at least 1.
                if(j < 0 || j >= rawPoints.size())
                    continue;

                samples++;

                xAvg += rawPoints.get(j).getX();
                yAvg += rawPoints.get(j).getY();
                fAvg += rawPoints.get(j).getPressure();
                azAvg += rawPoints.get(j).getAzimuth();
                elAvg += rawPoints.get(j).getElevation();
            }

            if(samples == 0)
                continue;

            xAvg = xAvg / samples;
            yAvg = yAvg / samples;
            fAvg = fAvg / samples;
            azAvg = azAvg / samples;
            elAvg = elAvg / samples;
            //fill final point to the result
            newPoint.setX(xAvg);
            newPoint.setY(yAvg);
            newPoint.setPressure(fAvg);
            newPoint.setAzimuth(azAvg);
            newPoint.setElevation(elAvg);

            resultPoints.add(newPoint);
        }

        return resultPoints;
    }


    /**
     * A value times its channel's scale, as the integer that is stored. A value made from a stored
     * integer by dividing by the scale gives that integer back, though its product may land just
     * below it; any other value is truncated toward zero.
     */
    static int toStoredValue(float value, double scale) {
        long stored = Math.round(value * scale);
        return (float) (stored / scale) == value ? (int) stored : (int) (value * scale);
    }

    //returns 0 when the value exceeds the defined limit (on byte value overflow statement)
    private static int limitValue(int value, int limit){

        // Values at or below the limit, including negative ones, pass through unchanged.
        if(value > limit)
            return 0;
        else
            return value;
    }

}
