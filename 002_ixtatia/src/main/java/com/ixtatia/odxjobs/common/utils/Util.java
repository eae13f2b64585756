package com.ixtatia.odxjobs.common.utils;

import asam.d.MCDDbParameter;
import asam.d.MCDException;
import asam.d.MCDTextTableElement;
import asam.d.MCDTextTableElements;

import java.util.regex.Pattern;

/**
 * Various utility methods
 */
public final class Util {
  /**
   * Returns null when param is null, when no element's lower limit equals codedValue, or when an
   * MCDException occurs. If several elements match, the last one wins.
   */
  public static String getTextTableElement(final MCDDbParameter param, long codedValue) {
    String txtTableElem = null;
    try {
      if (param == null) {
        return txtTableElem;
      }
      MCDTextTableElements paramTextTableElements = param.getTextTableElements();
      for (int i = 0; i < paramTextTableElements.getCount(); i++) {
        MCDTextTableElement textTableElement =
          paramTextTableElements.getItemByIndex(i);
        if (textTableElement.getInterval().getLowerLimit()
          .getUint32() == codedValue) {
          txtTableElem = textTableElement.getLongName();
        }
      }
    } catch (MCDException e) {
      System.out.println("Error getting text table elemnt from text table!");
      e.printStackTrace();
    }
    return txtTableElem;
  }

  public static final byte getAsBcdCodedValue(final byte b)
    throws NumberFormatException {
    byte codedValue = -1;
    // This reads the hex digits as decimal, e.g. 0x42 becomes 42 and 0x05 becomes 5. Any nibble
    // above 9 (e.g. 0x1A) throws NumberFormatException.
    codedValue = Byte.parseByte(Integer.toHexString(b & 0xFF));
    return codedValue;
  }

  public static boolean isValidDtcNumber(final String dtcNumber) {
    // Accepts either six hex digits or one of the letters B, C, P or U in either case followed by
    // six hex digits.
    if (!Pattern.matches("[bBcCPpUu][0-9a-fA-F]{6}", dtcNumber)
      && !Pattern.matches("[0-9a-fA-F]{6}", dtcNumber)) {
      return false;
    }
    return true;
  }

  public static String getSupplierName(MCDDbParameter param, long supplierId) {
    String supplierName = null;
    try {
      if (param == null) {
        return supplierName;
      }
      param.getCodedDefaultValue().getValueAsString();
    } catch (MCDException e) {
      System.out.println("Error getting supplier name from text table!");
      e.printStackTrace();
    }
    return supplierName;
  }

  /**
   * Gets the trouble code in the SAE J2012 notation (e.g. P1234) from the DTC coding
   * (3 bytes UDS / 2 bytes KWP2000)
   * 
   * @param dtc
   *          long value representing the trouble code
   * @param kwp
   *          true if the DTC is KWP2000 coded, false for UDS
   * @return trouble code in SAE notation or <n/a>
   */
  public static String getDisplayTroubleCode(long dtc, boolean kwp) {

    String displayTroubleCode = "<n/a>"; // No useful default value

    int system = 0;

    // First 2 bits give system
    if (kwp) {
      // Input wider than 16 bits (KWP) or 24 bits (UDS), or a negative value, gives a system
      // outside 0..3 and returns "<n/a>".
      system = (int) (dtc >> 14);
    } else {
      system = (int) (dtc >> 22);
    }
    switch (system) {
      // 0b00: "P"
      case 0:
        displayTroubleCode = "P";
        break;

      // 0b01: "C"
      case 1:
        displayTroubleCode = "C";
        break;

      // 0b10: "B"
      case 2:
        displayTroubleCode = "B";
        break;

      // 0b11: "U"
      case 3:
        displayTroubleCode = "U";
        break;

      // All others: Error, return "<n/a>"
      default:
        return displayTroubleCode;
    }

    // bits 3 and 4 (counting down, starting with 1): Group of DTCs
    int group = 0;
    if (kwp) {
      group = (int) ((dtc >> 12) & 3);
    } else {
      group = (int) ((dtc >> 20) & 3);
    }
    // UDS example: 0x123456 gives system 0 (P), group 1 and failure code 0x23456, so the result is
    // "P123456". KWP example: 0x4123 gives "C0123".
    displayTroubleCode += "" + group;

    // Remaining 20 (UDS) / 12 (KWP2000) bits give the failure code
    long failureCode = 0;
    if (kwp) {
      failureCode = dtc & 0x00000FFF;
    } else {
      failureCode = dtc & 0x000FFFFF;
    }
    String fCode = Long.toHexString(failureCode);
    if (kwp) {
      // Left-pads the hex failure code with zeros to 3 (KWP) or 5 (UDS) digits.
      displayTroubleCode += "000".substring(0, (3 - fCode.length()));
    } else {
      displayTroubleCode += "00000".substring(0, (5 - fCode.length()));
    }
    displayTroubleCode += fCode;

    return displayTroubleCode.toUpperCase();
  }

  /**
   * Converts the SAE diagnostic trouble code to its uds code long value equivalent.
   * 
   * @param saeCode
   *          the string code (e.g. P1002, B0123456, C086F, U1234567)
   * @return long value of the uds dtc
   */
  public static long getTroubleCodeFromSaeCode(String saeCode) {

    long dtc = 0;

    if (saeCode == null) {
      return 0;
    }

    // Strings shorter than two characters make charAt(1) throw. An unknown first letter is coded
    // the same as P.
    saeCode = saeCode.toUpperCase();

    // System coding
    if (saeCode.startsWith("P")) {
      dtc = 0x0; // should be 0b0000000000000000000000000
    } else if (saeCode.startsWith("C")) {
      dtc = 0x1; // should be 0b0000000000000000000000001
    } else if (saeCode.startsWith("B")) {
      dtc = 0x2; // should be 0b0000000000000000000000010
    } else if (saeCode.startsWith("U")) {
      dtc = 0x3; // should be 0b0000000000000000000000011
    }
    dtc = dtc << 2;

    // Group coding
    if (saeCode.charAt(1) == '0') {
      dtc += 0x0; // should be 0b0000000000000000000000000
    } else if (saeCode.charAt(1) == '1') {
      dtc += 0x1; // should be 0b0000000000000000000000001
    } else if (saeCode.charAt(1) == '2') {
      dtc += 0x2; // should be 0b0000000000000000000000010
    } else if (saeCode.charAt(1) == '3') {
      dtc += 0x3; // should be 0b0000000000000000000000011
    }

    // Make room for the failure code:
    // 5 characters: KWP2000 coding with 12 bit failure code
    // 7 characters: UDS coding with 20 bit failure code

    if (saeCode.length() == 5) {
      dtc = dtc << 12;
    }
    if (saeCode.length() == 7) {
      dtc = dtc << 20;
    }

    // Example: "P1002" gives group 1, shifted left by 12 to 0x1000, plus 0x002, so the result is
    // 0x1002. "C086F" gives 0x486F, the inverse of getDisplayTroubleCode.
    dtc += Integer.parseInt(saeCode.substring(2, saeCode.length()), 16);

    return dtc;

  }

  private Util() {
  }
}
