package com.ixtatia.cebas.jobs.vsm;

import asam.d.MCDDiagComPrimitive;
import asam.d.MCDException;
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
 * Runs VsmChangeAuthenticatedState and copies its Role and Status into this job's output
 * parameters.
 */
public class CentralAuthentication extends AbstractDiagJob {

	private static final JobPosition CALL_VSM_CHANGE_AUTH_STATE = new JobPosition(1, "ChangeVsmAuth",
			"Call job VsmChangeAuthenticatedSate");

	@Override
	public void executeJobTask() throws JobException {
		try {
			setJobPosition(CALL_VSM_CHANGE_AUTH_STATE);
			// Finest PDU logging applies only to this one service call and is reset right after
			// it, and in the finally below when the call throws.
			comObject.setPduLogLevel(Level.FINEST);
			MCDDiagComPrimitive service = mcdLink.createDiagComPrimitiveByName("VsmChangeAuthenticatedState");
			// suppress ODXJobs error handling, result object has to be used instead
			MCDResult result = comObject.executeServiceNoBreakOnError(service);

			comObject.setPduLogLevelDefault();
			setJobPositionEnd(CALL_VSM_CHANGE_AUTH_STATE);

			// throw exception if negative response is received
			if (result.hasError()) {
				throw new InternalJobException(CebasErrorCodes.VSM_CHANGE_AUTHENTICATION_FAILED, result.getError());
			}

			// get values of response parameter Role and Status
			MCDResponseParameters respParams = result.getResponses().getItemByIndex(0).getResponseParameters();
			MCDResponseParameter roleParam = respParams.getItemByName("Role");
			// The physical value is copied as is, with no conversion.
			responseParameters.getItemByName("Role").setValue(roleParam.getValue());
			MCDResponseParameter verificationParam = respParams.getItemByName("Status");
			responseParameters.getItemByName("Status").setValue(verificationParam.getValue());
		} catch (MCDException e) {
			throw new InternalJobException(e.getError());
		} finally {
			comObject.setPduLogLevelDefault();
		}
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.CebasJob;
	}

}
