/*
 * Runs a diagnostic job against one ECU logical link through the MCD job API, leaving the job's
 * actual work to subclasses. execute resets the per-run fields and builds a logging helper from
 * the link's ECU database entry. It then creates a job result holding one response, calls
 * executeJobTask and turns any failure into that result's error. In its finally block it restores
 * changed communication parameters, reports an execution state, sends the final result and logs
 * the run time. The com-parameter list is shared: addComParam queues entries, setComParameter
 * writes them to the interface and records original values, and resetComParams writes those
 * originals back after the task.
 */
package com.ixtatia.odxjobs.common;

import asam.d.MCDAccessKey;
import asam.d.MCDDbDiagTroubleCode;
import asam.d.MCDDbEcu;
import asam.d.MCDDbEcuBaseVariant;
import asam.d.MCDDbEcuVariant;
import asam.d.MCDDbFunctionalGroup;
import asam.d.MCDDbResponse;
import asam.d.MCDDiagComPrimitive;
import asam.d.MCDError;
import asam.d.MCDException;
import asam.d.MCDInterval;
import asam.d.MCDJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDProtocolParameterSet;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponse;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResponses;
import asam.d.MCDResult;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.comparam.ComParam;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.logging.LoggingHelper;
import com.ixtatia.odxjobs.common.services.uds.UdsDiagServices;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.softing.dts.DtsDbLocation;
import com.softing.dts.DtsJobApi;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply executeJobTask, getJobClass and isSetMcdErrorOnFail. Every per-run field is
 * reinitialised at the start of execute, so values from an earlier run are not carried into the
 * next one.
 */
public abstract class AbstractSingleEcuJob {

	/**
	 * Prefix for retriveFileFromJar lookups; for example, the name "a.bin" is searched on the
	 * class loader as "res/a.bin".
	 */
	public static final String resourcePath = "res/";

	protected MCDResult jobResult;
	protected MCDResponses responses;
	protected MCDResponse response;
	protected MCDResponseParameters responseParameters;
	protected MCDJob apiJobObject;
	protected MCDJobApi jobApi;
	protected MCDLogicalLink mcdLink;
	protected MCDRequestParameters inputParams;
	protected boolean isPositive;
	protected String jobVersion;
	/**
	 * Last progress value passed to the job API. setProgress skips a call whose truncated value
	 * matches it; execute sets it to 1, so a first report of 1 is not sent.
	 */
	protected short previousProgess;
	/**
	 * Stays null until execute builds it, so logging helpers in this class are meant to run only
	 * from within execute.
	 */
	public LoggingHelper lh;
	protected Logger log;

	/**
	 * Opens the outermost log block when execute starts and closes it when execute ends.
	 */
	public static final JobPosition JOBPOS_BEGIN = new JobPosition(0,
			"job started", "job started");

	/**
	 * Built in execute only after lh is final, so it always logs through the same helper as the
	 * job.
	 */
	protected ComObject comObject;
	private JobPosition jobPos;
	/**
	 * Com parameters this run has changed, at most one per name compared case-insensitively; each
	 * keeps the value to restore in resetComParams.
	 */
	private ArrayList<ComParam> comParams;

	public abstract JobClass getJobClass();

	/**
	 * When this returns false, a failed task is only logged; the result then carries no error, so
	 * the job is reported as positive.
	 */
	public abstract boolean isSetMcdErrorOnFail();

	public JobPosition getJobPosition() {
		return this.jobPos;
	}

	/**
	 * Opens a log block named after the position. The text is posted as job info only when INFO
	 * logging is off. Failures are logged as warnings and never thrown.
	 */
	public void setJobPosition(JobPosition pos) {
		try {
			this.jobPos = pos;
			this.lh.openLogBlock(pos.toString(), Level.INFO);
			if (!this.lh.log.isLoggable(Level.INFO))
				this.jobApi.setJobInfo(this.mcdLink, this.apiJobObject,
						pos.toString());
		} catch (Exception e) {
			this.lh.logException(Level.WARNING, e);
		}
	}

	/**
	 * Closes the block opened for the same position; the suffix is appended without a separating
	 * space.
	 */
	public void setJobPositionEnd(JobPosition pos) {
		try {
			this.lh.closeLogBlock(pos.toString(), Level.INFO);
			if (!this.lh.log.isLoggable(Level.INFO))
				this.jobApi.setJobInfo(this.mcdLink, this.apiJobObject,
						pos.toString() + "successfull finished");
		} catch (Exception e) {
			this.lh.logException(Level.WARNING, e);
		}
	}

	public static final InputStream retriveFileFromJar(String name)
			throws FileNotFoundException {
		return retriveFileFromJar(AbstractSingleEcuJob.class, name);
	}

