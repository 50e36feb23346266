/*
 * Draws a crosshair that follows the pointer across several charts at once. Each chart passed to
 * addCrossToChart gets a CrossIndicator decoration, and highlight() hands the same interaction
 * event to every decoration so each one repaints. Every chart shows a vertical line at the
 * pointer's x pixel. The chart that owns the interactor also gets a horizontal line and a y-value
 * label. A date label comes from the main chart's first data set, and a tooltip box is built from
 * the quote panel and the technical indicators. Events are ignored until setActive(true), and
 * setInteractorsManager must be called before a decoration draws while tooltips are on.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.ChartInteractionEvent;
import ilog.views.chart.event.ChartInteractionListener;

import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PositionTracerDispatcher implements ChartInteractionListener {

    /**
     * Used by the one-argument constructor for both the line colour and the label colour.
     */
    static final Color DEFAUL_COLOR = Color.white;
    static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);
    static final NumberFormat DEFAULT_NB_FORMAT = new DecimalFormat();
    static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("d/M/yyyy H:mm");

    /**
     * Holds one CrossIndicator per addCrossToChart call; every broadcast setter below walks this
     * list.
     */
    private List highlightsList;
    private IlvChart mainChart;
    /**
     * Starts false, so new decorations are visible but receive no events until setActive(true) is
     * called.
     */
    private boolean active = false;
    /**
     * Client-property key under which each chart stores its own decoration, so
     * removeCrossFromChart can find it again.
     */
    private static final String HIGHLIGHT_DECORATOR = "HIGHLIGHT_DECORATOR";
    /**
     * When false, the date label is drawn only on mainChart; when true, it is drawn on the chart
     * that owns the interactor.
     */
    private boolean showXLabelOnActiveChart = false;

    private Color linesColor;
    private Color labelColor;
    private Font labelFont;
    private EnhancedNumberFormat nbFormat;
    /**
     * Number of fraction digits for the main chart's y label; it stays 0 until setScale is called.
     */
    private int digitScale;
    private DateFormat dataFormat;


    /**
     * Pixel gaps between labels, the tooltip box and the crosshair lines.
     */
    private static final int X_DISTANCE = 5;
    private static final int Y_DISTANCE = 4;
    private static final int TOOLTIP_DISTANCE = 4;
    private static final int X_DISTANCE_TOOLTIP = 20;
    private static final int Y_DISTANCE_TOOLTIP = 20;

    private static final Logger log = LoggingService.getDefaultLogger();
    /**
     * Used for both lines of the cross; setLinesColor rebuilds each style with this same stroke.
     */
    private BasicStroke linesStroke = new BasicStroke((float) 0.7);
    InteractorsManager interactorsManager;

    /** Main chart image */
    static final Image TREND_DOWN_IMAGE = StockUtil.loadImage("trendDown1.gif");
    static final Image TREND_UP_IMAGE = StockUtil.loadImage("trendUp1.gif");
    static final Image TREND_INV_IMAGE = StockUtil.loadImage("trendInv1.gif");
    /**
     * These two fields sit on the outer class, so all decorations share one trend icon and one
     * last-seen code; -1 means no code has been applied yet.
     */
    Image imageRatio = null;
    int lastImageRatio = -1;

    /**
     * Marker entry in tooltip lists that ends the current line; it is counted but never drawn.
     */
    public final static String NEW_LINE = "NL";

    /**
     * Default tooltip setting copied into each decoration when it is created.
     */
    boolean drawCrossTooltip = true;

    /**
     * Constructor
     *
     * @param mainChart
     */
    public PositionTracerDispatcher(IlvChart mainChart) {
        // White is used for both the lines and the label text.
        this(mainChart,
             DEFAUL_COLOR,
             DEFAUL_COLOR,
             DEFAULT_FONT,
             DEFAULT_NB_FORMAT,
             DEFAULT_DATE_FORMAT);
    }

    /**
     * Constructor used to specify the lines color, the label font and the number format
     *
     * @param mainChart
     * @param linesColor
     * @param labelFont
     * @param nbFormat
     */
    public PositionTracerDispatcher(IlvChart mainChart,
                                    Color linesColor,
                                    Font labelFont,
                                    NumberFormat nbFormat) {
        // The lines colour is reused as the label colour.
        this(mainChart,
             linesColor,
             linesColor,
             labelFont,
             nbFormat,
             DEFAULT_DATE_FORMAT);
    }

    /**
     * Constructor used to specify all the properties of the cross
     *
     * @param mainChart
     * @param linesColor
     * @param labelColor
     * @param labelFont
     * @param nbFormat
     */
    public PositionTracerDispatcher(IlvChart mainChart,
                                    Color linesColor,
                                    Color labelColor,
                                    Font labelFont,
                                    NumberFormat nbFormat) {
        this(mainChart,
             linesColor,
             labelColor,
             labelFont,
             nbFormat,
             DEFAULT_DATE_FORMAT);
    }

    /**
     * Constructor used to specify all the properties of the cross
     *
     * @param mainChart
     * @param linesColor
     * @param labelColor
     * @param labelFont
     * @param nbFormat
     * @param dateFormat
     */
    public PositionTracerDispatcher(IlvChart mainChart,
                                    Color linesColor,
                                    Color labelColor,
                                    Font labelFont,
                                    NumberFormat nbFormat,
                                    DateFormat dateFormat) {
        super();
        this.dataFormat = dateFormat;
        this.linesColor = linesColor;
        this.labelColor = labelColor;
        this.labelFont = labelFont;
        // All later fraction-digit and magnitude-symbol changes are made on this wrapper, which
        // every decoration shares.
        this.nbFormat = new EnhancedNumberFormat(nbFormat);
        this.mainChart = mainChart;
        this.highlightsList = new ArrayList();

    }

    public void setLabelColor(Color labelColor) {
        this.labelColor = labelColor;
    }

    public Color getLabelColor() {
        return this.labelColor;
    }

    public Color getLinesColor() {
        return linesColor;
    }

    /**
     * Existing decorations get a new style here; decorations made later pick up the new colour
     * through the default CrossIndicator constructor. Label backgrounds read linesColor directly
     * when they are drawn.
     */
    public void setLinesColor(Color linesColor) {
        this.linesColor = linesColor;

        Iterator iter = highlightsList.iterator();

        while (iter.hasNext()) {
            CrossIndicator h = (CrossIndicator) iter.next();
            h.setStyle(new IlvStyle(linesStroke, linesColor));

        }
    }

    public void setScale(int scale) {
        this.digitScale = scale;
    }

    /**
     * This method add to the chart the visual components used to grid chart
     * positioning.
     *
     * @param chart
     */
    public void addCrossToChart(IlvChart chart) {
        if (log.isLoggingDebug()) {
            log.logDebug(this,
                         "[current size = " +
                         highlightsList.size() +
                         "] adding new position indicator to chart " + chart);
        }
        // If the same chart is added twice, it gets a second decoration, and only the latest one
        // is recorded in the client property, so removal takes out just that one.
        CrossIndicator highlight = createCrossIndicator();

        highlightsList.add(highlight);

        chart.addDecoration(highlight);
        chart.putClientProperty(HIGHLIGHT_DECORATOR, highlight);
    }

    /**
     * This method remove from the chart the visual components used to grid chart
     * positioning.
     *
     * @param chart
     */
    public void removeCrossFromChart(IlvChart chart) {
        if (log.isLoggingDebug()) {
            log.logDebug(this,
                         "[current size = " +
                         highlightsList.size() +
                         "] removing position indicator from chart " + chart);
        }
        // A null chart, or a chart with no stored decoration, is ignored.
        if (chart != null) {
            CrossIndicator highlight = (CrossIndicator) chart.getClientProperty(HIGHLIGHT_DECORATOR);

            if (highlight != null) {
                highlightsList.remove(highlight);
                chart.removeDecoration(highlight);
            }

        }
    }

    public void setInteractorsManager(InteractorsManager interactorsManager) {
        this.interactorsManager = interactorsManager;
    }

    /**
     * Because imageRatio and lastImageRatio are shared, the first indicator applies the code, and
     * only that one repaints if the code changed.
     */
    public void setImageRatio(int type) {
        Iterator iter = highlightsList.iterator();

        while (iter.hasNext()) {
            CrossIndicator h = (CrossIndicator) iter.next();
            h.setImageRatio(type);
        }
    }

    /* (non-Javadoc)
     * @see ilog.views.chart.event.ChartInteractionListener#interactionPerformed(ilog.views.chart.event.ChartInteractionEvent)
     */
    public void interactionPerformed(ChartInteractionEvent evt) {
        // nothing to do
    }

    public void setActive(boolean active) {
        // Returning early on an unchanged value avoids touching the visibility of every
        // decoration.
        if (this.active == active) {
            return;
        }
        this.active = active;

        Iterator iter = highlightsList.iterator();

        while (iter.hasNext()) {
            CrossIndicator h = (CrossIndicator) iter.next();
            h.setVisible(active);
        }

    }

    /**
     * Each new decoration reads the current lines colour and stroke, and takes the dispatcher's
     * tooltip setting.
     */
    private CrossIndicator createCrossIndicator() {
        CrossIndicator indic = new CrossIndicator();
        indic.setDrawOrder(100);
        indic.setVisible(true);
        indic.setDrawCrossTooltip(isDrawCrossTooltip());
        return indic;
    }

    public void highlight(InteractionEvent event) {
        // While inactive, events are dropped, so the cross stays where it was last drawn.
        if (!active) {
            return;
        }

        Iterator iter = highlightsList.iterator();

        while (iter.hasNext()) {

            // The same event object goes to every decoration; each one decides in draw what to
            // paint for its own chart.
            CrossIndicator h = (CrossIndicator) iter.next();

            h.setInteractionEvent(event);
        }
    }

    public boolean isDrawCrossTooltip() {
        return drawCrossTooltip;
    }

    /**
     * Stores the new default and pushes it to every existing decoration.
     */
    public void setDrawCrossTooltip(boolean drawCrossTooltip) {
        this.drawCrossTooltip = drawCrossTooltip;

        Iterator iter = highlightsList.iterator();

        while (iter.hasNext()) {
            CrossIndicator h = (CrossIndicator) iter.next();
            h.setDrawCrossTooltip(drawCrossTooltip);
        }

    }

    /**
     * A chart decoration that keeps the last accepted interaction event and repaints the cross,
     * the labels and the tooltip from it, using the outer dispatcher's colours, formats and main
     * chart.
     */
    class CrossIndicator extends IlvChartDecoration {
        IlvStyle style;

        /**
         * Last event accepted by setInteractionEvent; draw does nothing until one exists.
         */
        private InteractionEvent newEvent;
        private InteractionEvent oldEvent;
        private Graphics graphics;

        private static final boolean CONSERVATIVE_MODE = true;

        boolean drawCrossTooltip = true;

        /**
         * Takes the outer class's current stroke and lines colour.
         */
        private CrossIndicator() {
            this(linesStroke,
                 linesColor);
        }

        private CrossIndicator(Stroke linesStroke,
                               Color linesColor) {
            this.style = new IlvStyle(linesStroke,
                                      linesColor);
        }

        public void setStyle(IlvStyle style) {
            this.style = style;
        }

        /**
         * @see ilog.views.chart.IlvChartDecoration#draw(java.awt.Graphics)
         */
        public void draw(Graphics graphics) {
            IlvChart chart = this.getChart();

            // There is nothing to draw before the first event or while the decoration is not
            // attached to a chart.
            if (newEvent == null || newEvent.getPoint() == null) {
                return;
            }

            if (chart == null) {
                return;
            }

            // The date label reads data set 0 of the main chart, so drawing stops if it is
            // missing, even on other charts.
            if ((mainChart.getDataSource() == null) ||
                (mainChart.getDataSource().getDataSet(0) == null)) {
                if (log.isLoggingDebug()) {
                    log.logDebug(this,
                                 "found datasource or dataset null while drawing myself");
                }
                return;
            }

            // The event's pixel point is reused on every chart, so the vertical line sits at the
            // same x pixel in each plot area.
            int yCord = newEvent.getPoint().y;
            int xCord = newEvent.getPoint().x;

            Rectangle rectTarget = chart.getChartArea().getPlotRect();

            this.style.drawLine(graphics,
                                xCord,
                                rectTarget.getMinY(),
                                xCord,
                                rectTarget.getMaxY());

            // draw the tooltip
            if (newEvent.getInteractor().getChart() == chart) {
                // Only the interactor's own chart anchors the tooltip at the pointer's y. Other
                // charts pass 0, and drawTooltip's top check then pushes the box down into view.
                drawTooltip(chart,
                            graphics,
                            xCord,
                            yCord);
            } else {
                drawTooltip(chart,
                            graphics,
                            xCord,
                            0);
            }

            if ((newEvent.getInteractor().getChart() == chart) &&
                (newEvent.getInteractor().getChart() == this.getChart())) {
                // this is the chart for which we are drawing a label
                this.style.drawLine(graphics,
                                    rectTarget.getMinX(),
                                    yCord,
                                    rectTarget.getMaxX(),
                                    yCord);

                // The horizontal line and the y label are drawn only on the chart the pointer is
                // actually over.
                drawYLabel(chart,
                           graphics,
                           xCord,
                           yCord,
                           rectTarget);
                if (showXLabelOnActiveChart) {
                    drawXLabel(chart,
                               graphics,
                               xCord,
                               yCord,
                               rectTarget);
                }
            }
            // By default the date label always appears on the main chart, whichever chart the
            // pointer is in.
            if (chart == mainChart &&
                !showXLabelOnActiveChart) {

                drawXLabel(chart,
                           graphics,
                           xCord,
                           yCord,
                           rectTarget);
            }
            oldEvent = newEvent;
        }

        private void drawYLabel(IlvChart chart,
                                Graphics graphics,
                                int xCord,
                                int yCord,
                                Rectangle rectTarget) {
            // Converts the pointer pixel to a data value with the chart's first y scale.
            double hvalue = chart.getYScale(0).toValue(xCord,
                                                       yCord);

            // aggiunto controllo sulla presenza di annotation sulla scala
            IlvScale scale = null;

            if (scale != null &&
                scale.getAnnotations() != null) {

                IlvScaleAnnotation[] annotation = scale.getAnnotations();
                annotation[0].setValue(new Double(hvalue));

                this.getChart().getChartArea().repaint();
            } else {
                // The formatter is shared, so its settings are reset on every draw. The main chart
                // uses digitScale fixed digits with the magnitude symbol off; every other chart
                // turns the symbol on.
                if (chart == mainChart) {
                    nbFormat.setMaximumFractionDigits(digitScale);
                    nbFormat.setMinimumFractionDigits(digitScale);
                    nbFormat.setUseMagnitudeSimbol(false);
                } else {
                    nbFormat.setUseMagnitudeSimbol(true);
                }

                // la label della y è fissa rispetto ai due osservatori, cioè
                // l'osservato 0
                String hlabel = nbFormat.formatValue(hvalue);

                Rectangle2D bounds = graphics.getFontMetrics().
                                     getStringBounds(hlabel,
                    graphics);

                int descent = graphics.getFontMetrics().getAscent();

                // Keeps the label below the top edge. For example, yCord 10 with a 13 px text
                // height gives 10-13-4 = -7 ≤ 0, so the baseline moves to 4+13 = 17; yCord 100
                // just becomes 96.
                if ((yCord - bounds.getHeight() - (double) TOOLTIP_DISTANCE) <= 0) {
                    yCord = TOOLTIP_DISTANCE +
                            (int) bounds.getHeight();
                } else {
                    yCord = yCord - TOOLTIP_DISTANCE;
                }

                // disegna Y Label
                int labelSize = graphics.getFontMetrics().stringWidth(hlabel);

                // The label is right-aligned inside the plot: with maxX 500 and a 40 px label, the
                // text starts at 500-(40+5) = 455, drawn on a linesColor background.
                graphics.setColor(linesColor);
                graphics.fillRect((int) rectTarget.
                                  getMaxX() - (labelSize + X_DISTANCE),
                                  yCord - 10, (int) bounds.getWidth(),
                                  (int) bounds.getHeight());
                graphics.setFont(labelFont);
                graphics.setColor(labelColor);
                graphics.drawString(hlabel,
                                    (int) rectTarget.getMaxX() - (labelSize + X_DISTANCE),
                                    yCord);
            }
        }

        private void drawXLabel(IlvChart chart,
                                Graphics graphics,
                                int xCord,
                                int yCord,
                                Rectangle rectTarget) {

            // The date always comes from the main chart's data set 0, at the event's index, and
            // the x value is read as epoch milliseconds.
            IlvDataSet dataSet = mainChart.getDataSource().getDataSet(0);

            // An index outside the data set (for example, the pointer past the last bar) skips the
            // label and only logs.
            if (newEvent.getIndex() < dataSet.getDataCount() &&
                newEvent.getIndex() >= 0) {

                double vvalue = dataSet.getXData(newEvent.getIndex());

                // aggiunto controllo sulla presenza di annotation sulla scala
                IlvScale scale = null;

                if (scale != null &&
                    scale.getAnnotations() != null) {

                    IlvScaleAnnotation[] annotation = scale.getAnnotations();
                    annotation[0].setValue(new Double(vvalue));

                    this.getChart().getChartArea().repaint();
                } else {

                    // la label della x è fissa rispetto ai due osservatori, cioè
                    // l'osservato 0
                    String vlabel = dataFormat.format(new Date((long) vvalue));
                    Rectangle2D bounds = graphics.getFontMetrics().
                                         getStringBounds(vlabel,
                        graphics);

                    // disegna X Label
                    int labelSize = graphics.getFontMetrics().stringWidth(
                        vlabel);
                    int xPos = 0;
                    // The label sits left of the line if it fits, otherwise to its right. For
                    // example, xCord 30, a 60 px label and minX 0 give 30-60-5 = -35, which is not
                    // > 0, so xPos = 30-5+4+3 = 32; xCord 300 gives 235.
                    if ((xCord - labelSize - X_DISTANCE) >
                        rectTarget.getMinX()) {
                        xPos = xCord - (labelSize + X_DISTANCE);
                    } else {
                        xPos = xCord - X_DISTANCE +
                               TOOLTIP_DISTANCE + 3;
                    }

                    graphics.setColor(linesColor);
                    // The baseline sits 4 px above the plot bottom, and the background box starts
                    // 11 px above that baseline.
                    graphics.fillRect((int) xPos, (int) rectTarget.getMaxY() -
                                      Y_DISTANCE - 11, (int) bounds.getWidth(),
                                      (int) bounds.getHeight());
                    graphics.setFont(labelFont);
                    graphics.setColor(labelColor);
                    graphics.drawString(vlabel, xPos,
                                        (int) rectTarget.getMaxY() - Y_DISTANCE);
                }
            } else {
                if (log.isLoggingDebug()) {
                    log.logDebug(this,
                                 "discarding event, the given dataset index is out of bound");
                }
            }
        }

        /**
         * @param event
         */
        public void setInteractionEvent(InteractionEvent event) {
            // Null events, events with no point and detached decorations are ignored, so newEvent
            // always has a point once it is set.
            if (event == null ||
                event.getPoint() == null || this.getChart() == null) {
                return;
            }
            newEvent = event;
            repaint();
        }

        /**
         * @return boolean draw trace tooltip
         */
        public boolean isDrawCrossTooltip() {
            return this.drawCrossTooltip;
        }

        /**
         * @param drawCrossTooltip
         */
        public void setDrawCrossTooltip(boolean drawCrossTooltip) {
            this.drawCrossTooltip = drawCrossTooltip;
        }

        /**
         * Builds one mixed list of Strings, Color markers and NEW_LINE markers (for the main
         * chart, index 1 holds an Integer trend code), then measures it and paints a box beside
         * the pointer with one row per NEW_LINE.
         */
        public void drawTooltip(IlvChart chart,
                                Graphics graphics,
                                int xCord,
                                int yCord) {

            /*checking if is to draw this component*/
            if (!isDrawCrossTooltip()) {
                return;
            }

            //ArrayList that contains strings object.
            ArrayList tooltip = new ArrayList();

            //add main chart tooltip
            if (chart == mainChart) {
                // On the main chart, the quote panel's list becomes the start of the tooltip;
                // other charts start empty.
                tooltip = interactorsManager.getFramedChart().getQuoteDisplayPanel().
                          getTooltipList();
            }

            //add technical indicator tooltip.
            for (int i = 0;
                       i <
                       interactorsManager.getPrimaryTechnicalIndicator().size();
                       i++) {
                TechnicalIndicator indicator = (TechnicalIndicator)
                                               interactorsManager.
                                               getPrimaryTechnicalIndicator()
                                               .get(i);
                if (indicator.getChart() == chart) {
                    if (indicator.getValuesDisplayer() != null) {
                        // merge returns a new list, so the lists from the displayers are not
                        // changed by the appending.
                        tooltip = merge(tooltip,
                                        indicator.getValuesDisplayer().getTooltipList());
                    }
                }
            }
            for (int i = 0;
                       i <
                       interactorsManager.getSecondaryTechnicalIndicator().size();
                       i++) {
                TechnicalIndicator indicator = (TechnicalIndicator)
                                               interactorsManager.
                                               getSecondaryTechnicalIndicator()
                                               .get(i);
                // Secondary indicators are appended after the primary ones, and only those drawn
                // on this chart count.
                if (indicator.getChart() == chart) {
                    if (indicator.getValuesDisplayer() != null) {
                        tooltip = merge(tooltip,
                                        indicator.getValuesDisplayer().getTooltipList());
                    }
                }
            }

            // Sizes are measured per line, from the text between NEW_LINE markers, so each line's
            // text must end with a marker to be measured.
            int maxValueWidth = getMaxWidthList(graphics,
                                                tooltip);
            int maxValueHeigh = getMaxHeightList(graphics,
                                                 tooltip);
            // The box's bottom line is anchored 20 px above the pointer.
            int newYPoint = yCord - Y_DISTANCE_TOOLTIP;
            int numberOfLines = getNumberOfLines(tooltip);

            Rectangle rectTarget = chart.getChartArea().getPlotRect();
            /*if newPoint is in the negative area*/
            if ( (newYPoint - ( (int) numberOfLines * maxValueHeigh) +
                  ( (int) numberOfLines * TOOLTIP_DISTANCE)) < TOOLTIP_DISTANCE * 2) {
                newYPoint = ( (int) numberOfLines * maxValueHeigh) -
                            ( (int) numberOfLines * TOOLTIP_DISTANCE) +
                            TOOLTIP_DISTANCE * 2;
            }
            else if (newYPoint > rectTarget.getHeight()) {
                newYPoint = (int) rectTarget.getHeight();
            }

            int labelSize = (int) maxValueWidth;
            int xPos = 0;

            // The box goes left of the pointer by its width plus 20 if it fits, otherwise right of
            // it. For example, xCord 50 and width 80 give 50-80-20 = -50, so xPos = 50-20+27 = 57.
            if ( (xCord - labelSize - X_DISTANCE_TOOLTIP) > rectTarget.getMinX()) {
                xPos = xCord - (labelSize + X_DISTANCE_TOOLTIP);
            }
            else {
                xPos = xCord - X_DISTANCE_TOOLTIP + 27;
            }

            graphics.setColor(labelColor);
            // Each line takes maxValueHeigh-4 px, so the box is n*(h-4)+2 px tall; it is filled in
            // labelColor and outlined one pixel outside in linesColor.
            int yRect = newYPoint -
                        (maxValueHeigh * numberOfLines) +
                        (numberOfLines * TOOLTIP_DISTANCE);
            int heighRect = (maxValueHeigh * numberOfLines) -
                            (numberOfLines * TOOLTIP_DISTANCE) + 2;
            graphics.fillRect(xPos,
                              (yRect),
                              maxValueWidth + TOOLTIP_DISTANCE,
                              heighRect);
            graphics.setColor(linesColor);
            graphics.drawRect(xPos - 1,yRect -1,maxValueWidth + TOOLTIP_DISTANCE+1,heighRect+1);
            // Text starts 2 px inside the box.
            xPos += TOOLTIP_DISTANCE/2;

            int deltaX = 0;
            int lineCount = 0;
            graphics.setColor(labelColor);
            // Line k's baseline is newYPoint-(n-1-k)*(h-4). For example, with n=3 and h=14, the
            // lines fall at newYPoint-20, -10 and 0.
            for (int i = 0; i < tooltip.size(); i++) {

                //check if this is the price tooltip
                if (i == 0 && chart == mainChart) {

                    //add image tooltip to quote description
                    setImageRatio( (Integer) tooltip.get(++i));
                    graphics.drawImage(imageRatio,
                                       xPos,
                                       (newYPoint -
                                        ( (numberOfLines - 1 - lineCount) *
                                         maxValueHeigh) +
                                        ( (numberOfLines - 1 - lineCount) *
                                         TOOLTIP_DISTANCE) - 10),
                                       null);
                    deltaX = imageRatio.getWidth(null);

                }

                else if (tooltip.get(i) instanceof Color) {
                    graphics.setColor(
                        (Color) tooltip.get(
                            i));
                }

                else if (tooltip.get(i) instanceof String) {
                    if (!NEW_LINE.equals(tooltip.get(i))) {
                        graphics.drawString( (String) tooltip.
                                            get(i),
                                            xPos + deltaX,
                                            (newYPoint -
                                             ( (numberOfLines - 1 - lineCount) *
                                              maxValueHeigh) +
                                             ( (numberOfLines - 1 - lineCount) *
                                              TOOLTIP_DISTANCE)));
                        // Advances the pen along the line; a NEW_LINE marker resets it to the left
                        // edge and moves down one row.
                        deltaX += graphics.getFontMetrics().stringWidth( (String)
                            tooltip.get(i));
                    }
                    else {
                        deltaX = 0;
                        lineCount++;
                    }
                }

            }
        }

        /**
         * Codes 0, 1 and 2 pick the down, inverse and up icons; -1 and any other value keep the
         * previous icon. Either way, a repaint follows only if the code differs from the last one.
         */
        public void setImageRatio(int type) {
            switch (type) {
                case -1:
                    break;
                case 0:
                    imageRatio = TREND_DOWN_IMAGE;
                    break;
                case 1:
                    imageRatio = TREND_INV_IMAGE;
                    break;
                case 2:
                    imageRatio = TREND_UP_IMAGE;
                    break;
                default:
                    break;
            }

            repaintImageRatio(type);

        }

        public void repaintImageRatio(int type) {
            // lastImageRatio is shared by all decorations, so a repeated code repaints nothing.
            if (lastImageRatio != type) {
                lastImageRatio = type;
                this.repaint();
            }
        }

        //--------------------------------- getMaxWidth method ------------------------------------------------------//
        /** Utility method to get max width string */
        public int getMaxWidth(Graphics graphics,
                               String[] strings) {
            // Returns 0 for an empty array; otherwise returns the pixel width of the widest string
            // in the current font.
            if (strings.length == 0) {
                return 0;
            }
            int maxValueSize = Integer.MIN_VALUE;
            for (int i = 0; i < strings.length; i++) {
                if (graphics.getFontMetrics().stringWidth(strings[i]) >
                    maxValueSize) {
                    maxValueSize = graphics.getFontMetrics().stringWidth(strings[
                        i]);
                }
            }
            return maxValueSize;
        }

        //--------------------------------- getMaxHeight method -----------------------------------------------------//
        /** utility method to get max heigth string */
        public int getMaxHeight(Graphics graphics,
                                String[] strings) {
            if (strings.length == 0) {
                return 0;
            }
            int maxValueSize = Integer.MIN_VALUE;
            for (int i = 0; i < strings.length; i++) {
                if (graphics.getFontMetrics().stringWidth(strings[i]) >
                    maxValueSize) {
                    maxValueSize = (int)graphics.getFontMetrics().getStringBounds(strings[i], graphics).
                        getHeight();
                }
            }
            return maxValueSize;
        }

        //--------------------------------- getMaxWidthList method --------------------------------------------------//
        public int getMaxWidthList(Graphics graphics,
                                   ArrayList array) {
            // Colors, Integers and other non-String entries are skipped. Text after the last
            // NEW_LINE is not measured, and a list with no NEW_LINE returns Integer.MIN_VALUE.
            if (array.size() == 0) {
                return 0;
            }
            int maxValueSize = Integer.MIN_VALUE;
            String stringTemp = "";
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i) instanceof String) {
                    if (!NEW_LINE.equals(array.get(i))) {
                        stringTemp = stringTemp.concat( (String) array.get(i));
                    }
                    else {
                        if (graphics.getFontMetrics().stringWidth(stringTemp) >
                            maxValueSize) {
                            maxValueSize = graphics.getFontMetrics().stringWidth(stringTemp);
                        }
                        stringTemp = "";
                    }
                }
            }
            return maxValueSize;
        }

        //--------------------------------- getMaxHeightList method -------------------------------------------------//
        public int getMaxHeightList(Graphics graphics,
                                    ArrayList array) {
            // Walks the list like getMaxWidthList and takes a line's height from its string bounds
            // when that line is measured.
            if (array.size() == 0) {
                return 0;
            }
            int maxValueSize = Integer.MIN_VALUE;
            String stringTemp = "";
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i) instanceof String) {
                    if (!NEW_LINE.equals(array.get(i))) {
                        stringTemp = stringTemp.concat( (String) array.get(i));
                    }
                    else {
                        if (graphics.getFontMetrics().stringWidth(stringTemp) >
                            maxValueSize) {
                            maxValueSize = (int) graphics.getFontMetrics().getStringBounds(stringTemp,
                                graphics).getHeight();
                        }
                        stringTemp = "";
                    }
                }
            }
            return maxValueSize;
        }

        //--------------------------------- getNumberOfLines method -------------------------------------------------//
        /** Utility method to count the new line markers */
        public int getNumberOfLines(ArrayList array) {
            // The marker count is the row count used by drawTooltip, since every line ends with
            // one marker.
            int count = 0;
            for (int i = 0; i < array.size(); i++) {
                if ( (array.get(i) instanceof String) && NEW_LINE.equals(array.get(i))) {
                    count++;
                }
            }
            return count;
        }

        //--------------------------------- merge method ------------------------------------------------------------//
        /** Utility method to merge 2 array string */
        public String[] merge(String[] strings1,
                              String[] strings2) {
            // Returns a new array with strings1 first, then strings2; the inputs are left as they
            // are.
            String[] stringsMerged = new String[strings1.length +
                                     strings2.length];
            for (int i = 0; i < strings1.length; i++) {
                stringsMerged[i] = strings1[i];
            }
            for (int i = 0; i < strings2.length; i++) {
                stringsMerged[strings1.length + i] = strings2[i];
            }
            return stringsMerged;
        }

        //--------------------------------- merge method ------------------------------------------------------------//
        /** ArrayList merge */
        public ArrayList merge(ArrayList array1,
                               ArrayList array2) {
            // Copies both lists into a new list in order, so entries keep their position and the
            // inputs are left unchanged.
            ArrayList arrayMerged = new ArrayList();
            for (int i = 0; i < array1.size(); i++) {
                arrayMerged.add(array1.get(i));
            }
            for (int i = 0; i < array2.size(); i++) {
                arrayMerged.add(array2.get(i));
            }
            return arrayMerged;
        }
    }

}
