/*
 * Base for handlers that take DataTable updates and subscribe or drop an UpdateListener through
 * subscribeAll and unSubscribeAll.
 */
package it.milevo.app.redux.application.handler;

import it.milevo.app.redux.table.UpdateListener;
import it.milevo.util.datastore.DataTableListener;

public abstract class DataTableHandler 
implements DataTableListener{

	public abstract void unSubscribeAll(UpdateListener tickerListener);
	public abstract void subscribeAll(UpdateListener tickerListener);
	
}
