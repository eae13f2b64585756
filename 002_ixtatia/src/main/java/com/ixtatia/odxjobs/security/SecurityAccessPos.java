/*
 * Defines the fixed JobPosition constants, each with a step number, short name and description,
 * that mark the stages of the security access job from start through writing the key or
 * fingerprint.
 */
package com.ixtatia.odxjobs.security;

import com.ixtatia.odxjobs.common.JobPosition;

/**
 * This class stores all possible job positions for the SecurityAccess job.
 * 
 */
public final class SecurityAccessPos {

	public final static JobPosition SecAccPosStart = new JobPosition(1, "JobStart", "Start of Security Access job");
	public final static JobPosition SecAccPosLoadAlgoJar = new JobPosition(2, "LoadAlgoJar", "Loading of Algo jar");
	/**
	 * Shares step number 2 with the jar position, so the number alone does not tell the two
	 * loaders apart.
	 */
	public final static JobPosition SecAccPosLoadAlgoDll = new JobPosition(2, "LoadAlgoDll", "Loading of Algo DLL");
	public final static JobPosition DetermineSeedAndKeyLength = new JobPosition(3, "DetermineSeedAndKeyLength", 
																				"Determine the seed and key length");
	public final static JobPosition SecAccPosGetSeed = new JobPosition(4, "GetSeed", "Get seed from ECU");
	public final static JobPosition SecAccPosCalcKey = new JobPosition(5, "CalculateKey", "Caluclate key from seed.");
	public final static JobPosition SecAccPosWriteKey = new JobPosition(6, "WriteKey", "Write key to ECU");
	/**
	 * Shares step number 6 with SecAccPosWriteKey.
	 */
	public final static JobPosition SecAccPosWriteFingerprint = new JobPosition(6, "WriteFingerprint", 
																				  "Write fingerprint to ECU");

}
