/*
 * JPA entity for one row of MILEVO.S_INSTRUMENT_STAGING. Each row is keyed by a decimal instrument
 * identifier and carries a reference price, a tick and a market code. Two named HQL queries fetch
 * either the row for one identifier or every row. equals and hashCode compare all four mapped
 * fields, so two loaded copies of the same row count as equal only while every value still
 * matches.
 */
package it.milevo.model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name="MILEVO.S_INSTRUMENT_STAGING")
@NamedQueries(
	{
	// The bound parameter is cast to big_decimal inside the query, so the comparison is made
	// against the decimal type of the key column.
	@NamedQuery(name="SInstrumentStaging.byInstrumentId",
		query="from SInstrumentStaging s where s.instrumentId = cast(:param0 as big_decimal)"),
	@NamedQuery(name="SInstrumentStaging.findAll",
		query="from SInstrumentStaging")
	}
)
public class SInstrumentStaging {
    // Primary key. equals and hashCode call methods on it with no null check, so both throw
    // NullPointerException on an instance whose identifier was never set.
    @Id
    @Column(name="ID_INSTRUMENT")
    private BigDecimal instrumentId;

    @Column(name="REFERENCEPRICE")
    private BigDecimal refPrice;

    @Column(name="TICK")
    private BigDecimal tick;

    // The length of 7 is mapping metadata only; the setter accepts a string of any length.
    @Column(name="ID_MARKET", length=7)
    private String marketId;

    // JPA uses the no-argument constructor to create instances when it loads rows.
    public SInstrumentStaging() {

    }

    public SInstrumentStaging(BigDecimal instrumentId, BigDecimal refPrice, BigDecimal tick, String marketId) {
        this.instrumentId = instrumentId;
        this.refPrice = refPrice;
        this.tick = tick;
        this.marketId = marketId;
    }

    public BigDecimal getInstrumentId() {
        return instrumentId;
    }

    public void setInstrumentId(BigDecimal instrumentId) {
        this.instrumentId = instrumentId;
    }

    public BigDecimal getRefPrice() {
        return refPrice;
    }

    public void setRefPrice(BigDecimal refPrice) {
        this.refPrice = refPrice;
    }

    public BigDecimal getTick() {
        return tick;
    }

    public void setTick(BigDecimal tick) {
        this.tick = tick;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SInstrumentStaging)) return false;

        SInstrumentStaging that = (SInstrumentStaging) o;

        // The key is compared directly. The other three fields are compared null-safely, where two
        // nulls count as equal. BigDecimal.equals is scale-sensitive, so a price of 1.5 does not
        // equal one of 1.50.
        if (!instrumentId.equals(that.instrumentId)) return false;
        if (refPrice != null ? !refPrice.equals(that.refPrice) : that.refPrice != null) return false;
        if (tick != null ? !tick.equals(that.tick) : that.tick != null) return false;
        if (marketId != null ? !marketId.equals(that.marketId) : that.marketId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash folds the same four fields that equals compares, multiplying by 31 before each
        // addition, and a null field adds 0. For example, with refPrice, tick and marketId all
        // null the result is the key's hash times 29791 (31 cubed), wrapping on int overflow.
        int result = instrumentId.hashCode();
        result = 31 * result + (refPrice != null ? refPrice.hashCode() : 0);
        result = 31 * result + (tick != null ? tick.hashCode() : 0);
        result = 31 * result + (marketId != null ? marketId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SInstrumentStaging{" +
                "instrumentId=" + instrumentId +
                ", refPrice=" + refPrice +
                ", tick=" + tick +
                ", marketId='" + marketId + '\'' +
                '}';
    }
}