	/**
	 * Uses the given class's loader, so a subclass in another archive can load resources packaged
	 * with it; the caller owns and must close the returned stream.
	 */
	public static final InputStream retriveFileFromJar(Class c, String name)
			throws FileNotFoundException {
		ClassLoader cl = c.getClassLoader();
		InputStream is = cl.getResourceAsStream(resourcePath + name);
		if (is == null) {
			throw new FileNotFoundException("file " + resourcePath + name
					+ " not found in jarfile");
		}
		return is;
	}

	/**
	 * Logs only Java and OS system properties at FINE level; no manifest is read, despite the
	 * catch message.
	 */
	public void logManifestInfo() {
		try {
			this.log.fine("VM-Version:" + System.getProperty("java.version")
					+ " os:" + System.getProperty("os.name"));
			this.log.fine("classpath:" + System.getProperty("java.class.path"));
			this.log.fine("JavaHome:" + System.getProperty("java.home"));
		} catch (Exception e) {
			this.log.fine("unable to access manifest file for Jobversion information "
					+ e.getMessage());
			this.lh.logException(Level.FINEST, e);
		}
	}

	/**
	 * Entry point called by the job API. It stores the handler, link and job object for the
	 * helpers, runs the task, and sends exactly one final result from its finally block whether
	 * the task succeeds or fails.
	 */
	public void execute(MCDRequestParameters inputParameters,
			MCDJobApi jobHandler, MCDLogicalLink link, MCDJob apiObject)
			throws MCDException {
		// Resets all per-run state first, so a reused instance starts at the begin position with
		// an empty com-parameter list.
		this.jobResult = null;
		this.responses = null;
		this.response = null;
		this.responseParameters = null;
		this.isPositive = false;
		this.jobVersion = "not set";
		this.previousProgess = 1;

		this.comObject = null;
		this.jobPos = JOBPOS_BEGIN;
		this.comParams = new ArrayList<>();

		this.jobApi = jobHandler;
		this.mcdLink = link;
		this.apiJobObject = apiObject;
		this.inputParams = inputParameters;

		// Read again in logStatistics at the end of the run.
		long startTime = System.currentTimeMillis();
		try {
			// The name is chosen by ECU object type. For 1156 the object is itself the base
			// variant, for 1162 the functional group's own name is used, and any other type is
			// taken as a variant whose base variant is read. Types other than 1162 then get the
			// base variant's name, or "NoBaseVariant" if none. An MCDException leaves the last
			// value set.
			String baseVariant = "unknown";
			MCDDbEcuBaseVariant ecuBaseVariant = null;
			try {
				MCDDbEcu dbEcu = link.getDbObject().getDbLocation().getDbECU();
				baseVariant = dbEcu.getShortName();
				if (dbEcu.getObjectType() == 1156) {
					ecuBaseVariant = (MCDDbEcuBaseVariant) dbEcu;
				} else if (dbEcu.getObjectType() == 1162) {
					baseVariant = ((MCDDbFunctionalGroup) dbEcu).getShortName();
				} else {
					ecuBaseVariant = ((MCDDbEcuVariant) dbEcu)
							.getDbEcuBaseVariant();
				}
				if (dbEcu.getObjectType() != 1162) {
					baseVariant = ecuBaseVariant == null ? "NoBaseVariant"
							: ecuBaseVariant.getShortName();
				}
			} catch (MCDException ex) {
			}
			// When no base variant was found, getRevisonInfo catches the resulting failure and
			// logs "?.?.?".
			this.lh = new LoggingHelper(getJobClass(), baseVariant,
					apiObject.getDbObject().getShortName(), this.mcdLink,
					this.apiJobObject, this.jobApi);
			this.log = this.lh.log;
			this.log.info(" ODX version: " + getRevisonInfo(ecuBaseVariant));
			setJobPosition(JOBPOS_BEGIN);
			logManifestInfo();
		} catch (Exception e) {
			// Setup failed. The message is posted as job info, and if no helper exists yet a
			// fallback one is created so every later step can still log.
			if (this.jobApi != null) {
				this.jobApi.setJobInfo(link, this.apiJobObject,
						e.getMessage() + " Logging not active.");
			}
			if (this.lh == null) {
				// the job still runs and sends its result, with a logger named after its class
				this.lh = new LoggingHelper(getClass().getName());
				this.log = this.lh.log;
			}
		}
		this.comObject = new ComObject(link, this.lh);

		logInputParameter(inputParameters);

		logLocationInfo();
		// Creates the result before the task runs, so subclasses can fill output parameters with
		// addJobResponse; if creation fails, a result carrying the error is built instead.
		createJobResult(jobHandler, link);
		// Catch order matters: JobException and MCDException keep their own error data, while any
		// other Exception is wrapped. Each branch returns, but the finally block still runs and
		// sends the result.
		try {
			executeJobTask();
		} catch (JobException e) {
			if (isSetMcdErrorOnFail()) {
				this.jobResult.setError(e.getError(getJobClass(),
						getJobPosition(), jobHandler));
			}
			this.lh.logException(Level.SEVERE, e, getJobClass(),
					getJobPosition());
			return;
		} catch (MCDException e) {
			if (isSetMcdErrorOnFail()) {
				this.jobResult.setError(e.getError());
			}
			this.lh.logMCDError(Level.SEVERE, e.getError());
			return;
		} catch (Exception ex) {
			JobException je = new InternalJobException(ex);
			if (isSetMcdErrorOnFail()) {
				this.jobResult.setError(je.getError(getJobClass(),
						getJobPosition(), jobHandler));
			}
			this.lh.logException(Level.SEVERE, je, getJobClass(),
					getJobPosition());
			return;
		} catch (Error ex) {
			JobException je = new InternalJobException(new Exception(
					ex.toString()));
			je.setStackTrace(ex.getStackTrace());

			if (isSetMcdErrorOnFail()) {
				this.jobResult.setError(je.getError(getJobClass(),
						getJobPosition(), jobHandler));
			}
			this.lh.log.severe("Error detected");
			this.lh.logException(Level.SEVERE, je, getJobClass(),
					getJobPosition());
			return;
		} finally {
			resetComParams();
			if (this.jobResult.hasError()) {
				this.lh.logMCDError(Level.SEVERE, this.jobResult.getError());
				setExecutionState(jobHandler, 25350);

				this.log.severe("Error occurred during job execution!");
			} else {
				setExecutionState(jobHandler, 25353);

				this.log.info("Job successfully finished!");
			}
			try {
				jobHandler.sendFinalResult(this.jobResult);
			} catch (MCDException e) {
				this.lh.logMCDError(Level.SEVERE, e.getError(),
						"Error sending final result");

				throw e;
			}
			logStatistics(startTime);

			setJobPositionEnd(JOBPOS_BEGIN);
			if (this.lh.log != null) {
				this.lh.removeHandlers();
			}
		}
	}

