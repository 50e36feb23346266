/*
 * Read-only copy of a TbEccezioneTick row. It takes the market id, stock type and segment
 * description from the row's composite id, and stockTypeExc from the row itself. toDictionary
 * exports all four as string entries without changes.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.TbEccezioneTick;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class TbEccezioneTickData implements DictionaryConvertable {

    private String idMarket;
    private String stockType;
    private String descSegmento;
    /**
     * This field has no getter, so callers see it only through toDictionary.
     */
    private String stockTypeExc;

    /**
     * Three of the values come from getId(), so a row with a null composite id throws
     * NullPointerException.
     */
    public TbEccezioneTickData(TbEccezioneTick tbEccezioneTick) {
        this.idMarket = tbEccezioneTick.getId().getIdMarket();
        this.stockType = tbEccezioneTick.getId().getStockType();
        this.descSegmento = tbEccezioneTick.getId().getDescSegmento();
        this.stockTypeExc = tbEccezioneTick.getStockTypeExc();
    }

    public String getIdMarket() {
        return idMarket;
    }

    public String getStockType() {
        return stockType;
    }

    public String getDescSegmento() {
        return descSegmento;
    }

    @Override
    public Dictionary toDictionary() {
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("idMarket", this.idMarket);
        dictionary.put("stockType", this.stockType);
        dictionary.put("descSegmento", this.descSegmento);
        dictionary.put("stockTypeExc", this.stockTypeExc);
        return dictionary;
    }
}
