package com.ixtatia.odxjobs.pgp.security;

import asam.d.MCDDbCodeInformations;
import asam.d.MCDDbJob;
import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDResponseParameter;
import asam.d.MCDResult;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.Nrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.ixtatia.odxjobs.security.SecurityAccessErrorCode;
import com.ixtatia.odxjobs.security.SecurityAccessLevel;
import com.ixtatia.odxjobs.security.SecurityAccessMetaInfo;
import com.ixtatia.odxjobs.security.SecurityAccessPos;
import com.ixtatia.security.interfaces.ISeedKey;
import com.ixtatia.security.interfaces.Parameter;
import com.ixtatia.security.interfaces.VKeyGenResultEx;

import java.nio.ByteBuffer;
import java.util.logging.Level;

/**
 * Security access job. It loads the ISeedKey plugin named in the job's code information and reads
 * a seed. If the seed is all zero, it stops there; otherwise it computes the key with the plugin
 * and sends it. The State and NRC outputs are always written at the end.
 */
public abstract class AbstractSecurityAccess extends AbstractDiagJob {

	/**
	 * Limits the seed request to one repeat after NRC 0x37.
	 */
	private boolean retry = false;

	/**
	 * Starts at 8 and is replaced in checkPreConditions by the plugin's seed length for
	 * getSaLevel(). It belongs to this job instance, so jobs running at the same time keep their own.
	 */
	private int seedLength = 8;

	private ISeedKey secAccess;

	private SecurityAccessMetaInfo saMetaInfo;

	// initially set job status to "communication error" to only switch to success on success
	private int jobStatus = 2;

	/**
	 * Stays 0 unless the ECU answers with a negative response.
	 */
	private int outputNrc = 0;


	@Override
	public void executeJobTask() throws JobException {

		try {
			// 1) load jar file configured in PDX, instantiate class and check
			// if unlock is necessary

			setJobPosition(SecurityAccessPos.SecAccPosLoadAlgoJar);
			// check before anything else (do we have a jar configured, can we
			// load the jar...)
			checkPreConditions();
			setJobPositionEnd(SecurityAccessPos.SecAccPosLoadAlgoJar);

			// 2) read seed from ECU
			setJobPosition(SecurityAccessPos.SecAccPosGetSeed);
			byte[] seed = getSeedFromEcu();
			setJobPositionEnd(SecurityAccessPos.SecAccPosGetSeed);

			// 3) check if we have to unlock the ECU by checking if the seed is
			// 0
			if (seed != null) {

				boolean ecuUnlocked = true;
				// Indexing up to seedLength is in range because getSeedFromEcu returns exactly
				// seedLength bytes or throws.
				for (int i = 0; i < seedLength; i++) {
					if (seed[i] != 0) {
						ecuUnlocked = false;
						break;
					}
				}

				if (ecuUnlocked) {
					// we are done here
					jobStatus = 0;
					log.info("ECU already unlocked");
					return;
				}

				// 4) calculate key based on seed
				setJobPosition(SecurityAccessPos.SecAccPosCalcKey);
				byte[] key = calculateKeyWithJar(seed, secAccess);
				log.fine("Calculated key length: " + key.length);
				setJobPositionEnd(SecurityAccessPos.SecAccPosCalcKey);

				// 5) send key to ECU
				setJobPosition(SecurityAccessPos.SecAccPosWriteKey);
				writeKeyToEcu(jobApi, key);
				setJobPositionEnd(SecurityAccessPos.SecAccPosWriteKey);

				// Reached only after the ECU accepted the key. Any exception before this leaves
				// status 1 or 2.
				jobStatus = 0;
			}

		} finally {
			// Runs on success, on the early return and on failure. If setJobStatus throws, its
			// exception replaces any pending one and setNrc does not run.
			setJobStatus();
			setNrc();
		}

	}

	/**
	 * Set job output 0 (State) according to job status
	 *
	 * @throws InternalJobException if the output parameter cannot be set
	 */
	private void setJobStatus() throws InternalJobException {

		try {

			String msg = null;

			// 0 means success, 1 a wrong key and 2 a communication error. Any other value leaves
			// msg null.
			switch (jobStatus) {
				case 0:
					msg = "success";
					break;
				case 1:
					msg = "failed (wrong key)";
					break;
				case 2:
					msg = "failed (communication error)";
					break;
				default:

			}

			log.fine("Setting job output parameter to: " + msg);

			MCDResponseParameter status = responseParameters.getItemByIndex(0);
			MCDValue value = jobApi.createValue(14);
			value.setUnicode2string(msg);
			status.setValue(value);

		} catch (MCDException e) {
			log.severe(SecurityAccessErrorCode.FailedToSetOutputParameter
					.getMessage());
			throw new InternalJobException(
					SecurityAccessErrorCode.FailedToSetOutputParameter);
		}

	}

