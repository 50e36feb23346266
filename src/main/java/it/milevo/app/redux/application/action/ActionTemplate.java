/*
 * Base class for the application's Swing actions: it keeps the action name and the Application for
 * subclasses, and exposes an optional key stroke that subclasses assign.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public abstract class ActionTemplate extends AbstractAction {
	
	protected Application application;
	protected KeyStroke keyStroke = null;
	protected String name = null;
	protected boolean registerKeyStroke = false;
	
	public ActionTemplate( String name, Application appl ) {
		super( name );
		this.name = name;
		application = appl;
	}
	
	public KeyStroke getKeyStroke() {
		return keyStroke;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Changes only the displayed NAME value; the name field read by getName and by subclasses
	 * keeps the constructor value.
	 */
	public void setName( String newName ) {
		putValue( AbstractAction.NAME, newName );
	}
	
	public abstract void actionPerformed( ActionEvent e );
	
}
