/*
 * Draws a three-line Alligator indicator over price data and keeps its parameters, colours,
 * readout panel and last-value scale annotations in step. The indicator's periods and shifts are
 * handed to an AlligatorDataSource, which refresh feeds with the stock's high and low data sets,
 * and a polyline renderer created on attach draws the data source's three series. Series index 0,
 * 1 and 2 mean jows, teeth and lips everywhere: renderer styles, data sets, annotations and
 * readout labels. Setters update local state first and push to the data source and display only
 * when no batch update is in process. Two boolean setters export the aligned series with high and
 * low as tab-separated text, to a file or to the clipboard.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

public class AlligatorIndicator extends TechnicalIndicator {
	/**
	 * Created in attach and set back to null in detach, so refresh styles the lines only while the
	 * indicator is attached.
	 */
	IlvPolylineChartRenderer renderer;
	AlligatorDataSource dataSource;
	
	/**
	 * Defaults passed to the data source in the constructor; each period is paired with the shift
	 * declared three lines below it.
	 */
	private int jowsPeriod = 13;
	private int teethPeriod = 8;
	private int lipsPeriod = 5;
	private int jowsShift = 8;
	private int teethShift = 5;
	private int lipsShift = 3;
	
	/**
	 * Rebuilt by the colour setters, and applied to the renderer by refresh in jows, teeth, lips
	 * order.
	 */
	private IlvStyle 	jowsStyle;
	private IlvStyle 	teethStyle;
	private IlvStyle 	lipsStyle;
	
	/**
	 * Stays null until getLastValueAnnotations is first called; the colour setters and
	 * dataSourceChanged leave it untouched until then.
	 */
	private IlvScaleAnnotation[] annotations;
	
	private FramedChart framedChart;
	private boolean showTooltip=true;
	
	public AlligatorIndicator() {
	}
	/**
	 * Styles and the data source must exist before the display panel is built, because the panel's
	 * constructor reads the data source's periods and shifts.
	 */
	public AlligatorIndicator(FramedChart framedChart,StockDataFramed stockDS, Font labelsFont, Color labelsColor) {
		super(stockDS, labelsFont, labelsColor);
		this.framedChart=framedChart;
		jowsStyle = IlvStyle.createStroked(StockColors.JOWS_COLOR);
		teethStyle = IlvStyle.createStroked(StockColors.TEETH_COLOR);
		lipsStyle = IlvStyle.createStroked(StockColors.LIPS_COLOR);
		dataSource =  new AlligatorDataSource(jowsPeriod,teethPeriod,lipsPeriod,jowsShift,teethShift,lipsShift);
	
		setValuesDisplayer(new AlligatorDisplayPanel());
	}
	
	public int getJowsPeriod() {
    	return jowsPeriod;
    }
	/**
	 * The period setters and shift setters share one pattern: the indicator field always changes,
	 * but the data source, the panel labels and the drawing change only when no update is in
	 * process.
	 */
	public void setJowsPeriod(int period) {
	    	this.jowsPeriod = period;
	    	// Returning here during a batch update leaves the data source on its old value, so the
	    	// indicator's getter and the data source can differ until something outside this class
	    	// pushes the change.
	    	if (isUpdateInProcess())
	    		return;
	    	// The panel's notifyChange builds its labels from these data source fields, not from
	    	// the indicator's own fields.
	    	dataSource.jowsPeriod = period;
	    	notifyChange();
	    	refresh();
	    	
    }
	public int getTeethPeriod() {
    	return teethPeriod;
    }
	
	public void setTeethPeriod(int period) {
    	this.teethPeriod = period;
    	if (isUpdateInProcess())
    		return;
    	dataSource.teethPeriod = period;
    	notifyChange();
    	refresh();
    }
	
	public int getLipsPeriod() {
    	return lipsPeriod;
    }
	
	public void setLipsPeriod(int period) {
    	this.lipsPeriod = period;
    	if (isUpdateInProcess())
    		return;
    	dataSource.lipsPeriod = period;
    	notifyChange();
    	refresh();
    }
	
	public int getJowsShift() {
    	return jowsShift;
    }
	
	public void setJowsShift(int shift) {
    	this.jowsShift = shift;
    	if (isUpdateInProcess())
    		return;
    	dataSource.jowsShift = shift;
    	notifyChange();
    	refresh();
    }
	
	public int getTeethShift() {
    	return teethShift;
    }
	public void setTeethShift(int shift) {
    	this.teethShift = shift;
    	if (isUpdateInProcess())
    		return;
    	dataSource.teethShift = shift;
    	notifyChange();
    	refresh();
    	
    }
	public int getLipsShift() {
    	return lipsShift;
    }
	
	public void setLipsShift(int shift) {
    	this.lipsShift = shift;
    	if (isUpdateInProcess())
    		return;
    	dataSource.lipsShift = shift;
    	notifyChange();
    	refresh();
    	
    }
	
	public Color getJowsColor() {
		return jowsStyle.getStrokeColor();
	}
	
	/**
	 * The style and the annotation background change at once, even during an update; only refresh
	 * and notifyChange wait. Index 0 of the annotations is the jows line.
	 */
	public void setJowsColor(Color color) {
		jowsStyle = IlvStyle.createStroked(color);
		if (annotations != null) {
			annotations[0].getLabelRenderer().setBackground(color);
		}
		// Colour setters call refresh before notifyChange, the reverse of the period and shift
		// setters.
		if (isUpdateInProcess())
			return;
		refresh();
		notifyChange();
	}
	
	public Color getTeethColor() {
		return teethStyle.getStrokeColor();
	}
	
	public void setTeethColor(Color color) {
		teethStyle = IlvStyle.createStroked(color);
		if (annotations != null) {
			annotations[1].getLabelRenderer().setBackground(color);
		}
		if (isUpdateInProcess())
			return;
		refresh();
		notifyChange();
	}
	
	public Color getLipsColor() {
		return lipsStyle.getStrokeColor();
	}
	
	public void setLipsColor(Color color) {
		lipsStyle = IlvStyle.createStroked(color);
		if (annotations != null) {
			annotations[2].getLabelRenderer().setBackground(color);
		}
		if (isUpdateInProcess())
			return;
		refresh();
		notifyChange();
	}
	
	public boolean isShowTooltip() {
    	return showTooltip;
    }
	public void setShowTooltip(boolean showTooltip) {
    	this.showTooltip = showTooltip;
    }
	
	/**
	 * refresh runs after the renderer gets its data source and before it is added to the chart, so
	 * styles are set as soon as the renderer has three children.
	 */
	public void attach(IlvChart chart) {		
		super.attach(chart);
		renderer = new IlvPolylineChartRenderer();
		renderer.setDataSource(dataSource);
		refresh();
		chart.addRenderer(renderer );
	}
	
	/**
	 * The renderer is removed only if a chart is present, but the field is cleared in every case.
	 */
	public void detach() {
		if (chart != null)
			chart.removeRenderer(renderer);
		renderer = null;
		super.detach();
	}
	
	/**
	 * Runs on every call, attached or not, because it re-feeds the data source with the current
	 * high and low data sets.
	 */
	public void refresh() {
		dataSource.setPriceDataSet(stockDS.getHighDataSet(), stockDS.getLowDataSet());
		// Styles are set only when the renderer has exactly three children, one per line, so their
		// order must match the array below.
		if (renderer != null && renderer.getChildCount() == 3) {
			renderer.setStyles(new IlvStyle [] {jowsStyle, teethStyle, lipsStyle});
			// Hides the jows line's legend entry; the teeth and lips lines keep theirs.
			renderer.getChild(0).setVisibleInLegend(false);
		}
	}
	
	/**
	 * Header readout: a horizontal box holding a title, then a name label and a value label for
	 * each line, separated by fixed struts.
	 */
	class AlligatorDisplayPanel extends ValuesDisplayer {
		/**
		 * Width handed to each value label, and the strut size placed between items.
		 */
		private final int WIDTH_DATA = 60;
		private final int SPACE = 6;
		JLabel jowsLabel;
		/**
		 * Values are shown with up to four decimals, and the magnitude symbol is turned off in the
		 * constructor.
		 */
		private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private JLabel interactorName;
		private FixedLabel teethLabel;
		private FixedLabel lipsLabel;
		private JLabel jowsName;
		private JLabel teethName;
		private JLabel lipsName;
		private Box box;
		
		public AlligatorDisplayPanel() {
			super(new BorderLayout(0, 0),AlligatorIndicator.this.framedChart);
			format.setUseMagnitudeSimbol(false);
			
			box = Box.createHorizontalBox();
			setOpaque(false);	
			interactorName = createLabel(" Alligator: ");
			box.add(interactorName);
			box.add(box.createHorizontalStrut(SPACE));	
			
			// Name labels show the period and shift read from the data source, for example
			// Jows(13,8): with the default values.
			jowsName = createLabel("Jows("+dataSource.jowsPeriod+","+dataSource.jowsShift+"):");
			box.add(jowsName);
			box.add(box.createHorizontalStrut(SPACE));	
			jowsLabel = new FixedLabel(WIDTH_DATA, 2, getLabelsFont(), StockColors.JOWS_COLOR);
			box.add(jowsLabel);
			box.add(box.createHorizontalStrut(SPACE));	
			
			teethName = createLabel("Teeth("+dataSource.teethPeriod+","+dataSource.teethShift+"):");
			box.add(teethName);
			box.add(box.createHorizontalStrut(SPACE));	
			teethLabel = new FixedLabel(WIDTH_DATA, 2, getLabelsFont(), StockColors.TEETH_COLOR);
			box.add(teethLabel);
			box.add(box.createHorizontalStrut(SPACE));			
			
			lipsName = createLabel("Lips("+dataSource.lipsPeriod+","+dataSource.lipsShift+"):");
			box.add(lipsName);		
			box.add(box.createHorizontalStrut(SPACE));						
			lipsLabel = new FixedLabel(WIDTH_DATA, 2, getLabelsFont(), StockColors.LIPS_COLOR);
			box.add(lipsLabel);
		}
		/**
		 * Called with a display point to show the three line values at that point's index, or with
		 * null to blank them.
		 */
		public void displayValue(IlvDisplayPoint dp) {
			// On null the jows label gets a single space while the others get empty text.
			if (dp == null) {
				jowsLabel.setText(" ");
				teethLabel.setText("");
				lipsLabel.setText("");
			} else {
				// If the index is past the end of any of the three series, the method returns
				// before setting text and before the header is added or removed.
				int idx = dp.getIndex();
				//l'indice richiesto può non essere ancora presente nella dataSource
				if(idx>=dataSource.getDataSet(0).getDataCount()||
						idx>=dataSource.getDataSet(1).getDataCount()||
						idx>=dataSource.getDataSet(2).getDataCount())
					return;
				
				double value = dataSource.getDataSet(0).getYData(idx);
				jowsLabel.setText(format.formatValue(value));
				value = dataSource.getDataSet(1).getYData(idx);
				teethLabel.setText(format.formatValue(value));
				value = dataSource.getDataSet(2).getYData(idx);
				lipsLabel.setText(format.formatValue(value));
			}
			// The box is added or removed on each call, so the header follows the current
			// isShowHeader value the next time a value is displayed.
			if (isShowHeader()) {
				add(box);					
			} else {
				remove(box);					
			}
		}
		/**
		 * Refreshes the name labels from the data source and recolours the value labels from the
		 * current styles, so it must follow any parameter or colour change to keep the header in
		 * step.
		 */
		public void notifyChange() {
			interactorName.setText(" Alligator");   
			jowsName.setText("Jows("+dataSource.jowsPeriod+","+dataSource.jowsShift+"):");
			teethName.setText("Teeth("+dataSource.teethPeriod+","+dataSource.teethShift+"):");
			lipsName.setText("Lips("+dataSource.lipsPeriod+","+dataSource.lipsShift+"):");
			jowsLabel.setForeground(getJowsColor());
			teethLabel.setForeground(getTeethColor());
			lipsLabel.setForeground(getLipsColor());
			interactorName.setForeground(getLabelsColor());		
			jowsName.setForeground(getLabelsColor());	
			teethName.setForeground(getLabelsColor());	
			lipsName.setForeground(getLabelsColor());	
		}
		public void clean() {
			jowsLabel.setText("");
			teethLabel.setText("");
			lipsLabel.setText("");
		}	
		
		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());
			return label;
		}
		
		
		/**
		 * Returns a flat list read in pairs, a colour followed by the text to draw in it, three
		 * pairs per line, and ends with an "NL" marker. Values come from the value labels, so they
		 * show whatever displayValue last set. The list is empty when tooltips are off.
		 */
		public ArrayList getTooltipList(){
			ArrayList tooltip = new ArrayList();
			if(isShowTooltip()){			
				tooltip.add(getLabelsColor());
				tooltip.add("Alligator Jows("+dataSource.jowsPeriod+","+dataSource.jowsShift+"): ");
				tooltip.add(getJowsColor());		
				tooltip.add(jowsLabel.getText());
				
				tooltip.add(getLabelsColor());
				tooltip.add(" Teeth("+dataSource.teethPeriod+","+dataSource.teethShift+"): ");
				tooltip.add(getTeethColor());		
				tooltip.add(teethLabel.getText());
				
				tooltip.add(getLabelsColor());
				tooltip.add(" Lips("+dataSource.lipsPeriod+","+dataSource.lipsShift+"): ");
				tooltip.add(getLipsColor());		
				tooltip.add(lipsLabel.getText());
				tooltip.add("NL");
			}
			return tooltip;
		}
		
	}
	/**
	 * Creates the three annotations lazily at value 0 with opaque backgrounds in the line colours;
	 * later calls return the same cached array.
	 */
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		if (annotations == null) {
			IlvScaleAnnotation jowsAnnotation = new IlvScaleAnnotation(0, null);
			IlvLabelRenderer labelRenderer = jowsAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getJowsColor());
			labelRenderer.setOpaque(true);
			IlvScaleAnnotation teethAnnotation = new IlvScaleAnnotation(0, null);
			labelRenderer = teethAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getTeethColor());
			labelRenderer.setOpaque(true);
			IlvScaleAnnotation lipsAnnotation = new IlvScaleAnnotation(0, null);
			labelRenderer = lipsAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getLipsColor());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] {jowsAnnotation,teethAnnotation,lipsAnnotation};
		}
		return annotations;
	}
	
	/**
	 * Moves each annotation to the last y value of its series, for example to the value at index
	 * 99 of a 100-point jows series.
	 */
	public void dataSourceChanged(DataSourceEvent event) {	
		IlvDataSet jawsDs = dataSource.getDataSet(0);
		IlvDataSet teethDs = dataSource.getDataSet(1);
		IlvDataSet lipsDs = dataSource.getDataSet(2);
		
		
		// Nothing happens until annotations exist and all three series are present and hold at
		// least one point.
		if (annotations == null || jawsDs == null || teethDs == null ||lipsDs == null || jawsDs.getDataCount() <= 0 ||
				 teethDs.getDataCount() <= 0 || lipsDs.getDataCount() <= 0) {
			return;
		}
		
			double newJawsValue = jawsDs.getYData(jawsDs.getDataCount() - 1);
			// setValue is called only when the value really differs.
			if (annotations[0].getValue() != newJawsValue) {
				annotations[0].setValue(newJawsValue);
			}
			double newTeethValue = teethDs.getYData(teethDs.getDataCount() - 1);
			if (annotations[1].getValue() != newTeethValue) {
				annotations[1].setValue(newTeethValue);
			}
			double newLipsValue = lipsDs.getYData(lipsDs.getDataCount() - 1);
			if (annotations[2].getValue() != newLipsValue) {
				annotations[2].setValue(newLipsValue);
			}
	}
	public String getName() {
		return "Alligator";
	}
	
	/**
	 * Always reports false, so the setter below acts as a one-shot trigger rather than stored
	 * state.
	 */
	public boolean isStampa() {
		return false;
	}
	/**
	 * Passing true writes a report; false does nothing. The report holds the instrument symbol,
	 * the indicator name, the parameters, then one tab-separated row per time.
	 */
	public void setStampa(boolean stampa) {	
		if(stampa==true)	{
			IlvDataSet jawsDs = dataSource.getDataSet(0);
			IlvDataSet teethDs = dataSource.getDataSet(1);
			IlvDataSet lipsDs = dataSource.getDataSet(2);
			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();
			// The export needs an attached chart and all three series; otherwise the call does
			// nothing.
			if(chart!=null&&jawsDs!=null&&teethDs!=null&&lipsDs!=null){
				double[] valoriYJaws=jawsDs.getData().getYValues();
				double[] valoriXJaws=jawsDs.getData().getXValues();   
				double[] valoriYTeeth=teethDs.getData().getYValues();
				double[] valoriXTeeth=teethDs.getData().getXValues();   
				double[] valoriYLips=lipsDs.getData().getYValues();
				double[] valoriXLips=lipsDs.getData().getXValues();   
				double[] high =highDataSet.getData().getYValues();   
				double[] low = lowDataSet.getData().getYValues();   
				double[] tHigh = highDataSet.getData().getXValues();   

				IlvScale scala=chart.getYScale(1);
				if(scala==null)
					scala=chart.getYScale(0);	
				LabelFormat formato=framedChart.getPrintFormat();
				// This loop leaves count equal to the shortest of the jows, teeth, lips and high x
				// arrays.
				int i=0,j=0,k=0,t=0,count=0;
				while(i<valoriXJaws.length&&j<valoriXTeeth.length&&k<valoriXLips.length&&t<tHigh.length){
					i++;j++;k++;t++;count++;
				}
				try {
					StringBuffer buffer = new StringBuffer();
					String strumento=ChartingSystem.getInstance().getInstrumentResolver().
					getSymbolFromInstrumentId(framedChart.instrumentId);
					double frameSelected=framedChart.getFrameSelected();
					buffer.append(strumento+"\r\n"+"\r\n");
					buffer.append("Indicator: "+getName()+"\r\n"+"\r\n");
					buffer.append("Jows("+""+dataSource.jowsPeriod+","+""+dataSource.jowsShift+")\r\n");
					buffer.append("Teeth("+""+dataSource.teethPeriod+","+""+dataSource.teethShift+")\r\n");
					buffer.append("Lips("+""+dataSource.lipsPeriod+","+""+dataSource.lipsShift+")\r\n"+"\r\n");
					buffer.append("time      \tJows      \tTeeth      \tLips      \thigh      \tlow\r\n"+"\r\n");
					// Each start index is its array length minus count, so rows line up at the
					// newest entries. With 90 jows, 95 teeth, 98 lips and 100 high points, count
					// is 90, the starts are 0, 5, 8 and 10, and 90 rows are written.
					i=valoriXJaws.length-count; j=valoriXTeeth.length-count;	
					k=valoriXLips.length-count;	t=tHigh.length-count;
					// Time comes from the jows x values; low is read at the same index t as high.
					while(i<valoriXJaws.length&&j<valoriXTeeth.length&&k<valoriXLips.length&&t<tHigh.length){
						String valoreJaws=PrintDebugUtil.numberFormat.format(valoriYJaws[i]);
						String tempoJaws=formato.formatValue(valoriXJaws[i]);
						String valoreTeeth=PrintDebugUtil.numberFormat.format(valoriYTeeth[j]);
						formato.formatValue(valoriXTeeth[j]);
						String valoreLips=PrintDebugUtil.numberFormat.format(valoriYLips[k]);
						formato.formatValue(valoriXLips[k]);
						String valHigh=PrintDebugUtil.numberFormat.format(high[t]);
						String valLow=PrintDebugUtil.numberFormat.format(low[t]);
						buffer.append(""+tempoJaws+"\t"+valoreJaws+"\t        "+valoreTeeth+"\t        "+valoreLips+"\t        "+valHigh+"\t        "+valLow+"\r\n");
						i++;j++;k++;t++;
					}
					// Any exception from symbol lookup, formatting or writing is printed and
					// swallowed, so the caller gets no signal of failure.
					PrintDebugUtil.printFile(buffer,strumento,frameSelected);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	public boolean isCopia() {
		return false;	
	}
	
	/**
	 * Same trigger pattern and row alignment as the print export, but the columns are separated by
	 * single tabs and the text goes to the clipboard.
	 */
	public void setCopia(boolean copia) {
		if(copia==true)	{				
			IlvDataSet jawsDs = dataSource.getDataSet(0);
			IlvDataSet teethDs = dataSource.getDataSet(1);
			IlvDataSet lipsDs = dataSource.getDataSet(2);
			IlvDataSet highDataSet = stockDS.getHighDataSet();
			IlvDataSet lowDataSet = stockDS.getLowDataSet();
			if(chart!=null&&jawsDs!=null&&teethDs!=null&&lipsDs!=null){
				double[] valoriYJaws=jawsDs.getData().getYValues();
				double[] valoriXJaws=jawsDs.getData().getXValues();   
				double[] valoriYTeeth=teethDs.getData().getYValues();
				double[] valoriXTeeth=teethDs.getData().getXValues();   
				double[] valoriYLips=lipsDs.getData().getYValues();
				double[] valoriXLips=lipsDs.getData().getXValues();   
				double[] high =highDataSet.getData().getYValues();   
				double[] low = lowDataSet.getData().getYValues();   
				double[] tHigh = highDataSet.getData().getXValues();   
		
				IlvScale scala=chart.getYScale(1);
				if(scala==null)
					scala=chart.getYScale(0);	
				LabelFormat formato=framedChart.getPrintFormat();
				int i=0,j=0,k=0,t=0,count=0;
				while(i<valoriXJaws.length&&j<valoriXTeeth.length&&k<valoriXLips.length&&t<tHigh.length){
					i++;j++;k++;t++;count++;
				}
				try {
					StringBuffer buffer = new StringBuffer();
					buffer.append(ChartingSystem.getInstance().getInstrumentResolver().
					getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n"+"\r\n");
					buffer.append("Indicator: "+getName()+"\r\n"+"\r\n");
					buffer.append("Jows("+""+dataSource.jowsPeriod+","+""+dataSource.jowsShift+")\r\n");
					buffer.append("Teeth("+""+dataSource.teethPeriod+","+""+dataSource.teethShift+")\r\n");
					buffer.append("Lips("+""+dataSource.lipsPeriod+","+""+dataSource.lipsShift+")\r\n"+"\r\n");
					buffer.append("time\tJows\tTeeth\tLips\thigh\tlow\r\n"+"\r\n");
					i=valoriXJaws.length-count; j=valoriXTeeth.length-count;	
					k=valoriXLips.length-count;	t=tHigh.length-count;
					while(i<valoriXJaws.length&&j<valoriXTeeth.length&&k<valoriXLips.length&&t<tHigh.length){
						String valoreJaws=PrintDebugUtil.numberFormat.format(valoriYJaws[i]);
						String tempoJaws=formato.formatValue(valoriXJaws[i]);
						String valoreTeeth=PrintDebugUtil.numberFormat.format(valoriYTeeth[j]);
						formato.formatValue(valoriXTeeth[j]);
						String valoreLips=PrintDebugUtil.numberFormat.format(valoriYLips[k]);
						formato.formatValue(valoriXLips[k]);
						String valHigh=PrintDebugUtil.numberFormat.format(high[t]);
						String valLow=PrintDebugUtil.numberFormat.format(low[t]);
						buffer.append(""+tempoJaws+"\t"+valoreJaws+"\t"+valoreTeeth+"\t"+valoreLips+"\t"+valHigh+"\t"+valLow+"\r\n");
						i++;j++;k++;t++;
					}
					// Errors here are also only printed.
					PrintDebugUtil.copyToClipBoard(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}


	
}
