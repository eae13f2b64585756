/*
 * Holds ready-made UDS request byte sequences from ISO 14229-1 as shared static constants for the
 * app's diagnostic and reprogramming jobs. Multi-byte arrays begin with the service ID, then a
 * sub-function or data identifier, and can be sent unchanged. Single-byte constants carry only the
 * service ID, so callers must append the rest of the request. Each array is final only as a
 * reference: its bytes can still be changed, and any change affects every later user of that
 * constant.
 */
package com.ixtatia.odxjobs.common.services.uds;

/**
 * UDS based service requests according to ISO 14229-1 used by the App.
 *
 */
public final class UdsDiagServices {

  /*
   * Request content 0x10 0x01 switches to the Default session, 0x10 0x02 to
   * the Programming session and 0x10 0x03 to the Extended session. The session
   * names as specified with ISO 14229-1 are used for easier identification.
   */

  /**
   * Enum for programming state of an ECU
   * 
   */
  public enum ProgrammingState {
    /**
     * The constants are declared in this order, so ordinal() and values() follow this listing,
     * from Blockvalid (0) to SWSWorSWHWcheckunsuccessful (6).
     */
    Blockvalid, Memoryerasestarted, Memoryerasefinished, Reprogrammingstarted, Memorychecksuccessful, Memorycheckunsuccessful, SWSWorSWHWcheckunsuccessful;
  }

  /**
   * Each session request is two bytes: service 0x10 followed by the session sub-function.
   */
  public final static byte[] START_DIAGNOSTIC_SESSION_DEFAULT_SESSION = new byte[] {
    0x10, 0x01 };
  public final static byte[] START_DIAGNOSTIC_SESSION_PROGRAMMING_SESSION =
    new byte[] {
      0x10, 0x02 };
  public final static byte[] START_DIAGNOSTIC_SESSION_EXTENDED_SESSION = new byte[] {
    0x10, 0x03 };

  /**
   * Holds only the ReadDTCInformation service ID, so the caller adds the report type and its
   * parameters; READ_SUPPORTED_DTCS below is the complete request with report type 0x0A.
   */
  public final static byte READ_DTC_INFORMATION = 0x19;
  public final static byte[] READ_SUPPORTED_DTCS = new byte[] { 0x19, 0x0A };
  public final static byte CLEAR_DTC_INFORMATION = 0x14;
  /**
   * ControlDTCSetting (0x85): sub-function 0x01 turns DTC recording on and 0x02 turns it off.
   */
  public final static byte[] CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_ON =
    new byte[] {
      (byte) 0x85, 0x01 };
  public final static byte[] CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_OFF =
    new byte[] {
      (byte) 0x85, 0x02 };

  /**
   * CommunicationControl (0x28): the second byte is the control type (0x00 enables receive and
   * transmit, 0x01 enables receive and disables transmit), and the third byte 0x01 selects normal
   * communication messages.
   */
  public final static byte[] COMMUNICATION_CONTROL_ENABLE_RX_TX =
    new byte[] {
      0x28, 0x00, (byte) 0x01 };
  public final static byte[] COMMUNICATION_CONTROL_ENABLE_RX_DISABLE_TX =
    new byte[] {
      0x28, 0x01, (byte) 0x01 };

  /**
   * RoutineControl requests are 0x31, start routine (0x01), then a two-byte routine identifier;
   * the erase request has no address bytes, so the caller appends any routine parameters.
   */
  public final static byte[] ROUTINE_CONTROL_ERASE_MEMORY = new byte[] {
    0x31, 0x01, (byte) 0xFF, (byte) 0x00 };
  public final static byte[] ROUTINE_CONTROL_CHECK_MEMORY_REV_G =
    new byte[] {
      0x31, 0x01, 0x02, 0x02 };
  /**
   * Refers to the same array object as the REV_G constant, so both names always send 31 01 02 02.
   */
  public final static byte[] ROUTINE_CONTROL_CHECK_MEMORY_DDS2016 =
    ROUTINE_CONTROL_CHECK_MEMORY_REV_G;
  public final static byte[] ROUTINE_CONTROL_CHECK_MEMORY_REV_F =
    new byte[] {
      0x31, 0x01, (byte) 0xFF, (byte) 0x04 };
  public final static byte[] ROUTINE_CONTROL_CHECK_MEMORY_REV_B =
    new byte[] {
      0x31, 0x01, (byte) 0xFF, (byte) 0x01 };
  /**
   * The REV_B and REV_F fail-safe requests hold identical bytes but are separate arrays; each ends
   * with a one-byte routine option of 0x00.
   */
  public final static byte[] ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_B =
    new byte[] {
      0x31, 0x01, (byte) 0xFF, (byte) 0x05, 0x00 };
  public final static byte[] ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_F =
    new byte[] {
      0x31, 0x01, (byte) 0xFF, (byte) 0x05, 0x00 };
  public final static byte[] ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_G =
    new byte[] {
      0x31, 0x01, 0x02, 0x04, 0x00 };
  public final static byte[] ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES =
    new byte[] {
      0x31, 0x01, (byte) 0xFF, (byte) 0x06 };
  /**
   * Its bytes match ROUTINE_CONTROL_CHECK_MEMORY_REV_B (31 01 FF 01).
   */
  public final static byte[] ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES_REV_G =
    new byte[] {
      0x31, 0x01, (byte) 0xFF, (byte) 0x01 };

