/*
 * Declares the operations for flashing one logical block, from block initiation and
 * fingerprint-shadow reading through download requests and data transfer to installation.
 */
package com.ixtatia.odxjobs.flash.ofr.flashJob;

import asam.d.MCDException;

import com.ixtatia.odxjobs.exception.JobException;

public interface BlockFlashJob_Manager
{

	public void initiateBlock();	
	
	public void readFingerprintShadow();		
	
	public void requestDownload();
	
	public void transferData() throws JobException;
	
	public void requestTransferExit() throws MCDException, JobException;
	
	public void installBlock() throws MCDException, JobException;
	
}
