package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for CallBackJob complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CallBackJob")
public class CallBackJob {

    /**
     * Both attributes are required by the schema but arrive as plain strings; no value of
     * callBackType is checked in this class.
     */
    @XmlAttribute(name = "jobName", required = true)
    protected String jobName;
    @XmlAttribute(name = "callBackType", required = true)
    protected String callBackType;

    /**
     * Gets the value of the jobName property.
     *
     * &lt;p&gt;
     * possible object is
     * {@link String }
     *
     *
     */
    public String getJobName() {
        // Null if the attribute was absent and the document was read without schema validation.
        return jobName;
    }

    /**
     * &lt;p&gt;Sets the value of the jobName property.
     *
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     *
     *
     */
    public void setJobName(String value) {
        this.jobName = value;
    }

    /**
     * Gets the value of the callBackType property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getCallBackType() {
        return callBackType;
    }

    /**
     * &lt;p&gt;Sets the value of the callBackType property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setCallBackType(String value) {
        this.callBackType = value;
    }
}
