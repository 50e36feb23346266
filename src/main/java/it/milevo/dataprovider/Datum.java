/*
 * Immutable subject and value pair; toString() gives "subject=value", such as "PRICE=12.5", and
 * serializing it needs a serializable value too.
 */
package it.milevo.dataprovider;

import java.io.Serializable;

/**
 * One value of a subject, as delivered by a DataProvider.
 */
public class Datum implements Serializable {
	private final String subject;
	private final Object value;

	public Datum(String subject, Object value) {
		this.subject = subject;
		this.value = value;
	}

	public String getSubject() {
		return subject;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return subject + "=" + value;
	}
}
