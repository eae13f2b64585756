package com.ixtatia.odxjobs.flash.cfg.jaxb;

import com.ixtatia.odxjobs.flash.cfg.DataConverter;

import java.util.HexFormat;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * {@link XmlAdapter} to map a XML string in hex representation to a byte array.
 *
 *
 */
public class Adapter2 extends XmlAdapter<String, byte[]> {

  /**
   * Hex parsing and its handling of bad or null input are left to DataConverter; this adapter adds
   * no checks.
   */
  @Override
  public byte[] unmarshal(String value) {
    return DataConverter.HexStringToByte(value);
  }

  @Override
  public String marshal(byte[] value) {
    // A null array maps to null, so JAXB leaves the element or attribute out when marshalling.
    if (value == null) {
      return null;
    }
    return HexFormat.of().withUpperCase().formatHex(value);
  }
}
