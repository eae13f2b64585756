package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * &lt;p&gt;Java class for History complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "History", propOrder = {
    "reason",
    "change"
})
public class History {

    // propOrder writes reason before change; both are required by the schema, but JAXB does not
    // enforce that while reading.
    @XmlElement(required = true)
    protected String reason;
    @XmlElement(required = true)
    protected String change;
    @XmlAttribute(name = "version", required = true)
    protected String version;
    // Bound as xsd:dateTime; XMLGregorianCalendar keeps the timezone as written, or none if the
    // text had none.
    @XmlAttribute(name = "date", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    @XmlAttribute(name = "userid", required = true)
    protected String userid;

    /**
     * Gets the value of the reason property.
     *
     * &lt;p&gt;
     * possible object is
     * {@link String }
     *
     *
     */
    public String getReason() {
        return reason;
    }

    /**
     * &lt;p&gt;Sets the value of the reason property.
     *
     * &lt;p&gt;
     * allowed object is
     * {@link String }
     *
     *
     */
    public void setReason(String value) {
        this.reason = value;
    }

    /**
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getChange() {
        return change;
    }

    /**
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setChange(String value) {
        this.change = value;
    }

    /**
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getDate() {
        // Null if the date attribute was absent and the document was not validated.
        return date;
    }

    /**
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    /**
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUserid() {
        return userid;
    }

    /**
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUserid(String value) {
        this.userid = value;
    }
}
