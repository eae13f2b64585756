package com.ixtatia.odxjobs.common.services.uds;

/**
 * UDS services used in ODX Jobs.
 *
 */
public final class UdsDiagServices {

    /**
     * Declaration order fixes ordinal(), compareTo() and the order of values(). Inserting or
     * moving a constant shifts every later ordinal, so any stored or transmitted ordinal would
     * then map to a different state. Names are case-sensitive for valueOf(): valueOf("Blockvalid")
     * returns the first constant, valueOf("BlockValid") throws IllegalArgumentException, and a
     * null argument throws NullPointerException.
     */
    public enum ProgrammingState {
        /**
         * Ordinal 0, so this is values()[0] and compares lower than every other constant.
         */
        Blockvalid,
        Memoryerasestarted,
        Memoryerasefinished,
        /**
         * Ordinal 3; every constant above it compares lower.
         */
        Reprogrammingstarted,
        /**
         * Memorychecksuccessful (ordinal 4) and Memorycheckunsuccessful (ordinal 5) differ only by
         * the "un" in the name. A prefix test such as startsWith("Memorycheck") on name() matches
         * both.
         */
        Memorychecksuccessful,
        Memorycheckunsuccessful,
        /**
         * Last constant, ordinal 6, so values().length is 7. A constant appended after this one
         * keeps all existing ordinals, while one inserted before it shifts this one to 7.
         */
        SWSWorSWHWcheckunsuccessful
    }

    /**
     * Private constructor -- no instances allowed.
     */
    private UdsDiagServices() {}

    /** SI (service id) for DiagnosticSessionControl */
    public static final byte[] START_DIAGNOSTIC_SESSION_DEFAULT_SESSION =
        {(byte) 0x10, (byte) 0x01} ;

    /** SI (service id) for StartDiagnosticSession programming session */
    public static final byte[] START_DIAGNOSTIC_SESSION_PROGRAMMING_SESSION =
        {(byte) 0x10, (byte) 0x02} ;

    /** SI (service id) for StartDiagnosticSession extended session */
    public static final byte[] START_DIAGNOSTIC_SESSION_EXTENDED_SESSION =
        {(byte) 0x10, (byte) 0x03} ;

    /** SI (service id) for read DTC information */
    public static final byte READ_DTC_INFORMATION = (byte) 0x19 ;

    /** SI (service id) for readSupportedDtcs */
    public static final byte[] READ_SUPPORTED_DTCS = {(byte) 0x19, (byte) 0x0a} ;

    /** SI (service id) for clear DTC information */
    public static final byte CLEAR_DTC_INFORMATION = (byte) 0x14 ;

    /** routine control for clearing development DTCs */
    public static final byte[] CLEAR_DEVELOPMENT_DTC_INFORMATION =
        {(byte) 0x31, (byte) 0x01, (byte) 0x02, (byte) 0x46} ;

    /** SI (service id) for DtcSetting */
    public static final byte[] CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_ON =
        {(byte) 0x85, (byte) 0x01} ;

    /** SI (service id) for control DTC setting */
    public static final byte[] CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_OFF =
        {(byte) 0x85, (byte) 0x02} ;

    /** SI (service id) for comm control */
    public static final byte[] COMMUNICATION_CONTROL_ENABLE_RX_TX = {(byte) 0x28, 0x00, 0x01} ;

    /** SI (service id) for comm control enable rx disable tx */
    public static final byte[] COMMUNICATION_CONTROL_ENABLE_RX_DISABLE_TX = {(byte) 0x28, 0x01, 0x01} ;

    /** SI (service id) for erase memory */
    public static final byte[] ROUTINE_CONTROL_ERASE_MEMORY = {(byte) 0x31, 0x01, (byte) 0xff, 0x00} ;

    /** SI (service id) for ROUTINE_CONTROL_CHECK_MEMORY onwards REV G */
    public static final byte[] ROUTINE_CONTROL_CHECK_MEMORY_REV_G = {(byte) 0x31, 0x01, (byte) 0x02, (byte) 0x02} ;

    /** SI (service id) for DDS2016 ROUTINE_CONTROL_CHECK_MEMORY */
    public static final byte[] ROUTINE_CONTROL_CHECK_MEMORY_DDS2016 = ROUTINE_CONTROL_CHECK_MEMORY_REV_G ;

    /** SI (service id) for ROUTINE_CONTROL_CHECK_MEMORY only till REV F */
    public static final byte[] ROUTINE_CONTROL_CHECK_MEMORY_REV_F = {(byte) 0x31, 0x01, (byte) 0xff, (byte) 0x04} ;

    /** SI (service id) for ROUTINE_CONTROL_CHECK_MEMORY only till REV B */
    public static final byte[] ROUTINE_CONTROL_CHECK_MEMORY_REV_B = {(byte) 0x31, 0x01, (byte) 0xff, (byte) 0x01} ;

    /** REV B */
    public static final byte[] ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_B =
        {(byte) 0x31, 0x01, (byte) 0xff, (byte) 0x05, 0x00} ;

    /** RevF */
    public static final byte[] ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_F =
        {(byte) 0x31, 0x01, (byte) 0xff, (byte) 0x05, 0x00} ;

    /** REV G */
    public static final byte[] ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_G =
        {(byte) 0x31, 0x01, 0x02, (byte) 0x04, 0x00} ;

    /** check ECU sw dependencies */
    public static final byte[] ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES =
        {(byte) 0x31, 0x01, (byte) 0xff, (byte) 0x06} ;

    /** check ECU sw dependencies for higher revision */
    public static final byte[] ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES_REV_G =
        {(byte) 0x31, 0x01, (byte) 0xff, (byte) 0x01} ;

