/*
 * An immutable exchange-rate record read from a Dictionary keyed by the five public constants. The
 * two currency ids are cast to String and the three rates are converted to BigDecimal, with a
 * missing rate becoming zero.
 */
package it.milevo.app.redux.application.bean;

import java.math.BigDecimal;
import java.util.Dictionary;

public class Currency {

    public static final String ID_CURRENCY_LOCAL = "idCurrencyLocal";
    public static final String ID_CURRENCY_OTHER = "idCurrencyOther";
    public static final String OFFICIAL_RATE = "officialRate";
    public static final String BID_RATE = "bidRate";
    public static final String ASK_RATE = "askRate";

    private final String idCurrencyLocal;
    private final String idCurrencyOther;
    private final BigDecimal officialRate;
    private final BigDecimal bidRate;
    private final BigDecimal askRate;

    @SuppressWarnings("unchecked")
    public Currency(Dictionary d) {
        // Each id value must be a String or absent; any other type throws ClassCastException.
        this.idCurrencyLocal = (String) d.get(ID_CURRENCY_LOCAL);
        this.idCurrencyOther = (String) d.get(ID_CURRENCY_OTHER);
        // Each rate goes through toString, so a Double 1.1 becomes BigDecimal "1.1" rather than
        // its binary expansion. A missing key gives 0, and text that is not a number throws
        // NumberFormatException.
        this.officialRate = new BigDecimal(d.get(OFFICIAL_RATE) == null ? "0" : d.get(OFFICIAL_RATE).toString());
        this.bidRate = new BigDecimal(d.get(BID_RATE) == null ? "0" : d.get(BID_RATE).toString());
        this.askRate = new BigDecimal(d.get(ASK_RATE) == null ? "0" : d.get(ASK_RATE).toString());
        
    }

    public String getIdCurrencyLocal() {
        return idCurrencyLocal;
    }

    public String getIdCurrencyOther() {
        return idCurrencyOther;
    }

    public BigDecimal getOfficialRate() {
        return officialRate;
    }

	public BigDecimal getBidRate() {
		return bidRate;
	}

	public BigDecimal getAskRate() {
		return askRate;
	}

}
