package com.ixtatia.odxjobs.flash.cfg.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Swils complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Swils">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}swil" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Swils", propOrder = {
    "swil"
})
public class Swils {

    // The schema asks for at least one swil element. Without validation, or when built in code,
    // the list may be empty.
    @XmlElement(required = true)
    protected List<Swil> swil;

    /**
     * Gets the value of the swil property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the swil property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSwil().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Swil }
     * 
     * 
     */
    public List<Swil> getSwil() {
        // The list is created on first access, so this getter never returns null. Callers edit the
        // returned list directly, because there is no setter.
        if (swil == null) {
            swil = new ArrayList<Swil>();
        }
        return this.swil;
    }

}
