/*
 * Stand-in D-server (the host is not available here): the job API handed to a running job. Info and progress go
 * to the server's output; the final result is kept for the caller.
 */
package dserver;

import asam.d.MCDJob;
import asam.d.MCDLogicalLink;
import asam.d.MCDResult;
import com.softing.dts.DtsJobApi;

public final class SimJobApi implements DtsJobApi {

    private final DServer server;
    private final String jobName;
    private int executionState;
    Result finalResult;

    SimJobApi(DServer server, String jobName) {
        this.server = server;
        this.jobName = jobName;
    }

    @Override
    public SimError createError(int code, String codeDescription, int vendorCode, String vendorCodeDescription,
            int severity) {
        return new SimError(code, codeDescription, vendorCode, vendorCodeDescription, severity);
    }

    @Override
    public SimValue createValue(int dataType) {
        return new SimValue(dataType);
    }

    @Override
    public void sendFinalResult(MCDResult result) {
        finalResult = (Result) result;
        if (executionState != 0) {
            finalResult.setExecutionState(executionState);
        }
    }

    @Override
    public void setJobInfo(MCDLogicalLink link, MCDJob job, String info) {
        server.print(jobName, info);
    }

    @Override
    public void setProgress(MCDLogicalLink link, MCDJob job, short progress) {
        server.print(jobName, "progress " + progress + " %");
    }

    @Override
    public void setExecutionState(int state) {
        executionState = state;
    }
}
