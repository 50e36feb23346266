/*
 * Flattens one VMarketsTimes, whose values all sit on its getId() object, into seven fields
 * describing a market and segment. These are two identifiers, opening and closing times in two
 * variants, and a GMT offset. The constructor is the only writer, so getters, equals, hashCode,
 * toString and toDictionary all report the values copied there. toDictionary stores the six String
 * fields unchanged and converts only deltaGmt, through BigIntegerToStringConverter.asString.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VMarketsTimes;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class VMarketsTimesData implements DictionaryConvertable
{
    private String marketId;
    private String segmentId;
    /**
     * Times are kept as the Strings the source returns; nothing here parses them or checks their
     * format.
     */
    private String openTime;
    private String closeTime;
    private String openTimeIta;
    private String closeTimeIta;
    private BigDecimal deltaGmt;

    /**
     * Both vMarketsTimes and its getId() result must be non-null; getId() is called afresh for
     * each of the seven fields.
     */
    public VMarketsTimesData(VMarketsTimes vMarketsTimes)
    {
        marketId = vMarketsTimes.getId().getIdMarket();
        segmentId = vMarketsTimes.getId().getIdSegment();
        openTime = vMarketsTimes.getId().getOraApertura();
        closeTime = vMarketsTimes.getId().getOraChiusura();
        openTimeIta = vMarketsTimes.getId().getOraItalianaApertura();
        closeTimeIta = vMarketsTimes.getId().getOraItalianaChiusura();
        // deltaGmt is the one non-String field, and so the only one converted when the dictionary
        // is built.
        deltaGmt = vMarketsTimes.getId().getDeltaGmt();
    }

    public String getMarketId()
    {
        return marketId;
    }

    public String getSegmentId()
    {
        return segmentId;
    }

    public String getOpenTime()
    {
        return openTime;
    }

    public String getCloseTime()
    {
        return closeTime;
    }

    public String getOpenTimeIta()
    {
        return openTimeIta;
    }

    public String getCloseTimeIta()
    {
        return closeTimeIta;
    }

    public BigDecimal getDeltaGmt()
    {
        return deltaGmt;
    }

    /**
     * Equal only when all seven fields match pairwise, null matching only null; deltaGmt uses
     * BigDecimal.equals, so 1 and 1.0 differ.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VMarketsTimesData)) return false;

        VMarketsTimesData that = (VMarketsTimesData) o;

        if (marketId != null ? !marketId.equals(that.marketId) : that.marketId != null) return false;
        if (segmentId != null ? !segmentId.equals(that.segmentId) : that.segmentId != null) return false;
        if (openTime != null ? !openTime.equals(that.openTime) : that.openTime != null) return false;
        if (closeTime != null ? !closeTime.equals(that.closeTime) : that.closeTime != null) return false;
        if (openTimeIta != null ? !openTimeIta.equals(that.openTimeIta) : that.openTimeIta != null) return false;
        if (closeTimeIta != null ? !closeTimeIta.equals(that.closeTimeIta) : that.closeTimeIta != null) return false;
        if (deltaGmt != null ? !deltaGmt.equals(that.deltaGmt) : that.deltaGmt != null) return false;

        return true;
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field hash, in the same order
     * equals compares them; all fields null yields 0.
     */
    @Override
    public int hashCode()
    {
        int result = marketId != null ? marketId.hashCode() : 0;
        result = 31 * result + (segmentId != null ? segmentId.hashCode() : 0);
        result = 31 * result + (openTime != null ? openTime.hashCode() : 0);
        result = 31 * result + (closeTime != null ? closeTime.hashCode() : 0);
        result = 31 * result + (openTimeIta != null ? openTimeIta.hashCode() : 0);
        result = 31 * result + (closeTimeIta != null ? closeTimeIta.hashCode() : 0);
        result = 31 * result + (deltaGmt != null ? deltaGmt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "VMarketsTimesData{" +
                "marketId='" + marketId + '\'' +
                ", segmentId='" + segmentId + '\'' +
                ", openTime='" + openTime + '\'' +
                ", closeTime='" + closeTime + '\'' +
                ", openTimeIta='" + openTimeIta + '\'' +
                ", closeTimeIta='" + closeTimeIta + '\'' +
                ", deltaGmt=" + deltaGmt +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        // Keys equal the field names, so "openTimeIta" carries the source's getOraItalianaApertura
        // value and "closeTimeIta" its getOraItalianaChiusura value.
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("marketId", marketId);
        dictionary.put("segmentId", segmentId);
        dictionary.put("openTime", openTime);
        dictionary.put("closeTime", closeTime);
        dictionary.put("openTimeIta", openTimeIta);
        dictionary.put("closeTimeIta", closeTimeIta);
        dictionary.put("deltaGmt", BigIntegerToStringConverter.asString(deltaGmt));

        return dictionary;
    }
}
