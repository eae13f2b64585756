/*
 * Holds the settings of one identified ECU variant: security class, signature key type, bootloader
 * revision, a security string and a name. All of these are set once in the constructor and have
 * only getters. The one mutable setting is the state-flash flag, which is false until
 * setSupportsStateFlash changes it.
 */
package com.ixtatia.odxjobs.flash.ofr.cfg;

import com.ixtatia.odxjobs.flash.AbstractFlashJob;

/**
 * ECU specific settings.
 */
public class DiagVariant{	
       
    /** This field stores class of security authorization */
    private AbstractFlashJob.SecurityClass securityClass;
    
    /** This field keeps track of the keytype of a release ECU */
    private AbstractFlashJob.ProductionStatus signatureKeyType;
    
   /** This field stores revision of ECU */
    private AbstractFlashJob.Revision revision;
    
    /**
     * Stored as given, with no check; the other classes here only test it against null.
     */
    private String security;
		
	private String name;

	/**
	 * Defaults to false when the setter is never called.
	 */
	private boolean supportsStateFlash = false;
	
	public boolean isSupportsStateFlash() {
		return supportsStateFlash;
	}

	public void setSupportsStateFlash(boolean supportsStateFlash) {
		this.supportsStateFlash = supportsStateFlash;
	}
	
    /** Constructor */
    public  DiagVariant(AbstractFlashJob.SecurityClass securityClass, AbstractFlashJob.ProductionStatus signatureKeyType,
    		AbstractFlashJob.Revision revision, String security, String name )
    {
        this.securityClass = securityClass;
        this.signatureKeyType = signatureKeyType;
        this.revision = revision;
        this.security = security;
        this.name = name;
    }

	public AbstractFlashJob.SecurityClass getSecurityClass() {
		return securityClass;
	}

	public AbstractFlashJob.ProductionStatus getSignatureKeyType() {
		return signatureKeyType;
	}

	public final AbstractFlashJob.Revision getRevision() {
		return revision;
	}

	public String getSecurity() {
		return security;
	}

	public String getName() {
		return name;
	}
	
	
	/**
	 * Prints the revision, security class and signature key type only; name and security are left
	 * out.
	 */
	@Override
	public final String toString()
	{
		// A null field is appended as the text "null", because StringBuffer.append turns a null
		// object into that word.
		StringBuffer strBuf = new StringBuffer();
		try
		{

				strBuf.append("Bootloader Revision: ");
				strBuf.append(this.revision);
				strBuf.append(" Security Class: ");
				strBuf.append(this.securityClass);
				strBuf.append(" Signature Key Type: ");
				strBuf.append(this.signatureKeyType);
				strBuf.append(" sendCrc = ");

		}
		catch(Exception ex)
		{
		}
		return strBuf.toString();
	}
}
