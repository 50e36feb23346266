/*
 * Opens a configuration window chosen by this action's name. The order-entry monitor gets its own
 * single window; the forex names map to a data format id that is passed, with the name and a
 * settings title, to a ForexConfigurationWindow.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.config.ForexConfigurationWindow;
import it.milevo.app.redux.application.config.ForexMonitorConfigurationWindow;

import java.awt.Point;
import java.awt.event.ActionEvent;

public class ForexConfigureAction extends ActionTemplate {
	
	public ForexConfigureAction(String name, Application appl) {
		super(name,appl);
	}
		
	public void actionPerformed(ActionEvent event) {
		
		// Parameter types here come from the window class's getConstructorParamClasses, since null
		// is passed.
		if(name.equals("confOrderEntryMonitor")){
			DetachSingleInternalWindowAction action=new DetachSingleInternalWindowAction(
					application.getResourceString("confOEMLabel"),
					application,ForexMonitorConfigurationWindow.class,null);		
			action.actionPerformed(null);
			return;
		}
		
		// Unrecognized names leave the id null, and the window is still opened with it.
		String dataFormatId = null;
		if(name.equals("confForexPortafoglio")){
			dataFormatId = "PortafoglioForex";
		}
		else if(name.equals("confForexWatchlist")){
			dataFormatId = "Forex";
		}
		else if(name.equals("confForexOrders")){
			dataFormatId = "OrderForex";
		}
		else if(name.equals("confForexOrderEntry")){
			dataFormatId = "ForexOrderEntry";
		}
		
		// The action name is used as the window name, so each configuration kind keeps its own
		// single window; point (0,0) puts it at the left edge when the external frame contains
		// that point.
		DetachSingleInternalWindowAction action=new DetachSingleInternalWindowAction(
				"forexConfig",application,ForexConfigurationWindow.class,
				new Class[]{Application.class,String.class,String.class,String.class},name);		
		action.setConstructorParameters(new Object[]{application,name,dataFormatId,
													 application.getResourceString("SETTINGS_LABEL")});
		action.setPoint(new Point(0,0));
		action.actionPerformed(null);
	}
	
}
