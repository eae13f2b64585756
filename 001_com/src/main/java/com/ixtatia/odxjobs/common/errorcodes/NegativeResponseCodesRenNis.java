/*
 * Defines a set of negative response codes as public constants and maps them, numbered 1 to 15,
 * into the array that the base class searches. Several final subclasses inherit this table
 * unchanged. A main method prints the table and then the description for each code.
 */
package com.ixtatia.odxjobs.common.errorcodes;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.Nrc;

@SuppressWarnings("javadoc")
public class NegativeResponseCodesRenNis extends AbstractNegativeResponseCodes {

    public static final Nrc NRC_COOP_11 = new Nrc(0x11, "Service Not Supported");
    public static final Nrc NRC_COOP_12 = new Nrc(0x12, "Subfunction Not Supported");
    public static final Nrc NRC_COOP_13 = new Nrc(0x13, "Incorrect Message Length Or Invalid Format");

    public static final Nrc NRC_COOP_21 = new Nrc(0x21, "Busy Repeat Request");
    public static final Nrc NRC_COOP_22 = new Nrc(0x22, "Condition Not Correct");
    public static final Nrc NRC_COOP_23 = new Nrc(0x23, "Routine Not Complete");
    public static final Nrc NRC_COOP_24 = new Nrc(0x24, "Request Sequence Error");

    public static final Nrc NRC_COOP_33 = new Nrc(0x33, "Security Access Denied");
    public static final Nrc NRC_COOP_35 = new Nrc(0x35, "Invalid Key");
    public static final Nrc NRC_COOP_37 = new Nrc(0x37, "Required Time Delay Not Expired");

    public static final Nrc NRC_COOP_72 = new Nrc(0x72, "General Programming Failure");

    public static final Nrc NRC_COOP_7E = new Nrc(0x7E, "Sub Function Not Supported In Active Diagnostic Session");
    public static final Nrc NRC_COOP_7F = new Nrc(0x7F, "Service Not Supported In Active Session");

    public static final Nrc NRC_COOP_80 = new Nrc(0x80, "Service Not Supported In Active Diagnostic Session");

    public static final Nrc NRC_COOP_87 = new Nrc(0x87, "Fault Upon Writing");

    /**
     * The array is built lazily and cached per instance in the inherited field.
     */
    @Override
    public JobNrc[] getNrcMappingArray() {
        if (nrcMappingArray == null) {
            // Unlike NegativeResponseCodesKwp, this table has no entry for 0x10 but does include
            // 0x13, 0x24 and 0x87. So getNrcDescription(0x10) returns "n/a" here.
            nrcMappingArray = new JobNrc[]{
                new JobNrc(1, NRC_COOP_11),
                new JobNrc(2, NRC_COOP_12),
                new JobNrc(3, NRC_COOP_13),
                new JobNrc(4, NRC_COOP_21),
                new JobNrc(5, NRC_COOP_22),
                new JobNrc(6, NRC_COOP_23),
                new JobNrc(7, NRC_COOP_24),
                new JobNrc(8, NRC_COOP_33),
                new JobNrc(9, NRC_COOP_35),
                new JobNrc(10, NRC_COOP_37),
                new JobNrc(11, NRC_COOP_72),
                new JobNrc(12, NRC_COOP_7E),
                new JobNrc(13, NRC_COOP_7F),
                new JobNrc(14, NRC_COOP_80),
                new JobNrc(15, NRC_COOP_87),};
        }
        return this.nrcMappingArray;
    }
    
    /**
     * Prints each mapping entry, then the description for every code from 0 to 0xFE, because the
     * loop stops before 0xFF. Unlisted codes print "n/a".
     */
    public static void main(String[] args) {
        JobNrc[] flds = new NegativeResponseCodesRenNis().getNrcMappingArray();
        for (int i = 0; i < flds.length; i++) {
            System.out.println(flds[i].toString());
        }
        for (int i = 0; i < 0xFF; i++) {
            // Each pass creates a new instance, so the mapping array is rebuilt for every code
            // printed.
            System.out.println(new NegativeResponseCodesRenNis().getNrcDescription(i));
        }
    }
}
