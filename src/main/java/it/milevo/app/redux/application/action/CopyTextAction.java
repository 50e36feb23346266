/*
 * Plain-text counterpart bound to Ctrl+C: CopyTable and FreezeTable invokers of the popup both get
 * copyTextSelectionToClipBoard, and any other invoker is ignored.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.FreezeTable;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class CopyTextAction extends ActionTemplate {
	
	protected JPopupMenu popup;
	
	public CopyTextAction( JPopupMenu popup,Application appl) {
		super( "Copia Testo", appl );
		this.popup=popup;
		// The displayed label is replaced at once with the localized resource string, while name
		// and getName keep the fixed constructor value.
		setName(application.getResourceString("COPY_TEXT_LABEL"));
		keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_C, InputEvent.CTRL_MASK  );
	}
	

	
	public void actionPerformed( ActionEvent e ) {
		if (popup.getInvoker() instanceof CopyTable) {
			CopyTable table=(CopyTable)popup.getInvoker();
			table.getSelectedColumn();
			table.getSelectedRow();
			table.copyTextSelectionToClipBoard();			
		} else if (popup.getInvoker() instanceof FreezeTable) {
			FreezeTable table=(FreezeTable)popup.getInvoker();
			table.getSelectedColumn();
			table.getSelectedRow();
			table.copyTextSelectionToClipBoard();
		} 
	}
	
	
}
