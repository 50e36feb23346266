/*
 * Creates a new internal frame by reflection each time, with no cache, adds it to the desktop
 * pane, and locates it at a point through the windows manager or centers it. The frame is given
 * its preferred size unless it is maximized, and it is then shown.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

public class DetachPointInternalWindowAction extends DetachInternalWindowAction {

    /**
     * Declared again here, so getPoint/setPoint in this class and DetachAtPointRunnable use this
     * field, not the parent's.
     */
    protected Point point;
  
    public DetachPointInternalWindowAction(String actionName, Application appl,Class target,Class[] constParamsClasses) {
		super(actionName,appl,target,constParamsClasses,-1,-1);
	}
	
    public void actionPerformed(ActionEvent event) {		
		perform();
	}

  	public JInternalFrame perform() {		
  		JInternalFrame window=null;
  		try {
  			// Missing arguments are filled as in the parent: defaults from the static
  			// getDefaultParameters, with this application in every Application-typed slot.
  			if(constructorParameters == null) {
  				Method method=classFrame.getMethod("getDefaultParameters",null);
  				constructorParameters=(Object[]) method.invoke(classFrame,null);
  				for (int i = 0; i < constructorParamClasses.length; i++) {
  					if(constructorParamClasses[i] == Application.class) {
  						constructorParameters[i] = application;
  					}
  				}  				  		
  			}
  			Constructor constructor=classFrame.getConstructor(constructorParamClasses);
  			window=(JInternalFrame) constructor.newInstance(constructorParameters);
  		} catch (SecurityException e) {
  			e.printStackTrace();
  		} catch (NoSuchMethodException e) {
  			e.printStackTrace();
  		} catch (InstantiationException e) {
  			e.printStackTrace();
  		} catch (InvocationTargetException e) {
  			e.printStackTrace();
  		} catch (IllegalArgumentException e) {
  			e.printStackTrace();
  		} catch (IllegalAccessException e) {
  			e.printStackTrace();
  		}
  		// Placement is queued with invokeLater on every thread, so the returned frame is not yet
  		// added, located or shown when perform returns.
  		DetachAtPointRunnable runnable=new DetachAtPointRunnable(window);
  		if(SwingUtilities.isEventDispatchThread()) {
  			SwingUtilities.invokeLater(runnable);
  		}
  		else {
  			SwingUtilities.invokeLater(runnable);
  		}
  		return window;
  	}
  	
  	public class DetachAtPointRunnable implements Runnable {
  		
		JInternalFrame myWindow;
		
  		public DetachAtPointRunnable(JInternalFrame window) {			
  			myWindow=window;
  		}
  		
  		public void run() {
  			application.getDesktopPane().add(myWindow);
  			// A point outside the external frame, or none at all, falls back to centering.
  			if(point != null && application.getExternalFrame().contains(point)){
  				application.getWindowsManager().locate(myWindow,point.x,point.y);
  			}
  			else{
  				application.getWindowsManager().locateOnCenter(myWindow);
  			}
  			if(!myWindow.isMaximum()) {
  				myWindow.setSize(myWindow.getPreferredSize());
  			}
  			myWindow.show();
  		}
  	}  	

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}	  	
}
