/*
 * JPA entity for MILEVO.TB_ECCEZIONE_TICK. It is keyed by a TbEccezioneTickId made of a market, a
 * stock type and a segment description, and has one optional STOCK_TYPE_EXC column. One named
 * query loads all rows. equals and hashCode check both the id and the extra column for null.
 */
package it.milevo.model;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@NamedQueries(
    {
        @NamedQuery(name="TbEccezioneTick.findAll",
            query="from TbEccezioneTick")
    }
)
@Entity
@Table(name = "MILEVO.TB_ECCEZIONE_TICK")
public class TbEccezioneTick {

    // These overrides give the three key columns their names, lengths and nullable=false. This is
    // mapping metadata; TbEccezioneTickId itself enforces none of it.
    @EmbeddedId
    @AttributeOverrides({
        @AttributeOverride(name = "idMarket", column = @Column (name = "ID_MARKET", length = 3, nullable = false)),
        @AttributeOverride(name = "stockType", column = @Column (name = "STOCK_TYPE", length = 2, nullable = false)),
        @AttributeOverride(name = "descSegmento", column = @Column (name = "DESC_SEGMENTO", length = 8, nullable = false))
    })
    private TbEccezioneTickId id;

    // The only non-key column. It may be null, and it is included in equals and hashCode.
    @Column(name="STOCK_TYPE_EXC", length=2, nullable=true)
    private String stockTypeExc;

    public TbEccezioneTick() {

    }

    public TbEccezioneTick(TbEccezioneTickId id, String stockTypeExc) {
        this.id = id;
        this.stockTypeExc = stockTypeExc;
    }

    public TbEccezioneTickId getId() {
        return id;
    }

    public String getStockTypeExc() {
        return stockTypeExc;
    }

    public void setId(TbEccezioneTickId id) {
        this.id = id;
    }

    public void setStockTypeExc(String stockTypeExc) {
        this.stockTypeExc = stockTypeExc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TbEccezioneTick)) return false;

        TbEccezioneTick that = (TbEccezioneTick) o;

        // Unlike the other entities here, a null id is handled. Two instances with null ids and
        // the same stockTypeExc are equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (stockTypeExc != null ? !stockTypeExc.equals(that.stockTypeExc) : that.stockTypeExc != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null id and a null stockTypeExc hash to 0. A null id with stockTypeExc s gives
        // s.hashCode().
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (stockTypeExc != null ? stockTypeExc.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TbEccezioneTick{" +
            "id=" + id +
            ", stockTypeExc='" + stockTypeExc + '\'' +
            '}';
    }
}
