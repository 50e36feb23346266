/*
 * Maps each row of V_SEGMENTI_MARKET_INSIGHT to an entity keyed only by its CATEGORIA text, and
 * the findAll named query loads them all. Equality and hashing use that value alone.
 */
package it.milevo.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@NamedQueries({@NamedQuery(name="VSegmentiMarketInsight.findAll", query="from VSegmentiMarketInsight")})
@Table(name = "V_SEGMENTI_MARKET_INSIGHT")
public class VSegmentiMarketInsight {

    // Non-null column of at most thirty characters, used as the row's identity.
    @Id
    @Column(name = "CATEGORIA", length = 30, nullable = false)
    private String categoria;

    public VSegmentiMarketInsight() {
    }

    public VSegmentiMarketInsight(String categoria) {
        this.categoria = categoria;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VSegmentiMarketInsight)) return false;

        VSegmentiMarketInsight that = (VSegmentiMarketInsight) o;

        // Neither this method nor hashCode checks for null, so comparing or hashing before
        // categoria is set throws NullPointerException. instanceof lets subclass instances still
        // match.
        if (!categoria.equals(that.categoria)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return categoria.hashCode();
    }

    @Override
    public String toString() {
        return "VSegmentiMarketInsight{" +
                "categoria='" + categoria + '\'' +
                '}';
    }
}
