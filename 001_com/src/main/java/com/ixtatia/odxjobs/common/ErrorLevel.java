package com.ixtatia.odxjobs.common;

import asam.d.MCDException;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;

public final class ErrorLevel {

	private static final String INPUT_PARAM_ERROR_LEVEL = "ErrorLevel";
	public static final String ALL = "ALL";
	public static final String NONE = "NONE";
	public static final String ERROR = "Error";

	private ErrorLevel () {
		
	}
	/**
	 * Check if the error level is set to ALL
	 * @return
	 */
	public static boolean isAll(final MCDRequestParameters inputParams) {
		// Null parameters, a missing ErrorLevel or a failed lookup counts as neither ALL nor NONE.
		String level = getErrorLevel(inputParams);
		if (level == null) {
			return false;
		} else {
			return ALL.equalsIgnoreCase(level);
		}
	}

	/**
	 * Check if the error level is set to NONE
	 * @return
	 */
	public static boolean isNone(final MCDRequestParameters inputParams) {
		String level = getErrorLevel(inputParams);
		if (level == null) {
			return false;
		} else {
			return NONE.equalsIgnoreCase(level);
		}
	}

	
	
	/**
	 * get the current inputparame Eerrorlevel 
	 * @return
	 */
	private static String getErrorLevel(final MCDRequestParameters inputParams) {
		if (inputParams == null) {
			return null;
		} else {
			try {
				// Any MCDException from the lookup yields null instead of an error.
				MCDRequestParameter errorLevel = inputParams.getItemByName(INPUT_PARAM_ERROR_LEVEL);
				return errorLevel.getValue().getValueAsString();
			} catch (MCDException e) {
				return null;
			}
		}
	}
}
