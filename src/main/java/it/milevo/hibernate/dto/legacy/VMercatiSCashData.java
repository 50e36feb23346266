/*
 * Wraps the single market identifier taken from a VMercatiSCash so it can be compared by value,
 * hashed, printed and exported as a one-entry dictionary.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VMercatiSCash;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class VMercatiSCashData implements DictionaryConvertable
{

    private String id_market;

    /**
     * The argument must be non-null; whatever getIdMarket returns, null included, is stored.
     */
    public VMercatiSCashData(VMercatiSCash vMercatiSCash)
    {
        this.id_market = vMercatiSCash.getIdMarket();
    }

    public String getId_market()
    {
        return id_market;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VMercatiSCashData)) return false;

        VMercatiSCashData that = (VMercatiSCashData) o;

        if (id_market != null ? !id_market.equals(that.id_market) : that.id_market != null) return false;

        return true;
    }

    /**
     * Uses the String hash of id_market, or 0 when it is null, so an id of "A" hashes to 65 and
     * equal ids always share a hash.
     */
    @Override
    public int hashCode()
    {
        return id_market != null ? id_market.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "VMercatiSCashData{" +
                "id_market='" + id_market + '\'' +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        // The only entry is keyed "id_market", the same as the field name.
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("id_market", id_market);

        return dictionary;
    }
}
