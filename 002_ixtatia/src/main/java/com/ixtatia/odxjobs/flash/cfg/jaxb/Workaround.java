package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for Workaround complex type: a workaround of the flash job, its type (such as
 * TransferLimit or TransferDelay) and its value.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Workaround")
public class Workaround {

    @XmlAttribute(name = "type", required = true)
    protected String type;
    @XmlAttribute(name = "value", required = true)
    protected String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
