/*
 * Declares the operations a master OFR flash job offers to drive ECU reprogramming, from
 * diagnostic-variant and session setup through unlocking, shadow reads, block initiation and
 * fail-safe control to activation and cleanup. The interface fixes no call order. Only
 * preCheckProgrammingDependencies may throw any checked Exception; the other methods are limited
 * to MCDException and JobException.
 */
package com.ixtatia.odxjobs.flash.ofr.master;

import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDResponseParameters;

import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.flash.ofr.FlashSessionWrapper;
import com.ixtatia.odxjobs.flash.ofr.stateMachine.StateMachineOfr;

import java.util.ArrayList;

public interface MasterOfrFlashJobInterface {
	
	public void readDiagnosticVariant() throws JobException, MCDException;
	
	public void changeDiagnosticSession(String session) throws MCDException, JobException;
	
	public void preCheckProgrammingDependencies(MCDJobApi jobApi, MCDResponseParameters responceParameters, ArrayList<FlashSessionWrapper> mastersessions) throws Exception;
	
	public void unlockEcuJar() throws JobException;
	
	public byte[] softwareVersionInformationShadow_Read() throws MCDException, JobException;
	
	public void updateCleanup() throws MCDException, JobException;
	
	/**
	 * The result is a ReprogrammingState rather than raw fingerprint bytes, and the caller
	 * supplies the expected fingerprint size.
	 */
	public StateMachineOfr.ReprogrammingState readFingerprintShadow(int fingerprintSize) throws JobException, MCDException;
	
	public void blockInitiate(byte blockId) throws JobException, MCDException;
	
	public void communicationControtl(boolean disable) throws MCDException, JobException;
	
	public void setDtcSettingMode(boolean disable) throws MCDException, JobException;
	
	public void controlFaileSafeStart() throws MCDException, JobException;
	
	public void controlFaileSafeStop() throws MCDException, JobException;
	
	public void activateSoftware() throws MCDException, JobException;
	
}
