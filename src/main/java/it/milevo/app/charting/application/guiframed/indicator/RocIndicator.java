/*
 * Draws a price rate-of-change line in a chart pane, with a dashed zero line, a last-value scale
 * annotation and a header panel showing the value under the cursor. The values come from a
 * RocDataSet bound to the stock's close data set. attach creates the renderer and decoration and
 * then calls refresh, which wires the data set into the renderer. detach undoes that wiring.
 * Period and colour setters update the live objects and then call notifyChange. The stampa and
 * copia setters export the series as tab-separated text to a file or to the clipboard.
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

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Roc Indicator
 */
public class RocIndicator extends TechnicalIndicator {

	/**
	 * Null until attach and again after detach; several methods check for this.
	 */
	IlvChartRenderer renderer;
	IlvDataIndicator[] indicators;

	RocDataSet rocDataSet;
	Color paintLineColor = ROC_COLOR;
	/**
	 * Created lazily by getLastValueAnnotations and kept up to date by dataSourceChanged.
	 */
	private IlvScaleAnnotation[] annotations; // rappresenta l'annotazione sull'ultimo valore

	RocBuilder rocBuilder;

    private FramedChart framedChart;
	
	/**
	 * Default Constructor 	 */
	public RocIndicator(FramedChart framedChart,StockDataFramed stockDS, int period, Font labelsFont, Color labelsColor,RocBuilder rocBuilder) {
		super(stockDS, labelsFont, labelsColor);
		rocDataSet = new RocDataSet(period,this); 
		this.framedChart= framedChart;
		setValuesDisplayer(new RocDisplayPanel());
		this.rocBuilder = rocBuilder;
	}
	
	@Override
	public ValuesDisplayer getMultiValuesDisplayer() {
		return rocBuilder.getMultiValuesDisplayer();
	}
	
	/**
	 * Set the period to be taken into account to compute the roc
	 * @param int period
	 */
	public void setPeriod(int period) {
		rocDataSet.setPeriod(period);
		// Clears the ROC caches so the new period is applied from the first bar.
		refresh();
		notifyChange();
	}

	/**
	 * Retrieve the period taken into account for the computation of the roc
	 *
     */
	public int getPeriod() {
		return rocDataSet.getPeriod();
	}

	public void setPaintLineColor(Color c) {
		paintLineColor = c;
		// Updates the annotation and the renderer when they exist; otherwise only the stored
		// colour is changed and is applied later in attach.
		if (annotations != null)
		  annotations[0].getLabelRenderer().setBackground(c);
		if (renderer != null)
		  renderer.setStyle(0, IlvStyle.createStroked(c));
		notifyChange();
	}

	public Color getPaintLineColor() {
		// When attached, the renderer's stroke colour is reported, so it reflects any style set on
		// the renderer directly.
		if (renderer == null)
			return paintLineColor;
		else 
		  return renderer.getStyle(0).getStrokeColor();
	}

