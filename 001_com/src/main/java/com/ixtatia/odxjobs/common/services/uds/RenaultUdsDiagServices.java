package com.ixtatia.odxjobs.common.services.uds;

/**
 * Holds ready-made UDS request prefixes. Arrays marked public static final are still mutable, so
 * every caller shares the same instance and must not write into it. Any change here alters every
 * later request that uses the constant. Copy an array before appending identifiers or data to it.
 */
public final class RenaultUdsDiagServices {
	
	/** Start diagnostic session: NormalServiceBoot aka DefaultSession aka NormalSession. */
	public static final byte[] START_DIAGNOSTIC_SESSION_DEFAULT_SESSION = { 0x10, 0x01 };
	/** Start diagnostic session: EmergencyServiceBoot aka ProgrammingSession. */
	public static final byte[] START_DIAGNOSTIC_SESSION_PROGRAMMING_SESSION = { 0x10, 0x02 };
	/** Start diagnostic session: ExtendedDiagnosticSession aka ExtendedSession. */
	public static final byte[] START_DIAGNOSTIC_SESSION_EXTENDED_SESSION = { 0x10, 0x03 };
	
	/** Read DTC information. */
	public static final byte READ_DTC_INFORMATION = (byte) 0x19;
	
	/** Read DTC information: Report number of DTCs matching a location of a DTC status mask record. */
	public static final byte[] READ_DTC_INFORMATION_SERVICE = { 0x19, 0x01, 0x11 };
	/** Read DTC information: Report supported DTCs. */
	public static final byte[] READ_SUPPORTED_DTCS = { 0x19, 0x0A };
	/** Read DTC information: Report DTC fault detection counter. */
	public static final byte[] REPORT_DTC_FAULT_DETECTION_COUNTER = { 0x19, 0x14 };
	
	/** Clear diagnostic information. */
	public static final byte CLEAR_DTC_INFORMATION = (byte) 0x14;
	
	/**
	 * ControlDTCSetting 0x85 with sub-function 0x01, which turns DTC recording back on after it
	 * was switched off with the OFF variant.
	 */
	public static final byte[] CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_ON = { (byte) 0x85, 0x01 };
	/**
	 * Sub-function 0x02 stops the ECU from storing DTCs. Send the ON variant afterwards, or
	 * recording stays off until the ECU changes session or resets.
	 */
	public static final byte[] CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_OFF = { (byte) 0x85, 0x02 };
	
	/** Communication control: enable RX and TX. */
	public static final byte[] COMMUNICATION_CONTROL_ENABLE_RX_TX = new byte[] { 0x28, 0x00, 0x01 };
	/**
	 * CommunicationControl sub-function 0x01 keeps reception enabled and disables transmission.
	 * The trailing 0x01 selects normal communication messages. COMMUNICATION_CONTROL_ENABLE_RX_TX
	 * uses sub-function 0x00 to restore both.
	 */
	public static final byte[] COMMUNICATION_CONTROL_ENABLE_RX_DISABLE_TX = new byte[] { 0x28, 0x01, 0x01 };
	
	/** Set block size and STmin */
	public static final byte[] ROUTINE_CONTROL_BLOCKSIZE_AND_STMIN = new byte[] { 0x31, 0x01, 0x02, 0x00 };

	/**
	 * RoutineControl startRoutine (0x31 0x01) followed by the two-byte routine identifier 0xFF06.
	 */
	public static final byte[] BOOT_RUNDTCTEST = { 0x31, 0x01, (byte) 0xFF, 0x06 };
	
	/**
	 * RoutineControl startRoutine with routine identifier 0xFF00.
	 */
	public static final byte[] ROUTINE_CONTROL_ERASE_MEMORY = new byte[] { 0x31, 0x01, (byte) 0xFF, 0x00 };
	
	/**
	 * Rev. G uses routine identifier 0x0202, while the Rev. F and Rev. B variants use 0xFF04 and
	 * 0xFF01. Choose the constant that matches the ECU revision.
	 */
	public static final byte[] ROUTINE_CONTROL_CHECK_MEMORY_REV_G = new byte[] { 0x31, 0x01, 0x02, 0x02 };
	
	/**
	 * Rev. F memory check, routine identifier 0xFF04.
	 */
	public static final byte[] ROUTINE_CONTROL_CHECK_MEMORY_REV_F = new byte[] { 0x31, 0x01, (byte) 0xFF, 0x04 };
	
	/**
	 * Rev. B memory check, routine identifier 0xFF01.
	 */
	public static final byte[] ROUTINE_CONTROL_CHECK_MEMORY_REV_B = new byte[] { 0x31, 0x01, (byte) 0xFF, 0x01 };
	
	/** Start control fail-safe reaction. (Rev. B) */
	public static final byte[] ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_B = new byte[] { 0x31, 0x01, (byte) 0xFF, 0x05, 0x00 };
	
