/*
 * Maps rows of V_MERCATI_S_FUTURE to entities carrying only their ID_MARKET key, which the findAll
 * named query returns in full. equals and hashCode depend on that single key.
 */
package it.milevo.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@NamedQueries({@NamedQuery(name="VMercatiSFuture.findAll", query="from VMercatiSFuture")})
@Table(name = "V_MERCATI_S_FUTURE")
public class VMercatiSFuture {

    // The key column is limited to three characters.
    @Id
    @Column(name = "ID_MARKET", length = 3)
    private String idMarket;

    public VMercatiSFuture() {
    }

    public VMercatiSFuture(String idMarket) {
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
        if (!(o instanceof VMercatiSFuture)) return false;

        VMercatiSFuture that = (VMercatiSFuture) o;

        // No null check is made here or in hashCode, so an instance whose idMarket is unset throws
        // NullPointerException when compared or hashed.
        if (!idMarket.equals(that.idMarket)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return idMarket.hashCode();
    }

    @Override
    public String toString() {
        return "VMercatiSFuture{" +
                "idMarket='" + idMarket + '\'' +
                '}';
    }
}
