/*
 * Opens a desk when fired: with no path it calls actionOpenDesk, and with the path given to the
 * second constructor it calls actionReOpenDesk on that path.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;

import java.awt.event.ActionEvent;

public class OpenAction extends ActionTemplate {

	protected String absolutePath= null;
	
	public OpenAction(String libelle, Application appl) {
		super(libelle,appl);
		
	}

	public OpenAction(String name, String path, Application appl) {
		super(name, appl);
		absolutePath = path;
	}

	public void actionPerformed(ActionEvent event) {

		if (absolutePath==null)
		application.actionOpenDesk();
		else application.actionReOpenDesk(absolutePath);
	}

}
