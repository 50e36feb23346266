/*
 * JAXB binding of a list of Attributo elements read and written through the field. getAttributo
 * creates the list empty on first call, so it never returns null and callers fill it in place.
 */
package it.milevo.app.redux.fideuram.client.rud;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * List of Attributo (schema type Attributi). Like NomiAttributi it has no setter: items are added
 * to the live list returned by getAttributo.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Attributi", propOrder = { "attributo" })
public class Attributi {

    @XmlElement(name = "Attributo")
    protected List<Attributo> attributo;

    public List<Attributo> getAttributo() {
        if (attributo == null) {
            attributo = new ArrayList<Attributo>();
        }
        return this.attributo;
    }
}
