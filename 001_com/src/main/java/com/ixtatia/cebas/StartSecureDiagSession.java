/*
 * Runs a secure-diagnostics job that opens an extended session on the ECU and, when the ECU
 * refuses with NRC_UDS_33 or NRC_UDS_34, first runs the ChangeAuthenticatedState primitive and
 * then retries the session. The outcome of the first session request picks the path: positive,
 * authentication-refused, NRC_UDS_12, or any other negative response. Role number and status text
 * are collected along the way. An outer finally always writes them as output parameters, restores
 * the CeBasContext and stores the resulting authentication state, whether the job returns early or
 * throws.
 */
package com.ixtatia.cebas;

import asam.d.MCDDiagComPrimitive;
import asam.d.MCDException;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResult;
import asam.d.MCDValue;

import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertIdRoleResult;
import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.common.Nrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.services.uds.DiagServicesUDS;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.softing.dts.DtsResponseParameter;
import com.softing.dts.DtsValue;

import java.util.logging.Level;

public class StartSecureDiagSession extends AbstractDiagJob {

	/**
	 * Job positions are numbered 1 to 3 in the order the steps run, and each is opened with
	 * setJobPosition and closed with setJobPositionEnd.
	 */
	private static final JobPosition START_EXT_SESSION = new JobPosition(1, "StartExtSession",
			"Start Extended diagnostic session");
	private static final JobPosition CALL_CHANGE_AUTH_STATE = new JobPosition(2, "ChangeAuth",
			"Call job ChangeAuthenticatedSate");
	private static final JobPosition START_EXT_SESSEION_AFTER_AUTHENTICATION = new JobPosition(3,
			"StartExtSessionAfterAuthentication", "Start Extended diagnostic session after authentication");

	/**
	 * Maps the role long names received in ZenZefi results to enum constant names, for example
	 * "After-Sales BASIC" to After_Sales_BASIC.
	 */
	private enum CebasRole {
		After_Sales_BASIC("After-Sales BASIC"), After_Sales_ENHANCED(
				"After-Sales ENHANCED"), After_Sales_STANDARD("After-Sales STANDARD"), Development_ENHANCED(
						"Development ENHANCED"), ePTI_Test_Tool("ePTI Test Tool"), Internal_Diagnostic_Test_Tool(
								"Internal Diagnostic Test Tool"), Production("Production"), Supplier("Supplier");

		private String longName;

		/**
		 * Constructor for enum value with long name.
		 * 
		 * @param longName long name as it is returned from backend
		 */
		private CebasRole(String longName) {
			this.longName = longName;
		}

		/**
		 * Returns long name.
		 * 
		 * @return long name of enum value
		 */
		public String getLongName() {
			return longName;
		}

		/**
		 * Returns short name (enum name) for given long name.
		 * 
		 * @param longName long name
		 * @return short name or n/a
		 */
		public static String getShortName(String longName) {
			// Matching ignores case and the first match wins, so "production" gives "Production".
			// A null or unknown name, such as the default "Unknown", matches nothing and yields
			// "n/a".
			for (CebasRole val : values()) {
				if (val.getLongName().equalsIgnoreCase(longName)) {
					return val.name();
				}
			}
			return "n/a";
		}
	}

	/**
	 * Each name is used both to read the ChangeAuthenticatedState response parameters and to
	 * address this job's own output parameters.
	 */
	private enum OutputParam {
		Role, Status
	};

