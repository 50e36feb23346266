/*
 * Maps V_MKT_DELAY rows to entities keyed solely by ID_MARKET and loads them all via the findAll
 * named query. equals and hashCode use that key only.
 */
package it.milevo.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@NamedQueries({@NamedQuery(name="VMktDelay.findAll", query="from VMktDelay")})
@Table(name = "V_MKT_DELAY")
public class VMktDelay{

    // This key allows up to twenty characters, longer than the three-character market keys in the
    // sibling views.
    @Id
    @Column(name = "ID_MARKET", length = 20)
    private String idMarket;

    public VMktDelay() {
    }

    public VMktDelay(String idMarket) {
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
        if (!(o instanceof VMktDelay)) return false;

        VMktDelay that = (VMktDelay) o;

        // Comparing or hashing with idMarket still null throws NullPointerException, since it is
        // dereferenced without a check.
        if (!idMarket.equals(that.idMarket)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return idMarket.hashCode();
    }

    @Override
    public String toString() {
        return "VMktDelay{" +
                "idMarket='" + idMarket + '\'' +
                '}';
    }

}
