package com.ixtatia.odxjobs.flash.cfg.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VariantPattern complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="VariantPattern">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}matchService" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VariantPattern", propOrder = {
    "matchService"
})
public class VariantPattern {

    // The schema needs at least one matchService. An empty list is still possible when the input
    // was not validated.
    @XmlElement(required = true)
    protected List<MatchService> matchService;

    /**
     * Gets the value of the matchService property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the matchService property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMatchService().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MatchService }
     * 
     * 
     */
    public List<MatchService> getMatchService() {
        // The list is created lazily, so this never returns null. The returned list is this
        // object's own list, which is why no setter exists.
        if (matchService == null) {
            matchService = new ArrayList<MatchService>();
        }
        return this.matchService;
    }

}