  /**
   * WriteDataByIdentifier (0x2E) with DID F15A; the caller appends the data record.
   */
  public final static byte[] WRITE_DATA_BY_IDENTIFIER_WRITE_FINGERPRINT =
    new byte[] {
      0x2E, (byte) 0xF1, 0x5A };
  /**
   * Writes DID 0x010B, the same identifier that
   * READ_DATA_BY_IDENTIFIER_ADJUST_PARAMETER_BLOCKSIZE_AND_STMIN reads back.
   */
  public final static byte[] WRITE_DATA_BY_IDENTIFIER_ADJUST_ISO_15765_2_PARAMETER_BLOCKSIZE_AND_STMIN =
    new byte[] {
      0x2E, 0x01, 0x0B };
  /**
   * ReadDataByIdentifier requests are 0x22 followed by a two-byte DID, for example F10D here, and
   * are complete as they stand.
   */
  public final static byte[] READ_DATA_BY_IDENTIFIER_DIAGNOSTIC_SPECIFICATION_INFORMATION =
    new byte[] {
      0x22, (byte) 0xF1, 0x0D };
  public final static byte[] READ_DATA_BY_IDENTIFIER_DIAGNOSTIC_SPECIFICATION_VERSION_INFORMATION =
    new byte[] {
      0x22, (byte) 0xF1, (byte) 0xA2 };
  public final static byte[] READ_DATA_BY_IDENTIFIER_ADJUST_PARAMETER_BLOCKSIZE_AND_STMIN =
    new byte[] {
      0x22, 0x01, 0x0B };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_ACTIVE_DIAGNOSTIC_INFORMATION =
    new byte[] {
      0x22, (byte) 0xF1, 0x00 };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_PROGRAMMING_ATTEMPT_COUNTER =
    new byte[] {
      0x22, 0x01, 0x00 };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_FINGERPRINT = new byte[] {
    0x22, (byte) 0xF1, 0x5B };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_PARTNUMBER =
    new byte[] {
      0x22, (byte) 0xF1, 0x11 };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_PART_NUMBER =
    new byte[] {
      0x22, (byte) 0xF1, 0x21 };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_VERSION_INFORMATION =
    new byte[] {
      0x22, (byte) 0xF1, 0x50 };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_VERSION_INFORMATION =
    new byte[] {
      0x22, (byte) 0xF1, 0x51 };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_BOOT_SOFTWARE_VERSION_INFORMATION =
    new byte[] {
      0x22, (byte) 0xF1, 0x53 };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_HARDWARE_SUPPLIER_IDENTIFICATION =
    new byte[] {
      0x22, (byte) 0xF1, 0x54 };
  public final static byte[] READ_DATA_BY_IDENTIFIER_READ_SOFTWARE_SUPPLIER_IDENTIFICATION =
    new byte[] {
      0x22, (byte) 0xF1, 0x55 };

  /**
   * SecurityAccess (0x27) uses odd sub-functions to request a seed and the next even value to send
   * the key: 0x01/0x02, 0x05/0x06 and 0x11/0x12. The caller appends the computed key to the
   * send-key arrays.
   */
  public final static byte[] SECURITY_ACCESS_REQUEST_SEED_LEVEL_1 =
    new byte[] {
      0x27, 0x01 };
  public final static byte[] SECURITY_ACCESS_REQUEST_SEED_LEVEL_5 =
    new byte[] {
      0x27, 0x05 };
  public final static byte[] SECURITY_ACCESS_REQUEST_SEED_LEVEL_11 =
    new byte[] {
      0x27, 0x11 };
  public final static byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_2 =
    new byte[] {
      0x27, 0x02 };
  public final static byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_6 =
    new byte[] {
      0x27, 0x06 };
  public final static byte[] SECURITY_ACCESS_SEND_KEY_LEVEL_12 =
    new byte[] {
      0x27, 0x12 };

  /**
   * ECUReset (0x11): sub-function 0x01 is a hard reset and 0x03 is a soft reset.
   */
  public final static byte[] ECU_RESET_HARD_RESET = new byte[] {
    0x11, 0x01 };
  public final static byte[] ECU_RESET_SOFT_RESET = new byte[] {
    0x11, 0x03 };

  /**
   * These download and upload service IDs have no sub-function; the caller appends the format,
   * address and length fields or the block sequence counter and data.
   */
  public final static byte REQUEST_DOWNLOAD = 0x34;
  public final static byte REQUEST_UPLOAD = 0x35;
  public final static byte TRANSFER_DATA = 0x36;
  public final static byte REQUEST_TRANSFER_EXIT = 0x37;

  /**
   * The caller must add the sub-function byte for TesterPresent.
   */
  public final static byte TESTER_PRESENT = 0x3E;

  public final static byte[] REPROGRAMMING_RESUME_INFORMATION = new byte[] {
    0x22, 0x01, 0x20 }; // 2201 20

  /**
   * Despite their names, both markers are ReadDataByIdentifier requests, for DIDs F186 and F199.
   */
  public final static byte[] MARK_BEGIN = new byte[] {
    0x22, (byte) 0xF1, (byte) 0x86 };
  public final static byte[] MARK_END = new byte[] {
    0x22, (byte) 0xF1, (byte) 0x99 };

  /**
   * The private constructor prevents instances, since the class exists only to hold its static
   * constants.
   */
  private UdsDiagServices() {
  }
}
