/*
 * Maps rows of V_INSTRUMENT_ID to a Serializable entity keyed by instrumentId, with four
 * descriptive columns. Five named HQL queries fetch by key, by symbol, by codRtk or by isInCode,
 * or fetch every row; only the two code lookups sort by symbol. equals and hashCode span all five
 * fields and assume a non-null key.
 */
package it.milevo.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@NamedQueries({
		// byInstrumentId and bySymbol have no ORDER BY, so when several rows share a symbol, their
		// order is whatever the database returns. byCodeRtk and byIsinCode sort by symbol.
		@NamedQuery(name = "VInstrumentId.byInstrumentId", query = "from VInstrumentId v where v.instrumentId = :param0"),
        @NamedQuery(name = "VInstrumentId.bySymbol", query = "from VInstrumentId v where v.symbol = :param0"),
        @NamedQuery(name = "VInstrumentId.byCodeRtk", query = "from VInstrumentId v where v.codRtk = :param0 order by v.symbol"),
        @NamedQuery(name = "VInstrumentId.byIsinCode", query = "from VInstrumentId v where v.isInCode = :param0 order by v.symbol"),
        @NamedQuery(name = "VInstrumentId.findAll", query = "from VInstrumentId")
})
@Entity
@Table(name="V_INSTRUMENT_ID")
public class VInstrumentId implements Serializable {

	// This not-null key is dereferenced directly by equals and hashCode, so it must be set before
	// an instance is compared or put into a hash-based collection.
	@Id
	@Column(name="INSTRUMENT_ID",nullable = false)
	private Long instrumentId;

	@Column(name="SYMBOL",length=15)
	private String symbol;

	// nullable = true is the JPA default, so this attribute changes nothing in the mapping.
	@Column(name="MARKET_ID",length=3,nullable = true)
	private String marketId;

	// The HQL in byIsinCode filters on the field name v.isInCode, not on the column name ISINCODE,
	// so the two must stay in step.
	@Column(name="ISINCODE",length=12)
	private String isInCode;

	@Column(name="COD_RTK",length=40)
	private String codRtk;

	public VInstrumentId() {
	}

	public VInstrumentId(Long instrumentId, String symbol, String marketId, String isInCode, String codRtk) {
		this.instrumentId = instrumentId;
		this.symbol = symbol;
		this.marketId = marketId;
		this.isInCode = isInCode;
		this.codRtk = codRtk;
	}

	public Long getInstrumentId() {
		return instrumentId;
	}

	public void setInstrumentId(Long instrumentId) {
		this.instrumentId = instrumentId;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getMarketId() {
		return marketId;
	}

	public String getIsInCode() {
		return isInCode;
	}

	public void setIsInCode(String isInCode) {
		this.isInCode = isInCode;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	public String getCodRtk() {
		return codRtk;
	}

	public void setCodRtk(String codRtk) {
		this.codRtk = codRtk;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VInstrumentId)) return false;

		VInstrumentId that = (VInstrumentId) o;

		// The key is compared without a null guard. The remaining four fields treat two nulls as
		// equal.
		if (!instrumentId.equals(that.instrumentId)) return false;
		if (symbol != null ? !symbol.equals(that.symbol) : that.symbol != null) return false;
		if (marketId != null ? !marketId.equals(that.marketId) : that.marketId != null) return false;
		if (isInCode != null ? !isInCode.equals(that.isInCode) : that.isInCode != null) return false;
		if (codRtk != null ? !codRtk.equals(that.codRtk) : that.codRtk != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = instrumentId.hashCode();
		result = 31 * result + (symbol != null ? symbol.hashCode() : 0);
		result = 31 * result + (marketId != null ? marketId.hashCode() : 0);
		result = 31 * result + (isInCode != null ? isInCode.hashCode() : 0);
		result = 31 * result + (codRtk != null ? codRtk.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VInstrumentId{" +
				"instrumentId=" + instrumentId +
				", symbol='" + symbol + '\'' +
				", marketId='" + marketId + '\'' +
				", isInCode='" + isInCode + '\'' +
				", codRtk='" + codRtk + '\'' +
				'}';
	}
}
