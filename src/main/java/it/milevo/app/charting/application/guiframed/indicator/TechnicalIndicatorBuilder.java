/*
 * Indicator subclass that serves as a menu entry and factory for new indicators and is named
 * "Create new" by default. Indicators are queued in a pending list. The first one queued copies
 * its maximize and iconify flags onto the shared button displayer, which TechnicalIndicator
 * consults through getBuilder when several indicators share a chart. A separate list holds
 * indicators already added.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.event.DataSourceEvent;

import it.milevo.app.charting.application.guiframed.ButtonValueDisplayer;
import it.milevo.app.charting.application.guiframed.StockDataFramed;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

public abstract class TechnicalIndicatorBuilder extends TechnicalIndicator {

	private JMenu menu;

	private static final String DEFAULT_NAME = "Create new";

	/**
	 * Raw list of TechnicalIndicator; getPendingIndicators returns this live list, so changes made
	 * by callers show here.
	 */
	private List pendingIndicators = new ArrayList();

	protected List IndicatorsAdded = new ArrayList();

	protected ButtonValueDisplayer buttonValueDisplayer;

	/**
	 * @return the buttonValueDisplayer
	 */
	public ButtonValueDisplayer getButtonValueDisplayer() {
		return buttonValueDisplayer;
	}

	public TechnicalIndicatorBuilder(StockDataFramed stockDS, boolean plugOnMainChart, Font labelsFont,
			Color labelsColor) {
		super(stockDS, plugOnMainChart, labelsFont, labelsColor);
	}

	public abstract TechnicalIndicator createIndicator();

	public JMenu getMenu() {
		return menu;
	}

	public void setMenu(JMenu menu) {
		this.menu = menu;
	}

	public String getName() {
		return DEFAULT_NAME;
	}

	public void addPendingIndicator(TechnicalIndicator indicator) {
		pendingIndicators.add(indicator);
		// Only the first indicator of a batch seeds the button state. For example, after adding A
		// (maximized) and then B, the button keeps A's flags; after cleanPendingIndicators, the
		// next add counts as first again.
		if (pendingIndicators.size() == 1 && buttonValueDisplayer != null) {
			buttonValueDisplayer.setFlagMaximize(indicator.isFlagMaximize());
			buttonValueDisplayer.setFlagIconify(indicator.isFlagIconify());
		}
	}

	public void cleanPendingIndicators() {
		pendingIndicators.clear();
	}

	public List getPendingIndicators() {
		return pendingIndicators;
	}

	/**
	 * Overridden to do nothing, so a builder ignores data changes.
	 */
	public void dataSourceChanged(DataSourceEvent event) {
	}

	public List getIndicatorsAdded() {
		return IndicatorsAdded;
	}

	public void setIndicatorsAdded(List indicatorsAdded) {
		IndicatorsAdded = indicatorsAdded;
	}

	/**
	 * Runs the inherited setVisible first. On hide it resets the shared button displayer instead,
	 * using the moved flag of t rather than of this builder, so buttonValueDisplayer must be set
	 * before hiding.
	 */
	public void setVisible(boolean visible, TechnicalIndicator t) {
		super.setVisible(visible);
		if (!visible) {
			if (!t.isMoved())
				buttonValueDisplayer.resetDefaultIcon();
			else
				t.setMoved(false);
		}
	}

}
