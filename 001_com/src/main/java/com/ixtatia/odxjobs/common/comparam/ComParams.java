/*
 * Holds unit strings, text-table strings and a catalogue of ComParam descriptors, each pairing a
 * CP_ short name with a data type code, a default value and usually a unit, plus static helpers
 * that read protocol parameters from a logical link. Each of the four reading methods creates a
 * protocol parameter set primitive of type 1193 on the link, looks parameters up in that
 * primitive's request parameters, and hands the primitive to removePrimitive in a finally block.
 * No state is kept between calls, so the readers can be called in any order. Failures do not reach
 * the caller as MCD exceptions: they come back as null, false or partly built text.
 */
package com.ixtatia.odxjobs.common.comparam;

import asam.d.MCDDiagComPrimitive;
import asam.d.MCDException;
import asam.d.MCDLogicalLink;
import asam.d.MCDProtocolParameterSet;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDValue;

import java.util.Arrays;

/**
 * Provides suitable help functions and constants for addressing CP_* parameters,
 * including units and text table values.
 * <p>
 * For reading Communication Parameters use
 * {@link ComParams#getCpValueAsNumber} and {@link ComParams#getCpValueAsString}.
 * </p>
 */
public final class ComParams {

	// define typical units belonging to ComParams
	public static final String UNIT_MICROSECOND = "\u00b5s";
	/**
	 * Unit strings are passed as the fourth ComParam argument in the catalogue below.
	 * UNIT_MICROSECOND holds the micro sign followed by s, and CHANGESPEEDTXDELAY writes that same
	 * text out literally instead of using the constant.
	 */
	public static final String UNIT_BAUD = "Bd";
	public static final String UNIT_PERCENT = "%";

	// text table values
	public static final String TEXTTABLE_VALUE_DISABLED = "Disabled";
	/**
	 * Text-table strings serve as defaults for the ComParams with data type code 14, which
	 * getCpValueAsString reads with getUnicode2string. Any String.equals comparison between one of
	 * these constants and a value read from a link is case- and space-sensitive, so the spelling
	 * must be kept exactly.
	 */
	public static final String TEXTTABLE_VALUE_ENABLED = "Enabled";
	public static final String TEXTTABLE_VALUE_OFF = "Off"; // Loopback
	public static final String TEXTTABLE_VALUE_ON = "On"; // Loopback
	public static final String TEXTTABLE_VALUE_1_SAMPLE = "1-Sample";
	public static final String TEXTTABLE_VALUE_3_SAMPLE = "3-Sample";
	public static final String TEXTTABLE_VALUE_NO_REMOTE_FRAME = "No remote frame";
	public static final String TEXTTABLE_VALUE_TRANSMIT_REMOTE_FRAME = "Transmit remote frame";

	/**
	 * DO_NOT_SUSPEND is the default of SUSPENDQUEUEONERROR below.
	 */
	public static final String TEXTTABLE_VALUE_DO_NOT_SUSPEND = "Do not suspend";
	public static final String TEXTTABLE_VALUE_SUSPEND = "Suspend";

	/**
	 * NORMAL is the default of SWCAN_HIGHVOLTAGE below.
	 */
	public static final String TEXTTABLE_VALUE_NORMAL = "Normal";
	public static final String TEXTTABLE_VALUE_HIGH_VOLTAGE = "High voltage";

	/**
	 * PHYSICAL is the default of REQUESTADDRMODE, and FUNCTIONAL is the default of
	 * TESTERPRESENTADDRMODE.
	 */
	public static final String TEXTTABLE_VALUE_PHYSICAL = "Physical";
	public static final String TEXTTABLE_VALUE_FUNCTIONAL = "Functional";

	/**
	 * NO_RESPONSE is the default of TESTERPRESENTREQRSP.
	 */
	public static final String TEXTTABLE_VALUE_NO_RESPONSE = "No response";
	public static final String TEXTTABLE_VALUE_RESPONSE_EXPECTED = "Response expected";

	/**
	 * PERIODIC is the default of TESTERPRESENTSENDTYPE.
	 */
	public static final String TEXTTABLE_VALUE_PERIODIC = "Periodic";
	public static final String TEXTTABLE_VALUE_ON_IDLE = "On idle";

	/**
	 * CONTINUE_UNLIMITED is the default of both RC21HANDLING and RC78HANDLING. RC23HANDLING
	 * instead starts at TEXTTABLE_VALUE_DISABLED.
	 */
	public static final String TEXTTABLE_VALUE_CONTINUE_UNTIL_RC21_TIMEOUT = "Continue until RC21 timeout";
	public static final String TEXTTABLE_VALUE_CONTINUE_UNLIMITED = "Continue unlimited";
	public static final String TEXTTABLE_VALUE_CONTINUE_UNTIL_RC23_TIMEOUT = "Continue until RC23 timeout";
	public static final String TEXTTABLE_VALUE_CONTINUE_UNTIL_RC78_TIMEOUT = "Continue until RC78 timeout";

	/**
	 * LAST_BYTE is the default of RCBYTEOFFSET.
	 */
	public static final String TEXTTABLE_VALUE_FIRST_BYTE = "First byte";
	public static final String TEXTTABLE_VALUE_LAST_BYTE = "Last byte";
	
	/**
	 * NO_TERMINATION is the default of both TERMINATIONTYPE and TERMINATIONTYPE_ECU.
	 */
	public static final String TEXTTABLE_VALUE_NO_TERMINATION = "No termination";
	public static final String TEXTTABLE_VALUE_AC_TERMINATION = "AC termination";
	public static final String TEXTTABLE_VALUE_60_OHM_TERMINATION = "60 Ohm termination";
	public static final String TEXTTABLE_VALUE_120_OHM_TERMINATION = "120 Ohm termination";
	public static final String TEXTTABLE_VALUE_SWCAN_TERMINATION = "SWCAN termination";
	public static final String TEXTTABLE_VALUE_SWCAN_UNIT_LOAD_TERMINATION = "SWCAN Unit Load termination";
	public static final String TEXTTABLE_VALUE_SWCAN_PRIMARY_LOAD_TERMINATION = "SWCAN Primary Load termination";
	