	/**
	 * Builds the version string from the first database location of the base variant; for example
	 * major 2, minor 1, revision 0 gives "2.1.0". Any failure, including a null variant or a
	 * location of another class, keeps "?.?.?".
	 */
	private String getRevisonInfo(MCDDbEcuBaseVariant ecuBaseVariant)
			throws MCDException {
		String odxVersion = "?.?.?";
		try {
			DtsDbLocation dtsDbLocation = (DtsDbLocation) ecuBaseVariant
					.getDbLocations().getItemByIndex(0L);

			long major = dtsDbLocation.getVersion().getMajor();
			long minor = dtsDbLocation.getVersion().getMinor();
			long revision = dtsDbLocation.getVersion().getRevision();

			odxVersion = major + "." + minor + "." + revision;
		} catch (Exception ex) {
		}
		return odxVersion;
	}

	/**
	 * Splits the elapsed milliseconds by repeated modulo and division; for example 3723456 ms
	 * gives 456 ms, then 3723 s gives 3 s, then 62 min gives 2 min, then 1 h, logged as "1h 2m 3s
	 * 456ms". Hours wrap at 24.
	 */
	protected void logStatistics(long startTime) {
		try {
			long ms = System.currentTimeMillis() - startTime;
			int milli = (int) (ms % 1000L);
			ms /= 1000L;
			byte sec = (byte) (ms % 60L);
			ms /= 60L;
			byte min = (byte) (ms % 60L);
			ms /= 60L;
			byte h = (byte) (ms % 24L);
			this.log.info("Job duration: " + h + "h " + min + "m " + sec + "s "
					+ milli + "ms");
		} catch (Exception e) {
		}
	}

