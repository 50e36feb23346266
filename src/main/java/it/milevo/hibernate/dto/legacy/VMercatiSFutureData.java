/*
 * Wraps the one market identifier read from a VMercatiSFuture, giving it value-based equality and
 * hashing, a string form and a single-entry dictionary.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VMercatiSFuture;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class VMercatiSFutureData implements DictionaryConvertable
{

    private String id_market;

    /**
     * A null argument cannot be accepted since getIdMarket is called on it; a null id from that
     * call is kept.
     */
    public VMercatiSFutureData(VMercatiSFuture vMercatiSFuture)
    {
        this.id_market = vMercatiSFuture.getIdMarket();
    }

    public String getId_market()
    {
        return id_market;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VMercatiSFutureData)) return false;

        VMercatiSFutureData that = (VMercatiSFutureData) o;

        if (id_market != null ? !id_market.equals(that.id_market) : that.id_market != null) return false;

        return true;
    }

    /**
     * Returns the id's String hash, or 0 for a null id; for example "AB" gives 65*31+66 = 2081.
     */
    @Override
    public int hashCode()
    {
        return id_market != null ? id_market.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "VMercatiSFutureData{" +
                "id_market='" + id_market + '\'' +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        // One entry, keyed "id_market", holding the stored id without conversion.
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("id_market", id_market);

        return dictionary;
    }
}