	/**
	 * The receive formats are combinations of normal or extended addressing, unsegmented or
	 * segmented transfer, and 11-bit or 29-bit width. NORMAL_UNSEGMENTED_11_BIT_RECEIVE is the
	 * default of CANRESPUUDTFORMAT.
	 */
	public static final String TEXTTABLE_VALUE_NORMAL_UNSEGMENTED_11_BIT_RECEIVE = "normal unsegmented 11-bit receive";
	public static final String TEXTTABLE_VALUE_NORMAL_UNSEGMENTED_29_BIT_RECEIVE = "normal unsegmented 29-bit receive";
	public static final String TEXTTABLE_VALUE_EXTENDED_UNSEGMENTED_11_BIT_RECEIVE = "extended unsegmented 11-bit receive";
	public static final String TEXTTABLE_VALUE_EXTENDED_UNSEGMENTED_29_BIT_RECEIVE = "extended unsegmented 29-bit receive";
	
	/**
	 * The segmented receive variants add a w/o FC or with FC choice.
	 * NORMAL_SEGMENTED_11_BIT_RECEIVE_WITH_FC is the default of CANRESPUSDTFORMAT.
	 */
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_RECEIVE_W_O_FC = "normal segmented 11-bit receive w/o FC";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_RECEIVE_WITH_FC = "normal segmented 11-bit receive with FC";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_29_BIT_RECEIVE_W_O_FC = "normal segmented 29-bit receive w/o FC";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_29_BIT_RECEIVE_WITH_FC = "normal segmented 29-bit receive with FC";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_11_BIT_RECEIVE_W_O_FC = "extended segmented 11-bit receive w/o FC";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_11_BIT_RECEIVE_WITH_FC = "extended segmented 11-bit receive with FC";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_29_BIT_RECEIVE_W_O_FC = "extended segmented 29-bit receive w/o FC";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_29_BIT_RECEIVE_WITH_FC = "extended segmented 29-bit receive with FC";
	
	/**
	 * The transmit formats mirror the receive ones, with transmit in place of receive in both the
	 * constant name and its text.
	 */
	public static final String TEXTTABLE_VALUE_NORMAL_UNSEGMENTED_11_BIT_TRANSMIT = "normal unsegmented 11-bit transmit";
	public static final String TEXTTABLE_VALUE_NORMAL_UNSEGMENTED_29_BIT_TRANSMIT = "normal unsegmented 29-bit transmit";
	
	/**
	 * NORMAL_SEGMENTED_11_BIT_TRANSMIT_WITH_FC is the default of both CANFUNCREQFORMAT and
	 * CANPHYSREQFORMAT.
	 */
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_TRANSMIT_W_O_FC = "normal segmented 11-bit transmit w/o FC";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_TRANSMIT_WITH_FC = "normal segmented 11-bit transmit with FC";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_29_BIT_TRANSMIT_W_O_FC = "normal segmented 29-bit transmit w/o FC";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_29_BIT_TRANSMIT_WITH_FC = "normal segmented 29-bit transmit with FC";

	public static final String TEXTTABLE_VALUE_EXTENDED_UNSEGMENTED_11_BIT_TRANSMIT = "extended unsegmented 11-bit transmit";
	public static final String TEXTTABLE_VALUE_EXTENDED_UNSEGMENTED_29_BIT_TRANSMIT = "extended unsegmented 29-bit transmit";
	
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_11_BIT_TRANSMIT_W_O_FC = "extended segmented 11-bit transmit w/o FC";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_11_BIT_TRANSMIT_WITH_FC = "extended segmented 11-bit transmit with FC";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_29_BIT_TRANSMIT_W_O_FC = "extended segmented 29-bit transmit w/o FC";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_29_BIT_TRANSMIT_WITH_FC = "extended segmented 29-bit transmit with FC";
	
	/**
	 * The padding variants append "with padding disabled" to the unsegmented texts, and "and
	 * padding disabled" after the FC part of the segmented texts. The constant names follow the
	 * same pattern, with W_O standing for the w/o in the text.
	 */
	public static final String TEXTTABLE_VALUE_NORMAL_UNSEGMENTED_11_BIT_TRANSMIT_WITH_PADDING_DISABLED = "normal unsegmented 11-bit transmit with padding disabled";
	public static final String TEXTTABLE_VALUE_NORMAL_UNSEGMENTED_29_BIT_TRANSMIT_WITH_PADDING_DISABLED = "normal unsegmented 29-bit transmit with padding disabled";
	
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_TRANSMIT_W_O_FC_AND_PADDING_DISABLED = "normal segmented 11-bit transmit w/o FC and padding disabled";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_TRANSMIT_WITH_FC_AND_PADDING_DISABLED = "normal segmented 11-bit transmit with FC and padding disabled";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_29_BIT_TRANSMIT_W_O_FC_AND_PADDING_DISABLED = "normal segmented 29-bit transmit w/o FC and padding disabled";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_29_BIT_TRANSMIT_WITH_FC_AND_PADDING_DISABLED = "normal segmented 29-bit transmit with FC and padding disabled";

	public static final String TEXTTABLE_VALUE_EXTENDED_UNSEGMENTED_11_BIT_TRANSMIT_WITH_PADDING_DISABLED = "extended unsegmented 11-bit transmit with padding disabled";
	public static final String TEXTTABLE_VALUE_EXTENDED_UNSEGMENTED_29_BIT_TRANSMIT_WITH_PADDING_DISABLED = "extended unsegmented 29-bit transmit with padding disabled";
	
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_11_BIT_TRANSMIT_W_O_FC_AND_PADDING_DISABLED = "extended segmented 11-bit transmit w/o FC and padding disabled";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_11_BIT_TRANSMIT_WITH_FC_AND_PADDING_DISABLED = "extended segmented 11-bit transmit with FC and padding disabled";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_29_BIT_TRANSMIT_W_O_FC_AND_PADDING_DISABLED = "extended segmented 29-bit transmit w/o FC and padding disabled";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_29_BIT_TRANSMIT_WITH_FC_AND_PADDING_DISABLED = "extended segmented 29-bit transmit with FC and padding disabled";

	/**
	 * These are the padding enabled counterparts, built the same way as the padding disabled block
	 * with the word enabled in place of disabled.
	 */
	public static final String TEXTTABLE_VALUE_NORMAL_UNSEGMENTED_11_BIT_TRANSMIT_WITH_PADDING_ENABLED = "normal unsegmented 11-bit transmit with padding enabled";
	public static final String TEXTTABLE_VALUE_NORMAL_UNSEGMENTED_29_BIT_TRANSMIT_WITH_PADDING_ENABLED = "normal unsegmented 29-bit transmit with padding enabled";
	
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_TRANSMIT_W_O_FC_AND_PADDING_ENABLED = "normal segmented 11-bit transmit w/o FC and padding enabled";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_TRANSMIT_WITH_FC_AND_PADDING_ENABLED = "normal segmented 11-bit transmit with FC and padding enabled";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_29_BIT_TRANSMIT_W_O_FC_AND_PADDING_ENABLED = "normal segmented 29-bit transmit w/o FC and padding enabled";
	public static final String TEXTTABLE_VALUE_NORMAL_SEGMENTED_29_BIT_TRANSMIT_WITH_FC_AND_PADDING_ENABLED = "normal segmented 29-bit transmit with FC and padding enabled";

