/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): a
 * diagnostic authentication certificate with its user role name and number.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public class GetDiagCertResultV2 {

    private final GetDiagCertResult diagCertResult;
    private final byte[] userRole;
    private final byte userRoleNumber;

    public GetDiagCertResultV2(GetDiagCertResult diagCertResult, byte[] userRole, byte userRoleNumber) {
        this.diagCertResult = diagCertResult;
        this.userRole = userRole;
        this.userRoleNumber = userRoleNumber;
    }

    public GetDiagCertResult getDiagCertResult() {
        return diagCertResult;
    }

    public byte[] getUserRole() {
        return userRole;
    }

    public byte getUserRoleNumber() {
        return userRoleNumber;
    }
}
