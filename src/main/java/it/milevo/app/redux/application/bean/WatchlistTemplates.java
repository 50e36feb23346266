/*
 * Holds named watchlist templates, each a table format plus optional table graphics in two
 * Hashtables keyed by template name, and caches the sorted array of names. Every change through
 * setTemplate or removeTemplates clears the cache, and getTemplatesNames rebuilds it on the next
 * call.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.StringComparer;

import java.util.Enumeration;
import java.util.Hashtable;

public class WatchlistTemplates {
    protected Hashtable<String, TableGraphics> wlTableGraphics = new Hashtable<String, TableGraphics>();
    protected Hashtable<String, ClientTableFormat> wlTableFormats = new Hashtable<String, ClientTableFormat>();
    /**
     * Sorted names cache; null means it must be rebuilt.
     */
    private String[] tamplatesNames;
    protected String version;
    
    public void setTemplate(String templateName, ClientTableFormat ctf, TableGraphics tg) {
        // A null tg leaves any graphics already stored under this name in place, while the format
        // is always replaced.
        if (tg != null)
                wlTableGraphics.put(templateName, tg);
            wlTableFormats.put(templateName, ctf);
            
            //reset the cached sorted names
            tamplatesNames = null;
    }
    
    public void removeTemplates(String templateName) {
        wlTableGraphics.remove(templateName);
        wlTableFormats.remove(templateName);
        //reset the cached sorted names
        tamplatesNames = null;
    }
    
    public ClientTableFormat getClientWLTableFormat(String name) {
        return wlTableFormats.get(name);
    }
    
    public TableGraphics getWLTableGraphics(String name) {
        return wlTableGraphics.get(name);
    }

    /**
     * Names come only from wlTableFormats. newKeys takes keys in the order that indeces lists them
     * as positions after the sort. The cached array itself is returned, so every caller shares it
     * until the next change.
     */
    public String[] getTemplatesNames() {
        if(tamplatesNames == null) {
            Enumeration<String> e = wlTableFormats.keys();
            String[] keys = new String[wlTableFormats.size()];

            int i = 0;
            while(e.hasMoreElements()) {
                keys[i] = e.nextElement();
                i++;
            }

            int[] indeces = new int[keys.length];
            QuickSort orderSort = new QuickSort();
            orderSort.sort((Object[]) keys, 0, keys.length - 1, keys.length, new StringComparer(), indeces);

            String[] newKeys = new String[keys.length];
            for(int j = 0; j < indeces.length; j++) {
                newKeys[j] = keys[indeces[j]];
            }
            
            tamplatesNames = newKeys;
        }
        
        return tamplatesNames;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
