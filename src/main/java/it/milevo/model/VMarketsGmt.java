/*
 * Maps V_MARKETS_GMT, pairing each three-character market id with a decimal deltaGmt, with one
 * named query that returns every row.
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
@NamedQueries({
		@NamedQuery(name = "VMarketsGmt.findAll", query = "from VMarketsGmt")
})
@Table(name="V_MARKETS_GMT")
public class VMarketsGmt {

	@Id
	@Column(name="ID_MARKET",length=3,nullable = false)
	private String idMarket;

	// Compared with BigDecimal.equals, which also checks scale. So deltaGmt values of 1 and 1.0
	// make two otherwise identical instances unequal and usually give them different hashes.
	@Column(name="DELTA_GMT")
	private BigDecimal deltaGmt;

	public VMarketsGmt() {
	}

	public VMarketsGmt(String idMarket, BigDecimal deltaGmt) {
		this.idMarket = idMarket;
		this.deltaGmt = deltaGmt;
	}

	public String getIdMarket() {
		return idMarket;
	}

	public void setIdMarket(String idMarket) {
		this.idMarket = idMarket;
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
		if (!(o instanceof VMarketsGmt)) return false;

		VMarketsGmt that = (VMarketsGmt) o;

		// idMarket is assumed non-null here and in hashCode; a null key throws
		// NullPointerException.
		if (!idMarket.equals(that.idMarket)) return false;
		if (deltaGmt != null ? !deltaGmt.equals(that.deltaGmt) : that.deltaGmt != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = idMarket.hashCode();
		result = 31 * result + (deltaGmt != null ? deltaGmt.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VMarketsGmt{" +
				"idMarket='" + idMarket + '\'' +
				", deltaGmt=" + deltaGmt +
				'}';
	}
}
