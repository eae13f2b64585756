package com.ixtatia.odxjobs.common.logging;

import asam.d.MCDError;
import asam.d.MCDException;
import asam.d.MCDJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponse;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResponses;
import asam.d.MCDResult;

import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.common.NegResponseResolver;
import com.ixtatia.odxjobs.common.utils.Converter;
import com.ixtatia.odxjobs.exception.JobException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * <br>
 * this class provides logging capabilities to our jobs: a logger configurable
 * via a properties file with a file handler, and optionally a handler for
 * output into the job info.</br>
 */
public class LoggingHelper {
	public final static String LOG_CONFIG_PATH = "LOG_CONFIG_PATH";
	public final static String LOG_CONFIG_NAME = "joblogging.properties";

	private StringBuilder loggingBuilder = null;
	public Logger log;
	private int blockCounter = 0;
	private boolean useBlockCounter = false;

	private JobInfoHandler jobInfoHandler = null;
	private Handler fileHandler = null;

	/**
	 * Each handler is switched off before removal and closed afterwards, which releases its file;
	 * the fields are nulled so a second call does nothing.
	 */
	public void removeHandlers() {
		try {
			log.fine("removing loggers");
			if (jobInfoHandler != null) {
				jobInfoHandler.setLevel(Level.OFF);
				log.removeHandler(jobInfoHandler);
				jobInfoHandler.close();
				jobInfoHandler = null;
			}
			if (fileHandler != null) {
				fileHandler.setLevel(Level.OFF);
				log.removeHandler(fileHandler);
				fileHandler.close();
				fileHandler = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param jobclass
	 * @param ecuName
	 * @param className
	 * @param link
	 * @param apiJobObject
	 * @param jobApi
	 */
	public LoggingHelper(final JobClass jobclass, final String ecuName, final String className,
			final MCDLogicalLink link, MCDJob apiJobObject, MCDJobApi jobApi) {

		// The delegated constructor runs first and strips stale job info handlers, so the one
		// added below is the only job info handler on this logger.
		this(jobclass.name() + "." + ecuName + "." + className);
		try {
			// Without a link no job info handler is created and output goes only to the file
			// handler, if any.
			if (link != null) {
				// forward INFO and above into the job info
				jobInfoHandler = new JobInfoHandler(apiJobObject, link, jobApi);
				// Only INFO and above reach the job info; finer records go to the file handler
				// only.
				jobInfoHandler.setLevel(Level.INFO);
				log.addHandler(jobInfoHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * important! this constructor does not add a job info handler.
	 * 
	 * @param loggerName
	 *          e.g. hardcoded name for user interface purposes
	 */
	public LoggingHelper(final String loggerName) {
		// get the loggingmanager
		LogManager manager = LogManager.getLogManager();
		// return an already existing logger with that specific name, if any
		log = manager.getLogger(loggerName);
		// if the logger did already exist, remove all job info handlers
		if (log != null) {
			Handler[] handlers = log.getHandlers();
			for (int i = 0; i < handlers.length; i++) {
				if (JobInfoHandler.class.isInstance(handlers[i])) {
					handlers[i].setLevel(Level.OFF);
					log.removeHandler(handlers[i]);
				}
			}
		} else { // otherwise create the logger
			log = Logger.getLogger(loggerName);
		}
		try {
			String logCfgPath = System.getenv(LOG_CONFIG_PATH);
			// Without the environment variable, existing file handlers are left attached and
			// nothing is read from disk.
			if (logCfgPath != null) {
				// no matter what, remove and close all existing filehandlers of the logger
				Handler[] handlers = log.getHandlers();
				for (int i = 0; i < handlers.length; i++) {
					if (FileHandler.class.isInstance(handlers[i])) {
						handlers[i].setLevel(Level.OFF);
						log.removeHandler(handlers[i]);
						handlers[i].close();
					}
				}

				// then create the new fileHandler according to the configuration
				// file and add it to the list of handlers

				File config = new File(logCfgPath + File.separator + File.separator + LOG_CONFIG_NAME);
				Properties props = new Properties();

				try (FileInputStream in = new FileInputStream(config)) {
					props.load(in);
				}

				log.fine("using config from properties file: " + config.getAbsolutePath());
				// this will throw an IllegalArgumentException if the level is not
				// configured correctly.
				Level level = Level.parse(props.getProperty(".level").trim());

				// With OFF neither the logger level nor a file handler is set, so the logger keeps
				// whatever level it already had.
				if (level != Level.OFF) {

					log.setLevel(level);

					String pattern = props.getProperty("java.util.logging.FileHandler.pattern");
					int limit = Integer.parseInt(props.getProperty("java.util.logging.FileHandler.limit", "1000000").trim());
					int count = Integer.parseInt(props.getProperty("java.util.logging.FileHandler.count", "1").trim());

					boolean append = Boolean.parseBoolean(props.getProperty(
							"java.util.logging.FileHandler.append", "true").trim());
					// The file name is the pattern with the logger name and ".log" appended, e.g.
					// pattern "logs/" and logger "A.Ecu.Job" give "logs/A.Ecu.Job.log"; limit
					// defaults to 1000000 bytes, count to 1 and append to true.
					fileHandler = new java.util.logging.FileHandler(pattern + loggerName + ".log", limit, count, append);
					fileHandler.setFormatter(new JobTextFormatter());
					fileHandler.setLevel(level);
					log.addHandler(fileHandler);
				}
			}
		} catch (Exception e) {
			log.severe("Could not read job logging properties."); //$NON-NLS-1$
			printStackTraceToLogfile(e, log, Level.SEVERE);
		}
	}

	/**
	 * log an exception on given level with specific messages recommended when
	 * resolving a JobException for outer world
	 * 
	 * @param level
	 * @param e
	 * @param jobClass
	 * @param jobPos
	 */
	public void logException(Level level, JobException e, JobClass jobClass, JobPosition jobPos) {
		String step = e.getClass().getSimpleName();
		// do not execute log-code if the logging level is not made for it.
		if (!log.isLoggable(level)) {
			return;
		}
		openLogBlock(step, level);
		log.log(level, e.getErrorAsString(jobClass, jobPos));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(stream);
		e.printStackTrace();
		e.printStackTrace(printStream);
		log.log(level, stream.toString());
		log.log(level, " "); //$NON-NLS-1$
		closeLogBlock(step, level);
	}

	/**
	 * log an exception on given level recommended when resolving any exception
	 * for outer world
	 * 
	 * @param level
	 * @param e
	 */
	public void logException(Level level, Exception e) {
		String step = ""; //$NON-NLS-1$
		// do not execute log-code if the logging level is not made for it.
		if (!log.isLoggable(level)) {
			return;
		}
		// MCD exceptions are described by their MCDError fields instead of the exception message,
		// which may be null for other exceptions.
		if (e instanceof MCDException) {
			step = "MCDException"; //$NON-NLS-1$
			openLogBlock(step, level);
			MCDException mcd = (MCDException) e;
			MCDError error = mcd.getError();
			logMCDError(level, error);

		} else {
			step = e.getClass().getName();
			openLogBlock(step, level);
			log.log(level, e.getMessage());
		}
		printStackTraceToLogfile(e, log, level);
		log.log(level, " "); //$NON-NLS-1$
		closeLogBlock(step, level);
	}

	/**
	 * logging helper:<br>
	 * writes the stack trace of the exception into the given logger, unlike
	 * e.printStackTrace() which is <b>not</b> in the context of the logger.
	 * 
	 * @param e
	 * @param log
	 */
	public static void printStackTraceToLogfile(final Exception e, final Logger log, final Level level) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(stream);
		e.printStackTrace(printStream);
		log.log(level, stream.toString());
	}

	/**
	 * logging helper: <br>
	 * prepares a MCDError for readable logging on given level
	 * 
	 * @param severity
	 * @param code
	 * @param codeDesc
	 * @param vendorCode
	 * @param vendorCodeDesc
	 * @return listing of all parameters of MCDError.
	 */
	public static String getMCDErrorAsString(final int severity, final int code, final String codeDesc,
			final int vendorCode, final String vendorCodeDesc) {
		StringBuffer errStr = new StringBuffer();
		errStr.append(" Severity: "); //$NON-NLS-1$
		switch (severity) {
		case 2052:
			errStr.append("eFATAL_ERROR"); //$NON-NLS-1$
			break;

		case 2051:
			errStr.append("eERROR"); //$NON-NLS-1$
			break;

		case 2050:
			errStr.append("eWARNING"); //$NON-NLS-1$
			break;

		case 2053:
			errStr.append("eTERMINATE"); //$NON-NLS-1$
			break;

		case 2049:
			errStr.append("eMESSAGE"); //$NON-NLS-1$
			break;

		// Severity codes other than the five listed print as "?".
		default:
			errStr.append("?"); //$NON-NLS-1$

		}

		errStr.append("\n\t\tCode: ").append(code) //$NON-NLS-1$
				.append(", CodeDescription: ").append(codeDesc) //$NON-NLS-1$
				.append("\n\t\tVendorCode: ").append(vendorCode) //$NON-NLS-1$
				.append(", VendorCodeDescription: ").append(vendorCodeDesc); //$NON-NLS-1$
		return errStr.toString();
	}

	/**
	 * logging a MCDError at given log level
	 * 
	 * @param level
	 * @param error
	 * @param msg
	 */
	@SuppressWarnings("nls")
	public void logMCDError(Level level, MCDError error, String msg) {
		// do not execute log-code if the logging level is not made for it.
		if (!log.isLoggable(level)) {
			return;
		}
		String mcdError = getMCDErrorAsString(error.getSeverity(), error.getCode(), error.getCodeDescription(),
				error.getVendorCode(), error.getVendorCodeDescription());
		if (msg != null) {
			msg = msg.concat(mcdError);
		} else {
			msg = mcdError;
		}
		// The MCD error text contains newlines; each line becomes a separate log record, and
		// StringTokenizer drops empty lines.
		StringTokenizer st = new StringTokenizer(msg, "\n");
		while (st.hasMoreTokens()) {
			log.log(level, st.nextToken());
		}
	}

	/**
	 * logging a MCDError at given log level
	 * 
	 * @param level
	 * @param error
	 */
	public void logMCDError(Level level, MCDError error) {
		// An empty prefix keeps the output identical to the error text alone.
		logMCDError(level, error, "");
	}

	/**
	 * logging a response parameter at given log level
	 * 
	 * @param level
	 * @param result
	 */
	public void logServiceResponse(Level level, MCDResult result) {
		// do not execute log-code if the logging level is not made for it.
		if (log.isLoggable(level)) {
			try {
				// Only the first response of the result is logged.
				log.log(level,
						getResponseParameterAsString(result.getResponses().getItemByIndex(0), level));
			} catch (MCDException e) {
				log.log(Level.WARNING,
						"unable to extract response content: " + e.getMessage());
			}
		}
	}

	/**
	 * logging a response parameter at given log level
	 * 
	 * @param level
	 * @param response
	 */
	public void logServiceResponse(Level level, MCDResponse response) {
		// do not execute log-code if the logging level is not made for it.
		if (log.isLoggable(level)) {
			log.log(level, getResponseParameterAsString(response, level));
		}
	}

	/**
	 * logging the request parameters at given log level
	 * 
	 * @param level
	 * @param mcdRequest
	 */

	public void logServiceRequest(Level level, MCDRequest mcdRequest) {
		// do not execute log-code if the logging level is not made for it.
		if (log.isLoggable(level)) {
			log.log(level, getRequestParameterAsString(mcdRequest, level));
		}
	}

	/**
	 * creates a string containing the response parameter of the given mcdresult
	 * 
	 * @param result
	 * @return response parameters
	 */
	public String getResponseParameterAsString(MCDResult result) {
		try {
			MCDResponseParameters rp = result.getResponses().getItemByIndex(0)
					.getResponseParameters();
			long count = rp.getCount();
			String s = ""; //$NON-NLS-1$
			// One line per top-level parameter; a null string from getParametersAsString adds
			// nothing but the separator.
			for (long index = 0; index < count; index++) {
				if (s.length() != 0) {
					s = s + "\n"; //$NON-NLS-1$
				}
				MCDResponseParameter param = rp.getItemByIndex(index);
				String paramString = getParametersAsString(param);
				if (paramString != null) {
					s = s + paramString;
				}
			}

			return s;
		} catch (Exception e) {
			// Errors are returned as text so callers can log the result without handling
			// exceptions.
			return "unable to extract response content: " + e.getMessage();
		}

	}

	public String getResponseParameterAsString(MCDResponse response, Level level) {
		if (!log.isLoggable(level)) {
			return ""; //$NON-NLS-1$
		}
		try {
			MCDResponseParameters rp = response.getResponseParameters();
			long count = rp.getCount();

			String s = ""; //$NON-NLS-1$
			for (long index = 0; index < count; index++) {
				if (s.length() != 0) {
					s = s + "\n"; //$NON-NLS-1$
				}
				MCDResponseParameter param = rp.getItemByIndex(index);
				// Each parameter is written straight to the log by logParameters as its own
				// record.
				logParameters(param, "", level);
			}
			return s;
		} catch (Exception e) {
			return "unable to extract response content: " + e.getMessage();
		}
	}

	public String getRequestParameterAsString(MCDRequest mcdRequest, Level level) {
		// do not execute log-code if the logging level is not made for it.
		if (!log.isLoggable(level)) {
			return ""; //$NON-NLS-1$
		}
		try {
			MCDRequestParameters rp = mcdRequest.getRequestParameters();
			long count = rp.getCount();

			String s = ""; //$NON-NLS-1$
			for (long index = 0; index < count; index++) {
				if (s.length() != 0) {
					s = s + "\n"; //$NON-NLS-1$
				}
				MCDRequestParameter param = rp.getItemByIndex(index);
				logRequestParameters(param, "", level);
			}
			return s;
		} catch (Exception e) {
			return "unable to extract request content: " + e.getMessage();
		}
	}

	public String getParametersAsString(MCDResponseParameter param) {
		String s = ""; //$NON-NLS-1$

		try {
			MCDResponseParameters rp = param.getParameters();
			long count = 0;
			if (rp != null) {
				count = rp.getCount();
			}
			String sn = param.getShortName();
			// check parameter type: skip constants and the parameter types 28674 / 28678
			int paramtyp = param.getDbObject().getMCDParameterType();

			// Constants and the two excluded parameter types contribute an empty string, so they
			// vanish from the flattened output.
			if (param.getDbObject().isConstant() || paramtyp == 28674 || paramtyp == 28678) {
				return s;
			}
			// structures are resolved recursively, otherwise append with shortname of parameter
			if (count > 0) {
				for (long index = 0; index < count; index++) {
					s += getParametersAsString(rp.getItemByIndex(index));
				}
			} else {
				s += sn + ": " + param.getValue().getValueAsString() + ";";
			}

		} catch (Exception e) {
			s = s + "unable to extract response content: " + e.getMessage(); //$NON-NLS-1$
		}
		return s;
	}

	/**
	 * log request parameter at given log level
	 * 
	 * @param param
	 * @param pre
	 * @param level
	 */
	private void logRequestParameters(MCDRequestParameter param, String pre, Level level) {
		try {
			MCDRequestParameters rp = param.getParameters();
			String s = pre;

			long count = 0;
			if (rp != null) {
				count = rp.getCount();
			}
			String sn = param.getShortName();
			// check parameter type: skip constants and the parameter type 28674
			int paramtyp = param.getDbObject().getMCDParameterType();
			// Only one parameter type is excluded for requests, whereas responses also exclude
			// 28678.
			if (param.getDbObject().isConstant() || paramtyp == 28674) {
				return;
			}
			// structures are logged with their shortname, then their children indented
			if (count > 0) {
				log.log(level, s + sn);
				for (long index = 0; index < count; index++) {
					// Each nesting level adds one tab to the prefix, so children appear indented
					// under their parent's short name.
					logRequestParameters(rp.getItemByIndex(index), pre + "\t", level);
				}
			} else {
				// A parameter whose value cannot be read aborts with a warning here, unlike
				// responses, which log "no value available".
				log.log(level, s + sn + ": " + param.getValue().getValueAsString());
			}

		} catch (Exception e) {
			log.warning("unable to extract request content: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * log parameter at given log level
	 * 
	 * @param param
	 * @param pre
	 * @param level
	 */
	private void logParameters(MCDResponseParameter param, String pre, Level level) {
		try {
			MCDResponseParameters rp = param.getParameters();
			String s = pre;

			long count = 0;
			if (rp != null) {
				count = rp.getCount();
			}
			String sn = param.getShortName();
			// check parameter type: skip constants and the parameter types 28674 / 28678
			int paramtyp = param.getDbObject().getMCDParameterType();
			if (param.getDbObject().isConstant() || paramtyp == 28674 || paramtyp == 28678) {
				return;
			}
			// structures are logged with their shortname, then their children indented
			if (count > 0) {
				log.log(level, s + sn);
				for (long index = 0; index < count; index++) {
					logParameters(rp.getItemByIndex(index), pre + "\t", level);
				}
			} else {
				// The fallback keeps the parameter line in the log even when the value cannot be
				// read.
				String value = ""; //$NON-NLS-1$
				try {
					value = param.getValue().getValueAsString();
				} catch (Exception e) {
					value = "no value available"; //$NON-NLS-1$
				}
				log.log(level, s + sn + ": " + value); //$NON-NLS-1$
			}

		} catch (Exception e) {
			log.warning("unable to extract response content: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * convert the first response message of the result to a string in brackets.
	 * 
	 * @param result
	 * @return string representation of response, <tt>[Response empty!]</tt> or
	 *         <tt>[Error retrieving response - msg]</tt>
	 */
	public static final String getResponsePdu(MCDResult result) {
		try {
			if (result.getResponses().getCount() == 0) {
				return "[Response empty!]";
			} else {
				return "["
						+ result.getResponses().getItemByIndex(0).getResponseMessage()
								.getValueAsString() + "]";
			}
		} catch (MCDException e) {
			return "[Error retrieving response - " + e.getMessage() + "]";
		}
	}

	public final void logRx(MCDLogicalLink link, MCDResult result, Level level) {
		try {
			String serviceShortName = result.getServiceShortName();
			MCDResponses mcdResponses = result.getResponses();

			if (mcdResponses.getCount() == 0) {
				// This message is always logged at INFO, not at the requested level.
				log.info("No response for service " + serviceShortName + " available!");
			} else {

				MCDResponse resp = result.getResponses().getItemByIndex(0);
				byte[] responseMsg = resp.getResponseMessage().getBytefield();
				// 0x7F: negative response, NRC in the third byte
				if (responseMsg[0] == 0x7F) {
					String st = "\tNegative Response from ECU ["
							+ resp.getResponseMessage().getValueAsString() + "] ("
							+ NegResponseResolver.getNrcDescription(link, responseMsg[2]) + ")";
					log.log(level, st);
				} else {
					log.log(level, "\tPositive Response from ECU " + getResponsePdu(result));
				}
			}
		} catch (Exception e) {
			logException(level, e);

		}
	}

	/**
	 * simply logs the request in the format "shortServiceName" followed by the
	 * PDU bytes (no response)
	 * 
	 * @param req
	 *          mcd based PDU-Object
	 * @param level
	 *          specifies when the entry is being logged
	 */
	public final void logTx(MCDRequest req, Level level) {
		// first check if the system is configured to log code at that level
		if (!log.isLoggable(level)) {
			return;
		}
		try {
			byte[] pdu = req.getPDU().getBytefield();
			if (loggingBuilder == null) {
				// The builder is reused across calls; capacity assumes about three characters per
				// PDU byte plus 100 for the short name, e.g. an 8 byte PDU reserves 124.
				loggingBuilder = new StringBuilder(pdu.length * 3 + 100);
			} else {
				loggingBuilder.setLength(0);
				loggingBuilder.ensureCapacity(pdu.length * 3 + 100);
			}
			loggingBuilder.append(req.getDbObject().getShortName());
			loggingBuilder.append(" ");
			Converter.getByteArrayAsStringBuilder(pdu, loggingBuilder);
			log.log(level, loggingBuilder.toString());
		} catch (Exception e) {
			log.log(level, "Could not log Tx message --> " + e.toString());
		}
	}

	/**
	 * Use this method to open a block; the log statement starts with ">>>>> ".
	 * Close the block with closeLogBlock(String name, Level level).
	 */
	public void openLogBlock(String name, Level level) {
		if (useBlockCounter) {
			log.log(level, ">>>>> " + name + " {" + " " + blockCounter);
		} else {
			log.log(level, ">>>>> " + name + " {");
		}
		// The counter moves even when it is not printed, so every openLogBlock must be paired with
		// a closeLogBlock to keep the depth balanced.
		blockCounter++;
	}

	/**
	 * Use this method for closing a block if you opened one with:
	 * openLogBlock(String name, Level level)
	 */
	public void closeLogBlock(String name, Level level) {
		// The counter is decremented before printing so the closing line shows the same number as
		// its opening line: open at 0 prints 0 and leaves 1, and the matching close goes back to 0
		// and prints 0.
		blockCounter--;
		if (useBlockCounter) {
			log.log(level, "} " + blockCounter + " " + name);
		} else {
			log.log(level, "}");
		}
	}

	public void closeLogBlock(Level level) {
		closeLogBlock("", level);
	}

	public static File getLogPath() {
		String logCfgPath = System.getenv(LOG_CONFIG_PATH);
		File f = null;
		if (logCfgPath == null) {
			return null;
		}
		try {
			File config = new File(logCfgPath + File.separator + File.separator
					+ LOG_CONFIG_NAME);
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(config)) {
				props.load(in);
			}
			String pattern = props.getProperty("java.util.logging.FileHandler.pattern");
			// Returns the configured pattern, without the logger name and ".log" suffix added in
			// the constructor; null if the variable is unset, the file cannot be read or the
			// pattern is missing.
			f = new File(pattern);
		} catch (Exception e) {}

		return f;
	}

}
