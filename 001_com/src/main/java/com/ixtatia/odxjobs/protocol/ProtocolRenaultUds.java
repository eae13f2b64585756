/*
 * Protocol variant whose reported name is mixed-case while its pattern uses the uppercase prefix.
 * Matching is case-sensitive, so isValid accepts only strings starting with the uppercase form and
 * does not accept the getName text. It builds a new NRC table per call and returns null from the
 * service lookup.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesRenaultUds;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public class ProtocolRenaultUds extends AbstractProtocol implements ProtocolRenault
{
    private static final String name = "RenaultUDS";
    private String regex = "RENAULTUDS" + ".*"; // RENAULTUDS.*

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
        return (new NegativeResponseCodesRenaultUds()).getNrcMappingArray();
    }

    @Override
    public DiagService getDiagServiceByShortName(String shortName)
    {
        return null;
    }
}
