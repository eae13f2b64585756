/*
 * Pairs an internal job error code with an ECU negative response code, or with an error code's
 * text when no ECU code applies.
 */
package com.ixtatia.odxjobs.common;

public class JobNrc {

	public static Nrc INVALID_NRC = new Nrc(-1,"not defined");
	/**
	 * Returned by getJobNrcForNrc when no entry matches; its error code 99 and Nrc code -1 mark
	 * the unmatched case.
	 */
	public static JobNrc UNKNOWN = new JobNrc(99,INVALID_NRC);
	
	public Nrc nrc;

	public int internalErrorCode;
	public String description;

	public JobNrc(int errorcode, Nrc nrc) {
		this.nrc = nrc;
		this.internalErrorCode = errorcode;
	}
	
	/**
	 * nrc stays null here, so getDescription and toString use the error code's message instead.
	 */
	public JobNrc(ErrorCode ec)
	{
		this.internalErrorCode = ec.getCode();
		this.description = ec.getMessage();
	}

	/**
	 * A set description wins over the Nrc's, so objects built from an ErrorCode never consult nrc
	 * here.
	 */
	public String getDescription() {
		if (description != null)
			return description;
		return nrc.getDescription();
	}

	public final static JobNrc getJobNrcForNrc(int nrc,
			JobNrc[] jobNrcs) {
		for (int x = 0; x < jobNrcs.length; x++) {
			if (jobNrcs[x].nrc.getCode() == nrc)
				return jobNrcs[x];
		}
		return UNKNOWN;
	}

	public final Nrc getEcuNrc() {
		return nrc;
	}

	public String toString() {
		return getClass().getSimpleName().concat(": ErrorCode: ")
				.concat(Integer.toString(this.internalErrorCode)).concat(", ")
				.concat(nrc != null ? nrc.toString() : String.valueOf(description));
	}
}
