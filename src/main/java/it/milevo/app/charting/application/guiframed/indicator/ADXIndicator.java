/*
 * Draws the ADX indicator as three polylines (DI-, ADX and DI+) from an ADXDataSource that is fed
 * the stock's high, low and close data sets. It shows their values in a header panel, in hover
 * labels and in last-value scale annotations. The data source's data sets are read by index
 * throughout: 0 is DI-, 1 is ADX and 2 is DI+, and the style array, the annotation array and the
 * display panel follow that order. The period and color setters store the new value and, unless a
 * batch update is in process, call refresh, which pushes price data into the data source and
 * restyles the renderer; doCommitUpdate rebuilds the data source after a batch. The renderer
 * exists only between attach and detach, and setStampa and setCopia export aligned rows of the
 * three series with high, low and close to a file or the clipboard.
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

public class ADXIndicator extends TechnicalIndicator {

    /**
     * Polyline renderer bound to dataSource; it is null outside attach and detach, so every method
     * that touches it checks for null first.
     */
    IlvPolylineChartRenderer renderer;
    /**
     * Replaced whole by doCommitUpdate; every method reads the field anew, so the display panel
     * and the annotations follow the new instance.
     */
    ADXDataSource dataSource;

    /**
     * Default look-back period, overwritten by the constructor that takes one; the no-argument
     * constructor keeps 14 but builds no data source, styles or display panel.
     */
    private int period = 14;

    private IlvStyle diMinusStyle;
    private IlvStyle diPlusStyle;
    private IlvStyle adxStyle;

    /**
     * Created lazily by getLastValueAnnotations in the order DI-, ADX, DI+, so index i matches
     * data set i; null until then, which the color setters and dataSourceChanged check.
     */
    private IlvScaleAnnotation[] annotations;

    /**
     * Moving-average kind as the label switches read it: 1 simple, 2 exponential, 3 weighted; any
     * other value yields an empty type name.
     */
    int movingAverageSelected = 1;

    private FramedChart framedChart;

    static final String ADX_PREFIX = "ADX";
    static final String DI_PLUS_PREFIX = "Di+";
    static final String DI_MINUS_PREFIX = "Di-";

    public ADXIndicator() {
        super();
    }

    public ADXIndicator(FramedChart framedChart, StockDataFramed stockDS, int period, Font labelsFont, Color labelsColor) {
        super(stockDS, labelsFont, labelsColor);
        this.period = period;
        
        this.framedChart = framedChart;

        diMinusStyle = IlvStyle.createStroked(DI_MINUS_COLOR);
        diPlusStyle = IlvStyle.createStroked(DI_PLUS_COLOR);
        adxStyle = IlvStyle.createStroked(ADX_COLOR);

        // Created before the display panel because the panel's constructor reads dataSource.period
        // for its name label.
        dataSource = new ADXDataSource(period, movingAverageSelected, this);
        setValuesDisplayer(new ADXDisplayPanel());
    }

    
    @Override
    protected void doCommitUpdate() {
    	// The old data source is cleared before it is dropped; it is null only when the
    	// no-argument constructor was used.
    	if(this.dataSource != null) dataSource.cleanAdxData();
    	
        // A fresh instance picks up any period stored while setPeriod skipped its work during the
        // batch; the renderer, if attached, is rebound to it before refresh feeds it prices.
        dataSource = new ADXDataSource(period, movingAverageSelected, this);
        dataSource.period = period;
        if (renderer != null) {
            renderer.setDataSource(dataSource);
        }
        
        refresh();
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
        // During a batch update only the field changes; doCommitUpdate later builds a data source
        // with it.
        if (isUpdateInProcess()) {
            return;
        }
        dataSource.period = period;
        refresh();
    }

    public Color getDiMinusColor() {
        return diMinusStyle.getStrokeColor();
    }

    public void setDiMinusColor(Color color) {
        // A new style is built rather than edited; the DI- annotation (index 0) takes the color at
        // once, even during a batch, while the lines are restyled only by refresh.
        diMinusStyle = IlvStyle.createStroked(color);

        if (annotations != null) {
            annotations[0].getLabelRenderer().setBackground(color);
        }

        if (isUpdateInProcess()) {
            return;
        }

        refresh();
    }

    public Color getDiPlusColor() {
        return diPlusStyle.getStrokeColor();
    }

    public void setDiPlusColor(Color color) {
        // DI+ maps to annotation index 2, and the same deferral applies as for DI-.
        diPlusStyle = IlvStyle.createStroked(color);

        if (annotations != null) {
            annotations[2].getLabelRenderer().setBackground(color);
        }

        if (isUpdateInProcess()) {
            return;
        }

        refresh();
    }

    public Color getAdxColor() {
        return adxStyle.getStrokeColor();
    }

    public void setAdxColor(Color color) {
        // ADX maps to annotation index 1.
        adxStyle = IlvStyle.createStroked(color);

        if (annotations != null) {
            annotations[1].getLabelRenderer().setBackground(color);
        }

        if (isUpdateInProcess()) {
            return;
        }

        refresh();
    }

    /**
     * Unlike the other setters this does not wait for a batch update: the data source is changed
     * and refreshed at once, and the field is kept in step so labels and any rebuilt data source
     * use the same kind.
     */
    public void setMovingAverage(int movingAverageSelected) {
        this.movingAverageSelected = movingAverageSelected;
        dataSource.setMovingAverageSelected(movingAverageSelected);
        refresh();

    }

    /**
     * Reads the data source's value rather than the field; setMovingAverage sets both together.
     */
    public int getMovingAverage() {
        return dataSource.getMovingAverageSelected();
    }

    /**
     * Names the series a chart point lies on, or returns an empty string. The x position is found
     * by scanning data set 0 for the last x not greater than xTarget; the loop stops one short of
     * the end so an index and its successor exist, and an xTarget before the first point leaves
     * dataSmaller at 0. For x values 10, 20, 30, 40 and xTarget 25, dataSmaller ends at 1. Series
     * are tried in the order ADX, DI-, DI+, and the first match wins.
     */
    @Override
    public String getTALabel(double xTarget, double yTarget) {

        IlvDataSet dataSet = dataSource.getDataSet(0); 
        int dataSmaller = 0;
        // first of all search current x position
        boolean found = false;
        for (int i = 0; !found && i < dataSet.getDataCount() - 1; i++) {
            if (dataSet.getXData(i) <= xTarget) {
                dataSmaller = i;
            } else {
                found = true;
            }
        }

        IlvDataSet diMinusDs = dataSource.getDataSet(0);
        IlvDataSet adxDs = dataSource.getDataSet(1);
        IlvDataSet diPlusDs = dataSource.getDataSet(2);

        double[] lastAdx = adxDs.getData().getYValues();
        double[] lastDiMinus = diMinusDs.getData().getYValues();
        double[] lastDiPlus = diPlusDs.getData().getYValues();

        String taLabel = "";
        String prefix = "";

        prefix = ADX_PREFIX;
        if (lastAdx != null) {
            taLabel = checkFor(lastAdx, dataSmaller, yTarget, taLabel, prefix);
        }

        if ("".equals(taLabel)) {
            prefix = DI_MINUS_PREFIX;
            // then check if there is also Di- data
            if (lastDiMinus != null) {
                taLabel = checkFor(lastDiMinus, dataSmaller, yTarget, taLabel, prefix);

            }

            if ("".equals(taLabel)) {
                prefix = DI_PLUS_PREFIX;
                // last check for Di+ data
                if (lastDiPlus != null) {
                    taLabel = checkFor(lastDiPlus, dataSmaller, yTarget, taLabel, prefix);
                }
            }
        }

        return taLabel;
    }

    /**
     * Builds a band from the two neighbouring values, each widened by DELTA times itself, and
     * reports a hit when yTarget lies strictly inside it. With values 20 and 30 the band runs from
     * 20 - 20*DELTA to 30 + 30*DELTA. When dataSmaller + 1 is past the array the incoming label
     * comes back unchanged, so a series shorter than data set 0 never matches there.
     */
    private String checkFor(double[] last, int dataSmaller, double yTarget, String taLabel, String prefix) {
        if (dataSmaller + 1 >= last.length) {
            return taLabel;
        }
        double smallerMin = last[dataSmaller] - last[dataSmaller] * DELTA;
        double smallerMax = last[dataSmaller] + last[dataSmaller] * DELTA;
        double greaterMin = last[dataSmaller + 1] - last[dataSmaller + 1] * DELTA;
        double greaterMax = last[dataSmaller + 1] + last[dataSmaller + 1] * DELTA;

        double smallest = Math.min(smallerMin, greaterMin);
        double greatest = Math.max(smallerMax, greaterMax);

        if (smallest < yTarget && yTarget < greatest) {
            taLabel = getIndicatorLabel(prefix);
        }
        return taLabel;
    }

    /**
     * For prefix "ADX", movingAverageSelected 2 and period 14 the result is "ADX(EMA" + SEPARATOR
     * + "14)"; it reads the field movingAverageSelected, not the data source.
     */
    private String getIndicatorLabel(String prefix) {
        String movingAverageType = "";
        switch (movingAverageSelected) {
        case 1: // simple
            movingAverageType = "SMA";
            break;
        case 2: // exponential
            movingAverageType = "EMA";
            break;
        case 3: // weighted
            movingAverageType = "WMA";
            break;
        default:
            break;
        }

        String taLabel = prefix + "(" + movingAverageType + SEPARATOR  + getPeriod() + ")";
        return taLabel;
    }

    /**
     * Same mapping as getIndicatorLabel, used for the header lines of the setStampa and setCopia
     * exports.
     */
    private String getMovingAverageType() {
        String movingAverageType = "";
        switch (movingAverageSelected) {
        case 1: // simple
            movingAverageType = "SMA";
            break;
        case 2: // exponential
            movingAverageType = "EMA";
            break;
        case 3: // weighted
            movingAverageType = "WMA";
            break;
        default:
            break;
        }
        return movingAverageType;
    }

    @Override
    public String[] getTALabelsList() {
        // Order here is ADX, DI+, DI-, which differs from the data set index order.
        String[] ret = new String[3];
        ret[0] = getIndicatorLabel(ADX_PREFIX);
        ret[1] = getIndicatorLabel(DI_PLUS_PREFIX);
        ret[2] = getIndicatorLabel(DI_MINUS_PREFIX);
        return ret;
    }

    @Override
    public void attach(IlvChart chart) {
        super.attach(chart);
        // The renderer is created and given its data before it is added to the chart; refresh
        // styles it only once it has its three children.
        renderer = new IlvPolylineChartRenderer();
        renderer.setDataSource(dataSource);

        refresh();

        chart.addRenderer(renderer);
    }

    @Override
    public void detach() {
        // The renderer is removed only when a chart is set, and the field is then cleared so
        // refresh and doCommitUpdate skip it until the next attach.
        if (chart != null) {
            chart.removeRenderer(renderer);
        }
        renderer = null;
        super.detach();
    }

    @Override
    public void refresh() {
        // Price data is pushed on every call, whether or not a renderer is attached.
        dataSource.setPriceDataSet(stockDS.getHighDataSet(), stockDS.getLowDataSet(),
                stockDS.getCloseDataSet());
        // Three children, one per data set, are needed before the styles can be matched to DI-,
        // ADX and DI+; the DI- line is kept out of the legend, and notifyChange runs only on this
        // path.
        if (renderer != null && renderer.getChildCount() == 3) {
            renderer.setStyles(new IlvStyle[] { diMinusStyle, adxStyle, diPlusStyle });
            renderer.getChild(0).setVisibleInLegend(false);
            renderer.setVisible(true);

            notifyChange();
        }
    }

    @Override
    public String getName() {
        // Yields a leading space, e.g. " ADX(14)", with the period read from the data source
        // rather than the field.
        return " ADX" + "(" + dataSource.period + ")";
    }

    // ---- displayer start -----------------

    class ADXDisplayPanel extends ValuesDisplayer {
    	
    	private final int WIDTH_DATA = 60;
        JLabel diPlusLabel;

        /**
         * Up to four decimals; the constructor turns off the magnitude symbol.
         */
        private EnhancedNumberFormat format = new EnhancedNumberFormat(new DecimalFormat("##.####"));

        private JLabel interactorName;

        private FixedLabel diMinusLabel;
        private FixedLabel adxLabel;

        private JLabel diPlusName;
        private JLabel diMinusName;
        private JLabel adxName;
        
        private Box box;

        /**
         * Lays out the icon, the name and three name/value pairs in the order DI+, DI-, ADX, with
         * 6-pixel struts between; the box joins the panel only when displayValue finds the header
         * shown.
         */
        public ADXDisplayPanel() {
            super(new BorderLayout(0, 0), ADXIndicator.this.framedChart);
            format.setUseMagnitudeSimbol(false);
            
            box = Box.createHorizontalBox();
            setOpaque(false);

            // icon
            createIcon(box, ADXIndicator.this);
            
            // name
            interactorName = createLabel(" ADX(" + dataSource.period + ")");
            box.add(interactorName);
            box.add(Box.createHorizontalStrut(6));
            
            // Di+
            diPlusName = createLabel("DI+:");
            box.add(diPlusName);
            box.add(Box.createHorizontalStrut(6));
            // Every value label starts in ADX_COLOR; notifyChange later gives each its own series
            // color.
            diPlusLabel = new FixedLabel(WIDTH_DATA, 2, ADXIndicator.this.getLabelsFont(), StockColors.ADX_COLOR);
            box.add(diPlusLabel);
            box.add(Box.createHorizontalStrut(6));

            // Di-
            diMinusName = createLabel(" DI-:");
            box.add(diMinusName);
            box.add(Box.createHorizontalStrut(6));
            diMinusLabel = new FixedLabel(WIDTH_DATA, 2, ADXIndicator.this.getLabelsFont(), StockColors.ADX_COLOR);
            box.add(diMinusLabel);
            box.add(Box.createHorizontalStrut(6));
            
            // ADX
            adxName = createLabel(" ADX:");
            box.add(adxName);
            box.add(Box.createHorizontalStrut(6));
            adxLabel = new FixedLabel(WIDTH_DATA, 2, ADXIndicator.this.getLabelsFont(), StockColors.ADX_COLOR);
            box.add(adxLabel);
        }

        @Override
        public void displayValue(IlvDisplayPoint dp) {
            // A null point clears the values; DI+ gets a single space rather than empty text.
            if (dp == null) {
                diPlusLabel.setText(" ");
                diMinusLabel.setText("");
                adxLabel.setText("");
            } else {
                int idx = dp.getIndex();

                // The point's index must exist in all three data sets, else the call returns
                // before the header check below and leaves the box as it was.
                if (idx >= dataSource.getDataSet(0).getDataCount()
                        || idx >= dataSource.getDataSet(1).getDataCount()
                        || idx >= dataSource.getDataSet(2).getDataCount()) {
                    return;
                }
                // Data set 0 feeds the DI- label, 1 the ADX label and 2 the DI+ label.
                double value;
                value = dataSource.getDataSet(0).getYData(idx);
                diMinusLabel.setText(format.formatValue(value));
                value = dataSource.getDataSet(1).getYData(idx);
                adxLabel.setText(format.formatValue(value));
                value = dataSource.getDataSet(2).getYData(idx);
                diPlusLabel.setText(format.formatValue(value));
            }
            
            // The box is added or removed on every call, so toggling isShowHeader takes effect at
            // the next displayed value.
            if(ADXIndicator.this.isShowHeader()){
            	add(box);
            }else{ 
            	remove(box);
            }
        }

        @Override
        public void notifyChange() {
            // Reads the indicator's period field, which during a batch update can differ from the
            // data source's period shown elsewhere.
            interactorName.setText(" ADX(" + period + ")");

            diMinusLabel.setForeground(getDiMinusColor());
            diPlusLabel.setForeground(getDiPlusColor());
            adxLabel.setForeground(getAdxColor());
            
            interactorName.setForeground(getLabelsColor());
            diPlusName.setForeground(getLabelsColor());
            diMinusName.setForeground(getLabelsColor());
            adxName.setForeground(getLabelsColor());
        }

        /**
         * Unlike displayValue(null), every value label is set to empty text here.
         */
        public void clean() {
            diPlusLabel.setText("");
            diMinusLabel.setText("");
            adxLabel.setText("");
        }

        private JLabel createLabel(String text) {
            JLabel label = new JLabel(text);
            label.setForeground(getLabelsColor());
            label.setFont(getLabelsFont());
            return label;
        }
        
        /**
         * Returns pairs of a Color followed by text, ending with the "NL" marker; the values are
         * whatever displayValue last put in the labels, in the order DI+, DI-, ADX.
         */
        @Override
        public ArrayList getTooltipList(){
        	
    		ArrayList tooltip = new ArrayList();
    		
    		tooltip.add(getLabelsColor());
    		tooltip.add(" ADX(" + dataSource.period + ") DI+: ");
    		
    		tooltip.add(getDiPlusColor());
    		tooltip.add(diPlusLabel.getText());
    		
    		tooltip.add(getLabelsColor());
    		tooltip.add(" DI-: ");
    		
    		tooltip.add(getDiMinusColor());
    		tooltip.add(diMinusLabel.getText());
    		
    		tooltip.add(getLabelsColor());
    		tooltip.add(" ADX: ");
    		
    		tooltip.add(getAdxColor());
    		tooltip.add(adxLabel.getText());
    		
    		tooltip.add("NL");
    		
    		return tooltip;
    	}
        
    }

    

    // ---- displayer end -----------------
    
    
    // -------- Annotations  start ------------

    @Override
    public IlvScaleAnnotation[] getLastValueAnnotations() {
        // Built once at value 0.0, each with an opaque label in its series color;
        // dataSourceChanged later moves them to the latest values.
        if (annotations == null) {
            

            IlvScaleAnnotation diPlusAnnotation = new IlvScaleAnnotation(0.0, null);
            IlvLabelRenderer labelRenderer = diPlusAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getDiPlusColor());
            labelRenderer.setOpaque(true);

            IlvScaleAnnotation adxAnnotation = new IlvScaleAnnotation(0.0, null);
            labelRenderer = adxAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getAdxColor());
            labelRenderer.setOpaque(true);

            IlvScaleAnnotation diMinusAnnotation = new IlvScaleAnnotation(0.0, null);
            labelRenderer = diMinusAnnotation.getLabelRenderer();
            labelRenderer.setBackground(getDiMinusColor());
            labelRenderer.setOpaque(true);

            // Order DI-, ADX, DI+ matches data set indexes 0, 1, 2, which the color setters and
            // dataSourceChanged rely on.
            annotations = new IlvScaleAnnotation[] { diMinusAnnotation, adxAnnotation, diPlusAnnotation };
        }
        return annotations;
    }

    

    

    @Override
    public void dataSourceChanged(DataSourceEvent event) {

        // Does nothing until getLastValueAnnotations has run and all three data sets hold points;
        // then each annotation takes the last y value of its data set, set only when it differs.
        IlvDataSet diMinusDs = dataSource.getDataSet(0);
        IlvDataSet adxDs = dataSource.getDataSet(1);
        IlvDataSet diPlusDs = dataSource.getDataSet(2);

        if (annotations == null || diMinusDs == null || diPlusDs == null || adxDs == null
                || diMinusDs.getDataCount() <= 0 || diPlusDs.getDataCount() <= 0
                || adxDs.getDataCount() <= 0) {
            return;
        }
        double newDiMinusValue = diMinusDs.getYData(diMinusDs.getDataCount() - 1);
        if (annotations[0].getValue() != newDiMinusValue) {
            annotations[0].setValue(newDiMinusValue);
        }

        double newAdxValue = adxDs.getYData(adxDs.getDataCount() - 1);
        if (annotations[1].getValue() != newAdxValue) {
            annotations[1].setValue(newAdxValue);
        }

        double newDiPlusValue = diPlusDs.getYData(diPlusDs.getDataCount() - 1);
        if (annotations[2].getValue() != newDiPlusValue) {
            annotations[2].setValue(newDiPlusValue);
        }
    }

    /**
     * Always false, so the property reads as off and each setStampa(true) acts as a one-shot
     * export command.
     */
    public boolean isStampa() {
        return false;
    }

    /**
     * With true, writes the three series aligned with high, low and close to a file through
     * PrintDebugUtil.printFile, passing the instrument symbol and selected frame; false does
     * nothing.
     */
    public void setStampa(boolean stampa) {
        if (!stampa) {
            return;
        }

        IlvDataSet diMinusDs = dataSource.getDataSet(0);
        IlvDataSet adxDs = dataSource.getDataSet(1);
        IlvDataSet diPlusDs = dataSource.getDataSet(2);
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();

        // Returns silently when no chart is attached or any series data set is missing.
        if (null == chart || null == diMinusDs || null == adxDs || null == diPlusDs) {
            return;
        }
        int i, j, k, t;
        double valoriYDM[] = diMinusDs.getData().getYValues();
        double valoriXDM[] = diMinusDs.getData().getXValues();

        double valoriYAdx[] = adxDs.getData().getYValues();
        double valoriXAdx[] = adxDs.getData().getXValues();

        double valoriYPD[] = diPlusDs.getData().getYValues();
        double valoriXPD[] = diPlusDs.getData().getXValues();

        double high[] = highDataSet.getData().getYValues();
        double low[] = lowDataSet.getData().getYValues();

        double close[] = closeDataSet.getData().getYValues();
        double tClose[] = closeDataSet.getData().getXValues();

        IlvScale scala = chart.getYScale(1);
        if (scala == null) {
            scala = chart.getYScale(0);
        }

        LabelFormat formato = framedChart.getPrintFormat();
        int count, e, f, g, h;
        count = 0;
        e = 0;
        f = 0;
        g = 0;
        h = 0;
        i = 0;
        j = 0;
        k = 0;
        t = 0;
        // count ends as the length of the shortest of the four x arrays: with DI-, ADX and DI+
        // holding 100 points and close 120, count is 100.
        while (i < valoriXDM.length && j < valoriXAdx.length && k < valoriXPD.length && t < tClose.length) {
            count++;
            i++;
            j++;
            k++;
            t++;
        }

        try {
            StringBuffer buffer = new StringBuffer();
            String strumento = ChartingSystem.getInstance().getInstrumentResolver()
                    .getSymbolFromInstrumentId(framedChart.instrumentId);
            double frameSelected = framedChart.getFrameSelected();
            buffer.append(strumento + "\r\n\r\n");
            buffer.append("Indicator: " + getName() + "\r\n\r\n");
            buffer.append("period: " + getPeriod() + "\r\n");
            buffer.append("movingAverage: " + getMovingAverageType() + "\r\n\r\n");
            buffer.append("time      \tDI-      \tADX      \tDI+      \thigh      \tlow      \tclose\r\n\r\n");

            // Each start index is its array's length minus count, so rows line up from the newest
            // point backwards; in the example e, f and g start at 0 and h at 20.
            e = valoriXDM.length - count;
            f = valoriXAdx.length - count;
            g = valoriXPD.length - count;
            h = tClose.length - count;
            while (e < valoriXDM.length && f < valoriXAdx.length && g < valoriXPD.length && h < tClose.length) {
                String valoreDm = PrintDebugUtil.numberFormat.format(valoriYDM[e]);
                // The time column comes from the DI- x values; high and low are read at the close
                // index h.
                String tempoDm = formato.formatValue(valoriXDM[e]);

                String valoreAdx = PrintDebugUtil.numberFormat.format(valoriYAdx[f]);
                formato.formatValue(valoriXAdx[f]);

                String valorePd = PrintDebugUtil.numberFormat.format(valoriYPD[g]);
                formato.formatValue(valoriXPD[g]);

                String valHigh = PrintDebugUtil.numberFormat.format(high[h]);
                String valLow = PrintDebugUtil.numberFormat.format(low[h]);
                String valClose = PrintDebugUtil.numberFormat.format(close[h]);

                // Spaces follow each tab to widen the columns in the file layout.
                buffer.append(tempoDm + "\t" + valoreDm + "\t        " + valoreAdx + "\t        " + valorePd + "\t        " + valHigh + "\t        " + valLow + "\t        "
                        + valClose + "\r\n");
                e++;
                f++;
                g++;
                h++;
            }
            PrintDebugUtil.printFile(buffer, strumento, frameSelected);

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Always false, like isStampa, so setCopia(true) works as a one-shot command.
     */
    public boolean isCopia() {
        return false;
    }

    /**
     * Same row alignment as setStampa, but with plain tab-separated columns and the result copied
     * to the clipboard instead of a file.
     */
    public void setCopia(boolean copia) {
        if (!copia) {
            return;
        }

        IlvDataSet diMinusDs = dataSource.getDataSet(0);
        IlvDataSet adxDs = dataSource.getDataSet(1);
        IlvDataSet diPlusDs = dataSource.getDataSet(2);
        IlvDataSet highDataSet = stockDS.getHighDataSet();
        IlvDataSet lowDataSet = stockDS.getLowDataSet();
        IlvDataSet closeDataSet = stockDS.getCloseDataSet();

        if (null == chart || null == diMinusDs || null == adxDs || null == diPlusDs) {
            return;
        }
        int i, j, k, t;
        double valoriYDM[] = diMinusDs.getData().getYValues();
        double valoriXDM[] = diMinusDs.getData().getXValues();

        double valoriYAdx[] = adxDs.getData().getYValues();
        double valoriXAdx[] = adxDs.getData().getXValues();

        double valoriYPD[] = diPlusDs.getData().getYValues();
        double valoriXPD[] = diPlusDs.getData().getXValues();

        double high[] = highDataSet.getData().getYValues();
        double low[] = lowDataSet.getData().getYValues();

        double close[] = closeDataSet.getData().getYValues();
        double tClose[] = closeDataSet.getData().getXValues();

        IlvScale scala = chart.getYScale(1);
        if (scala == null) {
            scala = chart.getYScale(0);
        }

        LabelFormat formato = framedChart.getPrintFormat();
        int count, e, f, g, h;
        count = 0;
        e = 0;
        f = 0;
        g = 0;
        h = 0;
        i = 0;
        j = 0;
        k = 0;
        t = 0;
        // count is the shortest length of the four x arrays; see setStampa for a worked example.
        while (i < valoriXDM.length && j < valoriXAdx.length && k < valoriXPD.length && t < tClose.length) {
            count++;
            i++;
            j++;
            k++;
            t++;
        }

        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(ChartingSystem.getInstance().getInstrumentResolver()
                    .getSymbolFromInstrumentId(framedChart.instrumentId) + "\r\n\r\n");
            buffer.append("Indicator: " + getName() + "\r\n\r\n");
            buffer.append("period: " + getPeriod() + "\r\n");
            buffer.append("movingAverage: " + getMovingAverageType() + "\r\n\r\n");
            buffer.append("time\tDI-\tADX\tDI+\thigh\tlow\tclose\r\n\r\n");

            // Start indexes are offset from each array's end, as in setStampa, so the newest rows
            // line up.
            e = valoriXDM.length - count;
            f = valoriXAdx.length - count;
            g = valoriXPD.length - count;
            h = tClose.length - count;
            while (e < valoriXDM.length && f < valoriXAdx.length && g < valoriXPD.length && h < tClose.length) {
                String valoreDm = PrintDebugUtil.numberFormat.format(valoriYDM[e]);
                String tempoDm = formato.formatValue(valoriXDM[e]);

                String valoreAdx = PrintDebugUtil.numberFormat.format(valoriYAdx[f]);
                formato.formatValue(valoriXAdx[f]);

                String valorePd = PrintDebugUtil.numberFormat.format(valoriYPD[g]);
                formato.formatValue(valoriXPD[g]);

                String valHigh = PrintDebugUtil.numberFormat.format(high[h]);
                String valLow = PrintDebugUtil.numberFormat.format(low[h]);
                String valClose = PrintDebugUtil.numberFormat.format(close[h]);
                formato.formatValue(tClose[h]);

                buffer.append(tempoDm + "\t" + valoreDm + "\t" + valoreAdx + "\t" + valorePd + "\t" + valHigh + "\t" + valLow + "\t" + valClose + "\r\n");
                e++;
                f++;
                g++;
                h++;
            }
            // The whole table is placed on the clipboard in one call; failures are printed below
            // and nothing is copied.
            PrintDebugUtil.copyToClipBoard(buffer);

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

}
