package com.ixtatia.odxjobs.protocol;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.Nrc;
import com.ixtatia.odxjobs.common.services.uds.DiagService;

public abstract class AbstractProtocol {

  public AbstractProtocol() {
  }

  public abstract String getName();   // "UDS"

  public abstract boolean isValid(String protocol);

  public abstract JobNrc[] getNrcMappingArray();

  /**
   * Looks up the DiagService with the given short name.
   *
   * @param shortName
   *        short name of the wanted service
   * @return null in case no matching DiagService is known, the DiagService-object otherwise.
   */
  public abstract DiagService getDiagServiceByShortName(String shortName);

  /**
   * Returns the description of the first mapping whose ECU code equals ecuNrcCode. With no match,
   * or an empty mapping array, the result is "n/a".
   */
  public String getNrcDescription(int ecuNrcCode) {
    JobNrc[] arr = getNrcMappingArray();

    for (JobNrc jobNrc : arr) {
      Nrc nrc = jobNrc.getEcuNrc();
      if (nrc.getCode() == ecuNrcCode) {
        return nrc.getDescription();
      }
    }

    return "n/a";
  }
}
