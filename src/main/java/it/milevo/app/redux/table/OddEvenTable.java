/*
 * Odd-row color accessors; FreezeTable's row renderer casts its table to this type.
 */
package it.milevo.app.redux.table;

import java.awt.Color;

public interface OddEvenTable {
	public Color getOddBgRowColor();
	public void setOddBgRowColor(Color c);
	public Color getOddFgRowColor();
	public void setOddFgRowColor(Color c);
}
