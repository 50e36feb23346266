/*
 * Maps rows of V_TICK_DECODE_MIFID to an entity identified solely by the composite key
 * VTickDecodeMifidId: a price format code, a price range and a tick value. Like VTickDecode it has
 * no other state. equals and hashCode defer to the key, and findAll loads every row.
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
@NamedQueries({@NamedQuery(name = "VTickDecodeMifid.findAll", query = "from VTickDecodeMifid")} )
@Table(name = "V_TICK_DECODE_MIFID")
public class VTickDecodeMifid {

    @EmbeddedId
    @AttributeOverrides( {
            // Binds each key field to its column as non-null; priceFormatCode is declared with a
            // length of 20.
            @AttributeOverride(name="priceFormatCode", column = @Column(name="PRICEFORMATCODE", nullable = false,length=20)),
            @AttributeOverride(name="prcMin", column = @Column(name="PRC_MIN", nullable = false)),
            @AttributeOverride(name="prcMax", column = @Column(name="PRC_MAX", nullable = false)),
            @AttributeOverride(name="tick", column = @Column(name="TICK", nullable = false))
    } )
    private VTickDecodeMifidId id;

    public VTickDecodeMifid() {
    }

    public VTickDecodeMifid(VTickDecodeMifidId id) {
        this.id = id;
    }

    public VTickDecodeMifidId getId() {
        return id;
    }

    public void setId(VTickDecodeMifidId id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        if( !(o instanceof VTickDecodeMifid) ) return false;

        VTickDecodeMifid that = (VTickDecodeMifid)o;

        if(!id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // String concatenation prints "null" here when id is unset, whereas equals and hashCode
        // need a non-null id.
        return "VTickDecodeMifid{" +
                "id=" + id +
                '}';
    }
}
