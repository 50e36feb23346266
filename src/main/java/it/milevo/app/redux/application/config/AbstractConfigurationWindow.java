/*
 * Declares the contract for a configuration window that works with table formats, per-key graphics
 * and order-status colours. Implementers confirm or close the window, give access to the
 * Application and a preview InternalWindow, and configure a TableFormat for each key. They also
 * reload graphics for one key or for a full set of table graphics, and read or replace a Hashtable
 * of order-status colours.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.util.Hashtable;

public interface AbstractConfigurationWindow {
     /**
      * Interface fields are implicitly public static final, so every implementer can use these
      * strings directly without qualifying them.
      */
     static final String ODD_PREFIX="ColorODD_";
     static final String EVEN_PREFIX="ColorEVEN_";
    static final String BOOK_PREFIX="ColorBOOK_";
   static final  String CFG_PREFIX="ColorCFG_";
    static final String HBG_PREFIX="ColorHBG_";
    static final String HFG_PREFIX="ColorHFG_";
    static final String NONE="none";
    
    void confirm();
    Application getApplication();
    InternalWindow getPreview();
    void close();
    void configureTableFormat(String chiave, TableFormat mtf);
    boolean checkInitialization(String key);    
    void reloadGraphic(String key, String descrizioneColore);
    String[] getQTColors();
    void reloadAllGraphic(TableGraphics tg, BookTableGraphic bk,PFTableGraphic pf, DatiMacroTableGraphic dati);
    /**
     * The Hashtable is raw, with no type parameters, so callers must cast whatever keys and values
     * they take from it.
     */
    Hashtable getOrderStatusColor();
    void setOrderStatusColor(Hashtable ordini);
    
}
