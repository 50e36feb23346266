package it.milevo.app.redux.data;

import java.io.Serializable;

/*
 * Rappresentazione di una tabella di dati
 */

public interface TableDataI extends Serializable, Cloneable {

	/**
	 * Recupera l'identificativo del formato dati della tabella dati. I nomi
	 * vengono passati per chiarezza.
	 */
	public int getDataFormatId();

	/**
	 * Numero di righe.
	 */
	public int getRowCount();

	/**
	 * Recupera i dati di una riga della tabella.
	 */
	public DataI getRowData(int rowIndex);

	/**
	 * @return il valore del campo.
	 */
	public Object getRowDataField(int rowIndex, int fieldIndex);

	/**
	 * Impostazione del valore di un campo
	 */
	public void setRowDataField(int rowIndex, int fieldIndex, Object value);
	
	/**
	 * @param index l'index
	 * @return <tt>true</tt> se la riga di indice dato risulta valida
	 */
	public boolean isValidRow(int index);

	/**
	 * Per DataI.clone, the copy shares field values with the original.
	 */
	public Object clone();

	/**
	 * Per DataI.clone2, the copy holds values independent from the original.
	 */
	public Object clone2();

}
