/*
 * JPA entity for MILEVO.TB_PACKAGE_INFORMATIVA_IDX whose only field, a decimal index identifier,
 * is also its key. One named query loads all rows.
 */
package it.milevo.model;

import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@NamedQueries(
		{
				@NamedQuery(name="TbIndexInfoPkg.findAll",
						query="from TbIndexInfoPkg")
		}
)
@Entity
@Table(name = "MILEVO.TB_PACKAGE_INFORMATIVA_IDX")
public class TbIndexInfoPkg {

	@Id
    @Column(name = "ID_INDEX")
    private BigDecimal idIndex;
	
	public TbIndexInfoPkg() {
		
	}

	public TbIndexInfoPkg(BigDecimal idIndex) {
		this.idIndex = idIndex;
	}

	/**
	 * @return the idIndex
	 */
	public BigDecimal getIdIndex() {
		return idIndex;
	}

	/**
	 * @param idIndex the idIndex to set
	 */
	public void setIdIndex(BigDecimal idIndex) {
		this.idIndex = idIndex;
	}

	@Override
	public int hashCode() {
		// Objects.hash wraps the id in a one-element array, so a null id hashes to 31 rather than
		// 0.
		return Objects.hash(idIndex);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This exact class comparison differs from the instanceof checks in the other entities. An
		// instance of any subclass, such as a runtime proxy, never equals a plain instance.
		if (getClass() != obj.getClass())
			return false;
		TbIndexInfoPkg other = (TbIndexInfoPkg) obj;
		return Objects.equals(idIndex, other.idIndex);
	}

	@Override
	public String toString() {
		return "TbIndexInfoPkg [idIndex=" + idIndex + "]";
	}

}
