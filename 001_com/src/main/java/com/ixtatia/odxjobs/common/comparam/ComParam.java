package com.ixtatia.odxjobs.common.comparam;

import asam.d.MCDException;
import asam.d.MCDLogicalLink;
import asam.d.MCDParameter;
import asam.d.MCDProtocolParameterSet;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

/**
 * Representation of a ComParameter.
 * 
 */
public class ComParam {

    /**
     * Parameter name.
     */
    private String name;

    /**
     * Data type code of the parameter value.
     */
    private int dataType;

    /**
     * The current value of the parameter.
     */
    private Object value;

    /**
     * The encapsulated default value.
     */
    private MCDValue originalValue = null;

    /**
     * Flag which signals if the value of a ComParam should be reset to the value of the base variant. True by default.
     */
    private boolean reset;

    /**
     * Unit of the parameter value.
     */
    private String unit;

    /**
     * Default constructor.
     */
    public ComParam() {
    }

    /**
     * Initializes the class with the given values and is resettable by default.
     * 
     * @param name
     *            ComParameter name
     * @param dataType
     *            Data type code
     * @param value
     *            The value of the parameter
     * @param unit
     *            Unit of the parameter value
     */
    public ComParam(String name, int dataType, Object value, String unit) {
        // Resettable by default, so the value is reset to the base variant's value unless a caller
        // opts out.
        super();
        this.name = name;
        this.dataType = dataType;
        this.value = value;
        this.unit = unit;
        this.reset = true;
    }
    
    /**
     * Initializes the class with the given values and the reset flag.
     * 
     * @param name
     *            ComParameter name
     * @param dataType
     *            Data type code
     * @param value
     *            The value of the parameter
     * @param unit
     *            Unit of the parameter value
     * @param reset
     *            the reset flag
     */
    public ComParam(String name, int dataType, Object value, String unit, boolean reset) {
        super();
        this.name = name;
        this.dataType = dataType;
        this.value = value;
        this.unit = unit;
        this.reset = reset;
    }

    /**
     * Initializes the class with the given values and without a unit and is resettable by default.
     * 
     * @param name
     *            ComParameter name
     * @param dataType
     *            Data type code
     * @param value
     *            The value of the parameter
     */
    public ComParam(String name, int dataType, Object value) {
        super();
        this.name = name;
        this.dataType = dataType;
        this.value = value;
        // Empty rather than null, so toString prints nothing instead of "null" after the value.
        this.unit = "";
        this.reset = true;
    }

    /**
     * Return the ComParam name.
     * 
     * @return ComParam name
     */
    public final String getName() {
        return this.name;
    }
    
    /**
     * Searches the ComParam from the <code>mcdLink</code> and returns it.
     * 
     * @param comParamName
     *            name for the ComParm to look up
     * @param mcdLink
     *            the MCDLogicalLink where we look up the ComParm
     * @return a MCDParameter
     */
    public static MCDParameter lookUpComParam(String comParamName, MCDLogicalLink mcdLink) throws JobException {
        MCDRequestParameter param = null;
        try {
            // get a ProtocolParameterSet Object
            final MCDProtocolParameterSet service =
                (MCDProtocolParameterSet) mcdLink.createDiagComPrimitiveByType(1193);
            // fetch the current values from the interface
            service.fetchValuesFromInterface();
            // The parameter set is filled from the interface before reading, so the returned
            // parameter carries the link's current value.
            final MCDRequest request = service.getRequest();
            param = request.getRequestParameters().getItemByName(comParamName);
            // This not-found exception is also caught by the catch below and rewrapped, so the
            // caller sees the "Unable to lookup" message with the same error code.
            if (param == null) {
                throw new InternalJobException(OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR, "ComParam '" + comParamName + "' (not found!)." );
            }
            return param;
        } catch (Exception e) {
            // Any failure from creating the primitive, the cast or the fetch ends up here. Only
            // the cause's message text is carried over.
            throw new InternalJobException(OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR, "Unable to lookup the ComParam " + comParamName + " " + e.getMessage());
        }
    }


