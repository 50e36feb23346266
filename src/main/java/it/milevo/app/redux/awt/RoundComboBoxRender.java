/*
 * A list cell renderer that reuses one opaque label for every cell, and tells its RoundLabelUI the
 * cell index so the UI can pick the shape for that cell. Colours and font follow the list's
 * selection state on each call.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.RoundLabelUI;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer delle RoundComboBox: un'etichetta con RoundLabelUI, che dipinge arrotondata la voce
 * mostrata nella combo chiusa (indice -1) e rettangolari le voci della lista.
 */
public class RoundComboBoxRender extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	protected RoundLabelUI roundLableUI;

	public RoundComboBoxRender() {
		super();
		// The label must be opaque, or the selection background would not be filled.
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 2));
		roundLableUI = new RoundLabelUI();
		setUI(roundLableUI);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setFont(list.getFont());
		// An Icon value is shown as an icon with no text. Any other value is shown as text, and
		// null gives an empty label.
		if (value instanceof Icon) {
			setIcon((Icon) value);
			setText("");
		} else {
			setIcon(null);
			setText((value == null) ? "" : value.toString());
		}
		// The index must be set on every call because the same label renders every cell. It is -1
		// for the value shown in the closed combo.
		roundLableUI.setCurrentIndex(index);
		return this;
	}
}
