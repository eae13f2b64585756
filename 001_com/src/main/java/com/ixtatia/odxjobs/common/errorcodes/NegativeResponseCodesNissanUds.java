/*
 * Inherits all lookups and codes from NegativeResponseCodesUds without any changes.
 */
package com.ixtatia.odxjobs.common.errorcodes;

@SuppressWarnings("javadoc")
public class NegativeResponseCodesNissanUds extends NegativeResponseCodesUds {

}
