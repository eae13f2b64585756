/*
 * Defines the numeric error codes from 60 to 70 with short messages that jobs can report as
 * ErrorCode constants. All members are static final constants, and none of them is computed.
 */
package com.ixtatia.odxjobs.common.errorcodes;

import com.ixtatia.odxjobs.common.ErrorCode;

public class OdxJobErrorCodes {

	public static final ErrorCode ErrorCOMMON_ERROR = new ErrorCode(60,
			"common error see description for details");
	public static final ErrorCode ErrorCOMPARAMETERSET_ERROR = new ErrorCode(
			61, "unable to find or set comparameter");
	/**
	 * ErrorFILE_ERROR and ErrorFILE_NOT_FOUND both use 62, so the number alone cannot tell them
	 * apart; only the message text differs.
	 */
	public static final ErrorCode ErrorFILE_ERROR = new ErrorCode(62,
			"unable to access file");
	public static final ErrorCode ErrorFILE_NOT_FOUND = new ErrorCode(62,
			"file not found");
	public static final ErrorCode ErrorSERVICE_NOT_FOUND = new ErrorCode(63,
			"service not found in database");
	public static final ErrorCode ErrorPARAMETER_NOT_FOUND = new ErrorCode(64,
			"parameter of a service not found");
	public static final ErrorCode ErrorJOB_CALL_ERROR = new ErrorCode(65,
			"error while executing a job");
	public static final ErrorCode ErrorTIMEOUT_TX = new ErrorCode(66,
			"timeout sending a message");
	public static final ErrorCode ErrorTIMEOUT_RX = new ErrorCode(67,
			"timeout receiving a message");
	public static final ErrorCode ErrorUNMAPPED_NRC = new ErrorCode(68,
			"mapping of NRC was not possible");
	public static final ErrorCode ErrorSYSTEM_TIMEOUT = new ErrorCode(69,
			"system timeout occurred");
	public static final ErrorCode ErrorINVALID_VALUE_OF_INPUT_PARAMETER  = new ErrorCode(70, "Wrong value for input parameter or invalid format!");
	
	
}
