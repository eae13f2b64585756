/*
 * Stand-in D-server (the host is not available here): a request or response parameter of a service, a job or the
 * protocol parameter set.
 */
package dserver;

import asam.d.MCDDbRequestParameter;
import asam.d.MCDDbResponseParameter;
import asam.d.MCDError;
import asam.d.MCDInterval;
import asam.d.MCDValue;
import com.softing.dts.DtsResponseParameter;
import com.softing.dts.DtsValue;

public final class Param implements asam.d.MCDRequestParameter, DtsResponseParameter, MCDDbRequestParameter,
        MCDDbResponseParameter {

    final ParamDef def;
    private SimValue value;
    private MCDError error;

    Param(ParamDef def) {
        this.def = def;
        this.value = new SimValue(def.dataType, def.defaultValue);
    }

    Param(ParamDef def, SimValue value) {
        this.def = def;
        this.value = value;
    }

    Param copy() {
        return new Param(def, new SimValue(def.dataType, value.raw()));
    }

    SimValue value() {
        return value;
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

    /** The stand-in's parameters are simple: they have no sub-parameters. */
    @Override
    public Params getParameters() {
        return new Params();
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
        return def.name + " = " + value + (error == null ? "" : " [error: " + error + "]");
    }
}
