/*
 * Read-only holder for one TbCurrencies row. The local and other currency ids and the official,
 * bid and ask rates are all read from the row's composite id when the object is built, and only
 * getters expose them. equals and hashCode compare all five fields and treat null as equal to
 * null, so copies of the same row work as set or map keys. toDictionary renders the rates as text
 * through BigIntegerToStringConverter.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.TbCurrencies;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class TbCurrenciesData implements DictionaryConvertable {

    private String idCurrencyLocal;
    private String idCurrencyOther;
    private BigDecimal officialRate;
    private BigDecimal bidRate;
    private BigDecimal askRate;

    /**
     * Every value comes from getId(), so a row whose composite id is null throws
     * NullPointerException on the first line.
     */
    public TbCurrenciesData(TbCurrencies tbCurrencies) {
        this.idCurrencyLocal = tbCurrencies.getId().getIdCurrencyLocal();
        this.idCurrencyOther = tbCurrencies.getId().getIdCurrencyOther();
        this.officialRate = tbCurrencies.getId().getOfficialRate();
        this.bidRate = tbCurrencies.getId().getBidRate();
        this.askRate = tbCurrencies.getId().getAskRate();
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

    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        // instanceof is false for null, so equals(null) returns false; subclasses pass this check.
        if ( !( o instanceof TbCurrenciesData ) ) return false;

        TbCurrenciesData that = (TbCurrenciesData) o;

        if ( idCurrencyLocal != null ? !idCurrencyLocal.equals( that.idCurrencyLocal ) : that.idCurrencyLocal != null )
            return false;
        if ( idCurrencyOther != null ? !idCurrencyOther.equals( that.idCurrencyOther ) : that.idCurrencyOther != null )
            return false;
        // BigDecimal.equals also compares scale, so rates of 1.5 and 1.50 are unequal here even
        // though compareTo treats them as the same value.
        if ( officialRate != null ? !officialRate.equals( that.officialRate ) : that.officialRate != null )
            return false;
        if ( bidRate != null ? !bidRate.equals( that.bidRate ) : that.bidRate != null ) return false;
        if ( askRate != null ? !askRate.equals( that.askRate ) : that.askRate != null ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals checks, using 31 as the multiplier and 0 for
        // null. BigDecimal.hashCode also depends on scale, so the hash stays consistent with
        // equals.
        int result = idCurrencyLocal != null ? idCurrencyLocal.hashCode() : 0;
        result = 31 * result + ( idCurrencyOther != null ? idCurrencyOther.hashCode() : 0 );
        result = 31 * result + ( officialRate != null ? officialRate.hashCode() : 0 );
        result = 31 * result + ( bidRate != null ? bidRate.hashCode() : 0 );
        result = 31 * result + ( askRate != null ? askRate.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString() {
        return "TbCurrenciesData{" +
                "idCurrencyLocal='" + idCurrencyLocal + '\'' +
                ", idCurrencyOther='" + idCurrencyOther + '\'' +
                ", officialRate=" + officialRate +
                ", bidRate=" + bidRate +
                ", askRate=" + askRate +
                '}';
    }

    @Override
    public Dictionary toDictionary() {
        Dictionary<String, String> dictionary = new HashMapDictionary();
        dictionary.put("idCurrencyLocal", this.idCurrencyLocal);
        dictionary.put("idCurrencyOther", this.idCurrencyOther);
        // The rates use the BigDecimal overload of asString, so 1.50 becomes the text 1.50 and
        // null stays null. BigDecimal.toString can give exponent form: an unscaled value of 1 with
        // scale -3 prints as 1E+3.
        dictionary.put("officialRate", BigIntegerToStringConverter.asString(this.officialRate));
        dictionary.put("bidRate", BigIntegerToStringConverter.asString(this.bidRate));
        dictionary.put("askRate", BigIntegerToStringConverter.asString(this.askRate));
        return dictionary;
    }
}
