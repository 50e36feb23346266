/*
 * Abstract Swing panel base for content hosted in internal windows: subclasses must supply size,
 * title, parameters, help name, close and instrument-drop handling. Linking, layout and column
 * hooks default to doing nothing or returning null.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.InternalWindowDropTarget;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;

public abstract class ExtractPanel extends JPanel {

	public abstract Dimension getDimension();
	public abstract void onClose();

	public abstract String getTitle();

	public abstract String getParameters();

	public abstract String getHelpName();
	
	public String getColumnsName(){
		return null;
	}

	public String getColumnsSize(){
		return null;
	}

	public abstract void addItem(String instrumentId);
	

	public abstract boolean reloadGraphics();
	public abstract void setHighlighterEnabled(boolean withColor, boolean enable);

	public void linkWindow(Color color){ }
	
	public void undoLinkWindow() { }
	
	public void reloadTableFormat() { }
	
	public void changeTabStatus(int status){ }
	
	public void addLinkedWindow(InternalWindowDropTarget intDrop){ }
	
	/**
	 * The default returns null; panels that support linked windows override it.
	 */
	public Vector getLinkedWindow(){
		return null;
	}
	
	public Color getLinkColor(){
		return null;
	}
	
	public void reloadLayout(){}

}
