package it.milevo.app.charting.application.guiframed.indicator;

import it.milevo.app.charting.application.guiframed.ButtonValueDisplayer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;

/**
 * Builds Williams %R indicators; all share one multi-values displayer holding the button
 * displayer.
 */
public class WilliamsRBuilder extends TechnicalIndicatorBuilder {
	
  protected MultiValuesDisplayer multiValuesDisplayer;
  
  /**
   * Only grows; picks each new indicator's line color in a cycle, e.g. with 4 colors the fifth
   * indicator gets the first color again.
   */
  int indicatorCounter = 0;
  private FramedChart framedChart;

  
  public WilliamsRBuilder(FramedChart framedChart, StockDataFramed stockDS,Font labelsFont,Color labelsColor) {
        super(stockDS, true, labelsFont, labelsColor);
        multiValuesDisplayer = new MultiValuesDisplayer();
    this.buttonValueDisplayer=new ButtonValueDisplayer(new BorderLayout(), framedChart,this);
   multiValuesDisplayer.addValuesDisplayer(buttonValueDisplayer);
   this.framedChart = framedChart;
    }
  
  /**
   * Instantiate a new indicator from an implementation of this method with the settings chosen.
   */
  public TechnicalIndicator createIndicator() {
  	// The period is fixed at 14.
  	WilliamsRIndicator williamsRIndicator = new WilliamsRIndicator(framedChart,getStockDS(), 14, getLabelsFont(),getLabelsColor(),this);
  	williamsRIndicator.setPlugOnMainChart(isPlugOnMainChart());
    // Resizing is off so the scale stays on the fixed range from -100 to 0 set below.
    williamsRIndicator.setYResizing(false);
    williamsRIndicator.setStaticVisibleMax(0);
    williamsRIndicator.setStaticVisibleMin(-100);
    williamsRIndicator.setMultiIndicatorOnSameChart(true);
    williamsRIndicator.setPaintLineColor(COLOR_CHOOSER[indicatorCounter%COLOR_CHOOSER.length]);
    

	indicatorCounter++;
	
	// Recorded so setLabelsColor can reach every indicator built here.
	IndicatorsAdded.add(williamsRIndicator);
	return williamsRIndicator;
	
  }
  
  /**
   * Return the descriptive label String to put on the menu item in the wizard or in other gui for selection
   */
  public String getLabelName() {
    return "Williams %R";
  }
  
  /**
   * return the enabled value displayer for collaborative case
   */
  public ValuesDisplayer getMultiValuesDisplayer() {
    return multiValuesDisplayer;
  }
  
  /**
   * set the color to the specific labels and interactors created dynamically by the builder
   */
  public void setLabelsColor(Color labelsColor) {
  	// Pushes the new color to every built indicator and refreshes its displayer when it has one.
  	super.setLabelsColor(labelsColor);
    Iterator indicatorsiter = IndicatorsAdded.iterator();
    while (indicatorsiter.hasNext()) {
    	TechnicalIndicator  indicator = (TechnicalIndicator)indicatorsiter.next();
    	indicator.setLabelsColor(labelsColor);
    	if (indicator.getValuesDisplayer()!=null) {
    		indicator.getValuesDisplayer().notifyChange();
    	}
    }
  }
  
  }
