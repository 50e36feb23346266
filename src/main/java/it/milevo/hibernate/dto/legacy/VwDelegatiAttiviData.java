/*
 * Copies one VwDelegatiAttivi row, eight strings that describe a delegate, the person who granted
 * the delegation and that person's access details, into a mutable holder. The constructor takes
 * each value from the source getters, each field has a getter and a setter, and toDictionary
 * exposes all eight values under keys named after the fields. Unlike the other holders in this
 * package, it does not override equals, hashCode or toString.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VwDelegatiAttivi;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

/**
 * With no equals or hashCode override, two instances built from the same row are different objects
 * to sets and maps.
 */
public class VwDelegatiAttiviData implements DictionaryConvertable {
    private String ndgDelegato;
    private String ccDelegante;
    private String ndgDelegante;
    private String nomeDelegante;
    private String cognomeDelegante;
    private String bloccoDelega;
    private String idAccessoDelegante;
    private String username;

    /**
     * Copies all eight values in one pass and does not keep the source object; a null argument
     * fails on the first getter call.
     */
    public VwDelegatiAttiviData(VwDelegatiAttivi vwDelegatiAttivi) {
        this.ndgDelegato = vwDelegatiAttivi.getNdgDelegato();
        this.ccDelegante = vwDelegatiAttivi.getCcDelegante();
        this.ndgDelegante = vwDelegatiAttivi.getNdgDelegante();
        this.nomeDelegante = vwDelegatiAttivi.getNomeDelegante();
        this.cognomeDelegante = vwDelegatiAttivi.getCognomeDelegante();
        this.bloccoDelega = vwDelegatiAttivi.getBloccoDelega();
        this.idAccessoDelegante = vwDelegatiAttivi.getIdAccessoDelegante();
        this.username = vwDelegatiAttivi.getUsername();

    }

    public String getNdgDelegato() {
        return ndgDelegato;
    }

    /**
     * Setters change only this copy. Because equality is by identity, changing a field here does
     * not affect how the instance behaves in a hash collection.
     */
    public void setNdgDelegato(String ndgDelegato) {
        this.ndgDelegato = ndgDelegato;
    }

    public String getCcDelegante() {
        return ccDelegante;
    }

    public void setCcDelegante(String ccDelegante) {
        this.ccDelegante = ccDelegante;
    }

    public String getNdgDelegante() {
        return ndgDelegante;
    }

    public void setNdgDelegante(String ndgDelegante) {
        this.ndgDelegante = ndgDelegante;
    }

    public String getNomeDelegante() {
        return nomeDelegante;
    }

    public void setNomeDelegante(String nomeDelegante) {
        this.nomeDelegante = nomeDelegante;
    }

    public String getCognomeDelegante() {
        return cognomeDelegante;
    }

    public void setCognomeDelegante(String cognomeDelegante) {
        this.cognomeDelegante = cognomeDelegante;
    }

    public String getBloccoDelega() {
        return bloccoDelega;
    }

    public void setBloccoDelega(String bloccoDelega) {
        this.bloccoDelega = bloccoDelega;
    }

    public String getIdAccessoDelegante() {
        return idAccessoDelegante;
    }

    public void setIdAccessoDelegante(String idAccessoDelegante) {
        this.idAccessoDelegante = idAccessoDelegante;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public Dictionary toDictionary() {
        // All eight values are Strings and are stored without conversion; changes made through the
        // setters before this call appear in the returned Dictionary.
        Dictionary dic = new HashMapDictionary();

        dic.put("ndgDelegato", ndgDelegato);
        dic.put("ccDelegante", ccDelegante);
        dic.put("ndgDelegante", ndgDelegante);
        dic.put("nomeDelegante", nomeDelegante);
        dic.put("cognomeDelegante", cognomeDelegante);
        dic.put("bloccoDelega", bloccoDelega);
        dic.put("idAccessoDelegante", idAccessoDelegante);
        dic.put("username", username);

        return dic;
    }
}
