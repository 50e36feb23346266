/*
 * Exits the application; when live-order checking is enabled in the user setup, a false result
 * from checkLiveOrders cancels the exit.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;

import java.awt.event.ActionEvent;

public class ExitAction extends ActionTemplate {
		
		public ExitAction(String name, Application appl) {
			super(name,appl);
		}
		
		public void actionPerformed(ActionEvent e) {

			boolean flag = true;

			if(application.getUserSetup().isLiveOrdersCheck())
				flag = application.checkLiveOrders();
			
			if(flag)
				application.exit();
		}
	}
