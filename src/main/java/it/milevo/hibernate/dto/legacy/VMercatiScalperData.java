/*
 * Stores the market identifier from a VMercatiScalper and provides value equality, hashing, a
 * printable form and a dictionary holding that identifier alone.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VMercatiScalper;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class VMercatiScalperData implements DictionaryConvertable
{
    private String id_market;

    /**
     * The argument must be non-null; its getIdMarket result, possibly null, becomes id_market.
     */
    public VMercatiScalperData(VMercatiScalper vPanieriHotNessFutures)
    {
        this.id_market = vPanieriHotNessFutures.getIdMarket();
    }

    public String getId_market()
    {
        return id_market;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VMercatiScalperData)) return false;

        VMercatiScalperData that = (VMercatiScalperData) o;

        if (id_market != null ? !id_market.equals(that.id_market) : that.id_market != null) return false;

        return true;
    }

    /**
     * A null id hashes to 0 and any other id to its String hash, which keeps two equal instances
     * on the same hash.
     */
    @Override
    public int hashCode()
    {
        return id_market != null ? id_market.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "VMercatiScalperData{" +
                "id_market='" + id_market + '\'' +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        // The dictionary has a single key, "id_market", mapped to the id exactly as stored.
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("id_market", id_market);

        return dictionary;
    }
}
