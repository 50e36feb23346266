/*
 * Copies the five identifier fields of a VInstrumentId once, in the constructor, and offers them
 * through getters, value equality, hashing, a readable string and a dictionary. There are no
 * setters, so equals, hashCode and toDictionary always see the values captured at construction.
 * toDictionary keys each entry by its field name. It sends the Long instrumentId through
 * BigIntegerToStringConverter.asString and passes the four String fields as they are.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VInstrumentId;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class VInstrumentIdData implements DictionaryConvertable
{
    private String symbol;
    private Long instrumentId;
    private String marketId;
    private String isincode;
    private String cod_rtk;

    /**
     * The argument must be non-null because every field is read from it at once; a null returned
     * by any of its getters is stored as null.
     */
    public VInstrumentIdData(VInstrumentId vInstrumentId)
    {
        this.symbol = vInstrumentId.getSymbol();
        this.instrumentId = vInstrumentId.getInstrumentId();
        this.marketId = vInstrumentId.getMarketId();
        this.isincode = vInstrumentId.getIsInCode();
        this.cod_rtk = vInstrumentId.getCodRtk();
    }

    public String getSymbol()
    {
        return symbol;
    }

    public Long getInstrumentId()
    {
        return instrumentId;
    }

    public String getMarketId()
    {
        return marketId;
    }

    public String getIsincode()
    {
        return isincode;
    }

    public String getCod_rtk()
    {
        return cod_rtk;
    }

    /**
     * Two instances are equal when all five fields match pairwise, with null matching only null;
     * the instanceof test also accepts subclass instances.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof VInstrumentIdData)) return false;

        VInstrumentIdData that = (VInstrumentIdData) o;

        if (symbol != null ? !symbol.equals(that.symbol) : that.symbol != null) return false;
        if (instrumentId != null ? !instrumentId.equals(that.instrumentId) : that.instrumentId != null) return false;
        if (marketId != null ? !marketId.equals(that.marketId) : that.marketId != null) return false;
        if (isincode != null ? !isincode.equals(that.isincode) : that.isincode != null) return false;
        if (cod_rtk != null ? !cod_rtk.equals(that.cod_rtk) : that.cod_rtk != null) return false;

        return true;
    }

    /**
     * Folds the field hashes in the same order equals checks them, using multiplier 31 and 0 for
     * null; symbol "A" with the rest null gives 65, then 2015, 62465, 1936415, and finally
     * 60028865.
     */
    @Override
    public int hashCode()
    {
        int result = symbol != null ? symbol.hashCode() : 0;
        result = 31 * result + (instrumentId != null ? instrumentId.hashCode() : 0);
        result = 31 * result + (marketId != null ? marketId.hashCode() : 0);
        result = 31 * result + (isincode != null ? isincode.hashCode() : 0);
        result = 31 * result + (cod_rtk != null ? cod_rtk.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "VInstrumentIdData{" +
                "symbol='" + symbol + '\'' +
                ", instrumentId=" + instrumentId +
                ", marketId='" + marketId + '\'' +
                ", isincode='" + isincode + '\'' +
                ", cod_rtk='" + cod_rtk + '\'' +
                '}';
    }

    @Override
    public Dictionary toDictionary()
    {
        // Only instrumentId is converted, through BigIntegerToStringConverter.asString; the String
        // fields are passed to put unchanged, nulls included.
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("symbol", symbol);
        dictionary.put("instrumentId", BigIntegerToStringConverter.asString(instrumentId));
        dictionary.put("marketId", marketId);
        dictionary.put("isincode", isincode);
        dictionary.put("cod_rtk", cod_rtk);

        return dictionary;
    }
}
