/*
 * Opens the configuration of the watchlist named by this action as a ConfigurationWindow with
 * configuration "Watchlist" and data format "Stock", at the desktop origin.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.config.ConfigurationWindow;

import java.awt.Point;
import java.awt.event.ActionEvent;

public class ConfigureWatchlistAction extends ActionTemplate {
	
	private int selectedTab = 0;
	
	/**
	 * The two-argument form starts on tab 0.
	 */
	public ConfigureWatchlistAction( String wlName, Application appl ) {
		this(wlName,appl,0);
	}
	
	public ConfigureWatchlistAction( String wlName, Application appl,int selected ) {
		super( wlName, appl );
		selectedTab = selected;
	}
	
	public void actionPerformed( ActionEvent event ) {
		DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction( 
				"configWL", application, ConfigurationWindow.class, 
				new Class[] { Application.class, String.class, String.class, String.class },
				name );
		detachAction.setConstructorParameters(
				new Object[] {
						application, "Watchlist", "Stock", name
						} );			
		detachAction.setPoint( new Point( 0, 0 ) );
		// perform is used instead of actionPerformed so the returned window can be sized to 482 by
		// 410 and switched to the stored tab on every run.
		ConfigurationWindow cw =  (ConfigurationWindow)detachAction.perform();
		cw.setSize(482,410);
		cw.setSelectedTab(selectedTab);
	}
	
	public void setSelectionTab(int selected) {
		selectedTab = selected;
	}
	
	
}
