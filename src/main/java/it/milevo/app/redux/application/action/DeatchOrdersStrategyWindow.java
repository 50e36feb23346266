/*
 * Opens the orders strategy window after a confirmation and can fill it with a preset instrument
 * and price. The confirm condition is read once in the constructor. The detach action is built
 * once, reused on each run and set to run on the dispatch thread.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.OrdersStrategyWindow;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class DeatchOrdersStrategyWindow extends ActionTemplate {

	String instrumentId;
	Number price;

	int confirmCondition=-1;
	
	DetachInternalWindowAction detachAction;


	public DeatchOrdersStrategyWindow(String name,Application appl) {
		super( name, appl );
		confirmCondition=application.getUserSetup().getConfirmCondition();
		detachAction = new DetachInternalWindowAction( "Conditional", application, OrdersStrategyWindow.class, new Class[] {Application.class} );
		detachAction.setConstructorParameters( new Object[] {application} );
		detachAction.setAlwaysOnDispachThread( true );
	}

	public void actionPerformed( ActionEvent e ) {
		boolean result=false;
		// The dialog shows when the read value is 0, or when it is 1 with dynamic orders on.
		// Example: a value of 1 with dynamic orders off skips it. On acceptance the stored setup
		// gets 2 with dynamic orders on, or 1 otherwise.
		if (confirmCondition==0||(confirmCondition==1&&application.isEnableDynamicOrders())) {
			result=application.showOptionDialog(
					application.createConfirmTextPane("ACCEPT_CONDITON"), 
					application.getResourceString("WARNING_LABEL"), 
					new Dimension(300,200)
			);
			if (result) {
				if(application.isEnableDynamicOrders()){
					application.getUserSetup().setConfirmCondition(2);
				}else{
					application.getUserSetup().setConfirmCondition(1);
				}
				application.writeUserSetup();
			}
		} else {
			result=true;
		}

		if (result) {
			OrdersStrategyWindow orderWindow = ( OrdersStrategyWindow )detachAction.perform();
			// Filling runs when either value was set. instrumentId is cleared afterwards, so only
			// a new setInstrumentId call brings the instrument back on a later run.
			if (price!=null||instrumentId!=null) {
				orderWindow.initializeInstrument(instrumentId);
				orderWindow.setLastPrice(price);
				instrumentId=null;
			}
		}
	}

	public void setInstrumentId(String instrumentId) {
		this.instrumentId = instrumentId;
	}

	public void setPrice(Number price) {
		this.price = price;
	}

}
