package it.milevo.app.redux.awt;

/**
 * Callback contract: implementers receive a code and its value through addItem.
 */
public interface OnToolTipItemSelected {
	public void addItem(String code, String value);
}
