package com.ixtatia.security.interfaces;

/**
 * Seed and key calculation of a plugin class, the Java form of the native seed/key library (ISeeKeyDll).
 * The security access jobs create the class named in the job's code information, or find it in a plugin
 * jar, and use it through this interface.
 */
public interface ISeedKey {

    String GetECUName();

    Integer[] GetConfiguredAccessTypes();

    int GetSeedLength(int accessType);

    int GetKeyLength(int accessType);

    /**
     * Calculates the key of a seed for an access type into every element of ioKey. The jobs pass null for
     * variant and options.
     */
    VKeyGenResultEx GenerateKey(Byte[] iSeed, int accessType, String iVariant, String iOptions, Byte[] ioKey,
            Parameter<Integer> oActualKeySize);
}
