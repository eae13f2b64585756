package com.ixtatia.odxjobs.flash;

/**
 * Holds the signature and checksum arrays exactly as given. Neither the constructor nor the
 * setters copy them, and the getters return the same references.
 */
public class FlashSecurity {

	byte[] signature;
	byte[] checksum;
	
	/**
	 * Leaves both arrays null until they are set.
	 */
	public FlashSecurity() {
		
	}
	public FlashSecurity(byte[] signature, byte[] checksum) {
		this.signature = signature;
		this.checksum = checksum;
	}
	/**
	 * Retrun CRC for security Access
	 * @return the checksum
	 */
	public final byte[] getChecksum() {
		return checksum;
	}
	/**
	 * 
	 * @param checksum the checksum to set
	 */
	public final void setChecksum(byte[] checksum) {
		this.checksum = checksum;
	}
	/**
	 * Return the signature for the file to be checked
	 * @return the signature
	 */
	public final byte[] getSignature() {
		return signature;
	}
	/**
	 * 
	 * @param signature the signature to set
	 */
	public final void setSignature(byte[] signature) {
		this.signature = signature;
	}
}
