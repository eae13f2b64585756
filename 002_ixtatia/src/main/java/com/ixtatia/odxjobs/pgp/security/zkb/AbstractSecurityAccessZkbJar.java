/*
 * Unlocks an ECU by seed and key, with a key algorithm class loaded at run time. executeJobTask
 * runs the steps in a fixed order: checkPreConditions loads the algorithm and records its
 * per-level lengths in saMetaInfo, determineSeedKeyLength reads the lengths and level from the two
 * service definitions and checks them against it, then the seed is read and the key calculated and
 * sent. Each later step relies on fields the earlier ones set. The outcome is kept in jobStatus
 * and written to the first response parameter in a finally block, even after a failure.
 */
package com.ixtatia.odxjobs.pgp.security.zkb;

import asam.d.MCDDbCodeInformations;
import asam.d.MCDDbDiagComPrimitive;
import asam.d.MCDDbJob;
import asam.d.MCDDbRequestParameter;
import asam.d.MCDDbRequestParameters;
import asam.d.MCDDbResponseParameter;
import asam.d.MCDDbResponseParameters;
import asam.d.MCDDiagComPrimitive;
import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResult;
import asam.d.MCDSingleEcuJob;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.Nrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.utils.Converter;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.ixtatia.odxjobs.pgp.security.AbstractSecurityAccess;
import com.ixtatia.odxjobs.security.SecurityAccessErrorCode;
import com.ixtatia.odxjobs.security.SecurityAccessLevel;
import com.ixtatia.odxjobs.security.SecurityAccessMetaInfo;
import com.ixtatia.odxjobs.security.SecurityAccessPos;
import com.ixtatia.security.interfaces.ISeedKey;
import com.ixtatia.security.interfaces.Parameter;
import com.ixtatia.security.interfaces.VKeyGenResultEx;
import com.softing.dts.DtsResponseParameter;
import com.softing.dts.DtsValue;

import java.nio.ByteBuffer;
import java.util.logging.Level;

public abstract class AbstractSecurityAccessZkbJar extends AbstractDiagJob
{

	/**
	 * Set on the first NRC_UDS_37 retry or on an interrupt while waiting; once true, a further
	 * NRC_UDS_37 ends the seed request with FailedToReceiveSeed. It is never reset, so each
	 * instance retries at most once.
	 */
	private boolean retry = false; 
	/**
	 * These are defaults that determineSeedKeyLength overwrites before any seed is read. They
	 * belong to this job instance, so jobs running at the same time keep their own.
	 */
	private int seedLength = 8;
	/**
	 * Sizes the key array in calculateKey and the buffer in writeKeyToEcu; it must equal the
	 * algorithm's key length for the level or determineSeedKeyLength throws.
	 */
	private int keyLength = 4; 
	/**
	 * Replaced by the seed request's default value in determineSeedKeyLength, then used both to
	 * look up the algorithm's lengths and as the level passed to GenerateKey.
	 */
	private int securityLevel = 0x11; 

    /**
     * Created in checkPreConditions and null before it, so calculateKey depends on that step
     * having run.
     */
    private ISeedKey secAccess;
    /**
     * Seed and key lengths the algorithm reports per access type, filled in checkPreConditions and
     * looked up by securityLevel.
     */
    private SecurityAccessMetaInfo saMetaInfo;
	
    /**
     * Reported result: 0 unlocked or already unlocked, 1 for NRC_UDS_35, 2 otherwise. Starting at
     * 2 means a run that gets a null seed reports 2.
     */
    private int jobStatus = 2; 

