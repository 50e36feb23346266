/*
 * Reads V_MERCATI_SCALPER as entities identified only by ID_MARKET. The findAll named query
 * returns all rows, and that key alone drives equality and hashing.
 */
package it.milevo.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@NamedQueries({@NamedQuery(name="VMercatiScalper.findAll", query="from VMercatiScalper")})
@Table(name = "V_MERCATI_SCALPER")
public class VMercatiScalper {

    // The identity column allows at most three characters.
    @Id
    @Column(name = "ID_MARKET", length = 3)
    private String idMarket;

    public VMercatiScalper() {
    }

    public VMercatiScalper(String idMarket) {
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
        if (!(o instanceof VMercatiScalper)) return false;

        VMercatiScalper that = (VMercatiScalper) o;

        // instanceof lets subclass instances match too. idMarket must be non-null, because it is
        // dereferenced directly here and in hashCode.
        if (!idMarket.equals(that.idMarket)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return idMarket.hashCode();
    }

    @Override
    public String toString() {
        return "VMercatiScalper{" +
                "idMarket='" + idMarket + '\'' +
                '}';
    }
}
