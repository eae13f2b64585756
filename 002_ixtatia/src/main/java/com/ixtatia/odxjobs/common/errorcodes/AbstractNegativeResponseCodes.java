package com.ixtatia.odxjobs.common.errorcodes;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.Nrc;

/**
 * Static holder for a JobNrc table. Both lookups below read nrcMappingArray, which stays null
 * until something assigns it.
 */
public abstract class AbstractNegativeResponseCodes {
	
	public static JobNrc[] nrcMappingArray = null;

	/***
	 * 
	 * @return nrcMappingArray 
	 */
	public static JobNrc[] getNrcMappingArray() {
		return nrcMappingArray;
	}


	/**
	 * This function gets from an NRC code the corresponding NRC description 
	 * and returns it.
	 * 
	 * @param code the NRC code of which the description is requested.
	 * @return the description of the requested NRC code
	 */
	public static String getNrcDescription(int code) {

		// This is a linear scan, and the first entry with a matching code wins. A code with no
		// entry falls through to "n/a".
		for (JobNrc jnrc : nrcMappingArray) {
			if (jnrc.nrc.getCode() == code) {
				return jnrc.nrc.getDescription();
			}
		}
		return "n/a";
	}

	
	/**
	 * This method maps the given Nrc object to one of the general JobNrcs
	 * and returns it. The mapping is done by making a lookup in an array which 
	 * is specific for the respective Nrc class.
	 * 
	 * @param nrc The Nrc object which is to be mapped
	 * @return The mapped JobNrc object
	 */
	public static JobNrc getJobNrcromNRC(Nrc nrc) {
		// Only the numeric code of nrc takes part in the match.
		return JobNrc.getJobNrcForNrc(nrc.getCode(), nrcMappingArray);
	}
}
