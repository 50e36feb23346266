/*
 * Opens the configuration window chosen by the action name, each through a
 * DetachSingleInternalWindowAction placed at the desktop origin. Two names get dedicated windows,
 * the vertical book and the IWTicker ones. Every other name is mapped to a configuration name and
 * a data format id, which the generic ConfigurationWindow receives together with the action name
 * itself.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.config.ConfigurationWindow;
import it.milevo.app.redux.application.config.IWTickerConfigurationWindow;
import it.milevo.app.redux.application.config.VerticalBookConfigurationWindow;

import java.awt.Point;
import java.awt.event.ActionEvent;

public class ConfigureAction extends ActionTemplate {
	
	public ConfigureAction( String name, Application appl ) {
		super( name, appl );
	}
	
	public void actionPerformed( ActionEvent event ) {
		// Branching reads the name field, not the displayed NAME value, so a later setName does
		// not change which window opens.
		if ( name.equals( "confVerticalMatrix" ) ) {
			DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction( "config", application, VerticalBookConfigurationWindow.class, new Class[] {Application.class,String.class} );
			detachAction.setConstructorParameters( new Object[] {application,name} );
			detachAction.setPoint( new Point( 0, 0 ) );
			detachAction.actionPerformed( event );
		}else if ( name.equals( "confIWTicker" ) ) {
			DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction( "IWTickerxConfig", application, IWTickerConfigurationWindow.class, new Class[] {Application.class} );
			detachAction.setConstructorParameters( new Object[] {application} );
			detachAction.setPoint( new Point( 0, 0 ) );
			// This branch passes null to the detach action instead of the event.
			detachAction.actionPerformed( null );
		} else {
			// A name matching none of the cases leaves both values null, and the generic window is
			// still opened with them.
			String configName = null;
			String dataFormatId = null;
			if (  name.equals( "confOrdini" ) ) {
				configName = "Order";
				dataFormatId = "Order";
			} else if ( name.equals( "confStoricoOrdini" ) ) {
				// confOrdini and confStoricoOrdini share the "Order" data format but keep separate
				// configuration names; several others share "Stock" in the same way.
				configName = "OrderHistory";
				dataFormatId = "Order";
			} else if ( name.equals( "confCerca" ) ) {
				configName = "Cerca";
				dataFormatId = "Stock";
			} else if ( name.equals( "confTicker" ) ) {
				configName = "Ticker";
				dataFormatId = "Stock";
			} else if ( name.equals( "confDatiMacro" ) ) {
				configName = "DatiMacro";
				dataFormatId = "Stock";
			} else if ( name.equals( "confAllTicks" ) ) {
				configName = "AllTicks";
				dataFormatId = "AllTicks";
			} else if ( name.equals( "confChart" ) ) {
				configName = "Chart";
				dataFormatId = "Stock";
			} else if ( name.equals( "confPortafoglio" ) ) {
				configName = "Portafoglio";
				dataFormatId = "Portafoglio";
			} else if ( name.equals( "confSimPortfolio" ) ) {
				configName = "SimulatedPortfolio";
				dataFormatId = "Portafoglio";
			}  else if ( name.equals( "confTimeAndSales" ) ) {
				configName = "TimeAndSales";
				dataFormatId = "Stock";
			} else if ( name.equals( "confRanking" ) ) {
				configName = "Ranking";
				dataFormatId = "Ranking";
			} else if ( name.equals( "confOptions" ) ) {
				configName = "OptionsObserver";
				dataFormatId = "Options";
			} else if ( name.equals( "confOEM" ) ) {
				configName = "OrderEntryMonitor";
				dataFormatId = "StockPortafoglio";
			}
			// The action name goes both to the detach action as its last argument and into the
			// constructor parameters as the fourth value.
			DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction( "config", application, ConfigurationWindow.class, new Class[] {Application.class, String.class, String.class, String.class },name );
			detachAction.setConstructorParameters( new Object[] {application, configName, dataFormatId,name} );			
			detachAction.setPoint( new Point( 0, 0 ) );
			detachAction.actionPerformed( event );
		}
	}
	
}
