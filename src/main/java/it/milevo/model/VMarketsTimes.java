/*
 * Maps V_MARKETS_TIMES, whose whole row forms the key. Every column, including DELTA_GMT, belongs
 * to the embedded VMarketsTimesId, so the entity itself carries no other state. Equality and
 * hashing are delegated to that id.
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

@Entity
@NamedQueries({
		@NamedQuery(name = "VMarketsTimes.findAll", query = "from VMarketsTimes")
})
@Table(name="V_MARKETS_TIMES")
public class VMarketsTimes {

	@EmbeddedId
	@AttributeOverrides({
			// Each override name must match a property of VMarketsTimesId, and each binds that
			// property to the column given here, with the ORA_ columns limited to six characters.
			@AttributeOverride(name = "idMarket", column = @Column(name = "ID_MARKET", length = 3)),
			@AttributeOverride(name = "idSegment", column = @Column(name = "ID_SEGMENT", length = 2)),
			@AttributeOverride(name = "oraApertura", column = @Column(name = "ORA_APERTURA", length = 6)),
			@AttributeOverride(name = "oraChiusura", column = @Column(name = "ORA_CHIUSURA", length = 6)),
			@AttributeOverride(name = "oraItalianaApertura", column = @Column(name = "ORA_ITALIANA_APERTURA", length = 6)),
			@AttributeOverride(name = "oraItalianaChiusura", column = @Column(name = "ORA_ITALIANA_CHIUSURA", length = 6)),
			@AttributeOverride(name = "deltaGmt", column = @Column(name = "DELTA_GMT"))
	})
	private VMarketsTimesId id;

	public VMarketsTimes() {
	}

	public VMarketsTimes(VMarketsTimesId id) {
		this.id = id;
	}

	public VMarketsTimesId getId() {
		return id;
	}

	public void setId(VMarketsTimesId id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VMarketsTimes)) return false;

		VMarketsTimes that = (VMarketsTimes) o;

		// Delegates to the id's equals; a null id throws NullPointerException here and in
		// hashCode.
		if (!id.equals(that.id)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "VMarketsTimes{" +
				"id=" + id +
				'}';
	}
}
