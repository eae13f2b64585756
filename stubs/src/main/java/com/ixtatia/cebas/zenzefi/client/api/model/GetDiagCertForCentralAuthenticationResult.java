/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): a
 * diagnostic authentication certificate for central authentication, with its serial number and user role.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public class GetDiagCertForCentralAuthenticationResult {

    private final byte[] diagCert;
    private final byte[] serialNumber;
    private final String userRole;
    private final byte userRoleNumber;

    public GetDiagCertForCentralAuthenticationResult(byte[] diagCert, byte[] serialNumber, String userRole,
            byte userRoleNumber) {
        this.diagCert = diagCert;
        this.serialNumber = serialNumber;
        this.userRole = userRole;
        this.userRoleNumber = userRoleNumber;
    }

    public byte[] getDiagCert() {
        return diagCert;
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public String getUserRole() {
        return userRole;
    }

    public byte getUserRoleNumber() {
        return userRoleNumber;
    }
}
