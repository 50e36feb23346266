/*
 * JPA entity for MILEVO.TB_CURRENCIES whose whole identity is an embedded TbCurrenciesId. That id
 * holds two currency codes and three rates, so every column of a row belongs to its key. One named
 * query loads all rows. equals, hashCode and toString all delegate to the embedded id.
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

@NamedQueries(
    {
        @NamedQuery(name="TbCurrencies.findAll",
            query="from TbCurrencies")
    }
)
@Entity
@Table(name = "MILEVO.TB_CURRENCIES")
public class TbCurrencies {

    // Each override binds one field of the embedded id to its column. Because the rates belong to
    // the key, changing any rate through the id changes this entity's equals and hashCode.
    @EmbeddedId
    @AttributeOverrides({
        @AttributeOverride(name = "idCurrencyLocal", column = @Column (name = "ID_CURRENCY_LOCAL")),
        @AttributeOverride(name = "idCurrencyOther", column = @Column (name = "ID_CURRENCY_OTHER")),
        @AttributeOverride(name = "officialRate", column = @Column (name = "OFFICIAL_RATE")),
        @AttributeOverride(name = "bidRate", column = @Column (name = "BID_RATE")),
        @AttributeOverride(name = "askRate", column = @Column (name = "ASK_RATE"))
    })
    private TbCurrenciesId id;

    public TbCurrenciesId getId() {
        return id;
    }

    public void setId(TbCurrenciesId id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TbCurrencies)) return false;

        TbCurrencies that = (TbCurrencies) o;

        // The id is dereferenced without a null check, so comparing or hashing an instance built
        // with the no-argument constructor throws NullPointerException.
        if (!id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "TbCurrencies{" +
            "id=" + id +
            '}';
    }

}
