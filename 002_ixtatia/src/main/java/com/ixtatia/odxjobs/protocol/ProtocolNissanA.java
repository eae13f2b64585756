/*
 * Binds protocol strings starting with NISSANA to the NissanA negative-response-code table, which
 * the inherited getNrcDescription searches to describe an ECU code.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesNissanA;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public class ProtocolNissanA extends AbstractProtocol{
  private static final String name = "NISSANA";
  private String regex = "NISSANA.*";

  public ProtocolNissanA() {

  }

  @Override
  public boolean isValid(String protocol) {
    // Whole-string match with a ".*" tail, so this is a case-sensitive prefix test; "NISSANUDS..."
    // fails because its seventh character is U, not A.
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
    return NegativeResponseCodesNissanA.getNrcMappingArray();
  }

  @Override
  public DiagService getDiagServiceByShortName(String shortName) {
    return null;
  }

}
