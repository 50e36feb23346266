/*
 * Turns updates of the book table (id 4) into one text line for the RemoteManager. Each full table
 * update clears the five level slots, then fills them from rows whose field 9 holds a level of at
 * most 5. Instrument, mapped symbol and per-level numbers are then formatted through PEIHelper
 * into the shared buffer and sent. Other table ids only change the subscribe type; row updates and
 * inserts do nothing.
 */
package it.milevo.app.redux.application.net;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.BookUpdateListener;

import java.util.Hashtable;

/**
 * Classe che gestisce le tabelle da mandare in streaming
 */
public class RemoteManagerListener implements BookUpdateListener {

	/**
	 * Written in place of a level that has no row.
	 */
	private static final String EMPTY_LEVEL = "|||||";

	private int iDataTableID = -1;
	
	private RemoteManager mManager = null;
	
	private StringBuilder mOut = new StringBuilder();
	
	private PEIHelper mHelper = null;	

	/**
	 * Slot i holds the row for level i+1.
	 */
	private DataI[] mBookData = new DataI[5];
	
	private String mInstrumentID = null;
	
	private Hashtable instrIdToSymbolsMap = null ;
	
	/**
	 * Costruttore per la gestione di una sola tabella dati
	 * @param application
	 * @param id
	 * @param manager
	 */
	public RemoteManagerListener(Application application, int id, RemoteManager manager, Hashtable instrIdToSymbols) {
		iDataTableID = id;
		mManager = manager;
		instrIdToSymbolsMap = instrIdToSymbols ;
		mHelper = new PEIHelper(mOut, application);
	}
	
	@Override
	public boolean update(TableDataI data) {
		// table 4 is the book table
		if (iDataTableID == 4) {
			for(int i = 0; i < mBookData.length; i++) {
				mBookData[i] = null;
			}
			for (int i = 0; i < data.getRowCount(); i++) {
				DataI row = data.getRowData(i);
				Long level = (Long)row.getFieldValue(9);
				// Level 3, for example, goes to mBookData[2]. mInstrumentID ends up as the
				// instrument of the last accepted row.
				if (level != null && level.intValue() <= 5) {
					mInstrumentID = (String)row.getFieldValue(0);
					mBookData[level.intValue() - 1] = data.getRowData(i);
				}
			}	
			manageBookData();
		}

		return true;
	}

	@Override
	public int update(DataI dataUpdate, int keyIndex) {
		return 0;
	}

	@Override
	public void insertRow(DataI rowData) {
		if (iDataTableID == 4) {
			
		}
	}

	@Override
	public boolean isValidListener() {
		return true;
	}

	@Override
	public int getSubscribeType() {
		// Table 4 subscribes with type 0, all others with type 1.
		if (iDataTableID == 4) {
			return(0);
		}
		return(1);
	}
	
	private void writeOutput() {
		try {
			mManager.writeOutput(mOut.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private void manageBookData() {
		// mHelper writes into this same buffer, so it is emptied before each line is built.
		mOut.setLength(0);			
		mHelper.addString("B");
		// Null when no row was accepted in this update.
		mHelper.addString(mInstrumentID == null ? null : instrIdToSymbolsMap.get(mInstrumentID));
		mHelper.addString(mInstrumentID);
		for(int i = 0; i < mBookData.length; i++) {
			DataI data = mBookData[i];
			if (data == null) {
				mHelper.addString(EMPTY_LEVEL);
			} else { 	
		    	mHelper.addNumber(data.getFieldValue(4));
		    	mHelper.addNumber(data.getFieldValue(2));
				mHelper.addNumber(data.getFieldValue(3));
				mHelper.addNumber(data.getFieldValue(6));
				mHelper.addNumber(data.getFieldValue(5));
		    	mHelper.addNumber(data.getFieldValue(7));				
			}
		}
		mHelper.addNewLine();
	    writeOutput();
 	}
}
