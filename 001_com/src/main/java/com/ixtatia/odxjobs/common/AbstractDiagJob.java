package com.ixtatia.odxjobs.common;

import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequestParameters;
import asam.d.MCDSingleEcuJob;
import asam.job.SingleEcuJobTemplate;

public abstract class AbstractDiagJob extends AbstractSingleEcuJob implements SingleEcuJobTemplate {

	/**
	 * Final so subclasses cannot change how this single-ECU entry point hands over to the shared
	 * parent execution.
	 */
	@Override
	public final void execute(MCDRequestParameters inputParameters, MCDJobApi jobHandler, MCDLogicalLink mcdLink,
			MCDSingleEcuJob apiObject) throws MCDException {
		super.execute(inputParameters, jobHandler, mcdLink, apiObject);
	}
	
	@Override
	public boolean isSetMcdErrorOnFail() {
		return true;
	}
	

}
