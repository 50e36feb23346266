package it.milevo.app.redux.data;

import it.milevo.app.redux.message.Field;

import java.io.Serializable;

/**
 * L'interfaccia che descrive un formato dei dati. Un formato dei dati e' il
 * descrittore dei valori che una riga della tabella dei dati contiene. Un
 * oggetto dati accede al formato dei suoi dati per avere informazioni dai quali
 * trasne il significato
 */
public interface DataFormatI extends Serializable {
	/**
	 * Direction codes returned by getSortDirection.
	 */
	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;
	/**
	 * Restituisce l'identificatore del FormatoDati.
	 * Un formato dati generico potrebbe rappresentare piu di un messaggio 
	 * del protocollo dati 
	 */
	public String getId();
	
	/**
	 * Restituisce l'identificatore (Network ID) del FormatoDati.
	 */
	public Integer getNid();
	
	/**
	 * Restituisce il numero di campi di un dato 
	 */
	public int getFieldCount();

	/**
	 * Restituisce un campo del dato dato il suo id 
	 */
	public Field getFieldById(String fieldId);
	
	/**
	 * Restituisce un campo del dato dato il suo indice 
	 */
	public Field getFieldByIndex(int fieldIndex);


	/**
	 * Restituisce l'indice di un campo dato il suo id 
	 */
	public int getIndex(String id);
		
	/**
	 * Restituisce il nome del campo chiave di una tabella dati 
	 */
	public String getKeyFieldName();
	
	/**
	 * Restituisce l'indice del campo chiave di una tabella dati 
	 */
	public int getKeyFieldIndex();

	/**
	 * Restituisce il nome di un campo in base all'ordinamento di default di una tabella dati     
	 */
	public String getSortFieldName(int index);
	
	/**
	 * Restituisce la direzione (ASCENDING / DESCENDING) di ordinamento di default di
	 * una tabella dati in base al numero di campi che la tabella utilizza per l'ordinamento     
	 */
	public int getSortDirection(int index);
	
	/**
	 * Restituisce il numero di campi utilizzati per l'ordinamento di default di una tabella dati     
	 */
	public int getSortFieldCount();	
	
	/**
	 * In DataFormat this is the field id.
	 */
	public String getFieldName(int fieldIndex);
	
	/**
	 * Boxed so a miss can return null, which getIndex cannot do.
	 */
	public Integer getFieldIndex(String id);
		
	/**
	 * Java class of the values at that field index.
	 */
	Class getFieldType(int fieldIndex);

}
