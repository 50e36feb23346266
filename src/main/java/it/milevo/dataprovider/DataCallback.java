/*
 * Single method a DataProvider calls with each Datum of a subscribed subject.
 */
package it.milevo.dataprovider;

/**
 * Receives the data of the subjects subscribed on a DataProvider.
 */
public interface DataCallback {

	public void onData(Datum datum);
}
