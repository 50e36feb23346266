/*
 * Maps each row of V_MERCATI_S_CASH to an entity that holds only its ID_MARKET key. The findAll
 * named query loads every row, and equality and hashing rest on that key alone.
 */
package it.milevo.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@NamedQueries({@NamedQuery(name="VMercatiSCash.findAll", query="from VMercatiSCash")})
@Table(name = "V_MERCATI_S_CASH")
public class VMercatiSCash  {

    // Up to three characters; this value is the entity's whole identity.
    @Id
    @Column(name = "ID_MARKET", length = 3)
    private String idMarket;

    public VMercatiSCash() {
    }

    public VMercatiSCash(String idMarket) {
        this.idMarket = idMarket;
    }

    public String getIdMarket() {
        return idMarket;
    }

    public void setIdMarket(String idMarket) {
        this.idMarket = idMarket;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VMercatiSCash)) return false;

        VMercatiSCash that = (VMercatiSCash) o;

        // idMarket must be set before comparing or hashing, since both methods dereference it and
        // a null throws NullPointerException.
        if (!idMarket.equals(that.idMarket)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return idMarket.hashCode();
    }

    @Override
    public String toString() {
        return "VMercatiSCash{" +
                "idMarket='" + idMarket + '\'' +
                '}';
    }
}
