/*
 * Defines one protocol's negative response codes as public constants and pairs each with a
 * sequential number in a mapping array. The lookups inherited from AbstractNegativeResponseCodes
 * search only that array. For example, getNrcDescription(0x35) returns "invalid key", while a code
 * not listed here, such as 0x13, returns "n/a".
 */
package com.ixtatia.odxjobs.common.errorcodes;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.Nrc;

@SuppressWarnings("javadoc")
public final class NegativeResponseCodesKwp extends AbstractNegativeResponseCodes {

    /**
     * The hex value of each constant is what getNrcDescription compares against the integer it is
     * given. The constants are grouped by their high nibble.
     */
    public static final Nrc NRC_KWP_10 = new Nrc(0x10, "general reject");
    public static final Nrc NRC_KWP_11 = new Nrc(0x11, "service not supported");
    public static final Nrc NRC_KWP_12 = new Nrc(0x12, "subfunction not supported, invalid format");

    public static final Nrc NRC_KWP_21 = new Nrc(0x21, "busy - repeat request");
    public static final Nrc NRC_KWP_22 = new Nrc(0x22, "conditions not correct or request sequence error");
    public static final Nrc NRC_KWP_23 = new Nrc(0x23, "routine not complete");

    public static final Nrc NRC_KWP_31 = new Nrc(0x31, "request out of range");

    public static final Nrc NRC_KWP_33 = new Nrc(0x33, "security access denied, security access requested");
    public static final Nrc NRC_KWP_35 = new Nrc(0x35, "invalid key");
    public static final Nrc NRC_KWP_36 = new Nrc(0x36, "exceed number of attempts");
    public static final Nrc NRC_KWP_37 = new Nrc(0x37, "required time delay not expired");

    public static final Nrc NRC_KWP_40 = new Nrc(0x40, "download not accepted");
    public static final Nrc NRC_KWP_41 = new Nrc(0x41, "improper download type");
    public static final Nrc NRC_KWP_42 = new Nrc(0x42, "can't download to specific address");
    public static final Nrc NRC_KWP_43 = new Nrc(0x43, "can't download number of bytes requested");

    public static final Nrc NRC_KWP_50 = new Nrc(0x50, "upload not accepted");
    public static final Nrc NRC_KWP_51 = new Nrc(0x51, "improper upload type");
    public static final Nrc NRC_KWP_52 = new Nrc(0x52, "can't upload from specified address");
    public static final Nrc NRC_KWP_53 = new Nrc(0x53, "can't upload number of bytes requested");

    /**
     * No constant exists for 0x73, so a lookup for that code falls through to "n/a" in the base
     * class.
     */
    public static final Nrc NRC_KWP_71 = new Nrc(0x71, "transfer suspended");
    public static final Nrc NRC_KWP_72 = new Nrc(0x72, "transfer aborted");
    public static final Nrc NRC_KWP_74 = new Nrc(0x74, "illegal address in block transfer");
    public static final Nrc NRC_KWP_75 = new Nrc(0x75, "illegal byte count in block transfer");
    public static final Nrc NRC_KWP_76 = new Nrc(0x76, "illegal block transfer type");
    public static final Nrc NRC_KWP_77 = new Nrc(0x77, "block transfer data checksum error");
    /**
     * getNrcDescription(0x78) reaches entry 26 and returns this text.
     */
    public static final Nrc NRC_KWP_78 = new Nrc(0x78, "request correctly received - response pending");
    public static final Nrc NRC_KWP_79 = new Nrc(0x79, "incorrect byte count during block transfer");

    /**
     * 0x7E, 0x7F and 0x80 are separate codes with separate texts, so each one resolves to its own
     * description.
     */
    public static final Nrc NRC_KWP_7E = new Nrc(0x7E, "Sub Function Not Supported In Active Diagnostic Session");
    public static final Nrc NRC_KWP_7F = new Nrc(0x7F, "Service Not Supported In Active Diagnostic Session");

    public static final Nrc NRC_KWP_80 = new Nrc(0x80, "service not supported in active diagnostic mode");

    public static final Nrc NRC_KWP_9A = new Nrc(0x9A, "data decompression failed");
    public static final Nrc NRC_KWP_9B = new Nrc(0x9B, "data decryption failed");

    /**
     * These are the two highest codes in the table, so any lookup above 0xA1 finds no entry.
     */
    public static final Nrc NRC_KWP_A0 = new Nrc(0xA0, "ECU not responding");
    public static final Nrc NRC_KWP_A1 = new Nrc(0xA1, "ECU address unknown");

    /**
     * Builds the array on the first call and stores it in the inherited field, so later calls on
     * the same instance return that same array. A new instance builds its own copy.
     */
    @Override
    public JobNrc[] getNrcMappingArray() {
        if (nrcMappingArray == null) {
            // Entries are numbered 1 to 34 in the order listed. All 34 codes are distinct, so the
            // first-match scan in getNrcDescription can resolve a code to only one description.
            // Adding a duplicate code would hide the later entry.
            nrcMappingArray = new JobNrc[]{
                new JobNrc(1, NRC_KWP_10),
                new JobNrc(2, NRC_KWP_11),
                new JobNrc(3, NRC_KWP_12),
                new JobNrc(4, NRC_KWP_21),
                new JobNrc(5, NRC_KWP_22),
                new JobNrc(6, NRC_KWP_23),
                new JobNrc(7, NRC_KWP_31),
                new JobNrc(8, NRC_KWP_33),
                new JobNrc(9, NRC_KWP_35),
                new JobNrc(10, NRC_KWP_36),
                new JobNrc(11, NRC_KWP_37),
                new JobNrc(12, NRC_KWP_40),
                new JobNrc(13, NRC_KWP_41),
                new JobNrc(14, NRC_KWP_42),
                new JobNrc(15, NRC_KWP_43),
                new JobNrc(16, NRC_KWP_50),
                new JobNrc(17, NRC_KWP_51),
                new JobNrc(18, NRC_KWP_52),
                new JobNrc(19, NRC_KWP_53),
                new JobNrc(20, NRC_KWP_71),
                new JobNrc(21, NRC_KWP_72),
                new JobNrc(22, NRC_KWP_74),
                new JobNrc(23, NRC_KWP_75),
                new JobNrc(24, NRC_KWP_76),
                new JobNrc(25, NRC_KWP_77),
                new JobNrc(26, NRC_KWP_78),
                new JobNrc(27, NRC_KWP_79),
                new JobNrc(28, NRC_KWP_7E),
                new JobNrc(29, NRC_KWP_7F),

                new JobNrc(30, NRC_KWP_80),
                new JobNrc(31, NRC_KWP_9A),
                new JobNrc(32, NRC_KWP_9B),
                new JobNrc(33, NRC_KWP_A0),
                new JobNrc(34, NRC_KWP_A1),
            };
        }
        return this.nrcMappingArray;
    }
}
