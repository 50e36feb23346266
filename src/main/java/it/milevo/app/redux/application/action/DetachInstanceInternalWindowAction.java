/*
 * Shows a given internal frame, or builds the alarm window when none is given. With a frame, if
 * the windows manager holds no windows of class cl, the frame is reopened, added to the desktop,
 * and placed from windowInfo's position and size or in cascade. Otherwise it is only de-iconified.
 * Either way it is shown, packed and iconified again if windowInfo says so. With null, only
 * AllarmConditionWindow is handled: the first registered one is reused or a new one is built from
 * the initialization alarm info, and any other class returns null.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.AllarmConditionWindow;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.WindowInfo;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JInternalFrame;

public class DetachInstanceInternalWindowAction extends ActionTemplate {
	
	protected WindowInfo windowInfo;
	protected Application application;
	protected Class cl;
	
	public DetachInstanceInternalWindowAction(
			String actionName, 
			Application appl, 
			WindowInfo windowInfo,
			Class cl ) {
		super( actionName, appl );
		this.application = appl;
		this.windowInfo = windowInfo;
		this.cl = cl;
	}
	
	public void actionPerformed( ActionEvent event ) {
		perform(null);
	}
	
	public JInternalFrame perform(JInternalFrame window) {
		if (window!=null) {
			Vector windos = application.getWindowsManager().getWindowByClass( cl.getName() );
			//APRO
			if ( windos == null || windos.size() == 0 ) {
				try {
					window.setClosed( false );
					window.setIcon( false );
				}catch( Exception e ) {
					e.printStackTrace();
				}
				application.getDesktopPane().add( window );
				if ( windowInfo != null ) {
					application.getWindowsManager().locate( window, windowInfo.getX(), windowInfo.getY() );
					// The preferred size is set before pack, so pack sizes the frame to the saved
					// dimension instead of its content's default.
					window.setPreferredSize(windowInfo.getDimension());
					window.show();
					window.pack();
				} else {
					application.getWindowsManager().locateCascade( window );
				}
			}
			//ATTIVO
			else{
				if ( window.isIcon() ) {
					try {
						window.setIcon( false );
						
					}catch( Exception ex ) {
						ex.printStackTrace();
					}
				}
				
				
			}
			window.show();
			window.pack();
			if ( windowInfo != null && windowInfo.IsIcon() ) {
				try {
					window.setIcon( true );
				}catch( Exception ex ) {
					ex.printStackTrace();
				}
			}
		} else {	
			// no window given: only the alarm window is created or reused here
			Vector<JInternalFrame> windos = application.getWindowsManager().getWindowByClass( cl.getName() );
			if ( cl == AllarmConditionWindow.class ) {
				if ( windos == null || windos.size() == 0 ) {
					window =  new AllarmConditionWindow(
							application,
							application.getInitializationInfo().getAllarmsInfo()
					);
				} else {
					window = ( AllarmConditionWindow )windos.elementAt( 0 );
				}
			} 
		}
		return window;
	}
	
}
