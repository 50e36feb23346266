/*
 * Plots a detrended price oscillator, computed from the stock's close prices, as a single
 * polyline. The DetrendedPriceDataSet is created once in the constructor. attach builds the
 * renderer and a dashed red data indicator, and refresh links the close data set into the
 * oscillator data set and that data set into the renderer. The inner DPODisplayPanel shows the
 * value at a hovered point, and a scale annotation follows the last value as data changes. The
 * stampa and copia properties export the series as text to a file or to the clipboard.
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

public class DetrendedPriceOscillator extends TechnicalIndicator {

    IlvChartRenderer renderer;
    IlvDataIndicator[] indicators;
    DetrendedPriceDataSet detrendedPriceDataSet;
    /**
     * Holds the color chosen while no renderer exists, so attach can create the renderer with it.
     */
    Color paintLineColor = DPO_COLOR;
    private IlvScaleAnnotation[] annotations;
    DetrendedPriceOscillatorBuilder detrendedPriceBuilder;
    private FramedChart framedChart;

	public DetrendedPriceOscillator(FramedChart framedChart, StockDataFramed stockDS,
			int period, Font labelsFont, Color labelsColor, DetrendedPriceOscillatorBuilder detrendedPriceBuilder) {
		super(stockDS, labelsFont, labelsColor);
		// The data set gets a back reference but no input yet; refresh supplies the close prices.
		detrendedPriceDataSet = new DetrendedPriceDataSet(period, this);
		this.framedChart = framedChart;
		// The panel constructor reads getName() and paintLineColor, so the data set must already
		// exist at this point.
		setValuesDisplayer(new DPODisplayPanel());
		this.detrendedPriceBuilder = detrendedPriceBuilder;
	}
	
	/**
	 * Delegates to the builder, so every oscillator made by one builder shares the same
	 * multi-values displayer.
	 */
	public ValuesDisplayer getMultiValuesDisplayer(){
		return detrendedPriceBuilder.getMultiValuesDisplayer();
	}
    
    /**
     * refresh() is needed so the cached SMA and last result from the old period are discarded
     * before values are recomputed.
     */
    public void setPeriod(int period) {
        detrendedPriceDataSet.setPeriod(period);
        refresh();
        notifyChange();
    }
    
    public int getPeriod() {
        return detrendedPriceDataSet.getPeriod();
    }
    
    /**
     * Updates the annotation background and the renderer stroke only if they already exist;
     * otherwise the stored color is applied when they are created.
     */
    public void setPaintLineColor(Color c) {
        this.paintLineColor = c;
        if (annotations != null) {
            annotations[0].getLabelRenderer().setBackground(c);
        }
        if (renderer != null) {
        	renderer.setStyle(0, IlvStyle.createStroked(c));
        }
        notifyChange();
    }
    
    /**
     * Once attached, the renderer style is read instead of the field, so a style set directly on
     * the renderer is what gets reported.
     */
    public Color getPaintLineColor() {
    	if (renderer == null) {
    		return paintLineColor;
    	}
    	return renderer.getStyle(0).getStrokeColor();
    }

    public void attach(IlvChart chart) {
        super.attach(chart);
        renderer = new IlvSinglePolylineRenderer(IlvStyle
                .createStroked(paintLineColor));
        indicators = new IlvDataIndicator[1];
        indicators[0] = new IlvDataIndicator(0, 0, null);
		// Dashed stroke of width 1 with 4-pixel dashes and 4-pixel gaps, drawn in red.
		BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL, 10, new float[] { 4 }, 0);
		indicators[0].setStyle(new IlvStyle(stroke, Color.red));
        for (int i = 0; i < indicators.length; i++) {
            chart.addDecoration(indicators[i]);
        }
        // refresh() runs before addRenderer so the renderer already holds the oscillator data set
        // when it joins the chart.
        refresh();
        chart.addRenderer(renderer);

    }

    /**
     * Teardown happens only while attached. The renderer's data sets are cleared before it is
     * dropped, and the next attach builds a new renderer and new indicators.
     */
    public void detach() {
        if (chart != null) {
            chart.removeRenderer(renderer);
            for (int i = 0; i < indicators.length; i++) {
                chart.removeDecoration(indicators[i]);
            }
            renderer.getDataSource().setDataSets(null);
            renderer = null;
            indicators = null;
        }
        super.detach();
    }

    /**
     * With no close data, both the oscillator input and the renderer source are emptied. Otherwise
     * the cached state is cleared and the close set is reattached. The oscillator set is added to
     * the renderer only when its source is empty, so repeated refreshes do not add it twice.
     */
    public void refresh() {
        IlvDataSet priceDataSet = stockDS.getCloseDataSet();
        if (priceDataSet == null) {
            detrendedPriceDataSet.setDataSets(null);
            if (renderer != null)
                renderer.getDataSource().setDataSets(null);
        } else {
            detrendedPriceDataSet.refresh();
            detrendedPriceDataSet
                    .setDataSets(new IlvDataSet[] { priceDataSet });
            if (renderer != null
                    && renderer.getDataSource().getDataSetCount() == 0)
                renderer.getDataSource().addDataSet(detrendedPriceDataSet);
        }
    }

    /**
     * Null before attach; otherwise the display point for the given index in the oscillator
     * series.
     */
    public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
        return renderer == null ? null : renderer.getDisplayPoint(
            detrendedPriceDataSet,
            dataIdx);
    }

    public String getName() {
        return " Detrended Price(" + detrendedPriceDataSet.getPeriod() + ") ";
    }

    public IlvDataSet getMainDataSet() {
        return detrendedPriceDataSet;
    }

    /**
     * Header panel showing the indicator name and the current value in the line color. It reads
     * the outer oscillator's fields directly.
     */
    class DPODisplayPanel extends ValuesDisplayer {
        private final int WIDTH_HOUR = 80;
        JLabel dpoLabel;
        /**
         * Shows up to four decimals, so 1.234567 appears as 1.2346. The magnitude symbol is
         * switched off in the constructor.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(
            new DecimalFormat("##.####"));
        private JLabel indicatorName;
        private Box box;

        public DPODisplayPanel() {
            super(true,new BorderLayout(),DetrendedPriceOscillator.this.framedChart);
            format.setUseMagnitudeSimbol(false);
            box = Box.createHorizontalBox();
            setOpaque(false);
            createIcon(box, DetrendedPriceOscillator.this);
            indicatorName = createLabel(DetrendedPriceOscillator.this.getName() + ":");
            box.add(indicatorName);
            box.add(Box.createHorizontalStrut(6));
            dpoLabel = new FixedLabel(WIDTH_HOUR, JLabel.LEFT,
                getLabelsFont(), paintLineColor);
            box.add(dpoLabel);

        }

        /**
         * A null point clears the value. An index beyond the oscillator data returns early,
         * without touching the header box. In every other case the box is added or removed
         * according to isShowHeader.
         */
        public void displayValue(IlvDisplayPoint dp) {
            if (dp == null) {
                clean();
            } else {
                int idx = dp.getIndex();
                if (idx >= detrendedPriceDataSet.getDataCount())
                    return;
                double value = detrendedPriceDataSet.getYData(idx);
                dpoLabel.setText(format.formatValue(value));
            }
            if (isShowHeader()) {
                add(box);
            } else {
                remove(box);
            }
        }

        /**
         * Re-reads the name, which includes the period, and the current colors after a setting
         * changes.
         */
        public void notifyChange() {
            indicatorName.setText(DetrendedPriceOscillator.this.getName() + ":");
            dpoLabel.setForeground(getPaintLineColor());
            indicatorName.setForeground(getLabelsColor());

        }

        public void clean() {
            dpoLabel.setText("");
        }

        private JLabel createLabel(String att) {
            JLabel label = new JLabel(att);
            label.setForeground(getLabelsColor());
            label.setFont(getLabelsFont());
            return label;
        }

        /**
         * Entries alternate between a color and a text: labels color, name, line color, value,
         * then the "NL" string.
         */
        public ArrayList getTooltipList() {
            ArrayList tooltip = new ArrayList();
            tooltip.add(getLabelsColor()); 
            tooltip.add(indicatorName.getText()+ " ");
            tooltip.add(getPaintLineColor()); 
            tooltip.add(dpoLabel.getText());
            tooltip.add("NL");
            return tooltip;
        }
    }

    /**
     * Created lazily once. The single annotation starts at 0 with an opaque background in the line
     * color, and dataSourceChanged then moves it to the latest value.
     */
    public IlvScaleAnnotation[] getLastValueAnnotations() {
        if (annotations == null) {
            IlvScaleAnnotation dpoAnnotation = new IlvScaleAnnotation(0, null);
            IlvLabelRenderer labelRenderer = dpoAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getPaintLineColor());
            labelRenderer.setOpaque(true);
            annotations = new IlvScaleAnnotation[] { dpoAnnotation };
        }
        return annotations;
    }

    /**
     * Moves the annotation to the last oscillator value; for example, with 120 points it reads
     * getYData(119). Nothing happens until annotations exist and data is present, and setValue is
     * skipped when the value is unchanged.
     */
    public void dataSourceChanged(DataSourceEvent event) {
        if ((annotations != null) && (detrendedPriceDataSet != null)
            && (detrendedPriceDataSet.getDataCount() > 0)) {
            double newRocValue = detrendedPriceDataSet
                .getYData(detrendedPriceDataSet.getDataCount() - 1);
            if (annotations[0].getValue() != newRocValue) {
                annotations[0].setValue(newRocValue);
            }
        }

    }
    
    /**
     * Always false, so the property works as a trigger: setting it to true exports the data, and
     * it never reads back as set.
     */
    public boolean isStampa() {
		return false;
	}
    
    /**
     * Writes a header plus one line per oscillator point with time, DPO and close values separated
     * by tabs and padding. The buffer goes to PrintDebugUtil.printFile along with the instrument
     * symbol and the selected frame.
     */
    public void setStampa(boolean stampa) {
		if (stampa) {
			IlvDataSet closeDataSet = stockDS.getCloseDataSet();
			if (chart != null && detrendedPriceDataSet != null) {
				double[] valoriY = detrendedPriceDataSet.getData().getYValues();
				double[] valoriX = detrendedPriceDataSet.getData().getXValues();
				double[] close = closeDataSet.getData().getYValues();
				
				IlvScale scala = chart.getYScale(1);
				if (scala == null) {
					scala = chart.getYScale(0);
				}
				LabelFormat formato = framedChart.getPrintFormat();

				try {

					StringBuffer buffer = new StringBuffer();

					String strumento = ChartingSystem.getInstance()
							.getInstrumentResolver().getSymbolFromInstrumentId(
									framedChart.instrumentId);
					double frameSelected = framedChart.getFrameSelected();
					buffer.append(strumento + "\r\n\r\n");
					buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
					buffer.append("period: " + this.getPeriod() + "\r\n\r\n");

					buffer.append("time      \tDPO\tclose\r\n\r\n");
					// Stops at the shorter of the X and Y arrays. close[i] is read at the same
					// index, so the close series needs at least as many values as the rows
					// written.
					for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {

						String valore = PrintDebugUtil.numberFormat
								.format(valoriY[i]);

						String tempo = formato.formatValue(valoriX[i]);
						String valClose = PrintDebugUtil.numberFormat.format(close[i]);
						buffer.append("" + tempo + "\t" + valore
                                + "        \t" + valClose + "\r\n");
					}
					PrintDebugUtil.printFile(buffer, strumento, frameSelected);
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
	     * Same export as setStampa but with plain tab separators, and the text is copied to the
	     * clipboard instead of written to a file.
	     */
	    public void setCopia(boolean copia){
	    	if (copia) {
				IlvDataSet closeDataSet = stockDS.getCloseDataSet();
				if (chart != null && detrendedPriceDataSet != null) {
					double[] valoriY = detrendedPriceDataSet.getData().getYValues();
					double[] valoriX = detrendedPriceDataSet.getData().getXValues();
					double[] close = closeDataSet.getData().getYValues();
					IlvScale scala = chart.getYScale(1);
					if (scala == null) {
						scala = chart.getYScale(0);
					}
					LabelFormat formato = framedChart.getPrintFormat();

					try {
	 
						StringBuffer buffer = new StringBuffer();
						buffer.append(ChartingSystem
								.getInstance()
								.getInstrumentResolver()
								.getSymbolFromInstrumentId(framedChart.instrumentId)
								+ "\r\n\r\n");
						buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
						buffer.append("period: " + this.getPeriod() + "\r\n\r\n");
						buffer.append("time\tDPO\tclose\r\n\r\n");
						for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
							String valore = PrintDebugUtil.numberFormat
									.format(valoriY[i]);
							String tempo = formato.formatValue(valoriX[i]);
							String valClose = PrintDebugUtil.numberFormat.format(close[i]);
							buffer.append("" + tempo + "\t" + valore + "\t" + valClose
									+ "\r\n");
						}
						PrintDebugUtil.copyToClipBoard(buffer);
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}
	    }

    public TechnicalIndicatorBuilder getBuilder() {
    	return detrendedPriceBuilder;
    }
    
}
