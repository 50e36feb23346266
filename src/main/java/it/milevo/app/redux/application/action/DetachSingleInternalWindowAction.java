/*
 * Keeps one window per target class, or per class and name: existing windows of classFrame are
 * looked up through the windows manager. A found window is de-iconified, shown and brought to
 * front; otherwise the parent builds a new one.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JInternalFrame;

public class DetachSingleInternalWindowAction extends DetachInternalWindowAction {

	/**
	 * When set, an existing window matches only if its component name equals this value.
	 */
	String windowName;
	
	public DetachSingleInternalWindowAction(String actionName, Application appl,Class target,Class[] constParamsClasses) {
		super(actionName,appl,target,constParamsClasses,-1,-1);
	}
	
	public DetachSingleInternalWindowAction(String actionName, Application appl,Class target,Class[] constParamsClasses,String windowName) {
		super(actionName,appl,target,constParamsClasses,-1,-1);
		this.windowName=windowName;
	}
	
	public DetachSingleInternalWindowAction(String actionName, Application appl,Class target,Class[] constParamsClasses,int keybordKey,int modificator) {
		super(actionName,appl,target,constParamsClasses,keybordKey,modificator);
	}
	
  	public void actionPerformed(ActionEvent event) {		
		perform();
	}

  	public JInternalFrame perform() {		
  		Vector<JInternalFrame> vect=application.getWindowsManager().getWindowByInstance(classFrame);
  		JInternalFrame f=null;
  		if(windowName != null) {
  			// The loop does not stop at a match, so when several windows share the name the last
  			// one is used.
  			for (int i = 0; vect != null && i < vect.size(); i++) {
  				if(vect.get(i).getName() != null && vect.get(i).getName().equals(windowName)) {
  					f=vect.get(i);
  				}
  			}
  		}
  		else {
  			// Without a name, the first window of the class is reused.
  			if(vect.size() != 0) {
  				f=vect.get(0);
  			}
  		}
  		if(f == null) {
  			f=super.perform();
  		}
  		else {
  			if(f.isIcon()) {
  				try {
  					f.setIcon(false);
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  			}
  			f.show();
  			f.moveToFront();
  		}
  		return f;
  	}
  	
}
