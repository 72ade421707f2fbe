/*
 * Reads and writes the point list of a 2007-layout body. fromBytes takes the count, then reads
 * that many points one after another, each sized by the header's channel set; toBytes writes the
 * count back, then each point's bytes in list order.
 */
package com.elnonor.isolib.data;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.elnonor.isolib.data.Utils.byte2Decimal;
import static com.elnonor.isolib.data.Utils.decimal2Byte;
import static com.elnonor.isolib.data.Utils.getPartialArray;

/**
 * Body of the 2007 layout: a 3-byte point count, then the points.
 */
public class IsoBody {

    private List<IsoPoint> points = new ArrayList<IsoPoint>();

    public static IsoBody fromBytes(IsoHeader header, byte[] bytesIso, int offset) {
        IsoBody body = new IsoBody();
        // offset must point at the count; for a 2007 header that is its byteLength.
        int nofSamplePoints = byte2Decimal(getPartialArray(bytesIso, offset, offset + 3));
        offset += 3;
        for (int i = 0; i < nofSamplePoints; i++) {
            IsoPoint point = IsoPoint.fromBytes(header, bytesIso, offset);
            body.addPoint(point);
            // Each point takes 2 bytes per channel it read: with X, Y and T included, two points
            // plus the count make 3 + 2·6 = 15 bytes.
            offset += point.getByteSize();
        }
        return body;
    }

    public void addPoint(IsoPoint point) {
        points.add(point);
    }

    public List<IsoPoint> getPoints() {
        return points;
    }

    byte[] toBytes() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(decimal2Byte(points.size(), 3));
        for (IsoPoint point : points) {
            baos.write(point.toBytes());
        }
        return baos.toByteArray();
    }
}