	/**
	 * Returns the ROC label when yTarget lies near the line at xTarget, and an empty string
	 * otherwise. It finds the last index whose x is not above xTarget and takes the ROC values at
	 * that index and the next one. Each value is widened by plus or minus its magnitude times
	 * DELTA, and the two bands are joined. For values 10 and 12 with a DELTA of 0.1, the band is 9
	 * to 13.2, so a y of 11 matches.
	 */
	public String getTALabel(double xTarget, double yTarget) {
		//e' necessario trovare l'indice del punto piu' vicino a xTarget
		//prendo un delta percentuale (DELTA) sopra e sotto il punto di interesse, definisco un range verticale, se y e' in quel range visualizzo la label

		//step1: vedere l'indice a cui e' piu' vicino xTarget
		//anzitutto cerco l'indice nel dataset delle X
		IlvDataSet dataSet = rocDataSet.getDataSet( 0 );
		int dataSmaller=0;
		boolean found=false;
		// The scan stops one short of the end, so dataSmaller + 1 is still an index within the
		// data set.
		for (int i=0; !found && i<dataSet.getDataCount()-1; i++){
			if ((dataSet.getXData(i) <= xTarget))
				dataSmaller=i;
			else
				found=true;
		}

		String taLabel="";
		double[] last = rocDataSet.getLastResRocDouble();
		double smallerMin=(last[dataSmaller])-Math.abs(last[dataSmaller])*DELTA;
		double smallerMax=(last[dataSmaller])+Math.abs(last[dataSmaller])*DELTA;
		double greaterMin=(last[dataSmaller+1])-Math.abs(last[dataSmaller+1])*DELTA;
		double greaterMax=(last[dataSmaller+1])+Math.abs(last[dataSmaller+1])*DELTA;

		double smallest = Math.min(smallerMin, greaterMin);
		double greatest = Math.max(smallerMax,greaterMax);
		// Both bounds are strict, so a y exactly on the edge of the band gives no label.
		if (smallest < yTarget && yTarget < greatest){
			taLabel="ROC"+"("+getPeriod()+")";
		}

		return taLabel;
	}

	public String[] getTALabelsList() {
		String ret[]=new String[1];
		ret[0]="ROC"+"("+getPeriod()+")";

		return ret;
	}

