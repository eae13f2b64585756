package com.ixtatia.cebas;

/**
 * Class that holds the CeBas context for lib-zenzefi operations. The context is
 * stored in java system properties.
 * 
 */
public class CeBasContext {

	/**
	 * Possible Authentication Values.
	 * 
	 */
	public enum CEBAS_AUTHENTICATION_STATE {
		/**
		 * Local authentication was successfully executed.
		 */
		LOCAL_SUCCESS,
		/**
		 * Local authentication failed.
		 */
		LOCAL_ERROR,
		
		/**
		 * Central authentication was successfully executed.
		 */
		CENTRAL_SUCCESS,
		/**
		 * No authentication is active for the ECU
		 */
		NONE;
	}

	/**
	 * Possible CeBasContext properties.
	 *
	 */
	public enum CEBAS_CONTEXT_PROPERTIES {
		/**
		 * Property storing the authentication state.
		 */
		CEBAS_AUTHENTICATION_STATE,
		/**
		 * Property storing the user role number.
		 */
		CEBAS_USER_ROLE,
		/**
		 * Property storing the subjectKeyIdentifier of the Backend.
		 */
		CEBAS_BACKEND_SKID,
		/**
		 * Property storing the name of the current user.
		 */
		CEBAS_CURRENT_USER;
	}

	/**
	 * Starts as NONE, so a fresh context reads as unauthenticated until restore or a setter runs.
	 */
	private CEBAS_AUTHENTICATION_STATE authenticationState = CEBAS_AUTHENTICATION_STATE.NONE;
	private byte[] backendSubjectKeyIdentifier;
	private byte userRoleNumber;
	private byte[] vin;
	private byte[] diagCertSerialNo;
	private String currentUser;
	private String propAuth;
	private String propUserRole;
	private String propBackendSkid;
	private String propCurrentUser;

	/**
	 * Default constructor for a CeBAS context.
	 *
	 * @param ecuName ECU short name
	 */
	public CeBasContext(final String ecuName) {
		// Each property key gets the ECU short name as a suffix, so contexts for different ECUs
		// keep separate system properties in one JVM, while two contexts built with the same name
		// share them.
		propAuth = CEBAS_CONTEXT_PROPERTIES.CEBAS_AUTHENTICATION_STATE.name().concat("_").concat(ecuName);
		propUserRole = CEBAS_CONTEXT_PROPERTIES.CEBAS_USER_ROLE.name().concat("_").concat(ecuName);
		propBackendSkid = CEBAS_CONTEXT_PROPERTIES.CEBAS_BACKEND_SKID.name().concat("_").concat(ecuName);
		propCurrentUser = CEBAS_CONTEXT_PROPERTIES.CEBAS_CURRENT_USER.name().concat("_").concat(ecuName);
	}

	/**
	 * Get byte array representing subject key identifier of backend.
	 * 
	 * @return subject key identifier of backend, null if not set before.
	 * 
	 */
	public byte[] getBackendSubjectKeyIdentifier() {
		return backendSubjectKeyIdentifier;
	}

	/**
	 * Set backend subject key identifier.
	 * 
	 * @param backendSubjectKeyIdentifier
	 *            subject key identifier of used backend.
	 * 
	 */
	public void setBackendSubjectKeyIdentifier(byte[] backendSubjectKeyIdentifier) {
		this.backendSubjectKeyIdentifier = backendSubjectKeyIdentifier;
		store();
	}

	/**
	 * Get byte (UserRoleNumber) representing the type of diagnostic session
	 * that shall be established.
	 * 
	 * @return user role number, 0 if not set before.
	 * 
	 */
	public byte getUserRoleNumber() {
		return userRoleNumber;
	}

	/**
	 * Set user role number.
	 * 
	 * @param userRoleNumber
	 *            user role of used backend.
	 * 
	 */
	public void setUserRoleNumber(byte userRoleNumber) {
		this.userRoleNumber = userRoleNumber;
		store();
	}

	/**
	 * Get vin.
	 * 
	 * @return vin 
	 */
	public byte[] getVin() {
		return vin;
	}

	/**
	 * Set vin.
	 * 
	 * @param vin
	 */
	public void setVin(byte[] vin) {
		// The VIN and the diagnostic certificate serial number live only in this object: store
		// never writes them and restore never reads them.
		this.vin = vin;
	}

	/**
	 * Get diagnostic certificate serial number.
	 * 
	 * @return diagnostic certificate serial number
	 */
	public byte[] getDiagCertSerialNo() {
		return diagCertSerialNo;
	}

