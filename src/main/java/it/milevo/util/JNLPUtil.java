/*
 * Opens URLs through the JNLP BasicService and uses reflection to bring up a Java Web Start
 * console window. showURL(String) parses the text and hands off to showURL(URL), which returns
 * false rather than throwing when the lookup or showDocument fails. showNewConsole first tries to
 * create one console class directly. If that fails, it goes through a console controller, creating
 * and registering a console window when the controller has none. The isJava15 flag records which
 * path succeeded so the matching show call is used, and every failure is logged before returning.
 */
package it.milevo.util;

import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;

public class JNLPUtil {

	/**
	 * Show an URL (bring up a broswer)
	 * @param url
	 */
	public static boolean showURL(String url) throws MalformedURLException {
		// A malformed string throws MalformedURLException to the caller before any service lookup
		// happens.
		return showURL (new URL(url));
	}
	
	/**
	 * show a URL (bring up a browser) 
	 * @param url
	 */
	public static boolean showURL(URL url) {
		try
		{
			BasicService bs = 
				(BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
			return (bs.showDocument(url));
		}
		catch (Exception err)
		{
			return (false);
		}
		catch (Error err)
		{
		    // Errors, such as a class linkage failure, also end as false instead of propagating.
		    return (false);
		}
	}
	
	public static void showNewConsole()
    {
    	// Always true here, so setshowConsole below always receives Boolean.TRUE.
    	boolean showConsole = true;
    	
    	boolean isJava15 = false;	
    	
        Object console = null;
    	
        
    	// console was just set to null, so this branch always runs.
    	if (console == null)
        {
    		try {
            	console = Class.forName(
            			"com.sun.javaws.ui.console.Console").newInstance();
    		}
    		catch (Throwable e) {
    			try{
    				
    	        	Object consoleController = Class.forName(
                			"com.sun.javaws.util.JavawsConsoleController").getMethod("getInstance", null).invoke(console, null);
    	        	System.out.println("=====>"+consoleController);
                	console = consoleController.getClass().getMethod("getConsole",null).invoke(consoleController,null);
               		// With no console yet, a new window is built around the controller and set
               		// back on it, so later getConsole calls return the same window.
               		if (console==null){
                   		console = Class.forName(
               				"com.sun.deploy.util.ConsoleWindow").getConstructor(Class.forName("com.sun.deploy.util.ConsoleController")).newInstance(consoleController);
                   		consoleController.getClass().getMethod("setConsole", Class.forName("com.sun.deploy.util.ConsoleWindow")).invoke(consoleController, console) ;
               		}
    	        	System.out.println("====>"+console);
                	isJava15=true;
        	
        		}
        		catch (Throwable e1) {
        			LoggingService.getDefaultLogger().logError(JNLPUtil.class, "Err getting console (1.4 or 1.5)");
        			LoggingService.getDefaultLogger().logError(JNLPUtil.class,e1);
            		// Failure of both creation paths ends the method without showing anything.
            		return;
        		}
    		}	
        }
        
        if (console != null)
        {
    		// The directly created console needs visibility switched on before show is called with
    		// a window title.
    		if (!isJava15)
    		{
    			try {
    			    Method setShowMethod = console.getClass().getMethod("setshowConsole",
    			        new Class[] { boolean.class });
    			    Method showMethod = console.getClass().getMethod("show",
    			        new Class[] { String.class });
    			    setShowMethod.invoke(console,
    			        new Object[] { (showConsole ? Boolean.TRUE : Boolean.FALSE )});
    			    showMethod.invoke(console, new Object[] { "Milevo Console" });
    			}
    			catch (Throwable e) {
    				LoggingService.getDefaultLogger().logError(JNLPUtil.class, "Err setting console 1.4");
    				LoggingService.getDefaultLogger().logError(JNLPUtil.class,e);
    				return;
    			}
    		}
    		else
    		{
    			try {
    				System.out.println("==============================>"+console);
    			    // Null parameter types select the no-argument show of the controller's
    			    // console.
    			    Method showMethod = console.getClass().getMethod("show",
    			        null);
    			    System.out.println("showingggg???");
    			    showMethod.invoke(console, null);
    			}
    			catch (Throwable e) {
    				LoggingService.getDefaultLogger().logError(JNLPUtil.class, "Err setting console 1.5");
    				LoggingService.getDefaultLogger().logError(JNLPUtil.class,e);
    				return;
    			}
    		}
        }
        
    }
	 
}
