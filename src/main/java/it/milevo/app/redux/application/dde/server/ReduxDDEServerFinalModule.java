/*
 * Concrete DDE server whose data source is a DataStore supplied at construction, with one
 * constructor for each parent constructor. The store is assigned only after the parent constructor
 * has started the queue threads, so getDataStore returns null until then.
 */
package it.milevo.app.redux.application.dde.server;

import it.milevo.app.redux.application.city.CityMap;
import it.milevo.app.redux.application.city.StockAnagHome;
import it.milevo.app.redux.application.dde.test.ReduxDDEMenuControlCenter;
import it.milevo.util.datastore.DataStore;

import javax.swing.JMenuBar;

/**
 * Server DDE basato sulla sorgente dati <code>DataStore</code>.
 */

public class ReduxDDEServerFinalModule extends ReduxDDEServer {

	DataStore dataStore;

	public ReduxDDEServerFinalModule(DataStore IN_dataStore, String IN_nameService, StockAnagHome stockAnagHome) {
		super(IN_nameService, stockAnagHome);
		this.dataStore = IN_dataStore;
	}

	public ReduxDDEServerFinalModule(DataStore IN_dataStore, String IN_nameService, CityMap cityMap) {
		super(IN_nameService, cityMap);
		this.dataStore = IN_dataStore;
	}

	@Override
	public DataStore getDataStore() {
		return dataStore;
	}

	/**
	 * Each call creates a new menu bar bound to this server.
	 */
	public JMenuBar getReduxDDEMenuBar() {
		return new ReduxDDEMenuControlCenter(this);
	}

}
