package com.ixtatia.odxjobs.exception;

import asam.d.MCDError;

/**
 * Signals a parameter is not available on MCDRequest
 * 
 */
public class ParameterNotAvailableException extends JobException {

	private MCDError error = null;

	/**
	 * The given error is kept as is, and the internal code stays COMMON_ERROR.
	 */
	public ParameterNotAvailableException(MCDError error) {
		this.error = error;
	}
	
	public final MCDError getError() {
		return error;
	}

}