	/**
	 * Any exception stops the remaining steps, and a step that throws never gets its
	 * setJobPositionEnd call.
	 */
	@Override
	public void executeJobTask() throws JobException
	{
		try
		{
			setJobPosition(SecurityAccessPos.SecAccPosLoadAlgoJar);
			checkPreConditions();
			setJobPositionEnd(SecurityAccessPos.SecAccPosLoadAlgoJar);
			
			setJobPosition(SecurityAccessPos.DetermineSeedAndKeyLength);
			determineSeedKeyLength();
			setJobPositionEnd(SecurityAccessPos.DetermineSeedAndKeyLength);
			

			setJobPosition(SecurityAccessPos.SecAccPosGetSeed);
			byte [] seed = getSeedFromEcu();
			setJobPositionEnd(SecurityAccessPos.SecAccPosGetSeed);
			
			log.info("Received seed from ECU: " + Converter.getByteArrayAsString(seed));
			
			// Null when no response parameter of type 28673 carried a bytefield or uint32 value;
			// the job then ends with status 2.
			if (seed != null)
			{
				// A seed whose first seedLength bytes are all 0x00 is taken as already unlocked,
				// so no key is calculated or sent. A seed shorter than seedLength throws
				// ArrayIndexOutOfBoundsException here and ends in status 2.
				boolean ecuUnlocked = true;
				for (int i = 0; i < seedLength; i++) 
				{
					if (seed[i] != (byte)0x00) { ecuUnlocked = false; break; }
				}
				if (ecuUnlocked) 
				{ 
					jobStatus = 0; 
					log.info("ECU already unlocked");
				}
				
				if (!ecuUnlocked)
				{
					setJobPosition(SecurityAccessPos.SecAccPosCalcKey);
					byte[] key = calculateKey(seed);
					log.fine("Calculated key: " + Converter.getByteArrayAsString(key));
					setJobPositionEnd(SecurityAccessPos.SecAccPosCalcKey);
	
					setJobPosition(SecurityAccessPos.SecAccPosWriteKey);
					writeKeyToEcu(jobApi, key);
					setJobPositionEnd(SecurityAccessPos.SecAccPosWriteKey);
					
					jobStatus = 0;
				}
			}
		}
		catch (InternalJobException ije)
		{
			jobStatus = 2;
			lh.logException(Level.SEVERE, ije);
		}
		catch (NrcException ne)
		{
			// NRCs from the key write and from the seed request other than NRC_UDS_37 land here;
			// only NRC_UDS_35 gives status 1.
			Nrc nrc = ne.getEcuNrc();
			if (nrc.equals(NegativeResponseCodesUds.NRC_UDS_35))
			{
				jobStatus = 1;
			}
			else
			{
				jobStatus = 2;
			}
			lh.logException(Level.SEVERE, ne);
		}
		catch (Exception e)
		{
			jobStatus = 2;
			lh.logException(Level.SEVERE, e);
		}
		finally
		{
			setJobStatus();
		}
	}
	
	
	/**
	 * Writes jobStatus as a uint32 value (data type 11, as elsewhere in this class) into response
	 * parameter 0 through the DTS types, so that parameter must be a DtsResponseParameter. An
	 * MCDException here is only logged.
	 */
	private void setJobStatus()
	{
		try 
		{
			MCDResponseParameter status = responseParameters.getItemByIndex(0);
			MCDValue value = jobApi.createValue(11);
			value.setUint32(jobStatus);
			DtsResponseParameter dtsStatus = (DtsResponseParameter) status;
			dtsStatus.setCodedValueAsDts((DtsValue) value);
			
			log.fine("Setting job output parameter to: " + dtsStatus.getValue().getValueAsString());
			
		} 
		catch (MCDException e)
		{
			log.severe(SecurityAccessErrorCode.FailedToSetOutputParameter.getMessage());
		}
	}
	
	
	
