package it.milevo.app.redux.fideuram.client.rud;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per NomiAttributi complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NomiAttributi", propOrder = { "nomeAttributo" })
public class NomiAttributi {

    // Field access means JAXB reads and writes this list directly, not through the getter.
    @XmlElement(name = "NomeAttributo")
    protected List<NomeAttributo> nomeAttributo;

    /**
     * Gets the value of the nomeAttributo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the nomeAttributo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getNomeAttributo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link NomeAttributo }
     * 
     * 
     */
    public List<NomeAttributo> getNomeAttributo() {
        // Created on first access, so callers never get null. Add items to the returned list
        // itself, since no setter exists.
        if (nomeAttributo == null) {
            nomeAttributo = new ArrayList<NomeAttributo>();
        }
        return this.nomeAttributo;
    }

}
