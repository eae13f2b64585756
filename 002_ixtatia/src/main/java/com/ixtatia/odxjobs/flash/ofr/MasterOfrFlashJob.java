/*
 * Runs a master flash job. executeJobTask calls initialize to build the config helper, the OFR
 * service and one session wrapper per flashKeys entry, then switches the diagnostic session,
 * applies comparameters and optionally unlocks the ECU. Shadow versions, fingerprint states and
 * the enableResume flag decide whether updateCleanup runs. After that, each relevant block is
 * either flashed by its own child job or re-initiated. The final ofrResponse is written to the
 * OfrState output in a finally block, so it is set when the job fails too.
 */
package com.ixtatia.odxjobs.flash.ofr;

import asam.d.MCDDbFlashSession;
import asam.d.MCDDbFlashSessions;
import asam.d.MCDException;
import asam.d.MCDFlashJob;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameter;
import asam.d.MCDResult;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.ErrorCode;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.comparam.ComParam;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.debug.DebugString;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.flash.FlashPos;
import com.ixtatia.odxjobs.flash.cfg.FlashConfigHelper;
import com.ixtatia.odxjobs.flash.cfg.jaxb.LogicalBlock;
import com.ixtatia.odxjobs.flash.ofr.stateMachine.StateMachineOfr;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class MasterOfrFlashJob extends AbstractDiagJob {
	private FlashConfigHelper flashConfigHelper;

	public String logBreakerParam = "";

	public DebugString ds;
	private OFR_Service_Impl ofrService;
	/**
	 * Overwritten from the enableResume debug property. When it is false, the version check runs
	 * updateCleanup as soon as it reaches a configured block that has a session.
	 */
	public boolean resumeEnabled = true;
	/**
	 * Reset to recoverableInterrupt on every run and set to readyForActivation only as the last
	 * step, so any failure reports recoverableInterrupt.
	 */
	public OfrResponseState ofrResponse = OfrResponseState.recoverableInterrupt;
	boolean updateCleanupEnabled = true;

	ErrorCode sessionNotFound = new ErrorCode(1, "Unable to find flashsession");

	ArrayList<FlashSessionWrapper> sessionsWrapper = new ArrayList<>();

	ArrayList<LogicalBlock> relevantBlocks;

	/**
	 * Pairs a configured block with the wrapper whose job name matches it, or with null when no
	 * requested session matches; filterRelevantBlocks clears relevant to drop the entry.
	 */
	class BlockListed {
		public LogicalBlock logicalBlock;
		public FlashSessionWrapper flashSessionwrapper;
		public boolean relevant = true;

		public BlockListed(LogicalBlock lb, FlashSessionWrapper fsw) {
			logicalBlock = lb;
			flashSessionwrapper = fsw;
		}
	}

	/**
	 * Writes the enum name of ofrResponse as an ASCII value into the OfrState response parameter.
	 * An MCDException is only logged, so this call in the finally block does not replace the job's
	 * own exception.
	 */
	private void setJobStatus() throws InternalJobException {
		try {
			MCDResponseParameter ret = this.responseParameters.getItemByName("OfrState");
			MCDValue retvalue = this.jobApi.createValue(1);
			retvalue.setAsciistring(ofrResponse.toString());
			ret.setValue(retvalue);
		} catch (MCDException e) {
			log.info("unable to set OFRState outputparameter");
		}

	}

	/**
	 * Keeps, in block-table order, the blocks that have a session plus the blocks whose id no
	 * requested session targets. An entry without a session is dropped when a requested session
	 * has the same id. For example, with entries (2, jobA), (2, jobB) and (3, jobC) and only jobA
	 * requested, (2, jobB) is dropped and (3, jobC) stays as "no Update".
	 */
	public List<BlockListed> filterRelevantBlocks() throws MCDException {

		List<BlockListed> blocks = new ArrayList<>();
		for (LogicalBlock lb : this.flashConfigHelper.fc.getBlockTable().getLogicalBlock()) {
			blocks.add(new BlockListed(lb, getSession(lb.getJobName())));
		}

		for (FlashSessionWrapper fsw : this.sessionsWrapper) {
			for (BlockListed bl : blocks) {
				if (bl.logicalBlock.getBlockId() == fsw.getLogicalblockId()) {
					if (bl.flashSessionwrapper == null) {
						bl.relevant = false;
					}
				}
			}
		}

		List<BlockListed> blockout = new ArrayList<>();

		log.info("update Table");
		for (BlockListed bl : blocks) {
			if (bl.relevant) {
				blockout.add(bl);

				String u = "";
				u += bl.logicalBlock.getBlockId() + "\t";
				if (bl.flashSessionwrapper == null) {
					u += "no Update";
				} else {
					u += "Session:" + bl.flashSessionwrapper.jobName;

				}
				log.info(u);
			}
		}

		return blockout;

	}

	@Override
	public JobClass getJobClass() {

		return JobClass.DiagJob;
	}

	/**
	 * Each read service runs in its own try, so a failing one is skipped and the others still run;
	 * their results are not used here.
	 */
	public void readIdentifications() {
		try {
			this.comObject.executeService("HardwareVersion_Read", true);
		} catch (Exception ee) {
		}
		try {
			this.comObject.executeService("BootSoftwareVersion_Read", true);
		} catch (Exception ee) {
		}
		try {
			this.comObject.executeService("SoftwareVersion_Read", true);
		} catch (Exception ee) {
		}
		try {
			this.comObject.executeService("MercedesCarGroupHardware_Read", true);
		} catch (Exception ee) {
		}
		try {
			this.comObject.executeService("MercedesCarGroupSoftware_Read", true);
		} catch (Exception ee) {
		}
		try {
			this.comObject.executeService("Reprogramming_Attempt_Counter_Read", true);
		} catch (Exception ee) {
		}

		try {
			this.comObject.executeService("ReadFingerprint_Read", true);
		} catch (Exception ee) {
		}
	}

	@Override
	public void executeJobTask() throws JobException {
		try {

			State.setupLogger();
			State.setDomain("MasterOFR");
			State.setState("StartOfrJob");

			// Must come first: it creates flashConfigHelper and ofrService and fills
			// sessionsWrapper. It throws if flashKeys is empty or if a key has no session or no
			// block.
			initialize();
			log.info("version:1.1");

			this.ofrResponse = OfrResponseState.recoverableInterrupt;

			try {
				logBreakerParam = this.inputParams.getItemByName("logBreaker").getValue().getValueAsString();
				if (logBreakerParam != null && logBreakerParam.length() > 1) {
					lh.jtf.setLogBreakerRegx(logBreakerParam);
					log.info("Using logbreaker");
				}
			} catch (Exception e) {
				log.warning("unable to get logbreaker parameter");
			}

			try {
				ds = new DebugString(this.inputParams.getItemByName("debugString").getValue().getValueAsString());
			} catch (Exception e) {
				log.warning("unable to get debugstring");
				// without a debug string every property takes its default
				ds = new DebugString("");
			}

			resumeEnabled = ds.getProperty("enableResume", "true").equalsIgnoreCase("true");

			updateCleanupEnabled = ds.getProperty("enableUpdateCleanup", "true").equalsIgnoreCase("true");

			log.info("resume enabled = " + resumeEnabled);
			log.info("updateCleanup enabled = " + updateCleanupEnabled);

			readIdentifications();

			// Precondition session
			this.ofrService.changeDiagnosticSession("Update_Start");
			this.ofrService.readDiagnosticVariant();

			setJobPosition(FlashPos.FlashPosSetComparameter);
			ArrayList<ComParam> comParamSet = this.ofrService.bd.getComParamSet();
			addComParams(comParamSet);
			setComParameter();
			setJobPositionEnd(FlashPos.FlashPosSetComparameter);

			// Security access runs only when the active variant defines one. Any exception here,
			// including one from that check, is logged and the job continues.
			try {
				if (this.ofrService.getActiveDiagVariant().getSecurity() != null) {
					this.ofrService.unlockEcuJar();
				}
			} catch (Exception e) {
				log.info("Security acccess skiped because it is optional");
			}

			// The array is indexed by logical block id below. An id beyond its end throws
			// ArrayIndexOutOfBoundsException, which ends the job as an InternalJobException.
			int[] softwareVersionInformationShadow = this.ofrService.softwareVersionInformationShadow_Read();

			// Check for updates
			for (LogicalBlock lb : this.flashConfigHelper.fc.getBlockTable().getLogicalBlock()) {
				if (getSession(lb.getJobName()) == null)
					continue;
				FlashSessionWrapper fw = getSession(lb.getJobName());

				log.info("Logical Block:" + lb.getBlockId() + " SW-version from container:" + fw.getVersion() + " SW-version shadow:" + softwareVersionInformationShadow[lb.getBlockId()]);

				// Any block with a session whose shadow value differs from its container version,
				// or resume being off, triggers one updateCleanup and ends the scan. For example,
				// container "010203" parses to 10203, so a shadow of 10204 causes a cleanup. An
				// unparsable container version gives -1.
				if (softwareVersionInformationShadow[lb.getBlockId()] != fw.getVersionAsInt() || resumeEnabled == false) {

					this.ofrService.updateCleanup();
					break;

				}

			}

			List<BlockListed> blocksListed = filterRelevantBlocks();

			// Check if any block's reprogramming state needs cleanup
			for (BlockListed blockListed : blocksListed) {
				StateMachineOfr.ReprogrammingState rs = this.ofrService.readFingerprintShadow(blockListed.logicalBlock.getBlockId());
				// A single block in any of these four states triggers one updateCleanup and ends
				// the scan. This can follow the cleanup the version check already ran.
				if (rs == StateMachineOfr.ReprogrammingState.Error || rs == StateMachineOfr.ReprogrammingState.CleanupRunning || rs == StateMachineOfr.ReprogrammingState.SoftwareRollback || rs == StateMachineOfr.ReprogrammingState.UpdateActivated) {
					this.ofrService.updateCleanup();
					break;
				}
			}

			// A block with a session is flashed by its own child job. A block without one is
			// re-initiated only when its fingerprint reads ReadyForUpdate. A failing child job
			// throws and skips the remaining blocks.
			for (BlockListed lb : blocksListed) {
				if (lb.flashSessionwrapper != null) {
					executeFlashjob(lb.flashSessionwrapper.session);
				} else {
					if (this.ofrService.readFingerprintShadow(lb.logicalBlock.getBlockId()) == StateMachineOfr.ReprogrammingState.ReadyForUpdate) {
						this.ofrService.blockInitiate((byte) lb.logicalBlock.getBlockId());

					}
				}

			}

			// If the collection from the no-argument read is empty, allMatch is true and
			// readyForActivation is reported.
			boolean allEcusActivated = this.ofrService.readFingerprintShadow().stream().allMatch(s -> s == StateMachineOfr.ReprogrammingState.ReadyForActivate || s == StateMachineOfr.ReprogrammingState.UpdateActivated);
			if (allEcusActivated) {
				ofrResponse = OfrResponseState.readyForActivation;
			}

		} catch (MCDException e) {
			this.lh.logException(Level.INFO, e);
			throw new InternalJobException(e.getError(), "Error during masterFlashjob");
		} catch (Exception e) {
			throw new InternalJobException(e);
		} finally {
			setJobStatus();
		}

	}

	/**
	 * The helper is built first because OFR_Service_Impl takes it and getSessions needs its block
	 * table.
	 */
	private void initialize() throws JobException, Exception {

		this.flashConfigHelper = new FlashConfigHelper(this.inputParams, this.apiJobObject, this.mcdLink, log);
		this.ofrService = new OFR_Service_Impl(this.comObject, this.flashConfigHelper, this.log);
		this.sessionsWrapper = getSessions();

	}

	/**
	 * Each flashKeys entry is a structure whose first member holds the key. Wrappers are appended
	 * to the existing list, which is returned and assigned back to the same field. An unknown key
	 * or an unmatched job name throws.
	 */
	private ArrayList<FlashSessionWrapper> getSessions() throws Exception {
		MCDRequestParameters keys = this.inputParams.getItemByName("flashKeys").getParameters();

		if (keys.getCount() == 0) {
			throw new InternalJobException(OdxJobErrorCodes.ErrorPARAMETER_NOT_FOUND, "Parameter flashkeys is empty");
		}

		for (long x = 0; x < keys.getCount(); x++) {

			String key = keys.getItemByIndex(x).getParameters().getItemByIndex(0).getValue().getValueAsString();

			MCDDbFlashSession session = getSessionForKey(key);
			int logicalblockId = getLogicalblockId(session);
			FlashSessionWrapper flashSessionWrapper = new FlashSessionWrapper(session, logicalblockId);
			this.sessionsWrapper.add(flashSessionWrapper);
		}

		return this.sessionsWrapper;
	}

	/**
	 * Matches flash keys case-insensitively among the sessions of the link's location. The first
	 * match wins, and no match throws the sessionNotFound error.
	 */
	public MCDDbFlashSession getSessionForKey(String key) throws MCDException, InternalJobException {
		log.info("try to find session: " + key);

		MCDDbFlashSessions sessions = this.mcdLink.getDbObject().getDbLocation().getDbFlashSessions();

		for (int c = 0; c < sessions.getCount(); c++) {
			if (sessions.getItemByIndex(c).getFlashKey().equalsIgnoreCase(key)) {
				log.info("Session found: " + sessions.getItemByIndex(c).getShortName());
				return sessions.getItemByIndex(c);
			}
		}
		throw new InternalJobException(this.sessionNotFound, "The Session with name " + key + " was not found");

	}

	/**
	 * Matches job names exactly, with case, unlike getSession. The first block-table entry wins,
	 * so a job listed twice maps to the earlier id.
	 */
	public int getLogicalblockId(MCDDbFlashSession session) throws Exception {

		String fj = session.getDbFlashJob().getShortName();
		for (LogicalBlock l : this.flashConfigHelper.fc.getBlockTable().getLogicalBlock()) {
			if (l.getJobName().compareTo(fj) == 0) {
				return l.getBlockId();
			}
		}
		throw new Exception("Unable to find logical block in FJ blocktable with jobname " + fj + " in sesssion " + session.getFlashKey());
	}

	/**
	 * Returns null rather than throwing when no requested session has this job name; callers read
	 * null as no update for that block.
	 */
	private FlashSessionWrapper getSession(String jobName) throws MCDException {
		for (FlashSessionWrapper sessionWrapper : this.sessionsWrapper) {
			if (jobName.equalsIgnoreCase(sessionWrapper.getJobName())) {
				return sessionWrapper;
			}
		}
		return null;
	}

	/**
	 * Builds the child job named after the session's flash job, binds it by flash key, forwards
	 * logBreaker and debugString, sets useOfr to "Yes" and runs it synchronously. ds must already
	 * be set, as executeJobTask does before any call. An error result is logged and rethrown as a
	 * general failure.
	 */
	public void executeFlashjob(MCDDbFlashSession sess) throws Exception {
		MCDFlashJob job = (MCDFlashJob) this.mcdLink.createDiagComPrimitiveByName(sess.getDbFlashJob().getShortName());
		job.setSessionByFlashKey(sess.getFlashKey());

		job.getRequest().getRequestParameters().getItemByName("logBreaker").setValue(createValue(this.logBreakerParam));
		job.getRequest().getRequestParameters().getItemByName("debugString").setValue(createValue(this.ds.debugString));
		job.getRequest().getRequestParameters().getItemByName("useOfr").setValue(createValue("Yes"));

		this.log.info("starting Flashjob:" + job.getDbObject().getShortName() + " with Flashkey: " + sess.getFlashKey() + " debugString: " + this.ds.debugString);
		MCDResult response = job.executeSync();
		if (response.hasError()) {
			this.log.info(response.getError().getVendorCodeDescription());
			throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure, sess.getClass().toString());
		}

	}

	/**
	 * Picks the type code and setter for String, Integer or byte[]; any other type, or null, gives
	 * null.
	 */
	public <T> MCDValue createValue(T value) throws MCDException {
		MCDValue mcdValue = null;

		if (value instanceof String) {
			mcdValue = this.jobApi.createValue(14);
			mcdValue.setUnicode2string((String) value);
		}
		if (value instanceof Integer) {
			mcdValue = this.jobApi.createValue(11);
			mcdValue.setUint32((Integer) value);
		}

		if (value instanceof byte[]) {
			mcdValue = this.jobApi.createValue(3);
			mcdValue.setBytefield((byte[]) value);
		}

		return mcdValue;
	}

}
