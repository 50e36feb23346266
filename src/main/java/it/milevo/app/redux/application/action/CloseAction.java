/*
 * Closes one internal frame: an InternalWindow closes itself through setClosed(true), where any
 * exception is printed and the frame is not closed, while any other frame is handed to the windows
 * manager.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;

import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;

public class CloseAction extends ActionTemplate {

	JInternalFrame frame;
	
	public CloseAction( String name, Application appl, JInternalFrame frame ) {
		super( name, appl );
		this.frame = frame;
	}
	
	public void actionPerformed( ActionEvent e ) {
		if(frame instanceof InternalWindow){
			try {
				((InternalWindow)frame).setClosed( true );
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}
		}else{
			application.getWindowsManager().close( frame );
		}
		
	}
	
	
}
