package com.ixtatia.odxjobs.security;

import asam.d.MCDException;
import asam.d.MCDResult;

import com.ixtatia.odxjobs.common.ComObject;
import com.ixtatia.odxjobs.common.PluginLoader;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.ixtatia.odxjobs.security.dll.SecAccessDllLoader;
import com.ixtatia.security.interfaces.ISeeKeyDll;
import com.ixtatia.security.interfaces.ISeedKey;
import com.ixtatia.security.interfaces.Parameter;
import com.ixtatia.security.interfaces.VKeyGenResultEx;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.logging.Logger;

/**
 * Runs one UDS security access exchange: request the seed, stop if it is all zero, otherwise
 * compute the key with a native DLL or a plugin jar and send it. The DLL path keeps the loaded
 * library in secAccess, so it must be loaded before calculateKeyWithDll runs.
 */
public class SecurityAccess {
	private int delayTimer = 0;
	private byte[] requestSeed = null;
	private byte[] sendKey = null;

	private Logger log;
	private ComObject comObject;
	private ISeeKeyDll secAccess;
	private int securityLevel;

	/**
	 * Constructor to compute the key for the ECU
	 * 
	 * @param delayTimer
	 *            The time delay before request seed will be sent again
	 * @param requestSeed
	 *            The request seed byte array
	 * @param sendKey
	 *            The response byte array to unlock ECU
	 * @param comObject
	 *            The object to communicate with ECU
	 * @param securityLevel
	 *            Security level for generating key value
	 */
	public SecurityAccess(int delayTimer, byte[] requestSeed, byte[] sendKey, ComObject comObject, int securityLevel) {

		this.delayTimer = delayTimer;
		this.requestSeed = requestSeed;
		this.sendKey = sendKey;
		this.log = comObject.getLoggingHelper().log;
		this.comObject = comObject;
		this.securityLevel = securityLevel;
	}

	/**
	 * Retrieves the seed from ECU.
	 * <p>
	 * During the request seed if a negative response code 0x37 (time delay not expired) is
	 * received, there will be a sleep for delayTimer seconds and three retries before the job is canceled.
	 * 
	 * @return Byte array containing the seed
	 * @throws JobException
	 *             in case of any errors
	 */
	public byte[] requestSeed() throws JobException {
		int retry = 0;
		boolean doRetry;
		MCDResult result = null;
		do {
			log.info("requesting seed for sa");
			try {
				result = comObject.sendRequest(requestSeed);
				doRetry = false;
			} catch (NrcException ne) {
				// Any other negative response code propagates at once, without a delay or a retry.
				if (!ne.getEcuNrc().equals(NegativeResponseCodesUds.NRC_UDS_37)) {
					throw ne;
				}
				try {
					// The delay is in seconds, so 10 sleeps 10000 ms. A negative value makes
					// Thread.sleep throw IllegalArgumentException.
					Thread.sleep(this.delayTimer * 1000);
				} catch (InterruptedException e) {
					// The interrupt stops the seed request with the 0x37, and the thread keeps its
					// interrupt status.
					log.info("time delay interrupted");
					Thread.currentThread().interrupt();
					throw ne;
				}
				doRetry = true;
				++retry;

				log.warning("retry security access for " + retry + " times");
				// The sleep runs before this check, so the third 0x37 still waits once more before
				// the job gives up. That makes at most three requests.
				if (retry == 3) {
					ne.addVendorCodeDesc("stop after over 3 retry for getting the seed");
					throw ne;
				}
				continue;
			}
		} while (doRetry);

		try {
			byte[] response = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();

			// The first two bytes are the positive response SID and the access type echo, so a
			// 6-byte response yields a 4-byte seed. A response shorter than two bytes makes the
			// length negative and throws NegativeArraySizeException.
			int seedLength = response.length - 2;

			byte[] seed = new byte[seedLength];

			System.arraycopy(response, 2, seed, 0, seedLength);
			return seed;
		} catch (MCDException e) {
			throw new InternalJobException(e.getError(), "error interpreting service response" + e.getMessage());
		}
	}

	/**
	 * Checks if the ECU is unlocked, requested seed has all zero bytes.
	 * 
	 * @param seed
	 *            Seed byte array
	 * @return true if ECU is unlocked
	 */
	public boolean isEcuUnlocked(byte[] seed) {
		// An empty seed counts as unlocked, because the loop never runs.
		boolean ecuUnlocked = true;
		for (int i = 0; i < seed.length; i++) {
			if (seed[i] != 0) {
				ecuUnlocked = false;
				break;
			}
		}
		return ecuUnlocked;
	}

	/**
	 * Writes the key to the ECU.
	 * 
	 * @param key
	 *            Key byte array
	 * @throws JobException
	 *             in case of any errors
	 */
	public void writeKeyToEcu(byte[] key) throws JobException {
		// The request is the sendKey prefix followed by the key, so a 2-byte prefix and a 4-byte
		// key give 6 bytes.
		ByteBuffer pdu = ByteBuffer.allocate(sendKey.length + key.length);
		pdu.put(sendKey);
		pdu.put(key);
		comObject.sendRequest(pdu.array());
	}

