/*
 * Maps rows of MILEVO.VW_DELEGATI_ATTIVI to entities keyed by a numeric id, each linking an idUser
 * and ndgDelegato to a delegating party's ndg, cc, name, block flag, access id and username.
 * findAll loads every row, and byUserId loads those for one idUser. JPA creates instances through
 * the implicit no-argument constructor. Equality and hashing cover all ten fields, not just the
 * key.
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

/**
 * byUserId is an exact string match on idUser through the named parameter param0, with no
 * ordering.
 */
@NamedQueries({@NamedQuery(name = "VwDelegatiAttivi.findAll", query = "from VwDelegatiAttivi"),
        @NamedQuery(name = "VwDelegatiAttivi.byUserId", query = "from VwDelegatiAttivi d where d.idUser = :param0") })
@Entity
@Table(name = "MILEVO.VW_DELEGATI_ATTIVI")
public class VwDelegatiAttivi {
	@Id
	@Column(name = "ID")
	private BigDecimal id;

	@Column(name = "ID_USER")
	private String idUser;
	@Column(name = "NDG_DELEGATO")
	private String ndgDelegato;
	@Column(name = "CC_DELEGANTE")
	private String ccDelegante;
	@Column(name = "NDG_DELEGANTE")
	private String ndgDelegante;
	// The Java names differ from the column names here and below: NOME maps to nomeDelegante,
	// COGNOME to cognomeDelegante, and USERNAME_DELEGANTE to username.
	@Column(name = "NOME")
	private String nomeDelegante;
	@Column(name = "COGNOME")
	private String cognomeDelegante;
	@Column(name = "BLOCCO_DELEGA")
	private String bloccoDelega;
	@Column(name = "ID_ACCESSO_DELEGANTE")
	private String idAccessoDelegante;
	@Column(name = "USERNAME_DELEGANTE")
	private String username;

	public String getIdUser() {
		return idUser;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public String getNdgDelegato() {
		return ndgDelegato;
	}

	public void setNdgDelegato(String ndgDelegato) {
		this.ndgDelegato = ndgDelegato;
	}

	public String getCcDelegante() {
		return ccDelegante;
	}

	public void setCcDelegante(String ccDelegante) {
		this.ccDelegante = ccDelegante;
	}

	public String getNdgDelegante() {
		return ndgDelegante;
	}

	public void setNdgDelegante(String ndgDelegante) {
		this.ndgDelegante = ndgDelegante;
	}

	public String getNomeDelegante() {
		return nomeDelegante;
	}

	public void setNomeDelegante(String nomeDelegante) {
		this.nomeDelegante = nomeDelegante;
	}

	public String getCognomeDelegante() {
		return cognomeDelegante;
	}

	public void setCognomeDelegante(String cognomeDelegante) {
		this.cognomeDelegante = cognomeDelegante;
	}

	public String getBloccoDelega() {
		return bloccoDelega;
	}

	public void setBloccoDelega(String bloccoDelega) {
		this.bloccoDelega = bloccoDelega;
	}

	public BigDecimal getId() {
		return id;
	}

	public void setId(BigDecimal id) {
		this.id = id;
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts nulls and covers the same ten fields that equals compares, so equal
		// instances always hash alike; editing a field of an instance stored in a hash collection
		// changes its hash.
		return Objects.hash(bloccoDelega, ccDelegante, cognomeDelegante, id, idAccessoDelegante, idUser,
				ndgDelegante, ndgDelegato, nomeDelegante, username);
	}

	public String getIdAccessoDelegante() {
		return idAccessoDelegante;
	}

	public void setIdAccessoDelegante(String idAccessoDelegante) {
		this.idAccessoDelegante = idAccessoDelegante;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass() requires the exact same runtime class, unlike the instanceof check in the
		// other entities, so a subclass instance is never equal to a plain instance.
		if (getClass() != obj.getClass())
			return false;
		VwDelegatiAttivi other = (VwDelegatiAttivi) obj;
		// The BigDecimal id goes through Objects.equals, so ids that differ only in scale, such as
		// 5 and 5.0, make the instances unequal.
		return Objects.equals(bloccoDelega, other.bloccoDelega) && Objects.equals(ccDelegante, other.ccDelegante)
				&& Objects.equals(cognomeDelegante, other.cognomeDelegante) && Objects.equals(id, other.id)
				&& Objects.equals(idAccessoDelegante, other.idAccessoDelegante)
				&& Objects.equals(idUser, other.idUser) && Objects.equals(ndgDelegante, other.ndgDelegante)
				&& Objects.equals(ndgDelegato, other.ndgDelegato) && Objects.equals(nomeDelegante, other.nomeDelegante)
				&& Objects.equals(username, other.username);
	}

}
