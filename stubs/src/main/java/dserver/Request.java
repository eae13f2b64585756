/*
 * Stand-in D-server (the host is not available here): the request of a primitive, its PDU built from the
 * description's template and the request parameters at their byte positions.
 */
package dserver;

import asam.d.MCDDbRequest;
import asam.d.MCDRequest;
import asam.d.MCDValue;

public final class Request implements MCDRequest, MCDDbRequest {

    private final String shortName;
    private final byte[] template;
    private final Params params;
    /** A PDU entered as a whole (hex service); it replaces the template. */
    private byte[] enteredPdu;

    Request(String shortName, byte[] template, Params params) {
        this.shortName = shortName;
        this.template = template;
        this.params = params;
    }

    byte[] pdu() {
        if (enteredPdu != null) {
            return enteredPdu.clone();
        }
        byte[] pdu = template.clone();
        for (Param p : params.list) {
            byte[] coded = p.coded();
            if (p.def.pos < 0 || coded == null) {
                continue;
            }
            int end = p.def.pos + coded.length;
            if (end > pdu.length) {
                pdu = java.util.Arrays.copyOf(pdu, end);
            }
            System.arraycopy(coded, 0, pdu, p.def.pos, coded.length);
        }
        return pdu;
    }

    @Override
    public SimValue createValue() {
        return new SimValue(3);
    }

    @Override
    public void enterPDU(MCDValue pdu) {
        enteredPdu = ((SimValue) pdu).getBytefield();
    }

    @Override
    public SimValue getPDU() {
        return new SimValue(3, pdu());
    }

    @Override
    public Request getDbObject() {
        return this;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public Params getRequestParameters() {
        return params;
    }

    @Override
    public Params getDbRequestParameters() {
        return params;
    }
}
