/*
 * Opens the help URL from the application, first through JNLPUtil.showURL and, when that returns
 * false, through BrowserLauncher. Any failure shows an error dialog with the URL and is logged.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class HelpAction extends ActionTemplate {
	
	public HelpAction(String name, Application appl, boolean registerKey) {
		super(name,appl);
		if(registerKey) {
			// Key code 112 with no modifiers, active while focus is anywhere inside the
			// application component.
			keyStroke=KeyStroke.getKeyStroke(112,0);
			appl.registerKeyboardAction(this,keyStroke,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		String helpUrl=application.getHelpUrl();
		LoggingService.getDefaultLogger().logDebug(this,"HELP url : " + helpUrl);
		try {
			// A false result means the JNLP route did not open the page, so the browser launcher
			// is tried instead.
			if(!JNLPUtil.showURL(helpUrl)) {
				try {
					BrowserLauncher.openURL(helpUrl);
				} catch (Exception ioe) {
					application.showMessageDialog("Impossibile avviare il browser: \n" + application.getHelpUrl(),
					"Errore!");
					LoggingService.getDefaultLogger().logError(this,ioe);
				}
			}		
		} catch (MalformedURLException me) {
			application.showMessageDialog("Impossibile avviare il browser: \n" + application.getHelpUrl(),
			"Errore!");
			LoggingService.getDefaultLogger().logError(this,me);
		}
	}
}
