/*
 * Keeps the getCategoria value of a VSettoriMarketInsight in a field named id_market. It provides
 * a getter, value equality, hashing, a printable form and a single-entry dictionary.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VSettoriMarketInsight;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class VSettoriMarketInsightData implements DictionaryConvertable
{

    private String id_market;

    /**
     * The argument must be non-null; its getCategoria result, null included, is what id_market
     * holds from then on.
     */
    public VSettoriMarketInsightData(VSettoriMarketInsight vSettoriMarketInsight)
    {
        this.id_market = vSettoriMarketInsight.getCategoria();
    }

    public String getId_market()
    {
        return id_market;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VSettoriMarketInsightData)) return false;

        VSettoriMarketInsightData that = (VSettoriMarketInsightData) o;

        if (id_market != null ? !id_market.equals(that.id_market) : that.id_market != null) return false;

        return true;
    }

    /**
     * Returns 0 for a null id and the String hash otherwise, so two instances equal under equals
     * always hash alike.
     */
    @Override
    public int hashCode()
    {
        return id_market != null ? id_market.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "VSettoriMarketInsightData{" +
                "id_market='" + id_market + '\'' +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        // The single entry is keyed "id_market" and holds the stored getCategoria value unchanged.
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("id_market", id_market);

        return dictionary;
    }
}
