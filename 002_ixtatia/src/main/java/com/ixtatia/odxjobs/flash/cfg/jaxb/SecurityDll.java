package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SecurityDll complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SecurityDll">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="dllName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="keyLength" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SecurityDll")
public class SecurityDll {

    /**
     * dllName is required, but it is null if the attribute is missing and the input is not
     * validated.
     */
    @XmlAttribute(name = "dllName", required = true)
    protected String dllName;
    
    /**
     * This is kept as an Integer so that absence can be told apart from a value and left out on
     * marshalling.
     */
    @XmlAttribute(name = "keyLength")
    protected Integer keyLength;

    /**
     * Gets the value of the dllName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDllName() {
        return dllName;
    }

    /**
     * Sets the value of the dllName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDllName(String value) {
        this.dllName = value;
    }

    /**
     * Gets the value of the keyLength property.
     * 
     */
    public int getKeyLength() {
        // An absent keyLength reads as 4. The getter returns int while the setter takes Integer,
        // so setKeyLength(null) reverts to 4.
        if (keyLength == null) {
            return  4;
        } else {
            return keyLength;
        }
    }

    /**
     * Sets the value of the keyLength property.
     * 
     */
    public void setKeyLength(Integer value) {
        this.keyLength = value;
    }

}
