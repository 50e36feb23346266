/*
 * Keeps only the market identifier of a VMktDelay and gives it value equality, hashing, a string
 * form and a one-entry dictionary.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VMktDelay;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class VMktDelayData implements DictionaryConvertable
{

    private String id_market;

    /**
     * The argument may not be null; its getIdMarket result is copied as is.
     */
    public VMktDelayData(VMktDelay vPanieriHotNessFutures)
    {
        this.id_market = vPanieriHotNessFutures.getIdMarket();
    }

    public String getId_market()
    {
        return id_market;
    }

    /**
     * Two instances are equal when their ids are equal or both null; subclass instances pass the
     * instanceof test too.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VMktDelayData)) return false;

        VMktDelayData that = (VMktDelayData) o;

        if (id_market != null ? !id_market.equals(that.id_market) : that.id_market != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hash is the id's String hash or 0 when the id is null.
        return id_market != null ? id_market.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "VMktDelayData{" +
                "id_market='" + id_market + '\'' +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        // Stores the id under "id_market" with no conversion.
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("id_market", id_market);

        return dictionary;
    }
}