	/**
	 * Needs exactly one code information on the job: none throws NoDllAvailable, more than one
	 * TooManyDllsAvailable. Its entry point must name a class with a no-argument constructor that
	 * implements ISeedKey; the code file name is only recorded in saMetaInfo and plays no part in
	 * loading.
	 */
	private void checkPreConditions() throws JobException, MCDException
	{
		//verify that only one file is configured
		MCDDbJob dbJob = (MCDDbJob) apiJobObject.getDbObject();
		MCDDbCodeInformations codeInfos = dbJob.getDbCodeInformations();
		
		if (codeInfos.getCount() < 1)
		{
			throw new InternalJobException(SecurityAccessErrorCode.NoDllAvailable);
		}
		if (codeInfos.getCount() > 1)
		{
			throw new InternalJobException(SecurityAccessErrorCode.TooManyDllsAvailable);
		}

		
		String mainClass = codeInfos.getItemByIndex(0).getEntryPoint();
		String fileName = codeInfos.getItemByIndex(0).getCodeFile();
		
		//load class
		try 
		{
			log.fine("Try to load class: " + mainClass);
			// Any failure, including a class that is not an ISeedKey (ClassCastException) or a
			// linkage Error, becomes DllCouldNotBeLoaded carrying the cause text.
			this.secAccess = (ISeedKey) Class.forName(mainClass).newInstance();
			// The class returned here is discarded; this load only matters by throwing if
			// AbstractSecurityAccess's loader cannot find the class.
			ClassLoader cl = AbstractSecurityAccess.class.getClassLoader();
			cl.loadClass(mainClass);
		} 
		catch (Exception e) 
		{
			throw new InternalJobException(SecurityAccessErrorCode.DllCouldNotBeLoaded).addVendorCodeDesc(e.toString());
		}
		catch (Error err)
		{
			throw new InternalJobException(SecurityAccessErrorCode.DllCouldNotBeLoaded).addVendorCodeDesc(err.toString());
		}
		
		if (secAccess == null)
		{
			throw new InternalJobException(SecurityAccessErrorCode.DllCouldNotBeLoaded);
		}
		
		log.info("ISeedKey plugin successfully loaded");
		
		saMetaInfo = new SecurityAccessMetaInfo();
		saMetaInfo.setEcuName(secAccess.GetECUName());
		saMetaInfo.setFileName(fileName);
		
		// Registers one SecurityAccessLevel per configured access type; determineSeedKeyLength
		// later picks the entry whose type equals securityLevel.
		Integer [] accessTypes = secAccess.GetConfiguredAccessTypes();
		for (int i = 0; i < accessTypes.length; i++)
		{
			int accessType = accessTypes[i];
			
			// These locals shadow the fields. They hold the algorithm's own lengths, which
			// are compared later with the service definitions.
			int seedLength = secAccess.GetSeedLength(accessType);
			int keyLength = secAccess.GetKeyLength(accessType);
			
			saMetaInfo.addSaLevel(new SecurityAccessLevel(accessType, seedLength, keyLength));
		}
		saMetaInfo.logMetaInfos(log);
	}
	
	/**
	 * Both primitives are created only to read their database definitions and are never executed
	 * here. Seed length comes from the first response of the seed request, key length from the
	 * write-key request; a length keeps its default when no parameter of type 28673 exists. For
	 * example, a 4-byte seed definition against an algorithm reporting 8 for the level throws
	 * DifferentSeedLengthInfo.
	 */
	private void determineSeedKeyLength() throws JobException
	{
		MCDDiagComPrimitive service = null;
		try 
		{
			service = mcdLink.createDiagComPrimitiveByName(getRequestSeedServiceShortName());
			MCDDbDiagComPrimitive dbService = service.getDbObject();
			MCDDbResponseParameters respParams = dbService.getDbResponses().getItemByIndex(0).getDbResponseParameters();
			for (int i = 0; i < respParams.getCount(); i++)
			{
				MCDDbResponseParameter param = respParams.getItemByIndex(i);
				// With several parameters of this type, the last one's byte length wins.
				if (param.getMCDParameterType() == 28673)
				{
					seedLength = (int) param.getByteLength(); 
				}
			}
			
			MCDDbRequestParameters dbReqParams = dbService.getDbRequest().getDbRequestParameters();
			// The level is the default value of the first request parameter for a single ECU job
			// and of the second otherwise.
			if (service instanceof MCDSingleEcuJob)
			{
				//1. Parameter: Security Access
				securityLevel = (int) dbReqParams.getItemByIndex(0).getDefaultValue().getUint32(); 
			}
			else
			{
				//2. Parameter: Security Access
				securityLevel = (int) dbReqParams.getItemByIndex(1).getDefaultValue().getUint32(); 
			}

			
			// Removed before the next primitive is created; resetting service to null keeps the
			// finally block from removing it a second time.
			mcdLink.removeDiagComPrimitive(service);
			service = null;
			service = mcdLink.createDiagComPrimitiveByName(getWriteKeyServiceShortName());
			dbService = service.getDbObject();
			MCDDbRequestParameters reqParams =  dbService.getDbRequest().getDbRequestParameters();
			for (int i = 0; i < reqParams.getCount(); i++)
			{
				MCDDbRequestParameter param = reqParams.getItemByIndex(i);
				if (param.getMCDParameterType() == 28673)
				{
					keyLength = (int) param.getByteLength(); 
				}
			}

			mcdLink.removeDiagComPrimitive(service);
			service = null;
			
			// saMetaInfo is set because checkPreConditions ran first; null here means the
			// algorithm does not configure this level.
			SecurityAccessLevel saLevel = saMetaInfo.getSaLevel(securityLevel);
			if (saLevel == null)
			{
				InternalJobException je = new InternalJobException(SecurityAccessErrorCode.SecAccessTypeNotAvailable);
				je.addVendorCodeDesc("Security access type 0x" + Integer.toHexString(securityLevel) + " not available in Algo DLL/JAR.");
				throw je;
			}
			
			if (seedLength != saLevel.getSeedLength())
			{
				throw new InternalJobException(SecurityAccessErrorCode.DifferentSeedLengthInfo);
			}
			if (keyLength != saLevel.getKeyLength())
			{
				throw new InternalJobException(SecurityAccessErrorCode.DifferentKeyLengthInfo);
			}
			
			log.info("Using security level: 0x" + Integer.toHexString(securityLevel).toUpperCase());
			log.info("Using SeedLength: " + seedLength);
			log.info("Using KeyLength: " + keyLength);
		
		} 
		catch (MCDException e) 
		{
			// MCD failures become InternalJobException, which executeJobTask reports as status 2.
			throw new InternalJobException(e.getError());
		}
		finally
		{
			// Removes a primitive that an exception left on the link (service is null once removed); a
			// failed removal is only logged.
			removePrimitive(service);
		}
	}
	
	

