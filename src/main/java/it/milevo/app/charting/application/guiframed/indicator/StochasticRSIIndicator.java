/*
 * Draws a Stochastic RSI line in a chart pane with Y axes fixed to 0..1. A StochasticRSIDataSet
 * computes the values from the stock's close prices. attach builds a polyline renderer and three
 * decorations: a patterned lower band from 0 to iperSellPeriod, a dashed red midline at 0.5, and a
 * patterned upper band from iperBuyPeriod to 1. refresh feeds the close series into the data set
 * and the data set into the renderer, and the setters update the data set or the live decorations
 * before refreshing. An inner panel shows the hovered value, and setStampa and setCopia export the
 * series as tab-separated text.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.graphic.IlvDataIndicator;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;
import ilog.views.util.java2d.IlvPattern;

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
import java.awt.Paint;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class StochasticRSIIndicator extends TechnicalIndicator
{
    /**
     * Created in attach and set to null in detach; setters check it for null, so they work whether
     * or not the indicator is on a chart.
     */
    IlvChartRenderer renderer;
    /**
     * Built in attach with three entries: index 0 is the lower band, 1 the midline and 2 the upper
     * band; setters address them by these indices.
     */
    IlvDataIndicator[] indicators;

    StochasticRSIDataSet stochasticRsiDataSet;
    /**
     * Band bounds on the 0..1 scale: the lower band spans 0..iperSellPeriod (0.30) and the upper
     * band spans iperBuyPeriod (0.70)..1.
     */
    double iperSellPeriod = 0.30;
    double iperBuyPeriod = 0.70;

    Color iperSell_Color = Color.white;
    Color iperBuy_Color = Color.white;

    Color paintLineColor = STK_RSI_COLOR;
    Color intervalColor = RSI_PATTERN_COLOR;
    
    /**
     * One fill shared by both bands; setIntervalColor and setPatterns replace it rather than
     * change it, and its first argument is the type that getPatterns reports.
     */
    private IlvPattern ilvPattern = new IlvPattern(12,RSI_PATTERN_COLOR,null); 

    /**
     * Created lazily by getLastValueAnnotations, with a single annotation that tracks the newest
     * value.
     */
    private IlvScaleAnnotation[] annotations;
    StochasticRSIBuilder stochasticRsiBuilder;

    private FramedChart framedChart;
	

    public StochasticRSIIndicator(FramedChart framedChart, StockDataFramed stockDS, int rsiPeriod,int stkPeriod,
                                   Font labelsFont, Color labelsColor, StochasticRSIBuilder stochasticRsiBuilder)
    {
        super(stockDS,labelsFont,labelsColor);
        this.stochasticRsiDataSet = new StochasticRSIDataSet(rsiPeriod,stkPeriod,this);
        this.framedChart = framedChart;
        // This must come after the two assignments above, because the panel's constructor passes
        // framedChart to its superclass and calls getName, which reads stochasticRsiDataSet.
        setValuesDisplayer(new StochasticRSIDisplayPanel());
        this.stochasticRsiBuilder = stochasticRsiBuilder;
    }

    
    @Override
	public ValuesDisplayer getMultiValuesDisplayer() {
    	// Returns the builder's displayer rather than this indicator's own panel.
    	return stochasticRsiBuilder.getMultiValuesDisplayer();
	}
    
    
    /**
     * The period and moving-average setters all run in the same order: update the data set,
     * refresh so the close series is set on it again, then notifyChange.
     */
    public void setRsiPeriod(int period){
        this.stochasticRsiDataSet.setRSIPeriod(period);
        refresh();
        notifyChange();
    }

    public int getRsiPeriod() {
        return this.stochasticRsiDataSet.getRsiPeriod();
    }

    public void setStkPeriod(int stkPeriod) {
        this.stochasticRsiDataSet.setStkPeriod(stkPeriod);
        refresh();
        notifyChange();
    }

    public int getStkPeriod()
    {
        return this.stochasticRsiDataSet.getStkPeriod();
    }

    /**
     * The field is kept for use before attach; once attached, the renderer's first style and the
     * last-value annotation's background are also recolored so all three match.
     */
    public void setPaintLineColor(Color color)
    {
        this.paintLineColor = color;
        if(this.annotations != null)
        {
            this.annotations[0].getLabelRenderer().setBackground(color);
        }
        if(renderer != null)
            this.renderer.setStyle(0,IlvStyle.createStroked(color));
        notifyChange();
    }

    public Color getPaintLineColor()
    {
        // Before attach the field is the source; afterwards the renderer's stroke color is
        // reported instead.
        if(this.renderer == null)
            return this.paintLineColor;
        return this.renderer.getStyle(0).getStrokeColor();
    }

    public double getIperSellPeriod(){return this.iperSellPeriod;}

    /**
     * The value is on the 0..1 scale; when the decorations exist, the lower band is resized to [0,
     * p] right away.
     */
    public void setIperSellPeriod(double p) {
        this.iperSellPeriod = p;
        if(this.indicators != null && this.indicators.length > 0 && this.indicators[0] != null)
            indicators[0].setRange(new IlvDataInterval(0,p));
        refresh();
        notifyChange();
    }
    
    public double getIperBuyPeriod() {
        return iperBuyPeriod;
    }

    /**
     * When the decorations exist, the upper band is resized the same way, to [iperBuyPeriod, 1].
     */
    public void setIperBuyPeriod(double iperBuyPeriod) {
        this.iperBuyPeriod = iperBuyPeriod;
        if(this.indicators != null && this.indicators.length > 0 && this.indicators[2] != null)
            indicators[2].setRange(new IlvDataInterval(iperBuyPeriod,1.0d));
        refresh();
        notifyChange();
    }
    
    public Color getIntervalColor() {
    	return intervalColor;
    }
    
    /**
     * Builds a new pattern of type 12 in the chosen color and applies it to both bands when
     * attached.
     */
    public void setIntervalColor(Color color) {
    	this.intervalColor = color;
    	this.ilvPattern = new IlvPattern(12,color,null);
    	if (indicators != null)
    	{
    		indicators[0].setStyle(new IlvStyle(this.ilvPattern));
            indicators[2].setStyle(new IlvStyle(this.ilvPattern));
    	}
    	notifyChange();
    }
    
    /**
     * Keeps the current interval color and changes only the pattern type, for both bands.
     */
    public void setPatterns(int pattern) {
    	this.ilvPattern = new IlvPattern(pattern,intervalColor,null);
    	if (indicators != null)
    	{
    		indicators[0].setStyle(new IlvStyle(this.ilvPattern));
            indicators[2].setStyle(new IlvStyle(this.ilvPattern));
    	}
	}
    
    public int getPatterns() {
    	return this.ilvPattern.getType();
    }

    public void setMovingAverage(int movingAverageSelected)
    {
        this.stochasticRsiDataSet.setMovingAverageSelected(movingAverageSelected);
        this.refresh();
        notifyChange();
    }

    public int getMovingAverage() {
        return this.stochasticRsiDataSet.getMovingAverageSelected();
    }
    
	/**
	 * Maps the moving-average code to a name (1 SMA, 2 EMA, 3 WMA); any other code gives an empty
	 * string. The export headers use it.
	 */
	private String getMovingAverageType() {
        String movingAverageType = "";
        switch(this.getMovingAverage())
        {
            case 1:
                movingAverageType = "SMA";
                break;
            case 2:
                movingAverageType = "EMA";
                break;
            case 3:
                movingAverageType = "WMA";
                break;
        }
		return movingAverageType;
	}

	/**
	 * Builds the label for exports. For example, code 2 with periods 14 and 3 gives
	 * "StochasticRSI(EMA" + SEPARATOR + "14" + SEPARATOR + "3)".
	 */
	private String getIndicatorLabel() {
        String movingAverageType = "";
        switch(this.getMovingAverage())
        {
            case 1:
                movingAverageType = "SMA";
                break;
            case 2:
                movingAverageType = "EMA";
                break;
            case 3:
                movingAverageType = "WMA";
                break;
        }
        String TAlabel = "StochasticRSI("+movingAverageType+SEPARATOR+getRsiPeriod()+SEPARATOR+getStkPeriod()+")";
        return TAlabel;
    }

    
    public void attach(IlvChart chart)
    {
        super.attach(chart);

        // The renderer starts with the configured line color; its data source stays empty until
        // refresh below adds the data set.
        renderer = new IlvSinglePolylineRenderer(
                IlvStyle.createStroked(paintLineColor));
        indicators = new IlvDataIndicator[3];

        // Lower band covering 0..iperSellPeriod, filled with the shared pattern.
        indicators[0]= new IlvDataIndicator(0, new IlvDataInterval(
                0d,this.iperSellPeriod), null);
        Paint p = this.ilvPattern;
        indicators[0].setStyle(new IlvStyle(p));
       
        // Midline at 0.5, drawn as a 1-wide red line dashed in 4-unit segments with butt caps.
        indicators[1] = new IlvDataIndicator(0, 0.5d, null);
        BasicStroke bs = new BasicStroke(1,
                              BasicStroke.CAP_BUTT,
                              BasicStroke.JOIN_BEVEL,
                              10,
                              new float[] {4.0f},
                              0);
        indicators[1].setStyle(new IlvStyle(bs, Color.red));
       
        // Upper band covering iperBuyPeriod..1, using the same pattern object as the lower band.
        indicators[2] = new IlvDataIndicator(0,new IlvDataInterval(
                this.iperBuyPeriod, 1d), null);
        indicators[2].setStyle(new IlvStyle(p));
        
        for (int i = 0; i < indicators.length; i++)
            chart.addDecoration(indicators[i]);

        // Refresh runs before addRenderer, so the renderer already holds the data set when it
        // joins the chart.
        refresh();
        chart.addRenderer(renderer);

        // Every Y axis is pinned to 0..1, the range the bands and the midline are laid out on.
        for (int i = 0; i < chart.getYAxisCount(); i++) {
            chart.getYAxis(i).setDataMax(1);
            chart.getYAxis(i).setDataMin(0);
        }
    }

    public void detach()
    {
        // Chart cleanup happens only when attached. Once renderer and indicators are null, later
        // setters skip their chart updates through their null checks.
        if(chart != null)
        {
            chart.removeRenderer(this.renderer);
            for (int i = 0; i < indicators.length; i++)
                chart.removeDecoration(indicators[i]);

            // Removes the Stochastic RSI data set from the discarded renderer's data source.
            this.renderer.getDataSource().setDataSets(null);
            
            this.renderer = null;
            this.indicators = null;
        }
        super.detach();
    }

    /**
     * Can run before attach; renderer updates are skipped while the renderer is null.
     */
    public void refresh()
    {
        IlvDataSet priceDataSet = this.stockDS.getCloseDataSet();
        // With no close data, both the data set and the renderer are emptied, so no stale line is
        // drawn.
        if(priceDataSet == null)
        {
            this.stochasticRsiDataSet.setDataSets(null);
            if(this.renderer != null)
                this.renderer.getDataSource().setDataSets(null);
        }
        else
        {
            // Clears the data set, then sets the close series as its only input.
            this.stochasticRsiDataSet.clear();
            this.stochasticRsiDataSet.setDataSets(new IlvDataSet[]{priceDataSet});
            // The data set is added only when the data source is empty, so repeated refreshes do
            // not add it twice.
            if(this.renderer != null && this.renderer.getDataSource().getDataSetCount() == 0)
                this.renderer.getDataSource().addDataSet(this.stochasticRsiDataSet);
        }
    }

    public IlvDisplayPoint getHighlightedPoint(int dataIdx)
    {
        // Returns null while detached; otherwise the renderer's screen point for that index of the
        // data set.
        return this.renderer==null?null:this.renderer.getDisplayPoint(stochasticRsiDataSet,dataIdx);
    }

    public String getName()
    {
        // Short name for the panel header. For example, periods 14 and 3 give " StochasticRSI(14"
        // + SEPARATOR + "3) ", keeping the outer spaces.
        return " StochasticRSI("+this.stochasticRsiDataSet.getRsiPeriod()+SEPARATOR+this.stochasticRsiDataSet.getStkPeriod()+") ";
    }

    public IlvDataSet getMainDataSet() {
        return this.stochasticRsiDataSet;
    }

    public IlvScaleAnnotation[] getLastValueAnnotations() {

        // Built on the first call and reused afterwards; the background follows the line color and
        // is opaque.
        if(this.annotations == null)
        {
            IlvScaleAnnotation stochasticRsiAnnotation = new IlvScaleAnnotation(0,null);
            IlvLabelRenderer labelRenderer = stochasticRsiAnnotation.getLabelRenderer();
            labelRenderer.setBackground(this.getPaintLineColor());
            labelRenderer.setOpaque(true);
            annotations = new IlvScaleAnnotation[]{stochasticRsiAnnotation};
        }
        return annotations;
    }

    public void dataSourceChanged(DataSourceEvent event)
    {
        // Keeps the annotation on the newest point: with 120 values it reads index 119. It is
        // skipped until annotations and data exist, and setValue runs only when the value differs.
        if(this.annotations != null && this.stochasticRsiDataSet != null && this.stochasticRsiDataSet.getDataCount() > 0)
        {
            int position = this.stochasticRsiDataSet.getDataCount()-1;
            double newValue = this.stochasticRsiDataSet.getYData(position);
            if(this.annotations[0].getValue() != newValue)
                this.annotations[0].setValue(newValue);
        }
    }

    /**
     * Header panel for the hovered bar, showing an icon, the indicator name and a fixed-width
     * value label in the line color.
     */
    class StochasticRSIDisplayPanel extends ValuesDisplayer
    {

        private final int WIDTH_HOUR = 80;
        JLabel stochasticRsiLabel;
        /**
         * The pattern allows up to four fraction digits; magnitude symbols are switched off in the
         * constructor.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));
        private JLabel indicatorName;
        private Box box;

        public StochasticRSIDisplayPanel()
        {
            super(true,new BorderLayout(),StochasticRSIIndicator.this.framedChart);
            format.setUseMagnitudeSimbol(false);
            this.box=Box.createHorizontalBox();
            this.setOpaque(false);

            createIcon(box,StochasticRSIIndicator.this);

            indicatorName = createLabel(StochasticRSIIndicator.this.getName() + ":");
            box.add(indicatorName);
            box.add(Box.createHorizontalStrut(6));

            stochasticRsiLabel = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT,StochasticRSIIndicator.this.getLabelsFont(),paintLineColor);
            box.add(stochasticRsiLabel);
        }

        /**
         * A null point clears the value. An index past the data set's end returns early and leaves
         * the label and box as they were; otherwise the box is added or removed according to
         * isShowHeader.
         */
        public void displayValue(IlvDisplayPoint dp)
        {
            if(dp == null)
                clean();
            else
            {
                int idx = dp.getIndex();
                if(idx >= stochasticRsiDataSet.getDataCount())
                {
                    return;
                }
                double value = stochasticRsiDataSet.getYData(idx);
                stochasticRsiLabel.setText(format.formatValue(value));
            }
            if(StochasticRSIIndicator.this.isShowHeader())
                add(box);
            else
                remove(box);
        }

        /**
         * Re-reads the name, line color and labels color, so the header follows the period and
         * color setters.
         */
        public void notifyChange()
        {
            indicatorName.setText(StochasticRSIIndicator.this.getName() + ":");
            stochasticRsiLabel.setForeground(StochasticRSIIndicator.this.getPaintLineColor());
            indicatorName.setForeground(StochasticRSIIndicator.this.getLabelsColor());
        }

        public void clean()
        {
            stochasticRsiLabel.setText("");
        }

        private JLabel createLabel(String text)
        {
            JLabel label = new JLabel(text);
            label.setForeground(StochasticRSIIndicator.this.getLabelsColor());
            label.setFont(StochasticRSIIndicator.this.getLabelsFont());
            return label;
        }

        /**
         * Holds color then text, first for the name and then for the value, followed by an "NL"
         * entry.
         */
        public ArrayList getTooltipList() {
            ArrayList tooltip = new ArrayList();
            tooltip.add(StochasticRSIIndicator.this.getLabelsColor());
            tooltip.add(this.indicatorName.getText()+" ");
            tooltip.add(StochasticRSIIndicator.this.getPaintLineColor());
            tooltip.add(this.stochasticRsiLabel.getText());
            tooltip.add("NL");
            return tooltip;

        }
    }

	/**
	 * Always reports false; setting it to true runs a one-time export instead of storing a flag.
	 */
	public boolean isStampa() {
		return false;
	}

	public void setStampa(boolean stampa) {
		// Writes a text report with the symbol, indicator label, periods and average type, then
		// one tab-separated row per point giving the time, the value and the close at the same
		// index. Lines end in CRLF.
		if(stampa){

			IlvDataSet closeDataSet = this.stockDS.getCloseDataSet();

			// Needs an attached chart; without one it returns with no output.
			if(this.chart == null || this.stochasticRsiDataSet == null)
				return;

			double[] valoriY = this.stochasticRsiDataSet.getData().getYValues();
			double[] valoriX = this.stochasticRsiDataSet.getData().getXValues();
			double[] close = closeDataSet.getData().getYValues();
			IlvScale scala = this.chart.getYScale(1);
			if(scala == null)
				scala = this.chart.getYScale(0);

			LabelFormat formato = this.framedChart.getPrintFormat();
			try {
				StringBuffer buffer = new StringBuffer();
				String strumento = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(this.framedChart.instrumentId);
				double frameSelected = this.framedChart.getFrameSelected();

				buffer.append(strumento+"\r\n\r\n");
	            buffer.append("Indicator: "+getIndicatorLabel()+"\r\n\r\n");
	            buffer.append("RSI period: "+this.getRsiPeriod()+"\r\n");
	            buffer.append("STK period: "+this.getStkPeriod()+"\r\n");
	            buffer.append("movingAverage: "+this.getMovingAverageType()+"\r\n");
				buffer.append("\r\n");
				buffer.append("time      \t"+
								"S.RSI      \t"+
								"close"+
								"\r\n");
				buffer.append("\r\n");

				// Rows stop at the shorter of the X and Y arrays.
				for(int i=0 ; i < valoriX.length && i < valoriY.length ; i++){
					String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
					String tempo  = formato.formatValue(valoriX[i]);
					String valClose = PrintDebugUtil.numberFormat.format(close[i]);

					buffer.append(""+
							tempo 	+"\t"+
							valore 	+"        \t"+
							valClose +
							"\r\n");
				}

				// Any exception raised while building or writing the report is printed and
				// swallowed.
				PrintDebugUtil.printFile(buffer, strumento, frameSelected);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same trigger pattern as stampa, but the report goes to the clipboard.
	 */
	public boolean isCopia() {
		return false;
	}

	public void setCopia(boolean copia) {
		// Builds the same report as setStampa, but with a different column header and single tabs
		// between columns.
		if(copia){

			IlvDataSet closeDataSet = this.stockDS.getCloseDataSet();

			if(this.chart == null || this.stochasticRsiDataSet == null)
				return;

			double[] valoriY = this.stochasticRsiDataSet.getData().getYValues();
			double[] valoriX = this.stochasticRsiDataSet.getData().getXValues();
			double[] close = closeDataSet.getData().getYValues();
			IlvScale scala = this.chart.getYScale(1);
			if(scala == null)
				scala = this.chart.getYScale(0);

			LabelFormat formato = this.framedChart.getPrintFormat();
			try {
				StringBuffer buffer = new StringBuffer();

				buffer.append(ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(this.framedChart.instrumentId)+"\r\n\r\n");
	            buffer.append("Indicator: "+getIndicatorLabel()+"\r\n\r\n");
	            buffer.append("RSI period: "+this.getRsiPeriod()+"\r\n");
	            buffer.append("STK period: "+this.getStkPeriod()+"\r\n");
	            buffer.append("movingAverage: "+this.getMovingAverageType()+"\r\n");
				buffer.append("\r\n");
				buffer.append("time\t"+
								"Stochastic RSI\t"+
								"close"+
								"\r\n");
				buffer.append("\r\n");

				for(int i=0 ; i < valoriX.length && i < valoriY.length ; i++){
					String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
					String tempo  = formato.formatValue(valoriX[i]);
					String valClose = PrintDebugUtil.numberFormat.format(close[i]);

					buffer.append(""+
							tempo 	+"\t"+
							valore 	+"\t"+
							valClose +
							"\r\n");
				}

				PrintDebugUtil.copyToClipBoard(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the builder passed to the constructor.
	 */
	public TechnicalIndicatorBuilder getBuilder() {
		return this.stochasticRsiBuilder;
	}
}
