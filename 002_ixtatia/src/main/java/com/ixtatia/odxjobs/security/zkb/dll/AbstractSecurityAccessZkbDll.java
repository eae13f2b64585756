/*
 * Runs a seed-and-key security access on an ECU, using a native algorithm library named by the
 * job's single code information entry. executeJobTask first calls checkPreConditions to load the
 * library and record its access types. It then calls determineSeedKeyLength to take the level and
 * lengths from the ODX services and match them against the library, then getSeedFromEcu, and then
 * calculateKey and writeKeyToEcu unless the seed is all zero. jobStatus becomes 0 on success and 1
 * only when the ECU answers the key with NRC_UDS_35. setJobStatus, run from a finally block,
 * writes its text to the first response parameter.
 */
package com.ixtatia.odxjobs.security.zkb.dll;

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
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.Nrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.utils.Converter;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.ixtatia.odxjobs.security.SecurityAccessErrorCode;
import com.ixtatia.odxjobs.security.SecurityAccessLevel;
import com.ixtatia.odxjobs.security.SecurityAccessMetaInfo;
import com.ixtatia.odxjobs.security.SecurityAccessPos;
import com.ixtatia.odxjobs.security.dll.SecAccessDllLoader;
import com.ixtatia.security.interfaces.ISeeKeyDll;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.logging.Level;

public abstract class AbstractSecurityAccessZkbDll extends AbstractDiagJob {

	/**
	 * Set by the first NRC_UDS_37 retry or by an interrupted wait, and never reset, so a further
	 * NRC_UDS_37 on this instance fails the job.
	 */
	private boolean retry = false;
	/**
	 * Per job instance, so jobs running at the same time keep their own values; these initial
	 * values hold only until determineSeedKeyLength writes them.
	 */
	private int seedLength = 8;
	private int keyLength = 4;
	/**
	 * Replaced in determineSeedKeyLength and passed as the access type to both the library lookup
	 * and GenerateKeyExOpt.
	 */
	private int securityLevel = 17;
	
	private ISeeKeyDll secAccess;
	/**
	 * Holds the library's name, the file name and the per-access-type seed and key lengths;
	 * determineSeedKeyLength reads it for the consistency check.
	 */
	private SecurityAccessMetaInfo saMetaInfo;
	/* jobStatus:
	 * 0 = success
	 * 1 = failed (wrong key)
	 * 2 = failed (communication error) */
	private int jobStatus = 2;
			
	@Override
	public void executeJobTask() throws JobException 
	{

		try{		
			
			setJobPosition(SecurityAccessPos.SecAccPosLoadAlgoDll);
			
			checkPreConditions();
			
			setJobPositionEnd(SecurityAccessPos.SecAccPosLoadAlgoDll);
			setJobPosition(SecurityAccessPos.DetermineSeedAndKeyLength);
			
			determineSeedKeyLength();
			
			setJobPositionEnd(SecurityAccessPos.DetermineSeedAndKeyLength);
			setJobPosition(SecurityAccessPos.SecAccPosGetSeed);
			
			byte[] seed = getSeedFromEcu();	
												
			setJobPositionEnd(SecurityAccessPos.SecAccPosGetSeed);
			
			log.info(new StringBuilder("Received seed from ECU: ").append(Converter.getByteArrayAsString(seed)).toString());
			
			// Only the first seedLength bytes are inspected; when all of them are zero, the key
			// steps are skipped and jobStatus is set to 0.
			boolean ecuUnlocked = true;
			
			if(seed != null)
			{
				
				// an all-zero seed means the ECU is already unlocked
				for (int i = 0; i < seedLength; i++)
				{
					if (seed[i] != 0)
					{
						ecuUnlocked = false;
						break;
					}
				}	
				
				if(ecuUnlocked)
				{
					jobStatus = 0; 
					log.info("ECU already unlocked");
				}
				
			}
			else
			{
				// No seed parameter was found: this returns without touching jobStatus, and the
				// finally block still reports it.
				return;
			}
			
			if(!ecuUnlocked)
			{
				
				setJobPosition(SecurityAccessPos.SecAccPosCalcKey);
				byte[] key = calculateKey(seed);
				log.fine(new StringBuilder("Calculated key: ").append(Converter.getByteArrayAsString(key)).toString());
				setJobPositionEnd(SecurityAccessPos.SecAccPosCalcKey);
				setJobPosition(SecurityAccessPos.SecAccPosWriteKey);
				writeKeyToEcu(jobApi, key);
				setJobPositionEnd(SecurityAccessPos.SecAccPosWriteKey);				
				
				jobStatus = 0; 
			}
			
			
		}catch(Exception e)
		{
			// Any Exception is logged here and not rethrown; the outcome reaches the caller only
			// through the status output parameter.
			lh.logException(Level.SEVERE, e);
		}
		finally
		{
			setJobStatus();
		}	
				
	}	
	
