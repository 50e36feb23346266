package it.milevo.app.redux.data;

import java.io.Serializable;

/**
 * I dati ricevuti possono essere modellati come entita
 * generiche. Il formato dei dati e definito da un
 * DataFormatI che descrive le proprieta di un tipo
 * di dati.
 */
public interface DataI extends Serializable, Cloneable {

	/**
	 * Recupera il valore del campo indicato.
	 * Si accede ai campi solo tramite indici posizionali.
	 */
	public Object getFieldValue(int fieldIndex);

	/**
	 * Positional, like getFieldValue; ArrayData stores the value without checking its type.
	 */
	public void setFieldValue(int fieldIndex, Object value);

	/**
	 * Recupera il numero di campi dell'entity    
	 */
	public int getFieldCount();
	
	/**
	 * Recupera l'identificativo del formato dati associato
	 */
	public int getDataFormatId();
	
	/**
	 * Clone superficiale: nuovo oggetto che condivide i valori dei campi
	 * con quello di partenza
	 */
	public Object clone();
	
	/**
	 * Clone inteso come nuovo oggetto composto di una moltitudine di dati 
	 * indipendente da quella di partenza
	 */
	public Object clone2();
}
