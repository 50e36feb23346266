/*
 * Maps rows of V_TICK_DECODE to an entity whose whole identity is the composite key VTickDecodeId:
 * a market, a stock type, a price range and a tick value. It has no other columns, so equality,
 * hashing and printing all defer to that key, and findAll loads every row.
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
@NamedQueries({@NamedQuery(name = "VTickDecode.findAll", query = "from VTickDecode")} )
@Table(name = "V_TICK_DECODE")
public class VTickDecode {

    // Binds each key field to its column and marks all of them non-null, in line with
    // VTickDecodeId.equals and hashCode, which assume no field is null.
    @EmbeddedId
    @AttributeOverrides( {
            @AttributeOverride(name="idMarket", column = @Column(name="ID_MARKET", nullable = false,length=3)),
            @AttributeOverride(name="stockType", column = @Column(name="STOCK_TYPE", nullable = false,length=2)),
            @AttributeOverride(name="prcMin", column = @Column(name="PRC_MIN", nullable = false)),
            @AttributeOverride(name="prcMax", column = @Column(name="PRC_MAX", nullable = false)),
            @AttributeOverride(name="tick", column = @Column(name="TICK", nullable = false))
    } )
    private VTickDecodeId id;

    public VTickDecode() {
    }
    public VTickDecode(VTickDecodeId id) {
        this.id = id;
    }

    public VTickDecodeId getId() {
        return id;
    }

    public void setId(VTickDecodeId id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        if( !(o instanceof VTickDecode) ) return false;

        VTickDecode that = (VTickDecode)o;

        // id must be set before equals, hashCode or toString is called, since each of them calls a
        // method on it directly.
        if(!id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "VTickDecode{" +
                "id=" + id.toString() +
                '}';
    }
}