	private void setJobStatus()
	{
		try
		{
			String msg = null;
			// A jobStatus other than 0, 1 or 2 leaves msg null, and that null is passed on to
			// setUnicode2string.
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
			}
			
			log.fine(new StringBuilder("Setting job output parameter to: ").append(msg).toString());
	
			MCDResponseParameter status = responseParameters.getItemByIndex(0);
			MCDValue value = jobApi.createValue(14);		
			value.setUnicode2string(msg);
			status.setValue(value);		
		}
		catch(MCDException e)
		{
			log.severe(SecurityAccessErrorCode.FailedToSetOutputParameter.getMessage());
		}		
		
	}
	
	private void checkPreConditions() throws JobException, MCDException
	{
		MCDDbJob dbJob = (MCDDbJob) apiJobObject.getDbObject();
		MCDDbCodeInformations codeInfos = dbJob.getDbCodeInformations();
		
		// The job's database object must list exactly one code information entry; zero or several
		// are rejected before any library is loaded.
		if(codeInfos.getCount() < 1)
			throw new InternalJobException(SecurityAccessErrorCode.NoDllAvailable);
		else if (codeInfos.getCount() > 1)
			throw new InternalJobException(SecurityAccessErrorCode.TooManyDllsAvailable);
		
		String dllFileName = codeInfos.getItemByIndex(0).getCodeFile();	

		// The library file name gets the ECU short name and an underscore in front, so ECU E1 with
		// code file a.dll is looked up as E1_a.dll under the storage path.
		String prefix = getEcuShortName().concat("_");
		
		secAccess = SecAccessDllLoader.loadSecurityAccessDll(dllFileName, prefix);	
		
		
		if(secAccess != null)
		{
			saMetaInfo = new SecurityAccessMetaInfo();
			saMetaInfo.setEcuName(secAccess.GetECUName());
		}
		else
		{	
			throw new InternalJobException(SecurityAccessErrorCode.DllCouldNotBeLoaded);
		}
		
		saMetaInfo.setFileName(dllFileName);
		
		// The library is given a buffer of 30 ints for its access types, and it returns their
		// count.
		IntBuffer accessTypesBuf = IntBuffer.allocate(30);
		Integer noAccessTypes = secAccess.GetConfiguredAccessTypes(accessTypesBuf);
		
		if(accessTypesBuf.capacity() < noAccessTypes)
		{
			log.severe("insufficient buffer size.");
		}
		
		accessTypesBuf = accessTypesBuf.compact();
				
		for(int i = 0; i < noAccessTypes; i++)
		{
			int accessType = accessTypesBuf.get(i);
			// These locals shadow the fields; the per-type lengths come from the DLL and
			// leave the fields untouched.
			int seedLength = secAccess.GetSeedLength(accessType);
			int keyLength = secAccess.GetKeyLength(accessType);	
			
			saMetaInfo.addSaLevel(new SecurityAccessLevel(accessType, seedLength, keyLength));			
		}		
		
        saMetaInfo.logMetaInfos(log); 		
					
	}
	
	private void determineSeedKeyLength() throws JobException
	{		
		MCDDiagComPrimitive service = null;	
		
		try 
		{			
			service = mcdLink.createDiagComPrimitiveByName(getRequestSeedServiceShortName());			
	
			MCDDbDiagComPrimitive dbService = service.getDbObject();
			
			MCDDbResponseParameters respParams = dbService.getDbResponses().getItemByIndex(0).getDbResponseParameters();	
			
			// If several parameters have type 28673, the last one sets seedLength; if none does,
			// seedLength keeps its previous value.
			for(int i = 0; i < respParams.getCount(); i++)
			{
				MCDDbResponseParameter param = respParams.getItemByIndex(i);
				if(param.getMCDParameterType() == 28673)
				{
					seedLength = (int)param.getByteLength();				
				}	
			}			
		
			MCDDbRequestParameters dbReqParams = dbService.getDbRequest().getDbRequestParameters();		
			// The level is the default of request parameter index 1, read as Uint32 and cast to
			// int; a default of 0x11 makes securityLevel 17.
			securityLevel = (int) dbReqParams.getItemByIndex(1).getDefaultValue().getUint32();	
				
			mcdLink.removeDiagComPrimitive(service);
			service = null;
			
			service = mcdLink.createDiagComPrimitiveByName(getWriteKeyServiceShortName());
			
			MCDDbRequestParameters reqParams =  service.getDbObject().getDbRequest().getDbRequestParameters();
			
			// The key length is taken the same way from the write key service's request
			// parameters, with the last type 28673 match winning.
			for(int i = 0; i < reqParams.getCount(); i++)
			{
				MCDDbRequestParameter param = reqParams.getItemByIndex(i);
				if(param.getMCDParameterType() == 28673)
				{
					keyLength = (int)param.getByteLength();				
				}	
			}	

			mcdLink.removeDiagComPrimitive(service);
			service = null;
			
			// The ODX level must be one the library reported, and the seed and key lengths must
			// equal the library's; for example, an ODX seed length of 8 against a library value of
			// 4 throws DifferentSeedLengthInfo.
			SecurityAccessLevel saLevel = saMetaInfo.getSaLevel(securityLevel);
			
			if(saLevel == null)
			{	
				
				JobException je = new InternalJobException(SecurityAccessErrorCode.SecAccessTypeNotAvailable);
				je.addVendorCodeDesc(new StringBuilder("Security access type 0x").append(Integer.toHexString(securityLevel)).append(" not available in Algo DLL/JAR.").toString());
				jobStatus = 2;
				throw je;
			}
			
			if(seedLength != saLevel.getSeedLength())
			{
				throw new InternalJobException(SecurityAccessErrorCode.DifferentSeedLengthInfo);
			}
			if(keyLength != saLevel.getKeyLength())
			{
				throw new InternalJobException(SecurityAccessErrorCode.DifferentKeyLengthInfo);
			}
			
			log.info(new StringBuilder("Using security level: 0x").append(Integer.toHexString(securityLevel).toUpperCase()).toString());	
			log.info(new StringBuilder("Using SeedLength: ").append(seedLength).toString());	
			log.info(new StringBuilder("Using KeyLength: ").append(keyLength).toString());		
		} 
		catch (MCDException e) 
		{
			jobStatus = 2;
			throw new InternalJobException(e.getError());
		}		
		finally
		{
			// Removes a primitive that an exception left on the link (service is null once removed); a
			// failed removal is only logged.
			removePrimitive(service);
		}
		
	}
	
	private byte[] getSeedFromEcu() throws JobException 
	{		
		MCDResult reqSeedResult = null;			
		String step = "Security Access - Start Read Seed Bytes";
		log.info(step);
		
		try 
		{				
			try
			{
				// Only NRC_UDS_37 is handled here: the request is repeated once after an 11 second
				// wait. Any other NRC is rethrown.
				reqSeedResult = comObject.executeService(getRequestSeedServiceShortName(), false);
				lh.logServiceResponse(Level.INFO, reqSeedResult);
			}
			catch(NrcException ne)
			{
				Nrc nrc = ne.getEcuNrc();
				if(nrc.equals(NegativeResponseCodesUds.NRC_UDS_37))
				{			
				  try { 
					  if(!retry)
					  {
						  log.info("Waiting 11 seconds before requesting a new seed");
						  // An interruption stops the job: no retry, and the thread keeps its
						  // interrupt status.
						  Thread.sleep(11 * 1000);					 
					  }
				     }
				  catch(InterruptedException e
				    ) { Thread.currentThread().interrupt(); retry = true; }
				  
				  if(!retry)
				  {				 
					retry = true;
					// The recursive call runs with retry already true, so at most one repeat
					// happens and a second NRC_UDS_37 ends in FailedToReceiveSeed.
					return getSeedFromEcu();
				  }
				  jobStatus = 2;
				  throw new InternalJobException(SecurityAccessErrorCode.FailedToReceiveSeed);
				}
				throw ne;
			}
			
			// Only the first response is searched; the first parameter of type 28673 with data
			// type 3 or 11 supplies the seed.
			MCDResponseParameters respParams  = reqSeedResult.getResponses().getItemByIndex(0).getResponseParameters();
			
			for(int i = 0; i < respParams.getCount(); i++)
			{
				MCDResponseParameter param = respParams.getItemByIndex(i);
				
				if(param.getMCDParameterType() == 28673)
				{
					MCDValue value = param.getValue();
					
					if(value.getDataType() == 3)
					{
						return value.getBytefield();					
					}
					else if(value.getDataType() == 11)
					{
						// Data type 11 is written big-endian into seedLength bytes: with
						// seedLength 8, 0x12345678 gives 12 34 56 78 00 00 00 00, and a seedLength
						// below 4 makes putInt throw BufferOverflowException.
						ByteBuffer b = ByteBuffer.allocate(seedLength);
						b.putInt((int)value.getUint32());
						return b.array();
					}
				}		
			}	
	
		} catch (MCDException e) 
		{
			jobStatus = 2;
			throw new InternalJobException(e.getError());
		}		
			
		return null;
		
	}
	
	protected byte[] calculateKey(byte[] seed) throws MCDException, JobException 
	{				
		String step = "Calculating Key from Seed";
		log.info(step);
		
		log.info("calling GenerateKeyExOpt()");
		
		// The seed is copied into exactly seedLength bytes; a shorter seed is zero-padded at the
		// end, and a longer one makes put throw BufferOverflowException.
		ByteBuffer iSeedArray = ByteBuffer.allocate(seedLength);
		iSeedArray.put(seed);
		iSeedArray.rewind();
		
		// The key buffer holds keyLength zero-filled bytes, and its full capacity is passed as the
		// key size limit.
		ByteBuffer ioKeyArray = ByteBuffer.allocate(keyLength);
		
		IntBuffer oActualKeyArraySize = IntBuffer.allocate(1);
		
		// The seed buffer, the securityLevel found by determineSeedKeyLength and the key buffer,
		// each with its capacity, are handed to the library; only a return value of 0 counts as
		// success.
		int result = secAccess.GenerateKeyExOpt(iSeedArray, iSeedArray.capacity(), 
			securityLevel, null, null,
			ioKeyArray, ioKeyArray.capacity(), oActualKeyArraySize);
		
		String res = null;
		switch(result)
		{
			case 1 : 
					res  = "BufferToSmall";
					break;
					
			case 0: 
				res = "Ok";
				break;
				
			case 2:
				res = "SecurityLevelInvalid";
				break;
				
			case 4:	
				res = "UnspecifiedError";
				break;
				
			case 3:
				res  = "VariantInvalid";
				break;
				
			default:
				res = "unknown return code";
		}		
		
		
		
		log.fine(new StringBuilder("GenerateKeyExOpt returned: ").append(result).append(" = ").append(res).toString());		
		
		if(result != 0)
		{			
			
			JobException je = new InternalJobException(SecurityAccessErrorCode.FailedToCalculateKey);
			je.addVendorCodeDesc(new StringBuilder("Return code from GenerateKeyExOpt: ").append(res).toString());
			throw je;
		}
		else
		{
		
			ioKeyArray.rewind();
			return ioKeyArray.array();
			
		}		
	}
	
	private void writeKeyToEcu(MCDJobApi jobHandler, byte[] key) throws JobException
	{
		log.info("Security Access - Write Key Bytes to the ECU");	
		
		MCDDiagComPrimitive service = null;
		try 
		{			
			
			service = mcdLink.createDiagComPrimitiveByName(getWriteKeyServiceShortName());
			
			MCDRequestParameters reqParams = service.getRequest().getRequestParameters();
			
			for(int i = 0; i < reqParams.getCount(); i++)
			{
				MCDRequestParameter param = reqParams.getItemByIndex(i);
				// Each request parameter of type 28673 gets the key, as a byte field for data type
				// 3 or as Uint32 for data type 11; for any other data type the value is set as
				// created.
				if(param.getMCDParameterType() == 28673)
				{
					MCDValue value = param.createValue();
					if(value.getDataType() == 3)
					{
						value.setBytefield(key);						                          
					}
					else if(value.getDataType() == 11)
					{
						// Reads the first four key bytes big-endian, so key 0A 0B 0C 0D gives
						// 0x0A0B0C0D; keyLength must be at least 4 and at least key.length.
						ByteBuffer b = ByteBuffer.allocate(keyLength);
						b.put(key).rewind();
						value.setUint32(b.getInt());
					}			
					
					param.setValue(value);
				}	
			}			

			try
			{
				MCDResult mcdResult = comObject.executeService(service, false);
				lh.logServiceResponse(Level.INFO, mcdResult);			
			}
			catch(NrcException ne)
			{
				Nrc nrc = ne.getEcuNrc();
				// NRC_UDS_35 marks a rejected key (status 1), and any other NRC counts as a
				// communication failure; in both cases the NRC is rethrown to executeJobTask.
				if(nrc.equals(NegativeResponseCodesUds.NRC_UDS_35))
				{
					jobStatus = 1;
				}	
				else
				{
					jobStatus = 2;
				}
				throw ne;
			}		
			
		} catch (MCDException e) 
		{
			jobStatus = 2;
			throw new InternalJobException(e.getError());
		}		
		finally
		{
			// Removed on success and on error; a failed removal is only logged.
			removePrimitive(service);
		}
	}
	
	/**
	 * Gets the short name of the Write Key service.
	 * @return string representation of the short name
	 */
	public abstract String getWriteKeyServiceShortName();
	/**
	 * Gets the short name of the Request Seed service.
	 * @return string representation of the short name
	 */
	public abstract String getRequestSeedServiceShortName();	
	
	/**
	 * Gets the job class.
	 * @return job class DiagJob
	 */
	@Override
	public JobClass getJobClass()
	{
		return JobClass.DiagJob;
	}	

				
}
