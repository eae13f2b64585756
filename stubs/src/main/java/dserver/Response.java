/*
 * Stand-in D-server (the host is not available here): one response of a result, with its PDU and parameters.
 */
package dserver;

import asam.d.MCDDbResponse;
import asam.d.MCDResponse;

public final class Response implements MCDResponse, MCDDbResponse {

    private final byte[] message;
    private final Params params;

    Response(byte[] message, Params params) {
        this.message = message;
        this.params = params;
    }

    @Override
    public SimValue getResponseMessage() {
        return new SimValue(3, message);
    }

    @Override
    public SimValue getContainedResponseMessage() {
        return getResponseMessage();
    }

    @Override
    public Params getResponseParameters() {
        return params;
    }

    @Override
    public Params getDbResponseParameters() {
        return params;
    }

    @Override
    public Response getDbObject() {
        return this;
    }
}
