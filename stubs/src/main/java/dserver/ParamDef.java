/*
 * Stand-in D-server (the host is not available here): a parameter as the ECU description defines it.
 */
package dserver;

import java.util.ArrayList;
import java.util.List;

final class ParamDef {

    final String name;
    final int dataType;
    /** Byte position in the PDU, -1 for job parameters and comparams. */
    int pos = -1;
    /** Coded byte length; -1 takes the data type's width, or the rest of the PDU. */
    int length = -1;
    String defaultValue;
    String unit = "";
    /** Limits of the parameter's interval, null where not given. */
    String min, max;
    /** The MCD parameter type (getMCDParameterType), 0 where not given. */
    int parameterType;
    final TextTable textTable = new TextTable();
    /** A list's (data type 15) element fields; its elements are structures (17) of these fields. */
    final List<ParamDef> fields = new ArrayList<>();
    private ParamDef element;

    ParamDef(String name, int dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    /** The structure that an element of this list is. */
    ParamDef element() {
        if (element == null) {
            element = new ParamDef(name, 17);
            element.fields.addAll(fields);
        }
        return element;
    }

    int codedLength(int available) {
        int width = length > 0 ? length : SimValue.width(dataType);
        return width > 0 ? width : available;
    }
}
