/*
 * Keeps one value from a VSegmentiMarketInsight, the result of its getCategoria, in a field named
 * id_market. It exposes that value through a getter, value equality, hashing and a one-entry
 * dictionary.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VSegmentiMarketInsight;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class VSegmentiMarketInsightData implements DictionaryConvertable
{

    private String id_market;

    /**
     * Requires a non-null argument; the stored value is what getCategoria returns, so getId_market
     * and the dictionary both hand back that value.
     */
    public VSegmentiMarketInsightData(VSegmentiMarketInsight vSegmentiMarketInsight)
    {
        this.id_market = vSegmentiMarketInsight.getCategoria();
    }

    public String getId_market()
    {
        return id_market;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VSegmentiMarketInsightData)) return false;

        VSegmentiMarketInsightData that = (VSegmentiMarketInsightData) o;

        if (id_market != null ? !id_market.equals(that.id_market) : that.id_market != null) return false;

        return true;
    }

    /**
     * Null id hashes to 0; otherwise the String hash is used, for example 65 for "A".
     */
    @Override
    public int hashCode()
    {
        return id_market != null ? id_market.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "VSegmentiMarketInsightData{" +
                "id_market='" + id_market + '\'' +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        // The getCategoria value is exported under the key "id_market".
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("id_market", id_market);

        return dictionary;
    }
}
