/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): a
 * diagnostic authentication certificate and its serial number.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public class GetDiagCertResult {

    private final byte[] diagCert;
    private final byte[] serialNumber;

    public GetDiagCertResult(byte[] diagCert, byte[] serialNumber) {
        this.diagCert = diagCert;
        this.serialNumber = serialNumber;
    }

    public byte[] getDiagCert() {
        return diagCert;
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }
}
