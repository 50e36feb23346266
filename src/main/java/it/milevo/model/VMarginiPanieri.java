/*
 * Maps V_MARGINI_PANIERI as pairs of leva and margine decimals keyed by leva, with one named query
 * that returns every row.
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
		@NamedQuery(name = "VMarginiPanieri.findAll", query = "from VMarginiPanieri")
})
@Table(name="V_MARGINI_PANIERI")
public class VMarginiPanieri {

	// This is a BigDecimal key, and its equals and hashCode depend on scale. So 2.0 and 2.00 are
	// different keys, both here and in equals below, even though compareTo reports them equal.
	@Id
	@Column(name="LEVA",nullable = false)
	private BigDecimal leva;

	@Column(name="MARGINE")
	private BigDecimal margine;

	public VMarginiPanieri() {
	}

	public VMarginiPanieri(BigDecimal leva, BigDecimal margine) {
		this.leva = leva;
		this.margine = margine;
	}

	public BigDecimal getLeva() {
		return leva;
	}

	public void setLeva(BigDecimal leva) {
		this.leva = leva;
	}

	public BigDecimal getMargine() {
		return margine;
	}

	public void setMargine(BigDecimal margine) {
		this.margine = margine;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VMarginiPanieri)) return false;

		VMarginiPanieri that = (VMarginiPanieri) o;

		// leva is compared without a null check, so comparing an instance whose leva is unset
		// throws NullPointerException.
		if (!leva.equals(that.leva)) return false;
		if (margine != null ? !margine.equals(that.margine) : that.margine != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = leva.hashCode();
		result = 31 * result + (margine != null ? margine.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VMarginiPanieri{" +
				"leva=" + leva +
				", margine=" + margine +
				'}';
	}
}