	/**
	 * Set NRC job output parameter
	 */
	private void setNrc() {

		// Failures here are only logged, so this step never replaces the job's result or
		// exception.
		try {

			log.fine("Setting job output parameter NRC to: 0x"
					+ Integer.toHexString(outputNrc));

			MCDResponseParameter status = responseParameters
					.getItemByName("NRC");
			MCDValue value = jobApi.createValue(11);
			value.setUint32(outputNrc);
			status.setValue(value);

		} catch (MCDException e) {
			log.severe(SecurityAccessErrorCode.FailedToSetOutputParameter
					.getMessage());
		}

	}

	private void checkPreConditions() throws JobException {

		try {

			// check if we have a plugin configured
			MCDDbJob dbJob = (MCDDbJob) apiJobObject.getDbObject();
			MCDDbCodeInformations codeInfos = dbJob.getDbCodeInformations();

			// Exactly one code information entry is required, since it names the plugin class.
			if (codeInfos.getCount() < 1) {
				throw new InternalJobException(
						SecurityAccessErrorCode.NoDllAvailable);
			}

			if (codeInfos.getCount() > 1) {
				throw new InternalJobException(
						SecurityAccessErrorCode.TooManyDllsAvailable);
			}

			String mainClass = codeInfos.getItemByIndex(0).getEntryPoint();
			String fileName = codeInfos.getItemByIndex(0).getCodeFile();

			try {
				// Needs a public no-argument constructor. A class that does not implement ISeedKey
				// fails the cast and is reported as DllCouldNotBeLoaded.
				secAccess = (ISeedKey) Class.forName(mainClass).newInstance();
				@SuppressWarnings("unused")
				Class<?> cls = AbstractSecurityAccess.class.getClassLoader()
						.loadClass(mainClass);
			}

			catch (Exception e) {
				throw new InternalJobException(
						SecurityAccessErrorCode.DllCouldNotBeLoaded)
						.addVendorCodeDesc(e.toString());
			}

			if (secAccess == null) {
				throw new InternalJobException(
						SecurityAccessErrorCode.DllCouldNotBeLoaded);
			}

			log.info("ISeedKey plugin successfully loaded");

			// get plugin meta infos for later checks
			saMetaInfo = new SecurityAccessMetaInfo();
			saMetaInfo.setEcuName(secAccess.GetECUName());
			saMetaInfo.setFileName(fileName);

			// Records seed and key lengths for every access type the plugin supports, so later
			// steps can look up the configured level.
			Integer[] accessTypes = secAccess.GetConfiguredAccessTypes();
			for (int i = 0; i < accessTypes.length; i++) {
				int accessType = accessTypes[i];
				int seedLength = secAccess.GetSeedLength(accessType);
				int keyLength = secAccess.GetKeyLength(accessType);

				SecurityAccessLevel saLevel = new SecurityAccessLevel(
						accessType, seedLength, keyLength);

				saMetaInfo.addSaLevel(saLevel);
			}

			saMetaInfo.logMetaInfos(log);

			// getSaLevel() must be one of the plugin's configured access types.
			seedLength = saMetaInfo.getSaLevel(getSaLevel()).getSeedLength();

		} catch (MCDException e) {
			throw new InternalJobException(e.getError())
					.addVendorCodeDesc("Error loading security access jar!");
		}

	}

