/*
 * Factory contract for styled Swing controls: implementations build combo boxes, buttons and
 * scroll bars from given colours, fonts and ranges, and recolour existing combos and scroll bars.
 */
package it.milevo.app.charting.application;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;

public interface GraphicInterface {
	
	public JComboBox createCombo(Color color, Object[] values);
	public void setComboColor(JComboBox combo, Color color);
	public JButton createButton(Font font, String name, Color color);
	public JScrollBar createScrollBar(Color color, Color barColor, int type);
	public JScrollBar createScrollBar(Color color, Color barColor, int fType, int xVal, int val, int min, int max);
	public void changeColor(JScrollBar jsb, Color color, Color barColor);

}
