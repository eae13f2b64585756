/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.job;

import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequestParameters;
import asam.d.MCDSingleEcuJob;

public interface SingleEcuJobTemplate {
    void execute(MCDRequestParameters inputParameters, MCDJobApi jobApi, MCDLogicalLink link, MCDSingleEcuJob job) throws MCDException;
}
