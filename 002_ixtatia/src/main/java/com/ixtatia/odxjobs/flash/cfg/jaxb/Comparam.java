package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for Comparam complex type: a comparam of the link, its short name and its value as
 * text.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Comparam")
public class Comparam {

    @XmlAttribute(name = "parameter", required = true)
    protected String parameter;
    @XmlAttribute(name = "value", required = true)
    protected String value;

    public String getParameter() {
        return parameter;
    }

    public String getValue() {
        return value;
    }
}
