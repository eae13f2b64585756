/*
 * Builds a JobException whose internal error code and description trail come from an MCDError
 * vendor code, an ErrorCode or a wrapped Java exception. Every constructor appends text through
 * addVendorCodeDesc, so the message reads as a " > "-joined trail, and the constructors taking a
 * note append it after the base text.
 */
package com.ixtatia.odxjobs.exception;

import asam.d.MCDError;

import com.gartevel.pduapi.PduErrorCodes;
import com.ixtatia.odxjobs.common.ErrorCode;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;

public class InternalJobException extends JobException {

	public InternalJobException(MCDError error) {
		super();
		// Vendor codes that match no case of the switch keep this common-error default.
		ErrorCode errorCode = OdxJobErrorCodes.ErrorCOMMON_ERROR; 
		addVendorCodeDesc("MCDError: " + error.getVendorCodeDescription());
		switch (error.getVendorCode()) {
		case PduErrorCodes.PDU_ERR_EVT_TX_ERROR:
			errorCode = OdxJobErrorCodes.ErrorTIMEOUT_TX;
			break;
		case PduErrorCodes.PDU_ERR_EVT_RX_TIMEOUT:
			errorCode =  OdxJobErrorCodes.ErrorTIMEOUT_RX;
			break;
		case 58644:
			errorCode =  OdxJobErrorCodes.ErrorSYSTEM_TIMEOUT;
			break;
		case 57362:
			errorCode =  OdxJobErrorCodes.ErrorSERVICE_NOT_FOUND;
			break;
		}
		this.internalErrorCode = errorCode.getCode();
		addVendorCodeDesc(errorCode.getMessage());
	}
	
	public InternalJobException(MCDError error, String note) {
		this(error);
		addVendorCodeDesc(note);
	}

	public InternalJobException(ErrorCode errorCode) {
		super();
		this.internalErrorCode = errorCode.getCode();
		addVendorCodeDesc(errorCode.getMessage());
	}

	public InternalJobException(ErrorCode errorCode, String note) {
		this(errorCode);
		addVendorCodeDesc(note);
	}

	/**
	 * Keeps the inherited common-error code and takes the wrapped exception's stack trace in place
	 * of this one.
	 */
	public InternalJobException(Exception e) {
		super();
		addVendorCodeDesc(e.toString());
		setStackTrace(e.getStackTrace());
	}
	
}
