/*
 * Holds integer event error codes as compile-time constants: zero means no error and every other
 * code lies between 0x0100 and 0x0109.
 */
package com.gartevel.pduapi;

public final class PduErrorCodes {
    public static final int PDU_ERR_EVT_NOERROR = 0x0000;
    public static final int PDU_ERR_EVT_FRAME_STRUCT = 0x0100;
    public static final int PDU_ERR_EVT_TX_ERROR = 0x0101;
    public static final int PDU_ERR_EVT_TESTER_PRESENT_ERROR = 0x0102;
    /**
     * Listed out of numeric order, 0x0109 is the highest code, and all eleven values are distinct.
     */
    public static final int PDU_ERR_EVT_RSC_LOCKED = 0x0109;
    public static final int PDU_ERR_EVT_RX_TIMEOUT = 0x0103;
    public static final int PDU_ERR_EVT_RX_ERROR = 0x0104;
    public static final int PDU_ERR_EVT_PROT_ERR = 0x0105;
    public static final int PDU_ERR_EVT_LOST_COMM_TO_VCI = 0x0106;
    public static final int PDU_ERR_EVT_VCI_HARDWARE_FAULT = 0x0107;
    public static final int PDU_ERR_EVT_INIT_ERROR = 0x0108;
}
