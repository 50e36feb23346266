/*
 * Holds two BigDecimal values read from a VMarginiPanieri in the constructor, its only writer, and
 * exposes them through getters, equality, hashing and a dictionary. toDictionary turns each value
 * into text with BigIntegerToStringConverter.asString before storing it.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VMarginiPanieri;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class VMarginiPanieriData implements DictionaryConvertable
{
    private BigDecimal leva;
    private BigDecimal margine;

    public VMarginiPanieriData(VMarginiPanieri vMarginiPanieri)
    {
        this.leva = vMarginiPanieri.getLeva();
        this.margine = vMarginiPanieri.getMargine();
    }

    public BigDecimal getLeva()
    {
        return leva;
    }

    public BigDecimal getMargine()
    {
        return margine;
    }

    /**
     * BigDecimal.equals compares scale as well as value, so a leva of 2.0 in one instance and 2.00
     * in the other makes them unequal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VMarginiPanieriData)) return false;

        VMarginiPanieriData that = (VMarginiPanieriData) o;

        if (leva != null ? !leva.equals(that.leva) : that.leva != null) return false;
        if (margine != null ? !margine.equals(that.margine) : that.margine != null) return false;

        return true;
    }

    /**
     * Both fields null gives 0; otherwise the result is 31 times the leva hash plus the margine
     * hash, matching the fields equals compares.
     */
    @Override
    public int hashCode()
    {
        int result = leva != null ? leva.hashCode() : 0;
        result = 31 * result + (margine != null ? margine.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "VMarginiPanieriData{" +
                "leva=" + leva +
                ", margine=" + margine +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("id", BigIntegerToStringConverter.asString(leva));
        dictionary.put("description", BigIntegerToStringConverter.asString(margine));

        return dictionary;
    }
}
