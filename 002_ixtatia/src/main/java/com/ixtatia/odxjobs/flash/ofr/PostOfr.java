/*
 * Runs the post-flash stage of an ECU update: activation of new software, cleanup after an update,
 * or rollback, chosen by the "step" input parameter. executeJobTask publishes a start status,
 * builds the config helper and OFR service, reads identification data, and enters the Update_Start
 * session with an optional unlock. It then runs the branch for the chosen step, and
 * activateAndUpdateCleanup runs the activation branch and then the cleanup branch. Any exception
 * that leaves the job is wrapped in InternalJobException. getLogicalblockId reads
 * flashConfigHelper, so initialize must have run before it is called.
 */
package com.ixtatia.odxjobs.flash.ofr;

import asam.d.MCDDbFlashSession;

import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.debug.DebugString;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.ixtatia.odxjobs.flash.cfg.FlashConfigHelper;
import com.ixtatia.odxjobs.flash.cfg.jaxb.LogicalBlock;
import com.ixtatia.odxjobs.flash.ofr.stateMachine.StateMachineOfr;

import java.util.Iterator;

public class PostOfr extends AbstractDiagJob {

	/**
	 * Passed to the log handler as a log-breaker regex only when it is longer than one character.
	 */
	public String logBreakerParam = "";
	public DebugString ds;

	@Override
	public JobClass getJobClass() {
		return JobClass.DiagJob;
	}
	
