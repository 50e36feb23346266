/*
 * Holds one VTickDecodeMifid row, made of a price format code and a price band with its tick, as a
 * read-only value. The constructor copies four values from the source's id object, and no setters
 * follow. equals, hashCode and toString all use those four fields, and toDictionary exposes them
 * under camelCase keys with the numbers turned into strings.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VTickDecodeMifid;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class VTickDecodeMifidData implements DictionaryConvertable {

	private String priceformatcode;
	private BigDecimal prcMin;

	private BigDecimal prcMax;
	private BigDecimal tick;
	
	public VTickDecodeMifidData(VTickDecodeMifid vTickDecodeMifid) {
        // getId() must return a non-null object, because all four values are read from it; the
        // source itself is not retained.
        this.priceformatcode = vTickDecodeMifid.getId().getPriceFormatCode();
        this.prcMin = vTickDecodeMifid.getId().getPrcMin();
        this.prcMax = vTickDecodeMifid.getId().getPrcMax();
        this.tick = vTickDecodeMifid.getId().getTick();
    }

	
	

	public String getPriceformatcode() {
		return priceformatcode;
	}




	public BigDecimal getPrcMin() {
		return prcMin;
	}




	public BigDecimal getPrcMax() {
		return prcMax;
	}




	public BigDecimal getTick() {
		return tick;
	}




	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VTickDecodeMifidData)) return false;

		VTickDecodeMifidData that = (VTickDecodeMifidData) o;

		if (priceformatcode != null ? !priceformatcode.equals(that.priceformatcode) : that.priceformatcode != null) return false;
		// Scale matters in BigDecimal.equals, so a band stored as 10 and one stored as 10.00 do
		// not match.
		if (prcMin != null ? !prcMin.equals(that.prcMin) : that.prcMin != null) return false;
		if (prcMax != null ? !prcMax.equals(that.prcMax) : that.prcMax != null) return false;
		if (tick != null ? !tick.equals(that.tick) : that.tick != null) return false;

		return true;
	}
	
	
	 

	@Override
	    public int hashCode() {
	        // Example: priceformatcode "A" (hash 65) with every other field null gives 65 × 31^3 =
	        // 1936415, and a null code seeds the result with 0.
	        int result = priceformatcode != null ? priceformatcode.hashCode() : 0;
	        result = 31 * result + (prcMin != null ? prcMin.hashCode() : 0);
	        result = 31 * result + (prcMax != null ? prcMax.hashCode() : 0);
	        result = 31 * result + (tick != null ? tick.hashCode() : 0);
	        return result;
	    }

	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
	        sb.append("VTickDecodeMifidData");
	        sb.append("{priceformatcode='").append(priceformatcode).append('\'');
	        sb.append(", prcMin=").append(prcMin);
	        sb.append(", prcMax=").append(prcMax);
	        sb.append(", tick=").append(tick);
	        sb.append('}');
	        return sb.toString();
	}

	
	@Override
	public Dictionary toDictionary() {
		Dictionary dic = new HashMapDictionary();

		// The code string is stored unchanged, and the three BigDecimal values go through asString
		// first.
		dic.put("priceformatcode", priceformatcode);
        dic.put("prcMin", BigIntegerToStringConverter.asString(prcMin));
        dic.put("prcMax", BigIntegerToStringConverter.asString(prcMax));
        dic.put("tick", BigIntegerToStringConverter.asString(tick));

        return dic;

	}

}
