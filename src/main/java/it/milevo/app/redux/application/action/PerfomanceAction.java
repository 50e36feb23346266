/*
 * Carries a label and an application like the other actions, but its actionPerformed body is
 * empty.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;

import java.awt.event.ActionEvent;

public class PerfomanceAction extends ActionTemplate {
	
	public PerfomanceAction(String libelle, Application appl) {		
		super(libelle,appl);
	}
	
	public void actionPerformed(ActionEvent event) {
	}

}
