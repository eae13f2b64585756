package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for Config complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Config", propOrder = {
    "variantPatterns",
    "swils",
    "isZkb",
    "securityDll",
    "security",
    "comparams",
    "usedSecurityElement",
    "sendCrc",
    "securityClass",
    "fblRevision",
    "waitAfterReset",
    "compressData",
    "supportsStateFlash",
    "zeroLengthParameter",
    "disableResumeable",
    "enableRetry",
    "callBackJobs",
    "certificateBasedSecurity",
    "overrideMaxBlockSize",
    "workarounds"
})
public class Config {

    // Every mapped field must be listed in the class's propOrder, which also fixes the element
    // order on output; a field left out makes JAXB fail when the context is built.
    @XmlElement(required = true)
    protected VariantPatterns variantPatterns;
    // Optional elements are reference types, so null means the element was absent rather than a
    // default value.
    protected Swils swils;
    // A Boolean, not a boolean: absent gives null, and unboxing the result of isIsZkb() then
    // throws NullPointerException.
    protected Boolean isZkb;
    protected SecurityDll securityDll;
    protected String security;
    protected Comparams comparams;
    // Required by the schema only; the getter can still return null after an unvalidated read.
    @XmlElement(required = true)
    protected String usedSecurityElement;
    // Null when absent; callers must choose their own default before unboxing.
    protected Boolean sendCrc;
    @XmlElement(required = true)
    protected String securityClass;
    @XmlElement(required = true)
    protected String fblRevision;
    // An Integer so that absent (null) can be told apart from an explicit 0.
    protected Integer waitAfterReset;
    protected CompressData compressData;
    protected Boolean supportsStateFlash;
    protected Boolean zeroLengthParameter;
    protected Boolean disableResumeable;
    protected Boolean enableRetry;
    protected CallBackJobs callBackJobs;
    protected Boolean certificateBasedSecurity;
    // Null when absent, meaning no override was configured; unboxing it directly throws
    // NullPointerException.
    protected Integer overrideMaxBlockSize;
    protected Workarounds workarounds;
    // Mapped as an attribute, not an element, so it is not part of propOrder.
    @XmlAttribute(name = "name", required = true)
    protected String name;
    // Optional attribute with no default applied here; isIsOfr() returns null when it is missing.
    @XmlAttribute(name = "isOfr")
    protected Boolean isOfr;

    /**
     * Gets the value of the variantPatterns property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link VariantPatterns }
     * 
     *
     */
    public VariantPatterns getVariantPatterns() {
        return variantPatterns;
    }

    /**
     * &lt;p&gt;Sets the value of the variantPatterns property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link VariantPatterns }
     * 
     *
     */
    public void setVariantPatterns(VariantPatterns value) {
        this.variantPatterns = value;
    }

    /**
     * Gets the value of the swils property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Swils }
     * 
     *
     */
    public Swils getSwils() {
        return swils;
    }

    /**
     * &lt;p&gt;Sets the value of the swils property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Swils }
     * 
     *
     */
    public void setSwils(Swils value) {
        this.swils = value;
    }

    /**
     * Gets the value of the isZkb property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Boolean }
     * 
     *
     */
    public Boolean isIsZkb() {
        // JAXB names Boolean getters with the "is" prefix, which gives the doubled "IsIs" for a
        // property already called isZkb.
        return isZkb;
    }

    /**
     * &lt;p&gt;Sets the value of the isZkb property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Boolean }
     * 
     *
     */
    public void setIsZkb(Boolean value) {
        this.isZkb = value;
    }

    /**
     * Gets the value of the securityDll property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link SecurityDll }
     * 
     *
     */
    public SecurityDll getSecurityDll() {
        return securityDll;
    }

    /**
     * &lt;p&gt;Sets the value of the securityDll property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link SecurityDll }
     * 
     *
     */
    public void setSecurityDll(SecurityDll value) {
        this.securityDll = value;
    }

    /**
     * Gets the value of the security property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getSecurity() {
        return security;
    }

    /**
     * &lt;p&gt;Sets the value of the security property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setSecurity(String value) {
        this.security = value;
    }

    /**
     * Gets the value of the comparams property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Comparams }
     * 
     *
     */
    public Comparams getComparams() {
        return comparams;
    }

    /**
     * &lt;p&gt;Sets the value of the comparams property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Comparams }
     * 
     *
     */
    public void setComparams(Comparams value) {
        this.comparams = value;
    }

    /**
     * Gets the value of the usedSecurityElement property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getUsedSecurityElement() {
        return usedSecurityElement;
    }

    /**
     * &lt;p&gt;Sets the value of the usedSecurityElement property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setUsedSecurityElement(String value) {
        this.usedSecurityElement = value;
    }

    /**
     * Gets the value of the sendCrc property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Boolean }
     * 
     *
     */
    public Boolean isSendCrc() {
        return sendCrc;
    }

    /**
     * &lt;p&gt;Sets the value of the sendCrc property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Boolean }
     * 
     *
     */
    public void setSendCrc(Boolean value) {
        this.sendCrc = value;
    }