	/**
	 * Runs the seed request by name and returns the value of the first parameter of type 28673
	 * with data type 3 or 11, or null when there is none.
	 */
	private byte[] getSeedFromEcu() throws JobException
	{		
		MCDResult reqSeedResult = null;
		
		String step = "Security Access - Start Read Seed Bytes";
		log.info(step);
		try
		{
			reqSeedResult = comObject.executeService(getRequestSeedServiceShortName());
			
			lh.logServiceResponse(Level.INFO, reqSeedResult);
		}
		catch (NrcException ne)
		{
			Nrc nrc = ne.getEcuNrc();
			// NRC_UDS_37 is retried once after an 11 second wait by calling this method again with
			// retry set; a second NRC_UDS_37 throws FailedToReceiveSeed. Other NRCs propagate
			// unchanged to executeJobTask.
			if (nrc.equals(NegativeResponseCodesUds.NRC_UDS_37))
			{
				//retry once
				try
				{
					if (!retry)
					{
						log.info("Waiting 11 seconds before requesting a new seed");
						Thread.sleep(11000);
					}
				}
				catch (InterruptedException e) 
				{
					// The interrupt stops the job: no retry, and the thread keeps its interrupt status.
					Thread.currentThread().interrupt();
					retry = true;
				}
				if (!retry)
				{
					retry = true;
					return getSeedFromEcu();
				}
				else
				{
					throw new InternalJobException(SecurityAccessErrorCode.FailedToReceiveSeed);
				}
			}
			throw ne;
		}
		
		
		try
		{
			MCDResponseParameters respParams = reqSeedResult.getResponses().getItemByIndex(0).getResponseParameters();
			for (int i = 0; i < respParams.getCount(); i++)
			{
				MCDResponseParameter param = respParams.getItemByIndex(i);
				if (param.getMCDParameterType() == 28673)
				{
					MCDValue value = param.getValue();
					// A bytefield is returned as delivered, with no length check against
					// seedLength.
					if (value.getDataType() == 3)
					{
						return value.getBytefield();
					}
					// A uint32 is written big-endian at the start of a seedLength buffer, the rest
					// staying zero: seedLength 8 and value 0x12345678 give 12 34 56 78 00 00 00
					// 00. A seedLength below 4 makes putInt throw BufferOverflowException.
					if (value.getDataType() == 11)
					{
						ByteBuffer b = ByteBuffer.allocate(seedLength);
						b.putInt((int) value.getUint32());
						return b.array();
					}
				}
			}
		} 
		catch (MCDException e) 
		{
			throw new InternalJobException(e.getError());
		}

		return null;
	}
	
	
	/**
	 * Boxes the seed for ISeedKey and asks the algorithm for a key at securityLevel, passing null
	 * for two further arguments. Only KGRE_Ok is accepted. The first keyLength entries of
	 * ioKeyArray are copied out, so each must be filled, since unboxing a null Byte throws
	 * NullPointerException.
	 */
	private byte[] calculateKey(byte [] seed) throws MCDException, JobException
	{
		String step = "Security Access - Calculating Key from Seed";
		log.info(step);
		
		Byte [] iSeedArray = new Byte[seed.length];
		for (int i = 0; i < seed.length; i++) { iSeedArray[i] = seed[i]; } 
		Byte[] ioKeyArray = new Byte[keyLength];
		
		// Starts at 1 and is not read back; the returned key always has keyLength bytes.
		Parameter<Integer> oActualKeyArraySize = new Parameter<Integer>(1);
		
		ByteBuffer bb = ByteBuffer.allocate(seed.length).put(seed);
		bb.rewind();

		VKeyGenResultEx result = secAccess.GenerateKey(iSeedArray, securityLevel, null, null, ioKeyArray, oActualKeyArraySize);

		log.info("GenerateKeyExOpt returned: " + result);

		if (result != VKeyGenResultEx.KGRE_Ok)
		{
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "calculation of key was not successful: " + result);
		}
		
