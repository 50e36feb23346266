/*
 * Maps each row of V_UNDERLYING_ALLOWED to an entity whose whole identity is the embedded
 * VUnderlyingAllowedId, made of its id and description columns, and named queries find rows by
 * exact id or by description prefix.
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
@Table(name = "V_UNDERLYING_ALLOWED")
@NamedQueries({
        // searchById matches id exactly, and searchByDescription upper-cases only the parameter
        // and appends a wildcard, so "eni" becomes the pattern "ENI%" while the stored description
        // is compared as is; both sort by description.
        @NamedQuery(name = "VUnderlyingAllowed.searchById", query = "from VUnderlyingAllowed v where v.id.id = :param0 order by v.id.description"),
        @NamedQuery(name = "VUnderlyingAllowed.searchByDescription", query = "from VUnderlyingAllowed v where v.id.description like UPPER(CONCAT(:param0,'%')) order by v.id.description"),
        @NamedQuery(name = "VUnderlyingAllowed.findAll", query = "from VUnderlyingAllowed")
})
public class VUnderlyingAllowed {

    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "id", column = @Column(name = "ID", length = 50)),
            @AttributeOverride(name = "description", column = @Column(name = "DESCRIPTION", length = 50))
    })
    private VUnderlyingAllowedId id;

    public VUnderlyingAllowed() {
    }

    public VUnderlyingAllowed(
            VUnderlyingAllowedId id) {
        this.id = id;
    }

    public VUnderlyingAllowedId getId() {
        return id;
    }

    public void setId(VUnderlyingAllowedId id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VUnderlyingAllowed)) return false;

        VUnderlyingAllowed that = (VUnderlyingAllowed) o;

         // Equality rests on the embedded key alone, and two instances whose id is null count as
         // equal.
         return !(id != null ? !id.equals(that.id) : that.id != null);
    }

    @Override
    public int hashCode() {
        // The hash comes only from the key, so it agrees with equals, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }


    @Override
    public String toString() {
        return "VUnderlyingAllowed{" +
                "id=" + id +
                '}';
    }
}
