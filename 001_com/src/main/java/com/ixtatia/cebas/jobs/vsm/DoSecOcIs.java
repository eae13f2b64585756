package com.ixtatia.cebas.jobs.vsm;

import asam.d.MCDDiagComPrimitive;
import asam.d.MCDException;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResult;

import com.ixtatia.cebas.CebasErrorCodes;
import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.util.logging.Level;

/**
 * Runs GetSecOCISCert with the given ECU certificate and reports its first response value.
 */
public class DoSecOcIs extends AbstractDiagJob {

	private static final JobPosition CALL_GET_SECOC_IS = new JobPosition(1, "CallGetSecOcIsCert",
			"Call job GetSecOCISCert");

	@Override
	public void executeJobTask() throws JobException {
		// Stays null when the service never ran, so the finally block can skip setting outputs.
		MCDResult result = null;
		try {
			setJobPosition(CALL_GET_SECOC_IS);

			// get SecOC IS certificate job
			MCDDiagComPrimitive secOcJob = mcdLink.createDiagComPrimitiveByName("GetSecOCISCert");
			// set request parameters
			MCDRequestParameters reqParams = secOcJob.getRequest().getRequestParameters();
			// The caller's ECU_Certificate is passed to the service without change.
			reqParams.getItemByName("ECU_Certificate").setValue(inputParams.getItemByName("ECU_Certificate").getValue());
			
			// suppress ODXJobs error handling, result object has to be used instead
			// set PDU log level down to finest
			comObject.setPduLogLevel(Level.FINEST);
			result = comObject.executeServiceNoBreakOnError(secOcJob);

			// reset PDU log level
			comObject.setPduLogLevelDefault();			
			setJobPositionEnd(CALL_GET_SECOC_IS);

			// throw exception if status indicates error
			if (result.hasError()) {
				throw new InternalJobException(CebasErrorCodes.GET_SEC_OC_IS_CERT_FAILED, result.getError());
			}
		} catch (MCDException e) {
			throw new InternalJobException(e.getError());
		} finally {
			// set values of output parameter, also in case of negative response
			setOutputParam(result);
		}		
	}
	
	private void setOutputParam(MCDResult result) {
		// no result if the job could not be executed
		if (result == null) {
			return;
		}
		try {
			// get values of response parameters
			MCDResponseParameters respParams = result.getResponses().getItemByIndex(0).getResponseParameters();
			// Copies the first response parameter into the first output parameter by position, not
			// by name.
			MCDResponseParameter statusParam = respParams.getItemByIndex(0);
			responseParameters.getItemByIndex(0).setValue(statusParam.getValue());
		} catch (MCDException e) {
			lh.logException(Level.WARNING, e);
		}		
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.CebasJob;
	}

}
