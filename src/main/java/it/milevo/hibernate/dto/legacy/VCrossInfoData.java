/*
 * Read-only snapshot of a VCrossInfo row holding the instrument id, symbol, base and reference
 * currency, tick, price tick, minimum and maximum lot, and name. The constructor copies all nine
 * values and getters expose them. equals and hashCode use all nine fields with null-safe
 * comparison, so copies of the same row are interchangeable as hash keys. toDictionary turns the
 * BigDecimal id and the Long tick and lot values into text through BigIntegerToStringConverter. It
 * passes the string fields through unchanged.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VCrossInfo;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class VCrossInfoData implements DictionaryConvertable {

    /**
     * Because this is a BigDecimal, both its equality and its text form depend on scale.
     */
    private BigDecimal idInstrument;
    private String symbol;
    private String baseCurrency;
    private String referenceCurrency;
    /**
     * The boxed Long fields can be null, and equals, hashCode and toDictionary each handle that
     * case.
     */
    private Long tick;
    private Long priceTick;
    private Long minLot;
    private Long maxLot;
    private String name;

    /**
     * Values are copied as they are with no checks, so nulls are accepted, and so is a minLot
     * greater than maxLot.
     */
    public VCrossInfoData(VCrossInfo vCrossInfo) {
        this.idInstrument = vCrossInfo.getIdInstrument();
        this.symbol = vCrossInfo.getSymbol();
        this.baseCurrency = vCrossInfo.getBaseCurrency();
        this.referenceCurrency = vCrossInfo.getReferenceCurrency();
        this.tick = vCrossInfo.getTick();
        this.priceTick = vCrossInfo.getPriceTick();
        this.minLot = vCrossInfo.getMinLot();
        this.maxLot = vCrossInfo.getMaxLot();
        this.name = vCrossInfo.getName();
    }

    public BigDecimal getIdInstrument() {
        return idInstrument;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public String getReferenceCurrency() {
        return referenceCurrency;
    }

    public Long getTick() {
        return tick;
    }

    public Long getPriceTick() {
        return priceTick;
    }

    public Long getMinLot() {
        return minLot;
    }

    public Long getMaxLot() {
        return maxLot;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        // instanceof is false for null, so equals(null) returns false; subclasses are accepted.
        if ( !( o instanceof VCrossInfoData ) ) return false;

        VCrossInfoData that = (VCrossInfoData) o;

        // BigDecimal.equals compares scale too: an id of 5 and one of 5.0 are unequal, so two rows
        // with the same id but different scales do not match.
        if ( idInstrument != null ? !idInstrument.equals( that.idInstrument ) : that.idInstrument != null )
            return false;
        if ( symbol != null ? !symbol.equals( that.symbol ) : that.symbol != null )
            return false;
        if ( baseCurrency != null ? !baseCurrency.equals( that.baseCurrency ) : that.baseCurrency != null )
            return false;
        if ( referenceCurrency != null ? !referenceCurrency.equals( that.referenceCurrency ) : that.referenceCurrency != null )
            return false;
        // Long.equals compares values rather than references, so two separately boxed 1000 values
        // match.
        if ( tick != null ? !tick.equals( that.tick ) : that.tick != null )
            return false;
        if ( priceTick != null ? !priceTick.equals( that.priceTick ) : that.priceTick != null )
            return false;
        if ( minLot != null ? !minLot.equals( that.minLot ) : that.minLot != null )
            return false;
        if ( maxLot != null ? !maxLot.equals( that.maxLot ) : that.maxLot != null ) return false;
        if ( name != null ? !name.equals( that.name ) : that.name != null )
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same nine fields in declaration order, with 0 for each null. For two fields
        // a and b the result is 31*h(a)+h(b), so any change to the fields equals uses must be made
        // here too.
        int result = idInstrument != null ? idInstrument.hashCode() : 0;
        result = 31 * result + ( symbol != null ? symbol.hashCode() : 0 );
        result = 31 * result + ( baseCurrency != null ? baseCurrency.hashCode() : 0 );
        result = 31 * result + ( referenceCurrency != null ? referenceCurrency.hashCode() : 0 );
        result = 31 * result + ( tick != null ? tick.hashCode() : 0 );
        result = 31 * result + ( priceTick != null ? priceTick.hashCode() : 0 );
        result = 31 * result + ( minLot != null ? minLot.hashCode() : 0 );
        result = 31 * result + ( maxLot != null ? maxLot.hashCode() : 0 );
        result = 31 * result + ( name != null ? name.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString() {
        // Strings are printed in quotes and numbers are not, so a null symbol prints as
        // symbol='null' and a null tick as tick=null.
        return "VCrossInfoData{" +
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

    @Override
    public Dictionary toDictionary() {
        Dictionary<String, String> dictionary = new HashMapDictionary();
        // This call picks the BigDecimal overload of asString. The four numeric fields below use
        // the Long overload, and in both a null passes through as null.
        dictionary.put("idInstrument", BigIntegerToStringConverter.asString(this.idInstrument));
        dictionary.put("symbol", this.symbol);
        dictionary.put("baseCurrency", this.baseCurrency);
        dictionary.put("referenceCurrency", this.referenceCurrency);
        dictionary.put("tick", BigIntegerToStringConverter.asString(this.tick));
        dictionary.put("priceTick", BigIntegerToStringConverter.asString(this.priceTick));
        // The lot bounds become decimal text: a Long of 100 becomes 100.
        dictionary.put("minLot", BigIntegerToStringConverter.asString(this.minLot));
        dictionary.put("maxLot", BigIntegerToStringConverter.asString(this.maxLot));
        dictionary.put("name", this.name);
        return dictionary;
    }
}
