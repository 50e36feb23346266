/*
 * Opens an order entry window for one chart's instrument next to that chart, but only when dynamic
 * orders are enabled. While the stored confirm condition is below 3, actionPerformed asks the user
 * to accept a warning. On acceptance it stores 3 and writes the setup before detaching, so later
 * runs skip the dialog. detach opens the window by reflection with constructor arguments that
 * match the class array, keeps it for getWindow, and reselects the chart frame.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.ATOrderEntryWindow;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.IWChartWindow;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

public class ATOrderEntryAction extends ActionTemplate {
	
	IWChartWindow chart;
	protected String instrumentId;
	ATOrderEntryWindow window;
	
	public ATOrderEntryAction(String name, Application appl,IWChartWindow chart,String instrumentId) {
		super( name, appl );
		this.chart=chart;
		this.instrumentId=instrumentId;
	}
	
	public void actionPerformed( ActionEvent e ) {
		if (application.isEnableDynamicOrders()) {
			int confirmCondition=application.getUserSetup().getConfirmCondition();
			if (confirmCondition<3) {
				boolean result=application.showOptionDialog(
						application.createConfirmTextPane("ACCEPT_CONDITON"),
						application.getResourceString("WARNING_LABEL"),
						new Dimension(300,200));
				if (result) {
					application.getUserSetup().setConfirmCondition(3);
					application.writeUserSetup();
					detach();
				}
			} else {
				detach();
			}
		}
		
	}
	
	private void detach() {
		DetachInternalWindowAction detachAction = new DetachInternalWindowAction( 
				"ATOrderEntry", application, ATOrderEntryWindow.class,
				new Class[] {Application.class, IWChartWindow.class,String.class} );
		detachAction.setConstructorParameters( new Object[] {application, chart,instrumentId } );
		// place the order entry window beside the chart, on the side with more room
		Point p=chart.getLocation();
		// A maximized chart keeps its own location. Example: with a frame 1200 wide and the chart
		// at x=100, width 600, there is 500 of room on the right and 100 on the left, and 500>338,
		// so x becomes 700. With the chart at x=700, width 400, the right room is 100 and the left
		// is 700, so x becomes 362.
		if (!chart.isMaximum()) {
			int difxRight=application.getExternalFrame().getWidth()-(p.x+chart.getSize().width);
			int difxLeft=p.x;
			if (difxRight>=difxLeft) {
				if (difxRight>338) {
					p.x=p.x+chart.getSize().width;
				} else {
					p.x=application.getExternalFrame().getWidth()-338;
				}
			} else {
				if (difxLeft>338) {
					p.x=p.x-338;
				} else {
					p.x=0;
				}
			}
		}
		detachAction.setPoint(p);
		window = ( ATOrderEntryWindow )detachAction.perform();
		try {
			chart.setSelected(true);
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	public ATOrderEntryWindow getWindow() {
		return window;
	}

}
