package com.elnonor.isolib.data;

/**
 * Iso data'nın version bilgisi bu classın instance elde etmesi ile alınmıştır.
 */
public class IsoType {

    private String type;
    private byte[] bytesIso;

    /**
     * Pairs a version string with the ISO bytes it goes with. Both fields can be replaced through
     * the setters.
     */
    public IsoType(String type,byte[] bytesIso){
        this.type = type;
        this.bytesIso = bytesIso;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getBytesIso() {
        return bytesIso;
    }

    public void setBytesIso(byte[] bytesIso) {
        this.bytesIso = bytesIso;
    }
}
