/*
 * Runs one UDS reprogramming of a single logical block. executeJobTask resets the per-run state
 * and calls initialize, which sets the department, tester id and variant table. It then calls
 * startMajorProgrammingSequence, repeating it under fixed retry rules, and ends with network
 * adaption. The sequence identifies the bootloader variant from the ECU's diagnostic information,
 * unlocks the ECU and writes the fingerprint; it can resume an interrupted download, then erases,
 * transfers segments, checks memory and dependencies, and resets. Fields such as
 * activeDiagVariant, department, testerId, compression, blockSequenceCounter and the timers are
 * set by earlier steps and read by later ones, so the order of steps matters.
 */
package com.ixtatia.odxjobs.flash.uds;

import asam.d.MCDDbFlashDataBlock;
import asam.d.MCDDbFlashDataBlocks;
import asam.d.MCDDbFlashSecurities;
import asam.d.MCDDbFlashSecurity;
import asam.d.MCDDbFlashSegment;
import asam.d.MCDDbFlashSegments;
import asam.d.MCDException;
import asam.d.MCDFlashJob;
import asam.d.MCDJob;
import asam.d.MCDParameter;
import asam.d.MCDProtocolParameterSet;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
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
import com.ixtatia.odxjobs.flash.cfg.jaxb.FlashjobConfig;
import com.ixtatia.odxjobs.flash.cfg.jaxb.LogicalBlock;
import com.ixtatia.odxjobs.flash.compression.Compression;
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
 * Base object for the reprogramming Job thats uses UDS for identification, security access and flashing.
 * It specifies all method that need to be overwriten and common methods used by all uds based reprogramming jobs.
 * All parts that are used by both and only need to be implemented once are implemented in this class.
 */
public abstract class AbstractUdsFlashJob extends AbstractFlashJob {

	protected FlashjobConfig flashjobConfig;

	/** contains how many percent the erase takes */
	protected float percentsErase;
	/**
	 * Share of the 0..100 progress scale for the memory check; it is set together with
	 * percentsErase, percentsTransfer, percentsBegin and percentsEnd in
	 * startMajorProgrammingSequence, from the logical block's time estimates.
	 */
	protected float percentsCheck;
	protected float percentsTransfer;
	protected float percentsBegin;
	protected float percentsEnd;
	/**
	 * Counts transfer errors per job run; executeJobTask resets it and the first failed transfer
	 * sets it to 1, so transferData retries at reduced speed only once per run.
	 */
	private int transferErrorCounter;
	private Compression compression;
	/**
	 * Buffer for the transfer data request; transferData reuses it while the payload size stays
	 * the same, and it is cleared after each transfer exit so the next download allocates a new
	 * one.
	 */
	private ByteBuffer transferPdu;
	/**
	 * Set when the programming state read from the fingerprint shows an interrupted download;
	 * executeJobTask uses it to decide whether a retry should run with resume disabled.
	 */
	protected boolean resumeTriggered;
	/**
	 * Set when the ECU was already in the target session at identification; a failing later
	 * attempt then disables state flash on every variant before retrying.
	 */
	private boolean stateFlashTriggered;
	/**
	 * Set by transferData when it lowers the separation time after a failure; after the first
	 * failed attempt executeJobTask retries the whole sequence only if this is true.
	 */
	private boolean timeoutOccured;
	/**
	 * True when identification chose the update session for in-application reprogramming;
	 * getActiveDiagnosticVariant then accepts an ECU whose status bit 0 is clear.
	 */
	private boolean useUpdateSession;
	/** contains the block to flash specific parameter */
	public LogicalBlock logicalBlock;
	/**
	 * Set in initialize when the first data block's FlashwareType own ident reads Delta; the
	 * DDS2016 erase request then sets bit 0x80 in the block id.
	 */
	public boolean deltaflashActive;
	/**
	 * Address width in bits: 0x20 by default and 0x40 when the first data block's Is64Bit own
	 * ident is YES. sendRequestDownload and retriveResumeAddress divide it by 8 to get the number
	 * of address bytes.
	 */
	public int addressLength;
	
	/**
	 * Optional plugin loaded in initialize from the configured monitor class; when it is non-null
	 * it receives each data block, segment and transfer payload, and the end of the flash
	 * procedure.
	 */
	protected MonitorInterface monitor;
	/**
	 * Block size cap taken from the variant config, -1 when unset; getMaxBlocklength uses it
	 * instead of 9000000 as its upper limit.
	 */
	private int maxBlockSizeOverride;

	/** contains the necessary time to uncompress the whole data / fill up the network bandwidth in s */
	private float uncompressedTransfertime;

	/** contains incremented block sequence counter */
	protected byte blockSequenceCounter;

	/**
	 * Bootloader descriptors keyed by (diagnostic variant << 8) + diagnostic version and filled by
	 * getDiagVariants in initialize. executeJobTask changes flags on every entry before a retry,
	 * so the next identification sees the changes.
	 */
	private Hashtable<Integer, BootloaderDescriptor> diagVariants = new Hashtable<Integer, BootloaderDescriptor>();

	/** Defines how to get necessary flash data and send it to ECU */
	protected BootloaderDescriptor activeDiagVariant;

	/**
	 * Four-byte id chosen by department in initialize and written into the fingerprint: last byte
	 * 1 for development, 2 for production, 3 for isAs, and all bytes 0xFF otherwise.
	 */
	private byte[] testerId;

	/** contains the aftersales mode status */
	protected static Department department;
	
	/** Contains how many bytes were transferred */
	private long totalBytesTransferred;

	/** contains how long the erase took in ms */
	private long eraseTime;

	/** contains how long the dependencycheck took */
	protected long checkDependencyTime;

	/** contains how long the checkmem took */
	private long checkMemTime;

	/** contains how long the transfer took */
	protected long transferTime;
	
	/**
	 * Gives access to the flash job configuration: initialize reads the monitor class through it,
	 * and downloadFlashSegment reads the TransferLimit and TransferDelay workarounds through it.
	 */
	public FlashConfigHelper flashConfigHelper;

	/**
	 * contains the selected baudrate index
	 * 1=>500kbps 2=>1000kbps 3=>800kbps 
	 */
	private int baudrateIndex;
	/**
	 * Baud rate index the link used before a switch, read by getDefaultBaudrateIndex;
	 * downloadFlashData switches back to it after the data transfer.
	 */
	private int baudrate_default;
	/** contains if if Ecu supports the State flash system aka if it can be switched from prep to transfin directly */
	protected boolean supportsStateFlash; 
	/**
	 * Channel monitoring state read in initialize. Transfers turn monitoring off and then restore
	 * this value; it stays true when the state cannot be read.
	 */
	private boolean initalChannelMonitoringState;

	/**
	 * Id of the logical block to flash. It is used in the erase request and the fingerprint, and
	 * as the index into the fingerprint records and the resume addresses.
	 */
	public abstract byte getActiveLogicalBlockId() throws JobException;
	/**
	 * Must return the descriptor table keyed as described for diagVariants;
	 * identifyBootloaderVariant throws when the ECU's key is absent from it.
	 */
	public abstract Hashtable<Integer, BootloaderDescriptor> getDiagVariants() throws JobException;

	/**
	 * Reads one communication parameter's current value from the interface by name and returns it
	 * as a string. It returns "not found" when the parameter is absent or any step throws, so
	 * callers that parse the value must expect that text.
	 */
	public String getComparamValue(String comparamName){
		MCDRequestParameter param = null;

		try {
			// Creates the protocol parameter set primitive by its numeric type and fetches the
			// values the interface currently uses before looking up the name.
			MCDProtocolParameterSet service = (MCDProtocolParameterSet) mcdLink
					.createDiagComPrimitiveByType(1193);

			service.fetchValuesFromInterface();
			MCDRequest request = service.getRequest();
			param = request.getRequestParameters().getItemByName(comparamName);

			if (param == null) {
				return "not found";}

			return param.getValue().getValueAsString();

		} catch (Exception e) {
			log.info("unable to get the comparaminfos for " + comparamName+" with error "+e.getMessage());
		}
		return "not found";

	}

	/**
	 * {@inheritDoc}
	 * Main Workflow for Reprogramming processes base on uds
	 */
	@Override
	public void executeJobTask() throws JobException, Exception {
		// Every per-run field is reset before anything else so that state from an earlier run of
		// the same object cannot carry into this one.
		super.executeJobTask();
		transferErrorCounter = 0;
		compression = null;
		transferPdu = null;
		stateFlashTriggered = false;
		timeoutOccured = false;
		useUpdateSession = false;
		deltaflashActive=false;
		addressLength=0x20;
		department = null;
		totalBytesTransferred = 0;
		eraseTime = -1;
		checkDependencyTime = -1;
		checkMemTime = -1;
		transferTime = -1;
		baudrateIndex = -1;
		baudrate_default = 1;
		supportsStateFlash = false;
		initalChannelMonitoringState = true;
		maxBlockSizeOverride = -1;
		float progress = 0;
		resumeTriggered = false;
		stateFlashTriggered = false;
		timeoutOccured = false;
		int retryCounter = 0;
		boolean retryTriggered = false;

		try {
			setJobPosition(FlashPos.FlashPosInitialization);

			initialize();
			log.info("Build-Date:" + BuildId.BUILD_ID);
			setJobPositionEnd(FlashPos.FlashPosInitialization);
			String PrePostFlashstate = "Flash state not set";
			try {
				// The FlashState system property is only logged; a missing property leaves the
				// default text.
				String flashStateProperty = System.getProperty("FlashState");
				if (flashStateProperty != null) {
					PrePostFlashstate = flashStateProperty;
				}
			} catch (Exception e) {
			}
			log.info("Global Flashstate: " + PrePostFlashstate);
			
			// getComparamValue returns "not found" on failure, which makes parseInt throw; the
			// empty catch then skips that log line and every log line after it in this block.
			try {
				log.info("RequestId: 0x"+ Integer.toHexString(Integer.parseInt(getComparamValue("CP_CanPhysReqId"))));
				log.info("ResponseId: 0x" + Integer.toHexString(Integer.parseInt(getComparamValue("CP_CanRespUSDTId"))));
				log.info("P2Max:" + getComparamValue("CP_P2Max"));
				log.info("RC78CompletionTimeout:" + getComparamValue("CP_RC78CompletionTimeout"));
			}
			catch(Exception e){
			}
			log.info("used maximum blocksize for download:" + getMaxBlocklength());

			// Runs the programming sequence at most four times. A retry needs a variant that
			// allows retries, non-strict mode and fewer than three earlier retries. After the
			// first failure it retries only if a transfer timeout occurred. After later failures
			// it retries only if resume or state flash was in use, and it first disables that
			// feature on every variant. In every other case the exception is rethrown.
			do {
				retryTriggered = false;
				try {
					startMajorProgrammingSequence(progress);
				} catch (Exception e) {
					if ((activeDiagVariant != null)
							&& activeDiagVariant.useRetryMechanism
							&& !strictMode && retryCounter < 3) {
						if (timeoutOccured)
							retryTriggered = true;
						if (retryCounter != 0) {
							retryTriggered = false;
							if (resumeTriggered) {
								log.info("deactivate resume for next retry");
								retryTriggered = true;
								// The flag is set on every descriptor, not only the active one,
								// because identification picks the descriptor again on the next
								// attempt.
								for (Integer k : diagVariants.keySet()) {
									diagVariants.get(k)
											.setDisableResumeable(true);
								}
							}
							if (stateFlashTriggered) {
								log.info("deactivate stateFlash for next retry");
								retryTriggered = true;

								for (Integer k : diagVariants.keySet()) {
									diagVariants.get(k).setSupportsStateFlash(
											false);
								}
							}
						}
					}
					if (!retryTriggered) {
						throw e;
					}
							
					
					log.warning("retry of Flashjob triggered counter:"
							+ retryCounter + " resumeTriggered:"
							+ resumeTriggered + " stateFlashTriggered"
							+ stateFlashTriggered);
					retryCounter++;
				}
			} while (retryTriggered);
			// The monitor is told about the end only after a sequence has completed without an
			// exception.
			if (monitor != null)
				monitor.finishFlashProcedure();

			// network adaption only for the final or classic job states
			if ((department.isDev() || department.isProd() || 
					(department.isAs() && !activeDiagVariant.isZkb())) &&
					(jobState == AbstractFlashJob.JobState.FINAL || 
					jobState == AbstractFlashJob.JobState.CLASSIC || 
					jobState == AbstractFlashJob.JobState.PREPTRANSFIN)) {
				// Besides the final and classic states, PREPTRANSFIN also qualifies; isAs
				// qualifies only for non-ZKB variants.
				startNetworkAdaption(progress);
			}
			
			
		} catch (Exception e) {
			throw e;
		} finally {
			// Exiting the compression plugin in finally releases it on failure as well;
			// compression is only non-null after initCompression has loaded it.
			if ((activeDiagVariant != null) && activeDiagVariant.isUseCompression() && !debugParameter.equals(AbstractFlashJob.DebugParameter.DISABLE_COMPRESSION) && compression != null) {
				log.fine("calling jar compression exit");
				compression.exit();
			}
				

			// Closes the job-start position and forces progress to 100 whether the run succeeded
			// or failed.
			setJobPositionEnd(FlashPos.FlashPosFlashjobstart);
			setProgress(100);
			/** Always send the end marker in the end */
			try {
				// A failure of the end marker is ignored so that it cannot replace the exception
				// from the run.
				comObject.sendRequest(UdsDiagServices.MARK_END, Level.FINEST);
			} catch (Exception e1) {}
			
		}
	}

