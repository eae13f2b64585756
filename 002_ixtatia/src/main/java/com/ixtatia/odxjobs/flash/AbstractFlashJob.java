package com.ixtatia.odxjobs.flash;

import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDFlashJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequestParameters;
import asam.job.FlashJobTemplate;

import com.ixtatia.odxjobs.common.AbstractSingleEcuJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.exception.JobException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;

public abstract class AbstractFlashJob extends AbstractSingleEcuJob implements FlashJobTemplate {
	/**
	 * Set by the STRICT_MODE and DRY_RUN debug parameters.
	 */
	protected boolean strictMode;

	/**
	 * Set by the DRY_RUN debug parameter.
	 */
	protected boolean dryRun;

	/**
	 * enum with information if this job is only working in ECUJob Mode or in
	 * PrepTransFin mode
	 */
	protected JobState jobState;

	/**
	 * Contains the current debug parameter
	 */
	protected DebugParameter debugParameter;

	/**
	 * Holds the flash session for the current job execution.
	 */
	protected MCDDbFlashSession flashSession;

	/**
	 * Enumeration to indicate which jobstate this jobs is working in The
	 * PrepTransfin job refers to the old PrepTransfin or Prepare-Transfer-
	 * Finalize job.
	 */
	public enum JobState {
		CLASSIC,
		PREPARE, TRANSFER, FINAL, 
		PREPTRANSFIN
	}
	

	/**
	 * The block type specifies what type a data block has
	 */
	public enum BlockType {
		Bootloader,
		Application,
		Data
	}

	/**
	 * The production status describes what type of ECU is addressed with the job
	 */
	public enum ProductionStatus {
		PRODUCTION,
		DEVELOPMENT
	}

	/**
	 * Describes information about the Security Class of the flashjob or database
	 */
	public enum SecurityClass {
		NONE,
		CLASS_C,
		CLASS_CCC,
		CLASS_CCCv2
	}
	
	
	/**
	 * Describes the revision of the flashjob or database
	 */
	public enum Revision {
		REV_B,
		REV_F,
		REV_G,
		DDS2016,
		DDS2018,
		DDS2020
	}


	/**
	 * Describes information about the different debug parameters
	 */
	public enum DebugParameter {
		NORMAL_MODE, DRY_RUN, CORRUPT_CRC, CORRUPT_SIGNATURE,
		STRICT_MODE, SECURITY_ACCESS, DISABLE_COMPRESSION,
		DISABLE_RESUME, DUMP_CONFIG, DUPLICATE_TRANSFER_FRAMES
	}
	
	/**
	 * Describes information about the used communication link
	 */
	public enum LinkType {
		DoIpOld,
		DoIp,
		CAN,
		unknown
	}
	

	/**
	 * Stores the flash session, resets the job state and delegates to the
	 * single ECU job execution
	 */
	public void execute(MCDRequestParameters inputParameters, MCDJobApi mcdApi,
			MCDLogicalLink mcdLink, MCDFlashJob flashJob, MCDDbFlashSession flashSession) 
			throws MCDException 
	{
		this.flashSession = flashSession;
		// Reset on every execution so a debug mode from an earlier run does not carry over. It
		// stays NORMAL_MODE when the debug input is missing or unknown.
		jobState = JobState.CLASSIC;
		debugParameter = DebugParameter.NORMAL_MODE;
		try {
			super.execute(inputParameters, mcdApi, mcdLink, flashJob);
		} finally {
			// The flags are cleared also when super.execute throws, so a dry run does not carry
			// over into the next run.
			strictMode = false;
			dryRun = false;
		}
	}
	
	/**
	 * Reads the optional debug and logBreaker input parameters
	 */
	@Override
	public void executeJobTask() throws JobException {
		try {
			String debugItemValue = inputParams.getItemByName("debug").getValue().getValueAsString();
			// An unknown name makes valueOf throw, and a missing item also ends in the catch
			// below. In both cases debugParameter keeps its previous value.
			debugParameter = DebugParameter.valueOf(debugItemValue);

			// A dry run always implies strict mode as well.
			if (debugParameter == DebugParameter.DRY_RUN) {
				dryRun = true;
				strictMode = true;
			}

			if (debugParameter == DebugParameter.STRICT_MODE) {
				strictMode = true;
			}
			
		} catch (Exception e) {
			log.warning("unable to get debug paramter");
		}
		log.info("Using debug state " + debugParameter.toString());

		// A separate try, so logBreaker is still read when the debug parameter failed.
		try {
			String logbreaker = inputParams.getItemByName("logBreaker").getValue().getValueAsString();
			// Values of length 0 or 1 are ignored, and only longer strings are passed to
			// setLogBreakerRegx.
			if (logbreaker != null && logbreaker.length() > 1) {
				lh.jtf.setLogBreakerRegx(logbreaker);
				log.info("Using logbreaker");
			}
		} catch (Exception e) {
			log.warning("unable to get logbreaker parameter");
		}
	}


	/**
	 * Logging information about the used manifest info
	 */
	public void logManifestInfo() {
		super.logManifestInfo();
		Attributes attr = null;
		Manifest m = null;
		try {
			try (InputStream manifest = AbstractSingleEcuJob.class.getClassLoader().getResourceAsStream("META-INF/MANIFEST.MF")) {
				// The jar fallback runs only on FileNotFoundException, also when the class loader
				// finds no manifest (null). Any other failure goes to the outer catch.
				if (manifest == null) throw new FileNotFoundException("META-INF/MANIFEST.MF");
				m = new Manifest(manifest);
			} catch (FileNotFoundException e) {
				try (InputStream manifest = AbstractSingleEcuJob.retriveFileFromJar(this.getClass(), "MANIFEST.MF")) {
					m = new Manifest(manifest);
				}
				log.fine("FIXME: if kernel can load MANIFEST.MF from META-INF.");
			}
			attr = m.getMainAttributes();
			log.info("JobVersion: " + attr.getValue("Bundle-Version"));
			log.info("JobName: " + attr.getValue("Bundle-Name"));
			
			log.info("TemplateVersion: " + attr.getValue("Bundle-Template-Version"));
			log.info("TemplateName: " + attr.getValue("Bundle-Template"));
		
		} catch (Exception e) {
			// Manifest info is best effort: failures are only logged and never stop the job.
			lh.log.info("unable to access manifest file for Jobversion information " + e.getMessage());
			lh.logException(Level.FINEST, e);
		}
	}

	/**
	 * returns the job class
	 */
	@Override
	public JobClass getJobClass() {
		return JobClass.ReprogrammingJob;
	}
	
	/**
	 * @return always true for flash jobs
	 */
	@Override
	public boolean isSetMcdErrorOnFail(){
		return true;
	}


}
