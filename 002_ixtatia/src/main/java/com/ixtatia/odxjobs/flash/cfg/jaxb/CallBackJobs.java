package com.ixtatia.odxjobs.flash.cfg.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for CallBackJobs complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CallBackJobs", propOrder = {
    "callbackJob"
})
public class CallBackJobs {

    // The required flag only shapes the schema; JAXB does not enforce it while reading, so this
    // field may still be null afterwards.
    @XmlElement(required = true)
    protected List<CallBackJob> callbackJob;

    /**
     * Gets the value of the callbackJob property.
     * 
     * &lt;p&gt;
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a &lt;CODE&gt;set&lt;/CODE&gt; method for the callbackJob property.
     * 
     * &lt;p&gt;
     * For example, to add a new item, do as follows:
     * &lt;pre&gt;
     *    getCallbackJob().add(newItem);
     * &lt;/pre&gt;
     * 
     * 
     * &lt;p&gt;
     * Objects of the following type(s) are allowed in the list
     * {@link CallBackJob }
     * 
     * 
     */
    public List<CallBackJob> getCallbackJob() {
        // Created on first access so callers never see null, even when the document held no
        // callbackJob elements.
        if (callbackJob == null) {
            callbackJob = new ArrayList<>();
        }
        return this.callbackJob;
    }
}
