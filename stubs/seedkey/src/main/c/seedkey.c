/*
 * Stand-in seed-and-key library (the ECU's real algorithm library is outside code, not available here): the five
 * exports that ISeeKeyDll maps. Its algorithm is written here for the simulated ECUs and is the same as the Java
 * stand-in seedkey.SeedKey: levels 0x01, 0x11 and 0x61, a 4-byte seed and a 4-byte key each;
 * key[i] = ((seed[i] XOR level) + seed[i + 1]) mod 256, the index taken modulo the seed length.
 */
#include <stddef.h>

static const int LEVELS[] = { 0x01, 0x11, 0x61 };
#define LEVEL_COUNT 3
#define SEED_LENGTH 4
#define KEY_LENGTH 4

static int configured(unsigned int level)
{
    for (int i = 0; i < LEVEL_COUNT; i++) {
        if ((unsigned int) LEVELS[i] == level) {
            return 1;
        }
    }
    return 0;
}

/* Writes the configured levels into the caller's buffer (room for 30) and returns their count. */
int GetConfiguredAccessTypes(int *accessTypes)
{
    for (int i = 0; i < LEVEL_COUNT; i++) {
        accessTypes[i] = LEVELS[i];
    }
    return LEVEL_COUNT;
}

int GetSeedLength(int accessType)
{
    return configured(accessType) ? SEED_LENGTH : 0;
}

int GetKeyLength(int accessType)
{
    return configured(accessType) ? KEY_LENGTH : 0;
}

const char *GetECUName(void)
{
    return "SeedKeyStandIn";
}

/* Returns 0 Ok, 1 BufferToSmall, 2 SecurityLevelInvalid, 4 UnspecifiedError; variant and options are not used. */
int GenerateKeyExOpt(const unsigned char *seed, unsigned int seedLength, unsigned int accessType,
                     const char *variant, const char *options, unsigned char *key, unsigned int maxKeyLength,
                     unsigned int *actualKeyLength)
{
    if (!configured(accessType)) {
        return 2;
    }
    if (seed == NULL || key == NULL || seedLength != SEED_LENGTH) {
        return 4;
    }
    if (maxKeyLength < KEY_LENGTH) {
        return 1;
    }
    for (unsigned int i = 0; i < KEY_LENGTH; i++) {
        key[i] = (unsigned char) ((seed[i % seedLength] ^ accessType) + seed[(i + 1) % seedLength]);
    }
    if (actualKeyLength != NULL) {
        *actualKeyLength = KEY_LENGTH;
    }
    return 0;
}
