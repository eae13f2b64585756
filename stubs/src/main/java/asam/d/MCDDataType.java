/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDataType {
    int A_ASCIISTRING = 1;
    int A_BITFIELD = 2;
    int A_BYTEFIELD = 3;
    int A_FLOAT32 = 4;
    int A_FLOAT64 = 5;
    int A_INT16 = 6;
    int A_INT32 = 7;
    int A_INT64 = 8;
    int A_INT8 = 9;
    int A_UINT16 = 10;
    int A_UINT32 = 11;
    int A_UINT64 = 12;
    int A_UINT8 = 13;
    int A_UNICODE2STRING = 14;
    int A_BOOLEAN = 19;
}
