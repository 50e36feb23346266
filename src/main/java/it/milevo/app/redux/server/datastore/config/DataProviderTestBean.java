package it.milevo.app.redux.server.datastore.config;

import it.milevo.dynamo.service.MilevoLog;

public class DataProviderTestBean implements SimpleArrayBeanI {

    private String implementationClass;

    private String standBy;

    public String [] values;

    protected Object[] data;
    private  boolean logDebug;
    
    /**
     * Imposta la classe della implementazione.
     * @param IN_implementationClass La classe della implementazione.
     */
    public void setImplementationClass(String IN_implementationClass) {
        this.implementationClass = IN_implementationClass;
    }

    /**
     * Restituisce la classe della implementazione.
     * @return La classe della implementazione
     */
    public String getImplementationClass() {
        return implementationClass;
    }

    /**
     * Imposta l'etichetta relativa allo standBy.
     * @param IN_standBy L'etichetta relativa allo standBy.
     */
    public void setStandBy(String IN_standBy){
        this.standBy = IN_standBy;
    }
    /**
     * Restituisce l'etichetta relativa allo standBy.
     * @return l'etichetta relativa allo standBy.
     */
    public String getStandBy(){
        return this.standBy;
    }

    public void setValues (String [] IN_values) {
        values = IN_values;
    }
    public String [] getValues () {
        return values;
    }

    @Override
    public void setData(Object[] IN_data) {
        // Stored only; getData always rebuilds its array from the fields.
        this.data = IN_data;
    }

    /**
     * Restituisce classe di implementazione, standBy e, a seguire, i valori configurati.
     */
    @Override
    public Object[] getData() {
        long begin = System.currentTimeMillis();
        MilevoLog.logDebug(this, "#### sono in DataProviderTestBean.getData");
        // values must be set before this call or values.length throws NullPointerException; the
        // result is two fixed slots plus one per value.
        Object [] data = new Object [2 + values.length];
        data [0] = implementationClass;
        data [1] = standBy;
        // Output index is shifted by 2 from values: with 3 values, data[2..4] come from
        // values[0..2].
        for (int cont = 2; cont < data.length; cont ++) {
            data [cont] = values [cont - 2];
        }
        MilevoLog.logDebug(this, "#### DataProviderTestBean.getData - end at " + (System.currentTimeMillis() - begin));
        return data;
    }

    public void setLogDebug(boolean IN_value) {
        this.logDebug = IN_value;
    }
    public boolean isLogDebug() {
        return logDebug;
    }
}
