package com.ixtatia.security.interfaces;

/**
 * Result of {@link ISeedKey#GenerateKey}; the same results as the return codes 0 to 4 of the native
 * library's GenerateKeyExOpt.
 */
public enum VKeyGenResultEx {
    KGRE_Ok, KGRE_BufferToSmall, KGRE_SecurityLevelInvalid, KGRE_VariantInvalid, KGRE_UnspecifiedError
}
