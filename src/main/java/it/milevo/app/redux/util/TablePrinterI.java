/*
 * Supplies two JTable instances: the value and the freeze value.
 */
package it.milevo.app.redux.util;

import javax.swing.JTable;

public interface TablePrinterI {
	public JTable getValue();
	public JTable getFreezeValue();
}
