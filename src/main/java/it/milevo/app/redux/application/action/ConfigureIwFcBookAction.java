/*
 * Opens the FcOeConfigurationWindow for configuration "IwFcBook" and the current template at the
 * desktop origin, then selects the stored tab. It calls perform instead of actionPerformed so it
 * can cast the returned window and pass it the tab index.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.config.FcOeConfigurationWindow;

import java.awt.Point;
import java.awt.event.ActionEvent;

public class ConfigureIwFcBookAction extends ActionTemplate {

	private int selectedTab = 0;
	private String templateName;
	
	public ConfigureIwFcBookAction(String menuName, String templateName, Application appl,int selected) {
		super(menuName, appl);
		selectedTab = selected;
		this.templateName = templateName;
	}
	
	public void setTemplateName(String template) {
		templateName = template;
	}

	public void actionPerformed( ActionEvent event ) {
		DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction("configFCBook", application, FcOeConfigurationWindow.class, new Class[] { Application.class, String.class,String.class },templateName);
		detachAction.setConstructorParameters( new Object[]{ application, "IwFcBook", templateName} );			
		detachAction.setPoint( new Point( 0, 0 ) );
		FcOeConfigurationWindow fcWindow = (FcOeConfigurationWindow)detachAction.perform();
		fcWindow.setSelectedTab(selectedTab);
	}	
	
	/**
	 * Affects only later runs; a window opened earlier is not told about the new tab.
	 */
	public void setSelectionTab(int selected) {
		selectedTab = selected;
	}
}
