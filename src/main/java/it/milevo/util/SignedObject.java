package it.milevo.util;

import java.io.Serializable;

/**
 * Interfaccia di un oggetto con firma. Un oggetto di questo tipo e' in
 * grado di identificarsi tramire un codice
 */
public interface SignedObject extends Serializable
{
	/**
	 * Restituisce il codice dell'oggetto
	 */
	public int getSignature();

	/**
	 * Restituisce l'oggetto
	 */
	public Object getObject();
}
