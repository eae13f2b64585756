/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDLogicalLink {
    default MCDDiagComPrimitive createDiagComPrimitiveByName(String shortName) throws MCDException {
        throw new UnsupportedOperationException("MCDLogicalLink.createDiagComPrimitiveByName");
    }
    default MCDDiagComPrimitive createDiagComPrimitiveByType(int type) throws MCDException {
        throw new UnsupportedOperationException("MCDLogicalLink.createDiagComPrimitiveByType");
    }
    default MCDDbLogicalLink getDbObject() throws MCDException {
        throw new UnsupportedOperationException("MCDLogicalLink.getDbObject");
    }
    default void gotoOnline() throws MCDException {
        throw new UnsupportedOperationException("MCDLogicalLink.gotoOnline");
    }
    default void open() throws MCDException {
        throw new UnsupportedOperationException("MCDLogicalLink.open");
    }
    default void removeDiagComPrimitive(MCDDiagComPrimitive primitive) throws MCDException {
        throw new UnsupportedOperationException("MCDLogicalLink.removeDiagComPrimitive");
    }
}
