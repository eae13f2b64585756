package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LogicalBlock complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="LogicalBlock">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="jobName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="blockId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="targetBlockId" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="eraseTime" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="checkTime" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="transferTime" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="blockType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="inApplication" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="ofrCapable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalBlock")
public class LogicalBlock {

    /**
     * The required flag does not by itself make unmarshalling fail. Without schema validation, a
     * missing jobName attribute leaves this field null, so callers should not assume a value.
     */
    @XmlAttribute(name = "jobName", required = true)
    protected String jobName;
    
    /**
     * This is a primitive int, so a missing blockId reads as 0, which looks the same as an
     * explicit 0. Compare targetBlockId, which stays null when absent.
     */
    @XmlAttribute(name = "blockId", required = true)
    protected int blockId;
    
    /**
     * This is an Integer so that an absent attribute stays null and is left out again on
     * marshalling.
     */
    @XmlAttribute(name = "targetBlockId")
    protected Integer targetBlockId;
    
    /**
     * The three time attributes are primitive ints. A missing attribute therefore reads as 0
     * rather than failing.
     */
    @XmlAttribute(name = "eraseTime", required = true)
    protected int eraseTime;
    
    @XmlAttribute(name = "checkTime", required = true)
    protected int checkTime;
    
    @XmlAttribute(name = "transferTime", required = true)
    protected int transferTime;
    
    /**
     * This is optional with no default: it is null whenever the attribute is absent.
     */
    @XmlAttribute(name = "blockType")
    protected String blockType;
    
    /**
     * Boolean rather than boolean gives three states: true, false, or null when the attribute is
     * absent. The same holds for ofrCapable.
     */
    @XmlAttribute(name = "inApplication")
    protected Boolean inApplication;
    
    @XmlAttribute(name = "ofrCapable")
    protected Boolean ofrCapable;

    /**
     * Gets the value of the jobName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJobName() {
        return jobName;
    }

    /**
     * Sets the value of the jobName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJobName(String value) {
        this.jobName = value;
    }

    /**
     * Gets the value of the blockId property.
     * 
     */
    public int getBlockId() {
        return blockId;
    }

    /**
     * Sets the value of the blockId property.
     * 
     */
    public void setBlockId(int value) {
        this.blockId = value;
    }

    /**
     * Gets the value of the targetBlockId property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTargetBlockId() {
        // This may return null. Unboxing it straight into an int throws NullPointerException.
        return targetBlockId;
    }

    /**
     * Sets the value of the targetBlockId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTargetBlockId(Integer value) {
        this.targetBlockId = value;
    }

    /**
     * Gets the value of the eraseTime property.
     * 
     */
    public int getEraseTime() {
        return eraseTime;
    }

    /**
     * Sets the value of the eraseTime property.
     * 
     */
    public void setEraseTime(int value) {
        this.eraseTime = value;
    }

    /**
     * Gets the value of the checkTime property.
     * 
     */
    public int getCheckTime() {
        return checkTime;
    }

    /**
     * Sets the value of the checkTime property.
     * 
     */
    public void setCheckTime(int value) {
        this.checkTime = value;
    }

    /**
     * Gets the value of the transferTime property.
     * 
     */
    public int getTransferTime() {
        return transferTime;
    }

    /**
     * Sets the value of the transferTime property.
     * 
     */
    public void setTransferTime(int value) {
        this.transferTime = value;
    }

    /**
     * Gets the value of the blockType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBlockType() {
        return blockType;
    }

    /**
     * Sets the value of the blockType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBlockType(String value) {
        this.blockType = value;
    }

    /**
     * Gets the value of the inApplication property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isInApplication() {
        // This returns a Boolean that is null when the attribute was absent. Using it directly in
        // a condition throws NullPointerException.
        return inApplication;
    }

    /**
     * Sets the value of the inApplication property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setInApplication(Boolean value) {
        this.inApplication = value;
    }

    /**
     * Gets the value of the ofrCapable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isOfrCapable() {
        // This may return null just like isInApplication, so test for null before unboxing.
        return ofrCapable;
    }

    /**
     * Sets the value of the ofrCapable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setOfrCapable(Boolean value) {
        this.ofrCapable = value;
    }

}
