/*
 * Opens the book configuration as a generic ConfigurationWindow with configuration "Book", data
 * format "Stock" and the current template name, placed at the desktop origin.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.config.ConfigurationWindow;

import java.awt.Point;
import java.awt.event.ActionEvent;

public class ConfigureBookAction extends ActionTemplate {
	
	/**
	 * The default holds only until the constructor runs, which always overwrites it with its
	 * argument; setBookTemplateName changes the template for later runs.
	 */
	String bookTemplateName = "default_book";
	
	public ConfigureBookAction( String actionName, String templateName, Application appl ) {
		super( actionName, appl );
		bookTemplateName = templateName;
	}
	
	public void actionPerformed( ActionEvent event ) {
		DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction( "configBook", application, ConfigurationWindow.class, new Class[] {Application.class, String.class, String.class, String.class },bookTemplateName );
		detachAction.setConstructorParameters( new Object[] {application, "Book", "Stock", bookTemplateName} );			
		detachAction.setPoint( new Point( 0, 0 ) );
		detachAction.actionPerformed( event );		
	}
	public void setBookTemplateName( String templateName){
		bookTemplateName=templateName;
	}
}