	/** Start control fail-safe reaction. (Rev. F) */
	public static final byte[] ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_F = new byte[] { 0x31, 0x01, (byte) 0xFF, 0x05, 0x00 };
	
	/** Start control fail-safe reaction. (Rev. G) */
	public static final byte[] ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_G = new byte[] { 0x31, 0x01, 0x02, 0x04 };
	
	/** Check compatibility of dependencies. */
	public static final byte[] ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES = new byte[] { 0x31, 0x01, (byte) 0xFF, 0x06 };
	/** Check compatibility of dependencies. (Rev. G) */
	public static final byte[] ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES_REV_G = new byte[] { 0x31, 0x01, (byte) 0xFF, 0x01 };
	
	/**
	 * Only the WriteDataByIdentifier service id, with no identifier attached. The caller appends
	 * the two identifier bytes and the data. A positive response starts with 0x6E, the id plus
	 * 0x40.
	 */
	public static final byte BOOT_WRITE_DIGEST = 0x2E;
	
	/** Write data by identifier: write fingerprint. */
	public static final byte[] WRITE_DATA_BY_IDENTIFIER_WRITE_FINGERPRINT = new byte[] { 0x2E, (byte) 0xF1, 0x5A };
	
	/** Write data by identifier: adjust ISO 15765-2 parameters (block size and STMin). */
	public static final byte[] WRITE_DATA_BY_IDENTIFIER_ADJUST_ISO_15765_2_PARAMETER_BLOCKSIZE_AND_STMIN = new byte[] { 0x2E, 0x01, 0x0B };
	
	/**
	 * Only the ReadDataByIdentifier service id. The caller appends the two identifier bytes, and a
	 * positive response starts with 0x62.
	 */
	public static final byte BOOT_READ_DIGEST = 0x22;
	
