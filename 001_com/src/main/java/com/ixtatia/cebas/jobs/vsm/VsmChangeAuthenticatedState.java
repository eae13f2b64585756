package com.ixtatia.cebas.jobs.vsm;

import com.ixtatia.cebas.CeBasContext;
import com.ixtatia.cebas.CebasErrorCodes;
import com.ixtatia.cebas.ChangeAuthenticatedState;
import com.ixtatia.cebas.ZenZefi;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertForCentralAuthenticationResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertResultV2;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

/**
 * Variant that gets the diagnostic certificate from ZenZefi's central-authentication request
 * instead of the role-based one.
 */
public class VsmChangeAuthenticatedState extends ChangeAuthenticatedState {

	private static final JobPosition GET_CENTRAL_DIAG_CERT = new JobPosition(3, "GetCentralDiagCert",
			"Get Diagnostic certificate for central authentication from ZenZefi");

	/**
	 * Get diagnostic certificate for central authentication from ZenZefi.
	 * 
	 * @param zenzefi ZenZefi client
	 * @param skid backend subject key identifier
	 * @param vin vehicle identification number
	 * @param userRole user role (not used)
	 * @return Diagnostic certificate for authentication
	 * @throws JobException if there is no matching certificate
	 */
	@Override
	protected GetDiagCertResultV2 getDiagCert(ZenZefi zenzefi, byte[] skid, String vin, byte userRole)
			throws JobException {
		setJobPosition(GET_CENTRAL_DIAG_CERT);
		GetDiagCertForCentralAuthenticationResult vsmDiagCertResult = zenzefi
				.getDiagCertForCentralAuthenticationV2(skid, vin);
		// NOTE: json returned result has to be split in separate result classes
		// for certificate and diag Id role request
		if (vsmDiagCertResult == null) {
			// A null result means ZenZefi found no certificate for this key identifier and VIN.
			// The job position is not ended in that case.
			throw new InternalJobException(CebasErrorCodes.ZENZEFI_GET_CENTAL_DIAG_CERT_FAIELD)
					.addVendorCodeDesc("No matching DiagCert found for authentication.");
		}
		GetDiagCertResult getDiagCertResult = new GetDiagCertResult(vsmDiagCertResult.getDiagCert(),
				vsmDiagCertResult.getSerialNumber());
		// The user role string is turned into bytes with the platform default charset before it
		// goes into the V2 result.
		GetDiagCertResultV2 diagCertResult = new GetDiagCertResultV2(getDiagCertResult,
				vsmDiagCertResult.getUserRole().getBytes(), vsmDiagCertResult.getUserRoleNumber());
		setJobPositionEnd(GET_CENTRAL_DIAG_CERT);
		return diagCertResult;
	}

	@Override
	protected CeBasContext.CEBAS_AUTHENTICATION_STATE getAuthenticationState() {
		// A successful run of this variant is stored as central success.
		return CeBasContext.CEBAS_AUTHENTICATION_STATE.CENTRAL_SUCCESS;
	}

}