    /**
     * Searches the ComParam from the <code>mcdLink</code> and returns it.
     * 
     * @param comParamName
     *            name for the ComParm to look up
     * @param comParamValue
     *            the value of the comparm
     * @param mcdLink
     *            the MCDLogicalLink where we look up the ComParm
     * @return a new ComParam object or null if the data type is not supported.
     */
    public static ComParam lookUpComParam(String comParamName, String comParamValue, MCDLogicalLink mcdLink) throws JobException {
        // The link is queried only for the parameter's data type. The stored value comes from
        // comParamValue, not from the interface.
        MCDRequestParameter param = null;
        MCDProtocolParameterSet service = null;
        try {
            // get a ProtocolParameterSet Object
            service = (MCDProtocolParameterSet) mcdLink.createDiagComPrimitiveByType(1193);
            // fetch the current values from the interface
            service.fetchValuesFromInterface();
            final MCDRequest request = service.getRequest();
            param = request.getRequestParameters().getItemByName(comParamName);
            if (param == null) {
                throw new InternalJobException(OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR, "ComParam '" + comParamName + "' (not found!).");
            }
        } catch (Exception e) {
            ComParams.removePrimitive(mcdLink, service);
            throw new InternalJobException(OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR, "Unable to lookup the ComParam " + comParamName + " " + e.getMessage());
        }

        // Create a ComParam object for the read in value, converted by the parameter's data type
        try {
            Object daValue = null;
            // Only the type codes listed below are supported. Codes 6 and 13 parse to Short, 7
            // and 10 to Integer, and 8 and 11 both parse to Long.
            switch (param.getDataType()) {
                case 1:
                case 14:
                case 18:
                    // Text types keep the string with surrounding blanks and one leading and one
                    // trailing quote removed.
                    daValue = trimEnclosingQuotes(comParamValue);
                    break;
                case 4:
                    daValue = Float.parseFloat(comParamValue);
                    break;
                case 5:
                    daValue = Double.parseDouble(comParamValue);
                    break;
                case 6:
                    // Short accepts -32768..32767, so "40000" throws and is reported by the catch
                    // below.
                    daValue = Short.parseShort(comParamValue);
                    break;
                case 7:
                    daValue = Integer.parseInt(comParamValue);
                    break;
                case 8:
                    daValue = Long.parseLong(comParamValue);
                    break;
                case 9:
                    // Byte accepts -128..127 only.
                    daValue = Byte.parseByte(comParamValue);
                    break;
                case 10:
                    daValue = Integer.parseInt(comParamValue);
                    break;
                case 11:
                    daValue = Long.parseLong(comParamValue);
                    break;
                case 13:
                    daValue = Short.parseShort(comParamValue);
                    break;
                case 19:
                    // This never throws: any text other than "true" in any letter case, including
                    // null, gives false.
                    daValue = Boolean.parseBoolean(comParamValue);
                    break;
                // An unsupported type code leaves daValue null, so the method returns null instead
                // of throwing.
                default:
                    break;
            }
            if( null == daValue) {
                return null;
            }
            // The result has an empty unit and is resettable, as set by the three-argument
            // constructor.
            return new ComParam(comParamName, param.getDataType(), daValue);
        }
        catch( Exception e ) {
            // This covers unparsable numbers such as "abc" and a null value for text types.
            throw new InternalJobException(OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR, 
                    "Could not create ComParam for '" 
                    + comParamName
                    + "' and its value: " 
                    + comParamValue
                    + " "
                    + e.getMessage());
        }
        finally {
            ComParams.removePrimitive(mcdLink, service);
        }
    }

    /**
     * Sets the ComParam name.
     * 
     * @param name
     *            ComParam name to be set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Return the unit for the ComParam value.
     * 
     * @return unit for the ComParam value
     */
    public final String getUnit() {
        return this.unit;
    }

