/*
 * Extends a point with one byte of event flags. fromBytes parses a point, copies its X, Y, F and T
 * values and decodes the byte after the point into event types. toBytes writes the point bytes
 * followed by that flags byte.
 */
package com.elnonor.isolib.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import static com.elnonor.isolib.data.Utils.getPartialArray;

public class IsoEvent extends IsoPoint {
    private List<EventPointType> eventPointTypes;
    /**
     * Bytes consumed when parsed; a new event from the constructor reports 0 until setByteSize is
     * called.
     */
    private int byteSize;

    public IsoEvent() {
        this.eventPointTypes = new ArrayList<>();
    }

    static IsoEvent fromBytes(IsoHeader header, byte[] isoData, int offset) {

        IsoPoint p = IsoPoint.fromBytes(header, isoData, offset);
        IsoEvent ptEvent = new IsoEvent();

        // Only these four properties are copied from the parsed point; any other channel values it
        // held are not carried over.
        ptEvent.putProp(ChannelType.X, p.getProperty(ChannelType.X));
        ptEvent.putProp(ChannelType.Y, p.getProperty(ChannelType.Y));
        ptEvent.putProp(ChannelType.F, p.getProperty(ChannelType.F));
        ptEvent.putProp(ChannelType.T, p.getProperty(ChannelType.T));

        // one byte after the point holds the event type flags
        List<EventPointType> evtPointTypes = new ArrayList<>();
        // BitSet.valueOf numbers bits from the least significant, so flag byte 0x05 yields types 0
        // and 2.
        BitSet b = BitSet.valueOf(getPartialArray(isoData, p.getByteSize()+offset, p.getByteSize()+offset+1));
        for(int i = 0; i < 8; i++)
            if(b.get(i))
                evtPointTypes.add(EventPointType.fromInteger(i));
        ptEvent.setEventPointTypes(evtPointTypes);
        // The extra 1 covers the flags byte, so a caller advancing by getByteSize lands on the
        // next event.
        ptEvent.setByteSize(p.getByteSize() + 1);

        return ptEvent;
    }

    @Override
    byte[] toBytes() throws IOException {
        byte[] pointByte = super.toBytes();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(pointByte);

            BitSet b = new BitSet(8);
            // An index of 8 or more would set a bit in a later byte, which the copy to length 1
            // drops.
            for (EventPointType t : eventPointTypes){
                b.set(t.getIndex(), true);
            }
            // An empty set gives no bytes, so the array is padded to the one flags byte.
            byte[] eventTypeBytes = Arrays.copyOf(b.toByteArray(), 1);
            baos.write(eventTypeBytes);
            baos.flush();
            return baos.toByteArray();

        }finally  {
            try {
                baos.close();
            } catch (Exception e) {}
        }
    }

    public List<EventPointType> getEventPointTypes() {
        return eventPointTypes;
    }
    public void setEventPointTypes(List<EventPointType> eventPointTypes) {
        this.eventPointTypes = eventPointTypes;
    }
    @Override
    public int getByteSize() {
        return byteSize;
    }
    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }
}