	/**
	 * An interrupt ends the sleep early and is otherwise ignored.
	 */
	public void wait(int ms, Level level) {
		this.lh.log.log(level, "waiting for " + ms + " ms");
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * A null request logs nothing. A PDU string longer than 100 characters is logged as its first
	 * 15 characters, "...", and its last 15, so a 120-character PDU shows 33 characters inside the
	 * brackets.
	 */
	protected void logRequest(MCDRequest request) {
		try {
			String msg = "Request PDU: [";
			if (request == null) {
				return;
			}
			String reqPdu = request.getPDU().getValueAsString();
			if (reqPdu.length() <= 100) {
				this.log.info(msg.concat(reqPdu).concat("]"));
			} else {
				msg = msg.concat(reqPdu.substring(0, 15));
				msg = msg.concat("...");
				msg = msg.concat(reqPdu.substring(reqPdu.length() - 15,
						reqPdu.length()));
				msg = msg.concat("]");
				this.log.info(msg);
			}
		} catch (MCDException e) {
			this.log.warning("Error logging request message!");
		}
	}

	/**
	 * Does nothing for handlers that are not DtsJobApi. A failure is logged as a warning and never
	 * thrown, so execute continues to send the result.
	 */
	protected void setExecutionState(MCDJobApi jobHandler, int state) {
		if (!(jobHandler instanceof DtsJobApi)) {
			return;
		}
		DtsJobApi dtsJobApi = (DtsJobApi) jobHandler;
		try {
			// throws if the runtime's DtsJobApi lacks setExecutionState(int)
			DtsJobApi.class.getMethod("setExecutionState",
					new Class[] { int.class });
			dtsJobApi.setExecutionState(state);

			// Three known states are logged by name, and 25355 and 25350 at SEVERE; any other
			// state is logged as its number.
			switch (state) {
			case 25353:
				this.log.info("Execution State = " + "eALL_POSITIVE");
				break;
			case 25355:
				this.log.severe("Execution State = " + "eALL_NEGATIVE");
				break;
			case 25350:
				this.log.severe("Execution State = " + "eALL_FAILED");
				break;
			default:
				this.log.info("Execution State = " + state);
			}
		} catch (Exception e) {
			this.log.warning("Could not set execution state!");
			this.lh.logException(Level.WARNING, e);
		}
	}

	public abstract void executeJobTask() throws MCDException, JobException,
			Exception;

	/**
	 * Creates a result with one response for the link's database location and caches its
	 * parameters for addJobResponse. On failure, a second result is created with a different final
	 * argument and an error whose description includes the failure text.
	 */
	private void createJobResult(MCDJobApi jobHandler, MCDLogicalLink link)
			throws MCDException {
		try {
			this.jobResult = this.apiJobObject.createResult(1794, 0, "", 0, "",
					0);

			this.responses = this.jobResult.getResponses();
			this.response = this.responses.add(
					link.getDbObject().getDbLocation(), true);
			this.responseParameters = this.response.getResponseParameters();
		} catch (MCDException e) {
			String vendorCodeDescription = getMCDError(
					"Fehler beim Erstellen des JobResults: ", e);
			this.jobResult = this.apiJobObject.createResult(1794, 0, "", 0, "",
					2051);
			this.jobResult.setError(jobHandler.createError(53315, "",
					788529152, vendorCodeDescription, 2051));
		} catch (Exception e) {
			String vendorCodeDescription = "Fehler beim Erstellen des JobResults: "
					+ e.toString();
			this.jobResult = this.apiJobObject.createResult(1794, 0, "", 0, "",
					2051);
			this.jobResult.setError(jobHandler.createError(53315, "",
					788529152, vendorCodeDescription, 2051));
		}
	}

	/**
	 * The name must match a response parameter of the job. An MCDException, for example from an
	 * unknown name, becomes an InternalJobException with the common error code.
	 */
	public void addJobResponse(String name, MCDValue value)
			throws InternalJobException {
		try {
			MCDResponseParameter jobResponseParameter = this.responseParameters
					.getItemByName(name);

			jobResponseParameter.setValue(value);
		} catch (MCDException e) {
			throw new InternalJobException(
					OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"unable to set outputparameter " + name);
		}
	}

	/**
	 * Builds an error with fixed codes and only the description supplied by the caller.
	 */
	protected final MCDError createError(String vendorCodeDesc)
			throws MCDException {
		return this.jobApi
				.createError(53315, "", 0, vendorCodeDesc, 2051);
	}

	/**
	 * Pushes the error down to leaf parameters only. Types 15 and 22 get one new element added,
	 * and the method recurses into that element's parameters. Types 17 and 21 recurse into their
	 * existing children. Any other type receives the error directly.
	 */
	protected final void setResponseParameterError(MCDResponseParameter param,
			MCDError error) throws JobException {
		try {
			if ((param.getType() == 15) || (param.getType() == 22)) {
				MCDResponseParameters fieldParams = param
						.getParameters().addElement().getParameters();

				for (int i = 0; i < fieldParams.getCount(); i++)
					setResponseParameterError(fieldParams.getItemByIndex(i),
							error);
			} else if ((param.getType() == 17) || (param.getType() == 21)) {
				MCDResponseParameters structureParams = param.getParameters();

				for (int i = 0; i < structureParams.getCount(); i++)
					setResponseParameterError(
							structureParams.getItemByIndex(i), error);
			} else {
				param.setError(error);
			}
		} catch (MCDException e) {
			throw new InternalJobException(e);
		}
	}

	/**
	 * Logs the link's access key and the job name beside its implementing class; failures are
	 * logged as warnings only.
	 */
	protected void logLocationInfo() {
		try {
			MCDAccessKey accessKey = this.mcdLink.getDbObject()
					.getDbLocation().getAccessKey();
			this.log.info("ECUBaseVariant = "
					+ accessKey.getEcuBaseVariant());
			this.log.info("ECUVariant     = " + accessKey.getEcuVariant());
			this.log.info("Protocol       = " + accessKey.getProtocol());
			this.log.info("JobQualifier   = "
					+ this.apiJobObject.getDbObject().getShortName() + " ("
					+ getClass().getName() + ")");
		} catch (MCDException e) {
			this.lh.logException(Level.WARNING, e);
		}
	}

	/**
	 * Probes for the service by creating a primitive with that name and removing it again at once.
	 * An exception with object type 1051 returns false silently; any other failure is logged and
	 * also returns false.
	 */
	public final boolean isServiceAvailable(String sn) {
		try {
			this.mcdLink.removeDiagComPrimitive(this.mcdLink.createDiagComPrimitiveByName(sn));
			return true;
		} catch (MCDException e) {
			try {
				if (e.getObjectType() == 1051) {
					return false;
				}
				this.lh.logException(Level.WARNING, e);
			} catch (MCDException ex) {
				this.lh.logException(Level.WARNING, e);
			}
		}
		return false;
	}

	/**
	 * Case-sensitive substring test on the protocol name; for example, "KWP2000" matches.
	 */
	protected final boolean isKwpEcu(MCDLogicalLink link) throws MCDException {
		String protocol = link.getDbObject().getDbLocation().getAccessKey()
				.getProtocol();
		if (protocol.indexOf("KWP") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Case-sensitive substring test on the protocol name; for example, "ISO_UDS_CAN" matches.
	 */
	protected final boolean isUdsEcu(MCDLogicalLink link) throws MCDException {
		String protocol = link.getDbObject().getDbLocation().getAccessKey()
				.getProtocol();
		if (protocol.indexOf("UDS") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Compares by reference, so only the exact constant arrays select the named services. An array
	 * with equal content, or a named service that is missing, falls back to sending the raw bytes.
	 */
	public void startSession(byte[] sessionSid, Level level)
			throws JobException {
		if ((sessionSid == UdsDiagServices.START_DIAGNOSTIC_SESSION_PROGRAMMING_SESSION)
				&& (isServiceAvailable("Programming_Start"))) {
			this.comObject.executeService("Programming_Start", level);
		} else if ((sessionSid == UdsDiagServices.START_DIAGNOSTIC_SESSION_EXTENDED_SESSION)
				&& (isServiceAvailable("Extended_Start"))) {
			this.comObject.executeService("Extended_Start", level);
		} else {
			this.log.info("Service not not found using Hex-request instead");
			try {
				this.comObject.sendRequest(sessionSid, level);
			} catch (JobException je) {
				je.addVendorCodeDesc("Error starting session");
				throw je;
			}
		}
	}

	/**
	 * A null list is ignored; each entry goes through addComParam, so duplicates are merged.
	 */
	protected void addComParams(ArrayList<ComParam> comParamSet) {
		if (comParamSet == null) {
			return;
		}
		for (int i = 0; i < comParamSet.size(); i++)
			addComParam(comParamSet.get(i));
	}

	/**
	 * A new entry with an existing name replaces the old one and moves to the end of the list.
	 */
	protected void addComParam(ComParam cp) {
		int cpCount = this.comParams.size();
		for (int i = 0; i < cpCount; i++) {
			ComParam param = this.comParams.get(i);
			if (param.getName().equalsIgnoreCase(cp.getName())) {
				// keep the value from before the first write, to be restored
				cp.setOriginalValue(param.getOriginalValue());
				this.comParams.remove(i);
				break;
			}
		}
		this.comParams.add(cp);
	}

	/**
	 * Fetches the current interface values into a protocol parameter set primitive. Each queued
	 * parameter's value is recorded for restore, clamped to its interval and written, and the set
	 * is executed once.
	 */
	protected void setComParameter(JobPosition pos) throws JobException {
		MCDResult result = null;
		try {
			MCDProtocolParameterSet service = (MCDProtocolParameterSet) this.mcdLink
					.createDiagComPrimitiveByType(1193);

			service.fetchValuesFromInterface();
			MCDRequest request = service.getRequest();

			Iterator<ComParam> comParamIterator = this.comParams.iterator();
			while (comParamIterator.hasNext()) {
				ComParam comParam = comParamIterator.next();

				MCDRequestParameter param = null;
				try {
					param = request.getRequestParameters().getItemByName(
							comParam.getName());
				} catch (MCDException e) {
					// Removed through the iterator, which is allowed mid-iteration; resetComParams
					// then skips this name.
					comParamIterator.remove();
					this.log.warning("Could not set Com Parameter '"
							+ comParam.getName() + "'. "
							+ e.getError().getVendorCodeDescription());
				}
				if (param != null) {
					MCDValue upperLimit = null;
					MCDValue lowerLimit = null;
					try {
						MCDInterval paramInterval = param.getDbObject()
								.getInterval();
						upperLimit = paramInterval.getUpperLimit();
						lowerLimit = paramInterval.getLowerLimit();

						// Records the value currently on the interface as the value to write back
						// in resetComParams.
						comParam.setOriginalValue(param.getValue());

						// When CP_STMINOVERRIDE reads 4294967200, the value kept for restoring is
						// replaced by 4294967295.
						if ((comParam.getName().equalsIgnoreCase(
								"CP_STMINOVERRIDE"))
								&& (param.getValue().getUint32() == 4294967200L)) {
							this.log.finest("hit workaround ALM3204");

							MCDValue oValue = param.getValue();
							oValue.setUint32(4294967295L);
							comParam.setOriginalValue(oValue);
						}

						comParam.setUnit(param.getUnit());
					} catch (MCDException e) {
					}
					// If reading the limits failed, both stay null and the value below is written
					// unclamped.
					MCDValue value = param.createValue();

					// Each data type code casts the stored object to one Java type; a mismatch
					// throws ClassCastException, which is not caught here. Numeric values are
					// clamped; for example an int32 request of 150 with limits 0 to 100 writes
					// 100.
					switch (comParam.getDataType()) {
					case 1:
						value.setAsciistring((String) comParam.getValue());
						break;
					case 2:
						value.setBitfield((byte[]) comParam.getValue());
						break;
					case 3:
						value.setBytefield((byte[]) comParam.getValue());
						break;
					case 4:
						float valueToSet = ((Float) comParam.getValue())
								.floatValue();

						if ((upperLimit != null)
								&& (valueToSet > upperLimit
										.getFloat32())) {
							value.setFloat32(upperLimit
									.getFloat32());
						} else if ((lowerLimit != null)
								&& (valueToSet < lowerLimit
										.getFloat32())) {
							value.setFloat32(lowerLimit
									.getFloat32());
						} else
							value.setFloat32(valueToSet);
						break;
					case 5:
						double dValueToSet = ((Double) comParam.getValue())
								.doubleValue();

						if ((upperLimit != null)
								&& (dValueToSet > upperLimit
										.getFloat64())) {
							value.setFloat64(upperLimit
									.getFloat64());
						} else if ((lowerLimit != null)
								&& (dValueToSet < lowerLimit
										.getFloat64())) {
							value.setFloat64(lowerLimit
									.getFloat64());
						} else
							value.setFloat64(dValueToSet);
						break;
					case 6:
						short sValueToSet = ((Short) comParam.getValue())
								.shortValue();

						if ((upperLimit != null)
								&& (sValueToSet > upperLimit
										.getInt16())) {
							value.setInt16(upperLimit.getInt16());
						} else if ((lowerLimit != null)
								&& (sValueToSet < lowerLimit
										.getInt16())) {
							value.setInt16(lowerLimit.getInt16());
						} else
							value.setInt16(sValueToSet);
						break;
					case 7:
						int iValueToSet = ((Integer) comParam.getValue())
								.intValue();

						if ((upperLimit != null)
								&& (iValueToSet > upperLimit.getInt32())) {
							value.setInt32(upperLimit.getInt32());
						} else if ((lowerLimit != null)
								&& (iValueToSet < lowerLimit.getInt32())) {
							value.setInt32(lowerLimit.getInt32());
						} else
							value.setInt32(iValueToSet);
						break;
					case 8:
						long lValueToSet = ((Long) comParam.getValue())
								.longValue();

						if ((upperLimit != null)
								&& (lValueToSet > upperLimit.getInt64())) {
							value.setInt64(upperLimit.getInt64());
						} else if ((lowerLimit != null)
								&& (lValueToSet < lowerLimit.getInt64())) {
							value.setInt64(lowerLimit.getInt64());
						} else
							value.setInt64(lValueToSet);
						break;
					case 9:
						byte bValueToSet = ((Byte) comParam.getValue())
								.byteValue();

						if ((upperLimit != null)
								&& (bValueToSet > upperLimit.getInt8())) {
							value.setInt8(upperLimit.getInt8());
						} else if ((lowerLimit != null)
								&& (bValueToSet < lowerLimit.getInt8())) {
							value.setInt8(lowerLimit.getInt8());
						} else
							value.setInt8(bValueToSet);
						break;
					case 10:
						iValueToSet = ((Integer) comParam.getValue())
								.intValue();

						if ((upperLimit != null)
								&& (iValueToSet > upperLimit.getUint16())) {
							value.setUint16(upperLimit.getUint16());
						} else if ((lowerLimit != null)
								&& (iValueToSet < lowerLimit.getUint16())) {
							value.setUint16(lowerLimit.getUint16());
						} else
							value.setUint16(iValueToSet);
						break;
					case 11:
						lValueToSet = ((Long) comParam.getValue()).longValue();
						if ((upperLimit != null)
								&& (lValueToSet > upperLimit.getUint32())) {
							value.setUint32(upperLimit.getUint32());
						} else if ((lowerLimit != null)
								&& (lValueToSet < lowerLimit.getUint32())) {
							value.setUint32(lowerLimit.getUint32());
						} else
							value.setUint32(lValueToSet);
						break;
					case 12:
						BigInteger biValueToSet = (BigInteger) comParam
								.getValue();

						if ((upperLimit != null)
								&& (biValueToSet.compareTo(upperLimit
										.getUint64()) > 0)) {
							value.setUint64(upperLimit.getUint64());
						} else if ((lowerLimit != null)
								&& (biValueToSet.compareTo(lowerLimit
										.getUint64()) < 0)) {
							value.setUint64(lowerLimit.getUint64());
						} else
							value.setUint64(biValueToSet);
						break;
					case 13:
						sValueToSet = ((Short) comParam.getValue())
								.shortValue();

						if ((upperLimit != null)
								&& (sValueToSet > upperLimit.getUint8())) {
							value.setUint8(upperLimit.getUint8());
						} else if ((lowerLimit != null)
								&& (sValueToSet < lowerLimit.getUint8())) {
							value.setUint8(lowerLimit.getUint8());
						} else
							value.setUint8(sValueToSet);
						break;

					case 14:
						value.setUnicode2string((String) comParam.getValue());
						break;
					case 19:
						value.setBoolean(((Boolean) comParam.getValue())
								.booleanValue());
						break;
					// An unknown type is logged, but the new unset value is still written below.
					default:
						this.log.warning("unknown MCDDataType "
								+ comParam.getDataType());
					}
					param.setValue(value);
					this.log.info("Set Com Parameter "
							+ comParam.toString());
				}
			}

			// All queued values are applied in this one call; an error in the result is only
			// logged, not thrown.
			result = service.executeSync();
			if (result.hasError())
				this.lh.logMCDError(Level.SEVERE, result.getError());
		} catch (MCDException e) {
			// Any MCDException from the steps above is turned into a com-parameter-set error for
			// the job.
			JobException je = new InternalJobException(
					OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR,
					"unable to set comparameter");

			je.addVendorCodeDesc(e.getMessage());
			throw je;
		}
	}

	/**
	 * Runs from execute's finally block. It writes back only parameters that have a recorded
	 * original and ask to be reset. Failures are logged, never thrown, so the final result can
	 * still be sent.
	 */
	protected void resetComParams() {
		MCDResult result = null;
		MCDProtocolParameterSet service = null;
		try {
			service = (MCDProtocolParameterSet) this.mcdLink
					.createDiagComPrimitiveByType(1193);

			service.fetchValuesFromInterface();
			MCDRequest request = service.getRequest();

			Iterator<ComParam> comParamIterator = this.comParams.iterator();
			while (comParamIterator.hasNext()) {
				ComParam comParam = comParamIterator.next();
				MCDRequestParameter param = null;
				try {
					param = request.getRequestParameters().getItemByName(
							comParam.getName());
				} catch (MCDException e) {
					this.log.warning("Could not find ComParam "
							+ comParam.getName());
					this.lh.logException(Level.WARNING, e);
				}
				if (param != null) {
					MCDValue value = comParam.getOriginalValue();
					if ((value != null) && (comParam.isReset())) {
						param.setValue(value);
						this.log.info("Reset Com Parameter "
								+ comParam.getName()
								+ " = "
								+ param.getValue().getValueAsString() + " "
								+ param.getUnit());
					}
				}
			}

			result = service.executeSync();
			if (result.hasError())
				this.lh.logMCDError(Level.WARNING, result.getError());
		} catch (MCDException e) {
			this.log.warning("Could not reset Protocol Parameter Set!");
			this.lh.logException(Level.WARNING, e);
		} finally {
			// The temporary parameter set primitive is removed even when restoring failed.
			removePrimitive(service);
		}
	}

	/**
	 * Removes a primitive that the frame created on the link for its own use.
	 */
	private void removePrimitive(MCDDiagComPrimitive primitive) {
		try {
			if (primitive != null) {
				this.mcdLink.removeDiagComPrimitive(primitive);
			}
		} catch (MCDException e) {
			this.lh.logException(Level.WARNING, e);
		}
	}

	/**
	 * Uses the same data type codes as setComParameter, but without clamping; any other type is
	 * set from the object's toString text.
	 */
	public final MCDValue createValue(int dataType, Object paramValue)
			throws MCDException {
		MCDValue mcdValue = this.jobApi.createValue(dataType);

		switch (dataType) {
		case 9:
			mcdValue.setInt8(((Byte) paramValue).byteValue());
			break;
		case 6:
			mcdValue.setInt16(((Short) paramValue).shortValue());
			break;
		case 7:
			mcdValue.setInt32(((Integer) paramValue).intValue());
			break;
		case 8:
			mcdValue.setInt64(((Long) paramValue).longValue());
			break;
		case 10:
			mcdValue.setUint16(((Integer) paramValue).intValue());
			break;
		case 11:
			mcdValue.setUint32(((Long) paramValue).longValue());
			break;
		case 12:
			mcdValue.setUint64((BigInteger) paramValue);
			break;
		case 4:
			mcdValue.setFloat32(((Float) paramValue).floatValue());
			break;
		case 5:
			mcdValue.setFloat64(((Double) paramValue).doubleValue());
			break;
		case 2:
			mcdValue.setBitfield((byte[]) paramValue);
			break;
		case 3:
			mcdValue.setBytefield((byte[]) paramValue);
			break;
		case 1:
			mcdValue.setAsciistring((String) paramValue);
			break;
		case 14:
			mcdValue.setUnicode2string((String) paramValue);
			break;
		case 19:
			mcdValue.setBoolean(((Boolean) paramValue).booleanValue());
			break;
		default:
			mcdValue.setValueAsString(paramValue.toString());
		}

		return mcdValue;
	}

	/**
	 * Returns false for a null or failed result. A job primitive counts as valid only when its
	 * execution state is 25353. For other services, the first response must have response type
	 * 28417. If its database object cannot be read, the first message byte decides instead.
	 */
	protected final boolean isValidResult(MCDResult result) {
		MCDDiagComPrimitive service = null;
		try {
			if ((result != null) && (!result.hasError())) {
				// This primitive is created only to learn the service's kind, and the finally
				// block removes it.
				service = this.mcdLink
						.createDiagComPrimitiveByName(result
								.getServiceShortName());
				if ((service instanceof MCDJob)) {
					MCDJob job = (MCDJob) service;
					int resState = job.getResultState().getExecutionState();
					if ((resState == 25353)
							|| (resState == 25353)) {
						return true;
					}
					return false;
				}
				if (result.getResponses().getCount() == 0L) {
					this.log.warning("No response from ECU available");
					return false;
				}
				MCDResponse resp = result.getResponses()
						.getItemByIndex(0L);
				try {
					MCDDbResponse dbResp = resp.getDbObject();

					if (dbResp.getResponseType() != 28417)
						return false;
					return true;
				} catch (MCDException e) {
					byte[] responseMsg = resp.getResponseMessage()
							.getBytefield();
					// 0x7F marks a negative response
					if ((responseMsg[0] == Byte.MAX_VALUE)
							|| ((responseMsg[0] & 0xFF) == 127)) {
						return false;
					}
					return true;
				}
			}
		} catch (MCDException e) {
			this.log.warning("Error in isValidResult()\n");
			this.lh.logException(Level.WARNING, e);
		} finally {
			removePrimitive(service);
		}
		return false;
	}

	/**
	 * The value is truncated to short before comparing; for example, 42.2 after 42.7 is skipped
	 * because both become 42. Failures are logged as warnings.
	 */
	public void setProgress(float progressCounter) {
		try {
			if (this.previousProgess == (short) progressCounter) {
				return;
			}
			this.previousProgess = (short) progressCounter;
			this.log.finest("progress " + (int) progressCounter);

			this.jobApi.setProgress(this.mcdLink, this.apiJobObject,
					(short) progressCounter);
		} catch (Exception e) {
			this.lh.logException(Level.WARNING, e);
		}
	}

	/**
	 * Returns the base variant name, reading it from the variant when the ECU object type is not
	 * 1156; an MCDException leaves the empty string.
	 */
	public String getEcuShortName() {
		String baseVariant = "";
		try {
			MCDDbEcu dbEcu = this.mcdLink.getDbObject().getDbLocation()
					.getDbECU();
			if (dbEcu.getObjectType() == 1156)
				baseVariant = ((MCDDbEcuBaseVariant) dbEcu).getShortName();
			else {
				baseVariant = ((MCDDbEcuVariant) dbEcu).getDbEcuBaseVariant()
						.getShortName();
			}
		} catch (MCDException e) {
			this.lh.logException(Level.WARNING, e);
		}
		return baseVariant;
	}

	/**
	 * Prefixes the vendor description of the exception's error with the given text.
	 */
	protected final String getMCDError(String s, MCDException e) {
		return getMCDError(s, e.getError());
	}

	protected final String getMCDError(String s, MCDError e) {
		return s + e.getVendorCodeDescription();
	}

	/**
	 * Logs name, trouble code, text and display code separated by tabs; a null code is skipped,
	 * and any read failure drops the whole line.
	 */
	protected final void logDtc(MCDDbDiagTroubleCode dtc) {
		if (dtc == null)
			return;
		try {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(dtc.getShortName());
			strBuf.append("\t");
			strBuf.append(dtc.getTroubleCode());
			strBuf.append("\t");
			strBuf.append(dtc.getDTCText());
			strBuf.append("\t");
			strBuf.append(dtc.getDisplayTroubleCode());
			this.log.info(strBuf.toString());
		} catch (MCDException ignore) {
		}
	}

	/**
	 * A failure reading one parameter logs a warning and moves on to the next, showing "n/a" when
	 * the item itself could not be fetched; a failure on the list logs one warning.
	 */
	private void logInputParameter(MCDRequestParameters inputParameters) {
		try {
			this.log.info("Inputparameter:");
			for (int i = 0; i < inputParameters.getCount(); i++) {
				MCDRequestParameter inputParam = null;
				try {
					inputParam = inputParameters.getItemByIndex(i);
					MCDValue inputParamValue = inputParam.getValue();
					String value = inputParamValue.getValueAsString();
					this.log.info("\t" + inputParam.getShortName() + " = "
							+ value);
				} catch (MCDException e) {
					this.log.warning(getMCDError("\t" + (inputParam == null ? "n/a" : inputParam.getShortName()) + " = "
									+ "Could not read input parameter: ", e));
				}
			}
		} catch (MCDException e) {
			this.log.warning("Problem logging input parameter");
			this.lh.logException(Level.WARNING, e);
		}
	}
}
