/*
 * Gives background colours for a JTable, per row and column or per row alone.
 */
package it.milevo.app.redux.util;

import java.awt.Color;

import javax.swing.JTable;

public interface OptionRenderInterface {
  public Color getRowBackground(int row, int column, JTable table);
  public Color getVerticalBackground(int row, JTable table);
}
