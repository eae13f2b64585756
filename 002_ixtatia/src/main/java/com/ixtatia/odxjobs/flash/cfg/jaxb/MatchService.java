package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MatchService complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="MatchService">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}matchParameters"/>
 *       &lt;/sequence>
 *       &lt;attribute name="serviceName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MatchService", propOrder = {
    "matchParameters"
})
public class MatchService {

    // This is a required element, but it is null if never set or if it was missing and not
    // validated. Check it before dereferencing.
    @XmlElement(required = true)
    protected MatchParameters matchParameters;
    
    @XmlAttribute(name = "serviceName")
    protected String serviceName;

    /**
     * Gets the value of the matchParameters property.
     * 
     * @return
     *     possible object is
     *     {@link MatchParameters }
     *     
     */
    public MatchParameters getMatchParameters() {
        return matchParameters;
    }

    /**
     * Sets the value of the matchParameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link MatchParameters }
     *     
     */
    public void setMatchParameters(MatchParameters value) {
        this.matchParameters = value;
    }

    /**
     * Gets the value of the serviceName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServiceName() {
        // An absent serviceName reads as "ActiveDiagnosticInformation_Read". The field itself
        // stays null, so marshalling omits the attribute. Calling setServiceName(null) restores
        // this default.
        if (serviceName == null) {
            return "ActiveDiagnosticInformation_Read";
        } else {
            return serviceName;
        }
    }

    /**
     * Sets the value of the serviceName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServiceName(String value) {
        this.serviceName = value;
    }

}
