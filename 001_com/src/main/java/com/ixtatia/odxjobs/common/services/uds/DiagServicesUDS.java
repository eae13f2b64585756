/*
 * Holds a fixed catalogue of prebuilt UDS requests, each a DiagService pairing a short name with
 * the bytes to send. The first byte of every array is the UDS service identifier, and the bytes
 * after it are the sub-function and parameters. Every entry is one shared static instance whose
 * array and name can still be changed through the DiagService setters, so such a change reaches
 * every user of that constant.
 */
package com.ixtatia.odxjobs.common.services.uds;

/**
 * Its only members are static constants.
 */
public class DiagServicesUDS {

    /**
     * Service 0x10 selects a diagnostic session; the second byte is the session type, where 0x01,
     * 0x02 and 0x03 are the default, programming and extended sessions of the UDS standard.
     */
    public static final DiagService START_DIAGNOSTIC_SESSION_DEFAULT_SESSION =
            new DiagService("Default_Start", new byte[] {0x10, 0x01});
    public static final DiagService START_DIAGNOSTIC_SESSION_PROGRAMMING_SESSION =
            new DiagService("Programming_Start", new byte[] {0x10, 0x02});
    public static final DiagService START_DIAGNOSTIC_SESSION_EXTENDED_SESSION =
            new DiagService("Extended_Start", new byte[] {0x10, 0x03});
    public static final DiagService START_DIAGNOSTIC_SESSION_UPDATE_SESSION =
            new DiagService("Update_Session_Start", new byte[] {0x10, 0x42});
    /**
     * Service 0x11 resets the ECU; sub-function 0x01 is a hard reset and 0x03 a soft reset.
     */
    public static final DiagService ECU_RESET_HARD_RESET =
            new DiagService("Hard_Reset", new byte[] {0x11, 0x01});
    public static final DiagService ECU_RESET_SOFT_RESET =
            new DiagService("Soft_Reset", new byte[] {0x11, 0x03});
    /**
     * Service 0x19 reads DTC information, and the second byte picks the report type; report types
     * 0x01 and 0x02 also take a status mask byte, which is not part of these arrays.
     */
    public static final DiagService REPORT_NBR_OF_DTC_STATUS_MASK =
            new DiagService("FaultMem_ReportNbrOfDTCStatusMask", new byte[] {0x19, 0x01});
    public static final DiagService REPORT_DTC_BY_STATUS_MASK =
            new DiagService("FaultMem_ReportDTCByStatusMask", new byte[] {0x19, 0x02});
    public static final DiagService REPORT_SUPPORTED_DTCS =
            new DiagService("FaultMem_ReportSupportedDTCs", new byte[] {0x19, 0x0A});
    /**
     * Service 0x14 clears diagnostic information for the three-byte DTC group that follows;
     * 0xFFFFFF selects all groups.
     */
    public static final DiagService CLEAR_GROUP =
            new DiagService("FaultMem_ClearGroup", new byte[] {0x14, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
    /**
     * Service 0x85 switches the storing of DTC status on with 0x01 and off with 0x02.
     */
    public static final DiagService CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_ON =
            new DiagService("DTC_Setting_Mode_On_Control", new byte[] {(byte) 0x85, 0x01});
    public static final DiagService CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_OFF =
            new DiagService("DTC_Setting_Mode_Off_Control", new byte[] {(byte) 0x85, 0x02});
    /**
     * For service 0x28 the second byte is the control type and the third the communication type,
     * here 0x01 for normal messages.
     */
    public static final DiagService COMMUNICATION_CONTROL_ENABLE_RX_TX =
            new DiagService("EnableRxAndEnableTx_Control", new byte[] {0x28, 0x00, 0x01});
    public static final DiagService COMMUNICATION_CONTROL_ENABLE_RX_DISABLE_TX =
            new DiagService("EnableRxAndDisableTx_Control", new byte[] {0x28, 0x01, 0x01});
    /**
     * Service 0x31 with sub-function 0x01 starts the routine whose two-byte identifier follows,
     * for example 0xFF00 here; any bytes after the identifier are routine options.
     */
    public static final DiagService ROUTINE_CONTROL_ERASE_MEMORY =
            new DiagService("Erase_Memory_Start", new byte[] {0x31, 0x01, (byte) 0xff, 0x00});
    /**
     * Three constants share the short name Check_memory_Start with different identifiers, so the
     * name alone does not tell these requests apart.
     */
    public static final DiagService ROUTINE_CONTROL_CHECK_MEMORY_REV_G =
            new DiagService("Check_memory_Start", new byte[] {0x31, 0x01, 0x02, 0x02});
    public static final DiagService ROUTINE_CONTROL_CHECK_MEMORY_REV_F =
            new DiagService("Check_memory_Start", new byte[] {0x31, 0x01, (byte) 0xff, 0x04});
    public static final DiagService ROUTINE_CONTROL_CHECK_MEMORY_REV_B =
            new DiagService("Check_memory_Start", new byte[] {0x31, 0x01, (byte) 0xff, 0x01});
    public static final DiagService ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_B =
            new DiagService("Control_Fail_Safe_Reactions_Start", new byte[] {0x31, 0x01, (byte) 0xff, 0x05, 0x00});
    public static final DiagService ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_F =
            new DiagService("Control_Fail_Safe_Reactions_Start", new byte[] {0x31, 0x01, (byte) 0xff, 0x05, 0x00});
    public static final DiagService ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_G =
            new DiagService("Control_Fail_Safe_Reactions_Start", new byte[] {0x31, 0x01, 0x02, 0x04, 0x00});
    public static final DiagService ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES =
            new DiagService("Check_compatibility_dependencies_Start_RefF", new byte[] {0x31, 0x01, (byte) 0xff, 0x06});
    public static final DiagService ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES_REV_G =
            new DiagService("CheckProgrammingDependencies_Start", new byte[] {0x31, 0x01, (byte) 0xff, 0x01});
    /**
     * Service 0x2E writes the two-byte data identifier that follows; the data to write is not
     * included and has to be appended after these bytes.
     */
    public static final DiagService WRITE_DATA_BY_IDENTIFIER_WRITE_FINGERPRINT =
            new DiagService("Write_Software_Fingerprint_Write", new byte[] {0x2E, (byte) 0xF1, 0x5A});
    public static final DiagService WRITE_DATA_BY_IDENTIFIER_ADJUST_ISO_15765_2_PARAMETER_BLOCKSIZE_AND_STMIN =
            new DiagService("Adjust_ISO_15765_2_Block_Size_and_STmin_Parameter_Write", new byte[] {0x2E, 0x01, 0x0B});
    /**
     * Service 0x22 reads the two-byte data identifier that follows; this read and the write above
     * both use identifier 0x010B.
     */
    public static final DiagService READ_DATA_BY_IDENTIFIER_ADJUST_PARAMETER_BLOCKSIZE_AND_STMIN =
            new DiagService("Adjust_ISO_15765_2_Block_Size_and_STmin_Parameter_Read", new byte[] {0x22, 0x01, 0x0B});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_ACTIVE_DIAGNOSTIC_INFORMATION =
            new DiagService("ActiveDiagnosticInformation_Read", new byte[] {0x22, (byte) 0xF1, 0x00});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_PROGRAMMING_ATTEMPT_COUNTER =
            new DiagService("Reprogramming_Attempt_Counter_Read", new byte[] {0x22, 0x01, 0x00});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_FINGERPRINT =
            new DiagService("ReadFingerprint_Read", new byte[] {0x22, (byte) 0xF1, 0x5B});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_HARDWARE_PARTNUMBER =
            new DiagService("MercedesCarGroupHardware_Read", new byte[] {0x22, (byte) 0xF1, 0x11});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_PART_NUMBER =
            new DiagService("MercedesCarGroupSoftware_Read", new byte[] {0x22, (byte) 0xF1, 0x21});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_HARDWARE_VERSION_INFORMATION =
            new DiagService("HardwareVersion_Read", new byte[] {0x22, (byte) 0xF1, 0x50});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_VERSION_INFORMATION =
            new DiagService("SoftwareVersion_Read", new byte[] {0x22, (byte) 0xF1, 0x51});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_BOOT_SOFTWARE_VERSION_INFORMATION =
            new DiagService("BootSoftwareVersion_Read", new byte[] {0x22, (byte) 0xF1, 0x53});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_HARDWARE_SUPPLIER_IDENTIFICATION =
            new DiagService("HardwareSupplier_Read", new byte[] {0x22, (byte) 0xF1, 0x54});
    public static final DiagService READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_SUPPLIER_IDENTIFICATION =
            new DiagService("SoftwareSupplier_Read", new byte[] {0x22, (byte) 0xF1, 0x55});
    public static final DiagService REPROGRAMMING_RESUME_INFORMATION =
            new DiagService("Reprogramming_Resume_Information_Read", new byte[] {0x22, 0x01, 0x20});
    /**
     * For service 0x27 an odd sub-function requests a seed and the next even one sends the key for
     * that level, so 0x05 pairs with 0x06 and 0x11 with 0x12.
     */
    public static final DiagService SECURITY_ACCESS_REQUEST_SEED_LEVEL_5 =
            new DiagService("Level5Seed_Request", new byte[] {0x27, 0x05});
    public static final DiagService SECURITY_ACCESS_REQUEST_SEED_LEVEL_11 =
            new DiagService("Request_Seed_Reprogramming", new byte[] {0x27, 0x11});
    public static final DiagService SECURITY_ACCESS_SEND_KEY_LEVEL_5 =
            new DiagService("Level5Key_Send", new byte[] {0x27, 0x06});
    public static final DiagService SECURITY_ACCESS_SEND_KEY_LEVEL_11 =
            new DiagService("Send_Key_Reprogramming", new byte[] {0x27, 0x12});
    /**
     * Services 0x34, 0x36 and 0x37 hold only the service identifier, so the download parameters,
     * the block counter with its data and any exit parameters have to follow.
     */
    public static final DiagService REQUEST_DOWNLOAD =
            new DiagService("Flash_Download_Upload_Download", new byte[] {0x34});
    public static final DiagService TRANSFER_DATA =
            new DiagService("Flash_Download_Upload_Transfer_Data", new byte[] {0x36});
    public static final DiagService REQUEST_TRANSFER_EXIT =
            new DiagService("Flash_Download_Upload_Request_Transfer_Exit", new byte[] {0x37});
    /**
     * Service 0x3E with sub-function 0x00 tells the ECU a tester is still present, which keeps a
     * non-default session active.
     */
    public static final DiagService TESTER_PRESENT =
            new DiagService("TesterPresent", new byte[] {0x3E, 0x00});

}
