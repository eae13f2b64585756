/*
 * Stand-in D-server (the host is not available here): a logical link to one simulated ECU. It creates the
 * description's services and jobs by short name, the hex service (1190) and the protocol parameter set (1193), and
 * holds the link's current comparam values and its channel monitoring state.
 */
package dserver;

import java.util.ArrayList;
import java.util.List;

import asam.d.MCDDbLogicalLink;
import asam.d.MCDDiagComPrimitive;
import asam.d.MCDException;
import com.softing.dts.DtsLogicalLink;

public final class SimLink implements DtsLogicalLink, MCDDbLogicalLink {

    final DServer server;
    final EcuDescription d;
    final SimLocation location;
    final List<Param> comparams = new ArrayList<>();
    /** The host's channel monitoring of the link: on until a job switches it off. */
    private boolean channelMonitoring = true;

    SimLink(DServer server, EcuDescription d) {
        this.server = server;
        this.d = d;
        this.location = new SimLocation(d);
        d.comparams.forEach(p -> comparams.add(new Param(p)));
    }

    @Override
    public MCDDiagComPrimitive createDiagComPrimitiveByName(String shortName) throws MCDException {
        if (d.services.containsKey(shortName)) {
            return new Primitive.Service(this, d.services.get(shortName));
        } else if (d.jobs.containsKey(shortName)) {
            return new SimJob(this, d.jobs.get(shortName));
        }
        // 1051: not in the database; vendor code 57362 (0xE012): service not found
        throw SimError.exception(1051, 57362, "no service or job " + shortName + " on " + d.link);
    }

    @Override
    public MCDDiagComPrimitive createDiagComPrimitiveByType(int type) throws MCDException {
        if (type == 1190) {
            return new Primitive.HexService(this);
        } else if (type == 1193) {
            return new Primitive.ComParamSet(this);
        }
        throw SimError.exception(type, "no primitive of type " + type);
    }

    /** The simulated ECU needs no connection: opening the link and going online do nothing. */
    @Override
    public void open() {
    }

    @Override
    public void gotoOnline() {
    }

    @Override
    public void removeDiagComPrimitive(MCDDiagComPrimitive primitive) {
    }

    @Override
    public boolean getChannelMonitoring() {
        return channelMonitoring;
    }

    @Override
    public void setChannelMonitoring(boolean enable) {
        channelMonitoring = enable;
    }

    @Override
    public SimLink getDbObject() {
        return this;
    }

    @Override
    public SimLocation getDbLocation() {
        return location;
    }

    @Override
    public String getShortName() {
        return d.link;
    }

    /**
     * Sends a PDU to the simulated ECU; the response parameters are decoded at their byte positions, through their
     * text table where they have one. A silent ECU
     * gives a result without response that carries the receive-timeout error.
     */
    Result send(String shortName, byte[] pdu, List<ParamDef> responseDefs) {
        byte[] answer = d.ecu.answer(pdu);
        Result result = new Result(shortName, List.of());
        if (answer == null) {
            // no response: the host's receive timeout (vendor code 259) on the result
            result.setError(new SimError(0, "receive timeout", 259, "no response from the ECU on " + d.link, 2051));
            return result;
        }
        Params params = new Params();
        if ((answer[0] & 0xFF) != 0x7F) {
            for (ParamDef def : responseDefs) {
                int length = def.codedLength(answer.length - def.pos);
                if (def.pos >= 0 && length >= 0 && def.pos + length <= answer.length) {
                    byte[] coded = java.util.Arrays.copyOfRange(answer, def.pos, def.pos + length);
                    params.list.add(new Param(def, def.textTable.list.isEmpty() ? SimValue.decode(def.dataType, coded)
                            : new SimValue(def.dataType, def.textTable.longName(coded))));
                }
            }
        }
        result.responses.list.add(new Response(answer, params));
        return result;
    }
}
