/*
 * Prepares an ECU for flashing: after TestMaxHexRequest.testMaxHex runs on the communication
 * object, the job optionally reads the active diagnostic information when the CheckEcuState input
 * is "Yes". It then runs Programming_Start unless that read found the programming session already
 * active. checkEcuState sets the fields ecuStateFBL and ecuStateFBLandProg, executeJobTask reads
 * them, and sucess feeds the Status output. Outputs are written before the work and again in a
 * finally block, so Status and DoVariantIdentification are set even when the job fails. On a 0x22
 * negative response, Check_Reprogramming_Preconditions_Start is run and its response is added to
 * the rethrown exception.
 */
package com.ixtatia.odxjobs.flash.uds;

import asam.d.MCDException;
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

import java.util.logging.Level;

/**
 * This is the preflash job for the Flashdata services.
 * It retrieves the ECU state and switches to programming session.
 * 
 * <p>Input parameters:</p>
 * <ul>
 *   <li>CheckEcuState</li> 
 * </ul>
 * 
 * <p>Output parameters:</p>
 * <ul>
 *   <li>Status</li>
 *   <li>DoVariantIdentification </li>
 * </ul>
 *
 */
public class PreFlash extends AbstractDiagJob {

	/**
	 * Both state flags stay false unless checkEcuState runs, so without a check the job always
	 * switches session and reports DoVariantIdentification as Yes.
	 */
	boolean ecuStateFBL;
	boolean ecuStateFBLandProg;
	boolean sucess;

	@Override
	public JobClass getJobClass() {
		return JobClass.DiagJob;
	}

	@Override
	public void executeJobTask() throws JobException {
		ecuStateFBL = false; // indicates whether the ECU is in the FBL
		ecuStateFBLandProg = false; // indicates already progseession
		sucess = false; // reported in the Status output parameter
		
		log.info("Jobversion: 1.0");
		try {
			
			TestMaxHexRequest.testMaxHex(comObject,log);	
			
			// Writes the failure text into Status early, so the outputs hold a value even if the
			// steps below throw.
			setJobStatus(sucess, !ecuStateFBL);
			
			try {
				// An MCDException while reading this parameter, or from checkEcuState, is only
				// logged, and the job continues with the flags it has.
				if(inputParams.getItemByName("CheckEcuState").getValue()
						.getValueAsString().equalsIgnoreCase("Yes")) {
					try {
						checkEcuState();
					} catch (JobException e){
						log.warning("unable to check state of ECU");
						lh.logException(Level.WARNING, e);
					}	
				}
			} catch (MCDException e) {
				log.info("unable to obtain ECU check state");
				lh.logException(Level.WARNING, e);
			} 		

			
			if(!ecuStateFBLandProg) {
				log.info("Switch to Programmingsession neccessary");
				// jump to FBL if needed
				switchToFBL();
			} else {
				log.info("Ecu is already in the correct session");	
			}

			sucess = true; // After everything has run, set success to true
		}
		finally {
			// Runs on every exit, so an exception thrown above leaves Status at the failure text
			// because sucess is still false.
			setJobStatus(sucess, !ecuStateFBL);
		}
	}

