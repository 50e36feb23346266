/*
 * Carries a market identifier and its GMT offset, first copied from a VMarketsGmt and afterwards
 * replaceable through setters. equals, hashCode, toString and toDictionary all read the current
 * field values, so their results follow any later setter call. toDictionary stores marketId as is
 * and converts deltaGmt with BigIntegerToStringConverter.asString.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VMarketsGmt;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class VMarketsGmtData implements DictionaryConvertable
{
    private String marketId;
    private BigDecimal deltaGmt;

    /**
     * The argument must be non-null; its getIdMarket value becomes marketId.
     */
    public VMarketsGmtData(VMarketsGmt vMarketsGmt)
    {
        marketId = vMarketsGmt.getIdMarket();
        deltaGmt = vMarketsGmt.getDeltaGmt();
    }

    public String getMarketId()
    {
        return marketId;
    }

    /**
     * Since equals and hashCode depend on this field and deltaGmt, changing either while the
     * object sits in a hash-based set or map key leaves it filed under its old hash.
     */
    public void setMarketId(String marketId)
    {
        this.marketId = marketId;
    }

    public BigDecimal getDeltaGmt()
    {
        return deltaGmt;
    }

    public void setDeltaGmt(BigDecimal deltaGmt)
    {
        this.deltaGmt = deltaGmt;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VMarketsGmtData)) return false;

        VMarketsGmtData that = (VMarketsGmtData) o;

        if (marketId != null ? !marketId.equals(that.marketId) : that.marketId != null) return false;
        // BigDecimal.equals is scale-sensitive, so offsets written as 1 and 1.0 make two otherwise
        // identical instances unequal.
        if (deltaGmt != null ? !deltaGmt.equals(that.deltaGmt) : that.deltaGmt != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Null fields count as 0, so an instance with both fields null hashes to 0, consistent
        // with equals treating two such instances as equal.
        int result = marketId != null ? marketId.hashCode() : 0;
        result = 31 * result + (deltaGmt != null ? deltaGmt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "VMarketsGmtData{" +
                "marketId='" + marketId + '\'' +
                ", deltaGmt=" + deltaGmt +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        // marketId goes in unchanged; only deltaGmt passes through
        // BigIntegerToStringConverter.asString.
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("marketId", marketId);
        dictionary.put("deltaGmt", BigIntegerToStringConverter.asString(deltaGmt));

        return dictionary;
    }
}
