/*
 * Declares the operations used to program one logical block over a diagnostic connection.
 * readDiagnosticVariant identifies the ECU, and readFingerprintShadow and retriveResumeAddress
 * take a block index. The others initiate a block, request a download, transfer data, exit the
 * transfer and install a block. Every method may throw JobException, and several also throw
 * MCDException from the diagnostic layer.
 */
package com.ixtatia.odxjobs.flash.ofr.flashJob;

import asam.d.MCDException;

import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.flash.ofr.cfg.DiagVariant;
import com.ixtatia.odxjobs.flash.ofr.stateMachine.StateMachineOfr;
import com.softing.dts.DtsDbFlashDataBlock;

import java.math.BigInteger;

public interface BlockFlashJob {
	
	/**
	 * Interface fields are implicitly public static final, so this is a constant null; the
	 * identified variant is held by OFR_Service_Impl (getActiveDiagVariant).
	 */
	public DiagVariant activeDiagVariant = null;
	
	public void readDiagnosticVariant() throws JobException, MCDException;
	public void blockInitiate(byte operation, byte method, byte[] ref, long address) throws JobException, MCDException;
	public StateMachineOfr.ReprogrammingState readFingerprintShadow(int blockIndex) throws JobException, MCDException;
	public BigInteger retriveResumeAddress(int blockIndex, int retryCounter) throws JobException;
	public int requestDownload(BigInteger base, long p, byte b) throws JobException;
	public void transferData(byte[] data, byte block) throws JobException;
	public void requestTransferExit() throws MCDException, JobException;
	public void blockInstall(DtsDbFlashDataBlock dtsBlock, byte success) throws MCDException, JobException;
	

}