	public static final String TEXTTABLE_VALUE_EXTENDED_UNSEGMENTED_11_BIT_TRANSMIT_WITH_PADDING_ENABLED = "extended unsegmented 11-bit transmit with padding enabled";
	public static final String TEXTTABLE_VALUE_EXTENDED_UNSEGMENTED_29_BIT_TRANSMIT_WITH_PADDING_ENABLED = "extended unsegmented 29-bit transmit with padding enabled";
	
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_11_BIT_TRANSMIT_W_O_FC_AND_PADDING_ENABLED = "extended segmented 11-bit transmit w/o FC and padding enabled";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_11_BIT_TRANSMIT_WITH_FC_AND_PADDING_ENABLED = "extended segmented 11-bit transmit with FC and padding enabled";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_29_BIT_TRANSMIT_W_O_FC_AND_PADDING_ENABLED = "extended segmented 29-bit transmit w/o FC and padding enabled";
	public static final String TEXTTABLE_VALUE_EXTENDED_SEGMENTED_29_BIT_TRANSMIT_WITH_FC_AND_PADDING_ENABLED = "extended segmented 29-bit transmit with FC and padding enabled";

	/**
	 * NOT_USED is the default of CHANGESPEEDRESCTRL. The load resistor texts are a separate set
	 * from the termination texts above.
	 */
	public static final String TEXTTABLE_VALUE_NOT_USED = "Not used";
	public static final String TEXTTABLE_VALUE_AC_LOAD_RESISTOR = "AC load resistor";
	public static final String TEXTTABLE_VALUE_60_OHM_LOAD_RESISTOR = "60 Ohm load resistor";
	public static final String TEXTTABLE_VALUE_120_OHM_LOAD_RESISTOR = "120 Ohm load resistor";
	public static final String TEXTTABLE_VALUE_SWCAN_LOAD_RESISTOR = "SWCAN load resistor";
	public static final String TEXTTABLE_VALUE_UNLOAD_RESISTOR = "Unload resistor";

	// communication parameters: short name, data type code, default value, unit
	public static final String CP_AR = "CP_Ar";
	/**
	 * Each CP_ string is the short name that the readers pass to getItemByName. The ComParam next
	 * to it adds a data type code, a default value and a unit. getCpValueAsNumber reads code 11
	 * through getUint32, so AR's default of 1000000 in UNIT_MICROSECOND is one second.
	 */
	public static final ComParam AR = new ComParam(CP_AR, 11, 1000000, UNIT_MICROSECOND);

	public static final String CP_AR_ECU = "CP_Ar_Ecu";
	public static final ComParam AR_ECU = new ComParam(CP_AR_ECU, 11, 1000000, UNIT_MICROSECOND);

	public static final String CP_AS = "CP_As";
	public static final ComParam AS = new ComParam(CP_AS, 11, 1000000, UNIT_MICROSECOND);

	public static final String CP_AS_ECU = "CP_As_Ecu";
	public static final ComParam AS_ECU = new ComParam(CP_AS_ECU, 11, 1000000, UNIT_MICROSECOND);

	public static final String CP_BAUDRATE = "CP_Baudrate";
	/**
	 * The default of 500000 is given in UNIT_BAUD.
	 */
	public static final ComParam BAUDRATE = new ComParam(CP_BAUDRATE, 11, 500000, UNIT_BAUD);

	public static final String CP_BITSAMPLEPOINT = "CP_BitSamplePoint";
	/**
	 * BITSAMPLEPOINT and BITSAMPLEPOINT_ECU default to 80 in UNIT_PERCENT.
	 */
	public static final ComParam BITSAMPLEPOINT = new ComParam(CP_BITSAMPLEPOINT, 11, 80, UNIT_PERCENT);

	public static final String CP_BITSAMPLEPOINT_ECU = "CP_BitSamplePoint_Ecu";
	public static final ComParam BITSAMPLEPOINT_ECU = new ComParam(CP_BITSAMPLEPOINT_ECU, 11, 80, UNIT_PERCENT);

	public static final String CP_BLOCKSIZE = "CP_BlockSize";
	/**
	 * Unitless counts such as BLOCKSIZE pass an empty string as the unit.
	 */
	public static final ComParam BLOCKSIZE = new ComParam(CP_BLOCKSIZE, 11, 0, "");

	public static final String CP_BLOCKSIZEOVERRIDE = "CP_BlockSizeOverride";
	/**
	 * The hex literal 0xFFFF is 65535, unlike BLOCKSIZE and BLOCKSIZE_ECU, whose default is 0.
	 */
	public static final ComParam BLOCKSIZEOVERRIDE = new ComParam(CP_BLOCKSIZEOVERRIDE, 11, 0xFFFF, "");

	public static final String CP_BLOCKSIZE_ECU = "CP_BlockSize_Ecu";
	public static final ComParam BLOCKSIZE_ECU = new ComParam(CP_BLOCKSIZE_ECU, 11, 0, "");

	public static final String CP_BR = "CP_Br";
	/**
	 * The underscores in 10_000 are only Java digit separators, so the value is 10000
	 * microseconds, which is 10 ms.
	 */
	public static final ComParam BR = new ComParam(CP_BR, 11, 10_000, UNIT_MICROSECOND);

	public static final String CP_BR_ECU = "CP_Br_Ecu";
	public static final ComParam BR_ECU = new ComParam(CP_BR_ECU, 11, 10_000, UNIT_MICROSECOND);

	public static final String CP_BS = "CP_Bs";
	public static final ComParam BS = new ComParam(CP_BS, 11, 1000000, UNIT_MICROSECOND);

	public static final String CP_BS_ECU = "CP_Bs_Ecu";
	public static final ComParam BS_ECU = new ComParam(CP_BS_ECU, 11, 1000000, UNIT_MICROSECOND);

