package com.ixtatia.odxjobs.common.utils;

import asam.d.MCDDbParameter;
import asam.d.MCDException;
import asam.d.MCDTextTableElement;
import asam.d.MCDTextTableElements;

import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.util.regex.Pattern;

/**
 * Util class.
 *
 */
public final class Util {

    /** default constructor. */
    private Util() {
        // util class
    }

    /**
     * Gets the text table elements of the given text table parameter
     * corresponding to the given coded value.
     * 
     * @param param
     *            the MCD parameter representing a text table
     * @param codedValue
     *            The Parameter coded value
     * @return the text table element
     */
    public static String getTextTableElement(MCDDbParameter param, long codedValue) {
        String txtTableElem = null;
        try {
            if (param == null) {
                return txtTableElem;
            }
            MCDTextTableElements paramTextTableElements = param.getTextTableElements();
            for (int i = 0; i < paramTextTableElements.getCount(); i++) {
                MCDTextTableElement textTableElement = paramTextTableElements.getItemByIndex(i);
                // Only the interval's lower limit is compared, and the loop does not stop, so the
                // last matching element wins. Returns null on no match, null param or MCD error.
                if (textTableElement.getInterval().getLowerLimit().getUint32() == codedValue) {
                    txtTableElem = textTableElement.getLongName();
                }
            }
        } catch (MCDException e) {
            System.out.println("Error getting text table elemnt from text table!");
            e.printStackTrace();
        }
        return txtTableElem;
    }

    /**
     * Convert byte to BCD coded byte value.
     * 
     * @param singleByte
     *            the byte to convert.
     * @return the converted BCD byte or 99 if conversion was unsuccessful.
     */
    public static final byte getAsBcdCodedValue(byte singleByte) {
        byte codedValue;
        try {
            // The mask gives the unsigned value before its hex digits are read as decimal: 0x25
            // gives 25. A-F nibbles or values above 127, such as 0x80-0x99, yield 99, unlike the
            // -1 of Converter.getAsBcdCodedValue.
            String unsignedByteValueAsHexString = Integer.toHexString(singleByte & 0xFF);
            codedValue = Byte.parseByte(unsignedByteValueAsHexString);
        } catch (NumberFormatException e) {
            codedValue = 99; // error...
        }
        return codedValue;
    }

    /**
     * Checks if input diagnostic trouble code number is valid.
     * 
     * @param dtcNumber
     *            DTC number to be checked
     * @param isUds
     *            true if the DTC Number is Uds type
     * @throws JobException
     *             if number is not valid.
     */
    public static void isValidDtcNumber(String dtcNumber, boolean isUds) throws JobException {
        if (isUds) {
            // UDS: optional system letter, then six hex digits, e.g. P012345 or 012345.
            // Pattern.matches requires the whole string to match.
            if (!Pattern.matches("[bBcCPpUu][0-9a-fA-F]{6}", dtcNumber)
                    && !Pattern.matches("[0-9a-fA-F]{6}", dtcNumber)) {
                throw new InternalJobException(OdxJobErrorCodes.ErrorINVALID_VALUE_OF_INPUT_PARAMETER)
                        .addVendorCodeDesc("Wrong value of input parameter DTC or invalid format!");
            }
        } else {
            // KWP: optional system letter, then four hex digits, e.g. P1234.
            if (!Pattern.matches("[bBcCPpUu][0-9a-fA-F]{4}", dtcNumber)
                    && !Pattern.matches("[0-9a-fA-F]{4}", dtcNumber)) {
                throw new InternalJobException(OdxJobErrorCodes.ErrorINVALID_VALUE_OF_INPUT_PARAMETER)
                        .addVendorCodeDesc("Wrong value of input parameter DTC or invalid format!");
            }
        }
    }

    /**
     * Gets the supplier name of the given text table parameter corresponding to
     * the given supplier id.
     *
     * @param param
     *            the MCD parameter representing a text table
     * @param supplierId
     *            The Supplier id
     * @return the supplier name
     */
    public static String getSupplierName(MCDDbParameter param, long supplierId) {
        String supplierName = null;
        try {
            if (param == null) {
                return supplierName;
            }
            MCDTextTableElements paramTextTableElements = param.getTextTableElements();
            for (int i = 0; i < paramTextTableElements.getCount(); i++) {
                MCDTextTableElement textTableElement = paramTextTableElements.getItemByIndex(i);
                if (textTableElement.getInterval().getLowerLimit().getUint32() == supplierId) {
                    supplierName = textTableElement.getLongName();
                }
            }
        } catch (MCDException e) {
            System.out.println("Error getting supplier name from text table!");
            e.printStackTrace();
        }
        return supplierName;
    }

