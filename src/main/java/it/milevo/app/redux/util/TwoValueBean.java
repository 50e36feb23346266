/*
 * Holds an id and a description; toString() returns the description, which is what JList and JTree
 * cells show by default.
 */
package it.milevo.app.redux.util;

/**
 * Coppia identificativo / descrizione; nelle liste e negli alberi si vede la descrizione.
 */
public class TwoValueBean {

	protected String id;

	protected String description;

	public TwoValueBean(String id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		return description;
	}
}