	public static final String CP_CANDATASIZEOFFSET = "CP_CanDataSizeOffset";
	public static final ComParam CANDATASIZEOFFSET = new ComParam(CP_CANDATASIZEOFFSET, 11, 0, "");

	public static final String CP_CANFILLERBYTE = "CP_CanFillerByte";
	/**
	 * The hex literal 0x55 is 85 in decimal.
	 */
	public static final ComParam CANFILLERBYTE = new ComParam(CP_CANFILLERBYTE, 11, 0x55, "");

	public static final String CP_CANFILLERBYTEHANDLING = "CP_CanFillerByteHandling";
	/**
	 * Code 14 parameters like this one take a text-table constant as their default.
	 * getCpValueAsNumber has no case for code 14 and returns null for them, so read them with
	 * getCpValueAsString.
	 */
	public static final ComParam CANFILLERBYTEHANDLING = new ComParam(CP_CANFILLERBYTEHANDLING, 14, TEXTTABLE_VALUE_ENABLED, "");

	public static final String CP_CANFIRSTCONSECUTIVEFRAMEVALUE = "CP_CanFirstConsecutiveFrameValue";
	public static final ComParam CANFIRSTCONSECUTIVEFRAMEVALUE = new ComParam(CP_CANFIRSTCONSECUTIVEFRAMEVALUE, 11, 1, "");

	public static final String CP_CANFUNCREQEXTADDR = "CP_CanFuncReqExtAddr";
	public static final ComParam CANFUNCREQEXTADDR = new ComParam(CP_CANFUNCREQEXTADDR, 11, 0, "");

	public static final String CP_CANFUNCREQFORMAT = "CP_CanFuncReqFormat";
	public static final ComParam CANFUNCREQFORMAT = new ComParam(CP_CANFUNCREQFORMAT, 14, TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_TRANSMIT_WITH_FC, "");

	public static final String CP_CANFUNCREQID = "CP_CanFuncReqId";
	/**
	 * Identifiers here are written in decimal, while other defaults such as CANFILLERBYTE use hex
	 * literals. For example, 2015 equals 0x7DF, and CANPHYSREQID is the next value, 2016.
	 */
	public static final ComParam CANFUNCREQID = new ComParam(CP_CANFUNCREQID, 11, 2015, "");

	public static final String CP_CANMAXNUMWAITFRAMES = "CP_CanMaxNumWaitFrames";
	/**
	 * The default of 255 is unitless.
	 */
	public static final ComParam CANMAXNUMWAITFRAMES = new ComParam(CP_CANMAXNUMWAITFRAMES, 11, 255, "");

	public static final String CP_CANPHYSREQEXTADDR = "CP_CanPhysReqExtAddr";
	public static final ComParam CANPHYSREQEXTADDR = new ComParam(CP_CANPHYSREQEXTADDR, 11, 0, "");

	public static final String CP_CANPHYSREQFORMAT = "CP_CanPhysReqFormat";
	public static final ComParam CANPHYSREQFORMAT = new ComParam(CP_CANPHYSREQFORMAT, 14, TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_TRANSMIT_WITH_FC, "");

	public static final String CP_CANPHYSREQID = "CP_CanPhysReqId";
	public static final ComParam CANPHYSREQID = new ComParam(CP_CANPHYSREQID, 11, 2016, "");

	public static final String CP_CANRESPUSDTEXTADDR = "CP_CanRespUSDTExtAddr";
	/**
	 * 0x00 is zero, the same default as the other extended-address parameters, which write it as
	 * 0.
	 */
	public static final ComParam CANRESPUSDTEXTADDR = new ComParam(CP_CANRESPUSDTEXTADDR, 11, 0x00, "");

	public static final String CP_CANRESPUSDTFORMAT = "CP_CanRespUSDTFormat";
	public static final ComParam CANRESPUSDTFORMAT = new ComParam(CP_CANRESPUSDTFORMAT, 14, TEXTTABLE_VALUE_NORMAL_SEGMENTED_11_BIT_RECEIVE_WITH_FC, "");

	public static final String CP_CANRESPUSDTID = "CP_CanRespUSDTId";
	public static final ComParam CANRESPUSDTID = new ComParam(CP_CANRESPUSDTID, 11, 2024, "");

	public static final String CP_CANRESPUUDTEXTADDR = "CP_CanRespUUDTExtAddr";
	public static final ComParam CANRESPUUDTEXTADDR = new ComParam(CP_CANRESPUUDTEXTADDR, 11, 0, "");

	public static final String CP_CANRESPUUDTFORMAT = "CP_CanRespUUDTFormat";
	public static final ComParam CANRESPUUDTFORMAT = new ComParam(CP_CANRESPUUDTFORMAT, 14, TEXTTABLE_VALUE_NORMAL_UNSEGMENTED_11_BIT_RECEIVE, "");

	public static final String CP_CANRESPUUDTID = "CP_CanRespUUDTId";
	/**
	 * The default is passed as a String although the data type code is 11. 4294967295 exceeds
	 * Integer.MAX_VALUE (2147483647), so it cannot be written as an int literal, and the String
	 * argument selects the ComParam constructor that takes a text default.
	 */
	public static final ComParam CANRESPUUDTID = new ComParam(CP_CANRESPUUDTID, 11, "4294967295", "");

	public static final String CP_CANTRANSMISSIONTIME = "CP_CanTransmissionTime";
	/**
	 * 100_000 microseconds is 100 ms.
	 */
	public static final ComParam CANTRANSMISSIONTIME = new ComParam(CP_CANTRANSMISSIONTIME, 11, 100_000, UNIT_MICROSECOND);

	public static final String CP_CHANGESPEEDCTRL = "CP_ChangeSpeedCtrl";
	public static final ComParam CHANGESPEEDCTRL = new ComParam(CP_CHANGESPEEDCTRL, 14, TEXTTABLE_VALUE_DISABLED, "Text");

	public static final String CP_CHANGESPEEDMESSAGE = "CP_ChangeSpeedMessage";
	/**
	 * Code 3 parameters get an empty string as their default. getCpValueAsNumber returns null for
	 * them, and getCpValueAsString reads them through its default branch with getValueAsString.
	 */
	public static final ComParam CHANGESPEEDMESSAGE = new ComParam(CP_CHANGESPEEDMESSAGE, 3, "", "");

	public static final String CP_CHANGESPEEDRATE = "CP_ChangeSpeedRate";
	/**
	 * The unit literal "Bd" has the same text as UNIT_BAUD.
	 */
	public static final ComParam CHANGESPEEDRATE = new ComParam(CP_CHANGESPEEDRATE, 11, 0, "Bd");

