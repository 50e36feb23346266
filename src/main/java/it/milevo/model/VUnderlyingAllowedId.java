/*
 * Composite key holding id and description; equals and hashCode compare both fields and treat two
 * nulls as equal, so keys of the same row match in sets, maps and the persistence context, which
 * also needs the key Serializable.
 */
package it.milevo.model;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Key of VUnderlyingAllowed: ID and DESCRIPTION together (column names from the overrides there).
 */
@Embeddable
public class VUnderlyingAllowedId implements Serializable {

    private String id;

    private String description;

    public VUnderlyingAllowedId() {
    }

    public VUnderlyingAllowedId(String id, String description) {
        this.id = id;
        this.description = description;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VUnderlyingAllowedId)) return false;

        VUnderlyingAllowedId that = (VUnderlyingAllowedId) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return description != null ? description.equals(that.description) : that.description == null;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0: id "A" with no description gives 31 * 65 = 2015.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VUnderlyingAllowedId{" +
            "id='" + id + '\'' +
            ", description='" + description + '\'' +
            '}';
    }
}
