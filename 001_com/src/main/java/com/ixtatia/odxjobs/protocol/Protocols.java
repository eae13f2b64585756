/*
 * Keeps an ordered registry of protocol variants, filled once in the static initializer. For an
 * MCD logical link it reads the protocol string from the link's database access key and returns
 * the first variant whose pattern accepts it. Callers such as NrcException get null when nothing
 * matches or the MCD read fails. main prints each variant's name and the NRC descriptions it
 * knows.
 */
package com.ixtatia.odxjobs.protocol;

import asam.d.MCDException;
import asam.d.MCDLogicalLink;

import java.util.ArrayList;

public class Protocols
{
    private static final ArrayList<AbstractProtocol> protocols;

    static
    {
        // Lookup stops at the first match, so list order decides the winner. None of the current
        // prefixes starts with another one, so at most one variant can accept a given string.
        protocols = new ArrayList<AbstractProtocol>();

        // STANDARD
        protocols.add(new ProtocolKWP());
        protocols.add(new ProtocolUds());

        // RENAULT
        protocols.add(new ProtocolRenaultA());
        protocols.add(new ProtocolRenaultB());
        protocols.add(new ProtocolRenaultC());
        protocols.add(new ProtocolRenaultUds());

        // NISSAN
        protocols.add(new ProtocolNissanA());
        protocols.add(new ProtocolNissanB());
        protocols.add(new ProtocolNissanC());
        protocols.add(new ProtocolNissanUds());
    }

    public static final AbstractProtocol getProtocol(MCDLogicalLink mcdLink)
    {
        try
        {
            String protocol = mcdLink.getDbObject().getDbLocation().getAccessKey().getProtocol();
            for (AbstractProtocol prot : protocols)
            {
                if (prot.isValid(protocol))
                {
                    return prot;
                }
            }
        }
        catch (MCDException e)
        {
            return null;
        }

        return null;
    }

    public static void main(String args[])
    {
        // No pattern accepts this sample string, since each needs its full prefix at the start, so
        // no MATCH line is printed.
        String protocol = "RENAULT";

        System.out.println("find protocol for " + protocol);

        for (AbstractProtocol prot : protocols)
        {
            System.out.println(prot.getName());

            if (prot.isValid(protocol))
            {
                System.out.println("----> MATCH FOUND: " + prot.getName());
            }

            // Probes codes 0 to 254 and prints only those that have a table entry; 255 is never
            // probed.
            for (int i = 0; i < 0xFF; i++)
            {
                if (!prot.getNrcDescription(i).equals("n/a"))
                {
                    System.out.println(prot.getNrcDescription(i));
                }
            }

            System.out.println();
        }
    }
}
