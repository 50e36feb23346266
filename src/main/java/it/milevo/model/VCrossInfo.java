/*
 * JPA entity read from V_CROSS_INFO, keyed by a decimal instrument identifier. Unlike the other
 * mappings here, the name has no schema prefix. It describes a cross by symbol, base and reference
 * currency codes, tick, price tick, lot bounds and long name. Three named queries look it up by
 * identifier, by symbol, or return every row. equals and hashCode cover all nine fields.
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
@Table(name = "V_CROSS_INFO")
@NamedQueries(
    {
        // Unlike TbCross, byInstrumentId binds param0 with no cast, so the value is compared
        // directly with the BigDecimal key. bySymbol filters on SHORTNAME through the symbol
        // property. Nothing in this mapping makes symbols unique, so bySymbol can return several
        // rows.
        @NamedQuery(name="VCrossInfo.byInstrumentId",
            query="from VCrossInfo v where v.idInstrument = :param0"),
        @NamedQuery(name="VCrossInfo.bySymbol",
            query="from VCrossInfo v where v.symbol = :param0"),
        @NamedQuery(name="VCrossInfo.findAll",
            query="from VCrossInfo")
    }
)
public class VCrossInfo {

    @Id
    @Column(name = "ID_INSTRUMENT")
    private BigDecimal idInstrument;

    // The symbol property maps to SHORTNAME. Its length of 7 is metadata only and is not checked
    // by the setter.
    @Column(name = "SHORTNAME", length = 7)
    private String symbol;

    // Both currency columns are declared with length 3. The setters do not validate the value.
    @Column(name = "BASE_CURRENCY", length = 3)
    private String baseCurrency;

    @Column(name = "REFERENCE_CURRENCY", length = 3)
    private String referenceCurrency;

    // The numeric attributes are boxed Long rather than the BigDecimal that TbCross uses for
    // PRICE_TICK. Each one can be null, and equals compares them null-safely.
    @Column(name = "TICK")
    private Long tick;

    @Column(name = "PRICE_TICK")
    private Long priceTick;

    // No check here keeps minLot at or below maxLot. Either bound may also be null.
    @Column(name = "MIN_LOT")
    private Long minLot;

    @Column(name = "MAX_LOT")
    private Long maxLot;

    // The name property maps to LONGNAME, declared with length 100.
    @Column(name = "LONGNAME", length = 100)
    private String name;

    // JPA creates instances through this no-argument constructor when it reads the view.
    public VCrossInfo() {

    }

    // The arguments are positional. tick and priceTick, and likewise minLot and maxLot, share the
    // Long type, so swapping them compiles without error.
    public VCrossInfo(BigDecimal idInstrument, String symbol, String baseCurrency, String referenceCurrency, Long tick, Long priceTick, Long minLot, Long maxLot, String name) {
        this.idInstrument = idInstrument;
        this.symbol = symbol;
        this.baseCurrency = baseCurrency;
        this.referenceCurrency = referenceCurrency;
        this.tick = tick;
        this.priceTick = priceTick;
        this.minLot = minLot;
        this.maxLot = maxLot;
        this.name = name;
    }

    public BigDecimal getIdInstrument() {
        return idInstrument;
    }

    public void setIdInstrument(BigDecimal idInstrument) {
        this.idInstrument = idInstrument;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public String getReferenceCurrency() {
        return referenceCurrency;
    }

    public void setReferenceCurrency(String referenceCurrency) {
        this.referenceCurrency = referenceCurrency;
    }

    public Long getTick() {
        return tick;
    }

    public void setTick(Long tick) {
        this.tick = tick;
    }

    public Long getPriceTick() {
        return priceTick;
    }

    public void setPriceTick(Long priceTick) {
        this.priceTick = priceTick;
    }

    public Long getMinLot() {
        return minLot;
    }

    public void setMinLot(Long minLot) {
        this.minLot = minLot;
    }

    public Long getMaxLot() {
        return maxLot;
    }

    public void setMaxLot(Long maxLot) {
        this.maxLot = maxLot;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VCrossInfo)) return false;

        VCrossInfo that = (VCrossInfo) o;

        // idInstrument is dereferenced without a null check. The remaining eight fields count two
        // nulls as equal.
        if (!idInstrument.equals(that.idInstrument)) return false;
        if (symbol != null ? !symbol.equals(that.symbol) : that.symbol != null) return false;
        if (baseCurrency != null ? !baseCurrency.equals(that.baseCurrency) : that.baseCurrency != null) return false;
        if (referenceCurrency != null ? !referenceCurrency.equals(that.referenceCurrency) : that.referenceCurrency != null)
            return false;
        if (tick != null ? !tick.equals(that.tick) : that.tick != null) return false;
        if (priceTick != null ? !priceTick.equals(that.priceTick) : that.priceTick != null) return false;
        if (minLot != null ? !minLot.equals(that.minLot) : that.minLot != null) return false;
        if (maxLot != null ? !maxLot.equals(that.maxLot) : that.maxLot != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // A null field adds 0. With only idInstrument set, the hash is its hash multiplied by 31
        // eight times, wrapping on int overflow.
        int result = idInstrument.hashCode();
        result = 31 * result + (symbol != null ? symbol.hashCode() : 0);
        result = 31 * result + (baseCurrency != null ? baseCurrency.hashCode() : 0);
        result = 31 * result + (referenceCurrency != null ? referenceCurrency.hashCode() : 0);
        result = 31 * result + (tick != null ? tick.hashCode() : 0);
        result = 31 * result + (priceTick != null ? priceTick.hashCode() : 0);
        result = 31 * result + (minLot != null ? minLot.hashCode() : 0);
        result = 31 * result + (maxLot != null ? maxLot.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VCrossInfo{" +
            "idInstrument=" + idInstrument +
            ", symbol='" + symbol + '\'' +
            ", baseCurrency='" + baseCurrency + '\'' +
            ", referenceCurrency='" + referenceCurrency + '\'' +
            ", tick=" + tick +
            ", priceTick=" + priceTick +
            ", minLot=" + minLot +
            ", maxLot=" + maxLot +
            ", name='" + name + '\'' +
            '}';
    }

}
