/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.job;

import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDMultipleEcuJob;
import asam.d.MCDProject;
import asam.d.MCDRequestParameters;

public interface MultipleEcuJobTemplate {
    void execute(MCDRequestParameters inputParameters, MCDJobApi jobApi, MCDLogicalLink link, MCDMultipleEcuJob job, MCDProject project) throws MCDException;
}