    /** fingerprint */
    public static final byte[] WRITE_DATA_BY_IDENTIFIER_WRITE_FINGERPRINT =
        {(byte) 0x2e, (byte) 0xf1, 0x5a} ;

    /** adjustISO */
    public static final byte[] WRITE_DATA_BY_IDENTIFIER_ADJUST_ISO_15765_2_PARAMETER_BLOCKSIZE_AND_STMIN =
        {(byte) 0x2e, 0x01, 0x0b} ;

    /** readDiagSpecInfo */
    public static final byte[] READ_DATA_BY_IDENTIFIER_DIAGNOSTIC_SPECIFICATION_INFORMATION =
        {(byte) 0x22, (byte) 0xf1, 0x0d} ;

    /** readDiagSpecVersionInfo */
    public static final byte[] READ_DATA_BY_IDENTIFIER_DIAGNOSTIC_SPECIFICATION_VERSION_INFORMATION =
        {(byte) 0x22, (byte) 0xf1, (byte) 0xa2} ;

    /** readIsoParam */
    public static final byte[] READ_DATA_BY_IDENTIFIER_ADJUST_PARAMETER_BLOCKSIZE_AND_STMIN =
        {(byte) 0x22, (byte) 0x01, 0x0b} ;

    /** read diag information */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_ACTIVE_DIAGNOSTIC_INFORMATION =
        {(byte) 0x22, (byte) 0xf1, 0x00} ;

    /** read programming attempt counter */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_PROGRAMMING_ATTEMPT_COUNTER =
        {(byte) 0x22, (byte) 0x01, 0x00} ;

    /** read fingerprint */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_FINGERPRINT =
        {(byte) 0x22, (byte) 0xf1, 0x5b} ;

    /** read hw partNumber */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_PARTNUMBER =
        {(byte) 0x22, (byte) 0xf1, 0x11} ;

    /** structure ID for PARTNUMBER_FOR_TRUCKS */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_PARTNUMBER_FOR_TRUCKS =
        {(byte) 0x22, (byte) 0xf1, 0x16} ;

    /** read software part number */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_PART_NUMBER =
        {(byte) 0x22, (byte) 0xf1, 0x21} ;

    /** structure ID for software part number for trucks */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_PART_NUMBER_FOR_TRUCKS =
        {(byte) 0x22, (byte) 0xf1, 0x26} ;

    /** read hardware version info */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_VERSION_INFORMATION =
        {(byte) 0x22, (byte) 0xf1, 0x50} ;

    /** read software version info */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_VERSION_INFORMATION =
        {(byte) 0x22, (byte) 0xf1, 0x51} ;

    /** read boot software version info */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_BOOT_SOFTWARE_VERSION_INFORMATION =
        {(byte) 0x22, (byte) 0xf1, 0x53} ;

    /** read hardwaresupplier info */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_SUPPLIER_IDENTIFICATION =
        {(byte) 0x22, (byte) 0xf1, 0x54} ;

    /** read softwaresupplier info */
    public static final byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_SUPPLIER_IDENTIFICATION =
        {(byte) 0x22, (byte) 0xf1, 0x55} ;

    /** request security access */
    public static final byte[] SECURITY_ACCESS_REQUEST_SEED_LEVEL_1 = {(byte) 0x27, 0x01} ;

    /** security level 5 */
    public static final byte[] SECURITY_ACCESS_REQUEST_SEED_LEVEL_5 = {(byte) 0x27, 0x05} ;

    /** security level 11 */
    public static final byte[] SECURITY_ACCESS_REQUEST_SEED_LEVEL_11 = {(byte) 0x27, 0x11} ;

    /** send key level 2 */
    public static final byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_2 = {(byte) 0x27, 0x02} ;

    /** send key level 6 */
    public static final byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_6 = {(byte) 0x27, 0x06} ;

    /** send key level 12 */
    public static final byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_12 = {(byte) 0x27, 0x12} ;

    /** send key level 61 */
    public static final byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_61 = {(byte) 0x27, 0x61} ;

    /** send key level 62 */
    public static final byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_62 = {(byte) 0x27, 0x62} ;

    /** hard reset */
    public static final byte[] ECU_RESET_HARD_RESET = {(byte) 0x11, 0x01} ;

    /** soft reset */
    public static final byte[] ECU_RESET_SOFT_RESET = {(byte) 0x11, 0x03} ;

    /** request download */
    public static final byte REQUEST_DOWNLOAD = (byte) 0x34 ;

    /** request upload */
    public static final byte REQUEST_UPLOAD = (byte) 0x35 ;

    /** transfer data */
    public static final byte TRANSFER_DATA = (byte) 0x36 ;

    /** transfer exit */
    public static final byte REQUEST_TRANSFER_EXIT = (byte) 0x37 ;

    /** tester present */
    public static final byte TESTER_PRESENT = (byte) 0x3e ;

    /** read reprogramming resume information */
    public static final byte[] REPROGRAMMING_RESUME_INFORMATION = {(byte) 0x22, 0x01, 0x20} ;

    /** startMark */
    public static final byte[] MARK_BEGIN = {(byte) 0x22, (byte) 0xf1, (byte) 0x86} ;

    /** endMark */
    public static final byte[] MARK_END = {(byte) 0x22, (byte) 0xf1, (byte) 0x99} ;

    /** CVN ready */
    public static final byte[] CVN_READY = {(byte) 0x22, (byte) 0x10, (byte) 0x04} ;

    /** read CVN */
    public static final byte[] CVN_READ = {(byte) 0x22, (byte) 0xf8, (byte) 0x06} ;
}
