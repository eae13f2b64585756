/*
 * Base exception for diagnostic jobs: it collects a chained vendor description, an internal error
 * code and an optional debug option. It turns them into an MCDError through the MCD job API, or
 * into a log string. The job code is taken from the call stack at construction, while the vendor
 * code is assembled from job class, job position and internal code only when an error is produced.
 * Subclasses set internalErrorCode and append text in their constructors, before any getError call
 * reads them.
 */
package com.ixtatia.odxjobs.exception;

import asam.d.MCDError;
import asam.d.MCDException;
import asam.d.MCDJobApi;

import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.common.MCD3_DebugOptions;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.logging.LoggingHelper;

public class JobException extends Exception
{
    private String codeDesc = "JobError occured";
    protected int internalErrorCode = OdxJobErrorCodes.ErrorCOMMON_ERROR.getCode();
    protected String vendorCodeDesc = "";
    protected MCD3_DebugOptions.DEBUG_OPTIONS debugOption = null;
    /**
     * Default job code: the no-argument constructor overwrites it from the call stack, the
     * debug-option constructor leaves it as is.
     */
    protected int code = JobErrorCodes.AbstractSingleEcuJob;

    protected JobException()
    {
        this.code = this.getCode();
    }

    protected JobException(MCD3_DebugOptions.DEBUG_OPTIONS debugOption)
    {
        this.debugOption = debugOption;
    }

    /**
     * Joins parts with " > ", so appending "A" then "B" gives "A > B"; returns this so calls can
     * be chained.
     */
    public JobException addVendorCodeDesc(String msg)
    {
        if (this.vendorCodeDesc.isEmpty())
        {
            this.vendorCodeDesc = msg;
        }
        else
        {
            this.vendorCodeDesc += " > " + msg;
        }
        return this;
    }

    /**
     * Packs job class, position and internal code in decimal: ordinal 2, pos 5 and internal code
     * 17 give 2*10000 + 5*100 + 17 = 20517.
     */
    public final int getVendorCode(JobClass jobClass, JobPosition jobPos)
    {
        return jobClass.ordinal() * 10000 + jobPos.pos * 100 + this.internalErrorCode;
    }

    /**
     * Result looks like "<option> Position: <short description> > <vendor description>"; the
     * option name is present only when a debug option was set.
     */
    public String getVendorCodeDesc(JobPosition jobPos)
    {
        String msg = "Position: " + jobPos.getShortDescription() + " > " + this.vendorCodeDesc;

        if (this.debugOption != null)
        {
            msg = this.debugOption.name() + " " + msg;
        }

        return msg;
    }

    /**
     * Creates the MCDError with the job code, the fixed codeDesc, the packed vendor code and a
     * description tagged "[ErrId: job/vendor]". Returns null instead of throwing when the API
     * cannot create the error.
     */
    public final MCDError getError(JobClass jobClass, JobPosition jobPos, MCDJobApi jobApi)
    {
        MCDError error = null;
        try
        {
            int vCode = this.getVendorCode(jobClass, jobPos);
            String vCodeDesc = " [ErrId: " + this.code + "/" + vCode + "] " + this.getVendorCodeDesc(jobPos);

            error = jobApi.createError(this.code, this.codeDesc, vCode, vCodeDesc, 2051);
        }
        catch (MCDException e)
        {
            return null;
        }

        return error;
    }

    public final MCDError getError(JobClass jobClass, JobPosition jobPos, MCDJobApi jobApi, String logId)
    {
        MCDError error = null;
        try
        {
            int vCode = this.getVendorCode(jobClass, jobPos);
            String vCodeDesc = " [ErrId: " + this.code + "/" + vCode + "] " + this.getVendorCodeDesc(jobPos);

            // Same as the overload above, with the log id appended to the description.
            error = jobApi.createError(this.code, this.codeDesc, vCode, vCodeDesc + " logId: " + logId, 2051);
        }
        catch (MCDException e)
        {
            return null;
        }

        return error;
    }

    /**
     * Lets the caller choose the last createError argument, which the other two overloads fix at
     * 2051.
     */
    public final MCDError getError(JobClass jobClass, JobPosition jobPos, MCDJobApi jobApi, String logId,
            int severityDevice)
    {
        MCDError error = null;
        try
        {
            int vCode = this.getVendorCode(jobClass, jobPos);
            String vCodeDesc = " [ErrId: " + this.code + "/" + vCode + "] " + this.getVendorCodeDesc(jobPos);

            error = jobApi.createError(this.code, this.codeDesc, vCode, vCodeDesc + " logId: " + logId, severityDevice);
        }
        catch (MCDException e)
        {
            return null;
        }

        return error;
    }

    public final String getErrorAsString(JobClass jobClass, JobPosition jobPos)
    {
        // Uses the same codes and description as getError, but formats them through LoggingHelper
        // without calling the MCD API.
        return LoggingHelper.getMCDErrorAsString(2051, this.code, this.codeDesc,
                this.getVendorCode(jobClass, jobPos), this.getVendorCodeDesc(jobPos));
    }

    public int getInternalErrorCode()
    {
        return this.internalErrorCode;
    }

    /**
     * Returns the chained vendor description, not codeDesc.
     */
    @Override
    public String getMessage()
    {
        return this.vendorCodeDesc;
    }

    /**
     * Walks the current thread's stack from the innermost frame outward and returns the code of
     * the first class whose simple name has a JobErrorCodes entry; a HardReset frame gives 51713.
     * A nested class frame keeps its $ part and does not match its outer class.
     */
    private int getCode()
    {
        int jec = JobErrorCodes.AbstractSingleEcuJob; // default entry

        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (int i = 0; i < ste.length; i++)
        {
            String cl = ste[i].getClassName();
            int c = JobErrorCodes.getCode(cl.substring(cl.lastIndexOf(".") + 1, cl.length()));
            if (c != 0)
            {
                jec = c;
                break;
            }
        }

        return jec;
    }
}
