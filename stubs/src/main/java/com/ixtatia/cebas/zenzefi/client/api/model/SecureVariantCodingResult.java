/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the
 * signature of coding data. No job of the project makes the call that gives it, so nothing creates one; only the
 * members that callers read are declared.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

import java.util.Date;

public interface SecureVariantCodingResult {
    Object getStatus();

    byte[] getSignature();

    byte[] getCodingCertificate();

    byte[] getSerialNumber();

    Date getExpirationDate();
}
