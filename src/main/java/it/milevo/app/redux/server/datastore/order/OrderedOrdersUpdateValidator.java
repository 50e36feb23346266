package it.milevo.app.redux.server.datastore.order;

import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.InternalDataRow;
import it.milevo.util.datastore.UpdateValidator;
import it.milevo.util.logging.LoggingService;

/**
 * 
 *         Classe che esegue la validazione sulle modifiche allo stato dell'ordine
 * 
 */
public class OrderedOrdersUpdateValidator implements UpdateValidator {

	public boolean validate(DataTable dataTable, Object[] values,
	    InternalDataRow row) {
		
		byte[] dummy = dataTable.getTableMetaData().getDataTableKeysIndex();
		Object[] keyValues = new Object[dummy.length];   
		for (byte i = 0; i < dummy.length; i++) {
			keyValues[i] = values[dummy[i]];
		}
		
		// No stored row means there is nothing to compare, so the update is accepted.
		if (row == null)
			return true;

		Object[] result = row.getRowValues();
		if (result == null)
			return true;

		// controllo! se arriva uno stato che è un passo in avanti approvo altrimenti no
		byte osiidx = getOrderStatusIdIndex(dataTable);
		// Tables without the order status column are not checked.
		if (osiidx < 0)
			return true;
		
		// A backward status is not rejected. The incoming value is overwritten with the current
		// one in the caller's array, so the other columns still apply.
		if (!checkStatusSequence(result[osiidx], values[osiidx]))
			values[osiidx] = result[osiidx];

		return true;
	}

	public boolean validate(DataTable dataTable, Object[] keyValues,
	    byte[] columnsIndex, Object[] values, InternalDataRow row) {
		
		if (row == null )
			return true;

		Object[] result = row.getRowValues();
		if (result == null)
			return true;

		// controllo! se arriva uno stato che è un passo in avanti approvo altrimenti no
		byte osiidx = getOrderStatusIdIndex(dataTable);
		if (osiidx < 0)
			return true;
		// columnsIndex[i] names the column of values[i]. Only the status entry is corrected.
		for (int i = 0; i < columnsIndex.length; i++) {
			if (columnsIndex[i] == osiidx)
				if (!checkStatusSequence(result[osiidx], values[i]))
					values[i] = result[osiidx];
		}

		return true;
	}

	public boolean validate(DataTable dataTable, Object[] keyValues,
	    byte columnIndex, Object value, InternalDataRow row) {

		if (row == null)
			return true;

		Object[] result = row.getRowValues();
		if (result == null)
			return true;

		// controllo! se arriva uno stato che è un passo in avanti approvo altrimenti no
		byte osiidx = getOrderStatusIdIndex(dataTable);
		if (osiidx < 0)
			return true;
		if (columnIndex == osiidx) {
			// Unlike the multi-column forms, a backward status here rejects the update instead of
			// being corrected.
			return checkStatusSequence(result[osiidx], value);
		}

		return true;
	}

	/**
	 * update status check : true if the changes are consistent
	 * @param currentStatus String
	 * @param updateStatus String
	 * @return true if the changes are consistent
	 */
	public boolean checkStatusSequence(Object currentStatus, Object updateStatus) {
	
		//gestione nulls
		if ( currentStatus == null && updateStatus == null ) return true;
		// Clearing a set status is refused. Setting one on a null status is allowed.
		if ( updateStatus == null ) return false;
		if ( currentStatus == null ) return true;

		// prendo gli indici nell'array dei valori di stato che devono essere rispettati
		byte idxCurrent = -1;
		byte idxUpdate = -1;
		// Position in orderStatusCorrectSequence is the rank, so reordering the array changes
		// which moves pass. Equal and forward moves pass, skips included: "ACS" (1) to "PND" (5)
		// passes, while "ACM" (3) to "ACS" (1) fails.
		for (byte i=0 ; i<orderStatusCorrectSequence.length ; i++) {
			if ( orderStatusCorrectSequence[i].equals( currentStatus ))
				idxCurrent = i;
			if (  orderStatusCorrectSequence[i].equals( updateStatus ))
				idxUpdate = i;
		}
			
		// se non avviene il match non procedo
		if (idxUpdate < 0) {
			if (LoggingService.getDefaultLogger().isLoggingWarning()) {
				LoggingService.getDefaultLogger().logWarning(this,"Ricevuto uno stato non riconosciuto [ "+updateStatus+" ] ");
			}	
			// Unknown statuses on either side are accepted with a warning.
			return true;
		}
		if (idxCurrent < 0) {
			if (LoggingService.getDefaultLogger().isLoggingWarning()) {
				LoggingService.getDefaultLogger().logWarning(this,"Stato corrente non riconosciuto [ "+currentStatus+" ] ");
			}
			return true;
		}
			
		if (idxUpdate < idxCurrent) {
			if (LoggingService.getDefaultLogger().isLoggingWarning()) {
				LoggingService.getDefaultLogger().logWarning(this,"Ricevuto un aggiornamento [ "+updateStatus+" ] di stato antecedente a quello corrente [ "+currentStatus+" ] ");

			}
			return false;
		}
		return true;
	}
	/**
	 * Lista ordinata dei valori del campo ORDER_STATUS_ID da rispettare progressivamente
	 */
	public static final String[] orderStatusCorrectSequence = {
		"WAI",
		"ACS",
		"RJB",
		"ACM",
		"RJM",
		"PND",
		"PEX",
		"NEX",
		"TEX",
	};
	


	/**
	 * ID per il campo ORDER_STATUS_ID
	 */
	public static final String NID_ORDER_STATUS_ID = "409";

	/**
	 * -1 means not looked up yet and -2 means the column is missing. The value is cached once per
	 * validator, so later calls with another table get the first table's index.
	 */
	byte orderStatusIdIndex = -1;

	/**
	 * @return recupero dell'indice del campo ORDER_STATUS_ID
	 */
	public byte getOrderStatusIdIndex(DataTable dataTable) {
		if (orderStatusIdIndex == -1 && dataTable != null) {
			orderStatusIdIndex = dataTable.getTableMetaData().getColumnIndex(NID_ORDER_STATUS_ID);
			if (orderStatusIdIndex < 0) // evito in futuro di fare # chiamate inutili
				orderStatusIdIndex = -2;
		}
		return orderStatusIdIndex;
	}
}
