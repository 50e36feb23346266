/*
 * Copies one VTickDecode row, a market and stock type together with a price band and its tick
 * value, into a mutable holder that can be compared, printed and turned into a Dictionary. All
 * five values come from the source's id object at construction, and each one can then be replaced
 * through its setter. equals and hashCode cover all five fields, and toDictionary writes the three
 * BigDecimal values as strings.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VTickDecode;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class VTickDecodeData implements DictionaryConvertable {
    private String id_market;
    private String stock_type;
    private BigDecimal prc_min;
    private BigDecimal prc_max;
    private BigDecimal tick;


    public VTickDecodeData(VTickDecode vTickDecode) {
        // All values live on the object returned by getId(), which is fetched again for each field
        // and must not be null.
        this.id_market = vTickDecode.getId().getIdMarket();
        this.stock_type = vTickDecode.getId().getStockType();
        this.prc_min = vTickDecode.getId().getPrcMin();
        this.prc_max = vTickDecode.getId().getPrcMax();
        this.tick = vTickDecode.getId().getTick();
    }

    public String getId_market() {
        return id_market;
    }

    /**
     * Each setter changes a field that hashCode uses, so an instance that is modified while it
     * sits in a HashSet or is a HashMap key can no longer be found there.
     */
    public void setId_market(String id_market) {
        this.id_market = id_market;
    }

    public String getStock_type() {
        return stock_type;
    }

    public void setStock_type(String stock_type) {
        this.stock_type = stock_type;
    }

    public BigDecimal getPrc_min() {
        return prc_min;
    }

    public void setPrc_min(BigDecimal prc_min) {
        this.prc_min = prc_min;
    }

    public BigDecimal getPrc_max() {
        return prc_max;
    }

    public void setPrc_max(BigDecimal prc_max) {
        this.prc_max = prc_max;
    }

    public BigDecimal getTick() {
        return tick;
    }

    public void setTick(BigDecimal tick) {
        this.tick = tick;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VTickDecodeData)) return false;

        VTickDecodeData that = (VTickDecodeData) o;

        if (id_market != null ? !id_market.equals(that.id_market) : that.id_market != null) return false;
        if (stock_type != null ? !stock_type.equals(that.stock_type) : that.stock_type != null) return false;
        // The price bounds and tick are compared with BigDecimal.equals, which takes scale into
        // account: 0.5 and 0.50 are different here.
        if (prc_min != null ? !prc_min.equals(that.prc_min) : that.prc_min != null) return false;
        if (prc_max != null ? !prc_max.equals(that.prc_max) : that.prc_max != null) return false;
        if (tick != null ? !tick.equals(that.tick) : that.tick != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Seeds with id_market's hash, or 0 when it is null, then applies result = 31 × result +
        // fieldHash for each later field in declaration order.
        int result = id_market != null ? id_market.hashCode() : 0;
        result = 31 * result + (stock_type != null ? stock_type.hashCode() : 0);
        result = 31 * result + (prc_min != null ? prc_min.hashCode() : 0);
        result = 31 * result + (prc_max != null ? prc_max.hashCode() : 0);
        result = 31 * result + (tick != null ? tick.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("VTickDecodeData");
        sb.append("{id_market='").append(id_market).append('\'');
        sb.append(", stock_type='").append(stock_type).append('\'');
        sb.append(", prc_min=").append(prc_min);
        sb.append(", prc_max=").append(prc_max);
        sb.append(", tick=").append(tick);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public Dictionary toDictionary() {
        // Keys keep the snake_case field names, unlike the camelCase keys of the MiFID variant;
        // the two numeric bounds and the tick go through asString, while the strings are stored as
        // they are.
        Dictionary dic = new HashMapDictionary();

        dic.put("id_market", id_market);
        dic.put("stock_type", stock_type);
        dic.put("prc_min", BigIntegerToStringConverter.asString(prc_min));
        dic.put("prc_max", BigIntegerToStringConverter.asString(prc_max));
        dic.put("tick", BigIntegerToStringConverter.asString(tick));

        return dic;
    }

}
