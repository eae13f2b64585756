/*
 * Protocol variant for protocol strings starting with UDS, with its own NRC table built anew per
 * call. Unlike the other variants, its service lookup can return a result: it searches the static
 * DiagService constants declared in DiagServicesUDS by short name.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.services.uds.DiagService;
import com.ixtatia.odxjobs.common.services.uds.DiagServicesUDS;

import java.lang.reflect.Field;

public class ProtocolUds extends AbstractProtocol
{
    private static final String name = "UDS";
    private String regex = name + ".*"; // UDS.*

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
        return (new NegativeResponseCodesUds()).getNrcMappingArray();
    }

    @Override
    public DiagService getDiagServiceByShortName(String shortName)
    {
        // Reflects over the declared fields of exact type DiagService and reads each one
        // statically. Returns the first service whose short name equals shortName
        // case-sensitively; inaccessible fields are skipped, and null is returned when none match.
        Field[] flds = DiagServicesUDS.class.getDeclaredFields();
        for (int i = 0; i < flds.length; i++)
        {
            Field fld = flds[i];
            if (fld.getType() == DiagService.class)
            {
                try
                {
                    DiagService service = (DiagService) fld.get(null);
                    if (service.getShortName().equals(shortName))
                    {
                        return service;
                    }
                }
                catch (IllegalArgumentException | IllegalAccessException e)
                {
                    // nothing to do here
                }
            }
        }
        return null;
    }
}
