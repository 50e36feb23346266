/*
 * Maps V_MARKETS rows, keyed by a three-character id, with a description and two one-character
 * flags, and offers four named HQL lookups. Equality and hashing cover all four fields, with the
 * id compared first and without a null check.
 */
package it.milevo.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * searchByDescription is a prefix match: the parameter is upper-cased and suffixed with %, so
 * 'bor' becomes 'BOR%', while description is compared as stored. searchByFlagAnag uses NOT LIKE
 * with no wildcard, which acts as not equal to 'N', and by SQL rules it also drops rows whose
 * flagAnagDinam is null.
 */
@NamedQueries({
		// The id is the key, so searchById returns at most one row and its ordering by description
		// has no effect.
		@NamedQuery(name = "VMarkets.searchById", query = "from VMarkets v where v.id = :param0 order by v.description"),
        @NamedQuery(name = "VMarkets.searchByDescription", query = "from VMarkets v where v.description like UPPER(CONCAT(:param0,'%')) order by v.description"),
        @NamedQuery(name = "VMarkets.searchByFlagAnag", query = "from VMarkets v where v.flagAnagDinam NOT like UPPER('N') order by v.id"),
        @NamedQuery(name = "VMarkets.findAll", query = "from VMarkets")
})
@Entity
@Table(name="V_MARKETS")
public class VMarkets {

	// This not-null string key is dereferenced directly by equals and hashCode, so it must be set
	// before either is called.
	@Id
	@Column(name="ID",length=3,nullable = false)
	private String id;

	@Column(name="DESCRIPTION",length=50)
	private String description;

	@Column(name="FLAG_TYPE",length=1)
	private String flagType;

	@Column(name="FLAG_ANAG_DINAM",length=1)
	private String flagAnagDinam;

	public VMarkets() {
	}

	public VMarkets(String id, String description, String flagType, String flagAnagDinam) {
		this.id = id;
		this.description = description;
		this.flagType = flagType;
		this.flagAnagDinam = flagAnagDinam;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFlagType() {
		return flagType;
	}

	public void setFlagType(String flagType) {
		this.flagType = flagType;
	}

	public String getFlagAnagDinam() {
		return flagAnagDinam;
	}

	public void setFlagAnagDinam(String flagAnagDinam) {
		this.flagAnagDinam = flagAnagDinam;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VMarkets)) return false;

		VMarkets vMarkets = (VMarkets) o;

		if (!id.equals(vMarkets.id)) return false;
		if (description != null ? !description.equals(vMarkets.description) : vMarkets.description != null)
			return false;
		if (flagType != null ? !flagType.equals(vMarkets.flagType) : vMarkets.flagType != null) return false;
		if (flagAnagDinam != null ? !flagAnagDinam.equals(vMarkets.flagAnagDinam) : vMarkets.flagAnagDinam != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = id.hashCode();
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (flagType != null ? flagType.hashCode() : 0);
		result = 31 * result + (flagAnagDinam != null ? flagAnagDinam.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "VMarkets{" +
				"id='" + id + '\'' +
				", description='" + description + '\'' +
				", flagType='" + flagType + '\'' +
				", flagAnagDinam='" + flagAnagDinam + '\'' +
				'}';
	}
}
