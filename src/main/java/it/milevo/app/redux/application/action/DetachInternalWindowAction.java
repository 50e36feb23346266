/*
 * Builds a Swing internal frame of a target class by reflection and places it on the application
 * desktop. The constructor can bind a keystroke to this action through the application's input and
 * action maps. It also resolves the constructor parameter types, either as given or from a static
 * getConstructorParamClasses method on the target. perform() reuses and refreshes a cached
 * instance when one is pooled; otherwise it fills missing arguments from a static
 * getDefaultParameters, with the application in every Application-typed slot, and calls the
 * matching constructor. DetachRunnable then places the frame using point, localeOnCenter,
 * ownerWindow and windowInfo, which callers set through the setters before performing.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.FCOrderEntryWindow;
import it.milevo.app.redux.application.ITChartWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.VerticalMatrixWindow;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.util.Refreshable;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class DetachInternalWindowAction extends ActionTemplate {
	
	/**
	 * Class to instantiate; the result is cast to JInternalFrame, and it needs a public
	 * constructor matching constructorParamClasses.
	 */
	protected Class classFrame;
	
	/**
	 * Arguments for the constructor; when null at the first perform they are filled from
	 * getDefaultParameters and then kept, so later calls reuse the same array.
	 */
	protected Object[] constructorParameters;  
	
	protected Class[] constructorParamClasses;
	
	/**
	 * Saved layout used by DetachRunnable for placement, linked windows, iconified state and, with
	 * hideHeader, the restored size.
	 */
	protected WindowInfo windowInfo;
	
	/**
	 * Desired location; when null, the first created InternalWindow's own getLocationPoint is
	 * stored here and reused by later calls.
	 */
	protected Point point;
	
	protected boolean hideHeader=false;
	
	// se non è null, è il parent di questa finestra. 
	protected InternalWindow ownerWindow;
	
	/**
	 * Centers the frame when point is unusable, and then skips owner linking and windowInfo
	 * placement.
	 */
	protected boolean localeOnCenter=false;
	
	protected boolean alwaysOnDispachThread=true;

	/**
	 * Pool of prebuilt windows; each element must also be a JInternalFrame, and perform takes them
	 * from the front.
	 */
	protected Vector<Refreshable> chachedInstance;

	public DetachInternalWindowAction(String actionName, Application appl,Class target,Class[] constParamsClasses) {
		this(actionName,appl,target,constParamsClasses,-1,-1,null);
	}
	
	public DetachInternalWindowAction(String actionName, Application appl,Class target,Class[] constParamsClasses,InternalWindow owner) {
		this(actionName,appl,target,constParamsClasses,-1,-1,owner);
	}

	
	public DetachInternalWindowAction(String actionName, Application appl,Class target,Class[] constParamsClasses,int keybordKey,int modificator) {
		this(actionName,appl,target,constParamsClasses,keybordKey,modificator,null);
	}

	/**
	 * A negative keybordKey registers no shortcut; the shorter constructors pass -1. When
	 * constParamsClasses is null, the types come from the target's static
	 * getConstructorParamClasses, and on any reflective failure the trace is printed and the field
	 * stays null.
	 */
	public DetachInternalWindowAction(String actionName, Application appl,Class target,Class[] constParamsClasses,int keybordKey,int modificator,InternalWindow owner) {
		super(actionName,appl);
		
		this.ownerWindow=owner;
		if(keybordKey >= 0) {
			keyStroke=KeyStroke.getKeyStroke(keybordKey,modificator);
			appl.getInputMap().put(keyStroke,actionName);
			appl.getActionMap().put(actionName,this);
		}
		classFrame=target;
		if(constParamsClasses==null) {
			try {
				Method method=classFrame.getMethod("getConstructorParamClasses",null);
				constructorParamClasses=(Class[]) method.invoke(classFrame,null);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		else {
			constructorParamClasses=constParamsClasses;
		}
	}
		
	public void actionPerformed(ActionEvent event) {		
		perform();
	}
	
	public JInternalFrame perform() {		
		JInternalFrame window=null;
		window=null;
		// A pooled window is removed so it is handed out only once, and refreshMe updates it
		// instead of building a new one.
		if(chachedInstance != null && chachedInstance.size()>0){
			window = (JInternalFrame) chachedInstance.remove(0);
			((Refreshable)window).refreshMe();
		}

		if(window == null){
			try {
				// Example: with types {Application.class, String.class}, slot 0 of the default
				// array is replaced by this application and slot 1 keeps its default.
				if(constructorParameters == null) {
					Method method=classFrame.getMethod("getDefaultParameters",null);
					constructorParameters=(Object[]) method.invoke(classFrame,null);
					for (int i = 0; i < constructorParamClasses.length; i++) {
						if(constructorParamClasses[i] == Application.class) {
							constructorParameters[i] = application;
						}
					}
				}
				// Reflective failures are only printed, leaving window null, so perform then
				// returns null and places nothing.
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
		}
		if(window != null) {
			DetachRunnable runnable=new DetachRunnable(window);
			// On the event dispatch thread the frame is placed before perform returns; from any
			// other thread placement is queued, so the caller may get the frame before it is
			// located.
			if(SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			}
			else {
				SwingUtilities.invokeLater(runnable);
			}
		}		
		return window;
	}
	
	public class DetachRunnable implements Runnable {
		JInternalFrame myWindow=null;
		boolean iscache = false;
		public DetachRunnable(JInternalFrame window) {			
			myWindow=window;
		}
		
		public void run() {
			if(point == null) {
				if(myWindow instanceof InternalWindow) {
					point=((InternalWindow)myWindow).getLocationPoint();							
				}
			}	
			
			// Only a point inside the external frame is used; x is clamped, e.g. x=900, scroller
			// width 1000, frame width 300 gives min(900,700)=700, and a 1200-wide frame gives
			// max(0,-200)=0.
			if(point != null && application.getExternalFrame().contains(point)){
				// beside its owner, but moved left by what it would pass the desktop's visible area
				application.locateToPointInternalWindow(myWindow,new Point(Math.max(0, Math.min(point.x, application.getScrollerSize().width - myWindow.getWidth())), point.y));
			}
			else if(localeOnCenter){	
				application.locateOnCenterInternalWindow(myWindow);
			}
			else{	
				// Linking happens only on this default path; the frame must implement
				// InternalWindowDropTarget, joins the owner's linked windows and takes its link
				// color.
				if(ownerWindow != null) {
					ownerWindow.addLinkedWindow((InternalWindowDropTarget) myWindow);
					((InternalWindowDropTarget) myWindow).linkWindow(ownerWindow.getLinkColor());
				}
				application.locateInternalWindow(myWindow,windowInfo);
				// Linked windows saved with this layout are reopened with this frame, cast to
				// InternalWindow, as their parent.
				if(windowInfo != null && windowInfo.getLinkedWindows() != null){
					application.detachLinkedWindows(windowInfo.getLinkedWindows(),(InternalWindow)myWindow);
				}
				
				if(myWindow instanceof ITChartWindow) {
					((ITChartWindow)myWindow).init();
				}

				// An already iconified frame is first restored, so setIcon(true) always starts
				// from a non-iconified frame.
				if(windowInfo != null && windowInfo.IsIcon()){
					try {
						if(myWindow.isIcon()){
							myWindow.setIcon(false);
						}
						myWindow.setIcon(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			// Only VerticalMatrixWindow and FCOrderEntryWindow are handled; each header call is
			// made only when the book info says that header is not shown, and the size is then
			// reset to the saved dimension.
			if(hideHeader && myWindow != null) {
				if (myWindow instanceof VerticalMatrixWindow) {
					BookVerticalInfo bookVerticalInfo = ((VerticalMatrixWindow)myWindow).getBookVerticalInfo();
					if (bookVerticalInfo != null && !bookVerticalInfo.getShowContractHeader()) {
						((VerticalMatrixWindow)myWindow).addRemoveContractHeader();
					}
					if(windowInfo != null) {
						myWindow.setSize(windowInfo.getDimension());
					}
				} else if(myWindow instanceof FCOrderEntryWindow) {
					BookFcInfo bookFCInfo = ((FCOrderEntryWindow)myWindow).getBookFcInfo();
					if (bookFCInfo != null && !bookFCInfo.getShowContractHeader()) {
						((FCOrderEntryWindow)myWindow).addRemoveContractHeader();
					}
					if (bookFCInfo != null && !bookFCInfo.getShowBookHeader()) {
						((FCOrderEntryWindow)myWindow).addRemoveBookHeader();
					}
					if(windowInfo != null) {
						myWindow.setSize(windowInfo.getDimension());						
					}
				}	
			}
		}

		public void setIscache(boolean status){
			this.iscache = status;
		}
	}
	
	public WindowInfo getWindowInfo() {
		return windowInfo;
	}

	public void setWindowInfo(WindowInfo windowInfo) {
		this.windowInfo = windowInfo;
	}

	public Object[] getConstructorParameters() {
		return constructorParameters;
	}

	public void setConstructorParameters(Object[] parameters) {
		constructorParameters = parameters;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public boolean isLocaleOnCenter() {
		return localeOnCenter;
	}

	public void setLocaleOnCenter(boolean localeOnCenter) {
		this.localeOnCenter = localeOnCenter;
	}

	public boolean isAlwaysOnDispachThread() {
		return alwaysOnDispachThread;
	}

	public void setAlwaysOnDispachThread(boolean alwaysOnDispachThread) {
		this.alwaysOnDispachThread = alwaysOnDispachThread;
	}

	public boolean isHideHeader() {
		return hideHeader;
	}

	public void setHideHeader(boolean hideHeader) {
		this.hideHeader = hideHeader;
	}

	public Vector<Refreshable> getChachedInstance() {
		return chachedInstance;
	}

	public void setChachedInstance(Vector<Refreshable> chachedInstance) {
		this.chachedInstance = chachedInstance;
	}	

}