	private void switchToFBL() throws JobException {
		// Start time in milliseconds, turned into whole seconds below by integer division, e.g.
		// 2500 ms gives 2 s.
		long start = System.currentTimeMillis();
		// jump
		MCDResult result = null;
		try {
			result = this.comObject.executeService("Programming_Start");
			result = null;
			result = comObject.executeService("Programming_Start");
			// 25353: execution state of a successfully finished job
    		if(result.getResultState().getExecutionState() != 25353){
				JobException je = new InternalJobException(result.getError());
				je.addVendorCodeDesc("error while executing programming session");
				
				throw je;
			}
			
			try {
				// Any Status value other than "success" (ignoring case) fails the job; if the
				// lookup throws MCDException, the execution state check is the only test.
				if(result.getResponses().getItemByName("Status") != null){
					String v = result.getResponses().getItemByName("Status").getContainedResponseMessage().getValueAsString();
	    			
					if (!v.equalsIgnoreCase("success")){
						JobException je = new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR);
						je.addVendorCodeDesc("unable to access Programmingsession via session change job");
						
						throw je;
	    			}
				}
			} catch (MCDException e) {
				log.info("job has no response paramter using execution state instead");
			}
		} catch(NrcException ne) {
			// Only NRC 0x22 triggers the preconditions lookup; its response text, stripped of
			// newlines, is appended before the rethrow, and a failure of that lookup is only
			// logged at fine level.
			Nrc nrc = ne.getEcuNrc();
			if (nrc.equals(NegativeResponseCodesUds.NRC_UDS_22)) {
				log.info("retrive reason for unsuccessfull Programming Session request");
				try {
					MCDResult mr = comObject.executeService("Check_Reprogramming_Preconditions_Start");
					lh.logServiceResponse(Level.INFO, mr);
					ne.addVendorCodeDesc("possible reason: " + lh.getResponseParameterAsString(mr).replaceAll("\\n", ""));
				} catch(JobException ee) {
					log.fine("unable to get preconditions " + ee.getMessage());
				}
			}
			throw ne;
		} catch(JobException e) {
			// detect the negative response 7F 10 22 from the exception message
			if (e.getMessage().matches(".*7F 10 22.*")) {
				log.info("retrive reason for unsuccessfull Programming Session request");
				try {
					MCDResult mr = comObject.executeService("Check_Reprogramming_Preconditions_Start");
					lh.logServiceResponse(Level.INFO, mr);
					e.addVendorCodeDesc("possible reason: " + lh.getResponseParameterAsString(mr).replaceAll("\\n", ""));
				} catch(JobException ee) {
					log.fine("unable to get preconditions " + ee.getMessage());
				}
			}
			throw e;
		} catch (Exception e1) {
			// A failed session change leaves this method with its exception above, with the
			// preconditions added for 0x22; any other exception ends in a log line.
			log.info("Execution of progsession returned error " + e1.getMessage());
		}
		start = (System.currentTimeMillis() - start)/1000;
		log.info("ProgSession change:" + start + "s");
	}

	private void checkEcuState() throws JobException, MCDException {
		byte[] resultPdu;
		MCDResult result;

		log.info("Check if ECU is already in programming session");
		
		result = comObject.executeService("ActiveDiagnosticInformation_Read");
		resultPdu = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
		// The low nibble of byte 6 equal to 2 marks the programming session, e.g. 0x12 gives 2;
		// the low nibble of byte 3 equal to 1 marks the FBL.
		if ((resultPdu[6]&0xF) == 0x2) { 
			ecuStateFBLandProg = true; //ProgSession
		} else {
			ecuStateFBLandProg = false;
		}
		
		if((resultPdu[3] & 0xF) == 0x1) {
			ecuStateFBL = true;
		} else {
			ecuStateFBL = false;
		}
		
		log.info("ECU is in FBL:" + ecuStateFBL + " ECU is in Programmingsession:" + ecuStateFBLandProg);
	}

	/**
	 * DoVariantIdentification is Yes when the caller passes true, which executeJobTask does
	 * whenever ecuStateFBL is false.
	 */
	private void setJobStatus(boolean sucessful, boolean variantIdentificationNeccessary) throws InternalJobException
	{
		try {
			String msg = null;
			
			if(sucessful)
				msg = "success";
			else
				msg = "unable to jump to Programmingsession";

			
			MCDResponseParameter status = responseParameters.getItemByName("Status");
	
			MCDValue value = jobApi.createValue(14);
		    value.setUnicode2string(msg);	
		    
		    status.setValue(value);
		    
		    MCDResponseParameter ret = responseParameters.getItemByName("DoVariantIdentification");
			
			MCDValue retvalue = jobApi.createValue(1);
			if (variantIdentificationNeccessary)
				retvalue.setAsciistring("Yes");
			else 
				retvalue.setAsciistring("No");
		    
		    ret.setValue(retvalue);
		} catch (MCDException e) {
			// Any MCDException here becomes FailedToSetOutputParameter; when thrown from the
			// finally block, it replaces any exception already leaving executeJobTask.
			log.severe(SecurityAccessErrorCode.FailedToSetOutputParameter.getMessage());
			throw new InternalJobException(SecurityAccessErrorCode.FailedToSetOutputParameter);
		}
	}
	
	
	
}
