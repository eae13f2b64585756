/*
 * Holds the settings that describe one bootloader for a flash job. These cover security access
 * data (DLL name, security string, access key, security class, signature key type and key length),
 * up to two Swil entries, a communication parameter list, a revision, compression options, flags,
 * a block table and a Config. Each constructor fills a different subset of fields and leaves the
 * rest at their declared defaults. Apart from plain getters and setters, the Swil helpers resize
 * the backing array on demand, isZkb derives its answer from two fields, and toString flattens the
 * main values into one line.
 */
package com.ixtatia.odxjobs.flash;

import com.ixtatia.odxjobs.common.comparam.ComParam;
import com.ixtatia.odxjobs.flash.AbstractFlashJob.ProductionStatus;
import com.ixtatia.odxjobs.flash.AbstractFlashJob.Revision;
import com.ixtatia.odxjobs.flash.AbstractFlashJob.SecurityClass;
import com.ixtatia.odxjobs.flash.cfg.jaxb.BlockTable;
import com.ixtatia.odxjobs.flash.cfg.jaxb.Config;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlTransient;

/**
 *
 * This class can be used to represent a Bootloader object
 */
public class BootloaderDescriptor
{

	/**
	 * Kept only for callers through getFlashjobConfig and setFlashjobConfig; nothing in this class
	 * reads it.
	 */
	private Config flashjobConfig = null;
	
	/**
	 * Bootloader block table
	 */
	private BlockTable blockTable = null;

	public BlockTable getBlockTable() {
		return blockTable;
	}

	/**
	 * Sets the bootloader block table
	 */
	public void setBlockTable(BlockTable blockTable) {
		this.blockTable = blockTable;
	}

	/**
	 * security access information
	 */
	private long securityAccessKey = Long.MIN_VALUE;

	private SecurityClass securityClass;
	private ProductionStatus signatureKeyType;
	/**
	 * Starts as two null slots. Constructors that take an array replace it with a clone of
	 * whatever length the caller passed, and the Swil setters grow it when it is too short.
	 */
	private Swil[] swil = new Swil[2];
	
	private ArrayList<ComParam> comParamSet;
	private Revision revision;

	private String secAccessDllName;
	private String security;

	/**
	 * sendCrc defaults to true and keyLength to 4 until the setters change them.
	 */
	private boolean sendCrc = true;
	private int keyLength = 4;
	
	private String name = null;
	private boolean supportsStateFlash = false;
	private boolean disableResumeable = false;
	
	/**
	 * Public field with no accessor, so callers read and write it directly; it starts off.
	 */
	public boolean useRetryMechanism = false;
	
	
	public boolean isDisableResumeable() {
		return disableResumeable;
	}

	public void setDisableResumeable(boolean disableResumeable) {
		this.disableResumeable = disableResumeable;
	}

	private boolean useCompression = false;
	
	/**
	 * Default algorithm name, kept until setCompressionAlgo replaces it; toString does not include
	 * it.
	 */
	private String compressionAlgo = "CompressAlgo1.dll";
	
	private boolean zeroLengthParameter = false;
	
	/**
	 * returns if we shall send a zero length parameter in the CompressionJob
	 */
	public boolean isZeroLengthParameter() {
		return zeroLengthParameter;
	}

	/**
	 * sets if we shall send a zero length parameter in the CompressionJob
	 */
	public void setZeroLengthParameter(boolean zeroLengthParameter) {
		this.zeroLengthParameter = zeroLengthParameter;
	}

	/**
	 * returns true if the compression interface has been used for flashing
	 */
	public boolean isUseCompression() {
		return useCompression;
	}

	/**
	 * Sets if the decompression algorithm shall be used for flashing
	 */
	public void setUseCompression(boolean useCompression) {
		this.useCompression = useCompression;
	}

	/**
	 * returns true if the ECU supports StateFlash
	 */
	public boolean isSupportsStateFlash() {
		return supportsStateFlash;
	}

	/**
	 * Sets that the ECU supports StateFlash
	 */
	public void setSupportsStateFlash(boolean supportsStateFlash) {
		this.supportsStateFlash = supportsStateFlash;
	}

