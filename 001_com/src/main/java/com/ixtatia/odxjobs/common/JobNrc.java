package com.ixtatia.odxjobs.common;

/**
 * Represents an Negative Response Code as it is used for the {@link Job}
 * 
 * 
 */
public class JobNrc {

	public Nrc nrc;
	public int internalErrorCode;

	public String description;

	public static final Nrc INVALID_NRC = new Nrc(-1, "not defined");

	/**
	 * Fallback with internal code 99 and NRC code -1 when no list entry matches.
	 */
	public static final JobNrc UNKNOWN = new JobNrc(99, INVALID_NRC);

	public JobNrc(int errorcode, Nrc nrc) {
		this.nrc = nrc;
		this.internalErrorCode = errorcode;
	}

	/**
	 * Leaves nrc null; getDescription and toString then give the message instead.
	 */
	public JobNrc(ErrorCode ec) {
		this.internalErrorCode = ec.getCode();
		this.description = ec.getMessage();
	}

	public String getDescription() {
	    // A set description takes precedence over the NRC's own text.
	    if (description != null) {
	        return description;
	    }
		return nrc.getDescription();
	}

	/**
	 * Returns the entry of the given list with the given NRC, or UNKNOWN
	 */
	public static final JobNrc getJobNrcForNrc(final int nrc, JobNrc[] jobNrcs) {
		// Linear scan; the first entry with a matching code wins.
		for (int x = 0; x < jobNrcs.length; x++) {
			if (jobNrcs[x].nrc.getCode() == nrc) {
				return jobNrcs[x];
			}
		}
		return UNKNOWN;
	}

	public final Nrc getEcuNrc() {
		return this.nrc;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName().concat(": ErrorCode: ").concat(Integer.toString(internalErrorCode)).concat(", ").concat(nrc != null ? nrc.toString() : String.valueOf(description));
	}

}
