/*
 * Stand-in D-server (the host is not available here): the diagnostic primitives of a link. Each is its own database
 * object.
 */
package dserver;

import java.util.List;

import asam.d.MCDDbJob;
import asam.d.MCDDiagComPrimitive;
import asam.d.MCDDiagService;
import asam.d.MCDHexService;
import asam.d.MCDProtocolParameterSet;
import asam.d.MCDVersion;

abstract class Primitive implements MCDDiagComPrimitive, MCDDbJob {

    final SimLink link;
    final String shortName;
    final Request request;

    Primitive(SimLink link, String shortName, Request request) {
        this.link = link;
        this.shortName = shortName;
        this.request = request;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public Primitive getDbObject() {
        return this;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public Request getDbRequest() {
        return request;
    }

    @Override
    public MCDVersion getVersion() {
        return link.location.getVersion();
    }

    /** A service of the description: request parameters coded into its PDU, response parameters decoded. */
    static final class Service extends Primitive implements MCDDiagService {
        private final EcuDescription.ServiceDef def;

        Service(SimLink link, EcuDescription.ServiceDef def) {
            super(link, def.name, new Request(def.name, def.pdu, Params.of(def.request)));
            this.def = def;
        }

        @Override
        public Result executeSync() {
            return link.send(shortName, request.pdu(), def.response);
        }

        /** The one response of the database: the description's response parameters. */
        @Override
        public Result.Responses getDbResponses() {
            Result.Responses responses = new Result.Responses(def.response);
            responses.list.add(new Response(new byte[0], Params.of(def.response)));
            return responses;
        }
    }

    /** The hex service: sends the entered PDU as it is. */
    static final class HexService extends Primitive implements MCDHexService {
        HexService(SimLink link) {
            super(link, "HexService", new Request("HexService", new byte[0], new Params()));
        }

        @Override
        public Result executeSync() {
            return link.send(shortName, request.pdu(), List.of());
        }
    }

    /** The protocol parameter set: its request parameters are the link's comparams; executing it writes them. */
    static final class ComParamSet extends Primitive implements MCDProtocolParameterSet {
        ComParamSet(SimLink link) {
            super(link, "ProtocolParameterSet", new Request("ProtocolParameterSet", new byte[0], new Params()));
            fetchValuesFromInterface();
        }

        @Override
        public void fetchValuesFromInterface() {
            request.getRequestParameters().list.clear();
            link.comparams.forEach(p -> request.getRequestParameters().list.add(p.copy()));
        }

        @Override
        public Result executeSync() {
            link.comparams.clear();
            request.getRequestParameters().list.forEach(p -> link.comparams.add(p.copy()));
            return new Result(shortName, List.of());
        }
    }
}