	/** Read data by identifier: read vehicle manufacturer ECU hardware number. */
	public static final byte[] VEHICLE_MANUFACTURER_ECU_HARDWARE_NUMBER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x91 };
	
	/** Read data by identifier: read unknown identification F181. */
	public static final byte[] UNKNOWN_IDENTIFICATION_F181 = new byte[] { 0x22, (byte) 0xF1, (byte) 0x81 };
	
	/** Read data by identifier: read public SRV data. */
	public static final byte[] PUBLIC_SRV_DATA = new byte[] { 0x22, (byte) 0xF0, (byte) 0x11 };
	
	/** Read data by identifier: read system supplier identifier. */
	public static final byte[] SYSTEM_SUPPLIER_IDENTIFIER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x8A };
	
	/** Read data by identifier: read unknown identification F192. */
	public static final byte[] UNKNOWN_IDENTIFICATION_F192 = new byte[] { 0x22, (byte) 0xF1, (byte) 0x92 };
	
	/** Read data by identifier: read unknown identification F190. */
	public static final byte[] UNKNOWN_IDENTIFICATION_F190 = new byte[] { 0x22, (byte) 0xF1, (byte) 0x90 };
	
	/** Read data by identifier: read calibration number. */
	public static final byte[] CALIBRATION_NUMBER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x82 };

	/** Read data by identifier: read ECU serial number. */
	public static final byte[] ECU_SERIAL_NUMBER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x8C };

	/** Read data by identifier: read vehicle manufacturer kit assembly part number. */
	public static final byte[] VEHICLE_MANUFACTURER_KIT_ASSEMBLY_PART_NUMBER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x8E };

	/** Read data by identifier: read vehicle manufacturer spare part number. */
	public static final byte[] VEHICLE_MANUFACTURER_SPARE_PART_NUMBER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x87 };

	/** Read data by identifier: read system supplier ECU software number. */
	public static final byte[] SYSTEM_SUPPLIER_ECU_SOFTWARE_NUMBER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x94 };

	/** Read data by identifier: read system supplier ECU software version number. */
	public static final byte[] SYSTEM_SUPPLIER_ECU_SOFTWARE_VERSION_NUMBER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x95 };

	/** Read data by identifier: read system name or engine type. */
	public static final byte[] SYSTEM_NAME_OR_ENGINE_TYPE = new byte[] { 0x22, (byte) 0xF1, (byte) 0x97 };

	/** Read data by identifier: read exhaust regulation or type approval number. */
	public static final byte[] EXHAUST_REGULATION_OR_TYPE_APPROVAL_NUMBER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x96 };

	/** Read data by identifier: read V_DIAG. */
	public static final byte[] V_DIAG = new byte[] { 0x22, (byte) 0xF1, (byte) 0x40 };
	
	/** Read data by identifier: read diagnostic specification information. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_DIAGNOSTIC_SPECIFICATION_INFORMATION = new byte[] { 0x22, (byte) 0xF1, 0x0D };
	
	/** Read data by identifier: read specification version information. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_DIAGNOSTIC_SPECIFICATION_VERSION_INFORMATION = new byte[] { 0x22, (byte) 0xF1, (byte) 0xA2 };
	
	/** Read data by identifier: read ISO 15765-2 parameters (block size and STMin). */
	public static final byte[] READ_DATA_BY_IDENTIFIER_ADJUST_PARAMETER_BLOCKSIZE_AND_STMIN = new byte[] { 0x22, 0x01, 0x0B };
	
	/** Read data by identifier: read active diagnostic information. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_ACTIVE_DIAGNOSTIC_INFORMATION_RENAULT = new byte[] { 0x22, (byte) 0xF1, (byte) 0xA0 };
	
	/** Read data by identifier: read active diagnostic information. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_ACTIVE_DIAGNOSTIC_INFORMATION = new byte[] { 0x22, (byte) 0xF1, (byte) 0x00 };
	
	/** Read data by identifier: read programming attempt counter. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_PROGRAMMING_ATTEMPT_COUNTER = new byte[] { 0x22, 0x01, (byte) 0x00};
	
	/** Read data by identifier: read fingerprint. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_FINGERPRINT = new byte[] { 0x22, (byte) 0xF1, 0x5B };
	
	/** Read data by identifier: read hardware partnumber. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_PARTNUMBER = new byte[] { 0x22, (byte) 0xF1, (byte) 0x11 };
	
	/** Read data by identifier: read software part number. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_PART_NUMBER = new byte[] { 0x22, (byte) 0xF1, 0x21 };
	
	/** Read data by identifier: read hardware version information. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_VERSION_INFORMATION = new byte[] { 0x22, (byte) 0xF1, 0x50 };
	
	/** Read data by identifier: read software version information. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_VERSION_INFORMATION = new byte[] { 0x22, (byte) 0xF1, 0x51 };
	
	/** Read data by identifier: read boot software version information. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_BOOT_SOFTWARE_VERSION_INFORMATION = new byte[] { 0x22, (byte) 0xF1, 0x53 };
	
	/** Read data by identifier: read hardware supplier identification. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_SUPPLIER_IDENTIFICATION = new byte[] { 0x22, (byte) 0xF1, 0x54 };
	
	/** Read data by identifier: read software supplier identification. */
	public static final byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_SUPPLIER_IDENTIFICATION = new byte[] { 0x22, (byte) 0xF1, 0x55 };
	
	/** Security access: request seed level 01. */
	public static final byte[] SECURITY_ACCESS_REQUEST_SEED_LEVEL_1 = new byte[] { 0x27, 0x01 };
	
	/** Security access: request seed level 05. */
	public static final byte[] SECURITY_ACCESS_REQUEST_SEED_LEVEL_5 = new byte[] { 0x27, 0x05 };
	
	/** Security access: request seed level 11. */
	public static final byte[] SECURITY_ACCESS_REQUEST_SEED_LEVEL_11 = new byte[] { 0x27, 0x11 };
	
	/** Security access: send key level 02 */
	public static final byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_2 = new byte[] { 0x27, 0x02 };
	
	/** Security access: send key level 06 */
	public static final byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_6 = new byte[] { 0x27, 0x06 };
	
	/** Security access: send key level 12 */
	public static final byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_12 = new byte[] { 0x27, 0x12 };
	
	/** ECU reset: hard reset aka power on reset. */
	public static final byte[] ECU_RESET_HARD_RESET = new byte[] { 0x11, 0x01 };
	
	/** ECU reset: soft reset aka boot reset. */
	public static final byte[] ECU_RESET_SOFT_RESET = new byte[] { 0x11, 0x03 };
	
	/** Request download: prepare writing on ECU. */
	public static final byte REQUEST_DOWNLOAD = (byte) 0x34;
	
	/** Transfer data: begin download. */
	public static final byte TRANSFER_DATA = (byte) 0x36;
	
	/** Request transfer exit: stop writing on ECU. */
	public static final byte REQUEST_TRANSFER_EXIT = (byte) 0x37;
	
	/**
	 * Only the TesterPresent service id. The caller adds the sub-function byte, and a positive
	 * response starts with 0x7E.
	 */
	public static final byte TESTER_PRESENT = (byte) 0x3E;
	
	/**
	 * ReadDataByIdentifier for identifier 0x0120, in the same high-byte-first order as the other
	 * read requests.
	 */
	public static final byte[] REPROGRAMMING_RESUME_INFORMATION = new byte[] { 0x22, 0x01, 0x20 };
	
	/**
	 * Five bytes: RoutineControl 0x31, startRoutine 0x01, routine identifier 0x02FF, then 0x30 as
	 * the routine option record. ROUTINE_CONTROL_BLOCKSIZE_AND_STMIN sends only the four-byte
	 * header with identifier 0x0200.
	 */
	public static final byte[] ROUTINE_CONTROL_BLOCKSIZE_AND_STMINNEU = new byte[] { 0x31, 0x01, 0x02, (byte) 0xFF, 0x30 };
		
	/**
	 * Private so the class cannot be instantiated. Together with final, only the static constants
	 * are reachable.
	 */
	private RenaultUdsDiagServices() {
		// util class
	}

}
