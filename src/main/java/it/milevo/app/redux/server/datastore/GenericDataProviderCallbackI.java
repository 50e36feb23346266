/*
 * Receives data dispatched by subject prefix from a GenericDataProvider.
 */
package it.milevo.app.redux.server.datastore;

public interface GenericDataProviderCallbackI {

	public void onData(Object genericObject) ;
	
	
	
}
