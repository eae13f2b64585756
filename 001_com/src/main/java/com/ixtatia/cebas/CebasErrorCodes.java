/*
 * Shared error codes for the CeBAS jobs, each pairing a number with the message reported when that
 * failure occurs. Numbers run without gaps from 70 to 97, one per constant, so a new code needs
 * the next free number to stay unique. Jobs pass these to InternalJobException, as
 * StartDefaultSession does with FAILED_TO_DE_AUTHENTICATE.
 */
package com.ixtatia.cebas;

import com.ixtatia.odxjobs.common.ErrorCode;

public class CebasErrorCodes {
	/**
	 * Codes 71, 79, 81, 84, 90, 91 and 94 each name the ZenZefi call whose failure they report, so
	 * the message tells which call to inspect.
	 */
	public static final ErrorCode ZENZEFI_INIT_FAIELD = new ErrorCode(70, "Failed to initialize ZenZefi");
	public static final ErrorCode ZENZEFI_GET_DIAG_CERT_FAIELD = new ErrorCode(71, "ZenZefi call getDiagCert failed");
	/**
	 * Codes 72 to 77, together with 85, split certificate verification failure by cause, and each
	 * message names the check that failed.
	 */
	public static final ErrorCode CERT_VERIFICATION_FAILED_INVALID_TIME_PERIOD = new ErrorCode(72, "Certificate verification failed - Invalid Time Period");
	public static final ErrorCode CERT_VERIFICATION_FAILED_INVALID_SIGNATURE = new ErrorCode(73, "Certificate verification failed - Invalid Signature");
	public static final ErrorCode CERT_VERIFICATION_FAILED_INVALID_CHAIN_OF_TRUST = new ErrorCode(74, "Certificate verification failed - Invalid Chain of Trust");
	public static final ErrorCode CERT_VERIFICATION_FAILED_INVALID_TYPE = new ErrorCode(75, "Certificate verification failed - Invalid Type");
	public static final ErrorCode CERT_VERIFICATION_FAILED_INVALID_CONTENT = new ErrorCode(76, "Certificate verification failed - Invalid Content");
	/**
	 * The escape is the Unicode ellipsis character, so this message carries one non-ASCII
	 * character.
	 */
	public static final ErrorCode CERT_VERIFICATION_FAILED_INVALID_SCOPE = new ErrorCode(77, "Certificate verification failed - Invalid Scope (wrong vehicle, ECU, \u2026)");
	/**
	 * Codes 78, 80 and 97 report a whole job failing, named by job, rather than a single step.
	 */
	public static final ErrorCode CHANGE_AUTHENTICATION_FAILED = new ErrorCode(78, "The job ChangeAuthenticatedState failed");
	public static final ErrorCode ZENZEFI_GET_REPLACEMENT_PACKAGE_FAIELD = new ErrorCode(79, "ZenZefi call getCertificateReplacementPackage/getChainReplacementPackage failed");
	public static final ErrorCode VSM_CHANGE_AUTHENTICATION_FAILED = new ErrorCode(80, "The job VsmChangeAuthenticatedState failed");
	public static final ErrorCode ZENZEFI_GET_CENTAL_DIAG_CERT_FAIELD = new ErrorCode(81, "ZenZefi call getDiagCertForCentralAuthentication failed");
	public static final ErrorCode PARSE_CODING_INPUT_FILE_FAILED = new ErrorCode(82, "Failed to parse coding input file");
	public static final ErrorCode PROCESSING_CODING_SERVICES_FAILED = new ErrorCode(83, "Failed to process coding services");
	public static final ErrorCode ZENZEFI_GET_CODING_CERT_FAIELD = new ErrorCode(84, "ZenZefi call secureVariantCodingV2 failed");
	public static final ErrorCode CERT_VERIFICATION_FAILED_INVALID_FORMAT = new ErrorCode(85, "Certificate verification failed - Invalid Format");
	public static final ErrorCode SIGNATURE_VERIFICATION_FAILED_INVALID_SIGNATURE = new ErrorCode(86, "Signature verification failed - Invalid Signature");
	public static final ErrorCode SIGNATURE_VERIFICATION_FAILED_NO_SIGNATURE_VERIFICATION_KEY_AVAILABLE = new ErrorCode(87, "Signature verification failed - No Signature Verification Key available");
	public static final ErrorCode FAILED_TO_SYNCHRONIZE_TO_NON_VOLATILE_MEMORY = new ErrorCode(88, "Failed to synchronize to non-volatile memory");
	/**
	 * Thrown by StartDefaultSession when, in strict mode, the deauthentication response carries a
	 * result other than 2.
	 */
	public static final ErrorCode FAILED_TO_DE_AUTHENTICATE = new ErrorCode(89, "De-Authentication failed");
	public static final ErrorCode ZENZEFI_GET_TIME_CERT_FAILED = new ErrorCode(90, "ZenZefi call getTimeCert failed");
	public static final ErrorCode ZENZEFI_GET_ENH_DIAG_CERT_FAILED = new ErrorCode(91, "ZenZefi call getEnhDiagCert failed");
	public static final ErrorCode CERT_VERIFICATION_FAILED_OWNERSHIP_VERIFICATION_FAILED = new ErrorCode(92, "Ownership verification failed");
	public static final ErrorCode ZENZEFI_NO_TIME_CERT_AVAILABLE = new ErrorCode(93, "No TimeCert available");
	public static final ErrorCode ZENZEFI_GET_SECOCIS_CERT_FAILED = new ErrorCode(94, "ZenZefi call secOCIS failed");
	/**
	 * Unlike its neighbours, this message reports that no secOCIS was found but a CSR was created.
	 */
	public static final ErrorCode ZENZEFI_GET_SECOCIS_CERT_CSR_CREATED = new ErrorCode(95, "No secOCIS found but CSR created");
	/**
	 * The message ties this code to a PKI HTTP code above 900.
	 */
	public static final ErrorCode PKI_SECOCIS_FUNCTIONAL_FAILURE = new ErrorCode(96, "PKI call secOCIS functional failure (PKI HTTP code: > 900)");
	public static final ErrorCode GET_SEC_OC_IS_CERT_FAILED = new ErrorCode(97, "The job GetSecOCISCert failed");
}
