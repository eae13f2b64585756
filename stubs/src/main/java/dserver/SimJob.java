/*
 * Stand-in D-server (the host is not available here): a job of the description. Executing it loads the job class
 * and calls its execute as the host does, in this JVM (a multiple-ECU job with the project, a flash job with its flash
 * session); its result is the final result the job sends.
 */
package dserver;

import asam.d.MCDDbCodeInformations;
import asam.d.MCDException;
import asam.d.MCDFlashJob;
import asam.d.MCDMultipleEcuJob;
import asam.d.MCDSingleEcuJob;
import asam.job.FlashJobTemplate;
import asam.job.MultipleEcuJobTemplate;
import asam.job.SingleEcuJobTemplate;

public final class SimJob extends Primitive implements MCDSingleEcuJob, MCDFlashJob, MCDMultipleEcuJob {

    final EcuDescription.JobDef def;
    /** A flash job's flash session, chosen by flash key; unset, the first of the location's sessions for the job. */
    private FlashSession session;

    SimJob(SimLink link, EcuDescription.JobDef def) {
        super(link, def.name, new Request(def.name, new byte[0], Params.of(def.inputs)));
        this.def = def;
    }

    @Override
    public Result createResult(int resultType, int errorCode, String errorCodeDescription, int vendorCode,
            String vendorCodeDescription, int severity) {
        Result result = new Result(shortName, def.outputs);
        if (errorCode != 0) {
            result.setError(new SimError(errorCode, errorCodeDescription, vendorCode, vendorCodeDescription, severity));
        }
        return result;
    }

    @Override
    public MCDDbCodeInformations getDbCodeInformations() {
        return new MCDDbCodeInformations() {
            @Override
            public long getCount() {
                return def.code.size();
            }

            @Override
            public CodeInformation getItemByIndex(long index) {
                return def.code.get((int) index);
            }
        };
    }

    @Override
    public void setSessionByFlashKey(String flashKey) throws MCDException {
        session = link.d.sessions.stream().filter(s -> s.flashKey.equals(flashKey)).findFirst()
                .orElseThrow(() -> SimError.exception(0, "no flash session with the flash key " + flashKey));
    }

    @Override
    public Result executeSync() throws MCDException {
        SimJobApi api = new SimJobApi(link.server, shortName);
        Object job;
        try {
            job = Class.forName(def.className, true, Thread.currentThread().getContextClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw SimError.exception(0, "cannot load job class " + def.className + ": " + e);
        }
        if (job instanceof FlashJobTemplate) {
            FlashSession flashSession = session != null ? session : link.d.sessions.stream()
                    .filter(s -> s.jobName.equals(shortName)).findFirst()
                    .orElseThrow(() -> SimError.exception(0, "no flash session for the flash job " + shortName));
            ((FlashJobTemplate) job).execute(request.getRequestParameters(), api, link, this, flashSession);
        } else if (job instanceof SingleEcuJobTemplate) {
            ((SingleEcuJobTemplate) job).execute(request.getRequestParameters(), api, link, this);
        } else if (job instanceof MultipleEcuJobTemplate) {
            ((MultipleEcuJobTemplate) job).execute(request.getRequestParameters(), api, link, this,
                    link.server.project);
        } else {
            throw SimError.exception(0, def.className + " is no job template the stand-in runs");
        }
        if (api.finalResult == null) {
            throw SimError.exception(0, shortName + " sent no final result");
        }
        return api.finalResult;
    }
}
