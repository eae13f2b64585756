/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the
 * signature of coding data by one backend. No job of the project makes the call that gives it, so nothing creates one;
 * only the members that callers read are declared.
 */
package com.ixtatia.cebas.zenzefi.client.modelV2;

public interface ZenZefiCreateSignatureResult {
    String getBackendSubjectKeyIdentifier();

    String getCertificateData();

    String getErrorMessage();

    String getSerialNumber();

    String getSignature();

    long getValidTo();
}
