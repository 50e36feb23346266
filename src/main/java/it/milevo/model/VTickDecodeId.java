/*
 * Composite primary key embedded in VTickDecode, with one field per key column and no further
 * logic. It implements Serializable, as JPA requires of embedded ids. Its equals and hashCode
 * define which rows count as the same entity.
 */
package it.milevo.model;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Embeddable;

@Embeddable
public class VTickDecodeId implements Serializable {

    private String idMarket;
    private String stockType;
    private BigDecimal prcMin;
    private BigDecimal prcMax;
    private BigDecimal tick;

    public VTickDecodeId() {
    }

    public VTickDecodeId(String idMarket, String stockType, BigDecimal prcMin, BigDecimal prcMax, BigDecimal tick) {
        this.idMarket = idMarket;
        this.stockType = stockType;
        this.prcMin = prcMin;
        this.prcMax = prcMax;
        this.tick = tick;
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
        if( !(o instanceof VTickDecodeId) ) return false;

        VTickDecodeId that = (VTickDecodeId)o;

        // Calls a method on every field without a null check, so all five must be set. The
        // BigDecimal comparisons are scale-sensitive, so a prcMin of 1.0 does not equal one of
        // 1.00.
        if(!idMarket.equals(that.idMarket)) return false;
        if(!stockType.equals(that.stockType)) return false;
        if(!prcMin.equals(that.prcMin)) return false;
        if(!prcMax.equals(that.prcMax)) return false;
        if(!tick.equals(that.tick)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the five fields with multiplier 31, in the same order as equals, so equal keys
        // produce the same hash.
        int result = idMarket.hashCode();
        result = 31*result + stockType.hashCode();
        result = 31*result + prcMin.hashCode();
        result = 31*result + prcMax.hashCode();
        result = 31*result + tick.hashCode();
        return result;
    }
}