	public static final String CP_CHANGESPEEDRESCTRL = "CP_ChangeSpeedResCtrl";
	public static final ComParam CHANGESPEEDRESCTRL = new ComParam(CP_CHANGESPEEDRESCTRL, 14, TEXTTABLE_VALUE_NOT_USED, "");

	public static final String CP_CHANGESPEEDTXDELAY = "CP_ChangeSpeedTxDelay";
	public static final ComParam CHANGESPEEDTXDELAY = new ComParam(CP_CHANGESPEEDTXDELAY, 11, 0, "\u00b5s");

	public static final String CP_CR = "CP_Cr";
	public static final ComParam CR = new ComParam(CP_CR, 11, 1000000, UNIT_MICROSECOND);

	public static final String CP_CR_ECU = "CP_Cr_Ecu";
	public static final ComParam CR_ECU = new ComParam(CP_CR_ECU, 11, 1000000, UNIT_MICROSECOND);

	public static final String CP_CS = "CP_Cs";
	/**
	 * CS and CS_ECU default to 10000 microseconds, which is 10 ms, a hundredth of the 1000000 used
	 * by CR and CR_ECU.
	 */
	public static final ComParam CS = new ComParam(CP_CS, 11, 10000, UNIT_MICROSECOND);

	public static final String CP_CS_ECU = "CP_Cs_Ecu";
	public static final ComParam CS_ECU = new ComParam(CP_CS_ECU, 11, 10000, UNIT_MICROSECOND);

	public static final String CP_CYCLICRESPTIMEOUT = "CP_CyclicRespTimeout";
	/**
	 * A default of 0 microseconds is stored like any other code 11 value.
	 */
	public static final ComParam CYCLICRESPTIMEOUT = new ComParam(CP_CYCLICRESPTIMEOUT, 11, 0, UNIT_MICROSECOND);

	public static final String CP_ENABLEPERFORMANCETEST = "CP_EnablePerformanceTest";
	/**
	 * The literal "Disabled" has the same text as TEXTTABLE_VALUE_DISABLED, which LISTENONLY uses.
	 */
	public static final ComParam ENABLEPERFORMANCETEST = new ComParam(CP_ENABLEPERFORMANCETEST, 14, "Disabled", "");

	public static final String CP_LISTENONLY = "CP_ListenOnly";
	public static final ComParam LISTENONLY = new ComParam(CP_LISTENONLY, 14, TEXTTABLE_VALUE_DISABLED, "");

	public static final String CP_LOOPBACK = "CP_Loopback";
	public static final ComParam LOOPBACK = new ComParam(CP_LOOPBACK, 14, TEXTTABLE_VALUE_OFF, "");

	public static final String CP_MODIFYTIMING = "CP_ModifyTiming";
	public static final ComParam MODIFYTIMING = new ComParam(CP_MODIFYTIMING, 14, TEXTTABLE_VALUE_DISABLED, "");

	public static final String CP_P6MAX = "CP_P6Max";
	public static final ComParam P6MAX = new ComParam(CP_P6MAX, 11, 1000000, UNIT_MICROSECOND);

	public static final String CP_P6STAR = "CP_P6Star";
	/**
	 * 10000000 microseconds is 10 s, ten times P6MAX's default.
	 */
	public static final ComParam P6STAR = new ComParam(CP_P6STAR, 11, 10000000, UNIT_MICROSECOND);

	public static final String CP_P2MAX = "CP_P2Max";
	/**
	 * P2MAX's default is 150 ms, while P2MAX_ECU's is 50 ms, so the tester and ECU variants differ
	 * here.
	 */
	public static final ComParam P2MAX = new ComParam(CP_P2MAX, 11, 150000, UNIT_MICROSECOND);

	public static final String CP_P2MAX_ECU = "CP_P2Max_Ecu";
	public static final ComParam P2MAX_ECU = new ComParam(CP_P2MAX_ECU, 11, 50000, UNIT_MICROSECOND);

	public static final String CP_P2MIN = "CP_P2Min";
	public static final ComParam P2MIN = new ComParam(CP_P2MIN, 11, 0, UNIT_MICROSECOND);

	public static final String CP_P2STAR = "CP_P2Star";
	/**
	 * 5050000 microseconds is 5.05 s, which is 50 ms above P2STAR_ECU's 5000000.
	 */
	public static final ComParam P2STAR = new ComParam(CP_P2STAR, 11, 5050000, UNIT_MICROSECOND);

	public static final String CP_P2STAR_ECU = "CP_P2Star_Ecu";
	public static final ComParam P2STAR_ECU = new ComParam(CP_P2STAR_ECU, 11, 5000000, UNIT_MICROSECOND);

	public static final String CP_P3FUNC = "CP_P3Func";
	public static final ComParam P3FUNC = new ComParam(CP_P3FUNC, 11, 150000, UNIT_MICROSECOND);

	public static final String CP_P3PHYS = "CP_P3Phys";
	public static final ComParam P3PHYS = new ComParam(CP_P3PHYS, 11, 150000, UNIT_MICROSECOND);

	public static final String CP_P3Min = "CP_P3Min";
	/**
	 * The mixed-case names CP_P3Min and P3Min must be referenced exactly as spelled, unlike the
	 * all-caps constants around them.
	 */
	public static final ComParam P3Min = new ComParam(CP_P3Min, 11, 150000, UNIT_MICROSECOND);

	public static final String CP_RC21COMPLETIONTIMEOUT = "CP_RC21CompletionTimeout";
	/**
	 * 1300000 microseconds is 1.3 s.
	 */
	public static final ComParam RC21COMPLETIONTIMEOUT = new ComParam(CP_RC21COMPLETIONTIMEOUT, 11, 1300000, UNIT_MICROSECOND);

	public static final String CP_RC21HANDLING = "CP_RC21Handling";
	public static final ComParam RC21HANDLING = new ComParam(CP_RC21HANDLING, 14, TEXTTABLE_VALUE_CONTINUE_UNLIMITED, "");

	public static final String CP_RC21REQUESTTIME = "CP_RC21RequestTime";
	public static final ComParam RC21REQUESTTIME = new ComParam(CP_RC21REQUESTTIME, 11, 200000, UNIT_MICROSECOND);

