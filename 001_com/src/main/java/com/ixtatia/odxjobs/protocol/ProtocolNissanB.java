/*
 * Protocol variant matched by the prefix in name followed by anything; matching is case-sensitive
 * and anchored at the start. Its NRC table comes from a new table object on every call, and its
 * service lookup returns null.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesNissanB;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public class ProtocolNissanB extends AbstractProtocol
{
    private static final String name = "NISSANB";
    private String regex = name + ".*"; // NISSANB.*

    @Override
    public boolean isValid(String protocol)
    {
        return protocol.matches(this.regex);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public JobNrc[] getNrcMappingArray()
    {
        return (new NegativeResponseCodesNissanB()).getNrcMappingArray();
    }

    @Override
    public DiagService getDiagServiceByShortName(String shortName)
    {
        return null;
    }
}
