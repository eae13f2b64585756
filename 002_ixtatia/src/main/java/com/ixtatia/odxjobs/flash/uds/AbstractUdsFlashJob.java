/*
 * Runs bootloader-based UDS reprogramming of one logical block, or hands the run to an OFR sub-job
 * when the useOfr input is yes. executeJobTask resets per-run fields and calls initialize, then
 * repeats startMajorProgrammingSequence until it succeeds or no retry condition holds, and may
 * finish with the network adaption steps. The sequence picks the bootloader descriptor from the
 * ECU's diagnostic information, applies its communication parameters, unlocks security and writes
 * the fingerprint. It then reads the resume state, erases, downloads segments through
 * RequestDownload, TransferData and RequestTransferExit, checks memory and dependencies, and
 * resets. Later steps read fields that earlier ones set, above all activeDiagVariant, department,
 * jobState and addressLength, so the call order matters.
 */
package com.ixtatia.odxjobs.flash.uds;

import asam.d.MCDDbFlashDataBlocks;
import asam.d.MCDDbFlashSegment;
import asam.d.MCDDbFlashSegments;
import asam.d.MCDException;
import asam.d.MCDFlashJob;
import asam.d.MCDJob;
import asam.d.MCDParameter;
import asam.d.MCDProtocolParameterSet;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDResponseParameter;
import asam.d.MCDResult;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.ComObject;
import com.ixtatia.odxjobs.common.Department;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.common.Nrc;
import com.ixtatia.odxjobs.common.PluginLoader;
import com.ixtatia.odxjobs.common.ProgressBar;
import com.ixtatia.odxjobs.common.ServiceAnnotation;
import com.ixtatia.odxjobs.common.SymbolicService;
import com.ixtatia.odxjobs.common.comparam.ComParam;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.services.uds.UdsDiagServices;
import com.ixtatia.odxjobs.common.services.uds.UdsDiagServices.ProgrammingState;
import com.ixtatia.odxjobs.common.utils.Converter;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.ixtatia.odxjobs.flash.AbstractFlashJob;
import com.ixtatia.odxjobs.flash.BootloaderDescriptor;
import com.ixtatia.odxjobs.flash.FlashPos;
import com.ixtatia.odxjobs.flash.FlashSecurity;
import com.ixtatia.odxjobs.flash.MonitorInterface;
import com.ixtatia.odxjobs.flash.Swil;
import com.ixtatia.odxjobs.flash.cfg.FlashConfigHelper;
import com.ixtatia.odxjobs.flash.cfg.jaxb.CallBackJob;
import com.ixtatia.odxjobs.flash.cfg.jaxb.Config;
import com.ixtatia.odxjobs.flash.cfg.jaxb.LogicalBlock;
import com.ixtatia.odxjobs.flash.compression.Compression;
import com.ixtatia.odxjobs.flash.compression.CompressionException;
import com.ixtatia.odxjobs.flash.ofr.OfrResponseState;
import com.ixtatia.odxjobs.flash.ofr.flashJob.BlockFlashJobSub;
import com.ixtatia.odxjobs.flash.uds.flashEngine.FlashSessionWrapper;
import com.ixtatia.odxjobs.security.SecurityAccess;
import com.softing.dts.DtsDbFlashDataBlock;
import com.softing.dts.DtsDbFlashSegment;
import com.softing.dts.DtsLogicalLink;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Subclasses supply the active logical block id and the descriptor table keyed by diagnostic
 * variant and version. Everything else lives here, including retries, resume and timing
 * statistics, and works on the link, session, comObject and job state that this class uses but
 * does not declare.
 */
public abstract class AbstractUdsFlashJob extends AbstractFlashJob {

	/**
	 * Progress shares, in percent of the 0 to 100 range, that startMajorProgrammingSequence
	 * computes before each attempt. Begin and end are fixed at 2, and the remaining 96 are split
	 * among erase, check and transfer in proportion to the logical block's expected times.
	 */
	protected float percentsErase;
	protected float percentsCheck;
	protected float percentsTransfer;
	protected float percentsBegin;
	protected float percentsEnd;
	/**
	 * Counts TransferData failures for the whole run, not per segment. The first failure sets it
	 * to 1 and is resent once with save flash; every later failure is thrown. Only executeJobTask
	 * resets it, so retries of the whole sequence get no second in-place resend.
	 */
	private int transferErrorCounter;
	/**
	 * Compression plugin loaded by initCompression; it stays null when compression is off. The
	 * finally block of executeJobTask calls exit on it, and downloadFlashSegment asks it for the
	 * compression id written into RequestDownload.
	 */
	private Compression compression;
	/**
	 * Reusable TransferData request buffer. transferData keeps it while consecutive payloads have
	 * the same length and allocates a new one otherwise; both download methods drop it when their
	 * download ends.
	 */
	private ByteBuffer transferPdu;
	/**
	 * Set when the ECU reports an interrupted programming state. If the sequence then fails, the
	 * retry loop disables resume in every descriptor before trying again.
	 */
	protected boolean resumeTriggered;
	/**
	 * Set when the ECU was already in the programming or update session at identification. A
	 * failed sequence with this flag set retries with state flash switched off in every
	 * descriptor.
	 */
	private boolean stateFlashTriggered;
	/**
	 * Set by transferData on its first failure; while it is set, a failed sequence counts as
	 * retryable in executeJobTask.
	 */
	private boolean timeoutOccured;
	/**
	 * True when identification chose the in-application update session; getActiveDiagnosticVariant
	 * then accepts an ECU whose status byte shows it is not in boot mode.
	 */
	private boolean useUpdateSession;
	/**
	 * Configured block whose expected erase, check and transfer times drive the progress shares
	 * and the statistics warnings, and whose in-application flag and block type steer session
	 * choice, dependency check and reset; this class only reads it.
	 */
	public LogicalBlock logicalBlock;
	/**
	 * Set when the container ident FlashwareType is Delta. For DDS revisions eraseMemory then sets
	 * bit 7 of the block id, e.g. block 0x03 is erased as 0x83.
	 */
	public boolean deltaflashActive;
	/**
	 * Address width in bits: 32 unless the container ident Is64Bit is YES, then 64. It sets the
	 * number of address bytes in RequestDownload (4 or 8), the width of each resume address and
	 * which segment start-address getter is used.
	 */
	public int addressLength;
	/**
	 * Optional plugin named in the flash configuration. When loaded it is started in initialize
	 * and told about the data block, each segment, each TransferData payload and the end of the
	 * procedure; every call site checks it for null.
	 */
	protected MonitorInterface monitor;
	/**
	 * Block length override from the descriptor's config; -1 means none. getMaxBlocklength uses it
	 * in place of 9000000 but still returns 4095 on classic CAN.
	 */
	private int maxBlockSizeOverride;
	/**
	 * Estimated transfer time in seconds had the data been sent uncompressed, summed over
	 * segments; it is set to -1 when a segment's sizes can't be read. logStatistics compares it
	 * with the block's expected transfer time.
	 */
	private float uncompressedTransfertime;

	/**
	 * Set for DDS2020 containers whose encryption-compression method byte is non-zero. The data is
	 * then sent as stored, the byte's nibbles go into RequestDownload, and progress uses
	 * compressed sizes.
	 */
	private boolean precompression = false;
	/**
	 * The container's method byte: the high nibble is the compression id and the low nibble the
	 * encryption id, e.g. 0x21 gives compression 2 and encryption 1.
	 */
	private int precompressedId = 0;

	/**
	 * Block sequence counter for the next transferData request.
	 */
	protected byte blockSequenceCounter;

	/**
	 * The list of available bootloader descriptors.
	 */
	private Hashtable<Integer, BootloaderDescriptor> diagVariants = new Hashtable<Integer, BootloaderDescriptor>();

	/**
	 * The active bootloader descriptor for this job.
	 */
	protected BootloaderDescriptor activeDiagVariant;

	/**
	 * Tester Id
	 */
	private byte[] testerId;

	/**
	 * The department which is set via the system property.
	 */
	protected Department department;

	/**
	 * Number of total bytes sent.
	 */
	private long totalBytesTransferred;

	/**
	 * Calculate needed eraseTime
	 */
	private long eraseTime;

	/**
	 * Calculate needed checkDependencyTime
	 */
	protected long checkDependencyTime;

	/**
	 * Calculate needed checkMemTime
	 */
	private long checkMemTime;

	/**
	 * Calculate needed transferTime
	 */
	protected long transferTime;

	/**
	 * Flashconfiguration helper
	 */
	public FlashConfigHelper flashConfigHelper;

	/**
	 * Current barudrate Index used for bardrate switch
	 */
	private int baudrateIndex;

	/**
	 * Default baudrate index for Baudrateswitch
	 */
	private int baudrate_default;

	/**
	 * If supported StateFlash is used if not supported standard method is used.
	 */
	protected boolean supportsStateFlash;

	/**
	 * storage for initial channel Monitoring state
	 */
	private boolean initalChannelMonitoringState;

    /**
     * Compression Time
     */
    private long compressionTime;

	/**
	 * Returns the id of the logical block that is flashed.
	 * 
	 * @return logical block id
	 */
	public abstract byte getActiveLogicalBlockId() throws JobException;

	/**
	 * Returns all available diag variants, keyed by diagnostic variant (high
	 * byte) and diagnostic version (low byte).
	 *
	 * @return avilable diag variants
	 */
	public abstract Hashtable<Integer, BootloaderDescriptor> getDiagVariants() throws JobException;

	/**
	 * Sets the OfrState output parameter to not relevant.
	 */
	private void setOfrStatus() throws InternalJobException {
		// Only an MCDException is caught, so a failure to look up or set OfrState is logged and
		// the job goes on.
		try {
			MCDResponseParameter ret = responseParameters.getItemByName("OfrState");
			MCDValue retvalue = jobApi.createValue(1);
			retvalue.setAsciistring(OfrResponseState.notRelevant.toString());
			ret.setValue(retvalue);
		} catch (MCDException e) {
			log.info("unable to set OFRState outputparameter");
		}
	}

	/**
	 * Reads the current value of one communication parameter. It creates the
	 * protocol-parameter-set primitive of type 1193, fetches its values from the interface and
	 * returns the named request parameter as a string. A missing parameter or any exception gives
	 * the text not found, so callers that only log never fail here.
	 */
	public String getComparamValue(String comparamName) {
		MCDRequestParameter param = null;
		try {

			MCDProtocolParameterSet service = (MCDProtocolParameterSet) mcdLink
					.createDiagComPrimitiveByType(1193);
			service.fetchValuesFromInterface();
			MCDRequest request = service.getRequest();
			param = request.getRequestParameters().getItemByName(comparamName);
			if (param == null)
				return "not found";
			return param.getValue().getValueAsString();

		} catch (Exception e) {
			log.info("unable to get the comparaminfos for " + comparamName + " with error " + e.getMessage());
		}
		return "not found";
	}

	/**
	 * True once save flash is on in this run. downloadFlashSegment then caps the TransferData
	 * limit at 4000 on links other than CAN for every later segment; executeJobTask clears it.
	 */
	boolean saveFlashActive = false;

	/**
	 * Switching save flash off only clears the flag; switching it on also slows the transfer. On
	 * CAN it sets CP_StMinOverride to 1000, which the log reports as 1 ms, and calls
	 * setComParameter. On any other link it lowers currentMaxBlocksize to 4000. Any failure is
	 * rethrown as an InternalJobException.
	 */
	public void activateSaveFlash(boolean activate) throws JobException {
		saveFlashActive = activate;
		if (activate) {
			try {
				if (Linkdetection() == LinkType.CAN) {
					log.warning("StminOverride is set to 1ms");
					addComParam(ComParam.lookUpComParam("CP_StMinOverride", "1000", mcdLink));
					setComParameter();
				} else {
					log.warning("Blocksize is set to 4k");
					// This value holds only until the next segment starts, since
					// downloadFlashSegment recomputes currentMaxBlocksize and reapplies the 4000
					// cap from saveFlashActive.
					currentMaxBlocksize = 4000;
				}
			} catch (Exception e) {
				log.warning("unable to activate save flash " + e.getMessage());
				throw new InternalJobException(e).addVendorCodeDesc("Error while activation of SaveFlash");
			}
		}
	}