	/**
	 * Leaves every field at its declared default, so revision, security class, signature key type
	 * and name are all null.
	 */
	public BootloaderDescriptor()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Puts the single Swil in slot 0 of the default two-slot array and clears slot 1;
	 * securityAccessKey keeps its Long.MIN_VALUE default.
	 */
	public BootloaderDescriptor(String secAccessDllName, SecurityClass securityClass, ProductionStatus signatureKeyType, Swil swil, ArrayList<ComParam> comParamSet, Revision revision)
	{
		this.secAccessDllName = secAccessDllName;
		this.securityClass = securityClass;
		this.signatureKeyType = signatureKeyType;
		this.swil[0] = swil;
		this.swil[1] = null;
		this.comParamSet = comParamSet;
		this.revision = revision;
	}

	public BootloaderDescriptor(String secAccessDllName, SecurityClass securityClass, ProductionStatus signatureKeyType, Swil[] swil, ArrayList<ComParam> comParamSet, Revision revision)
	{
		this.secAccessDllName = secAccessDllName;
		// ANDing with all ones keeps the value unchanged, so the key remains Long.MIN_VALUE.
		this.securityAccessKey &= ~0L;
		this.securityClass = securityClass;
		this.signatureKeyType = signatureKeyType;
		// A null array leaves the default two empty slots in place. Otherwise the clone keeps
		// later changes to the caller's array out of this descriptor, though the Swil objects
		// themselves are shared.
		if (swil != null)
		{
			this.swil = swil.clone();
		}
		this.comParamSet = comParamSet;
		this.revision = revision;
	}
	
	public BootloaderDescriptor(String secAccessDllName, SecurityClass securityClass, ProductionStatus signatureKeyType, Swil[] swil, ArrayList<ComParam> comParamSet, Revision revision, String name)
	{
		this.secAccessDllName = secAccessDllName;
		this.securityAccessKey &= ~0L;
		this.securityClass = securityClass;
		this.signatureKeyType = signatureKeyType;
		if (swil != null)
		{
			this.swil = swil.clone();
		}
		this.comParamSet = comParamSet;
		this.revision = revision;
		this.name = name;
	}

	/**
	 * Leaves both Swil slots empty.
	 */
	public BootloaderDescriptor(String secAccessDllName, SecurityClass securityClass, ProductionStatus signatureKeyType, ArrayList<ComParam> comParamSet, Revision revision)
	{
		this.secAccessDllName = secAccessDllName;
		this.securityAccessKey &= ~0L;
		this.securityClass = securityClass;
		this.signatureKeyType = signatureKeyType;
		this.comParamSet = comParamSet;
		this.revision = revision;
	}

	public BootloaderDescriptor(SecurityClass securityClass, ProductionStatus signatureKeyType, Swil swil, ArrayList<ComParam> comParamSet, Revision revision)
	{
		this.securityClass = securityClass;
		this.signatureKeyType = signatureKeyType;
		this.swil[0] = swil;
		this.swil[1] = null;
		this.comParamSet = comParamSet;
		this.revision = revision;
	}

	public BootloaderDescriptor(SecurityClass securityClass, ProductionStatus signatureKeyType, Swil[] swil, ArrayList<ComParam> comParamSet, Revision revision)
	{
		this.securityClass = securityClass;
		this.signatureKeyType = signatureKeyType;
		this.swil = swil.clone();
		this.comParamSet = comParamSet;
		this.revision = revision;
	}

	public BootloaderDescriptor(SecurityClass securityClass, ProductionStatus signatureKeyType, ArrayList<ComParam> comParamSet, Revision revision)
	{
		this.securityClass = securityClass;
		this.signatureKeyType = signatureKeyType;
		this.comParamSet = comParamSet;
		this.revision = revision;
	}

	/**
	 * Sets only the DLL name, parameter list and name; security class, signature key type and
	 * revision stay null.
	 */
	public BootloaderDescriptor(String secAccessDllName, ArrayList<ComParam> comParamSet, String name)
	{

		this.secAccessDllName = secAccessDllName;
		this.comParamSet = comParamSet;
		this.name = name;
	}

	public final Revision getRevision()
	{
		return revision;
	}
	public String getCompressionAlgo() {
		return compressionAlgo;
	}
	public void setCompressionAlgo(String compressionAlgo) {
		this.compressionAlgo = compressionAlgo;
	}

	public final void setRevision(Revision rev)
	{
		this.revision = rev;
	}

	/**
	 * Returns Long.MIN_VALUE until setSecurityAccessKey has been called.
	 */
	public final long getSecurityAccessKey()
	{
		return securityAccessKey;
	}

