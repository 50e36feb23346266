/*
 * Copies the instrument id, tick, reference price and market id of an SInstrumentStaging into the
 * StockInfos fields it inherits. It then exposes them as text through toString and toDictionary.
 * toDictionary turns the numeric values into strings through the local asString overloads, which
 * keep a null as null.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.app.charting.data.StockInfos;
import it.milevo.model.SInstrumentStaging;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class SInstrumentStagingData extends StockInfos implements DictionaryConvertable {

    public SInstrumentStagingData( SInstrumentStaging instrument) {
        // The instrument id is turned into text with toString, so a staging row whose instrument
        // id is null throws NullPointerException here.
        this.setInstrumentId(instrument.getInstrumentId().toString());
        this.setTick(instrument.getTick());
        this.setRefPrice(instrument.getRefPrice());
        this.setMarketId(instrument.getMarketId());
    }

    @Override
    public String toString() {
        return "SInstrumentStagingData{" +
                "instrumentId='" + this.getInstrumentId() + '\'' +
                ", tick='" + this.getTick() + '\'' +
                ", refPrice=" + this.getRefPrice() +
                ", openingPrice=" + this.getOpeningPrice() +
                ", marketId=" + this.getMarketId() +
                '}';
    }

    @Override
    public Dictionary toDictionary() {
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("tick", asString(this.getTick()));
        dictionary.put("instrumentId", this.getInstrumentId());
        dictionary.put("refPrice", asString(this.getRefPrice()));
        // The constructor never sets openingPrice, so this entry carries whatever StockInfos holds
        // for it.
        dictionary.put("openingPrice", asString(this.getOpeningPrice()));
        dictionary.put("marketId", this.getMarketId());
        return dictionary;
    }

    // TODO: avoid duplication
    public static String asString(BigDecimal in){
        return in == null ? null : in.toString();
    }
    /**
     * Long overload with the same null passthrough as the BigDecimal one above it.
     */
    public static String asString(Long in){
        return in == null ? null : in.toString();
    }

}