	public void setDiagCertSerialNo(byte[] diagCertSerialNo) {
		this.diagCertSerialNo = diagCertSerialNo;
	}

	/**
	 * Return current authentication state.
	 * 
	 * @return the CeBAS authentication state.
	 * 
	 */
	public CEBAS_AUTHENTICATION_STATE getAuthenticationState() {
		return authenticationState;
	}

	/**
	 * Instance function to keep a reference to the current CeBAS authentication
	 * state.
	 * 
	 * @param authenticationState new current authentication state
	 * 
	 */
	public void setAuthenticationState(final CEBAS_AUTHENTICATION_STATE authenticationState) {
		this.authenticationState = authenticationState;
		store();
	}

	/**
	 * Return the currently logged in user to the Cebas backend.
	 * 
	 * @return the currently logged in user to the Cebas backend
	 */
	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Instance function to keep a reference to the current user.
	 * 
	 * @param currentUser currently used user.
	 * 
	 */
	public void setCurrentUser(final String currentUser) {
		// There is no store here, so the new user reaches the system property only when a later
		// setter or reset calls store.
		this.currentUser = currentUser;
	}

	/**
	 * Store current CeBas context.
	 * 
	 */
	public void store() {
		try {
			System.setProperty(propAuth, authenticationState.name());
			System.setProperty(propUserRole, String.valueOf(userRoleNumber));
			// A null or empty identifier is written as "", and restore turns that into an empty
			// array, not null.
			System.setProperty(propBackendSkid, getByteArrayAsString(backendSubjectKeyIdentifier));
			System.setProperty(propCurrentUser, currentUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restore last saved CeBas context.
	 * 
	 */
	public void restore() {
		try {
			// Fields are assigned one at a time. If a later read fails, such as an unknown state
			// name or a role outside -128..127, the fields before it hold restored values and the
			// rest keep their old ones.
			backendSubjectKeyIdentifier = asBytes(System.getProperty(propBackendSkid));

			String authValue = System.getProperty(propAuth);
			// A missing state property means NONE.
			authValue = authValue == null ? CEBAS_AUTHENTICATION_STATE.NONE.name() : authValue;

			if (authValue != null) {
				authenticationState = CEBAS_AUTHENTICATION_STATE.valueOf(authValue);
			} else {
				authenticationState = CEBAS_AUTHENTICATION_STATE.NONE;
			}
			// Reads decimal text, as written by String.valueOf in store, so a role byte of -1 is
			// stored and read back as "-1".
			userRoleNumber = Byte.valueOf(System.getProperty(propUserRole, "0"));
			currentUser = System.getProperty(propCurrentUser, "unkonwn");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reset this CeBAS context and the context property.
	 * 
	 */
	public void reset() {
		
		authenticationState = CEBAS_AUTHENTICATION_STATE.NONE;
		backendSubjectKeyIdentifier = null;
		userRoleNumber = 0;
		vin = null;
		
		currentUser = "unkonwn";
		store();
	}
	
	/**
	 * Reads two hex digits per byte in either case, so "0AFF" gives {0x0A, (byte) 0xFF}. An odd
	 * trailing digit is dropped ("ABC" gives one byte), and a non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] asBytes(final String s) {
		if (s == null || s.length() == 0) {
			return new byte[0];
		}

		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < s.length() / 2; i++) {
			String tmp = s.substring(i * 2, i * 2 + 2);
			b[i] = (byte) (Integer.parseInt(tmp, 16) & 0xff);
		}
		return b;
	}

	/**
	 * Inverse of asBytes: writes two uppercase hex digits per byte, so {0x0A, (byte) 0xFF} gives
	 * "0AFF".
	 */
	public static String getByteArrayAsString(final byte[] bytes) {

		if (bytes == null || bytes.length == 0) {
			return "";
		}

		StringBuffer buf = new StringBuffer();

		// The mask stops sign extension; without it (byte) 0xFF would print as "ffffffff".
		String b = Integer.toHexString(bytes[0] & 0xff);
		b = b.length() == 1 ? "0" + b : b; // padding
		buf.append(b);

		for (int i = 1; i < bytes.length; i++) {
			b = Integer.toHexString(bytes[i] & 0xff);
			b = b.length() == 1 ? "0" + b : b;
			buf.append(b);
		}
		return buf.toString().toUpperCase();
	}
}
