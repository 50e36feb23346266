/*
 * Base for data tables fed by a GenericDataProvider: subclasses implement onData to receive what
 * the provider passes to registered callbacks.
 */
package it.milevo.app.redux.server.datastore;

public abstract class DataProviderDataTable extends BaseDataTable 
                                    		implements GenericDataProviderCallbackI{
	
	protected GenericDataProvider genericDataProvider;
	
	abstract public void onData(Object o);
	
	public void setGenericDataProvider(GenericDataProvider IN_genericDataProvider) {
		genericDataProvider = IN_genericDataProvider;
	}	
	
	public GenericDataProvider getGenericDataProvider() {
		return genericDataProvider;
	}

}
