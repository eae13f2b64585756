/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 */
package asam.d;

public class MCDException extends Exception {

    private static final long serialVersionUID = 1L;

    private final MCDError error;
    private final int objectType;

    public MCDException(int objectType, MCDError error) {
        super(error.getCodeDescription() + ": " + error.getVendorCodeDescription());
        this.objectType = objectType;
        this.error = error;
    }

    public MCDError getError() {
        return error;
    }

    public int getObjectType() throws MCDException {
        return objectType;
    }
}
