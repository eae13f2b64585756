package com.ixtatia.odxjobs.flash.cfg.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Workarounds complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Workarounds">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}workaround" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Workarounds", propOrder = {
    "workaround"
})
public class Workarounds {

    // The schema asks for at least one workaround. The list may be empty if the input was not
    // validated or it was built in code.
    @XmlElement(required = true)
    protected List<Workaround> workaround;

    /**
     * Gets the value of the workaround property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the workaround property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getWorkaround().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Workaround }
     * 
     * 
     */
    public List<Workaround> getWorkaround() {
        // The list is created lazily, so this never returns null. Callers change the contents
        // through the returned list, since there is no setter.
        if (workaround == null) {
            workaround = new ArrayList<Workaround>();
        }
        return this.workaround;
    }

}
