/*
 * Builds job exceptions whose internal error code and chained description come from an ErrorCode,
 * a caught Java exception or an MCDError returned by the MCD API. Every constructor first runs the
 * base constructor, which picks the job code from the call stack. It then sets internalErrorCode
 * and appends text through addVendorCodeDesc, so the description parts appear in the order the
 * steps run. The MCDError path maps a few known PDU vendor codes onto specific internal codes and
 * otherwise keeps the common error code.
 */
package com.ixtatia.odxjobs.exception;

import asam.d.MCDError;

import com.gartevel.pduapi.PduErrorCodes;
import com.ixtatia.odxjobs.common.ErrorCode;
import com.ixtatia.odxjobs.common.MCD3_DebugOptions;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;

public class InternalJobException extends JobException
{
    public InternalJobException(ErrorCode errorCode)
    {
        super();
        this.internalErrorCode = errorCode.getCode();
        // add error description text
        this.addVendorCodeDesc(errorCode.getMessage());        
    }

    public InternalJobException(ErrorCode errorCode, Exception e)
    {
        super();
        this.internalErrorCode = errorCode.getCode();
        // add error description text
        this.addVendorCodeDesc(errorCode.getMessage());        
        this.addVendorCodeDesc(e.toString());
        // Takes over the cause's stack trace, so traces of this exception show where the original
        // failure happened rather than where it was wrapped.
        this.setStackTrace(e.getStackTrace());
    }

    public InternalJobException(Exception e)
    {
        // No ErrorCode is given here, so internalErrorCode keeps the base default, the common
        // error code.
        super();
        this.addVendorCodeDesc(e.toString());
        this.setStackTrace(e.getStackTrace());
    }

    public InternalJobException(Exception e, MCD3_DebugOptions.DEBUG_OPTIONS debugOption)
    {
        this(e);
        this.debugOption = debugOption;

    }

    public InternalJobException(ErrorCode errorCode, String msg)
    {
        this(errorCode);
        this.addVendorCodeDesc(msg);
    }

    public InternalJobException(MCDError error)
    {
        super();
        // Starting value, kept when the vendor code matches none of the branches below.
        ErrorCode errorCode = OdxJobErrorCodes.ErrorCOMMON_ERROR;
        // insert text from error produced by the MCD-API function call
        this.addVendorCodeDesc("MCDError: " + error.getVendorCodeDescription());

        // map known MCD vendor codes to internal error codes
        int vendorCode = error.getVendorCode();
        if (vendorCode == PduErrorCodes.PDU_ERR_EVT_TX_ERROR)
        {
            errorCode = OdxJobErrorCodes.ErrorTIMEOUT_TX;
        }
        else if (vendorCode == PduErrorCodes.PDU_ERR_EVT_RX_TIMEOUT)
        {
            errorCode = OdxJobErrorCodes.ErrorTIMEOUT_RX;
        }
        else if (vendorCode == 57362)
        {
            // The literal vendor code in the condition above selects the service-not-found code.
            errorCode = OdxJobErrorCodes.ErrorSERVICE_NOT_FOUND;
        }
        else if (vendorCode == PduErrorCodes.PDU_ERR_EVT_LOST_COMM_TO_VCI)
        {
            errorCode = OdxJobErrorCodes.ErrorVCI_CONNECTION_LOST;
        }

        this.internalErrorCode = errorCode.getCode();

        // The chosen code's message follows the MCD text, giving a description such as "MCDError:
        // <vendor text> > <message>".
        this.addVendorCodeDesc(errorCode.getMessage());
    }

    public InternalJobException(MCDError error, MCD3_DebugOptions.DEBUG_OPTIONS debugOption)
    {
        this(error);
        this.debugOption = debugOption;
    }

    public InternalJobException(MCDError error, String msg)
    {
        this(error);
        this.addVendorCodeDesc(msg);
    }

    public InternalJobException(MCDError error, String msg, Class<?> clazz)
    {
        this(error, msg);
    }

    public InternalJobException(MCDError error, String msg, MCD3_DebugOptions.DEBUG_OPTIONS debugOption)
    {
        this(error, msg);
        this.debugOption = debugOption;
    }

    public InternalJobException(ErrorCode errorCode, MCDError error)
    {
        // Runs the MCDError mapping first and then replaces its internal code with the given one.
        // Both messages stay, so the description reads MCD text > mapped message > given message.
        this(error);
        this.internalErrorCode = errorCode.getCode();
        this.addVendorCodeDesc(errorCode.getMessage());

    }

}
