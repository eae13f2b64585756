/*
 * Stand-in D-server (the host is not available here): the result of a primitive: its responses, its error and its
 * execution state.
 */
package dserver;

import java.util.ArrayList;
import java.util.List;

import asam.d.MCDDbLocation;
import asam.d.MCDDbResponses;
import asam.d.MCDError;
import asam.d.MCDException;
import asam.d.MCDResponses;
import asam.d.MCDResult;
import asam.d.MCDResultState;

public final class Result implements MCDResult, MCDResultState {

    /** Execution states as the project names them: eALL_FAILED, eALL_POSITIVE. */
    static final int ALL_FAILED = 25350, ALL_POSITIVE = 25353;

    final Responses responses;
    private final String serviceShortName;
    private MCDError error;
    private int executionState = ALL_POSITIVE;

    Result(String serviceShortName, List<ParamDef> outputs) {
        this.serviceShortName = serviceShortName;
        this.responses = new Responses(outputs);
    }

    @Override
    public Responses getResponses() {
        return responses;
    }

    @Override
    public MCDError getError() {
        return error;
    }

    @Override
    public boolean hasError() {
        return error != null;
    }

    @Override
    public void setError(MCDError error) {
        this.error = error;
        executionState = error == null ? ALL_POSITIVE : ALL_FAILED;
    }

    @Override
    public String getServiceShortName() {
        return serviceShortName;
    }

    @Override
    public Result getResultState() {
        return this;
    }

    @Override
    public int getExecutionState() {
        return executionState;
    }

    void setExecutionState(int state) {
        executionState = state;
    }

    /** The responses; a job's result adds its one response through add(location, ...). */
    public static final class Responses implements MCDResponses, MCDDbResponses {

        final List<Response> list = new ArrayList<>();
        private final List<ParamDef> outputs;

        Responses(List<ParamDef> outputs) {
            this.outputs = outputs;
        }

        @Override
        public Response add(MCDDbLocation location, boolean flag) {
            Response response = new Response(new byte[0], Params.of(outputs));
            list.add(response);
            return response;
        }

        @Override
        public long getCount() {
            return list.size();
        }

        /** The stand-in's responses have no short names of their own, so none is found by name. */
        @Override
        public Response getItemByName(String name) throws MCDException {
            throw SimError.exception(0, "no response " + name);
        }

        @Override
        public Response getItemByIndex(long index) throws MCDException {
            return SimError.item(list, index, "response");
        }
    }
}
