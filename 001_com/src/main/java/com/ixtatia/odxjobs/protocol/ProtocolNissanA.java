/*
 * Protocol variant accepting any protocol string that starts with the prefix held in name.
 * String.matches checks the whole string, so the prefix must sit at the start with the same case.
 * Each getNrcMappingArray call builds a new code table instance, and the service lookup returns
 * null.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesNissanA;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public class ProtocolNissanA extends AbstractProtocol
{
    private static final String name = "NISSANA";
    private String regex = name + ".*"; // NISSANA.*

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
        return (new NegativeResponseCodesNissanA()).getNrcMappingArray();
    }

    @Override
    public DiagService getDiagServiceByShortName(String shortName)
    {
        return null;
    }
}
