package com.ixtatia.odxjobs.common;

import asam.d.MCDDiagComPrimitive;
import asam.d.MCDException;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResult;

import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.util.logging.Level;

/**
 * Runs the primitive named by input "Execute_Job" on mcdLink, fills its request from job inputs by
 * short name, and copies its first response back into job outputs by short name.
 */
public class CallJob extends AbstractDiagJob {

	private MCDRequestParameters requestParams = null;
	private MCDResponseParameters resultResponseParameters = null;
	private JobException setParameterException = null;
	private MCDResult result = null;
	String diagComPrimitiveName = "unknown";

	@Override
	public void executeJobTask() throws JobException {

		try {

			diagComPrimitiveName = inputParams.getItemByName("Execute_Job")
					.getValue().getUnicode2string();

			MCDDiagComPrimitive diagComPrimitive = mcdLink
					.createDiagComPrimitiveByName(diagComPrimitiveName);

			requestParams = diagComPrimitive.getRequest().getRequestParameters();

			// Iteration through requestParameter of Globals PDX
			for (int i = 0; i < requestParams.getCount(); i++) {
				MCDRequestParameter requestParam = requestParams
						.getItemByIndex(i);
				String indexShortName = requestParam
						.getShortName();
				// A request parameter without a same-named input keeps its default; every miss is
				// logged, only the first is kept.
				try {
					// Requesting Value of Inputparameter with shortname of requestParameter of Globals PDX 	
					requestParams.getItemByIndex(i)
							.setValue(
									inputParams.getItemByName(indexShortName)
											.getValue());
				} catch (MCDException e) {
					if (setParameterException == null) {
						setParameterException = new InternalJobException(
								e.getError());
					}
					lh.logException(
							Level.WARNING,
							new InternalJobException(e)
									.addVendorCodeDesc(
											"Error setting input parameter with shortname "
									+ indexShortName
									+ ", cause shortname was not found in Authoring PDX"));
				}
			}
			logInputParams();

			// Read before execution so that on failure every job output can be marked with a
			// warning.
			long count = responseParameters.getCount();

			try {
				//Executes the previously filled Service
				result = comObject.executeService(diagComPrimitive);
			} catch (JobException je) {
				// Each output gets a warning error before the exception is rethrown with the
				// primitive name.
				for (int i = 0; i < count; i++) {
					MCDResponseParameter outputParam = responseParameters
							.getItemByIndex(i);
					outputParam.setError(createWarning(
							"Could not set output parameter: " + outputParam
									.getShortName()));
				}
				throw je.addVendorCodeDesc(
						"Error setting output parameters while executing service: "
								+ diagComPrimitiveName);
			}

			// Only the first response is read.
			resultResponseParameters = result.getResponses().getItemByIndex(0)
					.getResponseParameters();

			// Iteration through responseParameterss of Globals PDX
			for (int i = 0; i < count; i++) {
				MCDResponseParameter outputParam = responseParameters
						.getItemByIndex(i);
				String indexShortName = outputParam
						.getShortName();
				try {
					// Requesting Value of Outputparameter with shortname of responseParameter of Globals PDX 
					responseParameters.getItemByIndex(i).setValue(
							resultResponseParameters.getItemByName(
									indexShortName).getValue());
				} catch (MCDException e) {
					if (setParameterException == null) {
						setParameterException = new InternalJobException(
								e.getError());
					}
					lh.logException(
							Level.WARNING,
							new InternalJobException(e)
									.addVendorCodeDesc(
											"Error setting output parameter with shortname "
									+ indexShortName
									+ ", cause shortname was not found in Authoring PDX"));
				}
			}
			logOutputParams();

			// Missing parameters are fatal only in strict mode; otherwise they are just logged at
			// WARNING.
			if ((setParameterException != null)
					&& (MCD3_DebugOptions.isStrictMode())) {

				throw new InternalJobException(setParameterException)
						.addVendorCodeDesc(


								"In- or output parameter are not set correct. Please see logfile for details!");

			}

		} catch (MCDException e) {
			throw new InternalJobException(e.getError())
					.addVendorCodeDesc("Error reading in- or output parameters for "
							+ diagComPrimitiveName);
		}

	}

	/**
	 * Logs the common input parameters of Authoring PDX and Globals PDX as a
	 * comma seperated list in a String object
	 * 
	 * @throws JobException
	 *             Error while loging input parameters
	 */
	private void logInputParams() throws JobException {
		try {
			// Logs at WARNING whenever a parameter failed, even when FINE is off.
			if (log.isLoggable(Level.FINE) || setParameterException != null) {

				Level logLevel = Level.FINE;
				if (setParameterException != null) {
					logLevel = Level.WARNING;
				}

				String logStr;

				logStr = "Available input parameters given from Authoring PDX are: ";
				for (String inputTmp : inputParams.getNames()) {
					logStr += inputTmp + ", ";
				}
				// Drops the trailing ", ", e.g. "…are: a, b, " becomes "…are: a, b"; with no names
				// the label's ": " is cut instead.
				log.log(logLevel, logStr.substring(0, logStr.length() - 2));

				logStr = "Available input parameters given in Globals PDX are: ";
				for (String inputTmp : requestParams.getNames()) {
					logStr += inputTmp + ", ";
				}
				log.log(logLevel, logStr.substring(0, logStr.length() - 2));
			}
		} catch (MCDException e) {
			throw new InternalJobException(e.getError())
					.addVendorCodeDesc("Error while loging input parameters");
		}
	}

	/**
	 * Logs the common output parameters of Authoring PDX and Globals PDX as a
	 * comma seperated list in a String object
	 * 
	 * @throws JobException
	 *             Error while loging output parameters
	 */
	private void logOutputParams() throws JobException {
		// Called only after a successful execution, since resultResponseParameters is set only
		// then.
		try {
			if (log.isLoggable(Level.FINE) || setParameterException != null) {

				Level logLevel = Level.FINE;
				if (setParameterException != null) {
					logLevel = Level.WARNING;
				}

				String logStr;

				logStr = "Available output parameters given from Authoring PDX are: ";
				for (String outputTmp : resultResponseParameters.getNames()) {
					logStr += outputTmp + ", ";
				}
				log.log(logLevel, logStr.substring(0, logStr.length() - 2));

				logStr = "Available output parameters given in Globals PDX are: ";

				for (String outputTmp : responseParameters.getNames()) {
					logStr += outputTmp + ", ";
				}
				log.log(logLevel, logStr.substring(0, logStr.length() - 2));
			}
		} catch (MCDException e) {
			throw new InternalJobException(e.getError())
					.addVendorCodeDesc("Error while loging output parameters");
		}
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.DiagJob;
	}
}
