/*
 * Pairs one country with the names of the watchlists that belong to it.
 */
package it.milevo.app.redux.application.bean;

import java.util.Vector;

/**
 * Struttura mercato/watchlist letta da XMLMktParser: un paese e i nomi delle watchlist che vi
 * appartengono.
 */
public class StrutturaWL {

	protected String country;
	protected Vector<String> watchNames = new Vector<String>();

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Returns the live vector, not a copy; callers fill the list through it.
	 */
	public Vector<String> getWatchNames() {
		return watchNames;
	}
}