    /**
     * Gets the display representation for the given trouble code (format P1234).
     * 
     * @param dtc
     *            trouble code
     * @param kwp
     *            "true" - kwp DTC, "false" UDS DTC
     *
     * @return the Sae code (e.g., P1234)
     */
    public static String getDisplayTroubleCode(long dtc, boolean kwp) {
        String displayTroubleCode = "<n/a>";
        int system = 0;
        // KWP keeps the system in bits 15-14, UDS in bits 23-22.
        if (kwp)
            system = (int) (dtc >> 14);
        else
            system = (int) (dtc >> 22);
        switch (system) { // 0..3
        case 0:
            displayTroubleCode = "P";
            break;
        case 1:
            displayTroubleCode = "C";
            break;
        case 2:
            displayTroubleCode = "B";
            break;
        case 3:
            displayTroubleCode = "U";
            break;
        // Reached when bits above the code width are set or dtc is negative.
        default:
            return displayTroubleCode;
        }
        int group = 0;
        // Group is bits 13-12 (KWP) or 21-20 (UDS), printed as one digit 0..3.
        if (kwp)
            group = (int) ((dtc >> 12) & 3);
        else
            group = (int) ((dtc >> 20) & 3);
        displayTroubleCode += group;
        long failureCode = 0;
        // The masks allow at most 3 or 5 hex digits, so the zero padding below never gets a
        // negative length.
        if (kwp)
            failureCode = (dtc & 0xFFF);
        else
            failureCode = (dtc & 0xFFFFF);

        String fCode = Long.toHexString(failureCode);
        if (kwp)
            displayTroubleCode += "000".substring(0, 3 - fCode.length());
        else
            displayTroubleCode += "00000".substring(0, 5 - fCode.length());

        displayTroubleCode += fCode;
        // Uppercases the hex letters. KWP 0x1234 gives "P1234"; UDS 0x412345 gives "C012345".
        return displayTroubleCode.toUpperCase();
    }

    /**
     * Converts a SAE code into a DTC in unsigned long format.
     *
     * <pre>
     * P=0000, C=0001, B=0002, U=0003
     *
     * The first digit is set by bit 14 and 15
     * 15 14
     *  0  0 - Powertrain (P) - SAE J2012 Powertrain Code Range
     *  0  1 - Chassis (C) – SAE J2012 Chassis Code Range
     *  1  0 - Body (B) – SAE J2012 Body Code Range
     *  1  1 - Network – SAE J2012 Network Code Range
     *
     * The second digit is set by bit 12 and 13
     * 13 12
     *  0  0 – SAE-controlled
     *  0  1 – ISO/SAE-Controlled
     *  1  0 – SAE-Controlled
     *  1  1 – ISO/SAE-Controlled
     *
     * the remaining three digits are set by bit 0 - 11 (hex coded)
     * </pre>
     *
     * @param saeCode
     *            the Sae code (e.g., P1234)
     *
     * @return the trouble code, or 0 if the Sae code is null
     */
    public static long getTroubleCodeFromSaeCode(String saeCode) {
        long dtc = 0;

        if (saeCode == null) {
            return 0;
        }
        saeCode = saeCode.toUpperCase();

        // Any other first letter leaves 0, the same as P.
        if (saeCode.startsWith("P")) {
            dtc = 0;// b00;
        } else if (saeCode.startsWith("C")) {
            dtc = 1;// b01;
        } else if (saeCode.startsWith("B")) {
            dtc = 2;// b10;
        } else if (saeCode.startsWith("U")) {
            dtc = 3;// b11;
        }

        dtc <<= 2;

        // Only '0' to '3' set the group; any other second character adds nothing.
        if (saeCode.charAt(1) == '0') {
            dtc += 0;// b00;
        } else if (saeCode.charAt(1) == '1') {
            dtc += 1;// b01;
        } else if (saeCode.charAt(1) == '2') {
            dtc += 2;// b10;
        } else if (saeCode.charAt(1) == '3') {
            dtc += 3;// b11;
        }
        // Five characters is the KWP layout, seven the UDS one, matching getDisplayTroubleCode.
        if (saeCode.length() == 5)
            dtc <<= 12;
        if (saeCode.length() == 7)
            dtc <<= 20;

        // The rest is parsed as hex and throws NumberFormatException on non-hex input. "P1234"
        // gives (0 << 2 | 1) << 12 = 0x1000, plus 0x234, so 0x1234.
        dtc += Integer.parseInt(saeCode.substring(2, saeCode.length()), 16);

        return dtc;
    }
}
