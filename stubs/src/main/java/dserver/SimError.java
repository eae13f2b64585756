/*
 * Stand-in D-server (the host is not available here): an error as the host's job API creates it.
 */
package dserver;

import java.util.List;

import asam.d.MCDError;
import asam.d.MCDException;

public final class SimError implements MCDError {

    private final int code;
    private final String codeDescription;
    private final int vendorCode;
    private final String vendorCodeDescription;
    private final int severity;

    public SimError(int code, String codeDescription, int vendorCode, String vendorCodeDescription, int severity) {
        this.code = code;
        this.codeDescription = codeDescription;
        this.vendorCode = vendorCode;
        this.vendorCodeDescription = vendorCodeDescription;
        this.severity = severity;
    }

    /** An exception of the stand-in itself, such as a short name that the description lacks (object type 1051). */
    public static MCDException exception(int objectType, int vendorCode, String text) {
        return new MCDException(objectType, new SimError(0, "stand-in D-server", vendorCode, text, 2051));
    }

    public static MCDException exception(int objectType, String text) {
        return exception(objectType, 0, text);
    }

    /** The item of a list at an index, or the stand-in's exception when there is none. */
    static <T> T item(List<T> list, long index, String what) throws MCDException {
        if (index < 0 || index >= list.size()) {
            throw exception(0, "no " + what + " at index " + index);
        }
        return list.get((int) index);
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getCodeDescription() {
        return codeDescription;
    }

    @Override
    public int getSeverity() {
        return severity;
    }

    @Override
    public int getVendorCode() {
        return vendorCode;
    }

    @Override
    public String getVendorCodeDescription() {
        return vendorCodeDescription;
    }

    @Override
    public String toString() {
        return "code " + code + " (" + codeDescription + "), vendor code " + vendorCode + ": " + vendorCodeDescription
                + ", severity " + severity;
    }
}
