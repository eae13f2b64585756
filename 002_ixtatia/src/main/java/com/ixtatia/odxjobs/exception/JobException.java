/*
 * Carries an internal error code and a growing description, and turns them into an MCD error or a
 * log string for a job class and position. getVendorCode packs three numbers into one decimal
 * code, which getError and getErrorAsString both pair with the fixed top-level code and
 * description.
 */
package com.ixtatia.odxjobs.exception;

import asam.d.MCDError;
import asam.d.MCDException;
import asam.d.MCDJobApi;

import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.logging.LoggingHelper;

/**
 * Is thrown by job implementations whenever an abnormal job state should be
 * signaled.
 */
public class JobException extends Exception {

	private static final int code = 0xca00; // JobError occured
	private static final String codeDesc = "JobError occured ";
	protected int internalErrorCode = OdxJobErrorCodes.ErrorCOMMON_ERROR.getCode();
	protected String vendorCodeDesc = "";
	
	protected JobException() {
	}

	/**
	 * Adding "a" and then "b" gives "a > b"; returning this allows chained calls.
	 */
	public JobException addVendorCodeDesc(String description) {
		if (vendorCodeDesc.isEmpty()) {
			vendorCodeDesc = description;
		} else {
			vendorCodeDesc += " > " + description;
		}
		return this;
	}
	public final int getVendorCode(JobClass jobClass, JobPosition diePosition) {
		// Ordinal 2, pos 3 and internal code 45 give 20345; the parts stay apart only while the
		// internal code and pos are each below 100.
		return jobClass.ordinal() * 10000  + diePosition.pos * 100 + internalErrorCode ;
	}

	public String getVendorCodeDesc(JobPosition diePosition) {
		return "Position: " + diePosition.getShortDescription() + " > " + vendorCodeDesc;
	}

	public final MCDError getError(JobClass jobClass, JobPosition diePosition,
			MCDJobApi jobApi) {
		try {
			int vendorCode = getVendorCode(jobClass, diePosition);
			return jobApi.createError(JobException.code,
					JobException.codeDesc, vendorCode, vendorCode + " " + getVendorCodeDesc(diePosition),
					2051);
		} catch (MCDException e) {
			// A failed creation yields null instead of an exception, so callers must check for
			// null.
			return null;
		}
	}

	public final String getErrorAsString(JobClass jobClass, JobPosition diePosition) {
			return LoggingHelper.getMCDErrorAsString(2051,
		               JobException.code, JobException.codeDesc, getVendorCode(jobClass,diePosition), getVendorCodeDesc(diePosition));
	}

	public int getInternalErrorCode() {
		return internalErrorCode;
	}

	@Override
	public String getMessage() {
		return vendorCodeDesc;
	}
	
}