	/**
	 * Does the actual part of the given job.
	 */
	@Override
	public void executeJobTask() throws JobException {

		// The superclass part runs first. Then every per-run field is reset, so a job object
		// executed again starts from the same state and not from the flags, timings and caps of
		// its previous run.
		super.executeJobTask();
		transferErrorCounter = 0;
		compression = null;
		transferPdu = null;
		stateFlashTriggered = false;
		timeoutOccured = false;
		useUpdateSession = false;
		deltaflashActive = false;
		// Default 32-bit addressing; initialize raises it to 64 only for containers marked
		// Is64Bit.
		addressLength = 32;
		department = null;
		totalBytesTransferred = 0;
		// -1 marks a phase not yet measured. logStatistics prints the transfer rate only when
		// transferTime is no longer -1, and startMajorProgrammingSequence sets it to 0 before any
		// download.
		eraseTime = -1;
		checkDependencyTime = -1;
		checkMemTime = -1;
		transferTime = -1;
		baudrateIndex = -1;
		// Index 1 stands for 500 kBaud in doSwitchBaudrate; switchBaudrate replaces it with the
		// index of the link's current rate.
		baudrate_default = 1;
		supportsStateFlash = false;
		initalChannelMonitoringState = true;
		maxBlockSizeOverride = -1;
		float progress = 0.0f;
		resumeTriggered = false;
		int retryCounter = 0;
		saveFlashActive = false;
		boolean retryTriggered = false;
		comObject.setPduLogLevel(Level.INFO);
		// OfrState gets notRelevant before anything can fail, so the output holds a value even
		// when the job aborts.
		setOfrStatus();

		try {
			boolean isofr = false;
			try {
				// A missing useOfr parameter or value throws, leaves isofr false and selects the
				// bootloader path; only the text yes, in any case, selects OFR.
				isofr = inputParams.getItemByName("useOfr").getValue().getValueAsString().equalsIgnoreCase("yes");
			} catch (Exception e) {
				log.info("using FBL based reprogramming");
			}
			setJobPosition(FlashPos.FlashPosInitialization);
			// initialize must precede both paths: it sets department, testerId, deltaflashActive,
			// addressLength, diagVariants and jobState, and starts the monitor.
			initialize();
			log.info(("Build-Date:" + BuildId.BUILD_ID));
			setJobPositionEnd(FlashPos.FlashPosInitialization);
			if (isofr) {
				log.info("using OFR based reprogramming");
				// The OFR sub-job gets this job's link, session, input parameters and
				// configuration. The retry loop, monitor finish and network adaption below are
				// skipped on this path, but the finally block still runs.
				BlockFlashJobSub jsf = new BlockFlashJobSub(lh, log, apiJobObject, jobApi, mcdLink, inputParams,
						comObject, flashSession, debugParameter, flashConfigHelper);
				jsf.executeJobTask();
			} else {
				String PrePostFlashstate = "Flash state not set";
				try {
					// The FlashState property is only logged; its value changes nothing in the
					// flow.
					String flashState = System.getProperty("FlashState");
					if (flashState != null) {
						PrePostFlashstate = flashState;
					}
				} catch (Exception e) {
				}
				log.info(("Global Flashstate: " + PrePostFlashstate));

				try {
					// The link type and its timeout parameters are logged for diagnosis only, so
					// any failure here is ignored.
					LinkType linkType = Linkdetection();
					log.info(("Link type:" + linkType.name()));
					if (linkType == LinkType.CAN) {
						log.info(("P2Max:" + getComparamValue("CP_P2Max")));
					} else if (linkType == LinkType.DoIp) {
						log.info(("P6Max:" + getComparamValue("CP_P6Max")));
					}
					log.info(("RC78CompletionTimeout:" + getComparamValue("CP_RC78CompletionTimeout")));
				} catch (Exception e) {

				}
				log.info(("used maximum blocksize for download:" + getMaxBlocklength()));
				// A failed sequence is repeated only if all of these hold: the descriptor enables
				// retries, strict mode is off in both places, fewer than 3 retries have run, and a
				// timeout, resume or state flash happened. The flags aren't cleared between
				// attempts, so the counter bounds the loop. Attempts 1 to 3 fail and retry with
				// counter 1, 2 and 3; a fourth failure is thrown. A failure before any descriptor
				// was chosen is thrown at once.
				do {
					retryTriggered = false;
					try {
						startMajorProgrammingSequence(progress);
					} catch (Exception e) {
						if (activeDiagVariant != null && activeDiagVariant.useRetryMechanism && !strictMode
								&& !com.ixtatia.odxjobs.common.MCD3_DebugOptions.isStrictMode()
								&& retryCounter < 3) {
							if (timeoutOccured) {
								retryTriggered = true;
							}
							// A failed resume attempt disables resume in every descriptor.
							// Whatever descriptor the next identification picks then does a full
							// erase and a full download.
							if (resumeTriggered) {
								log.info("deactivate resume for next retry");
								retryTriggered = true;
								for (Integer k : diagVariants.keySet()) {
									diagVariants.get(k).setDisableResumeable(true);
								}
							}
							// A failure after starting in an already active session switches off
							// state flash everywhere. This makes identifyBootloaderVariant fall
							// back to the CLASSIC job state on the next attempt.
							if (stateFlashTriggered) {
								log.info("deactivate stateFlash for next retry");
								retryTriggered = true;
								for (Integer k : diagVariants.keySet()) {
									diagVariants.get(k).setSupportsStateFlash(false);
								}
							}

						}
						if (retryTriggered) {
							log.warning("retry of Flashjob triggered counter:" + retryCounter + " resumeTriggered:"
									+ resumeTriggered + " stateFlashTriggered" + stateFlashTriggered);
							retryCounter++;
						} else {
							// No retry condition held, so the original failure leaves the loop; a
							// non-JobException is wrapped by the outer catch.
							throw e;
						}
					}

				} while (retryTriggered);
				// Reached only after a successful sequence, so the monitor hears about the end
				// only on success.
				if (monitor != null) {
					monitor.finishFlashProcedure();
				}
				// Network adaption is only done in the final, classic or
				// prepare-transfer-final state
				if ((department.isDev() || department.isProd() || (department.isAs() && !activeDiagVariant.isZkb()))
						&& (jobState == JobState.FINAL || jobState == JobState.CLASSIC
								|| jobState == JobState.PREPTRANSFIN)) {
					// jobState may differ from the input here. Identification turns FINAL into
					// PREPTRANSFIN and TRANSFER into PREPARE when it had to change session, and
					// forces CLASSIC when state flash is unsupported.
					startNetworkAdaption(progress);
				}
			}
		} catch (JobException e) {
			throw e;
		} catch (Exception e) {
			throw new InternalJobException(e);
		} finally {
			// activeDiagVariant is checked first because useDataCompression reads it; when
			// initialization or identification failed, there is no plugin to close. A failing exit
			// is logged and doesn't replace the job's own exception.
			if (activeDiagVariant != null && useDataCompression()) {
				if (compression != null) {
					log.fine("calling jar compression exit");
					try {
						compression.exit();
					} catch (CompressionException e) {
						lh.logException(Level.SEVERE, e);
					}
				}
			}
			// Progress is forced to 100 on every outcome.
			setJobPositionEnd(FlashPos.FlashPosFlashjobstart);
			setProgress(100);
			log.finest("22F199 is just a marker Service for Flashjob end and does not have to be supported");
			// The end marker request is logged at FINEST only; afterwards the default PDU level
			// and then INFO are set again.
			comObject.setPduLogLevel(Level.FINEST);
			comObject.sendRequest(UdsDiagServices.MARK_END, false);
			comObject.setPduLogLevelDefault();
			comObject.setPduLogLevel(Level.INFO);
		}
	}

	/**
	 * Prepares the run. It loads and starts the optional monitor, reads the Delta and Is64Bit
	 * container idents, derives department and tester id, logs identification reads, fetches the
	 * descriptor table, records the channel monitoring state and takes jobState from the input.
	 */
	private void initialize() throws Exception,JobException {

		log.info("Logical block ID: " + this.getActiveLogicalBlockId());

		// The monitor class comes from the flash configuration; a class that fails to load leaves
		// monitor null, and the job runs without it.
		monitor = null;
		String monitorClass = flashConfigHelper.fc.getMonitorClass();
		if (monitorClass != null) {
			try {
				PluginLoader loader = new PluginLoader(this.getClass(), monitorClass,
						"com.ixtatia.odxjobs.flash.MonitorInterface", log);

				monitor = (MonitorInterface) loader.findInterface();
			} catch (Exception e) {
				log.info("unable to load Monitor class " + monitorClass);
			}
		}
		if (monitor != null) {
			monitor.startMonitor(inputParams, jobApi, mcdLink, (MCDFlashJob) apiJobObject, flashSession);
		}
		try {
			// Both idents are read from the first data block only. A container without them throws
			// inside the try and keeps the defaults: no delta and 32-bit addresses.
			String flashwareType = flashSession.getDbDataBlocks().getItemByIndex(0).getDbOwnIdents()
					.getItemByName("FlashwareType").getIdentValues().getItemByIndex(0).getValueAsString();
			if (flashwareType.equalsIgnoreCase("Delta")) {
				deltaflashActive = true;
				log.info("Flashblock ist marked as delta flashblock");
			}
		} catch (Exception e) {
		}

		try {
			String is64Bit = flashSession.getDbDataBlocks().getItemByIndex(0).getDbOwnIdents().getItemByName("Is64Bit")
					.getIdentValues().getItemByIndex(0).getValueAsString();
			if (is64Bit.equalsIgnoreCase("YES")) {
				addressLength = 64;
				log.info("Flashblock ist marked as 64 bit address container");
			}
		} catch (Exception e) {
		}

		// The department comes from a system property whose name depends on this link, with
		// Development as the default; a failing setDepartment leaves the new Department object as
		// constructed.
		department = new Department();
		try {
			department.setDepartment(
					System.getProperty(MCD3_SetLocation.getLocationPropertyName(mcdLink), "Development"));
		} catch (Exception e) {
		}

		log.info("Department = " + department);

		// Tester ID = 4 byte code
		// 01 development
		// 02 production
		// 03 aftersales
		// FF otherwise

		if (department.isDev()) {
			// The four bytes are logged as one int without leading zeros, e.g. development shows
			// as 0x1 and the unknown case as 0xFFFFFFFF.
			testerId = new byte[] { 0, 0, 0, 1 };
		} else if (department.isProd()) {
			testerId = new byte[] { 0, 0, 0, 2 };
		} else if (department.isAs()) {
			testerId = new byte[] { 0, 0, 0, 3 };
		} else {
			testerId = new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		}
		// The buffer only turns the four bytes into an int for the log; rewind moves back to the
		// start before getInt.
		ByteBuffer bb = ByteBuffer.allocate(4).put(testerId);
		bb.rewind();
		log.info("TesterID: 0x" + Integer.toHexString(bb.getInt()).toUpperCase());

		// Each identification read runs in its own try, so one unsupported service doesn't stop
		// the others; the results are only logged.
		try {
			comObject.executeService("ReadFingerprint_Read", true);
		} catch (Exception e) {
		}
		try {
			comObject.executeService("BootSoftwareVersion_Read", true);
		} catch (Exception e) {
		}
		try {
			comObject.executeService("HardwareVersion_Read", true);
		} catch (Exception e) {
		}
		try {
			comObject.executeService("SoftwareVersion_Read", true);
		} catch (Exception e) {
		}
		try {
			comObject.executeService("MercedesCarGroupHardware_Read", true);
		} catch (Exception e) {
		}
		try {
			comObject.executeService("MercedesCarGroupSoftware_Read", true);
		} catch (Exception e) {
		}

		try {
			comObject.executeService("Reprogramming_Attempt_Counter_Read", true);
		} catch (Exception e) {
		}

		// The subclass table replaces the field so getFblVariant searches it; the retry loop later
		// edits these same descriptor objects.
		diagVariants = getDiagVariants();

		// The link must be a DtsLogicalLink; setChannelMonitoring casts it the same way.
		DtsLogicalLink dtsLink = (DtsLogicalLink) mcdLink;

		try {
			// Determine Channel-Monitoring-State before it gets disabled for
			// transfer
			initalChannelMonitoringState = dtsLink.getChannelMonitoring();
			log.info("current Monitoring state:" + initalChannelMonitoringState);
		} catch (Exception e) {
			log.warning("Could not determine channel monitoring state!");
			lh.logException(Level.WARNING, e);
		}
		try {
			// An invalid or missing jobState input is logged and leaves jobState unchanged.
			String state = inputParams.getItemByName("jobState").getValue().getValueAsString();;
			jobState = JobState.valueOf(state);
		} catch (Exception e) {
			log.warning("unable to get jobstateParameter");
			lh.logException(Level.WARNING, e);
		}
		log.info("Using Jobstate " + jobState.toString());
	}

