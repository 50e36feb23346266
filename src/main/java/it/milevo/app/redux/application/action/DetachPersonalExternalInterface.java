/*
 * Opens the single ReduxDDEOrdersDispatcher window, after the user has accepted a warning once.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ReduxDDEOrdersDispatcher;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class DetachPersonalExternalInterface extends ActionTemplate {

    public DetachPersonalExternalInterface(String name, Application appl) {
		super(name,appl);
	}
	
    public void actionPerformed(ActionEvent event) {
    	int confirmCondition = application.getUserSetup().getExternalConfirm();
		// An external-confirm value below 2 shows the dialog; refusing returns without opening,
		// and accepting stores 2 and writes the setup so later calls skip the dialog.
		if(confirmCondition < 2){
		    boolean result = application.showOptionDialog(application.createConfirmTextPane("ACCEPT_EXT_CONDITON"),
					application.getResourceString("WARNING_LABEL"),new Dimension(300,200));
		    if(!result) {
				return;
			}
		    application.getUserSetup().setExternalConfirm(2);
		    application.writeUserSetup();
		}
    	// The single-instance action brings an existing dispatcher window forward instead of
    	// creating a second one, and the application is passed explicitly as the only constructor
    	// argument.
    	DetachSingleInternalWindowAction action=new DetachSingleInternalWindowAction(
				"PEI",application,ReduxDDEOrdersDispatcher.class,new Class[]{Application.class});
		action.setConstructorParameters(new Object[]{application});
		action.actionPerformed(event);
	}
}
