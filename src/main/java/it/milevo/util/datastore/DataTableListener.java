package it.milevo.util.datastore;

/**
* Interfaccia definita per implementare il Pattern Listener per il
* DataTable.Implementata da tutte le classi che si abbonno ad un canale 
*/
public interface DataTableListener
{

    /**
     * Instances are registered and removed per channel key by multipleSubscribe and
     * multipleUnsubscribe.
     */
    public void update(DataTable datatable, Object[] keypairs);

    public void update(DataTable datatable, Object[] keypairs, byte[] affectedcolumns, Object[] values);

    public void update(DataTable datatable, Object[] keypairs, byte column, Object value);

    public void asyncUpdate(DataTable datatable, Object[] keypairs);

}
