/*
 * Defines fixed JobPosition constants, each pairing a number from 1 to 13 with a short name and a
 * description of one step of a flash job. The steps covered are seed and key handling, entering
 * the programming session, data block transfer, compatibility checking, input interpretation and
 * DLL loading. The class holds only these static values and has no behaviour of its own.
 */
package com.ixtatia.odxjobs.flash;

import com.ixtatia.odxjobs.common.JobPosition;

public final class CopFlashPos
{

	/**
	 * Numbers 1 and 2 cover the seed and H1 requests, and the remaining positions continue from 3
	 * without gaps.
	 */
	public static final JobPosition JobPosrequestSeed = new JobPosition(1,
			"requestSeed", "request of security seed");
	public static final JobPosition JobPosrequestH1 = new JobPosition(2,
			"requestH1", "request of H1 value");
	
	/**
	 * Flash Session IDs.
	 */
	public static final JobPosition FlashPosStartSessionProgramming = new JobPosition(3,
			"StartSessionProgramming", "setting ECU into programming Session");

	public static final JobPosition FlashPosSecurityAccessViaJob = new JobPosition(4,
			"SecurityAccessViaJob", "executing security access via security job");

	public static final JobPosition FlashPosDownloadDataBlockStartTransfer = new JobPosition(5,
			"DownloadDataBlockStartTransfer", "initiating data transfer of application");

	public static final JobPosition FlashPosDownloadDataBlockTransfer = new JobPosition(6,
			"DownloadDataBlockTransfer", "transfering data of application");

	public static final JobPosition FlashPosDownloadDataBlockTransferExit = new JobPosition(7,
			"DownloadDataBlockTransferExit", "ending data transfer of application");
	
	public static final JobPosition FlashPosCheckcompatibility = new JobPosition(8,
			"Checkcompatibility", "checks if all the SW and HW dependencys are fulfilled");

	public static final JobPosition FlashPosWriteSecurityKey = new JobPosition(9,
			"WriteSecurityKey", "sends the security key to the ECU");

	/**
	 * Number 10 requests the seed, and number 9 sends the key derived from it.
	 */
	public static final JobPosition FlashPosRequestSecuritySeed = new JobPosition(10,
			"RequestSecuritySeed", "requests the security seed from the ECU");
	
	public static final JobPosition FlashPosReadingInputParameter = new JobPosition(11,
			"ReadingInputParameter", "interpreting input parameter");
	
	public static final JobPosition FlashPosDllInit = new JobPosition(12,
			"DllInit", "loading DLLs");
	
	public static final JobPosition FlashPosCalculateKey = new JobPosition(13,
			"CalculateKey", "calculate the key for a given seed");
}