	/**
	 * Prepares per-run state in a fixed order: monitor plugin, flash container own idents,
	 * department, tester id, informational reads, variant table, channel monitoring state and job
	 * state. Later steps rely on testerId, diagVariants, department and
	 * initalChannelMonitoringState having been set here.
	 */
	private void initialize() throws Exception, JobException {

		log.info("Logical block ID: " + getActiveLogicalBlockId());
	
		monitor = null;
		// The monitor plugin is optional: a load failure is only logged and monitor stays null.
		String monitorClass = flashConfigHelper.fc.getMonitorClass();
		if (monitorClass != null) {
			try {
				PluginLoader p = new PluginLoader(this.getClass(),
						monitorClass,
						"com.ixtatia.odxjobs.flash.MonitorInterface", log);
				monitor = (MonitorInterface) p.findInterface();
			} catch (Exception e1) {
				log.info("unable to load Monitor class " + monitorClass);
			}
		}
		if (monitor != null)
			monitor.startMonitor(inputParams, jobApi, mcdLink,
					(MCDFlashJob) apiJobObject, flashSession);
		try {
			// Own idents are read from data block 0 only; a missing ident throws into the empty
			// catch and leaves deltaflashActive false.
			MCDDbFlashDataBlock datablock = flashSession.getDbDataBlocks().getItemByIndex(0);
			String flashwareType = datablock.getDbOwnIdents().getItemByName("FlashwareType").getIdentValues().getItemByIndex(0).getValueAsString();
			if (flashwareType.equalsIgnoreCase("Delta")){
				deltaflashActive = true;
				log.info("Flashblock ist marked as delta flashblock");}}
		catch (Exception e){}
		
		try {
			MCDDbFlashDataBlock datablock = flashSession.getDbDataBlocks().getItemByIndex(0);
			// A missing Is64Bit ident leaves addressLength at 0x20.
			String is64Bit = datablock.getDbOwnIdents().getItemByName("Is64Bit").getIdentValues().getItemByIndex(0).getValueAsString();
			if (is64Bit.equalsIgnoreCase("YES")){
				addressLength = 0x40;
				log.info("Flashblock ist marked as 64 bit address container");}}
		catch (Exception e){}
		

		// The department name comes from a system property whose key depends on the link, with
		// "Development" as the default; if setting it fails, the newly constructed Department is
		// kept as it is.
		department = new Department();
		try {
			String dept = System.getProperty(
					MCD3_SetLocation.getLocationPropertyName(mcdLink),
					"Development");
			department.setDepartment(dept);
		} catch (Exception e) {}
		log.info("Department = " + department);
		
		
		/* find testerid for fingerprint */
		if (department.isDev()) {
			testerId = new byte[] { 0, 0, 0, 1 };
		} else if (department.isProd()){
			testerId = new byte[] { 0, 0, 0, 2 };
		} else if (department.isAs()){
			testerId = new byte[] { 0, 0, 0, 3 };
		} else {
			testerId = new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
					(byte) 0xFF };
		}
		// Packs the four tester id bytes into an int for the log, so {0,0,0,3} is logged as 0x3.
		ByteBuffer sb = ByteBuffer.allocate(4).put(testerId);
		sb.rewind();
		log.info("TesterID: 0x" + Integer.toHexString(sb.getInt()).toUpperCase());
		// These reads only document the ECU; each failure is ignored on its own, so one missing
		// service does not skip the others.
		try {comObject.executeService("ReadFingerprint_Read", Level.INFO, true);}
		catch (Exception e) {}
		try {comObject.executeService("BootSoftwareVersion_Read", Level.INFO, true);}
		catch (Exception e) {}
		try {comObject.executeService("HardwareVersion_Read", Level.INFO, true);}
		catch (Exception e) {}
		try {comObject.executeService("SoftwareVersion_Read", Level.INFO, true);}
		catch (Exception e) {}
		try {comObject.executeService("Reprogramming_Attempt_Counter_Read", Level.INFO, true);}
		catch (Exception e) {}	
				
