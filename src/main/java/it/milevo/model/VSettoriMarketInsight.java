/*
 * Reads V_SETTORI_MARKET_INSIGHT as entities identified by the CATEGORIA column alone, with all
 * rows returned by the findAll named query. equals and hashCode depend only on that value.
 */
package it.milevo.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@NamedQueries({@NamedQuery(name="VSettoriMarketInsight.findAll", query="from VSettoriMarketInsight")})
@Table(name = "V_SETTORI_MARKET_INSIGHT")
public class VSettoriMarketInsight {

    // The key is required and limited to thirty characters.
    @Id
    @Column(name = "CATEGORIA", length = 30, nullable = false)
    private String categoria;

    public VSettoriMarketInsight() {
    }

    public VSettoriMarketInsight(String categoria) {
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
        if (!(o instanceof VSettoriMarketInsight)) return false;

        VSettoriMarketInsight that = (VSettoriMarketInsight) o;

        // categoria is dereferenced without a check here and in hashCode, so an unset value throws
        // NullPointerException. Subclass instances can match through instanceof.
        if (!categoria.equals(that.categoria)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return categoria.hashCode();
    }

    @Override
    public String toString() {
        return "VSettoriMarketInsight{" +
                "categoria='" + categoria + '\'' +
                '}';
    }
}
