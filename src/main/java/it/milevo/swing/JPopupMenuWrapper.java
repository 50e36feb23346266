package it.milevo.swing;

import java.awt.Graphics;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

// Lega un JPopupMenu a un JMenu aggiunto a un JPopupMenuX tramite JPopupMenuX.add

public abstract class JPopupMenuWrapper {
	
	/**
	 * These three fields are set by JPopupMenuX.add. show() needs owner to be set.
	 */
	JPopupMenuX owner;
	JMenu menu;
	JMenuItem menuItem;
	
	public abstract JPopupMenu getJPopupMenu();
	public boolean isVisible(){
		return getJPopupMenu().isVisible();
	}

	public void show() {
		owner.showJPopupMenu(this);
	}

	public void update(Graphics g) {
		getJPopupMenu().update(g);
	}
	
	public void paint(Graphics g) {
		getJPopupMenu().paint(g);
	}
	
}
