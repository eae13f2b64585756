/*
 * Collects job-level error codes as shared ErrorCode constants, each pairing a number with a fixed
 * description. The numbers run consecutively from 0x3C to 0x45, above the highest job number 0x2D
 * used in the UDS NRC mapping table.
 */
package com.ixtatia.odxjobs.common.errorcodes;

import com.ixtatia.odxjobs.common.ErrorCode;

public class OdxJobErrorCodes {

	public static final ErrorCode ErrorCOMMON_ERROR
	= new ErrorCode(0x3C, "common error see description for details");
	public static final ErrorCode ErrorCOMPARAMETERSET_ERROR
	= new ErrorCode(0x3D, "unable to find or set comparameter");
	public static final ErrorCode ErrorFILE_ERROR
	= new ErrorCode(0x3E, "unable to access file");
	public static final ErrorCode ErrorFILE_NOT_FOUND
	= new ErrorCode(0x3F, "file not found");
	public static final ErrorCode ErrorSERVICE_NOT_FOUND
	= new ErrorCode(0x40, "service not found in database");
	public static final ErrorCode ErrorPARAMETER_NOT_FOUND
	= new ErrorCode(0x41, "parameter of a service not found");
	public static final ErrorCode ErrorVCI_CONNECTION_LOST
	= new ErrorCode(0x42, "connection to VCI lost");
	public static final ErrorCode ErrorTIMEOUT_TX
	= new ErrorCode(0x43, "timeout sending a message");
	public static final ErrorCode ErrorTIMEOUT_RX
	= new ErrorCode(0x44, "timeout receiving a message");
	/**
	 * The range currently ends at 0x45; a new code taking 0x46 keeps it consecutive.
	 */
	public static final ErrorCode ErrorINVALID_VALUE_OF_INPUT_PARAMETER
	= new ErrorCode(0x45, "Wrong value for input parameter or invalid format!");
}
