/*
 * Keeps one shared instance of each protocol handler in a list built once at class load, and picks
 * the handler whose isValid accepts the protocol string read from a logical link's database access
 * key. No handler's prefix begins another's, so at most one entry can match a given string. A null
 * result means either no match or an MCDException while reading the key.
 */
package com.ixtatia.odxjobs.protocol;

import asam.d.MCDException;
import asam.d.MCDLogicalLink;

import java.util.ArrayList;

public class Protocols {

  private static final ArrayList<AbstractProtocol> protocols;
  static {
    protocols = new ArrayList<AbstractProtocol>();
    protocols.add(new ProtocolKWP());
    protocols.add(new ProtocolUds());
    protocols.add(new ProtocolRenaultA());
    protocols.add(new ProtocolRenaultB());
    protocols.add(new ProtocolRenaultC());
    protocols.add(new ProtocolRenaultUds());
    protocols.add(new ProtocolNissanA());
    protocols.add(new ProtocolNissanB());
    protocols.add(new ProtocolNissanC());
    protocols.add(new ProtocolNissanUds());
  }

  public static final AbstractProtocol getProtocol(MCDLogicalLink mcdLink) {
    try {
      String protocol = mcdLink.getDbObject().getDbLocation().getAccessKey().getProtocol();
      for (AbstractProtocol prot : protocols) {
        if (prot.isValid(protocol)) {
          return prot;
        }
      }
    } catch (MCDException e) {
    }
    return null;
  }

  public static void main(String[] args) {
    // Only ProtocolRenaultUds accepts this string, so the loop prints exactly one line, its name
    // "RenaultUDS".
    String protocol = "RENAULTUDS_LAKJSFDlkjsadflj";
    System.out.println("find protocol for " + protocol);

    for (AbstractProtocol prot : protocols) {
      if (prot.isValid(protocol)) {
        System.out.println(prot.getName());
      }
    }
  }

}
