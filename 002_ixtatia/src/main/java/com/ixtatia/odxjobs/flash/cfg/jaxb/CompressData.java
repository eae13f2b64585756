package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for CompressData complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CompressData")
public class CompressData {

    /**
     * The only mapped value of this type; it has no child elements.
     */
    @XmlAttribute(name = "pluginName", required = true)
    protected String pluginName;

    /**
     * Gets the value of the pluginName property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getPluginName() {
        // Null if the attribute was absent and the document was read without validation.
        return pluginName;
    }

    /**
     * &lt;p&gt;Sets the value of the pluginName property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setPluginName(String value) {
        this.pluginName = value;
    }
}
