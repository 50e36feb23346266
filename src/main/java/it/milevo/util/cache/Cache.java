package it.milevo.util.cache;

import java.util.Enumeration;

/**
 * Defines an implementation of a cache
 * 
 *  Una cache di oggetti. Viene passata chiave / valore
 */
public interface Cache {
	
	/**
	 * Cancella tutti gli oggetti dalla cache
	 */
	public void clear();

	/**
	 * Restituisce l'oggetto associato alla chiave
	 */
	
	public Object get(Object parKey);

	/**
	 * Dice se la cache e' vuota
	 */
	public boolean isEmpty();
	
	/**
	 * Permette di iterare sulle chiavi degli oggetti
	 */
	public Enumeration keys();
	
	/**
	 * Mette un oggetto in cache
	 */
	public Object put(Object parKey, Object parVal);
	
	/**
	 * Cancella un oggetto dalla cache
	 */
	public Object remove(Object parKey);
	
	/**
	 * Dice quanti oggetti ci sono in cache
	 */
	public int size();
	
}
