/*
 * Turns a cell value into the text that a BTable column draws.
 */
package it.milevo.util.datastore.datastoresampler.table;

public interface FieldFormatter {

  String toString(Object object);

}