	public static final String CP_RC23COMPLETIONTIMEOUT = "CP_RC23CompletionTimeout";
	public static final ComParam RC23COMPLETIONTIMEOUT = new ComParam(CP_RC23COMPLETIONTIMEOUT, 11, 0, UNIT_MICROSECOND);

	public static final String CP_RC23HANDLING = "CP_RC23Handling";
	public static final ComParam RC23HANDLING = new ComParam(CP_RC23HANDLING, 14, TEXTTABLE_VALUE_DISABLED, "");

	public static final String CP_RC23REQUESTTIME = "CP_RC23RequestTime";
	public static final ComParam RC23REQUESTTIME = new ComParam(CP_RC23REQUESTTIME, 11, 200000, UNIT_MICROSECOND);

	public static final String CP_RC78COMPLETIONTIMEOUT = "CP_RC78CompletionTimeout";
	/**
	 * 25000000 microseconds is 25 s. In getCpValueAsNumber this still fits the getUint32 read used
	 * for code 11.
	 */
	public static final ComParam RC78COMPLETIONTIMEOUT = new ComParam(CP_RC78COMPLETIONTIMEOUT, 11, 25000000, UNIT_MICROSECOND);

	public static final String CP_RC78HANDLING = "CP_RC78Handling";
	public static final ComParam RC78HANDLING = new ComParam(CP_RC78HANDLING, 14, TEXTTABLE_VALUE_CONTINUE_UNLIMITED, "");

	public static final String CP_RCBYTEOFFSET = "CP_RCByteOffset";
	public static final ComParam RCBYTEOFFSET = new ComParam(CP_RCBYTEOFFSET, 14, TEXTTABLE_VALUE_LAST_BYTE, "");

	public static final String CP_REPEATREQCOUNTAPP = "CP_RepeatReqCountApp";
	/**
	 * REPEATREQCOUNTAPP and REPEATREQCOUNTTRANS are unitless counts that default to 0.
	 */
	public static final ComParam REPEATREQCOUNTAPP = new ComParam(CP_REPEATREQCOUNTAPP, 11, 0, "");

	public static final String CP_REPEATREQCOUNTTRANS = "CP_RepeatReqCountTrans";
	public static final ComParam REPEATREQCOUNTTRANS = new ComParam(CP_REPEATREQCOUNTTRANS, 11, 0, "");

	public static final String CP_REQUESTADDRMODE = "CP_RequestAddrMode";
	public static final ComParam REQUESTADDRMODE = new ComParam(CP_REQUESTADDRMODE, 14, TEXTTABLE_VALUE_PHYSICAL, "");

	public static final String CP_SAMPLESPERBIT = "CP_SamplesPerBit";
	public static final ComParam SAMPLESPERBIT = new ComParam(CP_SAMPLESPERBIT, 14, TEXTTABLE_VALUE_1_SAMPLE, "");

	public static final String CP_SAMPLESPERBIT_ECU = "CP_SamplesPerBit_Ecu";
	public static final ComParam SAMPLESPERBIT_ECU = new ComParam(CP_SAMPLESPERBIT_ECU, 14, TEXTTABLE_VALUE_1_SAMPLE, "");

	public static final String CP_SENDREMOTEFRAME = "CP_SendRemoteFrame";
	public static final ComParam SENDREMOTEFRAME = new ComParam(CP_SENDREMOTEFRAME, 14, TEXTTABLE_VALUE_NO_REMOTE_FRAME, "");

	public static final String CP_STMIN = "CP_StMin";
	/**
	 * STMIN and STMIN_ECU are the only entries with code 5, which getCpValueAsNumber reads through
	 * getFloat64, so their Number is a floating-point value.
	 */
	public static final ComParam STMIN = new ComParam(CP_STMIN, 5, 0, UNIT_MICROSECOND);

	public static final String CP_STMINOVERRIDE = "CP_StMinOverride";
	/**
	 * The default is passed as a String for the same reason as CANRESPUUDTID: the number does not
	 * fit an int literal.
	 */
	public static final ComParam STMINOVERRIDE = new ComParam(CP_STMINOVERRIDE, 11, "4294967295", "");

	public static final String CP_STMIN_ECU = "CP_StMin_Ecu";
	public static final ComParam STMIN_ECU = new ComParam(CP_STMIN_ECU, 5, 0, UNIT_MICROSECOND);

	public static final String CP_STARTMSGINDENABLE = "CP_StartMsgIndEnable";
	public static final ComParam STARTMSGINDENABLE = new ComParam(CP_STARTMSGINDENABLE, 14, TEXTTABLE_VALUE_DISABLED, "");

	public static final String CP_SUSPENDQUEUEONERROR = "CP_SuspendQueueOnError";
	public static final ComParam SUSPENDQUEUEONERROR = new ComParam(CP_SUSPENDQUEUEONERROR, 14, TEXTTABLE_VALUE_DO_NOT_SUSPEND, "");

	public static final String CP_SWCAN_HIGHVOLTAGE = "CP_SwCan_HighVoltage";
	public static final ComParam SWCAN_HIGHVOLTAGE = new ComParam(CP_SWCAN_HIGHVOLTAGE, 14, TEXTTABLE_VALUE_NORMAL, "");

	public static final String CP_SYNCJUMPWIDTH = "CP_SyncJumpWidth";
	/**
	 * SYNCJUMPWIDTH and SYNCJUMPWIDTH_ECU default to 15 in UNIT_PERCENT.
	 */
	public static final ComParam SYNCJUMPWIDTH = new ComParam(CP_SYNCJUMPWIDTH, 11, 15, UNIT_PERCENT);

	public static final String CP_SYNCJUMPWIDTH_ECU = "CP_SyncJumpWidth_Ecu";
	public static final ComParam SYNCJUMPWIDTH_ECU = new ComParam(CP_SYNCJUMPWIDTH_ECU, 11, 15, UNIT_PERCENT);

	public static final String CP_TERMINATIONTYPE = "CP_TerminationType";
	public static final ComParam TERMINATIONTYPE = new ComParam(CP_TERMINATIONTYPE, 14, TEXTTABLE_VALUE_NO_TERMINATION, "");

	public static final String CP_TERMINATIONTYPE_ECU = "CP_TerminationType_Ecu";
	public static final ComParam TERMINATIONTYPE_ECU = new ComParam(CP_TERMINATIONTYPE_ECU, 14, TEXTTABLE_VALUE_NO_TERMINATION, "");

