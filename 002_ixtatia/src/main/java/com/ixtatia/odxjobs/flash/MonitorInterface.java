/*
 * Declares a monitor for a flash run: startMonitor takes the request parameters, job API, logical
 * link, flash job and flash session, and the write methods receive a SWIL chunk, a flash data
 * block, a segment or raw transfer bytes.
 */
package com.ixtatia.odxjobs.flash;

import asam.d.MCDDbFlashSegment;
import asam.d.MCDDbFlashSession;
import asam.d.MCDFlashJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequestParameters;

import com.softing.dts.DtsDbFlashDataBlock;

/*
 * Interface for JobMonitor
 */
public interface MonitorInterface {

	void startMonitor(	final MCDRequestParameters reqParams,
	                            final MCDJobApi jobsapi,
	                            final MCDLogicalLink logLinkHandle,
	                            final MCDFlashJob flashJob,
	                            final MCDDbFlashSession session);
	
	void writeSwil(long startAddress, byte[] data, int checksum, boolean finished);
	
	void writeBlock(DtsDbFlashDataBlock block);
	
	void writeSegment(MCDDbFlashSegment segment);
	
	void writeTransferdata(byte [] transferData);

	void finishFlashProcedure();
}
