/*
 * Pairs a short name with the raw request bytes of one diagnostic service; both fields can be
 * replaced later through the setters.
 */
package com.ixtatia.odxjobs.common.services.uds;

public class DiagService {
    private byte[] pdu;

    private String shortName;

    public DiagService(String shortName, byte[] pdu) {
        this.shortName = shortName;
        this.pdu = pdu;
    }

    /**
     * Returns the stored array itself, so callers share it.
     */
    final public byte[] getPdu() {
        return this.pdu;
    }

    final public void setPdu(byte[] pdu) {
        this.pdu = pdu;
    }

    final public String getShortName() {
        return this.shortName;
    }

    final public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
