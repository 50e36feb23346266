/*
 * Builds an immutable snapshot of a VStockInfo row and exposes it as read-only properties,
 * value-based equality and a string-keyed Dictionary. The constructor copies twelve values from
 * the source object once; after that nothing can change them, because the class has getters only.
 * equals and hashCode use the same twelve fields, so instances behave consistently as keys in
 * hash-based collections. toDictionary is the DictionaryConvertable hook: text fields go in as
 * they are, while the numeric price and id are first turned into strings by
 * BigIntegerToStringConverter.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VStockInfo;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class VStockInfoData implements DictionaryConvertable {
    private Long instrumentId;
    private String symbol;
    private String ric;
    private String name;
    private BigDecimal closePrice;
    private String alphacode;
    private String marketId;
    private String isincode;
    private String stockType;
    private String stockSubtype;
    private String outOfMarket;
    private String cod_rtk;


    /**
     * Reads every value from vStockInfo here and keeps no reference to it, so later changes to the
     * source object are not seen by this instance; a null argument fails on the first getter call.
     */
    public VStockInfoData(VStockInfo vStockInfo) {

        // The field names do not match the source getters one to one: symbol takes the upper short
        // name, and ric takes the source's getSymbol(). Any consumer reading the "symbol"
        // dictionary key therefore receives the short name.
        this.symbol = vStockInfo.getUppShortName();
        this.ric = vStockInfo.getSymbol();
        this.name = vStockInfo.getName();
        this.closePrice = vStockInfo.getClosePrice();
        this.alphacode = vStockInfo.getAlphacode();
        this.instrumentId = vStockInfo.getInstrumentId();
        this.marketId = vStockInfo.getMarketId();
        this.isincode = vStockInfo.getIsincode();
        this.stockType = vStockInfo.getStockType();
        this.stockSubtype = vStockInfo.getStockSubtype();
        this.outOfMarket = vStockInfo.getOutOfMarket();
        this.cod_rtk = vStockInfo.getCodRtk();

    }

    public Long getInstrumentId() {
        return instrumentId;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getRic() {
        return ric;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getClosePrice() {
        return closePrice;
    }

    public String getAlphacode() {
        return alphacode;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getIsincode() {
        return isincode;
    }

    public String getStockType() {
        return stockType;
    }

    public String getStockSubtype() {
        return stockSubtype;
    }

    public String getOutOfMarket() {
        return outOfMarket;
    }

    public String getCod_rtk() {
        return cod_rtk;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VStockInfoData)) return false;

        VStockInfoData that = (VStockInfoData) o;

        // instrumentId is dereferenced without a null guard, so equals (and hashCode below) expect
        // it to be set; every other field is compared null-safely, and two nulls count as equal.
        if (!instrumentId.equals(that.instrumentId)) return false;
        if (symbol != null ? !symbol.equals(that.symbol) : that.symbol != null) return false;
        if (ric != null ? !ric.equals(that.ric) : that.ric != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // BigDecimal.equals also compares scale, so a close price of 1.0 and one of 1.00 make two
        // otherwise identical snapshots unequal.
        if (closePrice != null ? !closePrice.equals(that.closePrice) : that.closePrice != null) return false;
        if (alphacode != null ? !alphacode.equals(that.alphacode) : that.alphacode != null) return false;
        if (marketId != null ? !marketId.equals(that.marketId) : that.marketId != null) return false;
        if (isincode != null ? !isincode.equals(that.isincode) : that.isincode != null) return false;
        if (stockType != null ? !stockType.equals(that.stockType) : that.stockType != null) return false;
        if (stockSubtype != null ? !stockSubtype.equals(that.stockSubtype) : that.stockSubtype != null) return false;
        if (outOfMarket != null ? !outOfMarket.equals(that.outOfMarket) : that.outOfMarket != null) return false;
        if (cod_rtk != null ? !cod_rtk.equals(that.cod_rtk) : that.cod_rtk != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the usual 31 multiplier, and a null field
        // adds 0. For example, instrumentId 7 with every other field null gives 7 × 31^11,
        // computed in int arithmetic, which wraps silently on overflow. Fields hashed here must
        // stay the same as those compared in equals.
        int result = instrumentId.hashCode();
        result = 31 * result + (symbol != null ? symbol.hashCode() : 0);
        result = 31 * result + (ric != null ? ric.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (closePrice != null ? closePrice.hashCode() : 0);
        result = 31 * result + (alphacode != null ? alphacode.hashCode() : 0);
        result = 31 * result + (marketId != null ? marketId.hashCode() : 0);
        result = 31 * result + (isincode != null ? isincode.hashCode() : 0);
        result = 31 * result + (stockType != null ? stockType.hashCode() : 0);
        result = 31 * result + (stockSubtype != null ? stockSubtype.hashCode() : 0);
        result = 31 * result + (outOfMarket != null ? outOfMarket.hashCode() : 0);
        result = 31 * result + (cod_rtk != null ? cod_rtk.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // String fields are wrapped in single quotes and numeric ones are not; a null string
        // prints as 'null'.
        sb.append("VStockInfoData");
        sb.append("{instrumentId=").append(instrumentId);
        sb.append(", symbol='").append(symbol).append('\'');
        sb.append(", ric='").append(ric).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", closePrice=").append(closePrice);
        sb.append(", alphacode='").append(alphacode).append('\'');
        sb.append(", marketId='").append(marketId).append('\'');
        sb.append(", isincode='").append(isincode).append('\'');
        sb.append(", stockType='").append(stockType).append('\'');
        sb.append(", stockSubtype='").append(stockSubtype).append('\'');
        sb.append(", outOfMarket='").append(outOfMarket).append('\'');
        sb.append(", cod_rtk='").append(cod_rtk).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public Dictionary toDictionary() {
        // Keys are the Java field names, including cod_rtk with its underscore, so a consumer
        // looks values up by exactly these strings.
        Dictionary dic = new HashMapDictionary();

        dic.put("symbol", symbol);
        dic.put("ric", ric);
        dic.put("name", name);
        // Both numeric fields, the BigDecimal price and the Long id, go through the same asString
        // call before insertion; the remaining values are stored as the original String
        // references.
        dic.put("closePrice", BigIntegerToStringConverter.asString(closePrice));
        dic.put("alphacode", alphacode);
        dic.put("instrumentId", BigIntegerToStringConverter.asString(instrumentId));
        dic.put("marketId", marketId);
        dic.put("isincode", isincode);
        dic.put("stockType", stockType);
        dic.put("stockSubtype", stockSubtype);
        dic.put("outOfMarket", outOfMarket);
        dic.put("cod_rtk", cod_rtk);

        return dic;

    }

}
