/*
 * Serializable embeddable value holding two currency code strings and three decimal rates:
 * official, bid and ask. TbCurrencies uses it as its embedded identifier. Its column names come
 * from the overrides declared in TbCurrencies, not from this class. equals and hashCode cover all
 * five fields null-safely, so identity depends on every value, rates included.
 */
package it.milevo.model;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Embeddable;

/**
 * JPA requires a class used as an embedded identifier to be Serializable and to define value-based
 * equals and hashCode.
 */
@Embeddable
public class TbCurrenciesId implements Serializable {

    private String idCurrencyLocal;

    private String idCurrencyOther;

    private BigDecimal officialRate;

    private BigDecimal bidRate;

    private BigDecimal askRate;

    /**
     * JPA instantiates the key through this no-argument constructor and then fills the fields.
     */
    public TbCurrenciesId() {
    }

    public TbCurrenciesId(String idCurrencyLocal, String idCurrencyOther, BigDecimal officialRate, BigDecimal bidRate, BigDecimal askRate) {
        this.idCurrencyLocal = idCurrencyLocal;
        this.idCurrencyOther = idCurrencyOther;
        this.officialRate = officialRate;
        this.bidRate = bidRate;
        this.askRate = askRate;
    }

    public String getIdCurrencyLocal() {
        return idCurrencyLocal;
    }

    public void setIdCurrencyLocal(String idCurrencyLocal) {
        this.idCurrencyLocal = idCurrencyLocal;
    }

    public String getIdCurrencyOther() {
        return idCurrencyOther;
    }

    public void setIdCurrencyOther(String idCurrencyOther) {
        this.idCurrencyOther = idCurrencyOther;
    }

    public BigDecimal getOfficialRate() {
        return officialRate;
    }

    public void setOfficialRate(BigDecimal officialRate) {
        this.officialRate = officialRate;
    }

    public BigDecimal getBidRate() {
        return bidRate;
    }

    public void setBidRate(BigDecimal bidRate) {
        this.bidRate = bidRate;
    }

    public BigDecimal getAskRate() {
        return askRate;
    }

    public void setAskRate(BigDecimal askRate) {
        this.askRate = askRate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TbCurrenciesId)) return false;

        TbCurrenciesId that = (TbCurrenciesId) o;

        // The currency codes are compared as exact, case-sensitive strings.
        if (idCurrencyLocal != null ? !idCurrencyLocal.equals(that.idCurrencyLocal) : that.idCurrencyLocal != null)
            return false;
        if (idCurrencyOther != null ? !idCurrencyOther.equals(that.idCurrencyOther) : that.idCurrencyOther != null)
            return false;
        // BigDecimal.equals also compares scale. A key built with a rate of 1.5 therefore does not
        // equal one holding 1.50, even though the numbers are the same.
        if (officialRate != null ? !officialRate.equals(that.officialRate) : that.officialRate != null) return false;
        if (bidRate != null ? !bidRate.equals(that.bidRate) : that.bidRate != null) return false;
        return askRate != null ? askRate.equals(that.askRate) : that.askRate == null;
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0, so an instance with all five fields null hashes to 0.
        // BigDecimal.hashCode also depends on scale, which keeps the hash consistent with equals.
        int result = idCurrencyLocal != null ? idCurrencyLocal.hashCode() : 0;
        result = 31 * result + (idCurrencyOther != null ? idCurrencyOther.hashCode() : 0);
        result = 31 * result + (officialRate != null ? officialRate.hashCode() : 0);
        result = 31 * result + (bidRate != null ? bidRate.hashCode() : 0);
        result = 31 * result + (askRate != null ? askRate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TbCurrenciesId{" +
            "idCurrencyLocal='" + idCurrencyLocal + '\'' +
            ", idCurrencyOther='" + idCurrencyOther + '\'' +
            ", officialRate=" + officialRate +
            ", bidRate=" + bidRate +
            ", askRate=" + askRate +
            '}';
    }
}
