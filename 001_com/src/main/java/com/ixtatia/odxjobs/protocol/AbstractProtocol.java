/*
 * Base type for protocol variants: each subclass supplies a name, a pattern test for protocol
 * strings, an NRC table and a service lookup. The shared getNrcDescription searches that table.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.Nrc;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public abstract class AbstractProtocol
{
    public abstract String getName();

    public abstract boolean isValid(String protocol);

    public abstract JobNrc[] getNrcMappingArray();

    public abstract DiagService getDiagServiceByShortName(String shortName);

    /**
     * Compares only the low byte, so a -1 from a failed NRC read is looked up as 255. Returns
     * "n/a" when no entry has the code.
     */
    public String getNrcDescription(int code)
    {
        JobNrc[] jobNrcs = this.getNrcMappingArray();

        for (JobNrc jobNrc : jobNrcs)
        {
            Nrc nrc = jobNrc.getEcuNrc();
            if (nrc.getCode() == (code & 0xFF))
            {
                return nrc.getDescription();
            }
        }

        return "n/a";
    }
}
