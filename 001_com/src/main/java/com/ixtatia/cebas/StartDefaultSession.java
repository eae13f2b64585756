/*
 * Switches the ECU back to the default diagnostic session, first undoing a local authentication
 * where needed. It reads the CeBAS context through ZenZefi. Only when the state is LOCAL_SUCCESS
 * and the department is not production does it run deauthentication and reset the state to NONE.
 * It then sends the default-session request, and the finally block always writes "Success" or
 * "Failed" into the first response parameter, so even a thrown exception leaves "Failed" behind.
 */
package com.ixtatia.cebas;

import asam.d.MCDDiagComPrimitive;
import asam.d.MCDException;
import asam.d.MCDResult;
import asam.d.MCDValue;

import com.ixtatia.cebas.CeBasContext.CEBAS_AUTHENTICATION_STATE;
import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.common.MCD3_DebugOptions;
import com.ixtatia.odxjobs.common.services.uds.DiagServicesUDS;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;

import java.util.logging.Level;

/**
 * The job handles all necessary steps to switch to default session. 
 * 
 */
public class StartDefaultSession extends AbstractDiagJob {

	/**
	 * Positions 1 to 3 follow the order in which executeJobTask runs its steps. Each is opened
	 * with setJobPosition and closed with setJobPositionEnd.
	 */
	private static final JobPosition READ_CEBAS_CONTEXT = new JobPosition(1, "ReadCebasContext", "Read CeBAS context");
	private static final JobPosition EXECUTE_DE_AUTEHNTICATION = new JobPosition(2, "DeAuth", "Execute service to do deauthentication");
	private static final JobPosition START_DEFAULT_SESSION = new JobPosition(3, "StartDefSession", "Start default session");
	
	@Override
	public void executeJobTask() throws JobException {
		
		boolean success = false;
		try {
			
			setJobPosition(READ_CEBAS_CONTEXT);
			
			ZenZefi zz = new ZenZefi(getEcuShortName());
			CeBasContext context = zz.getCebasContext();
			CEBAS_AUTHENTICATION_STATE authState = context.getAuthenticationState();
			log.info("AuthenticationState = " + authState);
			setJobPositionEnd(READ_CEBAS_CONTEXT);
			
			if (authState == CEBAS_AUTHENTICATION_STATE.LOCAL_SUCCESS && !ZenZefi.getDepartment(log).isProduction()) {

				executeDeAuthentication();
				// setAuthenticationState also calls store(), so the NONE state is written to this
				// ECU's system properties.
				context.setAuthenticationState(CEBAS_AUTHENTICATION_STATE.NONE);
			}
			
			success = sartDefaultSession();
			
		} finally {
			setOutputParamter(success);
		}
		
		
	}
	
	private void executeDeAuthentication() throws JobException {
		setJobPosition(EXECUTE_DE_AUTEHNTICATION);
	
		try {
		
			MCDDiagComPrimitive authService = null;
			String shortName = CeBasDiagServices.Authenticate_Diagnostic_User_or_Tester_Start.getShortName();
	        boolean serviceAvailable = isServiceAvailable(shortName);
	        if(serviceAvailable)
	        {
	        	authService = mcdLink.createDiagComPrimitiveByName(shortName);
	        }
	        else
	        {
	        	// fall back to creating the primitive by its type
	        	authService = mcdLink.createDiagComPrimitiveByType(1190);
	        }
			
			// The first four bytes match the request prefix of
			// Authenticate_Diagnostic_User_or_Tester_Start, and the remaining bytes are fixed.
			byte[] pdu = new byte[] {0x31,0x01,0x02,0x60,0,2,0,0,0,0};
			MCDValue pduValue = createValue(3, pdu);
			
			authService.getRequest().enterPDU(pduValue);
			
			MCDResult result = comObject.executeService(authService);
			byte[] respPdu = result.getResponses().getItemByIndex(0).getContainedResponseMessage().getBytefield();
			
			// Byte 5 of the response is read as unsigned. In strict mode any value other than 2
			// fails, so 0x03 gives "Invalid verification result 0x3".
			int verificationResult = respPdu[5] & 0xFF;
			if (verificationResult != 2 && MCD3_DebugOptions.isStrictMode()) {
				throw new InternalJobException(CebasErrorCodes.FAILED_TO_DE_AUTHENTICATE, "Invalid verification result 0x" + Integer.toHexString(verificationResult));	
			}
		} catch (MCDException e) {
			// MCD errors are only logged, so the job still goes on to start the default session.
			lh.logException(Level.WARNING, e);
		} catch (NrcException ne) {
			lh.logException(Level.WARNING, ne);
			// NRC failures are rethrown only in strict mode. Otherwise the job continues as it
			// does after an MCD error.
			if (MCD3_DebugOptions.isStrictMode()) {
				throw ne;
			}
		} finally {
			setJobPositionEnd(EXECUTE_DE_AUTEHNTICATION);
		}
		
	}
	
	/**
	 * Any exception from the session request becomes false, and the finally block still closes the
	 * position before the value is returned.
	 */
	private boolean sartDefaultSession() {
		try {
			setJobPosition(START_DEFAULT_SESSION);
			comObject.executeService(DiagServicesUDS.START_DIAGNOSTIC_SESSION_DEFAULT_SESSION);
			
		} catch (Exception e) {
			return false;
		} finally {
			setJobPositionEnd(START_DEFAULT_SESSION);
		}
		return true;
	}
	
	private void setOutputParamter(final boolean success) throws JobException {

		try {
			MCDValue v = jobApi.createValue(14);

			if (success) {
				v.setUnicode2string("Success");
			} else {
				v.setUnicode2string("Failed");
			}

			// The status string goes into the first response parameter. An MCDException while
			// setting it is rethrown as InternalJobException with a vendor description.
			responseParameters.getItemByIndex(0).setValue(v);
		} catch (MCDException e) {
			throw new InternalJobException(e.getError()).addVendorCodeDesc("Error setting output paramter");
		}
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.CebasJob;
	}

}
