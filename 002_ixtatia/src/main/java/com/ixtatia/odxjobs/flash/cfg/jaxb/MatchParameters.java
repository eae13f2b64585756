package com.ixtatia.odxjobs.flash.cfg.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MatchParameters complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="MatchParameters">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}matchParameter" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MatchParameters", propOrder = {
    "matchParameter"
})
public class MatchParameters {

    // The schema asks for at least one matchParameter. The list can still be empty when it is
    // built in code or read without validation.
    @XmlElement(required = true)
    protected List<MatchParameter> matchParameter;

    /**
     * Gets the value of the matchParameter property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the matchParameter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMatchParameter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MatchParameter }
     * 
     * 
     */
    public List<MatchParameter> getMatchParameter() {
        // The list is created lazily, so this getter never returns null, and an empty list means
        // no elements were read. It returns the field itself, so callers change this object
        // through it; that is why there is no setter.
        if (matchParameter == null) {
            matchParameter = new ArrayList<MatchParameter>();
        }
        return this.matchParameter;
    }

}
