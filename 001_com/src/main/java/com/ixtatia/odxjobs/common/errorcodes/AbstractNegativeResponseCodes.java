/*
 * Maps numeric negative response codes to descriptions and job-level entries through a mapping
 * array that each subclass builds and returns from getNrcMappingArray.
 */
package com.ixtatia.odxjobs.common.errorcodes;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.Nrc;

@SuppressWarnings("javadoc")
public abstract class AbstractNegativeResponseCodes {
    
    protected JobNrc[] nrcMappingArray = null;
    
    public abstract JobNrc[] getNrcMappingArray();

    /**
     * Scans the array in order and returns the first matching description; a code with no entry
     * gives "n/a".
     */
    public String getNrcDescription(int code) {
        for (JobNrc jobNrc : getNrcMappingArray()) {
            if (jobNrc.nrc.getCode() == code) {
                return  jobNrc.nrc.getDescription();
            }
        }
        return "n/a";
    }

    public JobNrc getJobNrcFromNRC(Nrc nrc) {
        return JobNrc.getJobNrcForNrc(nrc.getCode(), getNrcMappingArray() );
    }

}
