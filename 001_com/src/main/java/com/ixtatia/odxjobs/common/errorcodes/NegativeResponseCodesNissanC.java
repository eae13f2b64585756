/*
 * Reuses the NegativeResponseCodesRenNis code table unchanged and adds no members.
 */
package com.ixtatia.odxjobs.common.errorcodes;

@SuppressWarnings("javadoc")
public final class NegativeResponseCodesNissanC extends NegativeResponseCodesRenNis {

}
