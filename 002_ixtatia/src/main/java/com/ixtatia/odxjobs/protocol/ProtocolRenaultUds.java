/*
 * Binds protocol strings starting with RENAULTUDS to the RenaultUds negative-response-code table,
 * which the inherited getNrcDescription searches when describing an ECU code.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesRenaultUds;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public class ProtocolRenaultUds extends AbstractProtocol{
  /**
   * This label is only reported; isValid does not accept it as input, since the pattern needs the
   * upper-case prefix RENAULTUDS.
   */
  private static final String name = "RenaultUDS";
  private String regex = "RENAULTUDS.*";

  public ProtocolRenaultUds() {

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
    return NegativeResponseCodesRenaultUds.getNrcMappingArray();
  }

  @Override
  public DiagService getDiagServiceByShortName(String shortName) {
    return null;
  }
}
