package com.ixtatia.odxjobs.flash.cfg.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for Comparams complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Comparams", propOrder = {
    "comparam"
})
public class Comparams {

    // The required flag only shapes the schema; JAXB does not enforce it while reading.
    @XmlElement(required = true)
    protected List<Comparam> comparam;

    /**
     * Gets the value of the comparam property.
     * 
     * &lt;p&gt;
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a &lt;CODE&gt;set&lt;/CODE&gt; method for the comparam property.
     * 
     * &lt;p&gt;
     * For example, to add a new item, do as follows:
     * &lt;pre&gt;
     *    getComparam().add(newItem);
     * &lt;/pre&gt;
     * 
     * 
     * &lt;p&gt;
     * Objects of the following type(s) are allowed in the list
     * {@link Comparam }
     * 
     * 
     */
    public List<Comparam> getComparam() {
        // Created on first access so callers can add to it directly; never returns null.
        if (comparam == null) {
            comparam = new ArrayList<>();
        }
        return this.comparam;
    }
}
