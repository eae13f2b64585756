/*
 * Checks flash content on the ECU against the checksums stored in flash sessions. executeJobTask
 * builds the flash configuration and resolves each input flash key to a session wrapped with the
 * logical-block table. validateCheckSums then runs a Verify_Memory_Content_Start service per
 * session and writes one CrcValidities element holding the block id and a result text. The
 * sessions field must be filled before validateCheckSums runs, because that method iterates it.
 * MCD failures become an InternalJobException carrying the MCD error; other failures are wrapped
 * whole.
 */
package com.ixtatia.odxjobs.flash.uds.flashEngine;

import asam.d.MCDDbFlashSession;
import asam.d.MCDDbFlashSessions;
import asam.d.MCDException;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.ErrorCode;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.SymbolicService;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.utils.Converter;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.flash.cfg.FlashConfigHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.logging.Level;

public class MCD3_CompareCrcs extends AbstractDiagJob {
  ArrayList<FlashSessionWrapper> sessions;
  ErrorCode sessionNotFound = new ErrorCode(1,"Unable to find flashsession");
  ErrorCode verfy = new ErrorCode(3, "Verify memory content");
  FlashConfigHelper fh;
  MCDResponseParameter status;
  
  /**
   * find MCDdbFlashSession by key
   * 
   * @param key flashkey
   * @return the corresponding session
   * @throws MCDException
   */
  public MCDDbFlashSession getSessionForKey (String key) throws MCDException, InternalJobException {
    MCDDbFlashSessions flashSessions = this.mcdLink.getDbObject().getDbLocation().getDbFlashSessions();
    // Flash keys are compared case-insensitively, and the first session in database order wins.
    for (int i = 0; i < flashSessions.getCount(); i++) {
      if (flashSessions.getItemByIndex(i).getFlashKey().equalsIgnoreCase(key)) {
        return flashSessions.getItemByIndex(i);
      }
    }
    throw new InternalJobException(sessionNotFound, "The Session with name " + key + " was not found");
  }

  /**
   * Picks the MCD data type from the runtime class of the value; any other class, such as Long,
   * returns null.
   */
  public <T> MCDValue createValue (T value) throws MCDException {
    MCDValue mcdValue = null;
    // data types: 14 unicode string, 11 uint32, 3 byte field
    if (value instanceof String) {
      mcdValue = this.jobApi.createValue(14);
      mcdValue.setUnicode2string((String) value);
    }
    if (value instanceof Integer) {
      mcdValue = this.jobApi.createValue(11);
      mcdValue.setUint32((Integer)value);
    }
    if (value instanceof byte[]) {
      mcdValue = this.jobApi.createValue(3);
      mcdValue.setBytefield((byte[])value);
    }    
    return mcdValue;
  }

  public void validateCheckSums () throws JobException, Exception {
    MCDResponseParameter resp = this.responseParameters.getItemByName("CrcValidities");
    for (FlashSessionWrapper w: this.sessions) {
       String responseValue = "";
       this.log.info("Validate checksum of Logical Block:"+w);
       // The CrcValidities element is added before the service runs, so a session whose
       // verification fails still gets an entry.
       MCDResponseParameters responseParameter = resp.getParameters().addElement().getParameters();
       // A session without a block-table entry throws here, outside the try, which ends the whole
       // job instead of recording a result for this block.
       int blockId = w.getLogicalblockId();
       responseParameter.getItemByName("logicalBlock").setValue(this.createValue(blockId));
       try {
          SymbolicService verifyMemoryService = null;          
          verifyMemoryService = new SymbolicService("Verify_Memory_Content_Start", this.comObject);
          verifyMemoryService.addParamterR("Logical_Block_Number",blockId);
          byte[] crc = w.getChecksum();
          this.log.fine("Using CRC " + Converter.getByteArrayAsString(crc));
          if(crc!=null) {
              // The first four checksum bytes are read big-endian as a signed int and masked to an
              // unsigned long; for example, bytes FF 00 00 01 give 4278190081 instead of
              // -16777215. A checksum shorter than four bytes throws and is reported as a service
              // error.
              verifyMemoryService.addParamterR("CRC_Values", ByteBuffer.wrap(crc).getInt() & 0xffffffffL);
              verifyMemoryService.execute();
              // Failure flags are checked in this order, so a general or read/write failure is
              // reported as an ECU internal error ahead of a CRC mismatch. Only when no flag says
              // failed is the CRC reported equal.
              if (verifyMemoryService.checkParamter("Check_Verification_Failed_General_Failure", "failed")) {
	          	 responseValue = "ecu internal error";
	          } else if (verifyMemoryService.checkParamter("Read_Write_Memory_Failure", "failed")) {
	          	 responseValue = "ecu internal error";
	          } else if (verifyMemoryService.checkParamter("CRC_Check_Failed", "failed")) {
	          	 responseValue = "crc unequal";
	          } else {
	          	 responseValue = "crc equal";
	          }
          }
          else {
              responseValue = "no crc found in flashfile";
          }
       } catch (Exception e) {
          // Service errors are logged and stored as this block's result, so the loop continues
          // with the next session.
          this.lh.logException(Level.INFO, e);
          responseValue = "error while executing Service";
       }
       responseParameter.getItemByName("checkResult").setValue(this.createValue(responseValue));
    }
  }
  
  @Override
  public void executeJobTask() throws JobException {

    try {
      this.fh = new FlashConfigHelper(this.inputParams,this.apiJobObject,this.mcdLink,this.log);
      this.sessions = new ArrayList<FlashSessionWrapper>();
      this.status = this.responseParameters.getItemByIndex(0);
      MCDRequestParameters keys = this.inputParams.getItemByName("flashKeys").getParameters();
      long count = keys.getCount();
      // An empty flashKeys list is rejected before any session lookup or service call.
      if(count == 0) {
        throw new InternalJobException(OdxJobErrorCodes.ErrorPARAMETER_NOT_FOUND,
                "Parameter flashkeys is empty");
      }
      for(long x = 0; x < count; x++) {
        // Each flashKeys element holds its key as the value of its first sub-parameter.
        String flashKey = keys.getItemByIndex(x).getParameters().getItemByIndex(0).getValue().getValueAsString();
        // Every wrapper shares the same block table from the flash configuration. An unknown key
        // throws here and stops the job before any verification runs.
        FlashSessionWrapper wrapper = new FlashSessionWrapper (getSessionForKey(flashKey), this.fh.fc.getBlockTable().getLogicalBlock());
        log.info("Session found:" + wrapper.toString());
        this.sessions.add(wrapper);
      }
      validateCheckSums();      
    } catch (MCDException e) {
      throw new InternalJobException(e.getError());
    } catch (Exception e) { 
      throw new InternalJobException(e);
    }
   
  }

  @Override
  public JobClass getJobClass() {
    return JobClass.DiagJob;
  }
}