    /**
     * Sets the ComParam value's unit.
     * 
     * @param unit
     *            unit to set
     */
    public final void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Return the ComParam value data type.
     * 
     * @return ComParam value data type
     */
    public final int getDataType() {
        return this.dataType;
    }

    /**
     * Sets the dataType for the ComParam.
     * 
     * @param dataType
     *            the data type to be set
     */
    public final void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Return the ComParam value.
     * 
     * @return ComParam value
     */
    public final Object getValue() {
        return this.value;
    }

    /**
     * Sets the actual ComParam value.
     * 
     * @param value
     *            ComParam value to set
     */
    public final ComParam setValue(Object value) {
        // Returns this so calls can be chained.
        this.value = value;
        return this;
    }

    /**
     * Sets the unchangeable original value for the com param.
     * 
     * @param oValue
     *            MCDValue we want to set. Will only set the value the first time we call this methode.
     */
    public final void setOriginalValue(MCDValue oValue) {
        // The first non-null value wins and later calls are ignored. Passing null leaves the field
        // open for a later call.
        if (null == this.originalValue) {
            this.originalValue = oValue;
        }
    }

    /**
     * Returns the original value for the ComParam.
     */
    public final MCDValue getOriginalValue() {
        return this.originalValue;
    }

    /**
     * Get the reset flag. This is for those ComParms which should not reset to their base variants values even if they are aware of the ComParam.
     * 
     * @return true if the value should be reset, false otherwise
     */
    public boolean isReset() {
        return reset;
    }
    
    /**
     * Set the reset flag.
     * 
     * @param reset
     *            the reset flag
     */
    public void setReset(boolean reset) {
        this.reset = reset;
    }

    /**
     * Return the ComParam as a String.
     * 
     * @return the ComParam as a String
     */
    @Override
    public final String toString() {
        // For example "P = 5 ms (original value: 3 ms)". A missing value or original prints "?".
        StringBuffer buf = new StringBuffer();
        buf.append(this.name);
        buf.append(" = ");
        buf.append(this.value != null ? this.value.toString() : "?");
        buf.append(" ");
        buf.append(this.unit);
        buf.append(" (original value: ");
        // If reading the original value fails, the unit after it is skipped but the closing ")" is
        // still appended.
        try {
            buf.append(this.originalValue != null ? this.originalValue.getValueAsString() : "?");
            buf.append(" ");
            buf.append(this.unit);
        } catch (MCDException e1) {
            //in this case, we just skip it.
        }
        buf.append(")");
        return buf.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ComParam) {
            ComParam cp = (ComParam) obj;
            // Equality uses the name only. Data type, value, unit and reset flag are ignored. A
            // null name here throws NullPointerException.
            return getName().equals(cp.getName());
        }
        // For any object that is not a ComParam this is identity, so it gives false, and it also
        // gives false for null.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        assert (false) : "hashCode not designed";
        // A constant keeps equal-named objects hashing alike, but every instance lands in the same
        // hash bucket. With assertions enabled (-ea) the assert above throws first.
        return 42; // any arbitrary constant will do
    }
    
    /**
     * Trims the string value and removes a leading and a trailing quote.
     * 
     * @param value
     *            the string value from the comparam
     * @return
     *            a trimmed string value suitable for storing in a ComParam
     */
    private static String trimEnclosingQuotes(String value) {
        
        // A null value throws NullPointerException here, which the calling lookup wraps. Example:
        // `  "abc"  ` becomes `abc`.
        value = value.trim();
        
        if (value.startsWith("\"")) {
            // A quote has no special meaning in a regular expression, so replaceFirst removes
            // exactly the first quote character.
            value = value.replaceFirst("\"", "");
        }
        // This runs after the leading quote is gone, so a lone `"` becomes "" and `"abc` becomes
        // `abc`.
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length()-1);
        }
        
        return value;
    }
}
