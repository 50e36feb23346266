/*
 * Plots a line derived from the stock's close data on an IlvChart. Values come from a
 * PCiclicaDataSet that refresh() feeds with the close data set, and a single polyline renderer
 * draws them. attach() creates the renderer and a dashed marker decoration. It calls refresh()
 * before adding the renderer to the chart. detach() removes both and nulls them, so the color and
 * highlight getters fall back to stored state. The setters for the periods, moving-average kind
 * and color update the data set or renderer, then notify listeners. An inner panel shows the value
 * at a hovered point, and a scale annotation tracks the last value. setStampa and setCopia export
 * time, value and close rows to a file or the clipboard.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PCiclicaIndicator extends TechnicalIndicator {

	/**
	 * Exists only between attach and detach; getPaintLineColor and getHighlightedPoint check it
	 * for null.
	 */
	IlvChartRenderer renderer;
	/**
	 * Holds one dashed red IlvDataIndicator, added as a chart decoration in attach and removed in
	 * detach.
	 */
	IlvDataIndicator[] indicators;
	public PCiclicaDataSet			 pCiclicaDataSet;
	/**
	 * Supplies the stroke when attach builds the renderer; while attached, the renderer's style 0
	 * is what getPaintLineColor reports.
	 */
	Color                              paintLineColor        = P_CICLICA_COLOR;

	/**
	 * Created lazily by getLastValueAnnotations with one element; dataSourceChanged moves its
	 * value and setPaintLineColor recolors its label.
	 */
	private IlvScaleAnnotation[] annotations;
	
	PCiclicaBuilder pCiclicaBuilder;
	private FramedChart framedChart;
	
	private static final Logger	log = LoggingService.getDefaultLogger();

	private final String errorMsgPeriodsEquals = "Please insert different values on fields SMA 1 period and SMA 2 period";
	
	/**
	 * The data set and framedChart must be set before the panel is built, because the panel's
	 * constructor reads framedChart and getName(), and getName() reads the data set's periods.
	 */
	public PCiclicaIndicator(FramedChart framedChart, StockDataFramed stockDS, int periodSMA1,int periodSMA2,Font labelsFont,Color labelsColor, PCiclicaBuilder pCiclicaBuilder) {
		super(stockDS,labelsFont,labelsColor);
		
		if (log.isLoggingInfo()) log.logInfo(this, "****** MAKING PCiclica Indicator ****** PERIODS ["+periodSMA1+", "+periodSMA2+"]");
		pCiclicaDataSet = new PCiclicaDataSet(periodSMA1, periodSMA2, this);
		this.framedChart = framedChart;
		
		setValuesDisplayer(new PCiclicaDisplayPanel());
		this.pCiclicaBuilder = pCiclicaBuilder;
	}
	
	@Override
	public ValuesDisplayer getMultiValuesDisplayer(){
		return pCiclicaBuilder.getMultiValuesDisplayer();
	}
	
	/**
	 * A value equal to the SMA 2 period is refused with an info dialog and nothing changes; for
	 * example, with SMA 2 at 10, passing 10 only shows the dialog. Otherwise the period is stored,
	 * listeners are notified and refresh recomputes from the close data.
	 */
	public void setPeriodSMA1(int period) {
		
		if (period == getPeriodSMA2()){
			JOptionPane.showMessageDialog(null, 		errorMsgPeriodsEquals, "Info", JOptionPane.INFORMATION_MESSAGE);
			return ;
		}
		pCiclicaDataSet.setPeriodSMA1(period);
		notifyChange();
		refresh();
	}

	public int getPeriodSMA1(){
		return pCiclicaDataSet.getPeriodSMA1();
	}
	
	/**
	 * Mirror of setPeriodSMA1: a value equal to the SMA 1 period is refused, so the two periods
	 * never become equal through these setters.
	 */
	public void setPeriodSMA2(int period) {
		
		if (period == getPeriodSMA1()){
			JOptionPane.showMessageDialog(null, 		errorMsgPeriodsEquals, "Info", JOptionPane.INFORMATION_MESSAGE);
			return ;
		}
		
		pCiclicaDataSet.setPeriodSMA2(period);
		notifyChange();
		refresh();
	}

	public int getPeriodSMA2(){
		return pCiclicaDataSet.getPeriodSMA2();
	}
	
	/**
	 * Updates the annotation background and the renderer stroke only when they already exist,
	 * keeping them in step with the line; before attach only the field changes.
	 */
	public void setPaintLineColor(Color color) {
		paintLineColor = color;
		if(annotations != null) annotations[0].getLabelRenderer().setBackground(color);
		if(renderer != null) renderer.setStyle(0, IlvStyle.createStroked(color));
		notifyChange();
	}

	/**
	 * While attached, the renderer's stroke color is the source of truth, because
	 * setPaintLineColor writes it there.
	 */
	public Color getPaintLineColor() {
		if (renderer == null) return paintLineColor;
		else return renderer.getStyle(0).getStrokeColor();
	}
	
	/**
	 * Has no validation; codes outside 1 to 3 are stored but produce an empty type name in labels.
	 */
	public void setMovingAverage(int movingAverageSelected){
		pCiclicaDataSet.setMovingAverageSelected(movingAverageSelected);
		refresh();
		notifyChange();
	}
	
	public int getMovingAverage(){
		return pCiclicaDataSet.getMovingAverageSelected();
	}
	
	/**
	 * Maps code 1 to SMA, 2 to EMA and 3 to WMA; any other code gives the empty string.
	 */
	private String getMovingAverageType(){
		String movingAverageType="";
		
		 switch(getMovingAverage()){
			case 1: 
				movingAverageType = "SMA";
				break;
			case 2: 
				movingAverageType = "EMA";
				break;
			case 3: 
				movingAverageType = "WMA";
				break;
				default:
				break;
		}
		
		return movingAverageType;
	}
	
	@Override
	public String getTALabel(double xTarget, double yTarget){
		if (log.isLoggingDebug()) log.logDebug(this, "**********************************getTALabel******************************************");
		
		
		IlvDataSet dataSet = pCiclicaDataSet.getDataSet(0);
		
		// Extract indexes of interest:
		int dataSmaller = 0;
		boolean found = false;
		// Finds the last index whose x is at most xTarget; for example, with x values 1, 2, 3, 4
		// and xTarget 2.5 it stops with dataSmaller 1. The scan ends at count minus 2, so
		// dataSmaller+1 stays a valid index. If the first x already exceeds xTarget, dataSmaller
		// stays 0.
		for (int i=0; !found && i<dataSet.getDataCount()-1; i++){
			if(dataSet.getXData(i) <= xTarget) 	dataSmaller = i;		
			else								found = true;
		}
		
		double smallerMin, smallerMax,
			   greaterMin,  greaterMax,
			   smallest,    greatest;
		
		String taLabel = "";
		
		// Extract last computed values:
		double[] last = pCiclicaDataSet.getLastResDouble();	
		
		// Make intervals for close points:
		smallerMin = last[dataSmaller]   - Math.abs(last[dataSmaller])   * DELTA;
		smallerMax = last[dataSmaller]   + Math.abs(last[dataSmaller])   * DELTA;
		greaterMin = last[dataSmaller+1] - Math.abs(last[dataSmaller+1]) * DELTA;
		greaterMax = last[dataSmaller+1] + Math.abs(last[dataSmaller+1]) * DELTA;

		smallest = Math.min(smallerMin, greaterMin);
		greatest = Math.max(smallerMax, greaterMax);
		
		// The bounds are strict, so a yTarget exactly on the band edge gives no label.
		if(smallest < yTarget && yTarget < greatest) {
			taLabel = getIndicatorLabel(); 
		}
		return taLabel;
	}
	
	private String getIndicatorLabel(){
		if (log.isLoggingDebug()) log.logDebug(this, "*****************************getIndicatorLabel*******************************************");
		
		String movingAverageType="";
		
		switch(getMovingAverage()){
		case 1: 
			movingAverageType = "SMA";
			break;
		case 2: 
			movingAverageType = "EMA";
			break;
		case 3: 
			movingAverageType = "WMA";
			break;
			default:
			break;
		}
		
		// Builds "PCLC(" + type name + SEPARATOR + SMA 1 period + SEPARATOR + SMA 2 period + ")".
		String taLabel = "PCLC("+movingAverageType+SEPARATOR+pCiclicaDataSet.getPeriodSMA1()+SEPARATOR+pCiclicaDataSet.getPeriodSMA2()+")";
		return taLabel;
	}
	
	@Override
	public String[] getTALabelsList(){
		// The list has one entry because the indicator draws a single line.
		String ret[] = new String[1];
		ret[0] = getIndicatorLabel();
		
		return ret;
	}
	
	/**
	 * super.attach runs first because detach and the export methods read the inherited chart
	 * field. refresh() runs before the renderer is added, so its data source already holds the
	 * data set when the chart first draws it.
	 */
	public void  attach(IlvChart chart) {
		super.attach(chart);
		log.logInfo(this, "Attaching Chart");
		renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));
		indicators = new IlvDataIndicator[1];
		indicators[0] = new IlvDataIndicator(0, 0.0, null);
		// The dash array {4} gives 4-pixel dashes separated by 4-pixel gaps, with butt caps and a
		// miter limit of 10.
		BasicStroke stroke = new BasicStroke(1.0f,
				BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL,10.0f, new float [] {4.0f}, 0.0f);
		indicators[0].setStyle(new IlvStyle(stroke, Color.red));
		for (int i=0; i<indicators.length; i++)
			chart.addDecoration(indicators[i]);
		refresh();
		chart.addRenderer(renderer);
	}

	/**
	 * Acts only while a chart is set. It removes the renderer and decorations, empties the
	 * renderer's data source, then nulls both fields. super.detach runs last because the chart
	 * field is read above.
	 */
	public void detach() {
		if (chart != null) {
			chart.removeRenderer(renderer);
			for (int i=0; i<indicators.length; i++) {
				chart.removeDecoration(indicators[i]);
			}
			renderer.getDataSource().setDataSets(null);
			renderer = null;
			indicators = null;
		}
		super.detach();
	}

	/**
	 * A null close set clears both the indicator data set and the renderer source. Otherwise the
	 * close set becomes the only input. The indicator data set is added to the renderer only when
	 * the renderer's source is empty, so repeated refreshes never add it twice.
	 */
	public void refresh() {
		log.logInfo(this, "Refreshing");
		IlvDataSet closeDataSet=stockDS.getCloseDataSet();
		
		if (closeDataSet == null){
			// FIXME gestire meglio la cosa
			log.logInfo(this, "Setting null DataSet");
			pCiclicaDataSet.setDataSets(null);
			renderer.getDataSource().setDataSets(null);
		} else {
			if(log.isLoggingDebug() && closeDataSet.getData() != null) {
				log.logDebug(this, "Refresh Get Close DataSet: "+Arrays.toString(closeDataSet.getData().getYValues()));
			}

			// Drops values kept from the previous input before the new input is set.
			pCiclicaDataSet.clearLastSma();
			pCiclicaDataSet.setDataSets(new IlvDataSet[] {closeDataSet});
			if (renderer != null &&	renderer.getDataSource().getDataSetCount() == 0)
				renderer.getDataSource().addDataSet(pCiclicaDataSet);
		}
	}

	/**
	 * Returns null before attach and after detach, because there is no renderer to map the index
	 * to a display point.
	 */
	public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
		return renderer == null ? null : renderer.getDisplayPoint(pCiclicaDataSet, dataIdx);
	}
	
	
	@Override
	public String getName() {
		return " P-Ciclica("+pCiclicaDataSet.getPeriodSMA1()+","+pCiclicaDataSet.getPeriodSMA2()+") ";
	}

	public IlvDataSet getMainDataSet() {
		return pCiclicaDataSet;
	}
	
	
	/**
	 * Header strip showing the indicator name and its value at the hovered point. It reads and
	 * colors itself from the enclosing indicator's state.
	 */
	class PCiclicaDisplayPanel extends ValuesDisplayer {
		
		/**
		 * Fixed width handed to FixedLabel for the value label.
		 */
		private final int WIDTH_HOUR = 80;

		JLabel pCiclicaDisplayPanelLabel;
		/**
		 * Shows at most four decimals; the constructor turns off magnitude symbols, so values are
		 * printed in full.
		 */
		private EnhancedNumberFormat format= new EnhancedNumberFormat(new DecimalFormat("##.####"));
		private JLabel indicatorName;
		private Box box;

		/**
		 * @wbp.parser.constructor
		 */
		public PCiclicaDisplayPanel() {
			super(true,new BorderLayout(),PCiclicaIndicator.this.framedChart);
			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
			setOpaque(false);
			createIcon(box,PCiclicaIndicator.this);
			indicatorName=createLabel(PCiclicaIndicator.this.getName()+":");
			box.add(indicatorName);
			box.add(Box.createHorizontalStrut(6));
			
			pCiclicaDisplayPanelLabel=new FixedLabel(WIDTH_HOUR,JLabel.LEFT,PCiclicaIndicator.this.getLabelsFont(),paintLineColor);
			box.add(pCiclicaDisplayPanelLabel);
			
		}
		
		/**
		 * A null point clears the value. An index beyond the data count returns early without
		 * touching the header box. Otherwise the y value at that index is formatted. The box is
		 * then added or removed according to isShowHeader.
		 */
		public void displayValue(IlvDisplayPoint dp) {
			int idx;
			
			if (dp == null) clean();
			else {
				idx = dp.getIndex();
				
				if (idx >= pCiclicaDataSet.getDataCount()) return;
				
				final double value = pCiclicaDataSet.getYData(idx);
				pCiclicaDisplayPanelLabel.setText(format.formatValue(value));
			}
			if(PCiclicaIndicator.this.isShowHeader()) add(box);
			else			   remove(box);
		}
		
		/**
		 * Re-reads the name, because the periods may have changed, and the line and label colors,
		 * so the header matches the current settings.
		 */
		public void notifyChange(){
			indicatorName.setText(PCiclicaIndicator.this.getName()+":");
			pCiclicaDisplayPanelLabel.setForeground(PCiclicaIndicator.this.getPaintLineColor());
			indicatorName.setForeground(PCiclicaIndicator.this.getLabelsColor());
		}
		
		public void clean(){
			pCiclicaDisplayPanelLabel.setText("");
		}
		
		private JLabel createLabel(String text) {
			JLabel label=new JLabel(text);
			label.setForeground(PCiclicaIndicator.this.getLabelsColor());
			label.setFont(PCiclicaIndicator.this.getLabelsFont());
			return label;
		}

		@Override
		public ArrayList getTooltipList() {
			ArrayList tooltip=new ArrayList();
			tooltip.add(PCiclicaIndicator.this.getLabelsColor());
			tooltip.add(indicatorName.getText()+" ");
			
			tooltip.add(PCiclicaIndicator.this.getPaintLineColor());
			tooltip.add(pCiclicaDisplayPanelLabel.getText());
			tooltip.add("NL");
			return tooltip;
		}

	}
	
	/**
	 * Builds the annotation once and returns the same array afterwards. Its value is 0.0 until
	 * dataSourceChanged sets it, and its opaque background takes the current line color.
	 */
	public IlvScaleAnnotation[] getLastValueAnnotations(){
		if (annotations == null) {
			IlvScaleAnnotation pCiclicaAnnotation = new IlvScaleAnnotation(0.0, null);
			IlvLabelRenderer labelRenderer = pCiclicaAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] { pCiclicaAnnotation };
		}
		return annotations;
	}
	
	/**
	 * Acts only once annotations exist. It compares the last series value with the annotation
	 * after formatting both to two decimals in the default locale, so changes smaller than the
	 * shown precision leave it alone. For example, 12.341 against 12.344 gives "12.34" for both
	 * and nothing changes, while 12.349 gives "12.35" and the annotation moves.
	 */
	public void dataSourceChanged(DataSourceEvent event) {
		if(log.isLoggingDebug()) log.logDebug(this, "DataSource is Changed");
		if (annotations != null && pCiclicaDataSet != null){
			if(pCiclicaDataSet.getDataCount() > 0){
				
				int indice = pCiclicaDataSet.getDataCount()-1;
				
				double newPCiclicaValue= pCiclicaDataSet.getYData(indice);
				double annotationVal  = annotations[0].getValue();
				
				// Comparisons are made on the formatted values
				NumberFormat numForm = NumberFormat.getInstance();
				numForm.setMinimumFractionDigits(2);
				numForm.setMaximumFractionDigits(2);
				String annotSt 	  = numForm.format(annotationVal);
				String pCiclicaValSt = numForm.format(newPCiclicaValue);
				
				if(log.isLoggingDebug()) log.logDebug(this, "Annotation ["+annotSt+"] and pCiclicaValSt ["+pCiclicaValSt+"]");
				if (!annotSt.equals(pCiclicaValSt)) {
					annotations[0].setValue(newPCiclicaValue);
					
					log.logInfo(this, "Set new annotation: "+newPCiclicaValue);
				} else {
					if(log.isLoggingDebug()) log.logDebug(this, "Same annotation");
				}
			} else {
				log.logInfo(this, "Datacount is negative");
			}
		}
	}
	
	/**
	 * Always reports false; setStampa(true) performs a one-off export instead of storing a flag.
	 */
	public boolean isStampa(){
		return false;
	}
	
	/**
	 * Writes a report through PrintDebugUtil.printFile, keyed by symbol and selected frame. The
	 * report holds a header (symbol, label, both periods, moving-average type) and one time,
	 * value, close row per point. Rows stop at the shorter of the x and y arrays, and close is
	 * read at the same index. Any exception is printed and swallowed.
	 */
	public void setStampa(boolean stampa) {
		if (stampa == true){
			log.logInfo(this, "set Stampa");
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			
			if (chart != null && pCiclicaDataSet != null) {
			// get data from the datasets
				double[] valoriY = pCiclicaDataSet.getData().getYValues();
				double[] valoriX = pCiclicaDataSet.getData().getXValues();
				double[] close   = closeDataSet.getData().getYValues();
			// check which Scale is being used
				IlvScale scala = chart.getYScale(1);
				if (scala == null) {
					scala = chart.getYScale(0);
				}
				LabelFormat formato = framedChart.getPrintFormat() ;
				try {
					StringBuffer buffer = new StringBuffer();
					String strumento=ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
					double frameSelected=framedChart.getFrameSelected();
					buffer.append(strumento+"\r\n\r\n");
					buffer.append("Indicator: "+getIndicatorLabel()+"\r\n\r\n");
					buffer.append("SMA 1 period: "+getPeriodSMA1()+"\r\n");
					buffer.append("SMA 2 period: "+getPeriodSMA2()+"\r\n");
					buffer.append("movingAverage: "+getMovingAverageType()+"\r\n\r\n");
					
					buffer.append("time      \tPCLC      \tclose\r\n\r\n");
					// get information on all points
					for (int i = 0; i < valoriX.length && i < valoriY.length ; i++) {
						String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo = formato.formatValue(valoriX[i]);
						String valClose = PrintDebugUtil.numberFormat.format(close[i]);
						buffer.append(""+tempo+"\t"+valore+"        \t"+valClose+"\r\n");
					}
					PrintDebugUtil.printFile(buffer,strumento,frameSelected);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	
	public boolean isCopia(){
		return false;
	}
	
	/**
	 * Builds the same report as setStampa with plain tab-separated columns and places it on the
	 * clipboard instead of a file.
	 */
	public void setCopia(boolean copia) {
		if (copia == true){
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			
			if (chart != null && pCiclicaDataSet != null) {
			// get data from the datasets
				double[] valoriY = pCiclicaDataSet.getData().getYValues();
				double[] valoriX = pCiclicaDataSet.getData().getXValues();
				double[] close   = closeDataSet.getData().getYValues();
			// check which Scale is being used
				IlvScale scala = chart.getYScale(1);
				if (scala == null) {
					scala = chart.getYScale(0);
				}
				LabelFormat formato = framedChart.getPrintFormat() ;
				try {
					StringBuffer buffer = new StringBuffer();
					buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId)+"\r\n\r\n");
					buffer.append("Indicator: "+getIndicatorLabel()+"\r\n\r\n");
					buffer.append("SMA 1 period: "+getPeriodSMA1()+"\r\n");
					buffer.append("SMA 2 period: "+getPeriodSMA2()+"\r\n");
					buffer.append("movingAverage: "+getMovingAverageType()+"\r\n\r\n");
					
					buffer.append("time\tPCLC\tclose\r\n\r\n");
					
					// get information on all points
					for (int i = 0; i < valoriX.length && i < valoriY.length ; i++) {
						String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo = formato.formatValue(valoriX[i]);
						String valClose = PrintDebugUtil.numberFormat.format(close[i]);
						buffer.append(""+tempo+"\t"+valore+"\t"+valClose+"\r\n");
					}
					PrintDebugUtil.copyToClipBoard(buffer);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	public TechnicalIndicatorBuilder getBuilder(){
		return pCiclicaBuilder;
	}
}
