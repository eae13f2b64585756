/*
 * Binds UDS protocol strings to the UDS negative-response-code table and, unlike the other
 * handlers shown, resolves diagnostic services by short name through reflection over
 * DiagServicesUDS.
 */
package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.services.uds.DiagService;
import com.ixtatia.odxjobs.common.services.uds.DiagServicesUDS;

import java.lang.reflect.Field;

public class ProtocolUds extends AbstractProtocol {

  private static final String name = "UDS";
  private String regex = "UDS.*";

  public ProtocolUds() {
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
    return NegativeResponseCodesUds.getNrcMappingArray();
  }

  @Override
  public DiagService getDiagServiceByShortName(String shortName) {
    // search the static DiagService constants of DiagServicesUDS
    Field flds[] = DiagServicesUDS.class.getDeclaredFields();

    for (int i = 0; i < flds.length; i++) {
      // Only fields declared exactly as DiagService are read; fields of other types, subtypes
      // included, are skipped.
      if (flds[i].getType() == DiagService.class) {
        try {
          // An inaccessible field throws IllegalAccessException, which is swallowed so the search
          // moves on to the next field.
          DiagService ds = (DiagService) flds[i].get(null);
          // The first field whose short name equals the argument wins; getDeclaredFields order is
          // unspecified, so duplicate short names have no fixed winner.
          if (ds.getShortName().equals(shortName)) {
            return ds;
          }
        } catch (IllegalArgumentException | IllegalAccessException e) {
        }
      }
    }
    return null;
  }

}
