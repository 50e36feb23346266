/*
 * Wraps a TbCross row as StockInfos by copying its instrument id, tick and reference price, and
 * exports those values through toDictionary and toString. Numeric values become strings through
 * BigIntegerToStringConverter, which keeps a null as null.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.app.charting.data.StockInfos;
import it.milevo.model.TbCross;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class TbCrossData extends StockInfos implements DictionaryConvertable {
    public TbCrossData(TbCross cross) {
        // The instrument id is converted with toString, so a null id on the row throws
        // NullPointerException.
        this.setInstrumentId(cross.getInstrumentId().toString());
        this.setTick( cross.getTick());
        this.setRefPrice(cross.getRefPrice());
     }
    
    @Override
    public Dictionary toDictionary() {
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("tick", BigIntegerToStringConverter.asString(this.getTick()));
        dictionary.put("instrumentId", this.getInstrumentId());
        dictionary.put("refPrice", BigIntegerToStringConverter.asString(this.getRefPrice()));
        dictionary.put("openingPrice", BigIntegerToStringConverter.asString(this.getOpeningPrice()));
        // This constructor sets neither marketId nor openingPrice, so both entries hold whatever
        // StockInfos has for them unless an inherited setter was called.
        dictionary.put("marketId", this.getMarketId());
        return dictionary;
    }

    @Override
    public String toString() {
        return "TbCrossData{" +
                "instrumentId='" + this.getInstrumentId() + '\'' +
                ", tick='" + this.getTick() + '\'' +
                ", refPrice=" + this.getRefPrice() +
                ", openingPrice=" + this.getOpeningPrice() +
                ", marketId=" + this.getMarketId() +
                '}';
    }
}
