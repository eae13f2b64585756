package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for Swil complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Swil">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="signature" type="hexBinary" minOccurs="0"/>
 *         &lt;element name="crc" type="hexBinary" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="swilFile" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="startAddress" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="logicalBlockId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="downloadSequence" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Swil", propOrder = {
    "signature",
    "crc"
})
public class Swil {

    // The signature travels in XML as a hexBinary string and is converted to bytes through
    // Adapter1. The element is optional, so this is null when absent. The propOrder keeps
    // signature before crc, as the schema sequence requires.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    protected byte[] signature;
    
    // The crc is optional like signature, is converted through Adapter2, and is null when the
    // element is absent.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected byte[] crc;
    
    @XmlAttribute(name = "swilFile", required = true)
    protected String swilFile;
    
    // This is a long to match xs:long. Being primitive, a missing startAddress reads as 0.
    @XmlAttribute(name = "startAddress", required = true)
    protected long startAddress;
    
    @XmlAttribute(name = "logicalBlockId", required = true)
    protected int logicalBlockId;
    
    @XmlAttribute(name = "downloadSequence")
    protected Integer downloadSequence;

    /**
     * Gets the value of the signature property.
     * 
     * byte[]
     */
    public byte[] getSignature() {
        // This returns the stored array itself, so a caller that changes its bytes changes this
        // object.
        return signature;
    }

    /**
     * Sets the value of the signature property.
     * 
     * byte[]
     */
    public void setSignature(byte[] value) {
        // This stores the given array as is. Later changes to that array by the caller show up
        // here.
        this.signature = value;
    }

    /**
     * Gets the value of the crc property.
     * 
     * byte[]
     */
    public byte[] getCrc() {
        return crc;
    }

    /**
     * Sets the value of the crc property.
     * 
     * byte[]
     */
    public void setCrc(byte[] value) {
        this.crc = value;
    }

    /**
     * Gets the value of the swilFile property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSwilFile() {
        return swilFile;
    }

    /**
     * Sets the value of the swilFile property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSwilFile(String value) {
        this.swilFile = value;
    }

    /**
     * Gets the value of the startAddress property.
     * 
     */
    public long getStartAddress() {
        return startAddress;
    }

    /**
     * Sets the value of the startAddress property.
     * 
     */
    public void setStartAddress(long value) {
        this.startAddress = value;
    }

    /**
     * Gets the value of the logicalBlockId property.
     * 
     */
    public int getLogicalBlockId() {
        return logicalBlockId;
    }

    /**
     * Sets the value of the logicalBlockId property.
     * 
     */
    public void setLogicalBlockId(int value) {
        this.logicalBlockId = value;
    }

    /**
     * Gets the value of the downloadSequence property.
     * 
     */
    public int getDownloadSequence() {
        // An absent downloadSequence reads as 0, which looks the same as an explicit 0. The field
        // stays null, so marshalling omits the attribute.
        if (downloadSequence == null) {
            return  0;
        } else {
            return downloadSequence;
        }
    }

    /**
     * Sets the value of the downloadSequence property.
     * 
     */
    public void setDownloadSequence(Integer value) {
        this.downloadSequence = value;
    }

}
