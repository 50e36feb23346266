/*
 * Serializable embeddable composite key of three strings: market identifier, stock type and
 * segment description. TbEccezioneTick supplies the column names, lengths and non-null flags
 * through its overrides. equals and hashCode use all three fields null-safely.
 */
package it.milevo.model;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class TbEccezioneTickId implements Serializable {

    private String idMarket ;

    private String stockType;

    private String descSegmento;

    /**
     * JPA builds the key through this no-argument constructor and then sets the fields.
     */
    public TbEccezioneTickId() {}

    public TbEccezioneTickId(String idMarket, String stockType, String descSegmento) {
        this.idMarket = idMarket;
        this.stockType = stockType;
        this.descSegmento = descSegmento;
    }

    public String getIdMarket() {
        return idMarket;
    }

    public void setIdMarket(String idMarket) {
        this.idMarket = idMarket;
    }

    public String getStockType() {
        return stockType;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public String getDescSegmento() {
        return descSegmento;
    }

    public void setDescSegmento(String descSegmento) {
        this.descSegmento = descSegmento;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TbEccezioneTickId)) return false;

        TbEccezioneTickId that = (TbEccezioneTickId) o;

        // The strings are compared exactly and case-sensitively, so "ab" and "AB" are different
        // keys, as are values that differ only by trailing spaces.
        if (idMarket != null ? !idMarket.equals(that.idMarket) : that.idMarket != null) return false;
        if (stockType != null ? !stockType.equals(that.stockType) : that.stockType != null) return false;
        return descSegmento != null ? descSegmento.equals(that.descSegmento) : that.descSegmento == null;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0. With only descSegmento set to d, the hash is just
        // d.hashCode().
        int result = idMarket != null ? idMarket.hashCode() : 0;
        result = 31 * result + (stockType != null ? stockType.hashCode() : 0);
        result = 31 * result + (descSegmento != null ? descSegmento.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TbEccezioneTickId{" +
            "idMarket='" + idMarket + '\'' +
            ", stockType='" + stockType + '\'' +
            ", descSegmento='" + descSegmento + '\'' +
            '}';
    }

}