	public static final String CP_TESTERPRESENTADDRMODE = "CP_TesterPresentAddrMode";
	public static final ComParam TESTERPRESENTADDRMODE = new ComParam(CP_TESTERPRESENTADDRMODE, 14, TEXTTABLE_VALUE_FUNCTIONAL, "");

	public static final String CP_TESTERPRESENTEXPNEGRESP = "CP_TesterPresentExpNegResp";
	public static final ComParam TESTERPRESENTEXPNEGRESP = new ComParam(CP_TESTERPRESENTEXPNEGRESP, 3, "", "");

	public static final String CP_TESTERPRESENTEXPPOSRESP = "CP_TesterPresentExpPosResp";
	public static final ComParam TESTERPRESENTEXPPOSRESP = new ComParam(CP_TESTERPRESENTEXPPOSRESP, 3, "", "");

	public static final String CP_TESTERPRESENTHANDLING = "CP_TesterPresentHandling";
	public static final ComParam TESTERPRESENTHANDLING = new ComParam(CP_TESTERPRESENTHANDLING, 14, TEXTTABLE_VALUE_ENABLED, "");

	public static final String CP_TESTERPRESENTMESSAGE = "CP_TesterPresentMessage";
	/**
	 * This is a code 3 default written as text. getCpValueAsString returns the link's current
	 * value through getValueAsString, not this default.
	 */
	public static final ComParam TESTERPRESENTMESSAGE = new ComParam(CP_TESTERPRESENTMESSAGE, 3, "3E80", "");

	public static final String CP_TESTERPRESENTREQRSP = "CP_TesterPresentReqRsp";
	public static final ComParam TESTERPRESENTREQRSP = new ComParam(CP_TESTERPRESENTREQRSP, 14, TEXTTABLE_VALUE_NO_RESPONSE, "");

	public static final String CP_TESTERPRESENTSENDTYPE = "CP_TesterPresentSendType";
	public static final ComParam TESTERPRESENTSENDTYPE = new ComParam(CP_TESTERPRESENTSENDTYPE, 14, TEXTTABLE_VALUE_PERIODIC, "");

	public static final String CP_TESTERPRESENTTIME = "CP_TesterPresentTime";
	/**
	 * The default is 2000000 microseconds, which is 2 s, while TESTERPRESENTTIME_ECU uses 5 s.
	 */
	public static final ComParam TESTERPRESENTTIME = new ComParam(CP_TESTERPRESENTTIME, 11, 2000000, UNIT_MICROSECOND);

	public static final String CP_TESTERPRESENTTIME_ECU = "CP_TesterPresentTime_Ecu";
	public static final ComParam TESTERPRESENTTIME_ECU = new ComParam(CP_TESTERPRESENTTIME_ECU, 11, 5000000, UNIT_MICROSECOND);

	public static final String CP_TRANSMITINDENABLE = "CP_TransmitIndEnable";
	public static final ComParam TRANSMITINDENABLE = new ComParam(CP_TRANSMITINDENABLE, 14, TEXTTABLE_VALUE_DISABLED, "");

	/**
	 * These short names have no ComParam. They can be passed to isCpAvailable, but
	 * getCpValueAsNumber and getCpValueAsString need a ComParam, which supplies the data type
	 * code.
	 */
	public static final String CP_ECULAYERSHORTNAME = "CP_ECULayerShortName";
	public static final String CP_IPTRANSMISSIONTIME = "CP_IPTransmissionTime";
	public static final String CP_LOGICALADDRESSGATEWAY = "CP_LogicalAddressGateway";
	public static final String CP_LOGICALSOURCEADDRESS = "CP_LogicalSourceAddress";
	public static final String CP_LOGICALTARGETADDRESS = "CP_LogicalTargetAddress";
	/**
	 * The three-argument ComParam constructor takes no unit. Each entry using it here defaults to
	 * 1 with code 11.
	 */
	public static final ComParam LOGICALTARGETADDRESS = new ComParam(CP_LOGICALTARGETADDRESS, 11, 1);
	
	public static final String CP_DOIPLOGICALECUADDRESS = "CP_DoIPLogicalEcuAddress";
	public static final ComParam DOIPLOGICALECUADDRESS = new ComParam(CP_DOIPLOGICALECUADDRESS, 11, 1); 
	
	public static final String CP_DOIPLOGICALGATEWAYADDRESS = "CP_DoIPLogicalGatewayAddress";
	public static final ComParam DOIPLOGICALGATEWAYADDRESS = new ComParam(CP_DOIPLOGICALGATEWAYADDRESS, 11, 1); 
	
	public static final String CP_DOIPLOGICALTESTERADDRESS = "CP_DoIPLogicalTesterAddress";
	public static final ComParam DOIPLOGICALTESTERADDRESS = new ComParam(CP_DOIPLOGICALTESTERADDRESS, 11, 1);
			
	/**
	 * The constructor is private and the class is final, so ComParams is used only through its
	 * static members.
	 */
	private ComParams() {		
	}

	/**
	 * Builds a text dump of a link's protocol parameters: a header naming the link's short name,
	 * then one sorted "name = value" line per parameter. If any step outside the per-value read
	 * throws, the exception text goes to standard output and the text built so far is returned,
	 * which may be only the header or nothing.
	 */
	public static String getProtocolParameterSetAsString(MCDLogicalLink link) {
		StringBuffer pps = new StringBuffer();
		MCDProtocolParameterSet protParamSet = null;
		try {
			pps.append("ProtocolParameterSet of LogicalLink " + link.getDbObject().getShortName());
			pps.append("\n");
			// 1193: primitive type of the protocol parameter set
			protParamSet =  (MCDProtocolParameterSet) link.createDiagComPrimitiveByType(1193);
			// fetchValuesFromInterface is called before the request parameters are read. It is the
			// only reader in this class that makes this call.
			protParamSet.fetchValuesFromInterface();
			MCDRequest request = protParamSet.getRequest();
			MCDRequestParameters requestParams = request.getRequestParameters();

			// The array is sized from the parameter count, cast to int. If anything in the loop
			// other than the value read throws, control jumps to the outer catch and the sort and
			// append steps are skipped.
			String[] cps = new String[(int) requestParams.getCount()];
			for (int i = 0; i < requestParams.getCount(); i++) {
				MCDRequestParameter requestParam = requestParams.getItemByIndex(i);

				// The "?" placeholder stays in place when reading a single value throws, so one
				// unreadable parameter does not abort the whole dump.
				String value = "?";
				try {
					value = requestParam.getValue().getValueAsString();
				} catch (Exception e) {
				}
				cps[i] = requestParam.getShortName() + " = " + value;
			}
			// The sort compares whole strings. Each entry starts with its short name, so the lines
			// come out ordered by name, case-sensitively: "CP_Ar = ..." sorts before "CP_As =
			// ...", and uppercase letters sort before lowercase ones.
			Arrays.sort(cps);

			for (int cp = 0; cp < cps.length; cp++) {
				// Each parameter line is prefixed with twelve tab characters and ends with a
				// newline.
				pps.append("\t\t\t\t\t\t\t\t\t\t\t\t");
				pps.append(cps[cp]);
				pps.append("\n");
			}
		} catch (Exception e) {
			// The error reaches only standard output. The caller still gets a String and cannot
			// tell a partial dump from a complete one.
			System.out.println(e.toString());
		} finally {
			// The finally block removes the primitive on both the success and failure paths.
			// removePrimitive skips null, which covers a failure before the primitive was created.
			removePrimitive(link, protParamSet);
		}
		return pps.toString();
	}

