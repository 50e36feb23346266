/*
 * Ticks life-cycle manager that accepts every timestamp: checkForValidDate always returns true,
 * and null is passed for the superclass's second constructor argument.
 */
package it.milevo.app.charting.application;

import it.milevo.app.charting.application.city.ChartHome;

public class FramedLifeCycleManager extends TicksLifeCycleManager{

	public FramedLifeCycleManager(ChartHome chartHome, ChartComponentBuilder chartBuilder, DelayMarketResolver delayMarketResolver, ServerTimeI serverTime) {
		super(chartHome, null, chartBuilder, delayMarketResolver, serverTime);
	}

	// every date is accepted
	@Override
	protected boolean checkForValidDate(long time){
		return true;
	}
}