	public void attach(IlvChart chart) {
		super.attach(chart);
		// The renderer is built with the current colour, so a colour chosen before attach is kept.
		renderer = new IlvSinglePolylineRenderer(IlvStyle.createStroked(paintLineColor));

		// indicatore tratteggiato sullo zero
		indicators = new IlvDataIndicator[1];

		// A dashed red line at value 0, used as a reference for the ROC.
		indicators[0] = new IlvDataIndicator( 0, 0,null);
		BasicStroke stroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] { 4f }, 0f);
		indicators[0].setStyle(new IlvStyle(stroke, Color.red));

		for (int i = 0; i < indicators.length; i++)
			chart.addDecoration(indicators[i]);

		// refresh runs before the renderer is added, so the renderer already has the ROC data set
		// when it first draws.
		refresh();
		chart.addRenderer(renderer);
	}

	public void detach() {
		if (chart != null) {
			chart.removeRenderer(renderer);
			for (int i = 0; i < indicators.length; i++)
				chart.removeDecoration(indicators[i]);
			// Unbinds the ROC data set from the renderer before the renderer is dropped.
			renderer.getDataSource().setDataSets(null);
			renderer = null;
			indicators = null;
		}

		super.detach();
	}

	public void refresh() {
		IlvDataSet priceDataSet = stockDS.getCloseDataSet();
		if (priceDataSet == null){
			// Without a close series, both the ROC data set and the renderer are unbound so the
			// old line is not shown.
			rocDataSet.setDataSets(null);
			// se non ho un DS a cui riferirmi rimuovo anche il riferimento nel renderer,
			// altrimenti resto con il riferimento al dataset precedente
			if (renderer != null)
				renderer.getDataSource().setDataSets(null);
		}
		else {
			// Clears the caches before rebinding, so values from the previous source are not
			// reused.
			rocDataSet.refresh();
			rocDataSet.setDataSets(new IlvDataSet[] { priceDataSet });

			//devo avere un solo DS associato
			if (renderer != null) {
				// Adds the data set only when the renderer has none, so repeated refreshes do not
				// add it twice.
				if (renderer.getDataSource().getDataSetCount() == 0)
					renderer.getDataSource().addDataSet(rocDataSet);
			}
		}
	}

	public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
		// Returns null before attach or after detach.
		return renderer == null ? null : renderer.getDisplayPoint(rocDataSet, dataIdx);
	}

	public String getName() {
		return " Price ROC("+rocDataSet.getPeriod()+") ";
	}

	/**
	 * A roc does not show fixed values. Always do nothing.
	 */
	public void setVisible(boolean v) {
	}

	/**
	 * Returns the main data set created by this technical indicator.
	 */
	public IlvDataSet getMainDataSet() {
		return rocDataSet;
	}

	/**
	 * Header panel that shows the indicator name and the ROC value at a highlighted point in a
	 * fixed-width label drawn in the line colour.
	 */
	class RocDisplayPanel extends ValuesDisplayer {
		private final int WIDTH_HOUR = 80;
		JLabel rocLabel;

		private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));

		private JLabel indicatorName;
		private Box box;

		public RocDisplayPanel() {
			super(true, new BorderLayout(),RocIndicator.this.framedChart);
			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
			setOpaque(false);

			createIcon(box, RocIndicator.this);

			indicatorName = createLabel(RocIndicator.this.getName()+":");
			box.add(indicatorName);

			box.add(Box.createHorizontalStrut(2 * 3));

			int indentation = 2;

			rocLabel = new FixedLabel(WIDTH_HOUR, indentation, RocIndicator.this.getLabelsFont(), RocIndicator.this.paintLineColor);
			box.add(rocLabel);
		}

		/**
		 * Set the value of the roc label in the display panel, or clean it
		 * when no point is given.
		 * 
		 * @param dp : the display point of the data point to display
		 */
		public void displayValue(IlvDisplayPoint dp) {
			if (dp == null)
				clean();
			else {
				int idx = dp.getIndex();
				// An index past the computed data is ignored, and the header is not toggled in
				// that case either.
				if (idx >= rocDataSet.getDataCount())
					return;

				double value = rocDataSet.getYData(idx);
				rocLabel.setText(format.formatValue(value));
			}

			// Header visibility is reapplied on each call, so a change to showHeader takes effect
			// at the next display update.
			if (RocIndicator.this.isShowHeader())
				add(box);
			else 
				remove(box);

		}
		
		/**
		 * Brings the name text and colours back in line after the period or colours change.
		 */
		public void notifyChange() {
			indicatorName.setText(RocIndicator.this.getName()+":");
			rocLabel.setForeground(RocIndicator.this.getPaintLineColor());
			indicatorName.setForeground(RocIndicator.this.getLabelsColor());
		}

		/**
		 * Clean the labels.
		 */
		public void clean() {
			rocLabel.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(RocIndicator.this.getLabelsColor());
			label.setFont(RocIndicator.this.getLabelsFont());
			return label;
		}

		
		/**
		 * Returns the colour and text of the name, then the colour and text of the value, followed
		 * by an "NL" entry.
		 */
		public ArrayList getTooltipList() {
			ArrayList tooltip=new ArrayList();
			tooltip.add(RocIndicator.this.getLabelsColor());
			tooltip.add(indicatorName.getText()+" ");
			tooltip.add(RocIndicator.this.getPaintLineColor());
			tooltip.add(rocLabel.getText());

			tooltip.add("NL");

			return tooltip;
		}

	}

	/**
	 * Builds the last-value annotation on first use, with an opaque background in the line colour.
	 * The value starts at 0 and is updated by dataSourceChanged.
	 */
	public IlvScaleAnnotation[] getLastValueAnnotations() {
		if (annotations == null) {
			IlvScaleAnnotation rocAnnotation = new IlvScaleAnnotation(0.0, null);
			IlvLabelRenderer labelRenderer = rocAnnotation.getLabelRenderer();
			labelRenderer.setBackground(getPaintLineColor());
			labelRenderer.setOpaque(true);
			annotations = new IlvScaleAnnotation[] { rocAnnotation };
		}
		return annotations;
	}

	public void dataSourceChanged(DataSourceEvent event) {
		// Does nothing until the annotation exists, and nothing when no ROC values exist yet.
		if (annotations == null )
			return;
		if (rocDataSet != null) {
			if (rocDataSet.getDataCount() <= 0) 
				return;

			double newRocValue = rocDataSet.getYData(rocDataSet.getDataCount() -1);
			// The annotation is updated only when the last ROC value differs from the one it
			// shows.
			if (annotations[0].getValue() != newRocValue) {
				annotations[0].setValue(newRocValue);
			}
		}
	}

	
	/**
	 * Always false, so a true value passed to setStampa acts as a one-time trigger rather than a
	 * stored state.
	 */
	public boolean isStampa() {
		return false;
	}

	/**
	 * For a true argument, writes the symbol, name, period and one row of time, ROC and close per
	 * index to a file through PrintDebugUtil. Rows stop at the shorter of the ROC x and y arrays,
	 * and the close value is read at the same index. Any exception is printed and the export is
	 * skipped.
	 */
	public void setStampa(boolean stampa) {
		if (stampa){
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			//1) prendo i dati del dataset dell'indicatore
			if (chart != null && rocDataSet != null) {
				double valoriY[]=rocDataSet.getData().getYValues();
				double valoriX[]=rocDataSet.getData().getXValues();
				double close[]=closeDataSet.getData().getYValues();
				
				//2) prelevo la scala delle Y
				IlvScale scala=chart.getYScale(1);
				if (scala==null)
					scala=chart.getYScale(0);
				LabelFormat formato =framedChart.getPrintFormat();
				//3) formatto i valori e memorizzo il tutto nel file
				try {
					StringBuffer buffer=new StringBuffer();
					String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
					double frameSelected = framedChart.getFrameSelected();
					buffer.append(strumento+"\r\n\r\n");
					buffer.append("Indicator: "+getName()+"\r\n\r\n");
					buffer.append("period: "+getPeriod()+"\r\n\r\n");
					buffer.append("time      \tPrice ROC\tclose"+"\r\n\r\n");

					for (int i=0;i<valoriX.length && i<valoriY.length;i++){
						String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo=formato.formatValue(valoriX[i]);
						String valClose= PrintDebugUtil.numberFormat.format(close[i]);
						buffer.append(""+tempo+"\t"+valore+"        \t"+valClose+"\r\n");
						
					}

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
	 * Builds the same text as setStampa, but without the padding after the ROC column, and places
	 * it on the clipboard instead of in a file. Always false from isCopia, so each true call
	 * repeats the copy.
	 */
	public void setCopia(boolean copia) {
		if (copia){
			IlvDataSet closeDataSet=stockDS.getCloseDataSet();
			//1) prendo i dati del dataset dell'indicatore
			if (chart != null && rocDataSet != null) {
				double valoriY[]=rocDataSet.getData().getYValues();
				double valoriX[]=rocDataSet.getData().getXValues();
				double close[]=closeDataSet.getData().getYValues();
				
				//2) prelevo la scala delle Y
				IlvScale scala=chart.getYScale(1);
				if (scala==null)
					scala=chart.getYScale(0);
				LabelFormat formato = framedChart.getPrintFormat();
				//3) formatto i valori e copio il tutto negli appunti
				try {
					StringBuffer buffer=new StringBuffer();
					String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(framedChart.instrumentId);
					buffer.append(strumento+"\r\n\r\n");
					buffer.append("Indicator: "+getName()+"\r\n\r\n");
					buffer.append("period: "+getPeriod()+"\r\n\r\n");
					buffer.append("time\tPrice ROC\tclose"+"\r\n\r\n");

					for (int i=0;i<valoriX.length && i<valoriY.length;i++){
						String valore=PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo=formato.formatValue(valoriX[i]);
						String valClose= PrintDebugUtil.numberFormat.format(close[i]);
						buffer.append(""+tempo+"\t"+valore+"\t"+valClose+"\r\n");
					}

					PrintDebugUtil.copyToClipBoard(buffer);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public TechnicalIndicatorBuilder getBuilder() {
		return rocBuilder;
	}
}
