// Stand-in for com.reuters.utility.ObjectId (Reuters SFC, not served by any registry):
// the name of the context a record service belongs to.
package com.reuters.utility;

public class ObjectId {

	private final String name;

	public ObjectId(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