	private byte[] getSeedFromEcu() throws JobException {

		String step = "Security Access - Start Read Seed Bytes";
		log.info(step);

		try {

			// get request & response parameters
			byte[] pdu = saMetaInfo.getSaLevel(getSaLevel())
					.getRequestSeedPdu();

			MCDResult reqSeedResult;

			try {
				reqSeedResult = comObject.sendRequest(pdu);
				lh.logServiceResponse(Level.INFO, reqSeedResult);
			}

			catch (NrcException ne) {
				Nrc nrc = ne.getEcuNrc();
				// NRC 0x37 means the required time delay has not expired. The job waits and asks
				// once more; a second 0x37 is reported as a communication error with that NRC.
				if (nrc.equals(NegativeResponseCodesUds.NRC_UDS_37)) {

					// Delay timer not expired:
					// wait at least 10 sec and request the seed once again
					try {

						if (!retry) {
							log.info("Waiting 11 seconds before requesting a new seed");
							// 11000 ms is one second more than the 10 s minimum. An interrupt ends
							// the wait and the job, like a second 0x37, and the thread keeps its
							// interrupt status.
							Thread.sleep(11000);
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						retry = true;
					}

					if (!retry) {
						// only retry once
						retry = true;
						// The flag is set before recursing, so the call depth is at most two.
						return getSeedFromEcu();
					}

					outputNrc = nrc.getCode();

				} else {
					outputNrc = nrc.getCode();
				}

				jobStatus = 2;
				throw new InternalJobException(
						SecurityAccessErrorCode.FailedToReceiveSeed);
			}

			// convert MCDValue from reponse parameter to byte array stripping
			// the security level header (2 bytes)
			byte[] response = reqSeedResult.getResponses().getItemByIndex(0)
					.getResponseMessage().getBytefield();
			// The first two response bytes precede the seed; for example, a 10-byte response
			// yields an 8-byte seed.
			int seedLengthReceived = response.length - 2;

			if (seedLengthReceived != this.seedLength) {
				throw new InternalJobException(
						SecurityAccessErrorCode.DifferentSeedLengthInfo)
						.addVendorCodeDesc(seedLengthReceived + " != "
								+ this.seedLength);
			}

			byte[] seed = new byte[this.seedLength];
			System.arraycopy(response, 2, seed, 0, seed.length);

			return seed;

		} catch (MCDException e) {
			jobStatus = 2;
			throw new InternalJobException(e.getError());
		}

	}

	private byte[] calculateKeyWithJar(byte[] seed, ISeedKey seedKey)
			throws JobException {

		log.info("Security Access - Calculating Key from Seed");

		Byte iSeedArray[] = new Byte[seed.length];

		for (int i = 0; i < seed.length; i++) {
			iSeedArray[i] = seed[i];
		}

		Parameter<Integer> oActualKeyArraySize;

		// The key is copied using this length, not the size the plugin reports. Every element up
		// to it must be filled, because a null Byte fails unboxing.
		int keyLength = seedKey.GetKeyLength(getSaLevel());

		Byte[] ioKeyArray = new Byte[keyLength];
		oActualKeyArraySize = new Parameter<Integer>(1);

		ByteBuffer seedBuffer = ByteBuffer.allocate(seed.length).put(seed);
		seedBuffer.rewind();

		// no variant information is provided to the plugin, so null is passed
		VKeyGenResultEx result = seedKey.GenerateKey(iSeedArray, this.getSaLevel(), null,
				null, ioKeyArray, oActualKeyArraySize);

		log.info("GenerateKeyExOpt returned: " + result);

		// A failed calculation aborts before anything is sent to the ECU.
		if (result != VKeyGenResultEx.KGRE_Ok) {

			throw new InternalJobException(
					OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"calculation of key was not successful: " + result);
		}

		// Convert to byte data
		byte[] keyArray = new byte[keyLength];
		for (int i = 0; i < keyLength; i++) {
			keyArray[i] = ioKeyArray[i];
		}

		return keyArray;
	}

	private void writeKeyToEcu(MCDJobApi jobHandler, byte[] key)
			throws JobException {
		log.info("Security Access - Write Key Bytes to the ECU");

		byte[] saPdu = saMetaInfo.getSaLevel(getSaLevel()).getSendKeyPdu();

		// The request is the send-key prefix followed by the key; a 2-byte prefix with a 4-byte
		// key gives 6 bytes.
		byte[] pdu = new byte[saPdu.length + key.length];
		System.arraycopy(saPdu, 0, pdu, 0, saPdu.length);
		System.arraycopy(key, 0, pdu, saPdu.length, key.length);

		try {
			MCDResult mcdResult = comObject.sendRequest(pdu);
			lh.logServiceResponse(Level.INFO, mcdResult);
		} catch (NrcException ne) {
			Nrc nrc = ne.getEcuNrc();
			// NRC 0x35 (invalid key) maps to status 1 and any other NRC to status 2. The exception
			// is rethrown so executeJobTask still writes both outputs.
			if (nrc.equals(NegativeResponseCodesUds.NRC_UDS_35)) {
				jobStatus = 1;
			} else {
				jobStatus = 2;
			}

			outputNrc = nrc.getCode();

			throw ne;
		}

	}

	@Override
	public JobClass getJobClass() {
		return JobClass.DiagJob;
	}

	@Override
	public boolean isSetMcdErrorOnFail() {
		return false;
	}

	/**
	 * Get the level of the security access service supported by the job
	 * implementation.
	 *
	 * Will be defined hard-coded in every job implementation.
	 *
	 * @return the security access level
	 */
	public abstract int getSaLevel();
}
