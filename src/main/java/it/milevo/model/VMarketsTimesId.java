/*
 * Holds seven values as one embeddable unit: idMarket, idSegment, four time strings and a
 * BigDecimal deltaGmt. The unit's identity is all seven fields taken together. equals and hashCode
 * walk the same seven fields in the same order, and a null on both sides counts as a match, so two
 * instances built from the same values work interchangeably as map keys or set members.
 * Serializable and the no-argument constructor let a JPA provider create and fill instances
 * itself.
 */
package it.milevo.model;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Embeddable;

@Embeddable
public class VMarketsTimesId implements Serializable{

    private String idMarket;
    private String idSegment;
    /**
     * The four time fields are plain Strings, so no format is enforced here and equality compares
     * their exact text.
     */
    private String oraApertura;
    private String oraChiusura;
    private String oraItalianaApertura;
    private String oraItalianaChiusura;
    /**
     * BigDecimal.equals also compares scale, so 1.0 and 1.00 are unequal and hash differently, and
     * they would make two otherwise identical ids differ.
     */
    private BigDecimal deltaGmt;

    public VMarketsTimesId() {
    }

    /**
     * Assigns every field without checks; any of them may be null, which equals, hashCode and
     * toString all accept.
     */
    public VMarketsTimesId(String idMarket, String idSegment, String oraApertura, String oraChiusura, String oraItalianaApertura, String oraItalianaChiusura, BigDecimal deltaGmt) {
        this.idMarket = idMarket;
        this.idSegment = idSegment;
        this.oraApertura = oraApertura;
        this.oraChiusura = oraChiusura;
        this.oraItalianaApertura = oraItalianaApertura;
        this.oraItalianaChiusura = oraItalianaChiusura;
        this.deltaGmt = deltaGmt;
    }

    public String getIdMarket() {
        return idMarket;
    }

    public void setIdMarket(String idMarket) {
        this.idMarket = idMarket;
    }

    public String getIdSegment() {
        return idSegment;
    }

    public void setIdSegment(String idSegment) {
        this.idSegment = idSegment;
    }

    public String getOraApertura() {
        return oraApertura;
    }

    public void setOraApertura(String oraApertura) {
        this.oraApertura = oraApertura;
    }

    public String getOraChiusura() {
        return oraChiusura;
    }

    public void setOraChiusura(String oraChiusura) {
        this.oraChiusura = oraChiusura;
    }

    public String getOraItalianaApertura() {
        return oraItalianaApertura;
    }

    public void setOraItalianaApertura(String oraItalianaApertura) {
        this.oraItalianaApertura = oraItalianaApertura;
    }

    public String getOraItalianaChiusura() {
        return oraItalianaChiusura;
    }

    public void setOraItalianaChiusura(String oraItalianaChiusura) {
        this.oraItalianaChiusura = oraItalianaChiusura;
    }

    public BigDecimal getDeltaGmt() {
        return deltaGmt;
    }

    public void setDeltaGmt(BigDecimal deltaGmt) {
        this.deltaGmt = deltaGmt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VMarketsTimesId)) return false;

        VMarketsTimesId that = (VMarketsTimesId) o;

        // Each check is null-safe: when this side is null the other must be null too, otherwise
        // equals on this side decides; the first mismatch returns false.
        if (idMarket != null ? !idMarket.equals(that.idMarket) : that.idMarket != null) return false;
        if (idSegment != null ? !idSegment.equals(that.idSegment) : that.idSegment != null) return false;
        if (oraApertura != null ? !oraApertura.equals(that.oraApertura) : that.oraApertura != null) return false;
        if (oraChiusura != null ? !oraChiusura.equals(that.oraChiusura) : that.oraChiusura != null) return false;
        if (oraItalianaApertura != null ? !oraItalianaApertura.equals(that.oraItalianaApertura) : that.oraItalianaApertura != null)
            return false;
        if (oraItalianaChiusura != null ? !oraItalianaChiusura.equals(that.oraItalianaChiusura) : that.oraItalianaChiusura != null)
            return false;
        if (deltaGmt != null ? !deltaGmt.equals(that.deltaGmt) : that.deltaGmt != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with a multiplier of 31, and a null adds 0, so an all-null instance
        // hashes to 0. Keep this field set identical to the one equals uses, or equal ids could
        // hash differently.
        int result = idMarket != null ? idMarket.hashCode() : 0;
        result = 31 * result + (idSegment != null ? idSegment.hashCode() : 0);
        result = 31 * result + (oraApertura != null ? oraApertura.hashCode() : 0);
        result = 31 * result + (oraChiusura != null ? oraChiusura.hashCode() : 0);
        result = 31 * result + (oraItalianaApertura != null ? oraItalianaApertura.hashCode() : 0);
        result = 31 * result + (oraItalianaChiusura != null ? oraItalianaChiusura.hashCode() : 0);
        result = 31 * result + (deltaGmt != null ? deltaGmt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VMarketsTimesId{" +
                "idMarket='" + idMarket + '\'' +
                ", idSegment='" + idSegment + '\'' +
                ", oraApertura='" + oraApertura + '\'' +
                ", oraChiusura='" + oraChiusura + '\'' +
                ", oraItalianaApertura='" + oraItalianaApertura + '\'' +
                ", oraItalianaChiusura='" + oraItalianaChiusura + '\'' +
                ", deltaGmt=" + deltaGmt +
                '}';
    }
}
