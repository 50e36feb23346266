/*
 * JAXB binding of one found document, with externalId first and Attributi second, as propOrder
 * fixes. externalId has no @XmlElement, so its element takes the field name. attributi stays null
 * when the element is missing.
 */
package it.milevo.app.redux.fideuram.client.rud;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A document found by the document service: its external id (the Documentum key) and its
 * attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Documento", propOrder = { "externalId", "attributi" })
public class Documento {

    protected String externalId;
    @XmlElement(name = "Attributi")
    protected Attributi attributi;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Attributi getAttributi() {
        return attributi;
    }

    public void setAttributi(Attributi attributi) {
        this.attributi = attributi;
    }
}
