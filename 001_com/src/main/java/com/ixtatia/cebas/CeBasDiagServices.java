/*
 * Fixed catalogue of diagnostic request definitions, each pairing a short name with the request
 * bytes it starts with. Jobs use the short name to look up or create a primitive on the link, as
 * StartDefaultSession does with Authenticate_Diagnostic_User_or_Tester_Start.
 */
package com.ixtatia.cebas;

import com.ixtatia.odxjobs.common.services.uds.DiagService;

public final class CeBasDiagServices {
	/**
	 * Holds only static constants, so the private constructor keeps it from being instantiated.
	 */
	private CeBasDiagServices(){};
	
	/**
	 * These three read entries, and the VIN and ECC entries below, share leading byte 0x22
	 * followed by a two-byte identifier. Only the identifier bytes tell them apart.
	 */
	public static final DiagService Backend_CA_Certificate_Identification_Read = new DiagService("Backend_CA_Certificate_Identification_Read", new byte[]{0x22, 0x01, (byte)0x82});
	public static final DiagService ECU_Certificate_Read = new DiagService("ECU_Certificate_Read", new byte[]{0x22, 0x01, (byte)0x83});
	public static final DiagService Diagnostic_Authentication_Certificate_Identification_Read = new DiagService("Diagnostic_Authentication_Certificate_Identification_Read", new byte[]{0x22, 0x01, (byte)0x84});
	/**
	 * Each Start entry begins 0x31 0x01 and ends with a two-byte routine identifier, for example
	 * 0x02 0x60 for the authentication routine.
	 */
	public static final DiagService SecOC_ECU_Shared_Secret_Distribution_Start = new DiagService("SecOC_ECU_Shared_Secret_Distribution_Start", new byte[]{0x31, 0x01, 0x02, 0x69});
	public static final DiagService Authenticate_Diagnostic_User_or_Tester_Start = new DiagService("Authenticate_Diagnostic_User_or_Tester_Start", new byte[]{0x31, 0x01, 0x02, 0x60});	
	public static final DiagService Synchronize_Secured_System_Date_and_Time_Start = new DiagService("Synchronize_Secured_System_Date_and_Time_Start", new byte[]{0x31, 0x01, 0x02, 0x66});
	public static final DiagService VINDataIdentifier_Read = new DiagService("VINDataIdentifier_Read", new byte[]{0x22, (byte)0xf1, (byte)0x90});
	public static final DiagService Replace_Certificates_Start = new DiagService("Replace_Certificates_Start", new byte[]{0x31, 0x01, 0x02, 0x64});
	
	public static final DiagService ECC_Backend_CA_Certificate_Identification_Read = new DiagService("ECC_Backend_CA_Certificate_Identification_Read", new byte[]{0x22, 0x01, (byte)0x94});
	
	/**
	 * The authentication entries share leading byte 0x29, followed by one sub-function byte and,
	 * for the unidirectional verification, one further byte.
	 */
	public static final DiagService Authentication_Deauthenticate = new DiagService("Authentication_Deauthenticate", new byte[] {0x29, 0x00});
	public static final DiagService Authentication_Verify_Certificate_Unidirectional = new DiagService("Authentication_Verify_Certificate_Unidirectional", new byte[] {0x29, 0x01, 0x00});
	
	
	public static final DiagService Authentication_Proof_Of_Ownership = new DiagService("Authentication_Proof_Of_Ownership", new byte[] {0x29, 0x03});
	public static final DiagService Authentication_Transmit_Certificate = new DiagService("Authentication_Transmit_Certificate", new byte[] {0x29, 0x04});
	public static final DiagService Authentication_Authentication_Configuration = new DiagService("Authentication_Authentication_Configuration", new byte[] {0x29, 0x08});
}
