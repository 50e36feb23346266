/*
 * A table cell editor that shows a SpinNumberField. Each time a cell opens, it loads the cell's
 * number and asks addictional for that row and column's arrow step and dynamic tick decoder. An
 * action on the inner field stops editing, and the table then reads the number back through
 * getCellEditorValue.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.util.SpinNumberAddictionalI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor di cella numerico con le frecce di uno SpinNumberField. Il passo delle frecce e il
 * decodificatore dei tick dinamici della riga in modifica vengono chiesti a addictional.
 */
public class SpinNumberCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	protected SpinNumberField spinField;

	protected SpinNumberAddictionalI addictional;

	public SpinNumberCellEditor(SpinNumberField spinField, SpinNumberAddictionalI addictional) {
		this.spinField = spinField;
		this.addictional = addictional;
		// An action on the inner field, such as pressing Enter in a text field, commits the edit.
		spinField.field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		// Values that are not Numbers leave the field empty.
		spinField.field.setNumber(value instanceof Number ? (Number) value : null);
		if (addictional != null) {
			Number increment = addictional.getSpinAddictionalNumber(row, column);
			// A null increment keeps whatever step the field already had, possibly one from a
			// previously edited cell.
			if (increment != null)
				spinField.setIncrement(increment);
			spinField.dynamicTickDecoder = addictional.getDynamicTickDecoder(row, column);
			// dinIncrement is cleared on every open so its value from a previous cell is not
			// reused.
			spinField.dinIncrement = null;
		}
		return spinField;
	}

	public Object getCellEditorValue() {
		// This may be null when the field holds no number.
		return spinField.field.getNumber();
	}
}