	@Override
	public void executeJobTask() throws JobException {
		// Created before the try so the finally block can always reach its CeBasContext, even on
		// paths that never call init.
		ZenZefi zz = new ZenZefi(getEcuShortName());
		// Stays LOCAL_ERROR unless a path succeeds, so the NRC_UDS_12 branch and every exception
		// store LOCAL_ERROR.
		CeBasContext.CEBAS_AUTHENTICATION_STATE state = CeBasContext.CEBAS_AUTHENTICATION_STATE.LOCAL_ERROR;
		NrcException negRespEx = null;
		Nrc ecuNrc = null;

		int userRoleNumber = 0;
		String verificationResult = "Reserved";
		String userRole = "Unknown";

		try {
			try {
				setJobPosition(START_EXT_SESSION);
				comObject.executeService(DiagServicesUDS.START_DIAGNOSTIC_SESSION_EXTENDED_SESSION);
			} catch (NrcException ne) {
				// The negative response is kept rather than propagated so the code below can
				// branch on its NRC, while any other failure aborts the job.
				ecuNrc = ne.getEcuNrc();
				negRespEx = ne;
			} catch (Exception e) {
				throw new InternalJobException(e);
			} finally {
				setJobPositionEnd(START_EXT_SESSION);
			}

			if (ecuNrc == null) {
				state = CeBasContext.CEBAS_AUTHENTICATION_STATE.CENTRAL_SUCCESS;
				verificationResult = "Ownership verified, authentication complete";
				// Only the engineering department asks ZenZefi for the role. Elsewhere the outputs
				// stay at role number 0 with the success text.
				if (ZenZefi.DepartmentProp.engineering.equals(ZenZefi.getDepartment(log))) {
					try {
						zz.init(log, mcdLink);
						
						// get user role of the diagnostic certificate from ZenZefi
						byte[] serialNumber = zz.getDiagCertSerialNo(comObject);
						byte[] backendSubjectKeyIdentifier = zz.getBackendSubjectKeyIdentifier(comObject);
						GetDiagCertIdRoleResult result = zz.getDiagCertIdRoleV2(backendSubjectKeyIdentifier,
								serialNumber);
						if (result != null) {
							userRoleNumber = result.getUserRoleNumber();
							userRole = new String(result.getUserRole());
							
						}
						// Runs even when result is null, turning "Unknown" into "n/a".
						userRole = CebasRole.getShortName(userRole);
						
						// Read services
						comObject.executeService(DiagServicesUDS.READ_DATA_BY_IDENTIFIER_READ_ACTIVE_DIAGNOSTIC_INFORMATION);
						comObject.executeService(DiagServicesUDS.READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_VERSION_INFORMATION);
					} catch (Exception e) {
						// Failures here are only logged, so the session stays successful with
						// whatever role values were set before the failure.
						lh.logException(Level.WARNING, e);
					} finally {
						//Reset of cebas context done in finally block below.
						log.info("CeBAS role: " + userRole);
					}
				}
				// Returning still runs the outer finally, which writes the outputs and records
				// CENTRAL_SUCCESS.
				return;
			}

			// check for trigger of authentication job
			if (ecuNrc.equals(NegativeResponseCodesUds.NRC_UDS_33) || ecuNrc.equals(NegativeResponseCodesUds.NRC_UDS_34)) {

				try {
					setJobPosition(CALL_CHANGE_AUTH_STATE);
					// get authentication job
					MCDDiagComPrimitive casJob = mcdLink.createDiagComPrimitiveByName("ChangeAuthenticatedState");
					// suppress ODXJobs error handling, result object has to be used instead
					MCDResult result = comObject.executeServiceNoBreakOnError(casJob);

					// get values of response parameters Role and Status
					MCDResponseParameters respParams = result.getResponses().getItemByIndex(0)
							.getResponseParameters();

					setJobPositionEnd(CALL_CHANGE_AUTH_STATE);

					// Role and Status are read in separate try blocks so a missing Role does not
					// prevent reading Status, and the reverse.
					try {
						MCDResponseParameter roleParam = respParams.getItemByName(OutputParam.Role.name());
						userRoleNumber = (int)roleParam.getCodedValue().getUint32();
					} catch (MCDException e) {
						lh.logException(Level.WARNING, e);
					}
					try {
						MCDResponseParameter statusParam = respParams.getItemByName(OutputParam.Status.name());
						verificationResult = statusParam.getValue().getValueAsString();
					} catch (MCDException e) {
						lh.logException(Level.WARNING, e);
					}

					// throw exception if status indicates error
					if (result.hasError()) {
						// Thrown only after Role and Status were captured, so the finally block
						// still reports them for a failed authentication.
						throw new InternalJobException(CebasErrorCodes.CHANGE_AUTHENTICATION_FAILED,
								result.getError());
					}
					setJobPosition(START_EXT_SESSEION_AFTER_AUTHENTICATION);

					log.info("Now starting Extended session");
					// A negative response here leaves state at LOCAL_ERROR; LOCAL_SUCCESS is set
					// only once the retried session succeeds.
					comObject.executeService(DiagServicesUDS.START_DIAGNOSTIC_SESSION_EXTENDED_SESSION);
					state = CeBasContext.CEBAS_AUTHENTICATION_STATE.LOCAL_SUCCESS;
					setJobPositionEnd(START_EXT_SESSEION_AFTER_AUTHENTICATION);
				} catch (MCDException e) {
					throw new InternalJobException(e.getError());
				}
			}

			else if (ecuNrc.equals(NegativeResponseCodesUds.NRC_UDS_12)) {
				// nothing to do, context is restored in finally block below
			} else {
				// rethrow all other negative responses
				state = CeBasContext.CEBAS_AUTHENTICATION_STATE.LOCAL_ERROR;
				// The original NrcException is rethrown unchanged so the caller sees the ECU's own
				// negative response.
				throw negRespEx;
			}

		} finally {
			// set values of output parameter
			setOutputParamter(userRoleNumber, verificationResult);			

			// restore CeBasContext and save authentication state
			CeBasContext cebasContext = zz.getCebasContext();
			// The context is restored first, and the state chosen above is stored after that.
			cebasContext.restore();

			cebasContext.setAuthenticationState(state);
		}
	}

	/**
	 * Writes Status as a Unicode string value and Role as a coded Uint32 value.
	 */
	private void setOutputParamter(int userRoleNumber, String verificationResult) throws JobException {
		try {
			// 14: Unicode2String value
			MCDValue val = jobApi.createValue(14);
			val.setUnicode2string(verificationResult);
			responseParameters.getItemByName(OutputParam.Status.name()).setValue(val);

			// The casts give access to setCodedValueAsDts, which sets the coded rather than the
			// physical value of Role.
			DtsResponseParameter r = (DtsResponseParameter) responseParameters
					.getItemByName(OutputParam.Role.name());
			// 11: Uint32 value
			DtsValue valUint32 = (DtsValue) jobApi.createValue(11);
			valUint32.setUint32(userRoleNumber);
			r.setCodedValueAsDts(valUint32);
		} catch (MCDException e) {
			// Any MCD failure while setting outputs becomes an InternalJobException, and because
			// this runs in a finally block it replaces an exception already in flight.
			throw new InternalJobException(e.getError()).addVendorCodeDesc("Error setting output paramter");
		}
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.CebasJob;
	}

}
