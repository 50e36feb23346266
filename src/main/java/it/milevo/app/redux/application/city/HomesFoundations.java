/*
 * Base class for the homes. It holds the CityHall through which subclasses reach the datastore and
 * the agents. It also provides shared helpers that turn raw rows into DataI objects using a
 * table's layout, and that write debug messages to the default logger.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.AgentsCarrier;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.logging.LoggingService;

public class HomesFoundations {

  protected AgentsCarrier    agentsCarrier  ;
  protected DataStore        dataStore      ;
  /**
   * Set by the constructor; subclasses read the datastore and agents carrier through it.
   */
  protected CityHall         cityHall            ;

  public HomesFoundations(CityHall cityHall) {
    this.cityHall=cityHall;
  }
  
	/**
	 * Converts one row by handing it, the format and the table to DataTableDataFormatUtil.
	 */
	protected DataI convertToDataI(DataFormatI dataFormat,
			DataTable dataTable, Object[] values) {
		DataI resultDI = DataTableDataFormatUtil.convertUpdate2DataI(
				dataFormat, dataTable, values);
		return resultDI;
	}

	/**
	 * Array form of the conversion; each entry of values is one row.
	 */
	protected DataI[] convertToDataIArray(DataFormatI dataFormat,
			DataTable dataTable, Object[][] values) {
		DataI[] resultDIArr = DataTableDataFormatUtil.convertToDataIArray(
				dataFormat, dataTable, values);
		return resultDIArr;
	}  
  
	/**
	 * Both overloads log at debug level with this instance as the source.
	 */
	protected void internalLogDebug(String msg) {
		LoggingService.getDefaultLogger().logDebug(this, msg);
	}

	protected void internalLogDebug(Throwable throwable) {
		LoggingService.getDefaultLogger().logDebug(this, throwable);
	}

}
