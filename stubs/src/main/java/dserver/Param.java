/*
 * Stand-in D-server (the host is not available here): a request or response parameter of a service, a job or the
 * protocol parameter set; a list parameter has structures of fields as its elements.
 */
package dserver;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import asam.d.MCDDbRequestParameter;
import asam.d.MCDDbResponseParameter;
import asam.d.MCDError;
import asam.d.MCDException;
import asam.d.MCDInterval;
import asam.d.MCDValue;
import com.softing.dts.DtsResponseParameter;
import com.softing.dts.DtsValue;

public final class Param implements asam.d.MCDRequestParameter, DtsResponseParameter, MCDDbRequestParameter,
        MCDDbResponseParameter {

    final ParamDef def;
    private SimValue value;
    private MCDError error;
    /** A list's elements, a structure's fields; none for a simple parameter. */
    private final Params children;

    Param(ParamDef def) {
        this(def, new SimValue(def.dataType, def.defaultValue));
    }

    Param(ParamDef def, SimValue value) {
        this.def = def;
        this.value = value;
        this.children = def.dataType == 15 ? new Params(def) : Params.of(def.fields);
    }

    Param copy() {
        return new Param(def, new SimValue(def.dataType, value.raw()));
    }

    @Override
    public String getShortName() {
        return def.name;
    }

    @Override
    public int getDataType() {
        return def.dataType;
    }

    @Override
    public String getUnit() {
        return def.unit;
    }

    @Override
    public SimValue getValue() {
        return value;
    }

    @Override
    public SimValue getCodedValue() {
        return value;
    }

    @Override
    public void setValue(MCDValue v) {
        value = new SimValue(def.dataType, ((SimValue) v).raw());
    }

    @Override
    public void setCodedValueAsDts(DtsValue v) {
        setValue(v);
    }

    @Override
    public SimValue createValue() {
        return new SimValue(def.dataType);
    }

    @Override
    public Param getDbObject() {
        return this;
    }

    @Override
    public TextTable getTextTableElements() {
        return def.textTable;
    }

    @Override
    public int getMCDParameterType() {
        return def.parameterType;
    }

    @Override
    public long getByteLength() {
        return def.codedLength(0);
    }

    @Override
    public SimValue getDefaultValue() {
        return new SimValue(def.dataType, def.defaultValue);
    }

    @Override
    public MCDError getError() {
        return error;
    }

    @Override
    public boolean hasError() {
        return error != null;
    }

    @Override
    public void setError(MCDError error) {
        this.error = error;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Params getParameters() {
        return children;
    }

    /** Adds count elements to a list. */
    @Override
    public Params addParameters(long count) throws MCDException {
        for (long i = 0; i < count; i++) {
            children.addElement();
        }
        return children;
    }

    /**
     * Sets the value from its text, as the runner gives it. A list's text is its elements separated by ",", each
     * element the values of its fields separated by "/".
     */
    void setText(String text) throws MCDException {
        if (def.dataType != 15) {
            value = new SimValue(def.dataType, text);
            return;
        }
        for (String element : text.split(",")) {
            String[] fields = element.split("/");
            Params elementFields = children.addElement().getParameters();
            for (int i = 0; i < fields.length; i++) {
                elementFields.getItemByIndex(i).setText(fields[i]);
            }
        }
    }

    /**
     * The coded form in a PDU, null while unset: a number in its width, or in its last len bytes (a long name of
     * its text table: that element's lower limit); a list or a structure the coded forms of its elements or fields
     * one after the other.
     */
    byte[] coded() {
        if (def.dataType == 15 || def.dataType == 17) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            children.list.stream().map(Param::coded).filter(c -> c != null).forEach(all::writeBytes);
            return all.toByteArray();
        }
        if (!value.isSet()) {
            return null;
        }
        // a long name of the parameter's text table is coded as its element's internal value
        Long internal = def.textTable.internal(value.getValueAsString());
        byte[] coded = (internal == null ? value : new SimValue(def.dataType, internal)).encode();
        return def.length > 0 && SimValue.width(def.dataType) > def.length
                ? Arrays.copyOfRange(coded, coded.length - def.length, coded.length) : coded;
    }

    /** The interval of the description's min and max options; a limit not given is null. */
    @Override
    public MCDInterval getInterval() {
        return new MCDInterval() {
            @Override
            public SimValue getLowerLimit() {
                return def.min == null ? null : new SimValue(def.dataType, def.min);
            }

            @Override
            public SimValue getUpperLimit() {
                return def.max == null ? null : new SimValue(def.dataType, def.max);
            }
        };
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public String toString() {
        return def.name + " = " + shown() + (error == null ? "" : " [error: " + error + "]");
    }

    private String shown() {
        if (def.dataType == 15) {
            return children.list.stream().map(Param::shown).collect(Collectors.joining(", ", "[", "]"));
        } else if (def.dataType == 17) {
            return children.list.stream().map(Param::toString).collect(Collectors.joining(", ", "{", "}"));
        }
        return value.toString();
    }
}
