/*
 * Builds a margin summary from a dictionary of results. The three dispo numbers are cast straight
 * across. The portfolio and order arrays of row dictionaries are each copied into a table of
 * nine-column rows with the same layout. A null dictionary leaves every field null, while the
 * no-argument constructor sets the three numbers to zero but leaves both tables null. The account
 * info comes only through its setter.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;

import java.util.Dictionary;

public class MarginsSummary {
	/**
	 * Keys of the top-level dictionary read by the constructor.
	 */
	public static final String PORTAFOGLIO_KEY = "OUT_CUR_PORT";
	public static final String ORDERS_KEY = "OUT_CUR_ORD";
	public static final String DISPO_OPER_KEY = "OUT_DISPO_OPER";
	public static final String DISPO_OVERNIGHT_KEY = "OUT_DISPO_OVERNIGHT";
	public static final String LIMITE_DISPO_KEY = "OUT_LIMITE_DISPO";

	/**
	 * Keys of each row dictionary, listed in the column order 0 to 8 that they are copied into.
	 */
	public static final String ID_INSTRUMENT_KEY = "ID_INSTRUMENT";
	public static final String NAME_KEY = "NAME";
	public static final String QUANTITY_KEY = "QUANTITY";
	public static final String PMC_KEY = "PMC";
	public static final String PMC_RETT_KEY = "PMC_RETT";
	public static final String MARGINI_KEY = "MARGINI";
	public static final String MARGINI_OVERNIGHT_KEY = "MARGINI_OVERNIGHT";
	public static final String CAMBIO_KEY = "CAMBIO";
	public static final String PL_TEORICO_KEY = "PL_TEORICO";

	protected ArrayTableData portafoglio;
	protected ArrayTableData orders;
	
	protected Number dispoOper;
	protected Number dispoOvernight;
	protected Number limiteDispo;
	
	protected AccountInfo accountInfo;
	
	/**
	 * Each key must hold the type it is cast to below, or a ClassCastException is thrown; an
	 * absent key yields null.
	 */
	public MarginsSummary(Dictionary<String, Object> data) {

		if (data != null) {

			dispoOper = (Number) data.get(DISPO_OPER_KEY);
			dispoOvernight = (Number) data.get(DISPO_OVERNIGHT_KEY);
			limiteDispo = (Number) data.get(LIMITE_DISPO_KEY);

			Dictionary<String, Object>[] port = (Dictionary<String, Object>[]) data.get(PORTAFOGLIO_KEY);
			Dictionary<String, Object>[] ord = (Dictionary<String, Object>[]) data.get(ORDERS_KEY);

			// Reused for the orders table only after the portfolio table has taken its own array,
			// so the later reassignment leaves the portfolio rows untouched.
			ArrayData[] array = null;
			// A missing or zero-length array still gives an empty table, so getPortafoglio is
			// non-null whenever data was non-null.
			if (port == null || port.length == 0) {
				portafoglio = new ArrayTableData(28, new ArrayData[0]);
			} else {
				array = new ArrayData[port.length];
				for (int i = 0; i < port.length; i++) {
					// Nine slots, one per row key. For example, a row with ID_INSTRUMENT 42 and
					// NAME X gives slot 0 the text 42 and slot 1 the value X, and an absent key
					// passes null to setFieldValue.
					array[i] = new ArrayData(28, new Object[9]);
					{
						// numeric instrument ids are stored as strings
						Object id = port[i].get(ID_INSTRUMENT_KEY);
						if (id instanceof Number && id != null) id = id.toString();
						array[i].setFieldValue(0, id);
					}
					array[i].setFieldValue(1, port[i].get(NAME_KEY));
					array[i].setFieldValue(2, port[i].get(QUANTITY_KEY));
					array[i].setFieldValue(3, port[i].get(PMC_KEY));
					array[i].setFieldValue(4, port[i].get(PMC_RETT_KEY));
					array[i].setFieldValue(5, port[i].get(MARGINI_KEY));
					array[i].setFieldValue(6, port[i].get(MARGINI_OVERNIGHT_KEY));
					array[i].setFieldValue(7, port[i].get(CAMBIO_KEY));
					array[i].setFieldValue(8, port[i].get(PL_TEORICO_KEY));
				}
				portafoglio = new ArrayTableData(28, array);
			}

			// Orders rows are built exactly like portfolio rows, with the same keys and column
			// positions.
			if (ord == null || ord.length == 0) {
				orders = new ArrayTableData(28, new ArrayData[0]);
			} else {
				array = new ArrayData[ord.length];
				for (int i = 0; i < ord.length; i++) {
					array[i] = new ArrayData(28, new Object[9]);
					{
						Object id = ord[i].get(ID_INSTRUMENT_KEY);
						if (id instanceof Number && id != null) id = id.toString();
						array[i].setFieldValue(0, id);
					}
					array[i].setFieldValue(1, ord[i].get(NAME_KEY));
					array[i].setFieldValue(2, ord[i].get(QUANTITY_KEY));
					array[i].setFieldValue(3, ord[i].get(PMC_KEY));
					array[i].setFieldValue(4, ord[i].get(PMC_RETT_KEY));
					array[i].setFieldValue(5, ord[i].get(MARGINI_KEY));
					array[i].setFieldValue(6, ord[i].get(MARGINI_OVERNIGHT_KEY));
					array[i].setFieldValue(7, ord[i].get(CAMBIO_KEY));
					array[i].setFieldValue(8, ord[i].get(PL_TEORICO_KEY));
				}
				orders = new ArrayTableData(28, array);
			}
		}
	}
	
	/**
	 * Defaults the three numbers to zero but leaves both tables and the account info null.
	 */
	public MarginsSummary() {
		this.dispoOper = new Double(0.0);
		this.dispoOvernight = new Double(0.0);
		this.limiteDispo = new Double(0.0);
	}

	public ArrayTableData getPortafoglio() {
		return portafoglio;
	}

	public void setPortafoglio(ArrayTableData portafoglio) {
		this.portafoglio = portafoglio;
	}

	public ArrayTableData getOrders() {
		return orders;
	}

	public void setOrders(ArrayTableData orders) {
		this.orders = orders;
	}

	public Number getDispoOper() {
		return dispoOper;
	}

	public void setDispoOper(Number dispoOper) {
		this.dispoOper = dispoOper;
	}

	public Number getDispoOvernight() {
		return dispoOvernight;
	}

	public void setDispoOvernight(Number dispoOvernight) {
		this.dispoOvernight = dispoOvernight;
	}

	public Number getLimiteDispo() {
		return limiteDispo;
	}

	public void setLimiteDispo(Number limiteDispo) {
		this.limiteDispo = limiteDispo;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}
	
	
}
