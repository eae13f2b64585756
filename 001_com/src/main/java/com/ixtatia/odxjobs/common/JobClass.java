package com.ixtatia.odxjobs.common;

/**
 * Represents all the different kinds of Diag Job once can define
 * 
 */
public enum JobClass {

	Reserved, DiagJob, ReprogrammingJob, CoOpReprogrammingJob, CebasJob, ProtocolJob, Invalid;

	@Override
	public String toString() {
		// For example, DiagJob prints "JobClass: 1 = DiagJob". Reordering the constants changes
		// the printed numbers.
		return getClass().getSimpleName().concat(": ").concat(Integer.toString(ordinal())).concat(" = ").concat(name());
	}
}
