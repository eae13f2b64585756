/*
 * A job that copies each input parameter into a JVM system property named by a fixed prefix plus
 * the parameter's upper-cased short name. Static helpers then read those properties from anywhere
 * in the process. Strict mode is one such option, and handle rethrows the exception it is given
 * only when strict mode is true.
 */
package com.ixtatia.odxjobs.common;

import asam.d.MCDException;
import asam.d.MCDRequestParameter;

import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Diagnose job that stores its input parameters as debug options in the
 * system properties.
 * 
 * 
 */
public class MCD3_DebugOptions extends AbstractDiagJob {

	public static final String DEBUG_OPTION_PREFIX = "JOB_DEBUG_OPTION_";

	public enum DEBUG_OPTIONS {
		STRICT_MODE
	}

	@Override
	public void executeJobTask() throws JobException {
		log.info("Following Debug Options are set: " + getDebugOptions());
		Properties props = System.getProperties();
		try {
			// Each parameter overwrites any property of the same name. A failure reading a
			// parameter stops the loop and leaves the earlier ones set.
			for (int i = 0; i < inputParams.getCount(); i++) {

				MCDRequestParameter inputParam = inputParams.getItemByIndex(i);
				String sn = inputParam.getShortName().toUpperCase();
				String value = inputParam.getValue().getValueAsString();
				props.setProperty(DEBUG_OPTION_PREFIX.concat(sn), value);
				log.info("Setting Debug Option:" + DEBUG_OPTION_PREFIX.concat(sn).concat(" = ").concat(value));
				System.setProperties(props);
			}

		} catch (MCDException e) {
			throw new InternalJobException(e.getError());
		}
		log.info("Updated Debug Options: " + getDebugOptions());
	}

	public final static String getDebugOption(String key) {
		Properties props = System.getProperties();
		// Keys are upper-cased here as well, so "strict_mode" and "STRICT_MODE" find the same
		// option.
		return props.getProperty(DEBUG_OPTION_PREFIX.concat(key.toUpperCase()));
	}

	public final static boolean isStrictMode() {
		String value = getDebugOption(DEBUG_OPTIONS.STRICT_MODE.name());
		if (value == null) {
			return false;
		} else {
			// Boolean.valueOf accepts only "true", in any case. Any other text, such as "1" or
			// "yes", counts as false.
			return Boolean.valueOf(value);
		}
	}

	public static String getDebugOptions() {
		String debugOptions = "";
		Properties props = System.getProperties();
		@SuppressWarnings("unchecked")
		Enumeration<String> keys = (Enumeration<String>) props.propertyNames();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (key.startsWith(DEBUG_OPTION_PREFIX)) {
				// Builds "NAME: value" pairs joined by ", ". For example, the option
				// STRICT_MODE=true gives "STRICT_MODE: true".
				debugOptions += key.replaceAll(DEBUG_OPTION_PREFIX, "") + ": " + props.getProperty(key) + ", ";
			}
		}

		// Drops the separator left after the last pair.
		if (debugOptions.endsWith(", ")) {
			debugOptions = debugOptions.substring(0, debugOptions.length() - 2);
		}
		return debugOptions;
	}

	@Override
	public boolean isSetMcdErrorOnFail() {
		return false;
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.DiagJob;
	}

	/**
	 * Checks if strict mode is defined. If so then the given jobException is thrown as received.<br/>
	 * Otherwise nothing happens
	 * 
	 * @param jobException
	 * @throws JobException
	 */
	public final static void handle(final JobException jobException) throws JobException {
		if (isStrictMode()) {
			throw jobException;
		}
	}
}
