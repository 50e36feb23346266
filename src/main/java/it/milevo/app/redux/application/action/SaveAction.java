/*
 * Calls the application's actionSaveDesk and ignores the event, so all save work lives in
 * Application.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;

import java.awt.event.ActionEvent;

public class SaveAction extends ActionTemplate {

	public SaveAction(String libelle, Application appl) {
		super(libelle,appl);
		
	}

	public void actionPerformed(ActionEvent event) {

		application.actionSaveDesk();
	}

}