	public final void setSecurityAccessKey(int accessKey)
	{
		// The int is widened with sign extension. For example, an access key of -1 is stored as
		// -1L, not 4294967295.
		securityAccessKey = (accessKey & ~0);
	}

	public final SecurityClass getSecurityClass()
	{
		return securityClass;
	}

	public final void setSecAccessDllName(String secAccessDllName)
	{
		this.secAccessDllName = secAccessDllName;
	}

	public final String getSecAccessDllName()
	{
		return secAccessDllName;
	}

	public final void setSecurityClass(SecurityClass secClass)
	{
		securityClass = secClass;
	}

	public final ProductionStatus getSignatureKeyType()
	{
		return signatureKeyType;
	}

	public final void setSignatureKeyType(ProductionStatus status)
	{
		signatureKeyType = status;
	}

	@XmlTransient
	public final Swil getSwil1()
	{
		return (swil == null ? null : (swil.length >= 1 ? swil[0] : null));
	}

	public final void setSwil1(Swil s1)
	{
		// Reuses slot 0 when it exists; otherwise it replaces the array with a one-element array,
		// so a following getSwil2 returns null.
		if ((swil != null) && (swil.length >= 1))
		{
			swil[0] = s1;
		}
		else
		{
			swil = new Swil[]
			{ s1 };
		}
	}

	public final boolean hasSwil1()
	{
		if (getSwil1() == null)
		{
			return false;
		}
		return true;
	}

	@XmlTransient
	public final Swil getSwil2()
	{
		return (swil == null ? null : (swil.length >= 2 ? swil[1] : null));
	}

	public final void setSwil2(Swil s2)
	{
		// For example, array {a} with setSwil2(b) becomes {a, b}; with no array at all, slot 0
		// becomes null and slot 1 holds b.
		if ((swil != null) && (swil.length >= 2))
		{
			swil[1] = s2;
		}
		else if ((swil != null) && (swil.length >= 1))
		{
			swil = new Swil[]
			{ swil[0], s2 };
		}
		else
		{
			swil = new Swil[]
			{ null, s2 };
		}
	}

	public final boolean hasSwil2()
	{
		if (getSwil2() == null)
		{
			return false;
		}
		return true;
	}
	

	/**
	 * When no list was set, each call returns a new empty list, so items added to it are not kept.
	 */
	public final ArrayList<ComParam> getComParamSet() {
		if (comParamSet == null) {
			return new ArrayList<ComParam>();
		} else {
			return comParamSet;

		}
	}

	/**
	 * True only when neither a security string nor a security-access DLL name is set; setting
	 * either one makes it false.
	 */
	public final boolean isZkb()
	{
		if ((security == null) && (secAccessDllName == null))
		{
			return true;
		}
		return false;
	}

	public final void setSendCrc(boolean sendCrc)
	{
		this.sendCrc = sendCrc;
	}

	public final boolean sendCrc()
	{
		return sendCrc;
	}

	public final int getKeyLength()
	{
		return keyLength;
	}

	public final void setKeyLength(int keyLength)
	{
		this.keyLength = keyLength;
	}

	public String getSecurity()
	{
		return security;
	}

	public void setSecurity(String security)
	{
		this.security = security;
	}

	@Override
	public final String toString()
	{
		// Values follow fixed labels, and the ComParam strings are appended one after another
		// without separators.
		StringBuffer strBuf = new StringBuffer();
		// If any append or ComParam toString throws, appending stops and the text built so far is
		// returned.
		try
		{
			strBuf.append("Bootloader Revision: ");
			strBuf.append(revision);
			strBuf.append(" Security Class: ");
			strBuf.append(securityClass);
			strBuf.append(" Signature Key Type: ");
			strBuf.append(signatureKeyType);
			strBuf.append(" sendCrc = ");
			strBuf.append(sendCrc);
			strBuf.append(" key length = ");
			strBuf.append(keyLength);
			Iterator<ComParam> iterator = getComParamSet().iterator();
			while (iterator.hasNext())
			{
				strBuf.append(iterator.next().toString());
			}
		}
		catch (Exception e)
		{
		}

		return strBuf.toString();

	}

	public Config getFlashjobConfig() {
		return flashjobConfig;
	}

	public void setFlashjobConfig(Config flashjobConfig) {
		this.flashjobConfig = flashjobConfig;
	}

}
