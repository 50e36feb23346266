/*
 * Captures one VTimsParametri row as an immutable snapshot of fourteen values: a group code, a
 * calculation type, several rate, volatility and interval figures, and three underlying
 * descriptors. The constructor reads every value from the source through its getters, and the
 * class offers getters only. equals and hashCode are built on the same fourteen fields, so equal
 * snapshots hash alike. toDictionary is the DictionaryConvertable output, where each BigDecimal is
 * turned into a string and each String is stored as it is, under a key equal to its field name.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VTimsParametri;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;

public class VTimsParametriData implements DictionaryConvertable {
    private String timsgruppo;
    private BigDecimal tassofreerisk;
    private String tipocalcoloopt;
    private BigDecimal supvol;
    private BigDecimal infvol;
    private BigDecimal volimplcall;
    private BigDecimal volimplput;
    private BigDecimal numintervalli;
    private BigDecimal intervallo;
    private BigDecimal spreadspotrate;
    private BigDecimal nonspotspreadrate;
    private String underlyingshortname;
    private String underlyingRicchain;
    private String underlyingtype;


    /**
     * Performs one getter call per field and keeps no link to vTimsParametri; a null argument
     * fails on the first call, before any field is set.
     */
    public VTimsParametriData(VTimsParametri vTimsParametri) {
        this.timsgruppo = vTimsParametri.getTimsgruppo();
        this.tassofreerisk = vTimsParametri.getTassofreerisk();
        this.tipocalcoloopt = vTimsParametri.getTipocalcoloopt();
        this.supvol = vTimsParametri.getSupvol();
        this.infvol = vTimsParametri.getInfvol();
        this.volimplcall = vTimsParametri.getVolimplcall();
        this.volimplput = vTimsParametri.getVolimplput();
        // numintervalli is kept as a BigDecimal even though it is read like a count, so its scale
        // affects equality: 5 and 5.0 compare as different.
        this.numintervalli = vTimsParametri.getNumintervalli();
        this.intervallo = vTimsParametri.getIntervallo();
        this.spreadspotrate = vTimsParametri.getSpreadspotrate();
        this.nonspotspreadrate = vTimsParametri.getNonspotspreadrate();
        this.underlyingshortname = vTimsParametri.getUnderlyingshortname();
        this.underlyingRicchain = vTimsParametri.getUnderlyingRicchain();
        this.underlyingtype = vTimsParametri.getUnderlyingtype();

    }

    public String getTimsgruppo() {
        return timsgruppo;
    }

    public BigDecimal getTassofreerisk() {
        return tassofreerisk;
    }

    public String getTipocalcoloopt() {
        return tipocalcoloopt;
    }

    public BigDecimal getSupvol() {
        return supvol;
    }

    public BigDecimal getInfvol() {
        return infvol;
    }

    public BigDecimal getVolimplcall() {
        return volimplcall;
    }

    public BigDecimal getVolimplput() {
        return volimplput;
    }

    public BigDecimal getNumintervalli() {
        return numintervalli;
    }

    public BigDecimal getIntervallo() {
        return intervallo;
    }

    public BigDecimal getSpreadspotrate() {
        return spreadspotrate;
    }

    public BigDecimal getNonspotspreadrate() {
        return nonspotspreadrate;
    }

    public String getUnderlyingshortname() {
        return underlyingshortname;
    }

    public String getUnderlyingRicchain() {
        return underlyingRicchain;
    }

    public String getUnderlyingtype() {
        return underlyingtype;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VTimsParametriData)) return false;

        VTimsParametriData that = (VTimsParametriData) o;

        // Each comparison is null-safe: a field matches when both sides are null or when equals
        // returns true. The method returns at the first difference, in declaration order.
        if (timsgruppo != null ? !timsgruppo.equals(that.timsgruppo) : that.timsgruppo != null) return false;
        // BigDecimal.equals compares scale as well as value, which applies to every numeric field
        // below as well, so 0.03 and 0.030 are not equal.
        if (tassofreerisk != null ? !tassofreerisk.equals(that.tassofreerisk) : that.tassofreerisk != null)
            return false;
        if (tipocalcoloopt != null ? !tipocalcoloopt.equals(that.tipocalcoloopt) : that.tipocalcoloopt != null)
            return false;
        if (supvol != null ? !supvol.equals(that.supvol) : that.supvol != null) return false;
        if (infvol != null ? !infvol.equals(that.infvol) : that.infvol != null) return false;
        if (volimplcall != null ? !volimplcall.equals(that.volimplcall) : that.volimplcall != null) return false;
        if (volimplput != null ? !volimplput.equals(that.volimplput) : that.volimplput != null) return false;
        if (numintervalli != null ? !numintervalli.equals(that.numintervalli) : that.numintervalli != null)
            return false;
        if (intervallo != null ? !intervallo.equals(that.intervallo) : that.intervallo != null) return false;
        if (spreadspotrate != null ? !spreadspotrate.equals(that.spreadspotrate) : that.spreadspotrate != null)
            return false;
        if (nonspotspreadrate != null ? !nonspotspreadrate.equals(that.nonspotspreadrate) : that.nonspotspreadrate != null)
            return false;
        if (underlyingshortname != null ? !underlyingshortname.equals(that.underlyingshortname) : that.underlyingshortname != null)
            return false;
        if (underlyingRicchain != null ? !underlyingRicchain.equals(that.underlyingRicchain) : that.underlyingRicchain != null)
            return false;
        if (underlyingtype != null ? !underlyingtype.equals(that.underlyingtype) : that.underlyingtype != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from timsgruppo's hash, or 0 when it is null, and for each of the other thirteen
        // fields computes 31 × result plus that field's hash, or 0 when the field is null. The int
        // arithmetic wraps on overflow. Adding a field to equals without adding it here, or the
        // reverse, would break the equal-objects-equal-hashes contract.
        int result = timsgruppo != null ? timsgruppo.hashCode() : 0;
        result = 31 * result + (tassofreerisk != null ? tassofreerisk.hashCode() : 0);
        result = 31 * result + (tipocalcoloopt != null ? tipocalcoloopt.hashCode() : 0);
        result = 31 * result + (supvol != null ? supvol.hashCode() : 0);
        result = 31 * result + (infvol != null ? infvol.hashCode() : 0);
        result = 31 * result + (volimplcall != null ? volimplcall.hashCode() : 0);
        result = 31 * result + (volimplput != null ? volimplput.hashCode() : 0);
        result = 31 * result + (numintervalli != null ? numintervalli.hashCode() : 0);
        result = 31 * result + (intervallo != null ? intervallo.hashCode() : 0);
        result = 31 * result + (spreadspotrate != null ? spreadspotrate.hashCode() : 0);
        result = 31 * result + (nonspotspreadrate != null ? nonspotspreadrate.hashCode() : 0);
        result = 31 * result + (underlyingshortname != null ? underlyingshortname.hashCode() : 0);
        result = 31 * result + (underlyingRicchain != null ? underlyingRicchain.hashCode() : 0);
        result = 31 * result + (underlyingtype != null ? underlyingtype.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only the String fields are quoted with single quotes; BigDecimal values print through
        // their own toString, and nulls print as null.
        final StringBuilder sb = new StringBuilder();
        sb.append("VTimsParametriData");
        sb.append("{timsgruppo='").append(timsgruppo).append('\'');
        sb.append(", tassofreerisk=").append(tassofreerisk);
        sb.append(", tipocalcoloopt='").append(tipocalcoloopt).append('\'');
        sb.append(", supvol=").append(supvol);
        sb.append(", infvol=").append(infvol);
        sb.append(", volimplcall=").append(volimplcall);
        sb.append(", volimplput=").append(volimplput);
        sb.append(", numintervalli=").append(numintervalli);
        sb.append(", intervallo=").append(intervallo);
        sb.append(", spreadspotrate=").append(spreadspotrate);
        sb.append(", nonspotspreadrate=").append(nonspotspreadrate);
        sb.append(", underlyingshortname='").append(underlyingshortname).append('\'');
        sb.append(", underlyingRicchain='").append(underlyingRicchain).append('\'');
        sb.append(", underlyingtype='").append(underlyingtype).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public Dictionary toDictionary() {
        // Every field gets an entry, including nulls passed as they are or through asString, so a
        // consumer can look up any of the fourteen names.
        Dictionary dic = new HashMapDictionary();

        dic.put("timsgruppo", timsgruppo);
        // Nine of the fourteen values are BigDecimal and go through asString before insertion.
        dic.put("tassofreerisk", BigIntegerToStringConverter.asString(tassofreerisk));
        dic.put("tipocalcoloopt", tipocalcoloopt);
        dic.put("supvol", BigIntegerToStringConverter.asString(supvol));
        dic.put("infvol", BigIntegerToStringConverter.asString(infvol));
        dic.put("volimplcall", BigIntegerToStringConverter.asString(volimplcall));
        dic.put("volimplput", BigIntegerToStringConverter.asString(volimplput));
        dic.put("numintervalli", BigIntegerToStringConverter.asString(numintervalli));
        dic.put("intervallo", BigIntegerToStringConverter.asString(intervallo));
        dic.put("spreadspotrate", BigIntegerToStringConverter.asString(spreadspotrate));
        dic.put("nonspotspreadrate", BigIntegerToStringConverter.asString(nonspotspreadrate));
        // The three underlying descriptors and the two leading codes are Strings and are inserted
        // as the original references.
        dic.put("underlyingshortname", underlyingshortname);
        dic.put("underlyingRicchain", underlyingRicchain);
        dic.put("underlyingtype", underlyingtype);

        return dic;

    }

}
