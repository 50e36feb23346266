/*
 * Holds currency code constants and a shared table mapping each code to a fixed BigDecimal rate,
 * with USD at 1. The table is an anonymous Hashtable whose put, remove and clear are gated by a
 * locked flag. The shown code sets that flag to true and never changes it, so after construction
 * the table keeps its initial thirteen entries. Callers read rates with fixedCurrencies.get(code),
 * which returns null for a code not in the table.
 */
package it.milevo.util;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Hashtable;

/**
* Convenience class to house forex utility functions.
*
*/
public class ForexUtil {
    public final static String ATS = "ATS"; // Austria
    public final static String BEF = "BEF"; // Belgio
    public final static String DEM = "DEM"; // Germania
    public final static String FIM = "FIM"; // Finlandia
    public final static String FRF = "FRF"; // Francia
    public final static String GRD = "GRD"; // Grecia
    public final static String IEP = "IEP"; // Irlanda
    public final static String ITL = "ITL"; // Italia
    public final static String LUF = "LUF"; // Lussemburgo
    public final static String NLG = "NLG"; // Paesi_Bassi
    public final static String PTE = "PTE"; // Portogallo
    public final static String ESP = "ESP"; // Spagna

    public final static String USD = "USD"; // Usa


    /**
     *	
     * Fixed exchange rates for each currency.
     * 
     * To get the rate of a currency, use:
     * <p>
     * <code>
     *		ForexUtil.fixedCurrencies.get(Currency)
     * </code>
     *
     */
    public final static Dictionary fixedCurrencies = new Hashtable () {
        // To prevent the remove and put methods allows to alterate hashtable
        boolean locked = true;
        {
            // super.put is needed because the field initializer has already set locked to true
            // before this block runs, so the overridden put would discard the entry.
            super.put(ForexUtil.USD, new BigDecimal(1));
            // Rates are built from strings so each keeps exactly the digits written, scale
            // included; "340.750", for example, has scale 3.
            super.put(ForexUtil.ATS, new BigDecimal("13.7603"));
            super.put(ForexUtil.BEF, new BigDecimal("40.3399"));
            super.put(ForexUtil.DEM, new BigDecimal("1.95583"));
            super.put(ForexUtil.FIM, new BigDecimal("5.94573"));
            super.put(ForexUtil.FRF, new BigDecimal("6.55957"));
            super.put(ForexUtil.GRD, new BigDecimal("340.750"));
            super.put(ForexUtil.IEP, new BigDecimal("0.787564"));
            super.put(ForexUtil.ITL, new BigDecimal("1936.27"));
            super.put(ForexUtil.LUF, new BigDecimal("40.3399"));
            super.put(ForexUtil.NLG, new BigDecimal("2.20371"));
            super.put(ForexUtil.PTE, new BigDecimal("200.482"));
            super.put(ForexUtil.ESP, new BigDecimal("166.386"));
        }

        public Object put(Object key, Object value) {
            // While locked, put returns null and leaves the table unchanged.
            if (locked) {
                new RuntimeException("Adding denied");
                return null;
            }
            return super.put(key, value);
        }

        public Object remove(Object key) {
            if (locked) {
                new RuntimeException("Removing denied");
                return null;
            }
            return remove(key);
        }

        public void clear() {
            if (locked) {
                new RuntimeException("Clearing denied");
            }
            else
                super.clear();
        }
    };

}
