/*
 * Implements UpdateListener by ignoring every update: both boolean methods return true, the keyed
 * update returns 0, and insertRow does nothing.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.UpdateListener;

class DummyUpdateListener
		implements UpdateListener {

	public boolean update(TableDataI dataUpdate) {
		return true;
	}


	public void insertRow(DataI dataUpdate) {
	}


	public boolean isValidListener() {
		return true;
	}


	public int update(DataI dataUpdate, int keyIndex) {
		return 0;
	}

}
