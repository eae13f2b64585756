/*
 * Binds protocol strings starting with RENAULTB to the RenaultB negative-response-code table,
 * searched by the inherited getNrcDescription to turn an ECU code into text.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesRenaultB;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public class ProtocolRenaultB extends AbstractProtocol {
  private static final String name = "RENAULTB";
  private String regex = "RENAULTB.*";

  public ProtocolRenaultB() {

  }

  @Override
  public boolean isValid(String protocol) {
    if (protocol.matches(regex))
      return true;

    return false;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public JobNrc[] getNrcMappingArray() {
    return NegativeResponseCodesRenaultB.getNrcMappingArray();
  }

  @Override
  public DiagService getDiagServiceByShortName(String shortName) {
    // Returns null for every short name, which the base-class contract defines as no matching
    // service known.
    return null;
  }
}
