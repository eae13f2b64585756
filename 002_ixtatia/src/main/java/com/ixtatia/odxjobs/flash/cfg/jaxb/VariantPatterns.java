package com.ixtatia.odxjobs.flash.cfg.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VariantPatterns complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="VariantPatterns">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}variantPattern" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VariantPatterns", propOrder = {
    "variantPattern"
})
public class VariantPatterns {

    // At least one variantPattern is expected by the schema. The list can still be empty when it
    // is built in code or read without validation.
    @XmlElement(required = true)
    protected List<VariantPattern> variantPattern;

    /**
     * Gets the value of the variantPattern property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variantPattern property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVariantPattern().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VariantPattern }
     * 
     * 
     */
    public List<VariantPattern> getVariantPattern() {
        // The list is created on first access, so this getter never returns null. Adding to or
        // removing from the result changes this object directly.
        if (variantPattern == null) {
            variantPattern = new ArrayList<VariantPattern>();
        }
        return this.variantPattern;
    }

}
