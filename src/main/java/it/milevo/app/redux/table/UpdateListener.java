package it.milevo.app.redux.table;

import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;

public interface UpdateListener
{
	/**
	 * Returned from a row update instead of a row number when firing the change events failed.
	 */
	int INVALID_ERROR=-1000;

	// update the all data
	boolean update(TableDataI data);
	// update a row data
	int update(DataI dataUpdate,int keyIndex);

	void insertRow(DataI rowData);

	boolean isValidListener();
}
