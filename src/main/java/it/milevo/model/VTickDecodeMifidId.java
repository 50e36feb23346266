/*
 * Composite key embedded in VTickDecodeMifid: a price format code together with a price range and
 * a tick value, made Serializable as JPA requires of embedded ids. Unlike VTickDecodeId, its
 * equals and hashCode accept null fields, and its toString lists every field.
 */
package it.milevo.model;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Embeddable;

@Embeddable
public class VTickDecodeMifidId implements Serializable {

    /**
     * Column names and non-null constraints for these fields are declared by the overrides in
     * VTickDecodeMifid.
     */
    private String priceFormatCode;
    private BigDecimal prcMin;
    private BigDecimal prcMax;
    private BigDecimal tick;

    public VTickDecodeMifidId() {
    }

    public VTickDecodeMifidId(String priceFormatCode, BigDecimal prcMin, BigDecimal prcMax, BigDecimal tick) {
        this.priceFormatCode = priceFormatCode;
        this.prcMin = prcMin;
        this.prcMax = prcMax;
        this.tick = tick;
    }

    public String getPriceFormatCode() {
        return priceFormatCode;
    }

    public void setPriceFormatCode(String priceFormatCode) {
        this.priceFormatCode = priceFormatCode;
    }

    public BigDecimal getPrcMin() {
        return prcMin;
    }

    public void setPrcMin(BigDecimal prcMin) {
        this.prcMin = prcMin;
    }

    public BigDecimal getPrcMax() {
        return prcMax;
    }

    public void setPrcMax(BigDecimal prcMax) {
        this.prcMax = prcMax;
    }

    public BigDecimal getTick() {
        return tick;
    }

    public void setTick(BigDecimal tick) {
        this.tick = tick;
    }

    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        if( !(o instanceof VTickDecodeMifidId) ) return false;

        VTickDecodeMifidId that = (VTickDecodeMifidId)o;

        // A field matches when both sides are null or both are equal. BigDecimal equality is
        // scale-sensitive, so a tick of 0.01 differs from one of 0.010.
        if(priceFormatCode !=null ? !priceFormatCode.equals(that.priceFormatCode) : that.priceFormatCode != null)
            return false;
        if(prcMin !=null ? !prcMin.equals(that.prcMin) : that.prcMin != null) return false;
        if(prcMax !=null ? !prcMax.equals(that.prcMax) : that.prcMax != null) return false;
        if(tick !=null ? !tick.equals(that.tick) : that.tick != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, matching the null handling in equals. Example: with
        // priceFormatCode and prcMin both null, result is still 0 after two steps, so only prcMax
        // and tick affect the hash.
        int result = priceFormatCode !=null ? priceFormatCode.hashCode() : 0;
        result = 31*result + (prcMin !=null ? prcMin.hashCode() : 0);
        result = 31*result + (prcMax !=null ? prcMax.hashCode() : 0);
        result = 31*result + (tick !=null ? tick.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Quotes priceFormatCode so that a missing value ("null") and an empty one ('') can be
        // told apart in the output.
        return "VTickDecodeMifidId{" +
                "priceFormatCode='" + priceFormatCode + '\'' +
                ", prcMin=" + prcMin +
                ", prcMax=" + prcMax +
                ", tick=" + tick +
                '}';
    }
}
