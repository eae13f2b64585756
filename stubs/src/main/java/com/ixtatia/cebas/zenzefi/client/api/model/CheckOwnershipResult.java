/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the proof
 * of ownership: a challenge signed with the private key of a diagnostic authentication certificate.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public class CheckOwnershipResult {

    private final byte[] signature;

    public CheckOwnershipResult(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return signature;
    }
}
