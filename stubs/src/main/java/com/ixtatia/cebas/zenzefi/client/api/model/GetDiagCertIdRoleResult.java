/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the user
 * role name and number of a diagnostic authentication certificate.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public class GetDiagCertIdRoleResult {

    private final byte[] userRole;
    private final byte userRoleNumber;

    public GetDiagCertIdRoleResult(byte[] userRole, byte userRoleNumber) {
        this.userRole = userRole;
        this.userRoleNumber = userRoleNumber;
    }

    public byte[] getUserRole() {
        return userRole;
    }

    public byte getUserRoleNumber() {
        return userRoleNumber;
    }
}
