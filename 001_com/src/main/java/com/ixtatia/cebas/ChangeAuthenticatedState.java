package com.ixtatia.cebas;

import asam.d.MCDException;

import com.ixtatia.cebas.zenzefi.client.api.model.CheckOwnershipResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertResultV2;
import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.ErrorCode;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.utils.Converter;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * Authenticates the tester at the ECU with a diagnostic certificate from ZenZefi (ISO 14229-1 authentication
 * with PKI certificate exchange): the certificate goes to the ECU, ZenZefi signs the ECU's challenge with the
 * certificate's private key, and the signature goes back as proof of ownership. Outputs Role and Status; the
 * authentication state and the role are stored in the CeBAS context.
 */
public class ChangeAuthenticatedState extends AbstractDiagJob {

	private static final JobPosition READ_BACKEND_SKID = new JobPosition(1, "ReadBackendSkid",
			"Read backend subject key identifier from ECU");
	private static final JobPosition READ_VIN = new JobPosition(2, "ReadVin", "Read VIN from ECU");
	private static final JobPosition GET_DIAG_CERT = new JobPosition(3, "GetDiagCert",
			"Get Diagnostic certificate from ZenZefi");
	private static final JobPosition VERIFY_CERTIFICATE = new JobPosition(4, "VerifyCertificate",
			"Send diagnostic certificate to ECU");
	private static final JobPosition PROOF_OF_OWNERSHIP = new JobPosition(5, "ProofOfOwnership",
			"Send proof of ownership to ECU");

	/**
	 * The ECU's negative responses to the authentication service and the error codes they give; other NRCs give
	 * the common error.
	 */
	private static final Map<Integer, ErrorCode> AUTHENTICATION_NRCS = Map.of(
			0x50, CebasErrorCodes.CERT_VERIFICATION_FAILED_INVALID_TIME_PERIOD,
			0x51, CebasErrorCodes.CERT_VERIFICATION_FAILED_INVALID_SIGNATURE,
			0x52, CebasErrorCodes.CERT_VERIFICATION_FAILED_INVALID_CHAIN_OF_TRUST,
			0x53, CebasErrorCodes.CERT_VERIFICATION_FAILED_INVALID_TYPE,
			0x54, CebasErrorCodes.CERT_VERIFICATION_FAILED_INVALID_FORMAT,
			0x55, CebasErrorCodes.CERT_VERIFICATION_FAILED_INVALID_CONTENT,
			0x56, CebasErrorCodes.CERT_VERIFICATION_FAILED_INVALID_SCOPE,
			0x58, CebasErrorCodes.CERT_VERIFICATION_FAILED_OWNERSHIP_VERIFICATION_FAILED);

	@Override
	public void executeJobTask() throws JobException {
		setJobPosition(READ_BACKEND_SKID);
		ZenZefi zz = new ZenZefi(mcdLink, log, getEcuShortName());
		byte[] skid = zz.getBackendSubjectKeyIdentifier(comObject);
		setJobPositionEnd(READ_BACKEND_SKID);

		setJobPosition(READ_VIN);
		String vin = new String(zz.getVinFromEcu(comObject));
		setJobPositionEnd(READ_VIN);

		// the context's user role number is the role of the session to establish
		GetDiagCertResultV2 diagCert = getDiagCert(zz, skid, vin, zz.getCebasContext().getUserRoleNumber());

		// 29 01 00, certificate with its length, no client challenge; the answer is 69 01, the return value and
		// the server's challenge with its length
		setJobPosition(VERIFY_CERTIFICATE);
		byte[] answer = send(CeBasDiagServices.Authentication_Verify_Certificate_Unidirectional.getPdu(),
				diagCert.getDiagCertResult().getDiagCert());
		byte[] challenge = Arrays.copyOfRange(answer, 5, 5 + ((answer[3] & 0xFF) << 8 | answer[4] & 0xFF));
		setJobPositionEnd(VERIFY_CERTIFICATE);

		// 29 03, the signed challenge with its length, no ephemeral public key
		setJobPosition(PROOF_OF_OWNERSHIP);
		CheckOwnershipResult proof = zz.checkOwnershipV2(challenge, skid,
				diagCert.getDiagCertResult().getSerialNumber());
		if (proof == null) {
			throw new InternalJobException(CebasErrorCodes.CERT_VERIFICATION_FAILED_OWNERSHIP_VERIFICATION_FAILED,
					"ZenZefi gave no proof of ownership");
		}
		send(CeBasDiagServices.Authentication_Proof_Of_Ownership.getPdu(), proof.getSignature());
		setJobPositionEnd(PROOF_OF_OWNERSHIP);

		try {
			responseParameters.getItemByName("Role")
					.setValue(createValue(11, (long) (diagCert.getUserRoleNumber() & 0xFF)));
			responseParameters.getItemByName("Status")
					.setValue(createValue(14, "Ownership verified, authentication complete"));
		} catch (MCDException e) {
			throw new InternalJobException(e.getError()).addVendorCodeDesc("Error setting output parameter");
		}
		CeBasContext context = zz.getCebasContext();
		context.setUserRoleNumber(diagCert.getUserRoleNumber());
		context.setAuthenticationState(getAuthenticationState());
	}

	/**
	 * Get diagnostic certificate from ZenZefi.
	 * 
	 * @param zenzefi ZenZefi client
	 * @param skid backend subject key identifier
	 * @param vin vehicle identification number
	 * @param userRole user role number, 0 for any role
	 * @return Diagnostic certificate for authentication
	 * @throws JobException if there is no matching certificate
	 */
	protected GetDiagCertResultV2 getDiagCert(ZenZefi zenzefi, byte[] skid, String vin, byte userRole)
			throws JobException {
		setJobPosition(GET_DIAG_CERT);
		GetDiagCertResultV2 diagCertResult = zenzefi.getDiagCertV2(skid, vin, getEcuShortName(), userRole);
		if (diagCertResult == null) {
			throw new InternalJobException(CebasErrorCodes.ZENZEFI_GET_DIAG_CERT_FAIELD)
					.addVendorCodeDesc("No matching DiagCert found for authentication.");
		}
		setJobPositionEnd(GET_DIAG_CERT);
		return diagCertResult;
	}

	protected CeBasContext.CEBAS_AUTHENTICATION_STATE getAuthenticationState() {
		return CeBasContext.CEBAS_AUTHENTICATION_STATE.LOCAL_SUCCESS;
	}

	/**
	 * Sends the service's request with the data and its two-byte length, followed by an empty field (two zero
	 * length bytes), and returns the positive response. The protocol's NRC table lacks most authentication NRCs, so
	 * a negative response is mapped here.
	 */
	private byte[] send(byte[] service, byte[] data) throws JobException {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(service);
		pdu.write(data.length >> 8);
		pdu.write(data.length);
		pdu.writeBytes(data);
		pdu.writeBytes(new byte[2]);
		try {
			byte[] answer = comObject.sendRequestNoBreakOnError(pdu.toByteArray()).getResponses().getItemByIndex(0)
					.getResponseMessage().getBytefield();
			if ((answer[0] & 0xFF) == 0x7F) {
				throw new InternalJobException(
						AUTHENTICATION_NRCS.getOrDefault(answer[2] & 0xFF, OdxJobErrorCodes.ErrorCOMMON_ERROR),
						"Negative response " + Converter.getByteArrayAsString(answer));
			}
			return answer;
		} catch (MCDException e) {
			throw new InternalJobException(e.getError());
		}
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.CebasJob;
	}

}
