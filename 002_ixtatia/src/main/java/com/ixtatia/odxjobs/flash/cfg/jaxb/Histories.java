package com.ixtatia.odxjobs.flash.cfg.jaxb;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for Histories complex type: the change history of the configuration file.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Histories", propOrder = {
    "history"
})
public class Histories {

    @XmlElement(required = true)
    protected List<History> history;
}