    /**
     * Gets the value of the securityClass property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getSecurityClass() {
        return securityClass;
    }

    /**
     * &lt;p&gt;Sets the value of the securityClass property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setSecurityClass(String value) {
        this.securityClass = value;
    }

    /**
     * Gets the value of the fblRevision property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getFblRevision() {
        return fblRevision;
    }

    /**
     * &lt;p&gt;Sets the value of the fblRevision property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setFblRevision(String value) {
        this.fblRevision = value;
    }

    /**
     * Gets the value of the waitAfterReset property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Integer }
     * 
     *
     */
    public Integer getWaitAfterReset() {
        // Returns the raw Integer; no range is checked here.
        return waitAfterReset;
    }

    /**
     * &lt;p&gt;Sets the value of the waitAfterReset property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Integer }
     * 
     *
     */
    public void setWaitAfterReset(Integer value) {
        this.waitAfterReset = value;
    }

    /**
     * Gets the value of the compressData property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link CompressData }
     * 
     *
     */
    public CompressData getCompressData() {
        return compressData;
    }

    /**
     * &lt;p&gt;Sets the value of the compressData property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link CompressData }
     * 
     *
     */
    public void setCompressData(CompressData value) {
        this.compressData = value;
    }

    /**
     * Gets the value of the supportsStateFlash property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Boolean }
     * 
     *
     */
    public Boolean isSupportsStateFlash() {
        return supportsStateFlash;
    }

    /**
     * &lt;p&gt;Sets the value of the supportsStateFlash property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Boolean }
     * 
     *
     */
    public void setSupportsStateFlash(Boolean value) {
        this.supportsStateFlash = value;
    }

    /**
     * Gets the value of the zeroLengthParameter property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Boolean }
     * 
     *
     */
    public Boolean isZeroLengthParameter() {
        return zeroLengthParameter;
    }

    /**
     * &lt;p&gt;Sets the value of the zeroLengthParameter property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Boolean }
     * 
     *
     */
    public void setZeroLengthParameter(Boolean value) {
        this.zeroLengthParameter = value;
    }

    /**
     * Gets the value of the disableResumeable property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Boolean }
     * 
     *
     */
    public Boolean isDisableResumeable() {
        return disableResumeable;
    }

    /**
     * &lt;p&gt;Sets the value of the disableResumeable property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Boolean }
     * 
     *
     */
    public void setDisableResumeable(Boolean value) {
        this.disableResumeable = value;
    }

    /**
     * Gets the value of the enableRetry property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Boolean }
     * 
     *
     */
    public Boolean isEnableRetry() {
        return enableRetry;
    }

    /**
     * &lt;p&gt;Sets the value of the enableRetry property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Boolean }
     * 
     *
     */
    public void setEnableRetry(Boolean value) {
        this.enableRetry = value;
    }

    /**
     * Gets the value of the callBackJobs property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link CallBackJobs }
     * 
     *
     */
    public CallBackJobs getCallBackJobs() {
        return callBackJobs;
    }

    /**
     * &lt;p&gt;Sets the value of the callBackJobs property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link CallBackJobs }
     * 
     *
     */
    public void setCallBackJobs(CallBackJobs value) {
        this.callBackJobs = value;
    }

    /**
     * Gets the value of the certificateBasedSecurity property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Boolean }
     * 
     *
     */
    public Boolean isCertificateBasedSecurity() {
        return certificateBasedSecurity;
    }

    /**
     * &lt;p&gt;Sets the value of the certificateBasedSecurity property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Boolean }
     * 
     *
     */
    public void setCertificateBasedSecurity(Boolean value) {
        this.certificateBasedSecurity = value;
    }

    /**
     * Gets the value of the overrideMaxBlockSize property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Integer }
     * 
     *
     */
    public Integer getOverrideMaxBlockSize() {
        // Returns the raw Integer; no range or sign is checked here.
        return overrideMaxBlockSize;
    }

    /**
     * &lt;p&gt;Sets the value of the overrideMaxBlockSize property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Integer }
     * 
     *
     */
    public void setOverrideMaxBlockSize(Integer value) {
        this.overrideMaxBlockSize = value;
    }

    /**
     * Gets the value of the workarounds property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Workarounds }
     * 
     *
     */
    public Workarounds getWorkarounds() {
        return workarounds;
    }

    /**
     * &lt;p&gt;Sets the value of the workarounds property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Workarounds }
     * 
     *
     */
    public void setWorkarounds(Workarounds value) {
        this.workarounds = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getName() {
        return name;
    }

    /**
     * &lt;p&gt;Sets the value of the name property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the isOfr property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Boolean }
     * 
     *
     */
    public Boolean isIsOfr() {
        // Unlike FlashjobConfig.getSchemaVersion(), this getter supplies no default for a missing
        // attribute.
        return isOfr;
    }

    /**
     * &lt;p&gt;Sets the value of the isOfr property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Boolean }
     * 
     *
     */
    public void setIsOfr(Boolean value) {
        this.isOfr = value;
    }
}
