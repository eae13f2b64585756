/*
 * Holds a SWIL start address with its data, CRC and signature as int arrays, one value per byte.
 * The arrays are handed out either as they are, which the XML binding annotations map to list
 * elements named data, crc and signature, or as byte arrays narrowed from those ints.
 */
package com.ixtatia.odxjobs.flash;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;

public class Swil {

	private long startAddress = 0;
	private int[] swilData = null;
	private int[] crcData = null;
	private int[] signatureData = null; 

	public Swil() {
	}
	

	/**
	 * Non-null arrays are cloned, so later changes to the caller's arrays do not reach this
	 * object; a null argument leaves its field null.
	 */
	public Swil(long startAddress, int[] swilData, int[] crcData, int[] signatureData) {
		this.startAddress = startAddress;	
		if (swilData != null) {
			this.swilData = swilData.clone();
		}
		if (crcData != null) {
			this.crcData = crcData.clone();
		}
		if (signatureData != null) {
			this.signatureData = signatureData.clone();
		}
	}
	public Swil(long startAddress, int[] swilData, int[] crcData) {
		this.startAddress = startAddress;	
		if (swilData != null) {
			this.swilData = swilData.clone();
		}
		if (crcData != null) {
			this.crcData = crcData.clone();
		}
	}
	/**
	 * The shorter constructors leave the CRC and, here, also the signature null.
	 */
	public Swil(long startAddress, int[] swilData) {
		this.startAddress = startAddress;
		if (swilData != null) {
			this.swilData = swilData.clone();
		}
	}

	/**
	 * @return the startAddress
	 */
	public final long getStartAddress() {
		return startAddress;
	}

	/**
	 * @param startAddress the startAddress to set
	 */
	public final void setStartAddress(long startAddress) {
		this.startAddress = startAddress;
	}

	/**
	 * @return the swilData
	 */
	public final byte[] getSwilData() {
		// A missing data array gives an empty byte array, while the CRC and signature getters
		// return null in the same case.
		if (null != swilData) {
			return getAsByteArray(swilData);
		} else {
			return new byte[0];
		}
	}

	/**
	 * @return the swilData
	 */
	@XmlElement(name = "data")
	@XmlList
	public final int[] getSwilDataAsInt() {
		// Returns the stored array itself, so writes through it change this object, and the
		// setters below store the given array without copying.
		return  swilData;
	}

	public final void setSwilDataAsInt(int[] swilData) {
		this.swilData = swilData;
	}

	/**
	 * @return the crc
	 */
	public final byte[] getCrcData() {
		if (null == crcData) {
			return null;
		}
		return getAsByteArray(crcData);
	}

	/**
	 * @return the crcData as int
	 */
	@XmlElement(name = "crc")
	@XmlList
	public final int[] getCrcDataAsInt() {
		return crcData;
	}

	/**
	 * @param crc the Data to set
	 */
	public final void setCrcDataAsInt(int[] crc) {
		this.crcData = crc;
	}

	/**
	 * @return the Signature
	 */
	public final byte[] getSignatureData() {
		if (null == signatureData) {
			return null;
		} else
		return getAsByteArray(signatureData);
	}

	/**
	 * @return the signature as int
	 */
	@XmlElement(name = "signature")
	@XmlList
	public final int[] getSignatureDataAsInt() {
		return signatureData;
	}

	/**
	 * @param signature the Data to set
	 */
	public final void setSignatureDataAsInt(int[] signature) {
		this.signatureData = signature;
	}

	/**
	 * Converts an int array to a byte array
	 * @param data int array
	 * @return the original data as a byte array
	 */
	private byte[] getAsByteArray(int[] data) {
		byte[] bData = new byte[data.length];
		for(int i = 0; i< data.length; ++i) {
			// The cast keeps only the low 8 bits, so 255 and 0x1FF both become -1.
			bData[i] = (byte) data[i];
		}
		return bData;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SWIL - start address :");
		// The cast keeps the low 32 bits, so 0x100000010 prints as 10.
		strBuf.append(Integer.toHexString((int) startAddress));
		if (null != swilData) {
			strBuf.append("length of swil: " + swilData.length);
		}
		if (null != crcData) {
			strBuf.append("\nSWIL - CRC Data: [");
			for (int i = 0; i < crcData.length; i++) {
				// toHexString prints no leading zeros and shows a negative value as eight digits,
				// so 5 gives 5 and -1 gives ffffffff.
				strBuf.append(Integer.toHexString(crcData[i]));
				strBuf.append(" ");
			}
			strBuf.append("]");
		}
		if (null != signatureData){
			strBuf.append("\nSWIL - Signature Data: [");
			for (int i = 0; i < signatureData.length; i++) {
				strBuf.append(Integer.toHexString(signatureData[i]));
				strBuf.append(" ");
			}
			strBuf.append("]");
		}
		return strBuf.toString();
	}
}
