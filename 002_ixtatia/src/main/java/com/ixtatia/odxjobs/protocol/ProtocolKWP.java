/*
 * Binds protocol strings starting with KWP to the KWP negative-response-code table, which the
 * inherited getNrcDescription searches when describing an ECU code.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesKwp;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public class ProtocolKWP extends AbstractProtocol {

  private static final String name = "KWP";
  private String regex = "KWP.*";

  public ProtocolKWP() {
  }

  @Override
  public boolean isValid(String protocol) {
    // String.matches must match the whole string, so the trailing ".*" makes this a case-sensitive
    // prefix test: "KWP2000" passes, "kwp2000" fails.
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
    return NegativeResponseCodesKwp.getNrcMappingArray();
  }

  @Override
  public DiagService getDiagServiceByShortName(String shortName) {
    return null;
  }

}
