/*
 * JAXB binding of the Documento list. getDocumento creates an empty list on first call, so a reply
 * without documents still yields an empty, non-null list, and items are added to it directly.
 */
package it.milevo.app.redux.fideuram.client.rud;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Documents found by the document service (schema type Documenti). Items are read from and added
 * to the live list returned by getDocumento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Documenti", propOrder = { "documento" })
public class Documenti {

    @XmlElement(name = "Documento")
    protected List<Documento> documento;

    public List<Documento> getDocumento() {
        if (documento == null) {
            documento = new ArrayList<Documento>();
        }
        return this.documento;
    }
}
