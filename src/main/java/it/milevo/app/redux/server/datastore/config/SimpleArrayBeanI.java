package it.milevo.app.redux.server.datastore.config;

/**
 * Implementations may build getData from their own fields and ignore the array given to setData.
 */
public interface SimpleArrayBeanI {

    /**
     * Imposta i dati da gestire, messi in un array di oggetti
     * @param IN_data i dati da gestire, messi in un array di oggetti
     */
    public void setData(Object [] IN_data);

    /**
     * Restituisce i dati gestiti
     * @return i dati gestiti
     */
    public Object [] getData();

}
