/*
 * Brings forward the single window whose nid is -4, or creates it when none exists.
 * actionPerformed merges the window manager's ExtractWindow list with its external child frames
 * and scans them for that nid. It restores or raises the first match it finds. Only when the scan
 * finds nothing does it build a detached ExtractWindow through DetachSingleInternalWindowAction,
 * placed at the stored point and given the caption flag.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ExternalFrameDropTarget;
import it.milevo.app.redux.application.ExtractWindow;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JFrame;

public class IWTickerAction extends ActionTemplate {

	/**
	 * Handed to the new window as the text "true" or "false" inside its constructor arguments.
	 */
	protected boolean iscaption;
	
	/**
	 * Location given to the detach action when a new window has to be created; it may be null.
	 */
	protected Point point;
	
	public IWTickerAction(String libelle, Application appl, boolean iscaption, Point p) {
		super(libelle,appl);
		this.iscaption=iscaption;
		point=p;
		}

	
	public void actionPerformed(ActionEvent event) {
		

		Vector windows =	application.getWindowsManager().getWindowByClass(ExtractWindow.class.getName());
		Vector externalWindows= application.getWindowsManager().getChildren();
		
		if (externalWindows != null) {
			for (int i=0; i<externalWindows.size(); i++) 
				windows.add(externalWindows.elementAt(i));
		}
		
		int num =0;
		int nid=0;
		
		// The num==0 test ends the scan at the first match, so at most one window is restored per
		// call.
		for (int i=0; i< windows.size() && num==0; i++) {

			if (windows.elementAt(i) instanceof ExtractWindow)
				nid = ((ExtractWindow) windows.elementAt(i)).getNid();
			else if (windows.elementAt(i) instanceof ExternalFrameDropTarget)
				nid = ((ExternalFrameDropTarget) windows.elementAt(i)).getNid();
			
			if (nid==-4) {

				num++;

				if (windows.elementAt(i) instanceof ExtractWindow) {

					ExtractWindow window= (ExtractWindow) windows.elementAt(i);

					if (window.isIcon()) {

						try {
							window.setIcon(false);
						} catch (PropertyVetoException e1) {
							e1.printStackTrace();
						}

					} 

				} else if (windows.elementAt(i) instanceof ExternalFrameDropTarget) {
					
					
					ExternalFrameDropTarget window = (ExternalFrameDropTarget) windows.elementAt(i);
					
					int state =window.getExtendedState();
					
					// An iconified external frame is restored to normal; one that is already
					// visible is only raised.
					if (state==JFrame.ICONIFIED)
						window.setExtendedState(JFrame.NORMAL);
					else window.toFront();
					
					}
					
					
			}


		}

		if (num==0) {

			DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction("IWTicker", application, ExtractWindow.class, null);


			// Constructor arguments, in order: the application, the IWTICKER_NID constant, a
			// one-element array with the caption flag as text, then two nulls.
			detachAction.setConstructorParameters(new Object[]{application, new Integer(ExtractWindow.IWTICKER_NID), new Object[]{iscaption+""}, null, null});
			detachAction.setPoint(point);
			detachAction.actionPerformed(null);
		

		
		}

	}

}
