/*
 * Copies from whichever table opened the given popup menu, bound to Ctrl+Shift+C. A CopyTable
 * invoker copies either its first row or its current selection, depending on the flag fixed at
 * construction. A FreezeTable invoker always copies its text selection, and any other invoker is
 * ignored.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.FreezeTable;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class CopyLinkAction extends ActionTemplate {
	
	protected JPopupMenu popup;
	protected boolean firstRow=false;
	
	/**
	 * This form leaves firstRow false, so it copies the selection.
	 */
	public CopyLinkAction( JPopupMenu popup) {
		super( "DDE", null );
		this.popup=popup;
		keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_C, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK );
	}
	
	public CopyLinkAction( JPopupMenu popup, boolean oneRow ) {
		super( "DDE", null );
		firstRow = oneRow;
		this.popup=popup;
		keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_C, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK );
	}
	
	public void actionPerformed( ActionEvent e ) {
		// getInvoker is the component the popup was last shown on, so the action follows the table
		// that opened the menu.
		if (popup.getInvoker() instanceof CopyTable) {
			CopyTable table=(CopyTable)popup.getInvoker();
			if ( firstRow ) {
				table.copyFirstRowToClipBoard();
			} else {
				table.getSelectedColumn();
				table.getSelectedRow();
				table.copySelectionToClipBoard();
			}
		} else if (popup.getInvoker() instanceof FreezeTable) {
			FreezeTable table=(FreezeTable)popup.getInvoker();
			table.getSelectedColumn();
			table.getSelectedRow();
			table.copyTextSelectionToClipBoard();
		} 
	}
	
	
}