	/**
	 * Unlocks the ECU with dll.
	 * 
	 * @param EcuShortName
	 *            The short name of the ECU that is to be unlocked
	 * @param dllName
	 *            The name of the dll file that is to be used to unlock the ECU
	 * @param keyLength
	 *            The Key length in bytes
	 * @throws JobException
	 *             in case of any errors
	 */
	public void unlockEcuWithDll(String EcuShortName, String dllName, int keyLength) throws JobException {
		try {
			// A short name of "ECU1" gives the prefix "ECU1_".
			String prefix = EcuShortName.concat("_");
			log.info("loading DLL " + dllName);
			this.secAccess = SecAccessDllLoader.loadSecurityAccessDll(dllName, prefix);

			byte[] seed = requestSeed();
			if (!isEcuUnlocked(seed)) {
				byte[] key = calculateKeyWithDll(seed, keyLength);
				writeKeyToEcu(key);
			}
		} catch (JobException je) {
			je.addVendorCodeDesc("unable to unlock ECU");
			throw je;
		}

	}


	/**
	 * Unlocks the ECU with jar.
	 * 
	 * @param fileName
	 *            The name of the pgp file containing the jar that is to be used to unlock the ECU
	 * @throws JobException
	 *             in case of any errors
	 */
	public void unlockEcu(String fileName) throws JobException {
		try {
			log.info("loading secure jar " + fileName);
			// Everything from ".pgp" onward is cut, case-insensitively, so "Key.PGP" becomes
			// "Key". Without ".pgp", substring throws, and the generic catch below wraps that
			// exception.
			fileName = fileName.substring(0, fileName.toLowerCase().indexOf(".pgp"));
			PluginLoader pl = new PluginLoader(getClass(), fileName, ISeedKey.class.getName(), log);
			ISeedKey seedKey = (ISeedKey) pl.findInterface();

			if (seedKey == null) {
				throw new InternalJobException(OdxJobErrorCodes.ErrorFILE_NOT_FOUND,
						"unable to find ISeedKey interface within the pgpjar ");
			}
			log.info("ISeedKey plugin successfully loaded");
			byte[] seed = requestSeed();
			if (!isEcuUnlocked(seed)) {
				byte[] key = calculateKeyWithJar(seed, seedKey);
				writeKeyToEcu(key);

			}
		} catch (JobException je) {
			je.addVendorCodeDesc("unable to unlock ECU");
			throw je;
		} catch (Exception e) {
			JobException je = new InternalJobException(e);
			je.addVendorCodeDesc("unable to unlock ECU");
			throw je;
		}

	}

	/**
	 * Helper Method to calculate the key.
	 * 
	 * @param seed
	 *            Seed byte array
	 * @param keyLength
	 *            The Key length in bytes
	 * @return The key byte array
	 * @throws JobException
	 *             Will be thrown in case of any errors.
	 */
	private byte[] calculateKeyWithDll(byte[] seed, int keyLength) throws JobException {
		log.info("Security Access - Calculating Key from Seed");
		int result;
		ByteBuffer iSeedArray = ByteBuffer.allocate(seed.length);
		iSeedArray.put(seed);
		iSeedArray.rewind();

		// Variables for key calculation
		ByteBuffer ioKeyArray = ByteBuffer.allocate(keyLength);
		IntBuffer oActualKeyArraySize = IntBuffer.allocate(1);

		ByteBuffer bb = ByteBuffer.allocate(seed.length).put(seed);
		bb.rewind();

		result = secAccess.GenerateKeyExOpt(iSeedArray, iSeedArray.capacity(), securityLevel, null, null, ioKeyArray,
				ioKeyArray.capacity(), oActualKeyArraySize);

		String res = null;
		// The name is used only in the log line and the exception text. Values above 4 fall to the
		// default.
		switch (result) {
		case 0:
			res = "Ok";
			break;
		case 1:
			res = "BufferToSmall";
			break;
		case 2:
			res = "SecurityLevelInvalid";
			break;
		case 3:
			res = "VariantInvalid";
			break;
		case 4:
			res = "UnspecifiedError";
			break;
		default:
			res = "UnspecifiedError2";
		}

		log.info("GenerateKeyExOpt returned: " + result + " = " + res);

		if (result != 0) {
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"calculation of Security dll was not successful: " + result + "-" + res);
		}

		ioKeyArray.rewind();

		// This returns the whole keyLength buffer; the size reported in oActualKeyArraySize is not
		// applied.
		return ioKeyArray.array();
	}

	/**
	 * Helper Method to calculate the key.
	 *
	 * @param seed
	 *            Seed byte array
	 * @param seedKey
	 *            ISeedKey interface
	 * @return The key byte array
	 * @throws JobException
	 *             Will be thrown in case of any errors.
	 */
	private byte[] calculateKeyWithJar(byte[] seed, ISeedKey seedKey) throws JobException {
		log.info("Security Access - Calculating Key from Seed");
		VKeyGenResultEx result;
		Byte[] iSeedArray = new Byte[seed.length];
		for (int i = 0; i < seed.length; i++) {
			iSeedArray[i] = Byte.valueOf(seed[i]);
		}

		// Variables for key calculation
		int keyLength = seedKey.GetKeyLength(securityLevel);
		Byte[] ioKeyArray = new Byte[keyLength];
		Parameter<Integer> oActualKeyArraySize = new Parameter<>(1);

		ByteBuffer bb = ByteBuffer.allocate(seed.length).put(seed);
		bb.rewind();

		result = seedKey.GenerateKey(iSeedArray, securityLevel, null, null, ioKeyArray, oActualKeyArraySize);

		log.info("GenerateKeyExOpt returned: " + result);

		if (result != VKeyGenResultEx.KGRE_Ok) {
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"calculation of key was not successful: " + result);
		}

		byte[] keyArray = new byte[keyLength];
		for (int i = 0; i < keyLength; i++) {
			// Auto-unboxing throws NullPointerException if the plugin left any element of
			// ioKeyArray null.
			keyArray[i] = ioKeyArray[i];
		}

		return keyArray;
	}

}
