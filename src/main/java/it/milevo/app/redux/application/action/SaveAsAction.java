/*
 * Calls the application's actionSaveAsDesk and ignores the event, leaving all save-as work to
 * Application.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;

import java.awt.event.ActionEvent;

public class SaveAsAction extends ActionTemplate {

	public SaveAsAction(String libelle, Application appl) {
		super(libelle,appl);
		
	}

	public void actionPerformed(ActionEvent event) {

		application.actionSaveAsDesk();
	}

}