		diagVariants = getDiagVariants();
		// The link is cast to the vendor logical link type to reach channel monitoring;
		// setChannelMonitoring relies on the same cast.
		DtsLogicalLink dtsLink = (DtsLogicalLink) mcdLink;
		try {
			initalChannelMonitoringState = dtsLink.getChannelMonitoring();
			log.info("current Monitoring state:"+ initalChannelMonitoringState );
		
		} catch (Exception e) {
			log.warning("Could not determine channel monitoring state!");
		}
		try{
		// The jobState input parameter names a JobState constant; if the parameter is absent or
		// the name is unknown, the failure is logged and the previous jobState is kept.
		String state=inputParams.getItemByName("jobState").getValue().getValueAsString();
		jobState=AbstractFlashJob.JobState.valueOf(state);}
		catch (Exception e){log.warning(e.getMessage());}
		log.info("Using Jobstate " + jobState.toString());
	}
	
	/**
	 * Loads the compression plugin when the active variant asks for compression and the debug
	 * parameter does not disable it; the algorithm name must end in .jar. Any failure, including a
	 * plugin without the interface, is rethrown as a common error that names the algorithm. It
	 * needs activeDiagVariant, so it runs after identification.
	 */
	protected void initCompression() throws JobException{
		try {
			if ((activeDiagVariant.isUseCompression())
					&& debugParameter != DebugParameter.DISABLE_COMPRESSION) {
				setJobPosition(FlashPos.FlashPosCompressionInit);

				if (activeDiagVariant.getCompressionAlgo().toLowerCase()
						.endsWith(".jar")) {
					log.info("jar compression used, loading jar"
							+ activeDiagVariant.getCompressionAlgo());
					PluginLoader pl = new PluginLoader(this.getClass(),
							activeDiagVariant.getCompressionAlgo(),
							"com.ixtatia.odxjobs.flash.compression.Compression",
							log);
					compression = (Compression) pl.findInterface();

					if (compression != null) {
						compression.init();
						log.info("compression plugin loaded and setup name:"
								+ compression.getName() + " version:"
								+ compression.getVersion());
					} else {
						throw new InternalJobException(OdxJobErrorCodes.ErrorFILE_NOT_FOUND,
								"unable to find compression interface");
					}
					setJobPositionEnd(FlashPos.FlashPosCompressionInit);
				} else {
					throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
							"invalid compression is used must end with .jar");
				}
			} else {
				compression = null;
			}
		} catch (Exception e) {
			lh.logException(Level.SEVERE, e);
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"Unable to initalize " + activeDiagVariant.getCompressionAlgo()
							+ e.toString());
		}
	}
	
	/**
	 * Classifies the link by substrings of the protocol name in the database access key. Ethernet
	 * without DoIP gives DoIpOld, any DoIP gives DoIp and CAN gives CAN; anything else, or a
	 * failed lookup, gives unknown.
	 */
	public AbstractFlashJob.LinkType Linkdetection() {

		String protocolName;
		try {

			protocolName = mcdLink.getDbObject().getDbLocation().getAccessKey().getProtocol();
			if (protocolName.indexOf("Ethernet") != -1 && protocolName.indexOf("DoIP") == -1)
				return AbstractFlashJob.LinkType.DoIpOld;
			else if (protocolName.indexOf("DoIP") != -1) 
				return AbstractFlashJob.LinkType.DoIp;
			else if (protocolName.indexOf("CAN") !=-1) 
				return AbstractFlashJob.LinkType.CAN;
		
		}
		catch (MCDException e1) {
			log.warning("unable to obtain protcol" +e1.getMessage());
		}
			
	return AbstractFlashJob.LinkType.unknown;
	}

	/**
	 * Task which calls the required steps in the flash process.
	 * 
	 * @param progress
	 *            defines the progress where this job starts
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	
	protected void startMajorProgrammingSequence(float progress)
			throws JobException {
		float overallTime;
		// Splits the 96 percent left after 2 percent at each end in proportion to the logical
		// block's estimated times. For check 10, erase 20 and transfer 90 the total is 120, giving
		// erase 16, check 8 and transfer 72 percent. A total of zero yields non-finite shares.
		overallTime = logicalBlock.getCheckTime()
				+ logicalBlock.getEraseTime()
				+ logicalBlock.getTransferTime();

		percentsBegin = 2;
		percentsEnd = 2;

		float percentsForFlash = 100.0f - percentsBegin - percentsEnd;
		percentsErase = (percentsForFlash / overallTime)
				* logicalBlock.getEraseTime();
		percentsCheck = (percentsForFlash / overallTime)
				* logicalBlock.getCheckTime();
		percentsTransfer = (percentsForFlash / overallTime)
				* logicalBlock.getTransferTime();

		setProgress(1);

		setJobPosition(FlashPos.FlashPosVarIdentification);
		// Identification must come first: it sets activeDiagVariant, which every following step
		// reads, and it may change jobState.
		identifyBootloaderVariant();
		executeCallBack("postIdentification");
		setJobPositionEnd(FlashPos.FlashPosVarIdentification);

		if (strictMode) {
			addComParam(ComParam.lookUpComParam("CP_RepeatReqCountApp", "1", mcdLink));
		}
		
		// Compression is initialised after identification because it reads the active variant's
		// algorithm.
		initCompression();
		setJobPosition(FlashPos.FlashPosSetComparameter);
		ArrayList<ComParam> comParamSet = activeDiagVariant.getComParamSet();
		addComParams(comParamSet);
		setComParameter(FlashPos.FlashPosSetComparameter);
		setJobPositionEnd(FlashPos.FlashPosSetComparameter);

		// Unlocking comes before the fingerprint write and the download; with the SECURITY_ACCESS
		// debug parameter the run stops right after unlocking by throwing.
		unlockEcu();
		if (debugParameter.equals(DebugParameter.SECURITY_ACCESS)) {
			log.info("finishing Flashjob because debug-SECURITY_ACCESS was selected");
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "finishing Flashjob because Debugparameter-SECURITY_ACCESS was selected");
		}
		adjustIsoParameter();

		setJobPosition(FlashPos.FlashPosWriteFingerPrint);
		writeFingerprint(FlashPos.FlashPosWriteFingerPrint);
		setJobPositionEnd(FlashPos.FlashPosWriteFingerPrint);
	
		// switchBaudrate only reads the configured index. The switch itself happens here, before
		// the download, and downloadFlashData switches back afterwards.
		if (switchBaudrate()){
			setJobPosition(FlashPos.FlashPosSwitchBaudrate);
			doSwitchBaudrate();
			setJobPositionEnd(FlashPos.FlashPosSwitchBaudrate);
		}

		transferTime = 0;
		// Blockvalid, the default, means a full erase and download; only REV_G and DDS2016
		// variants with resume enabled read the actual state.
		UdsDiagServices.ProgrammingState programmingState=UdsDiagServices.ProgrammingState.Blockvalid;
		if (debugParameter==AbstractFlashJob.DebugParameter.DISABLE_RESUME)
				activeDiagVariant.setDisableResumeable(true);
		if (((activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G)||(activeDiagVariant.getRevision() == AbstractFlashJob.Revision.DDS2016)) && !activeDiagVariant.isDisableResumeable())
		{
			setJobPosition(FlashPos.FlashPosProgrammingState);
			programmingState=retriveFlashState();		
			// Every state other than Blockvalid or a failed memory or SW check counts as an
			// interrupted run that can be resumed.
			if ((programmingState != UdsDiagServices.ProgrammingState.Blockvalid) && (programmingState != UdsDiagServices.ProgrammingState.Memorycheckunsuccessful)
				&& (programmingState != UdsDiagServices.ProgrammingState.SWSWorSWHWcheckunsuccessful))
				resumeTriggered=true;
			
			setJobPositionEnd(FlashPos.FlashPosProgrammingState);
		}
		
		setJobPosition(FlashPos.FlashPosDownloadSwil1);
		downloadSwil1();
		setJobPositionEnd(FlashPos.FlashPosDownloadSwil1);

		if (!dryRun) {
			setJobPosition(FlashPos.FlashPosErase);
			// Erase is skipped for the erase-finished, reprogramming-started and
			// memory-check-successful states; in dry runs neither erase nor download runs.
			if ((programmingState != UdsDiagServices.ProgrammingState.Memoryerasefinished) && (programmingState != UdsDiagServices.ProgrammingState.Reprogrammingstarted)
					&& (programmingState != UdsDiagServices.ProgrammingState.Memorychecksuccessful))
				eraseMemory();
			else
				log.info("skipping erase because resume is triggered");
			setJobPositionEnd(FlashPos.FlashPosErase);
		}

		if (!dryRun) {
			setJobPosition(FlashPos.FlashPosDownloadDataBlock);
			// When a successful memory check is recorded, download and check are both skipped; the
			// reprogramming-started state is resumed inside downloadFlashData.
			if (programmingState != UdsDiagServices.ProgrammingState.Memorychecksuccessful)
			{
			downloadFlashData(previousProgess, percentsTransfer,programmingState);
			}
			else
				log.info("skipping download because preliminary download and check was successful");
			setJobPositionEnd(FlashPos.FlashPosDownloadDataBlock);

			// The dependency check runs only for FINAL, CLASSIC or PREPTRANSFIN, or for a
			// bootloader block, and only on REV_F, REV_G and DDS2016. BlockType.valueOf throws
			// IllegalArgumentException for a block type name it does not know.
			if ((jobState==AbstractFlashJob.JobState.FINAL || jobState == AbstractFlashJob.JobState.CLASSIC || jobState==AbstractFlashJob.JobState.PREPTRANSFIN ||
					AbstractFlashJob.BlockType.valueOf(logicalBlock.getBlockType())==AbstractFlashJob.BlockType.Bootloader) && 
					(activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_F
					|| activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G
					|| activeDiagVariant.getRevision() == AbstractFlashJob.Revision.DDS2016)) {
				checkDependencyTime = System.currentTimeMillis();
				setJobPosition(FlashPos.FlashPosCheckcompatibility);
				checkCompatibilityDependencies();
				setJobPositionEnd(FlashPos.FlashPosCheckcompatibility);
				checkDependencyTime = (System.currentTimeMillis() - checkDependencyTime);
			}
		}
		// Reset follows the same job-state rule as the dependency check plus the department rule
		// used for network adaption, and it is not limited to non-dry runs.
		if ((department.isDev() || department.isProd()|| 
				(department.isAs() && !activeDiagVariant.isZkb())) && 
				(jobState==AbstractFlashJob.JobState.FINAL || jobState==AbstractFlashJob.JobState.CLASSIC || jobState==AbstractFlashJob.JobState.PREPTRANSFIN ||
						AbstractFlashJob.BlockType.valueOf(logicalBlock.getBlockType())==AbstractFlashJob.BlockType.Bootloader)) {
			setJobPosition(FlashPos.FlashPosReset);
			doReset();
			setJobPositionEnd(FlashPos.FlashPosReset);
		}
		
		
	}
	/**
	 * Runs, in config order, every callback job in the variant's config whose type matches the
	 * step name, ignoring case; without a config or a callback list nothing runs. The steps used
	 * here are postIdentification, postReset, postCheckMemory and postNetworkadaption.
	 */
	protected void executeCallBack(String step) throws JobException
	{
		Config con=activeDiagVariant.getFlashjobConfig();
		if ((con!=null) && (con.getCallBackJobs()!=null))
		{
		for (CallBackJob c: con.getCallBackJobs().getCallbackJob())
			if (c.getCallBackType().equalsIgnoreCase(step))
			{
				log.info("executing job callback for "+step+" with targetjob "+c.getJobName());
				comObject.executeService(c.getJobName(), Level.INFO);				
			}
		
		}
		
	}
	
	/**
	 * Perform a reset of ECU at the end of flash process.
	 * 
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	@ServiceAnnotation(service = "Hard_Reset", requestParameters = "", responseParameters = "", relevantFor = "specification=DDS2016,specification=DDS2014")
	protected void doReset() throws JobException {
		// A failed reset request is only logged; success is judged by the availability poll that
		// follows, which throws when it fails.
		long start = System.currentTimeMillis();
		try {
			comObject.executeService("Hard_Reset", Level.INFO);
		} catch (Exception e1) {
			log.info("Execution of progsession returned error "
					+ e1.getMessage());
		}

		 if (!(new ServicePolling(log, comObject)).waitAvailability(30, 1))
			throw new InternalJobException(new Exception("Unable to confirm successfull reset Execution"));
			
		executeCallBack("postReset");
		// start is reused to hold the elapsed seconds for the log.
		start = (System.currentTimeMillis() - start) / 1000;
		log.info("ECU resettime:" + start + "s");
		// Only REV_B variants then sleep for the configured WaitAfterReset milliseconds, and only
		// if it is set.
		if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_B) {
			try {
				if (activeDiagVariant.getFlashjobConfig().getWaitAfterReset() != null)
					Thread.sleep(activeDiagVariant.getFlashjobConfig()
							.getWaitAfterReset());
			} catch (InterruptedException e) {
				lh.logException(Level.WARNING, e);
			}

		}

	}

	/**
	 * Perform the required erase steps of the ECU.
	 * 
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */

	protected void eraseMemory() throws JobException {
		ProgressBar pb = null;
		byte resultCode;
		byte[] eraseMemPdu=null;
		
		// Builds the erase request per revision. REV_G and REV_F add 0x01 and the block id.
		// DDS2016 does the same but sets bit 0x80 in the id for a delta block, so block 0x02
		// becomes 0x82. Other revisions send the constant alone.
		if ((activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G) 
				|| (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_F)){
			ByteBuffer pdu = ByteBuffer.allocate(6);							
			pdu.put(UdsDiagServices.ROUTINE_CONTROL_ERASE_MEMORY);				
			pdu.put((byte)0x1);														
			pdu.put(getActiveLogicalBlockId());	
			eraseMemPdu=pdu.array();
			}
			else if (activeDiagVariant.getRevision() ==  AbstractFlashJob.Revision.DDS2016){
				ByteBuffer pdu = ByteBuffer.allocate(6);							
				pdu.put(UdsDiagServices.ROUTINE_CONTROL_ERASE_MEMORY);				
				pdu.put((byte)0x1);
				if (deltaflashActive) pdu.put((byte) (getActiveLogicalBlockId()| 0x80));	
				else pdu.put(getActiveLogicalBlockId());													
			
				eraseMemPdu=pdu.array();
				}
			
			else
				eraseMemPdu=UdsDiagServices.ROUTINE_CONTROL_ERASE_MEMORY;
		
		MCDResult result;
		try {
			// A progress bar built from the estimated erase time and the erase share runs during
			// the request; stop is also called in finally, so the bar ends when the request
			// throws.
			pb = new ProgressBar(logicalBlock.getEraseTime(),
					previousProgess + percentsErase, previousProgess, this);
			eraseTime = System.currentTimeMillis();

			result = comObject.sendRequest(eraseMemPdu,
					Level.INFO);
			eraseTime = (System.currentTimeMillis() - eraseTime);
			pb.stop();
		} finally {
			if (pb != null) {pb.stop();}
		}

		// REV_G and DDS2016 answers carry the result in byte 5 of 6, other revisions in byte 4 of
		// 5. Zero means success, 1 to 5 map to specific errors and any other value is an unknown
		// error.
		if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G || 
				(activeDiagVariant.getRevision() == AbstractFlashJob.Revision.DDS2016))
			resultCode = ComObject.getResultArray(result, 6)[5];
		else
			resultCode = ComObject.getResultArray(result, 5)[4];

		switch (resultCode) {
		case 0:
			log.fine("Erase Completed Successfully");
			break;
		case 1:
			throw new InternalJobException(
					FlashPos.FlashJobErrorEraseGeneralError);
		case 2:
			throw new InternalJobException(
					FlashPos.FlashJobErrorEraseVoltageTooHigh);
		case 3:
			throw new InternalJobException(
					FlashPos.FlashJobErrorEraseVoltageTooLow);
		case 4:  
			throw new InternalJobException(
					FlashPos.FlashJobErrorTempTooHigh);
		case 5:
			throw new InternalJobException(
					FlashPos.FlashJobErrorTempTooLow);
		default:
			throw new InternalJobException(
					FlashPos.FlashJobErrorUnknownError);
		}
	}

	/**
	 * Download Swil1 fbl if available in flash container.
	 * 
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	public void downloadSwil1() throws JobException {
		// Runs only when the variant has a first SWIL. Its progress share is the 2 percent start
		// share, halved when a second SWIL exists. After the transfer, progress is set absolutely
		// to percentsBegin and the SWIL's own CRC and signature are checked.
		if (activeDiagVariant.hasSwil1()) {
			Swil swil = activeDiagVariant.getSwil1();
			float delta = percentsBegin;
			if (activeDiagVariant.hasSwil2()) {
				delta = percentsBegin / 2;
			}

			long beg = System.currentTimeMillis();
			log.info(swil.toString());
			try {
				downloadData(swil.getStartAddress(), swil.getSwilData(),
						swil.getSwilData().length, previousProgess, delta);
				setProgress(percentsBegin);
				// SWIL transfer time counts into transferTime, which startMajorProgrammingSequence
				// sets to 0 just before.
				transferTime += System.currentTimeMillis() - beg;
				setJobPosition(FlashPos.FlashPosCheckMemSwil1);
				checkMemoryRoutine(swil.getCrcData(), swil.getSignatureData());
				setJobPositionEnd(FlashPos.FlashPosCheckMemSwil1);
			} catch (JobException je) {
				throw je;
			}
		}
	}

	/**
	 * Unlock the ECU for flash process.
	 * 
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	public void unlockEcu() throws JobException {
		
		/* first determine flashmode */

		if (department.isDev() || department.isProd()) {
			// Development and production: ZKB variants unlock through a job, the others through
			// the security jar when the variant names one, else through the DLL. isAs uses the
			// same jar or DLL path except for ZKB variants. When none of the three departments
			// applies, no unlock is attempted.
			if (activeDiagVariant.isZkb()) {
				 setJobPosition(FlashPos.FlashPosSecurityAccessViaJob);
				doSecurityAccessReprogrammingByJob(FlashPos.FlashPosSecurityAccessViaJob);
				log.info("Security Access Successful");
				setJobPositionEnd(FlashPos.FlashPosSecurityAccessViaJob);

			}
			// normal flow using jar file or apk file
			else {
				setJobPosition(FlashPos.FlashPosSecurityAccessViaJar);
				if ((activeDiagVariant.getSecurity() != null)){
					unlockEcuJar();}
				else
					unlockEcuWithDll();
				log.info("Security Access Successful");
				setJobPositionEnd(FlashPos.FlashPosSecurityAccessViaJar);
			}

		}
		// normal flow using jar file or apk file
		else if (department.isAs()) {
			if (!activeDiagVariant.isZkb()) {
				setJobPosition(FlashPos.FlashPosSecurityAccessViaJar);
				if (activeDiagVariant.getSecurity() != null) {unlockEcuJar();}
				else
					unlockEcuWithDll();

				log.info("Security Access Successful");
				setJobPositionEnd(FlashPos.FlashPosSecurityAccessViaJar);
				log.info("Security Access Successful");

			}
			/** ZKB ECUs that are supposed to be flashed in XENTRY workshop mode */
			else {
				
				// ZKB variants under isAs are not unlocked here; the sequence continues without
				// security access.
				log.info("CKC call is done by the central application flow in XENTRY!");
			}
		}
	}

	/**
	 * Identify the BootloaderVariant that is used by the ecu.
	 * 
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	public void identifyBootloaderVariant() throws JobException {
		// Reads the active diagnostic information to choose the session, switches to the
		// programming or update session if needed and confirms the switch. It then picks the
		// descriptor for the returned variant and version. On success activeDiagVariant is set and
		// jobState may have changed.
		MCDResult result = null;
		boolean isProgSession = false;
		boolean wasAlreadyInProgSession = false;
		String progSession = "Programming_Start";
		int sessionId = 2;
		
		try {
			
			result = comObject.executeService("ActiveDiagnosticInformation_Read", Level.INFO);
			byte[] resultPdu;

			try {
				resultPdu = result.getResponses().getItemByIndex(0)
						.getResponseMessage().getBytefield();
			} catch (MCDException e) {
				throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,e.getMessage());
			}

			// Byte 3 bit 0 clear, with an in-application block, selects the update session with
			// session id 0x42 instead of the programming session id 2.
			if (logicalBlock.isInApplication()
					&& ((resultPdu[3] & 1) == 0)) {
				progSession = "Update_Session_Start";
				sessionId = 0x42;
				log.info("Using in Application reprogramming instead of Bootloader");
				useUpdateSession = true;
			}

			// Byte 6 holds the active session; when it already matches, no session change is
			// requested and state flash is marked as in use.
			isProgSession = ((resultPdu[6] & 0xFF) == sessionId);
			if (isProgSession) {
				log.info("ecu is already in programming session so skip change to programming session if ECU is a REF-G implementation");
				wasAlreadyInProgSession = true;
				stateFlashTriggered = true;
			} else {
				// When the ECU is not yet in the session, TRANSFER becomes PREPARE and FINAL
				// becomes PREPTRANSFIN; under isAs the ECU must already be in the session, so this
				// throws.
				if (jobState == AbstractFlashJob.JobState.TRANSFER) jobState = AbstractFlashJob.JobState.PREPARE;
				if (jobState == AbstractFlashJob.JobState.FINAL) jobState = AbstractFlashJob.JobState.PREPTRANSFIN;
				if (department.isAs())
					throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,"Aftersales mode is selected but ECU is not already in Programming mode");

				long start = System.currentTimeMillis();
				setJobPosition(FlashPos.FlashPosStartSessionProgramming);
				
				// A negative response 0x22 is enriched with the preconditions check result and
				// rethrown. Other negative responses are ignored and other errors are only logged,
				// so the availability poll and the session read below decide success.
				try {
					result=null;
					result = comObject.executeService(progSession, Level.INFO);}
				catch (NrcException ne){
					Nrc nrc=ne.getEcuNrc();
					if (nrc.equals(NegativeResponseCodesUds.NRC_UDS_22)){
					log.info("retrive reason for unsuccessfull Programming Session request");
					try {
						MCDResult preconditions = comObject.executeService("Check_Reprogramming_Preconditions_Start", Level.INFO);
						lh.logServiceResponse(Level.INFO, preconditions);
						ne.addVendorCodeDesc("possible reason: "+lh.getResponseParameterAsString(preconditions).replaceAll("\\n",""));}
					catch (JobException ee){log.fine("unable to get preconditions "+ee.getMessage());}
					throw ne;}}
				catch (Exception e1) {
					log.info("Execution of progsession returned error "
							+ e1.getMessage());}
				
				(new ServicePolling(log, comObject)).waitAvailability(30, sessionId);
			
				start = (System.currentTimeMillis() - start) / 1000;
				log.info("ProgSession change:" + start + "s");
				setJobPositionEnd(FlashPos.FlashPosStartSessionProgramming);

				/* checking successfull transition to programming session */
				result = comObject.executeService("ActiveDiagnosticInformation_Read", Level.INFO);
				try {
					resultPdu = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
					isProgSession = ((resultPdu[6] & 0xFF) == sessionId);
				
				if (!isProgSession) {
					throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,"unable to confirm successfull transition to programming session session ID:" + Integer.toHexString(resultPdu[6]));
				}
				}
				catch (MCDException e){
					throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,"unable to confirm successfull transition to programming session session Error:" + e.getMessage());
					}
				catch (Exception e) {
					throw new InternalJobException(e);
				}
			}

			// result holds the last diagnostic information read, from before the switch or after
			// it.
			int activeDiagnosticVariantVersion = getActiveDiagnosticVariant(result);

			activeDiagVariant = diagVariants.get(activeDiagnosticVariantVersion);
			if (activeDiagVariant == null) {
				throw new InternalJobException(
						OdxJobErrorCodes.ErrorCOMMON_ERROR,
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
			// A configured block size override replaces the 9000000 upper limit used by
			// getMaxBlocklength.
			if (activeDiagVariant.getFlashjobConfig().getOverrideMaxBlockSize() != null)
				setMaxBlockLengthOverride(activeDiagVariant.getFlashjobConfig().getOverrideMaxBlockSize());

			String compressionInfo = "Use data compression: "
					+ activeDiagVariant.isUseCompression();
			if ((activeDiagVariant.isUseCompression())) {
				compressionInfo += " used algo:"
						+ activeDiagVariant.getCompressionAlgo();
			}
			log.info(compressionInfo);
			if ((activeDiagVariant.getRevision() == AbstractFlashJob.Revision.DDS2016) 
					&& (activeDiagVariant.getSecurityClass()!= AbstractFlashJob.SecurityClass.CLASS_CCCv2))
				log.warning("Signature in Bootloadervariant is set to "+activeDiagVariant.getSecurityClass()+" but should be CCCV2 since this is a DDS2016 FBL");
			// For an ECU that was already in the session, REV_B and REV_F variants still send the
			// session request once; a failure is enriched with the preconditions result and
			// rethrown.
			if (wasAlreadyInProgSession && !department.isAs()) {
				if ((activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_B) || (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_F))
				try {
					comObject.executeService(progSession, Level.INFO);
				}
				catch (JobException ex){
					log.info("retrive reason for unsuccessfull Programming Session request");
					try {
						MCDResult preconditions = comObject.executeService("Check_Programming_Preconditions_Start", Level.INFO);
						lh.logServiceResponse(Level.INFO, preconditions);
						try {
						ex.addVendorCodeDesc("possible reason: "+lh.getResponseParameterAsString( preconditions.getResponses().getItemByIndex(0), Level.INFO).replaceAll("\\n", ""));}
						catch (MCDException e) {
							throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,"unable to get proconditions2:"+e.getMessage());}
						}
					catch (JobException ee){log.fine("unable to get proconditions "+ee.getMessage());}
					throw ex;
				}
			}
		} catch (JobException e) {
			// Every JobException from identification leaves with the same added description.
			throw e.addVendorCodeDesc("Error while variant identification");
		}

		// A non-CLASSIC job state is kept only if the variant supports state flash; otherwise it
		// falls back to CLASSIC.
		if ((jobState==AbstractFlashJob.JobState.CLASSIC) || activeDiagVariant.isSupportsStateFlash())
			log.info("jobstate set to "+jobState.toString());
		
		else {log.info("jobstate set to "+jobState.toString()+" but ecu does not support stateflash therefore switching to classic mode");
			jobState = AbstractFlashJob.JobState.CLASSIC;}
	}


	/**
	 * Puts the ECU into its post-flash network state: extended session (or the change
	 * authenticated state service after a negative response), DTC setting off, fail-safe reaction
	 * control and communication control. Each step's failure is logged and skipped. An old-style
	 * DoIP link returns at once, which also skips the end position and the callback.
	 */
	private void startNetworkAdaption(float progress) throws JobException {
		try {
			if (Linkdetection() == AbstractFlashJob.LinkType.DoIpOld)	{
				log.info("skip network adaption because of old DoIP style");
				return;}
			
			
			setJobPosition(FlashPos.FlashPosNetworkadaption);

			// switch in extendedsession
			try {
				comObject.executeService("Extended_Start", Level.INFO);
			} catch (NrcException ne) {
				// execution of extended session not supported use Change Authenitcation State instead
					try{comObject.executeService("ChangeAuthenticatedState", Level.INFO);}
					catch (Exception e){}
			}

			// control DTC
			try {
				log.finest("control DTC");
				comObject.sendRequest(UdsDiagServices.CONTROL_DTC_SETTINGS_DTC_SETTINGS_TYPE_OFF,Level.INFO);
				
			} catch (JobException e) {
				log.warning("unable to activate control DTC -> " + e.getMessage());
			}
			log.finest("control fail safe");
			// REV_G and DDS2016 get an extra fail-safe request before the REV_F request, which is
			// sent for every revision.
			if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G || (activeDiagVariant.getRevision() ==  AbstractFlashJob.Revision.DDS2016)){
				try {
					comObject.sendRequest(UdsDiagServices.ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_G, Level.INFO);
				}
				catch (Exception e) {
					log.finest("unable to activate control fail safe reaction -> " + e.getMessage());
				}}
			// control fail safe reaction
			try {
				comObject.sendRequest(UdsDiagServices.ROUTINE_CONTROL_CONTROL_FAIL_SAFE_REACTION_START_REV_F, Level.INFO);
					} catch (JobException e) {
						log.finest("unable to activate control fail safe reaction -> " + e.getMessage());
						}

			// communication control
			try {
				log.finest("communication control");
				comObject.sendRequest(
						UdsDiagServices.COMMUNICATION_CONTROL_ENABLE_RX_DISABLE_TX, Level.INFO);
			} catch (JobException e) {
				log.warning("unable to activate control communication control -> " + e.getMessage());
			}

			log.fine("Network Adaption Sequence finished successful.");

		} catch (Exception ne) {
			log.warning("unable to execute Extended Session "
					+ ne.getMessage());
		}	

		// The state reads only document the ECU; their failures are ignored.
		log.info("Document ECU state:");
		try {comObject.executeService("ActiveDiagnosticInformation_Read", Level.INFO, true);}
		catch (Exception e) {}
		try {comObject.executeService("ReadFingerprint_Read", Level.INFO, true);}
		catch (Exception e) {}	

		setJobPositionEnd(FlashPos.FlashPosNetworkadaption);
		executeCallBack("postNetworkadaption");

	}

	/**
	 * Runs the security access job by name and reads its result. A state other than 0x6309 returns
	 * false when the result has no error and throws when it has one; MCD failures are wrapped with
	 * a description and their stack and rethrown.
	 */
	private boolean doSecurityAccessReprogrammingByJob(JobPosition pos)
			throws JobException {
		try {
			MCDJob secAccesService = (MCDJob) mcdLink.createDiagComPrimitiveByName("Security_Access_Reprogramming");
			MCDResult result = secAccesService.executeSync();
			int exeState = result.getResultState().getExecutionState();
			// Execution state 0x6309 returns true unless the Status response holds something other
			// than success, which is thrown. The caller ignores the return value, so only an
			// exception stops the flash.
			if (exeState == 0x6309) {
				try {
					if (result.getResponses().getItemByName("Status") == null) {
						return true;}
					String status = result.getResponses()
					.getItemByName("Status")
					.getContainedResponseMessage().getValueAsString();
					if (status.equalsIgnoreCase("success")){
					return true;
					}
					else {
						JobException je = new InternalJobException(
								OdxJobErrorCodes.ErrorCOMMON_ERROR);
						je.addVendorCodeDesc("error while executing security access with error: "
								+ status);
						throw je;
					}
				} catch (MCDException e) {
					// A missing response parameter counts as success based on the execution state
					// alone.
					log.info("job has no response paramter using execution state instead");
					return true;
				}
			} else {
				if (result.hasError()) {
					JobException je = new InternalJobException(
							result.getError());
					je.addVendorCodeDesc("error while executing security access");
					throw je;
				}
				return false;
			}
		} catch (MCDException e) {
			e.printStackTrace();
			JobException je = new InternalJobException(e.getError());
			je.setStackTrace(e.getStackTrace());
			je.addVendorCodeDesc("error while executing security access "
					+ e.getMessage());
			throw je;
		}
	}

	/**
	 * Picks the seed and key services by revision: level 11/12 for REV_F, REV_G and DDS2016, level
	 * 5/6 for REV_B. It then unlocks with the variant's DLL name and key length; any other
	 * revision throws.
	 */
	private void unlockEcuWithDll() throws JobException {
		SecurityAccess sa;
		if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_F || 
				activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G ||
				activeDiagVariant.getRevision() == AbstractFlashJob.Revision.DDS2016 )
			sa = new SecurityAccess(0x0b,
					UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_11,
					UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_12,
					comObject, 17);
		else if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_B)
			sa = new SecurityAccess(0x0b,
					UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_5,
					UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_6,
					comObject, 5);
		else {
			log.severe("Unknown Revision "
					+ activeDiagVariant.getRevision());
			throw new InternalJobException(
					OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"unknown revision");
		}

		sa.unlockEcuWithDll(getEcuShortName(),
				activeDiagVariant.getSecAccessDllName(),
				activeDiagVariant.getKeyLength());
	}

	/**
	 * Uses the same revision selection as unlockEcuWithDll but unlocks with the variant's security
	 * object; unlockEcu calls it only when that object is non-null.
	 */
	private void unlockEcuJar() throws JobException {
		SecurityAccess sa;
		if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_F
				|| (activeDiagVariant.getRevision() ==  AbstractFlashJob.Revision.DDS2016)
				|| activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G)
			sa = new SecurityAccess(0x0b,
					UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_11,
					UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_12,
					comObject, 17);
		else if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_B)
			sa = new SecurityAccess(0x0b,
					UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_5,
					UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_6,
					comObject, 5);
		else {
			log.severe("Unknown Revision "
					+ activeDiagVariant.getRevision());
			throw new InternalJobException(
					OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"unknown revision");
		}

		sa.unlockEcu(activeDiagVariant.getSecurity());
	}

	/**
	 * Builds the variant table key from the diagnostic information: byte 4, the variant, goes in
	 * the high byte and byte 5, the version, in the low byte, so variant 0x12 with version 0x05
	 * gives 0x1205. Throws when status bit 0 is clear, unless the update session is in use.
	 */
	private int getActiveDiagnosticVariant(MCDResult result)
			throws JobException {
		int activeDiagnosticVariantVersion = 0;
		try {
			byte[] responseMessage = result.getResponses().getItemByIndex(0)
					.getResponseMessage().getBytefield();
			byte activeDiagnosticStatusOfEcu = responseMessage[3];
			byte activeDiagnosticVariant = responseMessage[4];
			byte activeDiagnosticVersion = responseMessage[5];
			byte activeDiagnosticSession = responseMessage[6];

			log.info("DiagnosticStatusOfEcu: 0x"
					+ Integer.toHexString(activeDiagnosticStatusOfEcu & 0xFF));
			log.info("DiagnosticVariant: 0x"
					+ Integer.toHexString(activeDiagnosticVariant & 0xFF));
			log.info("DiagnosticVersion: 0x"
					+ Integer.toHexString(activeDiagnosticVersion & 0xFF));
			log.info("DiagnosticSession: 0x"
					+ Integer.toHexString(activeDiagnosticSession & 0xFF));

			if (((activeDiagnosticStatusOfEcu & 0x1) == 0x0) && !useUpdateSession) {
				JobException je;
				je = new InternalJobException(
						FlashPos.FlashJobErrorEcuNotInBootMode);
				je.addVendorCodeDesc("Detected variant:"
						+ activeDiagnosticVariant + " version:"
						+ activeDiagnosticVersion + " session:"
						+ activeDiagnosticSession);
				throw je;
			}

			activeDiagnosticVariantVersion = activeDiagnosticVariant & 0xff;
			activeDiagnosticVariantVersion <<= 8;
			activeDiagnosticVariantVersion += activeDiagnosticVersion & 0xff;
			log.info("Active DiagnosticVariant: 0x"
					+ Integer.toHexString(activeDiagnosticVariantVersion));
			
			
			return activeDiagnosticVariantVersion & 0xFFFF;
		} catch (MCDException e) {
			throw new InternalJobException(e.getError(),
					"Error while variantidentification: ");
		}
	}

	/**
	 * Perform the required steps to overwrite the defined ISO Parameter
	 */
	protected void adjustIsoParameter() {
		// Reads the system properties <ECU short name in upper case>_BLOCK_SIZE and _ST_MIN, for
		// example ABC_BLOCK_SIZE; nothing is written unless both are set. Parse and write failures
		// are swallowed and the run continues.
		try {
			String ecuSn = getEcuShortName().toUpperCase();
			Properties props = System.getProperties();
			int blockSize = Integer.parseInt(props.getProperty(ecuSn
					+ "_BLOCK_SIZE", "-1"));
			int stMin = Integer.parseInt(props.getProperty(ecuSn + "_ST_MIN",
					"-1"));

			if ((blockSize == -1) || (stMin == -1)) {
				log.info("Block size and STmin parameter not set.");
			return;}
			log.info("Overwrite block size : " + blockSize);
			log.info("Overwrite STmin : " + stMin);
			setJobPosition(FlashPos.FlashPosAdjustIso);
			writeAdjustIsoParameter(FlashPos.FlashPosAdjustIso, blockSize,
					stMin);
			setJobPositionEnd(FlashPos.FlashPosAdjustIso);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads <ECU short name in upper case>_BAUDRATE into baudrateIndex and records the link's
	 * current default index. Returns true only when an index is set and nothing threw; a value
	 * that is not a number leaves the index unchanged and returns false.
	 */
	protected boolean switchBaudrate() {
		try {
			String ecuSn = getEcuShortName().toUpperCase();
			Properties props = System.getProperties();
			baudrateIndex = Integer.parseInt(props.getProperty(ecuSn + "_BAUDRATE", "-1"));	
			if (baudrateIndex == -1){
				log.info("Baudrate parameter not set");
				return false;}
			log.info("Overwrite baudrate : " + baudrateIndex);
			baudrate_default = getDefaultBaudrateIndex();
			log.info("Default baudrate index: "+baudrate_default);
			
			
			
			} catch (Exception e) {
				return false;}
		
		return true;
	}

	/**
	 * Perform the required steps to overwrite the defined ISO Parameter 
	 *
	 * @param pos
	 *            current position
	 * @param blockSize
	 *            negotiated blocksize when sending freeflow
	 * @param stMin
	 *            negotiated minimum separation time between consecutive frames
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	public void writeAdjustIsoParameter(JobPosition pos, int blockSize, int stMin) throws JobException {

		// Only the low byte of each value is sent, so a block size of 300 is written as 44.
		ByteBuffer pdu = ByteBuffer.allocate(5);
		pdu.put(UdsDiagServices.WRITE_DATA_BY_IDENTIFIER_ADJUST_ISO_15765_2_PARAMETER_BLOCKSIZE_AND_STMIN);
		pdu.put((byte) (blockSize & 0xFF));
		pdu.put((byte) (stMin & 0xFF));

		try {
			comObject.sendRequest(pdu.array(), Level.INFO);
		} catch (JobException e) {
			// The failure gets a description and is rethrown, and adjustIsoParameter then swallows
			// it.
			throw e.addVendorCodeDesc("error executing adjustIsoParameter");}
	}
	
	/**
	 * Sends two requests. The first carries three rate bytes chosen by baudrateIndex (1, 2 or 3,
	 * zero bytes otherwise); the second has no rate bytes. It then sets CP_Baudrate on the tester
	 * side to match; an unknown index leaves that at 500000.
	 */
	protected boolean doSwitchBaudrate() throws JobException {
		ByteBuffer pdu = ByteBuffer.allocate(5);
		long br=500000;
		pdu.put((byte)0x87);
		pdu.put((byte)0x02);
		if (baudrateIndex == 1){
			log.info("Switching Baudrate to 500kBd");
			br=500000;
			pdu.put((byte)0x07); // 500kbps
			pdu.put((byte)0xa1);
			pdu.put((byte)0x20);
		}
		else if (baudrateIndex == 2){
			log.info("Switching Baudrate to 1000kBd");
			br=1000000;
			pdu.put((byte)0x0f); // 1000kbps
			pdu.put((byte)0x42);
			pdu.put((byte)0x40);
		}
		else if (baudrateIndex == 3){
			log.info("Switching Baudrate to 800kBd");
			br = 800000;
			pdu.put((byte)0x0C); // 800kbps
			pdu.put((byte)0x35);
			pdu.put((byte)0x00);
		}
		else{
			pdu.put((byte)0x00); //dummy
			pdu.put((byte)0x00);
			pdu.put((byte)0x00);
		}
		
		try {
			comObject.sendRequest(pdu.array(), Level.INFO);
			pdu=null;
			pdu = ByteBuffer.allocate(2);
			pdu.put((byte)0x87);
			pdu.put((byte)0x03);
			comObject.sendRequest(pdu.array(), Level.INFO);
			

		} catch (JobException e) {
			throw e.addVendorCodeDesc("error while changing Baudrate");
	
		}
		// The tester's baud rate is changed only after both requests succeeded; a failed request
		// throws before this and leaves the tester rate unchanged.
		addComParam(ComParam.lookUpComParam("CP_Baudrate", Long.toString(br), mcdLink)); // order for ComParameters
		setComParameter(FlashPos.FlashPosSwitchBaudrate);
		addComParam(ComParam.lookUpComParam("CP_Baudrate", Long.toString(br), mcdLink));
		setComParameter(FlashPos.FlashPosSwitchBaudrate);
		
		
		return true;

	}
	
	/**
	 * Reads the link's current CP_Baudrate in bit/s and maps it to the index used by
	 * doSwitchBaudrate; lookup failures are logged and give 0.
	 */
	private int getDefaultBaudrateIndex(){
		/*get parameter CP_Baudrate unit = bit/s*/
		try {
			MCDProtocolParameterSet service = (MCDProtocolParameterSet) mcdLink
					.createDiagComPrimitiveByType(1193);

			service.fetchValuesFromInterface();
			MCDRequest request = service.getRequest();
			MCDRequestParameter param = null;

			try {
				param = request.getRequestParameters().getItemByName(
						"CP_Baudrate");
				int baudrate = (int) param.getValue().getUint32();
				
				// Exact 500000, 800000 and 1000000 map directly. Otherwise 400000..599999 gives
				// index 1 and 700000..899999 gives index 3, so 833333 gives 3. Anything else gives 0.
				switch (baudrate){
				case 500000:
					return 1;
				case 800000:
					return 3;
				case 1000000:
					return 2;
				}
				
				if (baudrate/100000 == 7||baudrate/100000 == 8) return 3;
				if (baudrate/100000 == 4||baudrate/100000 == 5) return 1;

			}
			catch (MCDException e) {
				lh.logException(Level.WARNING, e);
			}		
		} catch (MCDException e) {
			lh.logException(Level.WARNING, e);
	
	}
		
		
		return 0;
	}
	
	/**
	 * Write the fingerprint to the ECU
	 * 
	 * @param pos
	 *            current position data
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	protected void writeFingerprint(JobPosition pos) throws JobException {

		// DDS2016 writes the fingerprint through a symbolic service: a 16-byte user id whose last
		// four bytes are the tester id, the year as an offset from 2000, the month made 1-based
		// and the day of month. Any failure is wrapped and rethrown with the original stack.
		if (activeDiagVariant.getRevision()==AbstractFlashJob.Revision.DDS2016){
			try{		
				SymbolicService sy = new SymbolicService("Write_Software_Fingerprint_Write", comObject);
				Calendar calendar = Calendar.getInstance();
				byte[] userId = new byte[16];
				System.arraycopy(testerId, 0, userId, 12, 4);
				sy.addParamterR("ProgrammingUserID", userId);
				sy.addParamter("SW_Programming_year", Integer.toString(calendar.get(Calendar.YEAR)-2000));
				sy.addParamter("SW_Programming_month", Integer.toString(calendar.get(Calendar.MONTH)+1));
				sy.addParamter("SW_Programming_day", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
				sy.execute(comObject, Level.INFO);
				log.info("Programming Date: " + Calendar.getInstance().getTime().toString());
				}
					catch(Exception e) {
						JobException ee=new InternalJobException(e);
						ee.setStackTrace(e.getStackTrace());
						throw ee;
					}
		
		}
		else {
		// The other revisions build a raw request; the buffer size differs because REV_B adds the
		// block id and the remaining revisions carry a 16-byte user field.
		ByteBuffer pdu = null;
		if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_B) {
			pdu = ByteBuffer.allocate(13);
		} else if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_F
				|| activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G) {
			pdu = ByteBuffer.allocate(12);
		} else {
			pdu = ByteBuffer.allocate(22);
		}

		pdu.put(UdsDiagServices.WRITE_DATA_BY_IDENTIFIER_WRITE_FINGERPRINT);
		byte block = getActiveLogicalBlockId();
		if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_B) {
			pdu.put(block);
		}

		if ((activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_B)||
				(activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_F)||
				(activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G)) {

			// REV_B, REV_F and REV_G place the two bytes 0x00 0x04 ahead of the date and the
			// four-byte tester id.
			byte[] paddedTesterId = new byte[2];
			paddedTesterId[1] = 0x04;
			pdu.put(paddedTesterId);
			
			pdu.put((byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000));
			pdu.put((byte) (Calendar.getInstance().get(Calendar.MONTH) + 1));
			pdu.put((byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			pdu.put(testerId);
		} else {
			// The user field is the user.name property cut to 15 bytes and padded with spaces,
			// with its last byte replaced by the tester id's low byte; if the property is missing,
			// the spaces are kept.
			String user = "unknown";
			String paddedUser = "                "; // 16 * " "
			byte[] userBytes = paddedUser.getBytes();
			try {
				user = System.getProperty("user.name");

				if (user.length() > 15) {
					user = user.substring(0, 15);
				}

				System.arraycopy(user.getBytes(), 0, userBytes, 0, user.length());
			} catch (Exception e) {
				log.info("unable to get Username " + e.getMessage());
			}
			userBytes[15] = testerId[3]; // cut off the first 3 bytes of the testerID

			pdu.put(userBytes);
			pdu.put((byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000));
			pdu.put((byte) (Calendar.getInstance().get(Calendar.MONTH) + 1));
			pdu.put((byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

		}

		log.info("Programming Date: "
				+ Calendar.getInstance().getTime().toString()
				+ " used BlockId: " + block);
		comObject.sendRequest(pdu.array(), Level.INFO);
		}
	}

	/**
	 * 
	 * Read the programming state of the active logical block from the fingerprint of the ECU
	 * 
	 * @return programming state of the active logical block
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	protected UdsDiagServices.ProgrammingState retriveFlashState() throws JobException
	{
	// Reads the fingerprint and returns the state of the active block. Records start at byte 3 and
	// are 10 bytes long, or 20 for DDS2016; bits 4-6 of each record's first byte index
	// ProgrammingState. A 43-byte answer gives (43-3)/10 = 4 records, and a first byte of 0x25
	// gives state index 2.
	int logicalBlockId = getActiveLogicalBlockId();
	UdsDiagServices.ProgrammingState blockState=UdsDiagServices.ProgrammingState.Blockvalid;
	try {
		ByteBuffer pdu = null;
        pdu = ByteBuffer.allocate(3);
        pdu.put(UdsDiagServices.READ_DATA_BY_IDENTIFIER_READ_FINGERPRINT);
        MCDResult result=comObject.sendRequest(pdu.array(), Level.FINE);
        byte[] responsePdu = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
        byte offset=3;
        byte recordLength=10;
        if (activeDiagVariant.getRevision()==AbstractFlashJob.Revision.DDS2016) recordLength=20;
        int recordCount=(responsePdu.length-offset)/recordLength;
        // With no records, blockState stays Blockvalid, which means no resume.
        if (recordCount==0)
        		log.warning("amount of valid records is null, discarding resume");
        int stateCount=0;
        for (int x=0;x<recordCount;x++)
        { 
        	byte stateValue= (byte) ((responsePdu[offset+recordLength*x] & (byte)0x70) >> 4);
        // A state index past the end of the enum throws; outside strict mode that is caught below
        // and the state found so far is returned.
        if (stateValue >= UdsDiagServices.ProgrammingState.values().length) throw new Exception("programmingstate is not in valid range: 0-"+UdsDiagServices.ProgrammingState.values().length+" but is "+stateValue);
        
        UdsDiagServices.ProgrammingState state=UdsDiagServices.ProgrammingState.values()[stateValue];
        	log.info("blockstate of block "+x+" is "+state);
        if (state == UdsDiagServices.ProgrammingState.Reprogrammingstarted) stateCount++;
        if (x==logicalBlockId) blockState=state;

        }
        // If the active block is not valid while more than one block is in reprogramming started,
        // Blockvalid is returned and the block is flashed from the beginning.
        if ((blockState != UdsDiagServices.ProgrammingState.Blockvalid) && (stateCount >1))
        {
         log.info("Because more than one block is in the state of Reprogramming started resume is aborted, continue with classic reprogramming");   	
         return UdsDiagServices.ProgrammingState.Blockvalid;
        }
	}
	catch (Exception e){
		// Outside strict mode a failed read is ignored and the state found so far, Blockvalid by
		// default, is returned.
		if (strictMode) {
			JobException je = new InternalJobException(e);
			throw je.addVendorCodeDesc("error while retriving Fingerprint information");
		}
	}
    return blockState;
       
	}
	
	/**
	 * Reads the active block's resume address: addresses are addressLength/8 bytes each, start at
	 * byte 4 and are indexed by block id, so with 4-byte addresses block 2 reads bytes 12 to 15.
	 * They are right-aligned in 16 zero bytes so the BigInteger is never negative. Revisions other
	 * than REV_G and DDS2016 get null.
	 */
	private BigInteger retriveResumeAddress() throws JobException{
		int addressSize=addressLength/8;
		if ((activeDiagVariant.getRevision()==AbstractFlashJob.Revision.REV_G) || (activeDiagVariant.getRevision() ==  AbstractFlashJob.Revision.DDS2016))
		{
			try {	
		int logicalBlockId = getActiveLogicalBlockId();	
		MCDResult result=comObject.executeService("Reprogramming_Resume_Information_Read", Level.INFO, true);	
		byte[] responsePdu = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
		byte[] addressBytes=new byte[16];
		for (int x=0;x<addressSize;x++)
		{
		addressBytes[x+16-addressSize]=responsePdu[4+logicalBlockId*addressSize + x];}
		
		return new BigInteger(addressBytes);}
		catch (MCDException e)
		{JobException je = new InternalJobException(e.getError(),"error while retriving resume information");
			throw je;
		} catch (JobException e){
			throw e.addVendorCodeDesc("unable to retrive resumePosistion");}
		}
		return null;
	}
	
	
	/**
	 * Uses the 64-bit source address when addressLength exceeds 32 bits; otherwise it converts the
	 * value of the 32-bit accessor.
	 */
	BigInteger getSourceStartAddress(DtsDbFlashSegment s) throws MCDException
	{
		if (addressLength > 32)
			return s.getSourceStartAddress64();
		return BigInteger.valueOf(s.getSourceStartAddress());
	}
	/**
	 * Download flash data to ecu
	 * @param progress
	 *            defines the progress where this job starts
	 * @param delta
	 *            defines how much progress the job will achieve
	 * @param programmingState
	 *            programming state of the block read before the download
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	protected void downloadFlashData(float progress, float delta, UdsDiagServices.ProgrammingState programmingState)
			throws JobException {
		// Downloads every segment of data block 0, resuming inside a segment when the state is
		// reprogramming started. It then restores the baud rate, checks memory with the block's
		// CRC and signature and runs the postCheckMemory callback.
		ProgressBar pb = null;

		try {
			MCDDbFlashDataBlocks dbDataBlocks = flashSession.getDbDataBlocks();
			DtsDbFlashDataBlock dbFlashDataBlock = (DtsDbFlashDataBlock) dbDataBlocks.getItemByIndex(0);

			log.info("Flashing DataBlock " + dbFlashDataBlock.getShortName());
			log.info("DataBlockType: " + dbFlashDataBlock.getDataBlockType());
			log.info("Partnumber: " + flashSession.getFlashKey());
			

			if (monitor != null)
				monitor.writeBlock(dbFlashDataBlock);
			MCDDbFlashSegments segments = null;
			long totalNoBytes = 0;
			long targetAddressOffset;

			/**
			 * preconditions: segments have to be delivered and ordered ascending
			 */
			targetAddressOffset =  dbFlashDataBlock.getAddressOffset();
			
			segments = dbFlashDataBlock.getDbFlashSegments();
			long segmentCount=segments.getCount();
			log.info("Available number of Flash Segments: " + segments.getCount());
					
			// An empty data block is an error, raised before any request is sent.
			if (segmentCount == 0) {
				log.severe("No flash segments are available for download!");
				throw new InternalJobException(FlashPos.FlashJobErrorRetrivingFlashData, " No flash segments are available for download!");}

			DtsDbFlashSegment segment;

			// totalNoBytes sums the uncompressed sizes; it sets each segment's share of the
			// progress.
			for (int x = 0; x < segmentCount; x++) {
				segment =(DtsDbFlashSegment) segments.getItemByIndex(x);
				totalNoBytes += segment.getUncompressedSize();
				log.finest("segment: " + x + "\tname: "+ segment.getShortName() + "\tstart: 0x" +getSourceStartAddress(segment).toString(0x10)
							+ "\tsize: " + segment.getUncompressedSize());
					
			}
			
			log.info("Will download totalNoBytes: " + totalNoBytes);

			long timeElapsed;
			long startDownload = System.currentTimeMillis();
			 
			int startSegment=0;
			long startOffset=0;
			int x;
			// Resume starts in the segment whose range, from its start (with the block's address
			// offset added) to start plus size, contains the ECU's resume address. No match logs a
			// warning and restarts at segment 0, or throws in strict mode.
			if (programmingState==UdsDiagServices.ProgrammingState.Reprogrammingstarted)
			{
				log.info("Getting last resumeable location from ECU because preliminary download was interrupted");
				BigInteger restartAddress=retriveResumeAddress();
				log.info("Last resumable address is 0x"+restartAddress.toString(0x10));
				startSegment=-1;
				BigInteger segmentStartAddress;
				long segmentLen;
				segment=null;
				for (x = 0; x < segmentCount; x++) {
					segment =(DtsDbFlashSegment) segments.getItemByIndex(x);
					
					segmentStartAddress = getSourceStartAddress(segment).add(BigInteger.valueOf(targetAddressOffset));
					segmentLen = segment.getUncompressedSize();
						
												
					if ((restartAddress.compareTo(segmentStartAddress)!= -1) && (restartAddress.compareTo(segmentStartAddress.add(BigInteger.valueOf(segmentLen)))==-1))
								{
									startSegment=x;
									// If the resume address is the last byte of the last segment,
									// the block counts as fully written. startSegment becomes
									// segmentCount, so the loop below transfers nothing and the
									// flow goes straight to the memory check.
									if (restartAddress.compareTo(segmentStartAddress.add(BigInteger.valueOf(segmentLen-1))) == 0 && x == segmentCount-1){
										startSegment = (int) segmentCount;
										log.info("complete Segment is already written, jump to checkmem");}
									break;}
				}
								
				//resume in a segment
				if (startSegment==-1){
						log.warning("Unable to retrive segment for startPosition, starting at the beginning instead");
						if (strictMode)
						 throw new InternalJobException(new Exception("unable to get correct response for resume address"));
						startSegment=0;}
				else 
				{
					startOffset=restartAddress.subtract(getSourceStartAddress(segment).add(BigInteger.valueOf(targetAddressOffset))).longValue();
					log.info("Setting startoffset to "+startOffset);
					totalNoBytes -= startOffset;
					}
			}
			
			log.info("start segment: "+startSegment+" block offset:"+startOffset);
		
			log.info("Will download totalNoBytes: " + totalNoBytes);
			uncompressedTransfertime = 0;
			float valueToAdd;		
						
			for (x=startSegment;x<segmentCount;x++) {
				segment =(DtsDbFlashSegment) segments.getItemByIndex(x);
								
				// A segment's share of delta is its bytes to send over all bytes left. startOffset
				// applies only to the first segment sent and is zeroed after it. Two 0x1000-byte
				// segments resumed 0x400 into segment 0 give a total of 0x1C00 and shares of
				// 0xC00/0x1C00 and 0x1000/0x1C00.
				valueToAdd = delta* (((float)(segment.getUncompressedSize()-startOffset))/totalNoBytes);
				try {
					log.info("Downloading segment "+x);	
					log.info(segment.getShortName() +" Size uncompressed:"+ segment.getUncompressedSize()+" start:"+getSourceStartAddress(segment));}
				catch (MCDException e){};
				
				// The address passed is the segment start plus the block offset;
				// downloadFlashSegment adds startOffset itself.
				downloadFlashSegment(getSourceStartAddress(segment).add(BigInteger.valueOf(targetAddressOffset)), (segment.getUncompressedSize()-startOffset),
							segment,progress, valueToAdd,startOffset);
				startOffset=0;		
				progress += valueToAdd;
				}
				
			timeElapsed = (System.currentTimeMillis() - startDownload);
			log.info("Download of data block finished in " + (timeElapsed / 1000) + "s");
			transferTime += timeElapsed;

			// A baud rate switched before the download is switched back to the recorded default
			// before the memory check.
			if (baudrateIndex != -1){
				setJobPosition(FlashPos.FlashPosSwitchBaudrate);
				baudrateIndex = baudrate_default;
				doSwitchBaudrate();
				setJobPositionEnd(FlashPos.FlashPosSwitchBaudrate);
			}
			
			setJobPosition(FlashPos.FlashPosCheckMemData);
			FlashSecurity flashSecurity = getFlashSecurity(dbFlashDataBlock);
			
			if (flashSecurity == null) {
				log.severe("No flashsecuritys set");
				throw new InternalJobException(FlashPos.FlashJobErrorRetrivingFlashData, " No flashsecuritys set");
			}
			// Progress bar for the check time; stop is repeated in finally so the bar ends if the
			// check throws.
			pb = new ProgressBar(logicalBlock.getCheckTime(), previousProgess + percentsCheck, previousProgess, this);

			checkMemoryRoutine(flashSecurity.getChecksum(), flashSecurity.getSignature());
			pb.stop();
			executeCallBack("postCheckMemory");
			setJobPositionEnd(FlashPos.FlashPosCheckMemData);
		} catch (MCDException e) {
			// MCD failures are wrapped with their error and their original stack.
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
	 * Collects the checksum and signature from the block's securities. The checksum is the last
	 * byte-field checksum, unless a Target_CRC one exists, which then wins. With no key type or a
	 * single signature, the last byte-field signature is taken; otherwise PRODUCTION takes entry 0
	 * and DEVELOPMENT entry 1. The length is then checked by security class.
	 */
	private FlashSecurity getFlashSecurity(MCDDbFlashDataBlock dbFlashDataBlock) throws JobException {
		MCDDbFlashSecurity security = null;
		byte[] flashwareChecksum = null;
		byte[] flashwareChecksumTarget = null;
		byte[] flashwareSignature = null;
		MCDValue mcdFwSignature = null;
		MCDValue mcdFwChecksum = null;
		MCDDbFlashSecurities flashSecurities = null;
		try {
			flashSecurities = dbFlashDataBlock.getDbSecurities();
			log.info(flashSecurities.getCount() + " flash securities found!");
			int signatureCount = 0;
			for (int i = 0; i < flashSecurities.getCount(); i++) {
				security = flashSecurities.getItemByIndex(i);
				mcdFwChecksum = security.getFlashwareChecksum();
				// Only values of data type 0x3 are read as byte fields; values of other types are
				// skipped.
				if ((mcdFwChecksum != null) && (mcdFwChecksum.getDataType() == 0x3)) {
					flashwareChecksum = mcdFwChecksum.getBytefield();
					if (security.getValidity().getValueAsString().equalsIgnoreCase("Target_CRC")) {
						flashwareChecksumTarget = flashwareChecksum;
					}
				}
				mcdFwSignature = security.getFlashwareSignature();
				if ((mcdFwSignature != null) && (mcdFwSignature.getDataType() == 0x3))
					signatureCount++;
			}
			if (flashwareChecksumTarget != null){
				flashwareChecksum = flashwareChecksumTarget;}

			ProductionStatus signatureKeyType = activeDiagVariant.getSignatureKeyType();
				
			if ((signatureKeyType == null) || (signatureCount == 1)) {
				for (int i = 0; i < flashSecurities.getCount(); i++)
				{
					security = flashSecurities.getItemByIndex(i);
					mcdFwSignature = security.getFlashwareSignature();
					if ((mcdFwSignature != null) && (mcdFwSignature.getDataType() == 0x3))
						flashwareSignature = mcdFwSignature.getBytefield();
				}
			} else {
				if (signatureKeyType.equals(AbstractFlashJob.ProductionStatus.PRODUCTION)) {
					if(flashSecurities.getCount() > 0) {
						security = flashSecurities.getItemByIndex(0);
						mcdFwSignature = security.getFlashwareSignature();
						if ((mcdFwSignature != null)
								&& (mcdFwSignature.getDataType() == 0x3)) {
							flashwareSignature = mcdFwSignature.getBytefield();
						}
					}
				} else if (signatureKeyType.equals(AbstractFlashJob.ProductionStatus.DEVELOPMENT)) {
					if (flashSecurities.getCount() > 1) {
						security = flashSecurities.getItemByIndex(1);
						mcdFwSignature = security.getFlashwareSignature();
						if ((mcdFwSignature != null)
								&& (mcdFwSignature.getDataType() == 0x3)) {
							flashwareSignature = mcdFwSignature.getBytefield();
						}
					}
				}
			}

			AbstractFlashJob.SecurityClass secClass = activeDiagVariant
					.getSecurityClass();
			log.info("Using security class " + secClass);
			
			// Length checks run only when the variant sets a signature key type. CLASS_C needs
			// exactly 20 bytes; CLASS_CCC needs 128 and CLASS_CCCv2 64, but only when a signature
			// is present.
			if (signatureKeyType != null) {
				if (secClass == AbstractFlashJob.SecurityClass.CLASS_C) {
					if (flashwareSignature == null) {
						throw new InternalJobException(
								FlashPos.FlashJobErrorUnablteToRetriveSignature);
					}
					if (flashwareSignature.length != 20) {
						throw new InternalJobException(
								FlashPos.FlashJobErrorSignatureLengthMismatch,
								"Flashware signature has wrong size. Needs to be 20 bytes long but has "
										+ flashwareSignature.length + " bytes.");}
					}
							
				else if (secClass == AbstractFlashJob.SecurityClass.CLASS_CCC) {
					if ((flashwareSignature != null)
							&& (flashwareSignature.length != 128)) {
						throw new InternalJobException(
								FlashPos.FlashJobErrorSignatureLengthMismatch,
								"Flashware signature has wrong size. Needs to be 128 bytes long but has "
										+ flashwareSignature.length + " bytes.");
					}
				}
				else if (secClass == AbstractFlashJob.SecurityClass.CLASS_CCCv2)
				{
					if ((flashwareSignature != null)
							&& (flashwareSignature.length != 64)) {
						throw new InternalJobException(
								FlashPos.FlashJobErrorSignatureLengthMismatch,
								"Flashware signature has wrong size. Needs to be 64 bytes long but has "
										+ flashwareSignature.length + " bytes.");
					}
				}					
			}
		} catch (MCDException e) {
			e.printStackTrace();
			// An MCD failure throws only when no signature has been found yet; otherwise the
			// partial result is returned.
			if (flashwareSignature == null) {
				throw new InternalJobException(
						FlashPos.FlashJobErrorUnablteToRetriveSignature,
						"unable to get signatures from Kernel "
								+ e.getMessage());
			}
		}

		return new FlashSecurity(flashwareSignature, flashwareChecksum);
	}

	/**
	 * Identification calls this with the variant's configured limit, and getMaxBlocklength reads
	 * the stored value.
	 */
	protected void setMaxBlockLengthOverride(int maxBlockSize) {
		log.info("MaxBlockOverride is set to: "+maxBlockSize);
		this.maxBlockSizeOverride=maxBlockSize;
		
	}

	/**
	 * Get the maximum blocksize that can be used on the current link
	 * 
	 * @return maxblocksize in byte
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */

	protected int getMaxBlocklength() throws JobException {
		// Returns the block size cap for the link: DoIP gets 9000000 or the override, classic CAN
		// gets 4095 and CAN FD gets the larger cap. If the CAN FD parameter cannot be looked up,
		// the link is treated as classic CAN; other MCD failures give the larger cap.
		int canClassicSize = 4095;
		int maxBlockSize=9000000;

		if (maxBlockSizeOverride!=-1) maxBlockSize=maxBlockSizeOverride;
		try {
			
			if (Linkdetection() == AbstractFlashJob.LinkType.DoIp){
							return maxBlockSize;}
			MCDParameter pa = null;
			try {
				pa = ComParam.lookUpComParam("CP_CANFDTxMaxDataLength", mcdLink);
			} catch (Exception e) {
				return canClassicSize;
			}

			String currentCanType = pa.getValue().getValueAsString();
			// Classic CAN is recognised by this exact parameter text, double space included.
			return (currentCanType.equalsIgnoreCase("TX_DL = 8,  Classic CAN")) ? canClassicSize : maxBlockSize;
		} catch (MCDException e) {
			e.printStackTrace();
			return maxBlockSize;
		}

	}

	/**
	 * Download defined segment to ecu
	 * 
	 * @param startAddress
	 *            memory address where the segment has to be written to
	 * @param dataLength
	 *            length of data that has to be transfered
	 * @param dbFlashSegment
	 *            segment that has to be transfered
	 * @param progress
	 *            defines the progress where this job starts
	 * @param valueToAdd
	 *            defines how much progress the job will achieve
	 * @param startOffset start from the defined location
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	protected void downloadFlashSegment(BigInteger startAddress, long dataLength,
			MCDDbFlashSegment dbFlashSegment, float progress, float valueToAdd, long startOffset)
					throws JobException {
		// Sends request download for the segment from startOffset, caps the block length the ECU
		// reports, streams repacked packets as transfer data and ends with transfer exit.
		if (monitor != null)
			monitor.writeSegment(dbFlashSegment);
		int maxNumberOfBlockLength = 0;
		setJobPosition(FlashPos.FlashPosDownloadDataBlockStartTransfer);

		int compressionId = 0;
		if (compression != null) 
			compressionId=compression.getCompressionId();
				
		if (debugParameter.equals(DebugParameter.DISABLE_COMPRESSION))
			compressionId = 0;

		// Compression id 0 is sent when no plugin is loaded or the debug parameter disables
		// compression; the useCompression flag still comes from the variant.
		maxNumberOfBlockLength = sendRequestDownload(startAddress.add(BigInteger.valueOf(startOffset)), dataLength, activeDiagVariant.isUseCompression(),
				compressionId);

        /* If we're using CAN we have to consider that the maximum block length may vary from flash file to flash file */
       
                          
        int maxBlockSize= getMaxBlocklength() ;

        // The ECU's maximum is capped by the link limit, for example 4095 on classic CAN; a
        // TransferLimit workaround then replaces the value outright, even with a larger one.
        if (maxNumberOfBlockLength > maxBlockSize)
                maxNumberOfBlockLength = maxBlockSize;

		String workAroundValue = flashConfigHelper.getWorkAround(
				"TransferLimit", activeDiagVariant.getFlashjobConfig());

		if (workAroundValue != null) {
			maxNumberOfBlockLength = Integer.parseInt(workAroundValue);
			log.info("Blocksizelimitation due to transferlimit set to "
					+ maxNumberOfBlockLength);
		}
		// With a limit of 4095, each packet carries 4093 data bytes.
		maxNumberOfBlockLength -= 2; // need to subtract 2 because of the
												// 2 bytes for transfer data pdu

		log.info("maxNumberOfBlockLength: " + maxNumberOfBlockLength
				+ " bytes:" + dataLength);
		setJobPositionEnd(FlashPos.FlashPosDownloadDataBlockStartTransfer);

		try {
			setJobPosition(FlashPos.FlashPosDownloadDataBlockTransfer);

			// The repacker yields packets of at most maxNumberOfBlockLength bytes, starting at
			// startOffset in the segment, compressed by the plugin when one is loaded.
			SegmentRepacker sr=new SegmentRepacker(compression, log, (DtsDbFlashSegment)dbFlashSegment, startOffset,maxNumberOfBlockLength);

			log.finest("disable monitoring data");
			// Monitoring stays off during the transfer and is restored to the initial state in
			// finally, on failure as well.
			setChannelMonitoring(false);

			ByteBuffer transferPack;
			
			int transferDelay=0;
			workAroundValue = flashConfigHelper.getWorkAround(
					"TransferDelay", activeDiagVariant.getFlashjobConfig());
			if (workAroundValue != null) {
				transferDelay = Integer.parseInt(workAroundValue);
				log.info("transferdelay set to "+transferDelay);
			}
			
			long startTime=System.currentTimeMillis();
			// Loops until the repacker returns an empty packet; a packet of any other length than
			// the limit is copied to an array of exactly its size, so no stale trailing bytes are
			// sent.
			do
			{
				transferPack = sr.getNextTransferPacket();
				byte[] transferArray = transferPack.array();
				if (transferPack.limit() != maxNumberOfBlockLength) {
					transferArray = new byte[transferPack.limit()];
					System.arraycopy(transferPack.array(), 0, transferArray, 0,
							transferPack.limit());
				}
				if (transferArray.length > 0)
					transferData(transferArray,
							FlashPos.FlashPosDownloadDataBlockStartTransfer);
				
				if (transferDelay != 0)
				{
					try {
						  // transferDelay is treated as microseconds: whole milliseconds, and the
						  // rest as nanoseconds (0..999999).
						  Thread.sleep(transferDelay/1000, (transferDelay%1000)*1000);
					} catch (InterruptedException e) {
					}
				}
				// Progress moves by this segment's share times the repacker's progress fraction.
				setProgress(progress + (valueToAdd*sr.getProgress()));

			}while (transferPack.limit() != 0);
			// Adds the elapsed milliseconds divided by the repacker's compressionLevel and by 10.
			uncompressedTransfertime += (System.currentTimeMillis()-startTime) /sr.compressionLevel/ 10.0f;

		} catch (JobException e) {
			throw e;
		} finally {
			log.finest("restore channelstate");
			setChannelMonitoring(initalChannelMonitoringState);

			setJobPositionEnd(FlashPos.FlashPosDownloadDataBlockTransfer);
		}

		setJobPosition(FlashPos.FlashPosDownloadDataBlockTransferExit);
		// Transfer exit is sent only after the loop has finished; clearing the buffer makes the
		// next download start with a new one.
		comObject.sendRequest(new byte[] { 0x37 }, Level.INFO);
		setJobPositionEnd(FlashPos.FlashPosDownloadDataBlockTransferExit);
		transferPdu = null;
	}

	/**
	 * Download data to defined RAM location
	 * 
	 * @param startAddress
	 *            memory address where the segment has to be written to
	 * @param data
	 *            segments that has to be transfered
	 * @param dataLength
	 *            length of data that has to be transfered
	 * @param progress
	 *            defines the progress where this job starts
	 * @param valueToAdd
	 *            defines how much progress the job will achieve
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	private void downloadData(long startAddress, byte[] data, int dataLength,
			float progress, float valueToAdd) throws JobException {

		// Downloads an uncompressed byte array to startAddress, as done for the SWIL; a single
		// block holds all the data when it fits in the ECU's maximum minus 2.
		setJobPosition(FlashPos.FlashPosDownloadSwilBlockStartTransfer);

		int maxNumberOfBlockLength = sendRequestDownload(
				BigInteger.valueOf(startAddress), dataLength, false, 0);

		/*
		 * If we're using CAN we have to consider that the maximum block length
		 * may vary from flash file to flash file
		 */

		if (dataLength <= maxNumberOfBlockLength - 2)
			maxNumberOfBlockLength = dataLength;
		else
			maxNumberOfBlockLength = maxNumberOfBlockLength - 2; // need to
																	// subtract
																	// 2 because
																	// of the 2
																	// bytes for
																	// transfer
																	// data pdu

		log.info("maxNumberOfBlockLength: " + maxNumberOfBlockLength
				+ " bytes:" + dataLength);
		setJobPositionEnd(FlashPos.FlashPosDownloadSwilBlockStartTransfer);

		setJobPosition(FlashPos.FlashPosDownloadSwilBlockTransfer);

		
		log.info("Will download: " + dataLength + " bytes");
		byte[] dataToTransfer = new byte[maxNumberOfBlockLength];

		// Example: 10000 bytes with an ECU maximum of 4095 use 4093-byte blocks, so two full
		// blocks are sent and then the 1814 remaining bytes.
		int noOfPdus = dataLength / maxNumberOfBlockLength;
		log.finest("disable monitoring swil");
		setChannelMonitoring(false);

		for (int i = 0; i < noOfPdus; i++) {
			for (int j = 0; j < maxNumberOfBlockLength; j++) {
				dataToTransfer[j] = data[i * maxNumberOfBlockLength + j];
			}
			transferData(dataToTransfer,
					FlashPos.FlashPosDownloadSwilBlockStartTransfer);

			// Each full block adds an equal part of valueToAdd; the final partial block adds none.
			progress += (valueToAdd / noOfPdus);
			setProgress(progress);
		}

		int flashBlockSize = maxNumberOfBlockLength;

		int remainingBlockLength = data.length % flashBlockSize;
		if (remainingBlockLength > 0) {
			dataToTransfer = new byte[remainingBlockLength];
			Arrays.fill(dataToTransfer, (byte) 0);
			log.fine("Download Data - Transfering remaining bytes: " + remainingBlockLength);

			for (int j = 0; j < remainingBlockLength; j++) {
				dataToTransfer[j] = data[data.length / flashBlockSize * flashBlockSize + j];
			}

			transferData(dataToTransfer,
					FlashPos.FlashPosDownloadSwilBlockStartTransfer);

		}
		
		setJobPositionEnd(FlashPos.FlashPosDownloadSwilBlockTransfer);

		// transferPdu is cleared before the exit so the next download reallocates it.
		transferPdu = null;

		setJobPosition(FlashPos.FlashPosDownloadSwilBlockTransferExit);
		comObject.sendRequest(new byte[] { 0x37 }, Level.INFO);
		setJobPositionEnd(FlashPos.FlashPosDownloadSwilBlockTransferExit);

		log.finest("restore monitoring swil");
		setChannelMonitoring(initalChannelMonitoringState);

	}

	/**
	 * Send request download and get the maximum Blocklength
	 * 
	 * @param address
	 *            physical startaddress of the data
	 * @param size
	 *            size of the data that should be transfered
	 * @param useCompression
	 *            indicate if compression is used
	 * @param compressId id of compression
	 * @return maximum blocklength of transfer data
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	protected int sendRequestDownload(BigInteger address, long size,
			boolean useCompression, int compressId) throws JobException {
		// Builds the request download: 0x34; a byte with the compression id in the high nibble, or
		// 0; a format byte with the length size in the high nibble and the address size in the low
		// one; then the address and the length. For 32-bit addresses the format byte is 0x44 and
		// the request is 11 bytes; for 64-bit it is 0x48 and 15 bytes.
		byte[] responseData;
		byte lengthFormatId = 0x4;
		byte addressFormatId = 0x4;
		addressFormatId=(byte) (addressLength/8);
		
		int encryptionId = 0;
		if (address.compareTo(BigInteger.valueOf(0xFFFFFFFF)) == 1 && (addressLength < 0x20)) throw new InternalJobException(FlashPos.FlashJobErrorUnknownError,"addressrange exceeds 32bit if this is correct you have to activate 64bit ownident in flashcontainer");

		// Each download restarts the block sequence counter at 1; transferData advances it per
		// packet.
		blockSequenceCounter = 0x1;
		ByteBuffer pdu = ByteBuffer.allocate(1 + addressFormatId + lengthFormatId + 2);
			
		pdu.put((byte) 0x34);
		if (useCompression)
			pdu.put((byte) ((compressId << 4) | (encryptionId)));
		else
			pdu.put((byte) (encryptionId));
					
		pdu.put((byte) ((lengthFormatId << 4) | addressFormatId));
			
		// Address is left padded to addressFormatId bytes
		byte[] addressField = address.toByteArray();
		int len = addressField.length;
		// toByteArray can add a leading sign byte, so 0x80000000 gives five bytes; only the last
		// addressFormatId bytes are kept.
		if (len > addressFormatId)
		{
		len=addressFormatId;
		}
		for (int i=0;i<addressFormatId-len;i++)
			pdu.put((byte)0);
		for (int i=0;i<len;i++)	
			pdu.put(addressField[i+(addressField.length-len)]);

		// The length is written big-endian in four bytes, so 0x12345 becomes 00 01 23 45; sizes
		// needing more bytes lose their high bytes.
		for (int i = 0; i < lengthFormatId; i++) {
			pdu.put((byte) (size >> (((lengthFormatId-1) - i)*8)));
		}

		
		try {
			MCDResult result=comObject.sendRequest(pdu.array(), Level.INFO);
			responseData = ComObject.getResultArray(result, 4);
			int maxNumberOfBlockLength = 0;
			// The answer's bytes from index 2 onward form the maximum block length, big-endian,
			// and the byte at index 1 is not read. An answer whose bytes 2 and 3 are 0F FF gives
			// 4095.
			for (int i = 0; i < responseData.length - 2; i++) {				
				maxNumberOfBlockLength += (responseData[i + 2] & 0xFF);
				if (i < (responseData.length - 3))
					maxNumberOfBlockLength <<= 8;
			}

			return maxNumberOfBlockLength;
		} catch (JobException e) {
			throw e.addVendorCodeDesc("error while sending downloadrequest");
		}
	}

	/**
	 * Check the transfered data that where written to ECU with the crc data and
	 * signature data.
	 * 
	 * @param crcData carries the crc data used to check the data written
	 * @param signatureData carries the signature data used to check the data written
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	protected void checkMemoryRoutine(byte[] crcData, byte[] signatureData)
			throws JobException {
		// Sends the memory check with the given CRC and signature and maps the answer to errors.
		// The CORRUPT_SIGNATURE and CORRUPT_CRC debug parameters flip bit 0 of the first byte to
		// provoke a failure, CRC only during the data check. The elapsed time is kept in
		// checkMemTime.
		int pduSize = 0;
		boolean useCrc = true;
		boolean useSignature = true;
		long startTime = System.currentTimeMillis();

		log.fine("Using CRC "+Converter.getByteArrayAsString(crcData));
		log.fine("Using signature "+ Converter.getByteArrayAsString(signatureData));
		if (debugParameter == DebugParameter.CORRUPT_SIGNATURE) {
			signatureData[0] ^= 0x1;
		}
		if (debugParameter == DebugParameter.CORRUPT_CRC
				&& getJobPosition() == FlashPos.FlashPosCheckMemData) {
			crcData[0] ^= 0x1;
		}

		// Non-DDS2016 revisions send a raw routine request; DDS2016 uses the symbolic service in
		// the else branch.
		if (activeDiagVariant.getRevision()!=AbstractFlashJob.Revision.DDS2016)
		{
			// The CRC is left out when it is empty or the variant does not send it; the signature
			// when it is empty or the security class is NONE.
			if ((crcData == null) || (crcData.length == 0)
				|| (!activeDiagVariant.sendCrc())) {
			useCrc = false;
			}
			if ((signatureData == null) || (signatureData.length == 0)
				|| (activeDiagVariant.getSecurityClass() == AbstractFlashJob.SecurityClass.NONE)) {
			useSignature = false;
			}

			byte[] sidCheckRoutine = new byte[0];
		
			if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_B)
			sidCheckRoutine = UdsDiagServices.ROUTINE_CONTROL_CHECK_MEMORY_REV_B;
			else if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_F)
			sidCheckRoutine = UdsDiagServices.ROUTINE_CONTROL_CHECK_MEMORY_REV_F;
			else if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G)
			sidCheckRoutine = UdsDiagServices.ROUTINE_CONTROL_CHECK_MEMORY_REV_G;
			else if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.DDS2016)
			sidCheckRoutine = UdsDiagServices.ROUTINE_CONTROL_CHECK_MEMORY_DDS2016;
							
			pduSize = sidCheckRoutine.length;

			// Each present field is a two-byte big-endian length followed by the data; an absent
			// field becomes two zero bytes when the variant uses zero-length parameters or is
			// REV_G. REV_F with 4 CRC and 128 signature bytes needs the routine bytes plus 6 plus
			// 130.
			if (useCrc) {
			pduSize += (2);
			pduSize += crcData.length;
			} else if (((!useCrc) && activeDiagVariant.isZeroLengthParameter())
				|| (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G)) {
			pduSize += 2;
			}
			if (useSignature
				&& !(activeDiagVariant.getRevision() == AbstractFlashJob.Revision.DDS2016)) {
			pduSize += (2);
			pduSize += signatureData.length;
			} else if (((!useSignature) && activeDiagVariant.isZeroLengthParameter())
					|| (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G)) {
			pduSize += 2;}

			ByteBuffer pdu = ByteBuffer.allocate(pduSize);
			pdu.put(sidCheckRoutine);

			if (useCrc) {
			pdu.put((byte) ((crcData.length & 0xFF00) >> 8));
			pdu.put((byte) (crcData.length & 0xFF));
			pdu.put(crcData);
			} else if (activeDiagVariant.isZeroLengthParameter()
				|| (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G)) {
			pdu.put((byte) 0);
			pdu.put((byte) 0);
			}

			if (useSignature) {
			pdu.put((byte) ((signatureData.length & 0xFF00) >> 8));
			pdu.put((byte) (signatureData.length & 0xFF));
			pdu.put(signatureData);
			} else if (activeDiagVariant.isZeroLengthParameter()
				|| (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G)
				|| (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.DDS2016)) {
			pdu.put((byte) 0);
			pdu.put((byte) 0);
			}
			MCDResult result=comObject.sendRequest(pdu.array(), Level.INFO);

			byte checkResult;
			// REV_G answers carry the result in byte 5 of 6, the others in byte 4 of 5.
			if (activeDiagVariant.getRevision() == AbstractFlashJob.Revision.REV_G)
			checkResult = ComObject.getResultArray(result, 6)[5];
			else
			checkResult = ComObject.getResultArray(result, 5)[4];

			// Bits are tested in the order 0x01, 0x02, 0x04, 0x80 and the first one set throws, so
			// 0x06 reports a CRC failure; another bit on its own, such as 0x08, raises no error.
			if (checkResult == 0x00) {
			log.fine("Check Memory Routine successful");
			} else {
			if ((checkResult & 0x01) == 0x01) {
				throw new InternalJobException(
						FlashPos.FlashJobErrorCheckGeneralFailure);
			}

			if ((checkResult & 0x02) == 0x02) {
				throw new InternalJobException(FlashPos.FlashJobErrorCRCheckFailed);
			}

			if ((checkResult & 0x04) == 0x04) {
				throw new InternalJobException(
						FlashPos.FlashJobErrorSignatureCheckFailed);
			}

			if ((checkResult & 0x80) == 0x80) {
				throw new InternalJobException(
						FlashPos.FlashJobErrorReadWriteMemoryFailure);
			}
			}
		}
		else
		{
			try {
			
			SymbolicService sy=new SymbolicService("Check_memory_Start",comObject);
			// Without a signature, a zero array of the class's length is sent: 128 bytes for
			// CLASS_CCC, 20 for CLASS_C, 64 for CLASS_CCCv2; NONE always sends 64 zero bytes.
			if (signatureData==null)
			{
				if (activeDiagVariant.getSecurityClass()==AbstractFlashJob.SecurityClass.CLASS_CCC)
					signatureData=new byte[128];
				else if (activeDiagVariant.getSecurityClass()==AbstractFlashJob.SecurityClass.CLASS_C)
					signatureData=new byte[20];
				else if (activeDiagVariant.getSecurityClass()==AbstractFlashJob.SecurityClass.CLASS_CCCv2)
					signatureData=new byte[64];
				
			}
			if (activeDiagVariant.getSecurityClass()==AbstractFlashJob.SecurityClass.NONE)
				signatureData= new byte[64];
			
			// The CRC is sent empty when it is missing or not used by the variant.
			if ((crcData == null) || ((!activeDiagVariant.sendCrc())))
				crcData = new byte[0];

			sy.addParamterR("Signature",signatureData);
			sy.addParamterR("CRC", crcData);
			sy.execute(comObject, Level.INFO);
			// Response parameters are checked in this order, and the first one reading failed
			// throws.
			if (sy.checkParamter("Check_Verification_Failed_General_Failure", "failed")) throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure);
			if (sy.checkParamter("CRC_Check_Failed", "failed")) throw new InternalJobException(FlashPos.FlashJobErrorCRCheckFailed);
			if (sy.checkParamter("Signature_Check_Failed", "failed")) throw new InternalJobException(
					FlashPos.FlashJobErrorSignatureCheckFailed);
			if (sy.checkParamter("Delta_Check","failed")) throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure);
			if (sy.checkParamter("Read_Write_Memory_Failure","failed")) throw new InternalJobException(FlashPos.FlashJobErrorReadWriteMemoryFailure);
			
			if (log.isLoggable(Level.FINEST))
				log.finest(sy.getAnnotationString());
			}
			catch (MCDException e)
			{throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure,e.toString());}
			
			
			
		}
		
		// checkMemTime is stored in whole seconds, unlike the other times, which are kept in
		// milliseconds.
		startTime = System.currentTimeMillis() - startTime;
		checkMemTime = startTime/1000;
		

	}

	/**
	 * Check the programming dependencies of the ECU.
	 * 
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */
	protected void checkCompatibilityDependencies() throws JobException {

		// REV_G and DDS2016 call the named service and read byte 5 of 6; the others send the raw
		// request and read byte 4 of 5.
		MCDResult result;
		if ((activeDiagVariant.getRevision()==AbstractFlashJob.Revision.REV_G)||(activeDiagVariant.getRevision() ==  AbstractFlashJob.Revision.DDS2016))
			result = comObject.executeService("CheckProgrammingDependencies_Start", Level.INFO);
		else 
			result = comObject.sendRequest(UdsDiagServices.ROUTINE_CONTROL_CHECK_COMPATIBILITY_DEPENDENCIES, Level.INFO);
		
		
		byte dataByte;
		if ((activeDiagVariant.getRevision()==AbstractFlashJob.Revision.REV_G)||(activeDiagVariant.getRevision() ==  AbstractFlashJob.Revision.DDS2016))
			dataByte = ComObject.getResultArray(result, 6)[5];
		else
		dataByte = ComObject.getResultArray(result, 5)[4];
				
		switch (dataByte) {
		case 0x00:
			log.info("Dependencies Check passed - No Failure");
			break;
		case 0x01:
			throw new InternalJobException(
					FlashPos.FlashJobErrorDependenciesCheckInternalCheckRoutine);
		case 0x02:
			throw new InternalJobException(
					FlashPos.FlashJobErrorDependenciesCheckHwSwMismatchDetected);
		// A SW/SW mismatch (3) and an invalid block (4) are fatal only for FINAL or PREPTRANSFIN;
		// in other job states they are only logged.
		case 0x03:			
			if ((jobState == AbstractFlashJob.JobState.FINAL) || (jobState == AbstractFlashJob.JobState.PREPTRANSFIN))
			throw new InternalJobException(FlashPos.FlashJobErrorDependenciesCheckSwSwMismatchDetected);
			else log.info("Dependencies Check failed - SW/SW mismatch detected this would be an error if this was the last block that is flashed");
			break;
		case 0x04:
			if ((jobState == AbstractFlashJob.JobState.FINAL) || (jobState == AbstractFlashJob.JobState.PREPTRANSFIN))
			throw new InternalJobException(FlashPos.FlashJobErrorDependenciesCheckOneLogicalBlockInvalid);
			else log.info("Dependencies Check failed - at least one logical block not valid this would be an error if this was the last block that is flashed");
			break;
		default:
			throw new InternalJobException(
					FlashPos.FlashJobErrorDependenciesCheckErrorUnknownResposeEcu);

		}
	}

	/**
	 * Transfer defined data to the ECU.
	 * 
	 * @param pdu
	 *            data that has to be transferred
	 * @param pos
	 *            current position data
	 * @throws JobException
	 *             if an failure occurs during job execution
	 */

	protected void transferData(byte[] pdu, JobPosition pos)
			throws JobException {
		// Wraps the payload as 0x36, the block sequence counter and the data, and sends it. The
		// first failure in a run, outside strict mode, sets CP_StMinOverride to 1000 and resends
		// the same request once.
		if (monitor != null) {
			monitor.writeTransferdata(pdu);
		}

		// The buffer is reused when its size matches, and rewinding makes the puts below overwrite
		// it from the start.
		if ((transferPdu == null) || (transferPdu.capacity() != pdu.length + 2))
			transferPdu = ByteBuffer.allocate(pdu.length + 2);
		else
			transferPdu.rewind();

		transferPdu.put((byte) 0x36);
		transferPdu.put(blockSequenceCounter);
		transferPdu.put(pdu);

		boolean retry = false;
		do {
			try {
				retry = false;
				comObject.sendRequest(transferPdu.array(), Level.FINE);
			} catch (JobException e1) {
				// transferErrorCounter is reset only per job, so this slowdown retry happens at
				// most once per run, across every segment and the SWIL. If setting the parameter
				// fails, the original error is rethrown.
				if ((transferErrorCounter == 0) && (!strictMode)) {
					transferErrorCounter = 1;
					log.warning("Transfer speed reduction applied due to transfer error StminOverride is set to 1ms");
                                        
					log.warning("transfer error Reason: "+e1.getVendorCodeDesc(getJobPosition()));
					try {
						retry = true;
						timeoutOccured = true;
						addComParam(ComParam.lookUpComParam("CP_StMinOverride", "1000", mcdLink));
						setComParameter(pos);

					} catch (Exception e) {
						log.warning("unable to set stmin for speed reduction "
								+ e.getMessage());
						e1.addVendorCodeDesc("error while Transferdata");
						throw e1;
					}
				} else {
					throw e1.addVendorCodeDesc("error while Transferdata");
				}
			}
		} while (retry);

		// The counter runs from 0x01 up to 0xFF and then wraps to 0x00 as the byte overflows.
		if (blockSequenceCounter == 0xFF)
			blockSequenceCounter = 0x0;
		else
			blockSequenceCounter += 0x1;

		// Counts payload bytes only, without the two header bytes; logStatistics reports it.
		totalBytesTransferred += pdu.length;

	}

	/**
	 * enable or disable the monitoring input
	 * @param enable 
	 *            enable/disable
	 */
	private void setChannelMonitoring(boolean enable) {
		// Changing monitoring is best effort: any failure is only logged.
		DtsLogicalLink dtsLink = (DtsLogicalLink) mcdLink;

		try {
			log.fine("set Monitoring state:" + enable);
			dtsLink.setChannelMonitoring(enable);
		} catch (Exception e) {
			log.warning("Could not disable channel monitoring!");
		}
	}

	@Override
	protected void logStatistics(long startTime) {
		super.logStatistics(startTime);
		try {
			log.info("Total number of bytes transferred: "
					+ NumberFormat.getInstance().format(totalBytesTransferred));
			if (transferTime != -1) {
				log.info("Transfer rate: "
						+ (int) (totalBytesTransferred / (transferTime / 1000f))
						+ "byte/s");
				log.info("Transfer time: " + (transferTime / 1000) + " s");
				log.info("Uncompressed transfer Time: "
						+ (int) (uncompressedTransfertime) + " s");
			}
			log.info("Erase time: " + (eraseTime / 1000) + "s");
			log.info("Checkmemory time: " + checkMemTime + "s");
			log.info("Checkdependency time: " + (checkDependencyTime / 1000)
					+ "s");

			// Ratio of the estimate to the measured seconds: an estimate of 10 against 25000 ms
			// gives 0.4 and warns. A skipped erase keeps eraseTime at -1, which fails the 3-second
			// test.
			float ratio = (float) logicalBlock.getEraseTime()
					/ ((float) eraseTime / 1000);
			if (((ratio > 2) || (ratio < 0.5)) && (eraseTime > (3 * 1000)))
				log.warning("Erasetime differs significantly from Tested time, expected time:"+ logicalBlock.getEraseTime());
			ratio = (float) logicalBlock.getCheckTime()	/checkMemTime;
			if (((ratio > 2) || (ratio < 0.5)) && (checkMemTime > 3))
				log.warning("Checktime differs significantly from Tested time, expected time:"+ logicalBlock.getCheckTime());
			// The transfer comparison uses uncompressedTransfertime, not transferTime.
			ratio = logicalBlock.getTransferTime()/ uncompressedTransfertime;
			if (((ratio > 2) || (ratio < 0.5)) && (uncompressedTransfertime > 3))
				log.warning("Uncompressed transfer time differs significantly from tested time, expected time:"+ logicalBlock.getTransferTime());
		} catch (Exception e) {
		}

	}
}