	/**
	 * Returns true when the link's protocol parameter set has a parameter named cpShortName. Any
	 * MCDException, whether from creating the primitive or from the lookup, yields false, while
	 * exceptions of other types propagate. The finally block runs after either return, so the
	 * primitive is removed before the result reaches the caller.
	 */
	public static boolean isCpAvailable(MCDLogicalLink link, String cpShortName) {

		MCDProtocolParameterSet protParamSet = null;
		try {
			protParamSet =  (MCDProtocolParameterSet) link.createDiagComPrimitiveByType(1193);
			MCDRequest request = protParamSet.getRequest();
			MCDRequestParameters protocolParams = request.getRequestParameters();
			// throws if no parameter with this short name exists
			protocolParams.getItemByName(cpShortName);
			// This line is reached only when the lookup did not throw. The finally block still
			// runs before true is returned.
			return true;
		} catch (MCDException e) {
			// A failure to create the primitive also lands here, so false can mean the set could
			// not be opened as well as that the name is absent.
			return false;
		} finally {
			removePrimitive(link, protParamSet);
		}
	}

	/**
	 * @param link logical link whose protocol parameters are read
	 * @param cp   Communication Parameter with information about type to
	 *             read
	 * @return the value, or null if the data type is not numeric or reading fails
	 */
	public static Number getCpValueAsNumber(MCDLogicalLink link, ComParam cp) {

		// The value stays null when the data type code matches no case or any MCD call throws, so
		// null is also the result for an unknown name.
		Number value = null;
		MCDProtocolParameterSet protParamSet = null;

		try {
			protParamSet = (MCDProtocolParameterSet) link
					.createDiagComPrimitiveByType(1193);

			MCDRequest request = protParamSet.getRequest();
			MCDRequestParameters protocolParams = request.getRequestParameters();

			// The lookup uses the ComParam's short name and does not compare the ComParam's
			// default value with what the link holds.
			MCDValue mcdValue = protocolParams.getItemByName(cp.getName()).getValue();

			// The getter is chosen by the ComParam's code, not by the link's actual parameter
			// type. For example, BAUDRATE with code 11 is read through getUint32, and STMIN with
			// code 5 through getFloat64.
			switch (cp.getDataType()) {
			case 4:
				value = mcdValue.getFloat32();
				break;
			case 5:
				value = mcdValue.getFloat64();
				break;
			case 6:
				value = mcdValue.getInt16();
				break;
			case 7:
				value = mcdValue.getInt32();
				break;
			case 8:
				value = mcdValue.getInt64();
				break;
			case 9:
				value = mcdValue.getInt8();
				break;
			case 10:
				value = mcdValue.getUint16();
				break;
			case 11:
				value = mcdValue.getUint32();
				break;
			case 12:
				value = mcdValue.getUint64();
				break;
			case 13:
				value = mcdValue.getUint8();
				break;
			// Codes outside 4 to 13, for example 14 for LOOPBACK or 3 for TESTERPRESENTMESSAGE,
			// return null. These are read with getCpValueAsString instead.
			default:
				value = null;
				break;

			}

		} catch (MCDException e) {

		} finally {
			// The finally block removes the primitive even when the lookup or getter threw.
			// Because removePrimitive catches its own MCDException, it cannot replace the value
			// being returned.
			removePrimitive(link, protParamSet);
		}
		return value;
	}

	/**
	 * Reads cp's current value on link as text. Code 1 uses getAsciistring, code 14 uses
	 * getUnicode2string, and every other code uses getValueAsString, so numeric parameters such as
	 * BAUDRATE come back in their string form. The result is null if the name is missing or any
	 * MCD call throws.
	 */
	public static String getCpValueAsString(MCDLogicalLink link, ComParam cp) {

		String value = null;
		MCDProtocolParameterSet protParamSet = null;
		try {
			protParamSet = (MCDProtocolParameterSet) link
					.createDiagComPrimitiveByType(1193);

			MCDRequest request = protParamSet.getRequest();
			MCDRequestParameters protocolParams = request.getRequestParameters();

			MCDValue mcdValue = protocolParams.getItemByName(cp.getName()).getValue();

			switch (cp.getDataType()) {
			case 1:
				value = mcdValue.getAsciistring();
				break;

			// Text-table parameters such as LOOPBACK land here, and their result can be compared
			// with TEXTTABLE_VALUE_OFF or TEXTTABLE_VALUE_ON.
			case 14:
				value = mcdValue.getUnicode2string();
				break;

			// The default branch also covers code 3, for example TESTERPRESENTMESSAGE, and every
			// numeric code.
			default:
				value = mcdValue.getValueAsString();
				break;
			}

		} catch (MCDException e) {

		} finally {
			// As in the other readers, the finally block removes the primitive whether or not a
			// read failed.
			removePrimitive(link, protParamSet);
		}
		return value;
	}

	/**
	 * Removes a primitive created on the link, so that none is left behind there; a failure to
	 * remove it is ignored like the other read errors of this class.
	 */
	static void removePrimitive(MCDLogicalLink link, MCDDiagComPrimitive primitive) {
		// The null check covers callers whose primitive creation threw before assignment.
		// Swallowing MCDException keeps this call, which runs inside the callers' finally blocks,
		// from replacing their return value with an exception.
		try {
			if (primitive != null) {
				link.removeDiagComPrimitive(primitive);
			}
		} catch (MCDException e) {
		}
	}

}