		// convert ioKeyArray to byte[] keyArray
		byte[] keyArray = new byte[keyLength];
		for (int i = 0; i < keyLength; i++) { keyArray[i] = ioKeyArray[i]; }
		return keyArray;
	}
	
	/**
	 * Fills every request parameter of type 28673 with the key and executes the primitive through
	 * comObject; an NRC from the ECU reaches executeJobTask's handler.
	 */
	private void writeKeyToEcu(MCDJobApi jobHandler, byte [] key) throws JobException
	{
		String step = "Security Access - Write Key Bytes to the ECU";
		log.info(step);

		MCDResult mcdResult = null;
		MCDDiagComPrimitive service = null;
		try
		{
			service = mcdLink.createDiagComPrimitiveByName(getWriteKeyServiceShortName());
			MCDRequestParameters reqParams = service.getRequest().getRequestParameters();
			for (int i = 0; i < reqParams.getCount(); i++)
			{
				MCDRequestParameter param = reqParams.getItemByIndex(i);
				if (param.getMCDParameterType() == 28673)
				{
					MCDValue value = param.createValue();
					if (value.getDataType() == 3)
					{
						value.setBytefield(key);
					}
					else if (value.getDataType() == 11)
					{
						// For a uint32 parameter the first four key bytes are read big-endian: key
						// 01 02 03 04 gives 0x01020304. A keyLength below 4 makes getInt throw
						// BufferUnderflowException.
						ByteBuffer b = ByteBuffer.allocate(keyLength);
						b.put(key).rewind();
						value.setUint32(b.getInt());
					}
					param.setValue(value);
				}
			}
			mcdResult = comObject.executeService(service);
			
			lh.logServiceResponse(Level.INFO, mcdResult);
		}
		catch (MCDException e)
		{
			throw new InternalJobException(e.getError());
		}	
		finally
		{
			// Removed on success and on error; a failed removal is only logged.
			removePrimitive(service);
		}
	}

	
	
	/**
	 * Every subclass reports JobClass.DiagJob.
	 */
	@Override
	public JobClass getJobClass()
	{
		return JobClass.DiagJob;
	}
	
	
	/**
	 * Key-sending service, used to read its definition in determineSeedKeyLength and to send the
	 * key in writeKeyToEcu.
	 */
	abstract public String getWriteKeyServiceShortName();
	
	/**
	 * Seed-request service, used to read its definition and again to request the seed in
	 * getSeedFromEcu.
	 */
	abstract public String getRequestSeedServiceShortName();
}
