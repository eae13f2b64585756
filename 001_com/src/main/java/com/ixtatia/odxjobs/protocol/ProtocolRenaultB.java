/*
 * Protocol variant whose pattern is its name followed by anything, tested case-sensitively against
 * the whole protocol string. It implements the empty ProtocolRenault interface, creates a fresh
 * NRC table object for every request and has no service lookup, returning null.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesRenaultB;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public class ProtocolRenaultB extends AbstractProtocol implements ProtocolRenault
{
    private static final String name = "RENAULTB";
    private String regex = name + ".*"; // RENAULTB.*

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
        return (new NegativeResponseCodesRenaultB()).getNrcMappingArray();
    }

    @Override
    public DiagService getDiagServiceByShortName(String shortName)
    {
        return null;
    }
}
