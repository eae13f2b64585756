/*
 * Declares JNA-mapped entry points of a native seed/key library: configured access types, seed and
 * key lengths per mode, the ECU name, and key generation from a seed.
 */
package com.ixtatia.security.interfaces;

import com.sun.jna.Library;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * JNA binding for the native seed/key library.
 */
public interface ISeeKeyDll extends Library {

    Integer GetConfiguredAccessTypes(IntBuffer accessTypes);

    Integer GetSeedLength(Integer modeId);

    Integer GetKeyLength(Integer modeId);

    String GetECUName();

    /**
     * The key buffer and its size are passed in; keyLen is an IntBuffer so the native side can
     * write a value back.
     */
    int GenerateKeyExOpt(ByteBuffer seedBuffer, int seedLength, int accessType, ByteBuffer variant, ByteBuffer options,
            ByteBuffer keyBuffer, int keyBufferSize, IntBuffer keyLen);

}
