/*
 * Plugs the cross-volume profile into a chart as a technical indicator. attach adds a polyline
 * renderer fed by a CrossVolumeDataSource and subscribes to a scroll bar, so each scroll
 * recomputes the volume-per-price decoration for the newly visible range; detach undoes these
 * steps and hides the data. refresh pushes current price data and styles into the source, and
 * setColor rebuilds both styles before refreshing. An inner panel shows the value under the
 * cursor, and the stampa and copia setters export the decoration's price and volume pairs to a
 * file or the clipboard.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvCoordinateSystem;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.renderer.IlvPolylineChartRenderer;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockColors;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.util.PrintDebugUtil;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollBar;

public class CrossVolumeIndicator
		   extends
				  TechnicalIndicator implements AdjustmentListener{

	IlvPolylineChartRenderer renderer;

	CrossVolumeDataSource dataSource;

	private IlvStyle  style;

	/**
	 * Dashed variant handed to the data source and its decoration; style is the solid stroke.
	 */
	private IlvStyle  styleMedium;	

	/**
	 * Set through setScrollBarListener; attach and detach dereference it, so it must be set before
	 * either is called.
	 */
	JScrollBar sb;
	
	private static final Logger log = LoggingService.getDefaultLogger();
	
	
	/**
	 * Width 1 with dash array {4}, meaning 4 units drawn and 4 skipped, butt caps, bevel joins,
	 * miter limit 10 and dash phase 0.
	 */
	BasicStroke stroke = new BasicStroke(1,
			BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_BEVEL,
			10,
			new float[]{4},
			0);


	public CrossVolumeIndicator() {
	}

	public CrossVolumeIndicator(StockDataFramed stockDS,
			 Font labelsFont, Color labelsColor,FramedChart framedChart) {
		super(stockDS,labelsFont, labelsColor);
	
		
		if(log.isLoggingInfo())
			log.logInfo(this, "************** MAKING Cross Volume Indicator **********************");
		style = IlvStyle.createStroked(CROSS_VOLUME_COLOR);
		styleMedium = new IlvStyle(stroke,CROSS_VOLUME_COLOR);
	
		// The source receives the dashed style, so the decoration colour comes from styleMedium.
		dataSource = new CrossVolumeDataSource(chart, framedChart, styleMedium);
	}

	public Color getColor() {
		return style.getStrokeColor();
	}

	public void setColor(Color color) {
		style    = IlvStyle.createStroked(color);
	
		styleMedium = new IlvStyle(stroke,color);
		// Both styles are rebuilt before this check, so a colour set during an update is kept and
		// picked up by the next refresh.
		if (isUpdateInProcess()) {
			return;
		}
		refresh();		
		notifyChange();		
	}



	/**
	 * The source is made visible before refresh so that the refresh computes and places the
	 * decoration; the renderer is added to the chart last.
	 */
	public void attach(IlvChart chart) {
		super.attach(chart);
		renderer = new IlvPolylineChartRenderer();
		dataSource.setVisible(true);
		renderer.setDataSource(dataSource);
		refresh();
		sb.addAdjustmentListener(this);
		
		chart.addRenderer(renderer);
	}

	/**
	 * Reverses attach: renderer removed, decoration taken off the chart, source hidden so later
	 * recomputes do nothing, listener removed, then the base class detaches.
	 */
	public void detach() {
		if (chart != null)
			chart.removeRenderer(renderer);
		renderer = null;
		dataSource.detach();
		dataSource.setVisible(false);
		sb.removeAdjustmentListener(this);
		super.detach();			
	}

	public void refresh() {
			dataSource.setPriceDataSet(stockDS, chart,styleMedium);
		
		// Styles are applied only when the renderer has exactly one child, and that child is then
		// hidden from the legend.
		if ((renderer != null) &&
				(renderer.getChildCount() == 1)) {
			renderer.setStyles(new IlvStyle[] { style, styleMedium, style });
			renderer.getChild(0).setVisibleInLegend(false);
		}
	}

	public String getName() {
		return " Cross Volume";
	}


	public void setScrollBarListener(JScrollBar sb)
	{	
		this.sb =sb;
	}
	
	/**
	 * Each adjustment event triggers a full recompute of the visible-range profile.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		dataSource.computeIndicatorData();
	}


	/**
	 * Value readout: a name label followed by Up, Medium and Down value fields separated by fixed
	 * struts; only Medium is ever filled from data.
	 */
	class CrossVolumeDisplayPanel extends ValuesDisplayer {

		private final int WIDTH_DATA = 60;

		private final int SPACE = 6;

		JLabel upLabel;
		
		
		
		private EnhancedNumberFormat format;


		private JLabel interactorName;


		private FixedLabel downLabel;

		private FixedLabel mediumLabel;

		private JLabel upName;

		private JLabel downName;

		private JLabel mediumName;

		public CrossVolumeDisplayPanel() {
			super(new BorderLayout(0,0), null);
			// Shows up to four decimals and turns magnitude symbols off.
			format =  new EnhancedNumberFormat(new DecimalFormat("##.####"));
			format.setUseMagnitudeSimbol(false);

			Box box = Box.createHorizontalBox();
			setOpaque(false);

			interactorName = createLabel(" Cross Volume");
			box.add(interactorName);

			box.add(Box.createHorizontalStrut(SPACE));	

			upName = createLabel("Up:");
			box.add(upName);
			
			box.add(Box.createHorizontalStrut(SPACE));	
			
			upLabel = new FixedLabel(WIDTH_DATA,
					2,
					getLabelsFont(),
					StockColors.CROSS_VOLUME_COLOR);
			box.add(upLabel);
			
			
			box.add(Box.createHorizontalStrut(SPACE));	
			
			mediumName = createLabel(" Medium:");
			box.add(mediumName);

			box.add(Box.createHorizontalStrut(SPACE));	

			mediumLabel = new FixedLabel(WIDTH_DATA,
					2,
					getLabelsFont(),StockColors.CROSS_VOLUME_COLOR);
			box.add(mediumLabel);


			box.add(Box.createHorizontalStrut(SPACE));	

			downName = createLabel(" Down:");
			box.add(downName);

			box.add(Box.createHorizontalStrut(SPACE));	

			downLabel = new FixedLabel(WIDTH_DATA,
					2,
					getLabelsFont(),
					StockColors.CROSS_VOLUME_COLOR);
			box.add(downLabel);

			add(box);
		}

		public void displayValue(IlvDisplayPoint dp) {
			// A null point blanks all three value fields.
			if (dp == null) {
				upLabel.setText(" ");
				mediumLabel.setText("");
				downLabel.setText("");
			} else {

				IlvDoublePoints pts = new IlvDoublePoints(dp.getXCoord(),
						dp.getYCoord());
				IlvCoordinateSystem coordSys = chart.getCoordinateSystem(0);
				Rectangle projRect = chart.getProjectorRect();
				chart.getProjector().toDisplay(pts,
						projRect,
						coordSys);
				int idx = dp.getIndex();
				// Indices past the end of the source's first data set leave the labels as they
				// were.
				if (idx>=dataSource.getDataSet(0).getDataCount()) return;

				double k = dataSource.getDataSet(0).getYData(idx);




				log.logInfo(this,"Value: "+k);
				
				
				
				
				// A value equal to UNDEF_VALUE shows as an empty field.
				if (k == IndicatorUtil.UNDEF_VALUE.doubleValue() ) {	
					mediumLabel.setText("");
				} else {
					mediumLabel.setText(format.formatValue(k));
				}

				
			}		

		}


		/**
		 * Value fields take the indicator colour, while name labels take the configured label
		 * colour.
		 */
		public void notifyChange() {			
			interactorName.setForeground(getLabelsColor());
			downLabel.setForeground(getColor());
			mediumLabel.setForeground(getColor());
			upLabel.setForeground(getColor());
			upName.setForeground(getLabelsColor());
			downName.setForeground(getLabelsColor());
			mediumName.setForeground(getLabelsColor());
		}

		public void clean(){
			upLabel.setText("");
			mediumLabel.setText("");
			downLabel.setText("");
		}

		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(getLabelsColor());
			label.setFont(getLabelsFont());      
			return label;
		}
	}
	
	/**
	 * Always false, so setting the property to true works as a one-shot export command.
	 */
	public boolean isStampa() {
		return false;
	}

	/**
	 * Exports the decoration's close prices and summed volumes as a tab-separated table headed by
	 * the instrument symbol and indicator name, written through PrintDebugUtil.printFile with the
	 * selected frame. Returns silently when no chart is attached or no decoration has been built
	 * yet.
	 */
	public void setStampa(boolean stampa){
		if(stampa){
			
			if(chart==null || dataSource.crossVolume.decorationLine == null)
				return;
			Double[] valoriP =dataSource.crossVolume.decorationLine.getClosePoints();
			Double[] valoriV =dataSource.crossVolume.decorationLine.getVolumesForClose();
			IlvScale scala = chart.getYScale(1);
			if(scala==null)
				scala = chart.getYScale(0);
			try {
				StringBuffer buffer = new StringBuffer();
				
				String strumento= ChartingSystem.getInstance().
					getInstrumentResolver().getSymbolFromInstrumentId(this.dataSource.framedChart.instrumentId);
				
				double frameSelected = this.dataSource.framedChart.getFrameSelected();
				
				buffer.append(strumento+"\r\n\r\n");
				buffer.append("Indicator: "+getName()+"\r\n\r\n");
				buffer.append("Price\tVolume\r\n\r\n");							
				// Stops at the shorter of the two arrays, so a length mismatch cannot index past
				// either.
				for(int i=0; i<valoriP.length && i <valoriV.length; i++){
					String prezzo = PrintDebugUtil.numberFormat.format(valoriP[i].doubleValue());
					String volume = PrintDebugUtil.numberFormat.format(valoriV[i].doubleValue());
					buffer.append(""+prezzo+"\t"+volume+"\r\n");
				}				
				PrintDebugUtil.printFile(buffer, strumento, frameSelected);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public boolean isCopia() {
		return false;
	}
	
	/**
	 * Builds the same table as setStampa but copies it to the clipboard instead of a file.
	 */
	public void setCopia(boolean copia){
		if(copia){
			
			if(chart==null || dataSource.crossVolume.decorationLine == null)
				return;
			Double[] valoriP =dataSource.crossVolume.decorationLine.getClosePoints();
			Double[] valoriV =dataSource.crossVolume.decorationLine.getVolumesForClose();
			IlvScale scala = chart.getYScale(1);
			if(scala==null)
				scala = chart.getYScale(0);
			try {
				StringBuffer buffer = new StringBuffer();
				
				buffer.append(ChartingSystem.getInstance().
						getInstrumentResolver().getSymbolFromInstrumentId(this.dataSource.framedChart.instrumentId)+"\r\n\r\n");
				buffer.append("Indicator: "+getName()+"\r\n\r\n");
				buffer.append("Price\tVolume\r\n\r\n");							
				for(int i=0; i<valoriP.length && i <valoriV.length; i++){
					String prezzo = PrintDebugUtil.numberFormat.format(valoriP[i].doubleValue());
					String volume = PrintDebugUtil.numberFormat.format(valoriV[i].doubleValue());
					buffer.append(""+prezzo+"\t"+volume+"\r\n");
				}				
				PrintDebugUtil.copyToClipBoard(buffer);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
