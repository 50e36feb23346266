/*
 * Declares a selectable, appendable list of items, backed by the Swing component that getComponent
 * returns.
 */
package it.milevo.app.redux.util;

import javax.swing.JComponent;

public interface AccountI {
	public void setSelectedItem(Object o);
	public Object getSelectedItem();
	public int getSelectedIndex();
	public int getItemCount();
	public void addItem(Object o);
	public JComponent getComponent();
}