	/**
	 * Initialize the Compression
	 * 
	 * @throws JobException
	 */
	protected void initCompression() throws JobException {
		// Called once per attempt, after identification, because the algorithm name comes from
		// activeDiagVariant. Every exception, including the two raised in this method, ends up
		// rethrown with ErrorCOMMON_ERROR and the algorithm name.
		try {
			if (useDataCompression()) {
				// start Compression
				setJobPosition(FlashPos.FlashPosCompressionInit);
				// Only a plugin file name ending in .jar, in any case, is accepted; any other name
				// is an error.
				if (activeDiagVariant.getCompressionAlgo().toLowerCase().endsWith(".jar")) {
					log.info("jar compression used, loading jar" + activeDiagVariant.getCompressionAlgo());
					PluginLoader loader = new PluginLoader(this.getClass(), activeDiagVariant.getCompressionAlgo(),
							"com.ixtatia.odxjobs.flash.compression.Compression", log);

					compression = (Compression) loader.findInterface();
					if (compression == null) {
						throw new InternalJobException(OdxJobErrorCodes.ErrorFILE_NOT_FOUND,
								"unable to find compression interface");
					}

					// The plugin is initialized here, before downloadFlashSegment asks it for its
					// compression id.
					compression.init();
					log.info("compression plugin loaded and setup name:" + compression.getName() + " version:"
							+ compression.getVersion());
				} else {
					throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
							"invalid compression is used must end with .jar");
				}

				setJobPositionEnd(FlashPos.FlashPosCompressionInit);
			} else {
				// With compression off the field stays null, so executeJobTask skips exit and
				// downloadFlashSegment uses compression id 0.
				compression = null;
			}
		} catch (Exception e) {
			lh.logException(Level.SEVERE, e);
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "Unable to initalize "
					+ activeDiagVariant.getCompressionAlgo() + e.toString());
		}

	}

	/**
	 * Classifies the link by substrings of its access-key protocol name, tested in order and
	 * case-sensitively. Ethernet without DoIP gives DoIpOld, any DoIP gives DoIp, and otherwise
	 * CAN gives CAN. A name with both Ethernet and DoIP is DoIp; an unknown name or an
	 * MCDException gives unknown.
	 */
	public LinkType Linkdetection() {

		try {
			// Link detection if DoIp or just Ethernet
			String protocolName = mcdLink.getDbObject().getDbLocation().getAccessKey().getProtocol();

			if (protocolName.indexOf("Ethernet") != -1 && protocolName.indexOf("DoIP") == -1) {
				return LinkType.DoIpOld;
			} else if (protocolName.indexOf("DoIP") != -1) {
				return LinkType.DoIp;
			} else if (protocolName.indexOf("CAN") != -1) {
				return LinkType.CAN;
			}

		} catch (MCDException e) {
			log.warning("unable to obtain protcol" + e.getMessage());
		}

		return LinkType.unknown;
	}

	protected void startMajorProgrammingSequence(float progress) throws JobException {

		// overallTime must be non-zero for the shares. Worked example: check 10, erase 20 and
		// transfer 70 give overallTime 100, so erase gets 96/100*20 = 19.2 %, check 9.6 % and
		// transfer 67.2 %.
		float overallTime = logicalBlock.getCheckTime() + logicalBlock.getEraseTime() + logicalBlock.getTransferTime();
		percentsBegin = 2.0f;
		percentsEnd = 2.0f;
		float percentsForFlash = 100 - percentsBegin - percentsEnd;
		percentsErase = (percentsForFlash / overallTime) * logicalBlock.getEraseTime();
		percentsCheck = (percentsForFlash / overallTime) * logicalBlock.getCheckTime();
		percentsTransfer = (percentsForFlash / overallTime) * logicalBlock.getTransferTime();
		setProgress(1);

		// variant identification
		setJobPosition(FlashPos.FlashPosVarIdentification);
		// Identification sets activeDiagVariant and may change jobState; every later step reads
		// the descriptor chosen here.
		identifyBootloaderVariant();
		executeCallBack("postIdentification");
		setJobPositionEnd(FlashPos.FlashPosVarIdentification);

		// In strict mode CP_RepeatReqCountApp 0 is added before the descriptor's parameters, ahead
		// of the same setComParameter call.
		if (strictMode || com.ixtatia.odxjobs.common.MCD3_DebugOptions.isStrictMode()) {
			addComParam(ComParam.lookUpComParam("CP_RepeatReqCountApp", "0", mcdLink));
		}
		// Compression setup follows identification because the algorithm is taken from the
		// descriptor.
		initCompression();

		// set ComParameter
		setJobPosition(FlashPos.FlashPosSetComparameter);
		ArrayList<ComParam> comParamSet = activeDiagVariant.getComParamSet();

		addComParams(comParamSet);

		setComParameter();

		setJobPositionEnd(FlashPos.FlashPosSetComparameter);
		unlockEcu();
		// With the SECURITY_ACCESS debug parameter the job stops right after unlocking, and the
		// stop is reported as an error.
		if (debugParameter.equals(DebugParameter.SECURITY_ACCESS)) {
			log.info("finishing Flashjob because debug-SECURITY_ACCESS was selected");
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"finishing Flashjob because Debugparameter-SECURITY_ACCESS was selected");
		}
		// optional override of ISO-TP block size and STmin
		adjustIsoParameter();

		Config config = activeDiagVariant.getFlashjobConfig();
		// isCertificateBasedSecurity returns a Boolean that may be null; null counts as false, so
		// the fingerprint is written.
		if (config.isCertificateBasedSecurity() != null && config.isCertificateBasedSecurity()) {
			log.fine(
					"Certificate based Sercurity, skipping fingerprintwrite, fingerprint is transfered by authentication");
		} else {
			// write fingerprint
			setJobPosition(FlashPos.FlashPosWriteFingerPrint);
			writeFingerprint(FlashPos.FlashPosWriteFingerPrint);
			setJobPositionEnd(FlashPos.FlashPosWriteFingerPrint);
		}

		// Change to high baudrate
		if (switchBaudrate()) {
			// switchBaudrate only reads the system property; the change itself happens in
			// doSwitchBaudrate, and downloadFlashData switches back to the default index after the
			// last segment.
			setJobPosition(FlashPos.FlashPosSwitchBaudrate);
			doSwitchBaudrate();
			setJobPositionEnd(FlashPos.FlashPosSwitchBaudrate);
		}
		// determine programming state for resume
		transferTime = 0;
		// Blockvalid means no resume, i.e. full erase and full download; only REV_G and DDS
		// revisions with resume enabled read the real state.
		ProgrammingState programmingState = ProgrammingState.Blockvalid;
		if (debugParameter == DebugParameter.DISABLE_RESUME) {
			activeDiagVariant.setDisableResumeable(true);
		}
		if (activeDiagVariant.getRevision() == Revision.REV_G || activeDiagVariant.getRevision() == Revision.DDS2016
				|| activeDiagVariant.getRevision() == Revision.DDS2018
				|| activeDiagVariant.getRevision() == Revision.DDS2020) {
			if (!activeDiagVariant.isDisableResumeable()) {
				setJobPosition(FlashPos.FlashPosProgrammingState);
				programmingState = retriveFlashState();

				// The states Blockvalid, Memorycheckunsuccessful and SWSWorSWHWcheckunsuccessful
				// restart from scratch. Any other state is treated as a resume, which arms the
				// retry path in executeJobTask.
				if (programmingState != ProgrammingState.Blockvalid
						&& programmingState != ProgrammingState.Memorycheckunsuccessful
						&& programmingState != ProgrammingState.SWSWorSWHWcheckunsuccessful) {
					resumeTriggered = true;
				}

				setJobPositionEnd(FlashPos.FlashPosProgrammingState);
			}
		}

		// download swil if FBL variant requires it
		setJobPosition(FlashPos.FlashPosDownloadSwil1);
		downloadSwil1();
		setJobPositionEnd(FlashPos.FlashPosDownloadSwil1);

		// dryRun skips erase, download and check memory routine
		if (!dryRun) {
			// erase flash memory
			setJobPosition(FlashPos.FlashPosErase);
			// Erase is skipped when a previous run already erased, started reprogramming or passed
			// the memory check.
			if (programmingState != ProgrammingState.Memoryerasefinished
					&& programmingState != ProgrammingState.Reprogrammingstarted
					&& programmingState != ProgrammingState.Memorychecksuccessful) {
				eraseMemory();
			} else {
				log.info("skipping erase because resume is triggered");
			}
			setJobPositionEnd(FlashPos.FlashPosErase);
		}
		if (!dryRun) {
			// transfer flash data
			setJobPosition(FlashPos.FlashPosDownloadDataBlock);
			// The download, and with it the check memory routine inside downloadFlashData, is
			// skipped only after a successful check; Reprogrammingstarted resumes from the ECU's
			// resume address.
			if (programmingState != ProgrammingState.Memorychecksuccessful) {
				downloadFlashData(previousProgess, percentsTransfer, programmingState);
			} else {
				log.info("skipping download because preliminary download and check was successful");
			}
			setJobPositionEnd(FlashPos.FlashPosDownloadDataBlock);

			// The dependency check runs only for the states that end a reprogramming or for a
			// bootloader block, and only for REV_F or later revisions. BlockType.valueOf throws
			// for a block type name the enum doesn't know.
			if (jobState == JobState.FINAL || jobState == JobState.CLASSIC || jobState == JobState.PREPTRANSFIN || BlockType.valueOf(logicalBlock.getBlockType()) == BlockType.Bootloader) {
				if (activeDiagVariant.getRevision() == Revision.REV_F || activeDiagVariant.getRevision() == Revision.REV_G
						|| activeDiagVariant.getRevision() == Revision.DDS2016
						|| activeDiagVariant.getRevision() == Revision.DDS2018
						|| activeDiagVariant.getRevision() == Revision.DDS2020) {
					// checkDependencyTime first holds the start time, then the duration in ms.
					checkDependencyTime = System.currentTimeMillis();
					setJobPosition(FlashPos.FlashPosCheckcompatibility);
					checkCompatibilityDependencies();
					setJobPositionEnd(FlashPos.FlashPosCheckcompatibility);
					checkDependencyTime = System.currentTimeMillis() - checkDependencyTime;
				}
			}
		}
		// Reset only in the final, classic or prepare-transfer-final state or
		// for bootloader blocks
		if ((department.isDev() || department.isProd() || (department.isAs() && !activeDiagVariant.isZkb()))
				&& (jobState == JobState.FINAL || jobState == JobState.CLASSIC || jobState == JobState.PREPTRANSFIN
				|| BlockType.valueOf(logicalBlock.getBlockType()) == BlockType.Bootloader)) {
			setJobPosition(FlashPos.FlashPosReset);
			// Outside strict mode a failing reset is ignored, so the job can still succeed.
			try {
				doReset();
			} catch (JobException e) {
				if (strictMode || com.ixtatia.odxjobs.common.MCD3_DebugOptions.isStrictMode()) {
					throw e;
				}
			}
			;
			setJobPositionEnd(FlashPos.FlashPosReset);
		}
	}

	/**
	 * Runs, in configuration order, each callback job whose type equals step, ignoring case; no
	 * config or no callback list means nothing runs. The steps used here are postIdentification,
	 * postReset, postCheckMemory and postNetworkadaption. Exceptions from executeService aren't
	 * caught here.
	 */
	protected void executeCallBack(String step) throws JobException {
		Config con = activeDiagVariant.getFlashjobConfig();
		if (con == null || con.getCallBackJobs() == null) {
			return;
		}
		for (CallBackJob c : con.getCallBackJobs().getCallbackJob()) {
			if (c.getCallBackType().equalsIgnoreCase(step)) {
				log.info("executing job callback for " + step + " with targetjob " + c.getJobName());
				comObject.executeService(c.getJobName());
			}
		}
	}

	/**
	 * Resets the electronic control unit (ECU).
	 */
	@ServiceAnnotation(service = "Hard_Reset", requestParameters = "", responseParameters = "", relevantFor = "specification=DDS2016,specification=DDS2014")
	protected void doReset() throws JobException {
		// The measured reset time includes the postReset callback and is logged in whole seconds,
		// e.g. 2500 ms shows as 2 s.
		long start = System.currentTimeMillis();
		comObject.executeService("Hard_Reset");
		executeCallBack("postReset");
		start = (System.currentTimeMillis() - start) / 1000;
		log.info("ECU resettime:" + start + "s");
		// Only REV_B waits after the reset, for the configured number of milliseconds; no
		// configured value means no wait.
		if (activeDiagVariant.getRevision() == Revision.REV_B) {
			try {
				if (activeDiagVariant.getFlashjobConfig().getWaitAfterReset() != null) {
					Thread.sleep(activeDiagVariant.getFlashjobConfig().getWaitAfterReset());
				}
			} catch (InterruptedException e) {
				lh.logException(Level.WARNING, e);
			}
		}
	}

	/**
	 * Erases the unsigned flash memory.
	 */
	protected void eraseMemory() throws JobException {
		// create pdu
		ProgressBar pb = null;
		byte[] eraseMemPdu = null;
		if (activeDiagVariant.getRevision() == Revision.REV_F || activeDiagVariant.getRevision() == Revision.REV_G) {
			// Six bytes are allocated and array() returns all of them, so any byte not written
			// stays zero.
			ByteBuffer pdu = java.nio.ByteBuffer.allocate(6);
			pdu.put(UdsDiagServices.ROUTINE_CONTROL_ERASE_MEMORY);
			pdu.put((byte) 1);
			pdu.put(getActiveLogicalBlockId());
			eraseMemPdu = pdu.array();
		} else if (activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018 || activeDiagVariant.getRevision() == Revision.DDS2020) {
			ByteBuffer pdu = java.nio.ByteBuffer.allocate(6);
			pdu.put(UdsDiagServices.ROUTINE_CONTROL_ERASE_MEMORY);
			pdu.put((byte) 1);
			// Delta containers are flagged by bit 7 of the block id, for DDS revisions only.
			if (deltaflashActive) {
				pdu.put((byte) (getActiveLogicalBlockId() | 0x80));
			} else {
				pdu.put(getActiveLogicalBlockId());
			}
			eraseMemPdu = pdu.array();
		} else {
			// Other revisions send the erase routine constant unchanged, without a block id.
			eraseMemPdu = UdsDiagServices.ROUTINE_CONTROL_ERASE_MEMORY;
		}
		MCDResult result;
		try {
			// The progress bar gets the expected erase time and the range from previousProgess to
			// previousProgess plus the erase share. The finally block stops it even when the
			// request throws.
			pb = new ProgressBar(logicalBlock.getEraseTime(), previousProgess + percentsErase, previousProgess, this);
			eraseTime = System.currentTimeMillis();
			result = comObject.sendRequest(eraseMemPdu);
			eraseTime = System.currentTimeMillis() - eraseTime;
			pb.stop();
		} finally {
			if (pb != null) {
				pb.stop();
			}
		}

		byte currentByte;
		// The routine status byte sits one place later for REV_G and DDS revisions: index 5
		// instead of 4.
		if (activeDiagVariant.getRevision() == Revision.REV_G || activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018 || activeDiagVariant.getRevision() == Revision.DDS2020) {
			currentByte = ComObject.getResultArray(result, 6)[5];
		} else {
			currentByte = ComObject.getResultArray(result, 5)[4];
		}

		// Status 0 is success; 1 to 5 map to the specific erase errors, and any other value to the
		// unknown error.
		switch (currentByte) {
		case 0:
			// no error.
			log.fine("Erase Completed Successfully");
			break;

		case 1:
			// general programming error
			throw new InternalJobException(FlashPos.FlashJobErrorEraseGeneralError);
		case 2:
			// voltage too high
			throw new InternalJobException(FlashPos.FlashJobErrorEraseVoltageTooHigh);
		case 3:
			// voltage too low
			throw new InternalJobException(FlashPos.FlashJobErrorEraseVoltageTooLow);
		case 4:
			// temperature too high
			throw new InternalJobException(FlashPos.FlashJobErrorTempTooHigh);
		case 5:
			// temperature too low
			throw new InternalJobException(FlashPos.FlashJobErrorTempTooLow);
		default:
			throw new InternalJobException(FlashPos.FlashJobErrorUnknownError);
		}
	}

	/**
	 * Downloads the first part of the switch or loader.
	 */
	public void downloadSwil1() throws JobException {

		// Without a first swil this method does nothing.
		if (!activeDiagVariant.hasSwil1()) {
			return;
		}

		Swil swil = activeDiagVariant.getSwil1();

		float delta = percentsBegin;
		// In case there is a second sw, we have to make some percents for it
		if (activeDiagVariant.hasSwil2()) {
			// With a second swil the begin share is halved, e.g. 2 % becomes 1 % for this
			// download.
			delta = percentsBegin / 2;
		}

		// Compute the time that downloadData takes
		long beg = System.currentTimeMillis();
		log.info(swil.toString());
		try {
			downloadData(swil.getStartAddress(), swil.getSwilData(), swil.getSwilData().length, previousProgess, delta);
			// Progress jumps to the full begin share even when only half of it was spent on this
			// swil.
			setProgress(percentsBegin);
			// The swil transfer time adds to transferTime, which startMajorProgrammingSequence has
			// just set to 0.
			transferTime += System.currentTimeMillis() - beg;

			setJobPosition(FlashPos.FlashPosCheckMemSwil1);
			// The swil is verified with its own CRC and signature right after its transfer exit.
			checkMemoryRoutine(swil.getCrcData(), swil.getSignatureData());
			setJobPositionEnd(FlashPos.FlashPosCheckMemSwil1);
		} catch (JobException je) {
			throw je;
		}
	}

	/**
	 * Unlocks protected memory using Security Access.
	 * 
	 * @throws JobException
	 */
	public void unlockEcu() throws JobException {
		// Development and production always unlock. ZKB descriptors go through the ODX job; others
		// use the jar security object when the descriptor has one, else the DLL. Aftersales
		// unlocks the same way except for ZKB, which the log leaves to the central application
		// flow. Any other department skips security access.
		if (department.isDev() || department.isProd()) {
			if (activeDiagVariant.isZkb()) {
				setJobPosition(FlashPos.FlashPosSecurityAccessViaJob);
				doSecurityAccessReprogrammingByJob(FlashPos.FlashPosSecurityAccessViaJob);
				log.info("Security Access Successful");
				setJobPositionEnd(FlashPos.FlashPosSecurityAccessViaJob);
			} else {
				setJobPosition(FlashPos.FlashPosSecurityAccessViaJar);
				if (activeDiagVariant.getSecurity() != null) {
					unlockEcuJar();
				} else {
					unlockEcuWithDll();
				}
				log.info("Security Access Successful");
				setJobPositionEnd(FlashPos.FlashPosSecurityAccessViaJar);
			}

		} else if (department.isAs()) {
			// for ZKB ECUs the security access is done by the central
			// application flow
			if (activeDiagVariant.isZkb()) {
				log.info("CKC call is done by the central application flow in XENTRY!");
			} else {
				setJobPosition(FlashPos.FlashPosSecurityAccessViaJar);
				if (activeDiagVariant.getSecurity() != null) {
					unlockEcuJar();
				} else {
					unlockEcuWithDll();
				}
				log.info("Security Access Successful");
				setJobPositionEnd(FlashPos.FlashPosSecurityAccessViaJar);
				log.info("Security Access Successful");
			}
		}
	}

	/**
	 * Returns the non-OFR descriptor whose key equals id, where the key holds the variant in the
	 * high byte and the version in the low byte. Descriptors whose config marks them as OFR never
	 * match, and no match gives null.
	 */
	public BootloaderDescriptor getFblVariant(int id) {
		for (Integer key : diagVariants.keySet()) {
			BootloaderDescriptor descriptor = diagVariants.get(key);
			Boolean isofr = descriptor.getFlashjobConfig().isIsOfr();
			if (isofr == null || isofr == false) {
				if (id == key) {
					return descriptor;
				}
			}
		}
		return null;
	}

	public void identifyBootloaderVariant() throws JobException {

		boolean isProgSession = false;
		boolean wasAlreadyInProgSession = false;
		// The defaults are the programming session with id 2; in-application reprogramming
		// switches to the update session, id 0x42.
		String progSession = "Programming_Start";
		int sessionId = 2;
		try {
			// read the active diagnostic information of the ECU
			MCDResult result = comObject.executeService("ActiveDiagnosticInformation_Read");

			byte resultPdu[];
			try {
				// Response bytes used: 3 is the ECU status (bit 0 clear means not in boot mode), 4
				// the variant, 5 the version and 6 the session.
				resultPdu = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
			} catch (MCDException e) {
				throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, e.getMessage());
			}

			// if the ecu is in application but in-application-reprogramming is
			// activated then use the update session instead of bootloader
			// session
			if (logicalBlock.isInApplication() && ((resultPdu[3] & 0x01) == 0)) {
				// The update session is chosen only for an in-application block whose status byte
				// has bit 0 clear.
				progSession = "Update_Session_Start";
				sessionId = 0x42;
				log.info("Using in Application reprogramming instead of Bootloader");
				useUpdateSession = true;
			}
			// Only low nibbles are compared, so for the update session id 0x42 a session byte of
			// either 0x02 or 0x42 counts as in session.
			isProgSession = ((resultPdu[6] & 0xF) == (sessionId & 0xF));
			if (isProgSession) {
				log.info(
						"ecu is already in programming session so skip change to programming session if ECU is a REF-G implementation");
				wasAlreadyInProgSession = true;
				// Already in session: there is no session change, and the state flash flag is set
				// so a later failure can be retried without state flash.
				stateFlashTriggered = true;
			} else {

				// When the ECU is not yet in session, a TRANSFER job state becomes PREPARE and
				// FINAL becomes PREPTRANSFIN, which later decides the dependency check, reset and
				// network adaption.
				if (jobState==JobState.TRANSFER) {
					jobState=JobState.PREPARE;
				}
				if (jobState==JobState.FINAL) {
					jobState=JobState.PREPTRANSFIN;
				}
				// Aftersales never changes the session itself; it requires the ECU to be in it
				// already.
				if (department.isAs()) {
					throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
							"Aftersales mode is selected but ECU is not already in Programming mode");
				}
				long start = System.currentTimeMillis();
				// Standard-Job: 10 02
				setJobPosition(FlashPos.FlashPosStartSessionProgramming);
				try {
					// A secure diagnostic session is tried first; its failure is only logged.
					comObject.executeService("StartSecureDiagSession");
				} catch (Exception e) {
					log.info("Exception of StartSecureDiagSession" + e.getMessage());
				}
				try {
					result = null;
					result = comObject.executeService(progSession);
					if (result.getResultState().getExecutionState() != 25353) {
						JobException je = new InternalJobException(result.getError());
						je.addVendorCodeDesc("error while executing security access");
						throw je;
					}
					try {
						// A Status response parameter, when present, must read success. An
						// MCDException while reading the responses leaves the execution state as
						// the only check.
						if (result.getResponses().getItemByName("Status") != null) {
							String status = result.getResponses().getItemByName("Status").getContainedResponseMessage()
									.getValueAsString();
							if (!status.equalsIgnoreCase("success")) {
								JobException je = new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR);
								je.addVendorCodeDesc("unable to access Programmingsession via session change job");
								throw je;
							}
						}

					} catch (MCDException e) {
						log.info("job has no response paramter using execution state instead");
					}

				} catch (NrcException ne) {
					// Only NRC 0x22 is explained and rethrown, with the precondition check result
					// added. Other NRCs are not rethrown here, and the read-back below decides.
					Nrc nrc = ne.getEcuNrc();
					if (nrc.equals(NegativeResponseCodesUds.NRC_UDS_22)) {
						log.info("retrive reason for unsuccessfull Programming Session request");
						try {
							MCDResult mr = comObject.executeService("Check_Reprogramming_Preconditions_Start");
							lh.logServiceResponse(Level.INFO, mr);
							ne.addVendorCodeDesc(
									"possible reason: " + lh.getResponseParameterAsString(mr).replaceAll("\\n", ""));
						} catch (JobException ee) {
							log.fine("unable to get preconditions " + ee.getMessage());
						}
						throw ne;
					}
				} catch (JobException e) {
					// A JobException whose message contains 7F 10 22 gets the same treatment.
					// Other JobExceptions and other exceptions are logged or dropped, again
					// leaving the decision to the read-back.
					if (e.getMessage().matches(".*7F 10 22.*")) {
						log.info("retrive reason for unsuccessfull Programming Session request");
						try {
							MCDResult mr = comObject.executeService("Check_Reprogramming_Preconditions_Start");
							lh.logServiceResponse(Level.INFO, mr);
							e.addVendorCodeDesc(
									"possible reason: " + lh.getResponseParameterAsString(mr).replaceAll("\\n", ""));
						} catch (JobException ee) {
							log.fine("unable to get preconditions " + ee.getMessage());
						}
						throw e;
					}
				} catch (Exception e1) {
					log.info("Execution of progsession returned error " + e1.getMessage());
				}

				start = System.currentTimeMillis() - start;
				start /= 1000;
				log.info("ProgSession change:" + start + "s");
				setJobPositionEnd(FlashPos.FlashPosStartSessionProgramming);

				// Read back the active session
				result = comObject.executeService("ActiveDiagnosticInformation_Read");

				try {
					resultPdu = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
					// The read-back must show the target session in the low nibble of byte 6, else
					// identification fails.
					isProgSession = ((resultPdu[6] & 0xF) == (sessionId & 0xF));
					if (!isProgSession) {
						throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
								"unable to confirm successfull transition to programming session session ID:"
										+ Integer.toHexString(resultPdu[6]));
					}

				} catch (MCDException e) {
					throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
							"unable to confirm successfull transition to programming session session Error:"
									+ e.getMessage());
				} catch (Exception e) {
					throw new InternalJobException(e);
				}

			}
			// The variant comes from the latest diagnostic information: the first read when
			// already in session, otherwise the read-back.
			int activeDiagnosticVariantVersion = getActiveDiagnosticVariant(result);
			activeDiagVariant = getFblVariant(activeDiagnosticVariantVersion);
			if (activeDiagVariant == null) {
				throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
						"No matching variant found for diagnostic version "
								+ Integer.toHexString(activeDiagnosticVariantVersion));
			}
			
			if (activeDiagVariant.getName() != null) {
				log.info("Used variant: " + activeDiagVariant.getName());
				log.info(activeDiagVariant.toString());
				if (activeDiagVariant.isZkb()) {
					log.info("ECU is of ZKB type");
				}
			}

			// A descriptor's block size override lasts for the rest of the run, since
			// executeJobTask resets it only at the start.
			if (activeDiagVariant.getFlashjobConfig().getOverrideMaxBlockSize() != null) {
				setMaxBlockLengthOverride(activeDiagVariant.getFlashjobConfig().getOverrideMaxBlockSize());
			}
			String compressionInfo = "Use on the fly data compression: " + activeDiagVariant.isUseCompression();
			if (activeDiagVariant.isUseCompression()) {
				compressionInfo = compressionInfo + " used algo:" + activeDiagVariant.getCompressionAlgo();
			}
			log.info(compressionInfo);

			if (activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018  || activeDiagVariant.getRevision() == Revision.DDS2020) {
				if (activeDiagVariant.getSecurityClass() != SecurityClass.CLASS_CCCv2) {
					log.warning("Signature in Bootloadervariant is set to " + activeDiagVariant.getSecurityClass()
							+ " but should be CCCV2 since this is a DDS2016 FBL");
				}
			}

			// Outside aftersales, REV_B and REV_F ECUs already in session get the session request
			// again. A failure is rethrown, with the precondition result added when it can be
			// read.
			if ((wasAlreadyInProgSession) && (!department.isAs())
					&& ((activeDiagVariant.getRevision() == Revision.REV_B)
							|| (activeDiagVariant.getRevision() == Revision.REV_F))) {
				// switch to programming session again
				try {
					comObject.executeService(progSession);
				} catch (JobException ex) {
					log.info("retrive reason for unsuccessfull Programming Session request");
					try {
						MCDResult mr = comObject.executeService("Check_Programming_Preconditions_Start");
						lh.logServiceResponse(Level.INFO, mr);
						try {
							ex.addVendorCodeDesc("possible reason: " +lh.getResponseParameterAsString(mr.getResponses().getItemByIndex(0),
									Level.INFO).replaceAll("\\n", ""));
						} catch (MCDException e) {
							throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
									"unable to get proconditions2:" + e.getMessage());
						}
					} catch (JobException ee) {
						log.fine("unable to get proconditions " + ee.getMessage());
					}
					throw ex;
				}
			}
		} catch (JobException e) {
			// Every JobException leaving identification carries the variant identification note.
			throw e.addVendorCodeDesc("Error while variant identification");
		}
		// A non-CLASSIC job state needs state flash support; without it the job falls back to
		// CLASSIC.
		if (jobState != JobState.CLASSIC && !activeDiagVariant.isSupportsStateFlash()) {
			log.info("jobstate set to " + jobState.toString()
					+ " but ecu does not support stateflash therefore switching to classic mode");
			jobState = JobState.CLASSIC;
		} else {
			log.info("jobstate set to " + jobState.toString());
		}

	}

	/**
	 * Puts the ECU into the extended session, turns DTC setting off, starts the fail-safe reaction
	 * routine, and sets communication control to receive on and transmit off; each step's failure
	 * is only logged. Old-style DoIP links return at once, so they also skip the state reads, end
	 * position and callback at the end.
	 */
	private void startNetworkAdaption(float progress) throws JobException {

		// start Extended Diag session
		// Standard Job: 10 03
		try {
			// old DoIP style links skip network adaption
			if (Linkdetection() == LinkType.DoIpOld) {
				log.info("skip network adaption because of old DoIP style");
				return;
			}
			setJobPosition(FlashPos.FlashPosNetworkadaption);
			try {
				// An NRC on the extended session request leads to one try of the secure diagnostic
				// session.
				comObject.executeService("Extended_Start");
			} catch (NrcException ne) {
				try {
					comObject.executeService("StartSecureDiagSession");
				} catch (Exception e) {
					log.info("Exception of StartSecureDiagSession" + e.getMessage());
				}
			}

			try {
				log.finest("control DTC");
				comObject.sendRequest(UdsDiagServices.CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_OFF);
			} catch (JobException e) {
				log.warning("unable to activate control DTC -> " + e.getMessage());
			}

			// Control fail safe reaction
			log.finest("control fail safe");
			// REV_G and DDS revisions get the REV_G fail-safe request first; the REV_F request is
			// sent for every revision.
			if (activeDiagVariant.getRevision() == Revision.REV_G || activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018 || activeDiagVariant.getRevision() == Revision.DDS2020) {
				try {
					comObject.sendRequest(UdsDiagServices.ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_G);
				} catch (Exception e) {
					log.finest("unable to activate control fail safe reaction -> " + e.getMessage());
				}
			}
			try {
				comObject.sendRequest(UdsDiagServices.ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_F);
			} catch (JobException e) {
				log.finest("unable to activate control fail safe reaction -> " + e.getMessage());
			}

			// Disable Communication
			try {
				log.finest("communication control");
				comObject.sendRequest(UdsDiagServices.COMMUNICATION_CONTROL_ENABLE_RX_DISABLE_TX);
			} catch (JobException e) {
				log.warning("unable to activate control communication control -> " + e.getMessage());
			}

			log.fine("Network Adaption Sequence finished successful.");

		} catch (Exception ne) {
			// Any exception from the adaption steps ends them early, but the state reads below
			// still run.
			log.warning("unable to execute Extended Session " + ne.getMessage());
		}

		// The identification reads are logged after the adaption whether or not it succeeded.
		log.info("Document ECU state:");
		try {
			comObject.executeService("ActiveDiagnosticInformation_Read", true);
		} catch (Exception e) {
		}
		try {
			comObject.executeService("ReadFingerprint_Read", true);
		} catch (Exception e) {
		}

		setJobPositionEnd(FlashPos.FlashPosNetworkadaption);
		executeCallBack("postNetworkadaption");
	}

	/*
	 * Security access via the ODX job Security_Access_Reprogramming.
	 */
	private void doSecurityAccessReprogrammingByJob(JobPosition pos) throws JobException {
		// Executes the Security_Access_Reprogramming job synchronously. Success needs execution
		// state 25353 and, when a Status parameter exists, the value success; no Status parameter
		// also means success. An MCDException while reading the responses falls back to the
		// execution state; any other MCDException becomes a JobException with its error and stack
		// trace.
		MCDJob secAccesService;
		try {
			secAccesService = (MCDJob) mcdLink.createDiagComPrimitiveByName("Security_Access_Reprogramming");
			MCDResult result = secAccesService.executeSync();

			String v;
			int exeState = result.getResultState().getExecutionState();
			if (exeState != 25353) {
				JobException je = new InternalJobException(result.getError());
				je.addVendorCodeDesc("error while executing security access");
				throw je;
			}
			try {
				if (result.getResponses().getItemByName("Status") == null) {
					return;
				}
				v = result.getResponses().getItemByName("Status").getContainedResponseMessage().getValueAsString();
				if (!v.equalsIgnoreCase("success")) {
					JobException je = new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR);
					je.addVendorCodeDesc("error while executing security access with error: " + v);
					throw je;
				}

			} catch (MCDException e) {
				log.info("job has no response paramter using execution state instead");
			}
		} catch (MCDException e) {
			e.printStackTrace();
			JobException je = new InternalJobException(e.getError());
			je.setStackTrace(e.getStackTrace());
			je.addVendorCodeDesc("error while executing security access " + e.getMessage());
			throw je;
		}

	}

	/**
	 * REV_F, REV_G and DDS revisions use seed level 0x11 with the level 11 and 12 requests; REV_B
	 * uses level 5 with levels 5 and 6; any other revision fails. The key comes from the
	 * descriptor's DLL, with the descriptor's key length.
	 */
	private void unlockEcuWithDll() throws JobException {
		SecurityAccess sa;
		if ((activeDiagVariant.getRevision() == Revision.REV_F || activeDiagVariant.getRevision() == Revision.REV_G || activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018  || activeDiagVariant.getRevision() == Revision.DDS2020)) {
			sa = new SecurityAccess(0x0B, UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_11,
					UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_12, comObject, 0x11);
		} else if (activeDiagVariant.getRevision() == Revision.REV_B) {

			sa = new SecurityAccess(0x0B, UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_5,
					UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_6, comObject, 5);
		} else {
			log.severe("Unknown Revision " + activeDiagVariant.getRevision());
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "unknown revision");
		}

		sa.unlockEcuWithDll(getEcuShortName(), activeDiagVariant.getSecAccessDllName(),
				activeDiagVariant.getKeyLength());
	}

	/**
	 * Same level choice as unlockEcuWithDll, but the key is computed by the descriptor's security
	 * object.
	 */
	private void unlockEcuJar() throws JobException {
		SecurityAccess sa;
		if ((activeDiagVariant.getRevision() == Revision.REV_F || activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018  || activeDiagVariant.getRevision() == Revision.DDS2020 || activeDiagVariant.getRevision() == Revision.REV_G)) {
			sa = new SecurityAccess(0x0B, UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_11,
					UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_12, comObject, 0x11);
		} else if (activeDiagVariant.getRevision() == Revision.REV_B) {

			sa = new SecurityAccess(0x0B, UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_5,
					UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_6, comObject, 5);
		} else {
			log.severe("Unknown Revision " + activeDiagVariant.getRevision());
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "unknown revision");
		}

		sa.unlockEcu(activeDiagVariant.getSecurity());

	}

	/**
	 * Combines variant and version into the key that getFblVariant uses, and rejects an ECU not in
	 * boot mode unless the update session is used.
	 */
	private int getActiveDiagnosticVariant(MCDResult result) throws JobException {
		int activeDiagnosticVariantVersion = 0;
		try {

			byte responseMessage[] = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
			byte activeDiagnosticStatusOfEcu = responseMessage[3];
			byte activeDiagnosticVariant = responseMessage[4];
			byte activeDiagnosticVersion = responseMessage[5];
			byte activeDiagnosticSession = responseMessage[6];

			log.info("DiagnosticStatusOfEcu: 0x" + Integer.toHexString(activeDiagnosticStatusOfEcu & 0xFF));
			log.info("DiagnosticVariant: 0x" + Integer.toHexString(activeDiagnosticVariant & 0xFF));
			log.info("DiagnosticVersion: 0x" + Integer.toHexString(activeDiagnosticVersion & 0xFF));
			log.info("DiagnosticSession: 0x" + Integer.toHexString(activeDiagnosticSession & 0xFF));

			// if ecu is not in BootMode and no reprogramming in Appilcation is used throw an error
			if (((activeDiagnosticStatusOfEcu & 0x01) == 0) && !useUpdateSession) {
				JobException je = new InternalJobException(FlashPos.FlashJobErrorEcuNotInBootMode);
				je.addVendorCodeDesc("Detected variant:" + activeDiagnosticVariant + " version:" + activeDiagnosticVersion
						+ " session:" + activeDiagnosticSession);

				throw je;
			}

			// Masking with 0xFF keeps bytes above 0x7F positive: variant 0x12 and version 0x85
			// give 0x1285, not a negative number.
			activeDiagnosticVariantVersion = (activeDiagnosticVariant & 0xFF);
			activeDiagnosticVariantVersion <<= 8;
			activeDiagnosticVariantVersion += (activeDiagnosticVersion & 0xFF);
			log.info("Active DiagnosticVariant: 0x" + Integer.toHexString(activeDiagnosticVariantVersion));
			return (activeDiagnosticVariantVersion & 0xFFFF);

		} catch (MCDException e) {
			throw new InternalJobException(e.getError(), "Error while variantidentification: ");
		}
	}

	/**
	 * Looks for system properties named after the upper-cased ECU short name, e.g. ABC_BLOCK_SIZE
	 * and ABC_ST_MIN, and both must be set. Every failure, whether a non-numeric value or a
	 * rejected write, is swallowed and the defaults stay.
	 */
	protected void adjustIsoParameter() {
		try {
			String ecuSn = getEcuShortName().toUpperCase();

			Properties props = System.getProperties();
			int blockSize = Integer.parseInt(props.getProperty(ecuSn + "_BLOCK_SIZE", "-1"));
			int stMin = Integer.parseInt(props.getProperty(ecuSn + "_ST_MIN", "-1"));

			if (blockSize == -1 || stMin == -1) {
				log.info("Block size and STmin parameter not set.");
				return;
			}
			log.info("Overwrite block size : " + blockSize);
			log.info("Overwrite STmin : " + stMin);

			setJobPosition(FlashPos.FlashPosAdjustIso);
			writeAdjustIsoParameter(FlashPos.FlashPosAdjustIso, blockSize, stMin);
			setJobPositionEnd(FlashPos.FlashPosAdjustIso);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the ECU-specific _BAUDRATE property; a missing property or -1 means no switch. A set
	 * index also records the index of the link's current rate so the download can switch back. A
	 * non-numeric value gives false.
	 */
	protected boolean switchBaudrate() {
		try {
			String ecuSn = getEcuShortName().toUpperCase();

			Properties props = System.getProperties();
			baudrateIndex = Integer.parseInt(props.getProperty(ecuSn + "_BAUDRATE", "-1"));

			/* Baudrate indices:
			 * 1 - 500kBaud    -> Flashbyte: 07 A1 20
			 * 2 - 1000kBaud   -> Flashbyte: 0F 42 40
			 * 3 - 800kBaud    -> Flashbyte: 0C 35 00
			 * other           -> Flashbyte: 00 00 00
			 */

			if (baudrateIndex == -1) {
				log.info("Baudrate parameter not set");
				return false;
			} else {
				log.info("Overwrite baudrate : " + baudrateIndex);

				baudrate_default = getDefaultBaudrateIndex();
				log.info("Default baudrate index: " + baudrate_default);
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void writeAdjustIsoParameter(JobPosition pos, int blockSize, int stMin) throws JobException {
		ByteBuffer pdu = ByteBuffer.allocate(5);
		pdu.put(UdsDiagServices.WRITE_DATA_BY_IDENTIFIER_ADJUST_ISO_15765_2_PARAMETER_BLOCKSIZE_AND_STMIN);
		// Only the low 8 bits of each value are sent, e.g. a block size of 260 goes out as 0x04.
		pdu.put((byte) (blockSize & (0xFF)));
		pdu.put((byte) (stMin & (0xFF)));
		try {
			comObject.sendRequest(pdu.array());
		} catch (JobException e) {
			throw e.addVendorCodeDesc("error executing adjustIsoParameter");
		}
	}

	/**
	 * Changes the rate with two LinkControl requests: 87 02 with the rate, then 87 03. The three
	 * rate bytes are the rate big-endian, e.g. index 2 gives 0F 42 40 = 1000000, matching br. An
	 * unknown index sends 00 00 00 and leaves br at 500000.
	 */
	protected boolean doSwitchBaudrate() throws JobException {
		ByteBuffer pdu = ByteBuffer.allocate(5);
		long br = 500000;
		pdu.put((byte) 0x87);
		pdu.put((byte) 0x02);
		if (baudrateIndex == 1) {
			log.info("Switching Baudrate to 500kBd");

			br = 500000;
			pdu.put((byte) 0x07);
			pdu.put((byte) 0xA1);
			pdu.put((byte) 0x20);
		} else if (baudrateIndex == 2) {

			log.info("Switching Baudrate to 1000kBd");
			br = 1000000;
			pdu.put((byte) 0x0F);
			pdu.put((byte) 0x42);
			pdu.put((byte) 0x40);
		} else if (baudrateIndex == 3) {
			log.info("Switching Baudrate to 800kBd");
			br = 800000;
			pdu.put((byte) 0x0C);
			pdu.put((byte) 0x35);
			pdu.put((byte) 0x00);

		} else {
			pdu.put((byte) 0x00);
			pdu.put((byte) 0x00);
			pdu.put((byte) 0x00);

		}

		try {
			comObject.sendRequest(pdu.array());
			pdu = null;
			pdu = ByteBuffer.allocate(2);
			pdu.put((byte) 0x87);
			pdu.put((byte) 0x03);
			comObject.sendRequest(pdu.array());
		} catch (JobException e) {

			throw e.addVendorCodeDesc("error while changing Baudrate");
		}
		// The tester's CP_Baudrate changes only after both requests succeeded, so ECU and tester
		// switch together; a failing request throws before this line.
		addComParam(ComParam.lookUpComParam("CP_Baudrate", Long.toString(br), mcdLink));
		setComParameter();
		return true;
	}

	/**
	 * Maps the link's CP_Baudrate to an index. Exact 500000, 800000 and 1000000 give 1, 3 and 2;
	 * otherwise the hundred-thousands digit decides, 7 or 8 giving 3 and 4 or 5 giving 1, so
	 * 833333 gives 3. Anything else, or a read error, gives 0, which doSwitchBaudrate sends as
	 * rate 00 00 00.
	 */
	private int getDefaultBaudrateIndex() {
		try {
			MCDProtocolParameterSet service = (MCDProtocolParameterSet) mcdLink
					.createDiagComPrimitiveByType(1193);
			service.fetchValuesFromInterface();
			MCDRequest request = service.getRequest();
			MCDRequestParameter param = null;
			int baudrate;

			try {
				param = request.getRequestParameters().getItemByName("CP_Baudrate");
				baudrate = (int) param.getValue().getUint32();

				switch (baudrate) {
				case 500000:
					return 1;
				case 800000:
					return 3;
				case 1000000:
					return 2;
				default:
					break;
				}
				if (((baudrate / 100000 == 7) || (baudrate / 100000 == 8)))
					return 3;
				if ((baudrate / 100000 == 4) || (baudrate / 100000 == 5))
					return 1;

				return 0;

			} catch (MCDException e) {
				lh.logException(Level.WARNING, e);
			}
		} catch (MCDException e) {
			lh.logException(Level.WARNING, e);
		}
		return 0;
	}

	/*
	 * Writes the programming fingerprint (programming date and tester id) to
	 * the ECU.
	 */
	protected void writeFingerprint(JobPosition pos) throws JobException {

		// DDS revisions write the fingerprint through the symbolic service; the others build the
		// raw request with a layout per revision.
		if (activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018 || activeDiagVariant.getRevision() == Revision.DDS2020) {

			try {
				SymbolicService sy;

				sy = new SymbolicService("Write_Software_Fingerprint_Write", comObject);
				Calendar c = Calendar.getInstance();
				byte[] programmingUserId = new byte[16];
				// The 16-byte user id is zeros with the 4-byte tester id in its last four bytes.
				System.arraycopy(testerId, 0, programmingUserId, 12, 4);
				sy.addParamterR("ProgrammingUserID", programmingUserId);
				// The year is sent as an offset from 2000, and the month plus 1 because Calendar
				// counts months from 0.
				sy.addParamter("SW_Programming_year", Integer.toString(c.get(Calendar.YEAR) - 2000));
				sy.addParamter("SW_Programming_month", Integer.toString(c.get(Calendar.MONTH) + 1));
				sy.addParamter("SW_Programming_day", Integer.toString(c.get(Calendar.DAY_OF_MONTH)));
				sy.execute(comObject);
				log.info("Programming Date: " + Calendar.getInstance().getTime().toString());

			} catch (Exception e) {
				// Any failure, including MCD errors, is wrapped with the original stack trace.
				JobException ee = new InternalJobException(e);
				ee.setStackTrace(e.getStackTrace());
				throw ee;
			}
		} else {

			ByteBuffer pdu = null;
			// Request sizes: REV_B takes 13 bytes with the block id, REV_F and REV_G 12 bytes
			// without it, and any other revision 22 bytes with a 16-byte user field.
			if (activeDiagVariant.getRevision() == Revision.REV_B) {
				pdu = ByteBuffer.allocate(13);
			} else if (activeDiagVariant.getRevision() == Revision.REV_F || activeDiagVariant.getRevision() == Revision.REV_G) {
				pdu = ByteBuffer.allocate(12);
			} else {
				pdu = ByteBuffer.allocate(22);
			}

			pdu.put(UdsDiagServices.WRITE_DATA_BY_IDENTIFIER_WRITE_FINGERPRINT);

			// Revision B writes the logical block id into the fingerprint
			byte block = getActiveLogicalBlockId();
			if (activeDiagVariant.getRevision() == Revision.REV_B) {
				pdu.put(block);
			}

			if (activeDiagVariant.getRevision() == Revision.REV_B || activeDiagVariant.getRevision() == Revision.REV_F
					|| activeDiagVariant.getRevision() == Revision.REV_G) {
				pdu.put(new byte[] { 0x00, 0x04 });

				pdu.put((byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000));
				pdu.put((byte) (Calendar.getInstance().get(Calendar.MONTH) + 1));
				pdu.put((byte) (Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

				pdu.put(testerId);
			} else {
				// The user field is the login name cut to 15 bytes and padded with spaces, with
				// the last byte holding the tester id's last byte. For example, user ab in
				// production gives a, b, 13 spaces, then 0x02. Without a readable name the field
				// stays spaces plus that byte.
				String user = "unknown";
				String padding = "                ";
				byte[] userBytes = padding.getBytes();
				// 15 bytes user name + tester id
				try {
					user = System.getProperty("user.name");

					if (user.length() > 15) {
						user = user.substring(0, 15);
					}
					System.arraycopy(user.getBytes(), 0, userBytes, 0, user.length());
				} catch (Exception e) {

					log.info("unable to get Username " + e.getMessage());
				}
				userBytes[15] = testerId[3];
				pdu.put(userBytes);
				pdu.put((byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000));
				pdu.put((byte) (Calendar.getInstance().get(Calendar.MONTH) + 1));
				pdu.put((byte) (Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
			}
			// The block id is logged for every revision, although only REV_B writes it.
			log.info("Programming Date: " + Calendar.getInstance().getTime().toString() + " used BlockId: " + block);

			comObject.sendRequest(pdu.array());
		}
	}

	/**
	 * Reads the fingerprint records and returns the programming state of this logical block, whose
	 * record index equals the block id. Records start at byte 3 and are 10 bytes long, 20 for DDS
	 * revisions, so an 83-byte DDS response holds 4 records; leftover bytes are ignored. Outside
	 * strict mode any failure returns the state found so far, or Blockvalid if none, which means
	 * no resume.
	 */
	protected ProgrammingState retriveFlashState() throws JobException {
		int logicalBlockId = this.getActiveLogicalBlockId();
		ProgrammingState blockState = ProgrammingState.Blockvalid;
		try {
			ByteBuffer pdu = null;
			pdu = ByteBuffer.allocate(3);
			pdu.put(UdsDiagServices.READ_DATA_BY_IDENTIFIER_READ_FINGERPRINT);
			MCDResult result = comObject.sendRequest(pdu.array());

			byte responsePdu[] = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
			byte offset = 3;
			byte recordLength = 10;
			if (activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018 || activeDiagVariant.getRevision() == Revision.DDS2020) {
				recordLength = 20;
			}
			int recordCount = (responsePdu.length - offset) / recordLength;

			if (recordCount == 0) {
				log.warning("amount of valid records is null, discarding resume");

			}
			int stateCount = 0;
			for (int x = 0; x < recordCount; x++) {
				// The state is bits 6 to 4 of the record's first byte and indexes ProgrammingState
				// in declaration order, e.g. 0x35 gives 3; the enum order must therefore match the
				// ECU's coding.
				byte stateId = (byte) ((responsePdu[offset + recordLength * x] & 0x70) >> 4);
				if (stateId >= ProgrammingState.values().length) {
					throw new Exception("programmingstate is not in valid range: 0-" + ProgrammingState.values().length
							+ " but is " + stateId);
				}
				ProgrammingState state = ProgrammingState.values()[stateId];
				log.info("blockstate of block " + x + " is " + state);
				if (state == ProgrammingState.Reprogrammingstarted) {
					stateCount++;
				}
				if (x == logicalBlockId) {
					blockState = state;
				}
			}

			// If this block needs a resume but more than one block is in Reprogrammingstarted,
			// resume is dropped and the block is programmed from scratch.
			if (blockState != ProgrammingState.Blockvalid && stateCount > 1) {
				log.info(
						"Because more than one block is in the state of Reprogramming started resume is aborted, continue with classic reprogramming");
				return ProgrammingState.Blockvalid;
			}

			return blockState;
		} catch (Exception e) {
			if (strictMode || com.ixtatia.odxjobs.common.MCD3_DebugOptions.isStrictMode()) {
				throw new InternalJobException(e).addVendorCodeDesc("error while retriving Fingerprint information");
			} else {
				return blockState;
			}
		}
	};

	/**
	 * Only REV_G and DDS revisions return an address; other revisions return null. Each block's
	 * address has addressLength/8 bytes at offset 4 + blockId * size, e.g. with 32-bit addresses
	 * block 2 reads bytes 12 to 15.
	 */
	private BigInteger retriveResumeAddress() throws JobException {
		int addressSize = addressLength / 8;
		if (activeDiagVariant.getRevision() != Revision.REV_G && activeDiagVariant.getRevision() != Revision.DDS2016 && activeDiagVariant.getRevision() != Revision.DDS2018 && activeDiagVariant.getRevision() != Revision.DDS2020) {
			return null;
		}
		try {
			int logicalBlockId = this.getActiveLogicalBlockId();
			MCDResult result = comObject.executeService("Reprogramming_Resume_Information_Read", true);
			byte responsePdu[] = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();

			byte resumeAddressBytes[] = new byte[16];

			// The bytes are right-aligned in 16 zeroed bytes, so the leading byte is zero and
			// BigInteger reads the address as non-negative.
			for (int x = 0; x < addressSize; x++) {
				resumeAddressBytes[x + 16 - addressSize] = (responsePdu[4 + logicalBlockId * addressSize + x]);
			}
			return new BigInteger(resumeAddressBytes);
		} catch (MCDException e) {
			throw new InternalJobException(e.getError(), "error while retriving resume information");
		} catch (JobException e) {
			throw e.addVendorCodeDesc("unable to retrive resumePosistion");
		}

	}

	/**
	 * Containers marked 64-bit use the 64-bit start address; the others widen the 32-bit one.
	 */
	BigInteger getSourceStartAddress(DtsDbFlashSegment s) throws MCDException {
		if (addressLength > 32) {
			return s.getSourceStartAddress64();
		} else {
			return BigInteger.valueOf(s.getSourceStartAddress());
		}
	}

	/*
	 * Download of all flash segments of the data block (RequestDownload 34,
	 * TransferData 36, RequestTransferExit 37), followed by the check memory
	 * routine.
	 */
	protected void downloadFlashData(float progress, float delta, ProgrammingState programmingState)
			throws JobException {

		// get all the flash segment, download them
		ProgressBar pb = null;

		 compressionTime=0;		
	     
		try {
			// Only the first data block of the session is flashed.
			MCDDbFlashDataBlocks dbDataBlocks = flashSession.getDbDataBlocks();
			DtsDbFlashDataBlock dbFlashDataBlock = (DtsDbFlashDataBlock) dbDataBlocks.getItemByIndex(0);

			log.info("Flashing DataBlock " + dbFlashDataBlock.getShortName());
			log.info("DataBlockType: " + dbFlashDataBlock.getDataBlockType());
			log.info("Partnumber: " + flashSession.getFlashKey());

			precompressedId = 0;
			precompression = false;
			// The method byte is read only for DDS2020; a container without it throws, which is
			// taken as uncompressed and unencrypted. Any non-zero byte, even encryption alone,
			// switches to precompressed handling.
			if (activeDiagVariant.getRevision() == Revision.DDS2020) {
				try {
					precompressedId = (0xFF & dbFlashDataBlock.getDbFlashData().getEncryptionCompressionMethod().getBytefield()[0]);
					log.info("Using precompressed/encrypted container");
					log.info("compression id:" + (precompressedId >> 4));
					int encryption = (precompressedId & 0xf);
					log.info("encryption id:" + encryption);
					if (encryption != 0) {
						if (encryption == 1) {
							log.fine("Development encryption used");
						}
					}
					precompression = (precompressedId != 0);
				} catch (Exception e) {
					log.info(
							"ENCRYPT-COMPRESS-METHOD not set, assuming uncompressed and not encrypted container is used");
				}
			}
			if (monitor != null) {
				monitor.writeBlock(dbFlashDataBlock);
			}

			MCDDbFlashSegments segments = null;
			// Each segment's source start address plus this offset gives its target address in the
			// ECU.
			long targetAddressOffset = dbFlashDataBlock.getAddressOffset();
			segments = dbFlashDataBlock.getDbFlashSegments();

			long segmentCount = segments.getCount();
			log.info("Available number of Flash Segments: " + segments.getCount());
			if (segmentCount == 0) {
				log.severe("No flash segments are available for download!");
				throw new InternalJobException(FlashPos.FlashJobErrorRetrivingFlashData,
						" No flash segments are available for download!");
			}
			// With the UsbFlash ident set to true, only the first segment is transferred.
			try {
				String usbFlash = flashSession.getDbDataBlocks().getItemByIndex(0).getDbOwnIdents()
						.getItemByName("UsbFlash").getIdentValues().getItemByIndex(0).getValueAsString();
				if (usbFlash.equalsIgnoreCase("true")) {
					segmentCount = 1;
					log.info("Using USB-Flash method, therefore only transfer the first Segment");
				}
			} catch (Exception e) {
			}

			long totalNoBytesCompressed = 0;
			long totalNoBytesUnCompressed = 0;
			// sum up the sizes of all segments
			for (int x = 0; x < segmentCount; x++) {

				DtsDbFlashSegment segment = (DtsDbFlashSegment) segments.getItemByIndex(x);
				totalNoBytesCompressed += segment.getCompressedSize();
				totalNoBytesUnCompressed += segment.getUncompressedSize();
				log.finest("segment: " + x + "\tname: " + segment.getShortName() + "\tstart: 0x"
						+ getSourceStartAddress(segment).toString(16) + "\tsize: " + segment.getUncompressedSize()
						+ "\tcompressed size: " + segment.getCompressedSize());
			}
			if (precompression) {
				log.info("Will download totalNoBytes for complete logical Block: " + totalNoBytesCompressed);
				// The ratio is in percent, e.g. 400 compressed of 1000 uncompressed bytes logs 40
				// %.
				log.info("Compression ratio compressed/uncompressed: "
						+ (100.0f / totalNoBytesUnCompressed * totalNoBytesCompressed) + "%");
			} else {
				log.info("Will download totalNoBytes for complete logical Block: " + totalNoBytesUnCompressed);
			}
			int startSegment = 0;
			long startOffset = 0;
			// Resume walks the segments in order to find the one holding the ECU's resume address.
			// The first segment with start <= address < start + length becomes the start segment,
			// and an address in the gap after a segment moves to the next segment's start.
			// Example: a segment at 0x1000 with 0x400 bytes and resume address 0x1100 gives that
			// segment with offset 0x100.
			if (programmingState == ProgrammingState.Reprogrammingstarted) {
				log.info("Getting last resumeable location from ECU because preliminary download was interrupted");
				BigInteger restartAddress = retriveResumeAddress();
				log.info("Last resumable address is 0x" + restartAddress.toString(16));
				startSegment = -1;
				DtsDbFlashSegment segment = null;
				int segCounter = 0;
				while (segCounter < segmentCount) {
					DtsDbFlashSegment lastSegment = segment;
					segment = (DtsDbFlashSegment) segments.getItemByIndex(segCounter);
					BigInteger segmentStartAddress = getSourceStartAddress(segment)
							.add(BigInteger.valueOf(targetAddressOffset));
					long segmentLen = segment.getUncompressedSize();
					if (lastSegment != null && restartAddress.compareTo(lastSegment.getSourceEndAddress64()) == 1
							&& restartAddress.compareTo(segmentStartAddress) == -1) {
						restartAddress = segmentStartAddress;
						log.info("Adjusting restart address because it is between two segments to: 0x"
								+ restartAddress.toString(16));
					}
					if (restartAddress.compareTo(segmentStartAddress) == -1) {

					} else if (restartAddress
							.compareTo(segmentStartAddress.add(BigInteger.valueOf(segmentLen))) == -1
							|| (segCounter == segmentCount - 1 && activeDiagVariant.getRevision().compareTo(Revision.DDS2018) >= 0
									&& restartAddress.compareTo(segmentStartAddress.add(BigInteger.valueOf(segmentLen))) == 0)) {
						// From DDS2018 on, the last segment also takes the address one past its
						// end, which the second check below reads as written.
						startSegment = segCounter;
						// For REV_G and DDS revisions, an address at or past the last byte of the
						// last segment means that segment is fully written. startSegment then
						// becomes segmentCount, no segment is sent and the check memory routine
						// follows, e.g. last segment at 0x2000 with 0x100 bytes and address
						// 0x20FF.
						if (restartAddress
								.compareTo(segmentStartAddress.add(BigInteger.valueOf(segmentLen - 1))) > -1
								&& (segCounter == segmentCount - 1)
								&& (activeDiagVariant.getRevision() == Revision.REV_G || activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018 || activeDiagVariant.getRevision() == Revision.DDS2020)) {
							startSegment = (int) segmentCount;
							log.info("Last segment is already written, jump to checkmem");
						}
						if (restartAddress
								.compareTo(segmentStartAddress.add(BigInteger.valueOf(segmentLen - 1))) == 1
								&& (segCounter == segmentCount - 1)
								&& activeDiagVariant.getRevision().compareTo(Revision.DDS2018) >= 0) {
							startSegment = (int) segmentCount;
							log.info("Last segment is already written, jump to checkmem");
						}
						break;
					}
					segCounter++;
				}
				// No matching segment: strict mode fails; otherwise the download starts from the
				// beginning with offset 0.
				if (startSegment == -1) {
					log.warning("Unable to retrive segment for startPosition, starting at the beginning instead");
					if (strictMode || com.ixtatia.odxjobs.common.MCD3_DebugOptions.isStrictMode()) {
						throw new InternalJobException(
								new Exception("unable to get correct response for resume address"));
					} else {
						startSegment = 0;
					}
				} else {
					// startOffset is the distance into the start segment and is subtracted from
					// the compressed total used for progress.
					startOffset = restartAddress.subtract(getSourceStartAddress(segment)
							.add(BigInteger.valueOf(targetAddressOffset))).longValue();
					log.info("Setting startoffset to " + startOffset);
					totalNoBytesCompressed -= startOffset;
				}
			}
			log.info("start segment: " + startSegment + " block offset:" + startOffset);
			log.info("Will download totalNoBytes: " + totalNoBytesCompressed);
			uncompressedTransfertime = 0.0f;
			long startDownload = System.currentTimeMillis();
			// Each segment's progress share is its size over the block total, times delta; e.g. a
			// 250-byte segment of 1000 with delta 67.2 gets 16.8. The start offset applies to the
			// first segment only and is then reset to 0.
			for (int x = startSegment; x < segmentCount; x++) {

				DtsDbFlashSegment segment = (DtsDbFlashSegment) segments.getItemByIndex(x);
				float valueToAdd;
				if (precompression) {
					valueToAdd = delta * (((segment.getCompressedSize() - startOffset)
							/ (float) totalNoBytesCompressed));
				} else {
					valueToAdd = delta * (((segment.getUncompressedSize() - startOffset)
							/ (float) totalNoBytesUnCompressed));
				}

				try {
					log.info("Downloading segment #" + x + " Name:" + segment.getShortName() + " Size uncompressed:"
							+ segment.getUncompressedSize() + " start:" + getSourceStartAddress(segment));
				} catch (MCDException e) {

				}
				downloadFlashSegment(getSourceStartAddress(segment).add(BigInteger.valueOf(targetAddressOffset)),
						segment.getUncompressedSize() - startOffset, segment, progress, valueToAdd, startOffset);
				startOffset = 0;
				progress += valueToAdd;
			}
			long timeElapsed = System.currentTimeMillis() - startDownload;
			log.info("Time for compression " + (compressionTime/1000) + "s");
			log.info("Download of data block finished in " + (timeElapsed / 1000) + "s");
			log.info("Total transfertime (ECU + Tester)" + ((timeElapsed - compressionTime) / 1000) + "s");
			log.info("Total transfertime " + (transferTime / 1000) + "s");

			// After the last segment the rate goes back to the index recorded in switchBaudrate,
			// before the check memory routine.
			if (baudrateIndex != -1) {
				setJobPosition(FlashPos.FlashPosSwitchBaudrate);
				baudrateIndex = baudrate_default;
				doSwitchBaudrate();
				setJobPositionEnd(FlashPos.FlashPosSwitchBaudrate);
			}

			// check every data block
			setJobPosition(FlashPos.FlashPosCheckMemData);
			// Checksum and signature come from the flash session; without them the block can't be
			// checked, so the download fails.
			FlashSecurity flashSecurity = getFlashSecurity();
			if (flashSecurity == null) {
				log.severe("No flashsecuritys set");
				throw new InternalJobException(FlashPos.FlashJobErrorRetrivingFlashData, " No flashsecuritys set");
			}

			// The check memory routine has its own progress bar over the expected check time; the
			// finally block stops it on errors.
			pb = new ProgressBar(logicalBlock.getCheckTime(), previousProgess + percentsCheck, previousProgess, this);

			checkMemoryRoutine(flashSecurity.getChecksum(), flashSecurity.getSignature());
			pb.stop();
			executeCallBack("postCheckMemory");
			setJobPositionEnd(FlashPos.FlashPosCheckMemData);

		} catch (MCDException e) {
			InternalJobException jobException = new InternalJobException(e.getError());
			jobException.setStackTrace(e.getStackTrace());
			throw jobException;
		} finally {
			if (pb != null) {
				pb.stop();
			}
		}
	}

	/**
	 * Builds the check data from the flash session with the configured logical block: the
	 * checksum, the signature for the descriptor's key type, and a length check of that signature
	 * against the security class. An MCDException yields null, which downloadFlashData turns into
	 * an error.
	 */
	private FlashSecurity getFlashSecurity() throws JobException {

		byte[] flashwareChecksum;
		byte[] flashwareSignature = null;
		try {
			FlashSessionWrapper sw = new FlashSessionWrapper(flashSession,
					flashConfigHelper.fc.getBlockTable().getLogicalBlock());

			flashwareChecksum = sw.getChecksum();

			flashwareSignature = sw.getRelevantSignature(activeDiagVariant.getSignatureKeyType());

			sw.checkSignatureLength(flashwareSignature, activeDiagVariant.getSecurityClass());

			return new FlashSecurity(flashwareSignature, flashwareChecksum);
		} catch (MCDException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected void setMaxBlockLengthOverride(int maxBlockSize) {
		log.info("MaxBlockOverride is set to: " + maxBlockSize);
		maxBlockSizeOverride = maxBlockSize;
	}

	/**
	 * Upper limit for one TransferData block. DoIP links get 9000000 or the override. Every other
	 * link asks for CP_CANFDTxMaxDataLength and gets 4095 when that lookup fails or its value is
	 * TX_DL = 8, Classic CAN, else the same limit as DoIP. An MCDException while reading the value
	 * also gives that limit.
	 */
	protected int getMaxBlocklength() throws JobException {
		int maxBlockSize = 9000000;
		int canClassicSize = 4095;
		if (maxBlockSizeOverride != -1) {
			maxBlockSize = maxBlockSizeOverride;
		}

		try {
			if (Linkdetection() == LinkType.DoIp) {
				return maxBlockSize;
			} else {
				MCDParameter pa = null;
				try {
					pa = ComParam.lookUpComParam("CP_CANFDTxMaxDataLength", mcdLink);
				} catch (Exception e) {
					return canClassicSize;
				}
				if (pa.getValue().getValueAsString().equalsIgnoreCase("TX_DL = 8, Classic CAN")) {
					return canClassicSize;
				} else {
					return maxBlockSize;
				}
			}
		} catch (MCDException e) {
			e.printStackTrace();
		}
		return maxBlockSize;
	}

	/**
	 * Needs activeDiagVariant; the DISABLE_COMPRESSION debug parameter wins over the descriptor's
	 * flag.
	 */
	public boolean useDataCompression() {
		if (debugParameter.equals(DebugParameter.DISABLE_COMPRESSION)) {
			return false;
		}
		return activeDiagVariant.isUseCompression();
	}
	
	/**
	 * Payload limit for one TransferData, without the 0x36 and counter bytes; downloadFlashSegment
	 * recomputes it per segment, and activateSaveFlash can lower it.
	 */
	int currentMaxBlocksize = 0;

	/**
	 * Downloads one segment from startOffset on. RequestDownload announces address, remaining
	 * length and the compression and encryption ids, and the ECU's answer plus local limits set
	 * the payload size. SegmentRepacker's payloads go out as TransferData until it returns an
	 * empty one, and RequestTransferExit ends the transfer. The measured time is added to
	 * transferTime and to the uncompressed estimate.
	 */
	protected void downloadFlashSegment(BigInteger startAddress, long dataLength, MCDDbFlashSegment dbFlashSegment,
			float progress, float valueToAdd, long startOffset) throws JobException {
		long transfert=0;
		
		if (monitor != null) {
			monitor.writeSegment(dbFlashSegment);
		}
		log.warning("bindumpversion 1.0");
		setJobPosition(FlashPos.FlashPosDownloadDataBlockStartTransfer);
		int compressionId = 0;
		int encryptionId = 0;
		// On-the-fly compression takes the plugin's id; precompressed containers override it with
		// the container's own ids.
		if (useDataCompression()) {
			compressionId = compression.getCompressionId();
		}
		if (precompression) {
			compressionId = precompressedId >> 4;
			encryptionId = precompressedId & 0xF;
		}
		long startTime=System.nanoTime();
		// The request address includes the start offset, so a resumed segment starts at the resume
		// address.
		int ecuMaxBlockSize = sendRequestDownload(startAddress.add(BigInteger.valueOf(startOffset)), dataLength,
				compressionId, encryptionId);
		
		transfert += System.nanoTime()-startTime;
		
		int systemMaxBlockSize = getMaxBlocklength();
		// The system limit caps the ECU value; save flash on a link other than CAN lowers it to
		// the 4000 bytes of activateSaveFlash. A TransferLimit workaround overrides both.
		if (saveFlashActive && Linkdetection() != LinkType.CAN && systemMaxBlockSize > 4000) {
			systemMaxBlockSize = 4000;
		}
		if (ecuMaxBlockSize > systemMaxBlockSize) {
			currentMaxBlocksize = systemMaxBlockSize;
		} else {
			currentMaxBlocksize = ecuMaxBlockSize;
		}
		// A TransferLimit workaround in the descriptor's configuration replaces the computed
		// limit; a non-numeric value throws NumberFormatException.
		String workAroundValue = flashConfigHelper.getWorkAround("TransferLimit",
				activeDiagVariant.getFlashjobConfig());

		if (workAroundValue != null) {
			currentMaxBlocksize = Integer.parseInt(workAroundValue);
			log.info("Blocksizelimitation due to transferlimit set to " + currentMaxBlocksize);
		}
		// Two bytes are removed for the 0x36 service byte and the block sequence counter that
		// transferData adds; e.g. a limit of 4095 on classic CAN leaves 4093 payload bytes.
		currentMaxBlocksize -= 2;

		log.info("maxNumberOfBlockLength: " + currentMaxBlocksize + " bytes:" + dataLength);

		setJobPositionEnd(FlashPos.FlashPosDownloadDataBlockStartTransfer);

		SegmentRepacker sr = new SegmentRepacker(compression, log, (DtsDbFlashSegment) dbFlashSegment, startOffset, currentMaxBlocksize);

		try {
			setJobPosition(FlashPos.FlashPosDownloadDataBlockTransfer);
			log.finest("disable monitoring data");
			// Channel monitoring is off during the transfer and is restored in finally to the
			// state captured at initialization.
			setChannelMonitoring(false);
			int transferDelay = 0;
			// The TransferDelay workaround makes the loop sleep after each block.
			workAroundValue = flashConfigHelper.getWorkAround("TransferDelay", activeDiagVariant.getFlashjobConfig());
			if (workAroundValue != null) {
				transferDelay = Integer.parseInt(workAroundValue);
				log.info("transferdelay set to " + transferDelay);
			}
			ByteBuffer transferPack;
			do {
				transferPack = sr.getNextTransferPacket();
					byte[]transferArray = transferPack.array();
                  // A packet whose limit differs from ecuMaxBlockSize is copied into an array of
                  // exactly limit bytes; otherwise its whole backing array is sent.
                  if (transferPack.limit() != ecuMaxBlockSize) {
                        transferArray = new byte[transferPack.limit()];
                        System.arraycopy(transferPack.array(), 0, transferArray, 0, transferPack.limit());
                  }

			  
			startTime = System.nanoTime();
			// The empty packet that ends the loop is not sent.
			if (transferArray.length > 0) {
					transferData(transferArray, FlashPos.FlashPosDownloadDataBlockStartTransfer);
				// DUPLICATE_TRANSFER_FRAMES steps the counter back, wrapping 0x00 to 0xFF, so the
				// same payload is sent again with the same counter; e.g. after a block sent with
				// 0x05 the counter goes from 0x06 back to 0x05.
				if (debugParameter == DebugParameter.DUPLICATE_TRANSFER_FRAMES) {
					if (blockSequenceCounter == 0x00) {
						blockSequenceCounter = (byte) 0xFF;
					} else {
						blockSequenceCounter--;
					}
					transferData(transferArray, FlashPos.FlashPosDownloadDataBlockStartTransfer);
				}
			}
			
			transfert += System.nanoTime()-startTime;

			if (transferDelay != 0) {
				try {
					// transferDelay is in microseconds: whole milliseconds, and the rest as
					// nanoseconds (0..999999).
					Thread.sleep(transferDelay / 1000, (transferDelay % 1000) * 1000);
				} catch (InterruptedException e) {
			

				}
			}
			// Progress inside the segment scales the segment's share by the repacker's progress.
			setProgress(progress + valueToAdd * sr.getProgress());

			} while (transferPack.limit() != 0);
		} catch (JobException e) {
			throw e;
		} finally {
			log.finest("restore channelstate");
			setChannelMonitoring(initalChannelMonitoringState);
			setJobPositionEnd(FlashPos.FlashPosDownloadDataBlockTransfer);
		}
		setJobPosition(FlashPos.FlashPosDownloadDataBlockTransferExit);
		startTime=System.nanoTime();
		// RequestTransferExit (0x37) closes this segment's download.
		comObject.sendRequest(new byte[] { 0x37 });
		transfert += System.nanoTime()-startTime;
		setJobPositionEnd(FlashPos.FlashPosDownloadDataBlockTransferExit);
		// transfert is in nanoseconds up to here and in ms afterwards.
		transfert /= 1000000;
		if (precompression) {
			try {
				// compressionLevel is the compressed size in percent of the uncompressed size.
				// Dividing the ms by it and by 10 gives seconds scaled to the uncompressed size,
				// e.g. 2000 ms at 400 of 1000 bytes gives 2000 / 40 / 10 = 5 s. An unreadable size
				// sets the estimate to -1.
				float compressionLevel = 100.0f / ((float) dbFlashSegment.getUncompressedSize()
						/ (float) dbFlashSegment.getCompressedSize());
				uncompressedTransfertime += transfert / compressionLevel / 10.0f;
			} catch (MCDException e) {
				uncompressedTransfertime = -1;
			}

		} else {
			// Without precompression the repacker's own level is used the same way.
			uncompressedTransfertime += transfert / sr.compressionLevel / 10.0f;
		}
		// transferTime is summed in ms.
		transferTime += transfert;
		transferPdu = null;
	}

	/**
	 * Downloads a byte array, such as a swil, at a 32-bit start address without compression: full
	 * blocks first, then the remainder, then RequestTransferExit.
	 */
	private void downloadData(long startAddress, byte[] data, int dataLength, float progress, float valueToAdd)
			throws JobException {
		setJobPosition(FlashPos.FlashPosDownloadSwilBlockStartTransfer);
		int maxNumberOfBlockLength = sendRequestDownload(BigInteger.valueOf(startAddress), dataLength, 0, 0);

		// Data that fits into one block (the ECU limit minus 2 header bytes) is sent whole;
		// otherwise blocks are the limit minus 2. Example: 1000 bytes with an ECU limit of 402
		// give 2 blocks of 400 and a remainder of 200.
		if (dataLength <= (maxNumberOfBlockLength - 2)) {
			maxNumberOfBlockLength = dataLength;
		} else {
			maxNumberOfBlockLength -= 2;
		}

		log.info("maxNumberOfBlockLength: " + maxNumberOfBlockLength + " bytes:" + dataLength);
		setJobPositionEnd(FlashPos.FlashPosDownloadSwilBlockStartTransfer);
		setJobPosition(FlashPos.FlashPosDownloadSwilBlockTransfer);

		log.info("Will download: " + dataLength + " bytes");

		byte[] dataToTransfer = new byte[maxNumberOfBlockLength];

		int noOfPdus = dataLength / maxNumberOfBlockLength;

		log.finest("disable monitoring swil");
		setChannelMonitoring(false);
		for (int i = 0; i < noOfPdus; i++) {

			for (int j = 0; j < maxNumberOfBlockLength; j++) {
				dataToTransfer[j] = data[j + i * maxNumberOfBlockLength];
			}

			transferData(dataToTransfer, FlashPos.FlashPosDownloadSwilBlockStartTransfer);
			// Progress grows only with full blocks, by valueToAdd divided by their count.
			progress += (valueToAdd / noOfPdus);
			setProgress(progress);
		}
		int flashBlockSize = maxNumberOfBlockLength;
		// The remainder is taken from data.length, so data and dataLength must agree.
		int remainingBlockLength = data.length % flashBlockSize;
		if (remainingBlockLength > 0) {
			dataToTransfer = new byte[remainingBlockLength];
			Arrays.fill(dataToTransfer, (byte) 0);
			log.fine("Download Data - Transfering remaining bytes: " + remainingBlockLength);
			for (int j = 0; j < remainingBlockLength; j++) {
				dataToTransfer[j] = data[j + (data.length / flashBlockSize * flashBlockSize)];
			}
			transferData(dataToTransfer, FlashPos.FlashPosDownloadSwilBlockStartTransfer);
		}

		setJobPositionEnd(FlashPos.FlashPosDownloadSwilBlockTransfer);
		transferPdu = null;

		// terminate tranfer with 37
		setJobPosition(FlashPos.FlashPosDownloadSwilBlockTransferExit);
		comObject.sendRequest(new byte[] { 0x37 });
		setJobPositionEnd(FlashPos.FlashPosDownloadSwilBlockTransferExit);

		log.finest("restore monitoring swil");
		setChannelMonitoring(initalChannelMonitoringState);
	}

	/**
	 * Request Download
	 * 
	 * @param startAddress The startAddress of the download.
	 * @param dataLength   The length of the data to be downloaded.
	 * @return The maximum length of the block that can be transfered using
	 *         transferData
	 * @throws JobException
	 */
	protected int sendRequestDownload(BigInteger startAddress, long dataLength, int compressId, int encryptionId)
			throws JobException {

		byte lengthFormatId = 4;
		// The address takes addressLength/8 bytes and the length always 4, so the request has 4 +
		// addressBytes + 3 bytes: 11 for 32-bit and 15 for 64-bit addresses.
		byte addressFormatId = (byte) (addressLength / 8);

		if (startAddress.compareTo(BigInteger.valueOf(-1L)) == 1 && addressLength < 32) {
			throw new InternalJobException(FlashPos.FlashJobErrorUnknownError,
					"addressrange exceeds 32bit if this is correct you have to activate 64bit ownident in flashcontainer");
		}

		// Every new download starts the block sequence at 1; transferData increments it after each
		// block.
		blockSequenceCounter = 1;
		ByteBuffer pdu = java.nio.ByteBuffer.allocate(lengthFormatId + addressFormatId + 3);
		// In the data format byte the compression id is the high nibble and the encryption id the
		// low one, e.g. 2 and 1 give 0x21. The address-and-length format is 0x44 for 32-bit and
		// 0x48 for 64-bit addresses.
		pdu.put((byte) 0x34);

		// (1) Data format
		pdu.put((byte) ((compressId << 4) | encryptionId));

		// (2) Address and Length format
		pdu.put((byte) ((lengthFormatId << 4) | addressFormatId));

		// (3) Start address
		// append all missing bytes to fill to addressFormatId
		byte[] addressField = startAddress.toByteArray();
		// toByteArray can carry a leading sign byte. Only the rightmost addressFormatId bytes are
		// used, and shorter arrays are left-padded with zeros; e.g. 0x80000000 gives 00 80 00 00
		// 00, of which 80 00 00 00 is sent.
		int len = addressField.length;

		if (len > addressFormatId) {
			len = addressFormatId;
		}

		for (int i = 0; i < addressFormatId - len; i++) {
			pdu.put((byte) 0x00);
		}

		// put used bytes of startAddress into pdu, bytes have to align with
		// the right side of addressField
		for (int i = 0; i < len; i++) {
			pdu.put(addressField[i + addressField.length - len]);
		}

		// (4) Length (DWORD)
		for (int i = 0; i < lengthFormatId; i++) {
			// The length goes out big-endian in 4 bytes, so only its low 4 bytes are sent.
			pdu.put((byte) (dataLength >> (lengthFormatId - 1 - i) * 8));
		}

		// Return maxNumberOfBlockLength
		try {
			MCDResult result = comObject.sendRequest(pdu.array());
			byte responseData[] = ComObject.getResultArray(result, 4);
			int maxNumberOfBlockLength = 0;
			// All bytes after the first two of the response array form the block length
			// big-endian, e.g. 0F FF there gives 4095.
			for (int i = 0; i < responseData.length - 2; i++) {
				maxNumberOfBlockLength += (responseData[i + 2] & 0xFF);
				if (i < responseData.length - 3) {
					maxNumberOfBlockLength <<= 8;
				}
			}
			return maxNumberOfBlockLength;

		} catch (JobException e) {
			throw e.addVendorCodeDesc("error while sending downloadrequest");
		}
	}

	/*
	 * Check memory routine with CRC and signature of the downloaded data.
	 */
	protected void checkMemoryRoutine(byte[] crcData, byte[] signatureData) throws JobException {

		// DDS revisions send the check through the symbolic service with substitute values; older
		// revisions build the raw routine request with length-prefixed CRC and signature. The
		// duration is stored in whole seconds.
		int pduSize = 0;
		boolean useCrc = true;
		boolean useSignature = true;
		long startTime = System.currentTimeMillis();
		log.fine("Using CRC " + Converter.getByteArrayAsString(crcData));
		log.fine("Using signature " + Converter.getByteArrayAsString(signatureData));

		// The debug corruptions flip bit 0 of the first byte in the caller's array; the CRC is
		// corrupted only during the data block check, not the swil check.
		if (debugParameter == DebugParameter.CORRUPT_SIGNATURE)
			signatureData[0] = (byte) (signatureData[0] ^ 1);
		if (debugParameter == DebugParameter.CORRUPT_CRC
				&& getJobPosition() == FlashPos.FlashPosCheckMemData)
			crcData[0] = (byte) (crcData[0] ^ 1);

		if (activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018  || activeDiagVariant.getRevision() == Revision.DDS2020) {
			try {
				SymbolicService sy = new SymbolicService("Check_memory_Start", comObject);
				// A missing signature is replaced by zeros of the class's size: 128 for CCC, 20
				// for C, 64 for CCCv2. Class NONE always sends 64 zero bytes.
				if (signatureData == null) {
					if (activeDiagVariant.getSecurityClass() == SecurityClass.CLASS_CCC) {
						signatureData = new byte[128];
					} else if (activeDiagVariant.getSecurityClass() == SecurityClass.CLASS_C) {
						signatureData = new byte[20];
					} else if (activeDiagVariant.getSecurityClass() == SecurityClass.CLASS_CCCv2) {
						signatureData = new byte[64];
					}
				}
				if (activeDiagVariant.getSecurityClass() == SecurityClass.NONE) {
					signatureData = new byte[64];
				}
				// The CRC is sent empty when it is missing or when the descriptor doesn't send
				// CRCs.
				if (crcData == null || !activeDiagVariant.sendCrc()) {
					crcData = new byte[0];
				}
				sy.addParamterR("Signature", signatureData);
				sy.addParamterR("CRC", crcData);
				sy.execute(comObject);

				// Result parameters are checked in this order, and the first failed one decides
				// the error.
				if (sy.checkParamter("Check_Verification_Failed_General_Failure", "failed")) {
					throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure);
				}
				if (sy.checkParamter("CRC_Check_Failed", "failed")) {
					throw new InternalJobException(FlashPos.FlashJobErrorCRCheckFailed);
				}
				if (sy.checkParamter("Signature_Check_Failed", "failed")) {
					throw new InternalJobException(FlashPos.FlashJobErrorSignatureCheckFailed);
				}
				if (sy.checkParamter("Delta_Check", "failed")) {
					throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure);
				}
				if (sy.checkParamter("Read_Write_Memory_Failure", "failed")) {
					throw new InternalJobException(FlashPos.FlashJobErrorReadWriteMemoryFailure);
				}

				if (log.isLoggable(Level.FINEST)) {
					log.finest(sy.getAnnotationString());
				}
			} catch (MCDException e) {
				throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure, e.toString());

			}
		} else {
			byte[] sidCheckRoutine = new byte[0];

			// A CRC or signature is used only when it is non-empty and allowed by the descriptor.
			// An unused one is still sent as zero length 00 00 for zero-length-parameter
			// descriptors and REV_G.
			if ((crcData == null || crcData.length == 0) || !activeDiagVariant.sendCrc()) {
				useCrc = false;
			}
			if ((signatureData == null || signatureData.length == 0)
					|| activeDiagVariant.getSecurityClass() == SecurityClass.NONE) {
				useSignature = false;
			}

			if (activeDiagVariant.getRevision() == Revision.REV_B) {
				sidCheckRoutine = UdsDiagServices.ROUTINE_CONTROL_CHECK_MEMORY_REV_B;
			} else if (activeDiagVariant.getRevision() == Revision.REV_F) {
				sidCheckRoutine = UdsDiagServices.ROUTINE_CONTROL_CHECK_MEMORY_REV_F;
			} else if (activeDiagVariant.getRevision() == Revision.REV_G) {
				sidCheckRoutine = UdsDiagServices.ROUTINE_CONTROL_CHECK_MEMORY_REV_G;
			} else if (activeDiagVariant.getRevision() == Revision.DDS2016) {
				sidCheckRoutine = UdsDiagServices.ROUTINE_CONTROL_CHECK_MEMORY_DDS2016;
			}

			// pduSize adds 2 length bytes plus the data for each used field, or 2 for a
			// zero-length field; e.g. a 4-byte CRC and a 128-byte signature add 136.
			pduSize = sidCheckRoutine.length;

			if (useCrc) {
				pduSize += 2;
				pduSize += crcData.length;
			} else if (!useCrc && activeDiagVariant.isZeroLengthParameter()
					|| activeDiagVariant.getRevision() == Revision.REV_G) {
				pduSize += 2;
			}
			if (useSignature && activeDiagVariant.getRevision() != Revision.DDS2016) {
				pduSize += 2;
				pduSize += signatureData.length;
			} else if (!useSignature && activeDiagVariant.isZeroLengthParameter()
					|| activeDiagVariant.getRevision() == Revision.REV_G) {
				pduSize += 2;
			}

			ByteBuffer pdu = java.nio.ByteBuffer.allocate(pduSize);

			pdu.put(sidCheckRoutine);

			// Length prefixes are 2 bytes big-endian, e.g. a 4-byte CRC goes out as 00 04 followed
			// by the CRC.
			if (useCrc) {
				// CRC length in hex format (2 Bytes)
				pdu.put((byte) ((crcData.length & 0xFF00) >> 8));
				pdu.put((byte) (crcData.length & 0xFF));
				pdu.put(crcData);
			} else if (activeDiagVariant.isZeroLengthParameter()
					|| activeDiagVariant.getRevision() == Revision.REV_G) {
				pdu.put((byte) 0x00);
				pdu.put((byte) 0x00);
			}
			if (useSignature) {
				// signature length in hex format (2 Bytes)
				pdu.put((byte) ((signatureData.length & 0xFF00) >> 8));
				pdu.put((byte) (signatureData.length & 0xFF));
				pdu.put(signatureData);
			} else if ((activeDiagVariant.isZeroLengthParameter()) || activeDiagVariant.getRevision() == Revision.REV_G
					|| activeDiagVariant.getRevision() == Revision.DDS2016) {
				pdu.put((byte) 0x00);
				pdu.put((byte) 0x00);
			}

			// check memory has to return and check the result string (1 byte)
			MCDResult result = comObject.sendRequest(pdu.array());
			// The result byte position is decided as in eraseMemory: index 5 for REV_G, else 4.
			byte checkResult;
			if (activeDiagVariant.getRevision() == Revision.REV_G) {
				checkResult = ComObject.getResultArray(result, 6)[5];
			} else {
				checkResult = ComObject.getResultArray(result, 5)[4];
			}

			if (checkResult == 0x00) {
				log.fine("Check Memory Routine successful");
			} else {
				// Failure bits are tested in priority order: 0x01 general, 0x02 CRC, 0x04
				// signature, 0x80 read/write memory; e.g. 0x06 reports the CRC failure.
				if ((checkResult & 0x01) == 0x01) {
					throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure);
				} else if ((checkResult & 0x02) == 0x02) {
					throw new InternalJobException(FlashPos.FlashJobErrorCRCheckFailed);
				} else if ((checkResult & 0x04) == 0x04) {
					throw new InternalJobException(FlashPos.FlashJobErrorSignatureCheckFailed);
				} else if ((checkResult & 0x80) == 0x80) {
					throw new InternalJobException(FlashPos.FlashJobErrorReadWriteMemoryFailure);
				}
			}
		}
		startTime = System.currentTimeMillis() - startTime;
		startTime /= 1000;
		// checkMemTime is in seconds, unlike eraseTime and transferTime, which are in ms.
		checkMemTime = startTime;
	}

	/*
	 * Compatibility dependencies check, the result byte 00 means no failure.
	 */
	protected void checkCompatibilityDependencies() throws JobException {

		// REV_G and DDS revisions use the named dependency service and older ones the raw routine;
		// the status byte position follows the same split.
		MCDResult result;
		if (activeDiagVariant.getRevision() == Revision.REV_G || activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018 || activeDiagVariant.getRevision() == Revision.DDS2020) {
			result = comObject.executeService("CheckProgrammingDependencies_Start");
		} else {
			result = comObject.sendRequest(UdsDiagServices.ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES);
		}

		byte dataByte;
		if (activeDiagVariant.getRevision() == Revision.REV_G || activeDiagVariant.getRevision() == Revision.DDS2016 || activeDiagVariant.getRevision() == Revision.DDS2018 || activeDiagVariant.getRevision() == Revision.DDS2020) {
			dataByte = ComObject.getResultArray(result, 6)[5];
		} else {
			dataByte = ComObject.getResultArray(result, 5)[4];
		}
		
		switch (dataByte) {
		case 0x00:
			// No failure
			log.info("Dependencies Check passed - No Failure");
			break;
		case 0x01:
			// internal check routine failure.
			throw new InternalJobException(FlashPos.FlashJobErrorDependenciesCheckInternalCheckRoutine);
		case 0x02:
			// hw/sw mismatch detected
			throw new InternalJobException(FlashPos.FlashJobErrorDependenciesCheckHwSwMismatchDetected);
		// A SW/SW mismatch is tolerated unless this is the last block: it fails in FINAL, and in
		// PREPTRANSFIN for a non-bootloader block.
		case 0x03:
			// sw/sw mismatch detected
			// Check whether this is the last programming process and thus
			// completes the whole reprogramming.
			if (jobState != JobState.FINAL && (jobState != JobState.PREPTRANSFIN
					|| BlockType.valueOf(logicalBlock.getBlockType()) == BlockType.Bootloader)) {
				log.info(
						"Dependencies Check failed - SW/SW mismatch detected this would be an error if this was the last block that is flashed");
			} else {
				throw new InternalJobException(FlashPos.FlashJobErrorDependenciesCheckSwSwMismatchDetected);
			}
			break;
		// An invalid block fails only in FINAL or PREPTRANSFIN for a non-bootloader block. Unlike
		// the previous case, a bootloader block in FINAL only logs, and CLASSIC only logs in both
		// cases.
		case 0x04:
			// At least one logical block is not valid.
			// Check whether all logical blocks of the configuration are
			// flashed.
			if (jobState != JobState.FINAL && jobState != JobState.PREPTRANSFIN
					|| BlockType.valueOf(logicalBlock.getBlockType()) == BlockType.Bootloader) {
				log.info(
						"Dependencies Check failed - at least one logical block not valid this would be an error if this was the last block that is flashed");
			} else {
				throw new InternalJobException(FlashPos.FlashJobErrorDependenciesCheckOneLogicalBlockInvalid);
			}
			break;
		default:
			// unknown response code from ECU
			throw new InternalJobException(FlashPos.FlashJobErrorDependenciesCheckErrorUnknownResposeEcu);
		}
	}

	/**
	 * Transfer Data
	 * 
	 * @param pdu  The pdu for the diag service transferData.
	 * @param pos
	 * @throws JobException
	 */
	protected void transferData(byte[] pdu, JobPosition pos) throws JobException {
		// Sends one TransferData request: 0x36, the block sequence counter, then the payload.
		if (monitor != null) {
			monitor.writeTransferdata(pdu);
		}

		// The request buffer is reused when the payload length matches the previous one; rewind
		// lets the puts below overwrite it.
		if (transferPdu != null && transferPdu.capacity() == pdu.length + 2) {
			transferPdu.rewind();
		} else {
			transferPdu = ByteBuffer.allocate(pdu.length + 2);
		}

		transferPdu.put((byte) 0x36);
		transferPdu.put(blockSequenceCounter);
		transferPdu.put(pdu);

		boolean retry = false;
		do {
			try {
				retry = false;
				comObject.setPduLogLevel(Level.FINEST);
				comObject.sendRequest(transferPdu.array());
				comObject.setPduLogLevel(Level.INFO);
			} catch (JobException e1) {
				comObject.setPduLogLevel(Level.INFO);
				// Only the run's first transfer error is retried, and not in strict mode: it
				// switches save flash on and resends the same request with the same counter. Any
				// later error is thrown with a note added.
				if (transferErrorCounter == 0 && !strictMode
						&& !com.ixtatia.odxjobs.common.MCD3_DebugOptions.isStrictMode()) {
					transferErrorCounter = 1;
					retry = true;
					timeoutOccured = true;
					activateSaveFlash(true);
					log.warning("Transfer speed reduction applied due to transfer error, reason:" + e1.getMessage());
				} else {
					throw e1.addVendorCodeDesc("error while Transferdata");
				}
			}
		} while (retry);

		// The counter wraps from 0xFF to 0x00, not to 1, so after 1 up to 0xFF come 0x00 and 0x01.
		if (blockSequenceCounter == (byte) 0xFF) {
			blockSequenceCounter = 0;
		} else {
			blockSequenceCounter++;
		}

		// Counts payload bytes only, without the two header bytes; duplicated debug frames count
		// twice.
		totalBytesTransferred += pdu.length;
	}

	/**
	 * Setting the channel monitoring state of the DTS.
	 * 
	 * @param enable
	 */
	private void setChannelMonitoring(boolean enable) {
		// Failures to set the state are only logged, so transfers run with whatever state the link
		// has.
		DtsLogicalLink dtsLink = (DtsLogicalLink) mcdLink;
		try {
			log.fine("set Monitoring state:" + enable);
			dtsLink.setChannelMonitoring(enable);
		} catch (Exception e) {
			log.warning("Could not disable channel monitoring!");
		}
	}

	/**
	 * This is for writing the final statistics to the log.
	 */
	@Override
	protected void logStatistics(long startTime) {
		// Prints totals and compares measured times with the block's expected ones; any exception
		// is swallowed, so statistics never fail the job.
		super.logStatistics(startTime);	
		try {			
			log.info("Total number of bytes transferred: " + NumberFormat.getInstance().format(totalBytesTransferred));
			if (transferTime != -1) {
				// The rate converts ms to seconds, e.g. 2000000 bytes in 40000 ms give 50000
				// byte/s.
				log.info("Transfer rate: " + (int) (totalBytesTransferred / (transferTime / 1000.0f)) + "byte/s");
				log.info("Transfer time: " + (transferTime / 1000) + " s");
				log.info("Uncompressed transfer Time: " + (int) uncompressedTransfertime + " s");
			}
			
			log.info("Erase time: "+ (eraseTime / 1000) +"s");
			log.info("Checkmemory time: "+checkMemTime+"s");
			log.info("Checkdependency time: "+(checkDependencyTime / 1000)+"s");
				
			// A ratio of expected to measured outside 0.5 to 2 is logged as a warning when the
			// phase took long enough: erase over 3000 ms, check and uncompressed transfer over 3
			// s. Example: expected erase 10 with 25000 ms measured gives 0.4 and a warning.
			float p = (float) logicalBlock.getEraseTime() / (eraseTime / 1000f);
			if ((p > 2 || p < 0.5) && eraseTime > 3000) {
				log.warning("Erasetime differs significantly from Tested time, expected time:" + logicalBlock.getEraseTime());						
			}
			p = (float) logicalBlock.getCheckTime() / checkMemTime;
			if ((p > 2 || p < 0.5) && checkMemTime > 3) {						
				log.warning("Checktime differs significantly from Tested time, expected time:" + logicalBlock.getCheckTime());
			}
			p = (float) logicalBlock.getTransferTime() / uncompressedTransfertime;
			if ((p > 2 || p < 0.5) && uncompressedTransfertime > 3) {
				log.warning("Uncompressed transfer time differs significantly from tested time, expected time:" + logicalBlock.getTransferTime());
			}
		} catch (Exception e) {

		}
	}

}
