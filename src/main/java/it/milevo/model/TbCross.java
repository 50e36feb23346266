/*
 * JPA entity for MILEVO.TB_CROSS, keyed by a decimal instrument identifier. It holds the close
 * price as the refPrice property and the price tick as the tick property. Named queries return the
 * row for one identifier or every row. It exposes the same three accessors as SInstrumentStaging
 * but has no market code.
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
@Table(name = "MILEVO.TB_CROSS")
@NamedQueries(
		{
				// As in SInstrumentStaging, the parameter is cast to big_decimal so it is compared
				// against the decimal key.
				@NamedQuery(name="TbCross.byInstrumentId",
						query="from TbCross s where s.instrumentId = cast(:param0 as big_decimal)"),
				@NamedQuery(name="TbCross.findAll",
						query="from TbCross")
		}
)
public class TbCross {

	@Id
	@Column(name = "ID_INSTRUMENT")
	private BigDecimal instrumentId;

	// The property name differs from its column, CLOSEPRICE. HQL must refer to refPrice, while
	// native SQL must use the column name.
	@Column(name = "CLOSEPRICE")
	private BigDecimal refPrice;

	@Column(name = "PRICE_TICK")
	private BigDecimal tick;

	public TbCross() {

	}

	public TbCross(BigDecimal instrumentId, BigDecimal refPrice, BigDecimal tick) {
		this.instrumentId = instrumentId;
		this.refPrice = refPrice;
		this.tick = tick;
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

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TbCross)) return false;

		TbCross tbCross = (TbCross) o;

		// The key is dereferenced without a null check. refPrice and tick match when both sides
		// are null or equal by BigDecimal.equals, which also compares scale.
		if (!instrumentId.equals(tbCross.instrumentId)) return false;
		if (refPrice != null ? !refPrice.equals(tbCross.refPrice) : tbCross.refPrice != null)
			return false;
		return tick != null ? tick.equals(tbCross.tick) : tbCross.tick == null;
	}

	@Override
	public int hashCode() {
		// A null field adds 0. With refPrice and tick both null the hash is the key's hash times
		// 961 (31 squared).
		int result = instrumentId.hashCode();
		result = 31 * result + (refPrice != null ? refPrice.hashCode() : 0);
		result = 31 * result + (tick != null ? tick.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "TbCross{" +
				"instrumentId=" + instrumentId +
				", refPrice=" + refPrice +
				", tick=" + tick +
				'}';
	}
}
