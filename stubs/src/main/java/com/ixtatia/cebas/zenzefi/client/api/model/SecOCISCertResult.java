/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): a SecOC IS
 * certificate with its serial number and the status of the request.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public class SecOCISCertResult {

    private final byte[] serialNumber;
    private final byte[] secOCISCert;
    private final String status;

    public SecOCISCertResult(byte[] serialNumber, byte[] secOCISCert, String status) {
        this.serialNumber = serialNumber;
        this.secOCISCert = secOCISCert;
        this.status = status;
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public byte[] getSecOCISCert() {
        return secOCISCert;
    }

    public String getStatus() {
        return status;
    }
}
