package com.ixtatia.odxjobs.flash.cfg.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * &lt;p&gt;Java class for FlashjobConfig complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FlashjobConfig", propOrder = {
    "config",
    "histories",
    "blockTable",
    "monitorClass"
})
public class FlashjobConfig {

    // A list, so a document may hold several config elements, kept in document order.
    @XmlElement(required = true)
    protected List<Config> config;
    @XmlElement(required = true)
    protected Histories histories;
    @XmlElement(required = true)
    protected BlockTable blockTable;
    // The only optional element here; null when absent.
    protected String monitorClass;
    @XmlAttribute(name = "ecuName", required = true)
    protected String ecuName;
    @XmlAttribute(name = "schemaVersion", required = true)
    protected String schemaVersion;

    /**
     * Gets the value of the config property.
     * 
     * &lt;p&gt;
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a &lt;CODE&gt;set&lt;/CODE&gt; method for the config property.
     * 
     * &lt;p&gt;
     * For example, to add a new item, do as follows:
     * &lt;pre&gt;
     *    getConfig().add(newItem);
     * &lt;/pre&gt;
     * 
     * 
     * &lt;p&gt;
     * Objects of the following type(s) are allowed in the list
     * {@link Config }
     * 
     * 
     */
    public List<Config> getConfig() {
        // Created on first access so callers never see null, even when no config element was read.
        if (config == null) {
            config = new ArrayList<>();
        }
        return this.config;
    }

    /**
     * Gets the value of the histories property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link Histories }
     * 
     *
     */
    public Histories getHistories() {
        return histories;
    }

    /**
     * &lt;p&gt;Sets the value of the histories property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link Histories }
     * 
     *
     */
    public void setHistories(Histories value) {
        this.histories = value;
    }

    /**
     * Gets the value of the blockTable property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link BlockTable }
     * 
     *
     */
    public BlockTable getBlockTable() {
        return blockTable;
    }

    /**
     * &lt;p&gt;Sets the value of the blockTable property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link BlockTable }
     * 
     *
     */
    public void setBlockTable(BlockTable value) {
        this.blockTable = value;
    }

    /**
     * Gets the value of the monitorClass property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getMonitorClass() {
        return monitorClass;
    }

    /**
     * &lt;p&gt;Sets the value of the monitorClass property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setMonitorClass(String value) {
        this.monitorClass = value;
    }

    /**
     * Gets the value of the ecuName property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getEcuName() {
        return ecuName;
    }

    /**
     * &lt;p&gt;Sets the value of the ecuName property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setEcuName(String value) {
        this.ecuName = value;
    }

    /**
     * Gets the value of the schemaVersion property.
     * 
     * &lt;p&gt;
     * possible object is
     * {@link String }
     * 
     *
     */
    public String getSchemaVersion() {
        // A missing schemaVersion attribute reads as "1.0.0". With FIELD access JAXB writes the
        // field itself, so a missing value stays missing on output even though this getter reports
        // "1.0.0".
        if (schemaVersion == null) {
            return "1.0.0";
        } else {
            return schemaVersion;
        }
    }

    /**
     * &lt;p&gt;Sets the value of the schemaVersion property.
     * 
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     * 
     *
     */
    public void setSchemaVersion(String value) {
        // Passing null brings back the "1.0.0" default from the getter.
        this.schemaVersion = value;
    }
}