	private OFR_Service_Impl ofrService;
	private FlashConfigHelper flashConfigHelper;
	
	
	/**
	 * Constant names must match the "step" input text exactly, because Step.valueOf parses it; any
	 * other text throws IllegalArgumentException, which the outer catch wraps.
	 */
	public enum Step {
		activateSoftware,
		activateAndUpdateCleanup,
		rollbackSoftware,
		updateCleanup
	}
	Step targetstep;
	/**
	 * Each read has its own try block, so a missing or failing service does not skip the reads
	 * after it; all failures are ignored. It runs once before the session change and again after
	 * activation.
	 */
	public void readIdentifications() {
		try {
			comObject.executeService("HardwareVersion_Read", true);
		} catch (Exception e) {
		}
		try {
			comObject.executeService("BootSoftwareVersion_Read", true);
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
		try {
			comObject.executeService("ReadFingerprint_Read", true);
		} catch (Exception e) {
		}
	}
	@Override
	public void executeJobTask() throws JobException {
		try {
			// Publishes "@Status=PostOfr;State=StartOfrJob" through the "Status" logger.
			State.setupLogger();
			State.setDomain("PostOfr");
			State.setState("StartOfrJob");
			
			// Creates ofrService, so it must run before any ofrService call below.
			initialize();

			log.info("version:1.1");

			targetstep = Step.valueOf(inputParams.getItemByName("step").getValue().getValueAsString());
			
			try {				
				// The parameter is optional: if it is absent or fails, only a warning is logged
				// and the job goes on.
				logBreakerParam=inputParams.getItemByName("logBreaker").getValue().getValueAsString();
				if (logBreakerParam != null && logBreakerParam.length()>1)
					{
						lh.jtf.setLogBreakerRegx(logBreakerParam);
						log.info("Using logbreaker");
					}
			} catch (Exception e) {
				log.warning("unable to get logbreaker parameter");
			}		
			
			try {
				// ds stays null when the debugString parameter cannot be read.
				ds = new DebugString(inputParams.getItemByName("debugString").getValue().getValueAsString());
			} catch (Exception e) {
				log.warning("unable to get debugstring");
			}
			
			
			readIdentifications();
			
			// The variant has to be read before getActiveDiagVariant is used for the security
			// check.
			ofrService.changeDiagnosticSession("Update_Start");
			ofrService.readDiagnosticVariant();
			try {
				// An unlock is attempted only when the variant has a security value, and any
				// unlock failure is logged and ignored.
				if (ofrService.getActiveDiagVariant().getSecurity() != null)					
					ofrService.unlockEcuJar();
			} catch (Exception e) {
				log.info("Security access not working, ignoring it because of starter kit bug");
			}

			
			if ((targetstep == Step.activateSoftware) || (targetstep == Step.activateAndUpdateCleanup)){
				
				// Every value from the fingerprint shadow must be ReadyForActivate or
				// UpdateActivated; an empty result also passes allMatch, so activation goes ahead.
				boolean allEcusActivated = ofrService.readFingerprintShadow().stream().allMatch(s -> (s == StateMachineOfr.ReprogrammingState.ReadyForActivate || s == StateMachineOfr.ReprogrammingState.UpdateActivated));
				if (!allEcusActivated) 
					throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR).addVendorCodeDesc("one or more logical blocks not ready to activate, skipping activation");
				 else
					log.info("all logical blocks ready to activate");
				

				
				// If the session change is refused with an NRC, a secure diagnostic session is
				// started and the change is tried once more; other exception types fall through to
				// the outer catch.
				try {
					ofrService.changeDiagnosticSession("Update_Start");
				} catch (NrcException ne) {
					try {
						comObject.executeService("StartSecureDiagSession");
						ofrService.changeDiagnosticSession("Update_Start");

					} catch (Exception e) {
						throw new InternalJobException(e).addVendorCodeDesc("unable to authenticate for execution of updates");
					}
				}
				
				
				// Presequence: communication control off, DTC setting off, fail-safe start. A
				// failure anywhere in it is only logged, and the steps after the failing call are
				// skipped.
				try {
					ofrService.communicationControtl(false);
					ofrService.setDtcSettingMode(false);
					ofrService.controlFaileSafeStart();
				} catch (Exception e) {
					log.warning("unable to execute presequence "+e.getMessage());
				}

				try {
					if (ofrService.getActiveDiagVariant().getSecurity() != null)					
						ofrService.unlockEcuJar();
				} catch (Exception e) {
					log.info("Security access not working, ignoring it because of starter kit bug");
				}
				
				// The secure session after activation is required: if it fails, the job fails.
				ofrService.activateSoftware();
				try {
					comObject.executeService("StartSecureDiagSession");
				} catch (Exception e) {
					throw new InternalJobException(e).addVendorCodeDesc("unable to authenticate after activation");
				}
				
				readIdentifications();
				// These calls reverse the presequence and are not guarded, so a failure ends the
				// job through the outer catch.
				ofrService.setDtcSettingMode(true);
				ofrService.controlFaileSafeStop();
				
				
				ofrService.communicationControtl(true);
			}
			
			
			// For activateAndUpdateCleanup this runs after the activation branch, in a fresh
			// Update_Start session.
			if ((targetstep == Step.activateAndUpdateCleanup) || (targetstep == Step.updateCleanup)){
				ofrService.changeDiagnosticSession("Update_Start");


				if ((ofrService.getActiveDiagVariant().getSecurity() != null))	{
					
					try {
						if (ofrService.getActiveDiagVariant().getSecurity() != null)					
							ofrService.unlockEcuJar();
					} catch (Exception e) {
						log.info("Security access not working, ignoring it because of starter kit bug");
					}		
				}
				ofrService.updateCleanup();
			}
			
			
			// Rollback does not check the fingerprint state and runs the same guarded presequence
			// before rolebackSoftware.
			if (targetstep == Step.rollbackSoftware) {
				ofrService.changeDiagnosticSession("Update_Start");
				

				if ((ofrService.getActiveDiagVariant().getSecurity() != null))	{

					try {
						if (ofrService.getActiveDiagVariant().getSecurity() != null)					
							ofrService.unlockEcuJar();
					} catch (Exception e) {
						log.info("Security access not working, ignoring it because of starter kit bug");
					}		
				}	
				
				try {
					ofrService.communicationControtl(false);
					ofrService.setDtcSettingMode(false);
					ofrService.controlFaileSafeStart();
				} catch (Exception e) {
					log.warning("unable to execute presequence "+e.getMessage());
				}
				ofrService.rolebackSoftware();
			}
			
		}catch (Exception e) {
			// JobExceptions raised above are wrapped again as well.
			throw new InternalJobException(e);
		}
	}


	private void initialize() throws JobException, Exception {
		flashConfigHelper = new FlashConfigHelper(this.inputParams, this.apiJobObject,mcdLink,log);
		ofrService = new OFR_Service_Impl(this.comObject, flashConfigHelper, log);
	}
	
	
	
	/**
	 * Linear search of the configured block table for the first block whose job name exactly
	 * equals the session's flash job short name; if no block matches, an Exception is thrown that
	 * names the flash job and the session's flash key.
	 */
	public int getLogicalblockId(MCDDbFlashSession session) throws Exception{
		String fj=session.getDbFlashJob().getShortName();
		Iterator iterator = flashConfigHelper.fc.getBlockTable().getLogicalBlock().iterator();
		while (iterator.hasNext()) {
			LogicalBlock l = (LogicalBlock) iterator.next();
			if (l.getJobName().compareTo(fj) == 0) {
				return l.getBlockId();
			}
		}
		throw new Exception("Unable to find logical block in FJ blocktable with jobname "+fj+" in sesssion "+session.getFlashKey());
	}
}
