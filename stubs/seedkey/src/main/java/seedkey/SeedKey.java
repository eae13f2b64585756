/*
 * Stand-in seed-and-key class (the ECU's real algorithm class is outside code, not available here): an ISeedKey that
 * the jobs create from the entry point of their code information. Its algorithm is written here for the simulated
 * ECUs and is the same as the stand-in library seedkey.c: levels 0x01, 0x11 and 0x61, a 4-byte seed and a 4-byte key
 * each; key[i] = ((seed[i] XOR level) + seed[i + 1]) mod 256, the index taken modulo the seed length.
 */
package seedkey;

import com.ixtatia.security.interfaces.ISeedKey;
import com.ixtatia.security.interfaces.Parameter;
import com.ixtatia.security.interfaces.VKeyGenResultEx;

public class SeedKey implements ISeedKey {

    private static final Integer[] LEVELS = { 0x01, 0x11, 0x61 };
    private static final int SEED_LENGTH = 4;
    private static final int KEY_LENGTH = 4;

    private static boolean configured(int level) {
        return java.util.Arrays.asList(LEVELS).contains(level);
    }

    @Override
    public String GetECUName() {
        return "SeedKeyStandIn";
    }

    @Override
    public Integer[] GetConfiguredAccessTypes() {
        return LEVELS.clone();
    }

    @Override
    public int GetSeedLength(int accessType) {
        return configured(accessType) ? SEED_LENGTH : 0;
    }

    @Override
    public int GetKeyLength(int accessType) {
        return configured(accessType) ? KEY_LENGTH : 0;
    }

    /** Variant and options are not used; the key goes into the first four elements of ioKey. */
    @Override
    public VKeyGenResultEx GenerateKey(Byte[] iSeed, int accessType, String iVariant, String iOptions, Byte[] ioKey,
            Parameter<Integer> oActualKeySize) {
        if (!configured(accessType)) {
            return VKeyGenResultEx.KGRE_SecurityLevelInvalid;
        }
        if (iSeed == null || ioKey == null || iSeed.length != SEED_LENGTH) {
            return VKeyGenResultEx.KGRE_UnspecifiedError;
        }
        if (ioKey.length < KEY_LENGTH) {
            return VKeyGenResultEx.KGRE_BufferToSmall;
        }
        for (int i = 0; i < KEY_LENGTH; i++) {
            ioKey[i] = (byte) (((iSeed[i % SEED_LENGTH] & 0xFF) ^ accessType) + (iSeed[(i + 1) % SEED_LENGTH] & 0xFF));
        }
        return VKeyGenResultEx.KGRE_Ok;
    }
}
