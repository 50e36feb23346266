/*
 * Shows the Aroon up and Aroon down lines as a two-series polyline, with shaded "sell" and "buy"
 * bands and a middle line at 50. The values come from an AroonUpDownDataSource that refresh feeds
 * with the stock high and low data sets. attach must run first: it creates the renderer and the
 * three band decorations, and until then the setters only store the new value in their fields.
 * Last-value scale annotations are built lazily by getLastValueAnnotations and updated by
 * dataSourceChanged. The inner panel shows the values at a hovered point, and setStampa/setCopia
 * write the series as tab-separated text to a file or the clipboard.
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
import ilog.views.chart.renderer.IlvPolylineChartRenderer;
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
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Aroon up/down technical indicator.
 */
public class AroonUpDownIndicator extends TechnicalIndicator
{
    // renderer used to draw the polyline of the indicator
    IlvChartRenderer renderer;

    /**
     * Computes the up and down series (data sets 0 and 1) from the high/low sets handed over in
     * refresh, and is the renderer's only data source.
     */
    AroonUpDownDataSource aroonDS;
    String desc;
    /**
     * Three band decorations built in attach, with fixed slots: 0 is the sell band, 1 the line at
     * 50, 2 the buy band; the setters rely on these positions.
     */
    IlvDataIndicator[] indicators;

    /**
     * Indicator period.
     */
    protected int period = 14;

    /**
     * Percentage used by the "sell" interval.
     */
    protected int iperSellValue = 30;

    /**
     * Percentage used by the "buy" interval.
     */
    protected int iperBuyValue = 70;

    /**
     * Color of the Aroon up line.
     */
    protected Color colorUp = AROON_UP_COLOR;

    /**
     * Color of the Aroon down line.
     */
    protected Color colorDown = AROON_DOWN_COLOR;

    /**
     * Color for "buy" and "sell" intervals.
     */
    protected Color intervalColor = RSI_PATTERN_COLOR;
    /**
     * Shared fill for both bands; setIntervalColor replaces it with a new pattern rather than
     * changing this one.
     */
    private IlvPattern ilvPattern = new IlvPattern( 3,
                                                     RSI_PATTERN_COLOR, null );
    /**
     * Slot 0 is the up annotation and slot 1 the down one; stays null until
     * getLastValueAnnotations is first called.
     */
    private IlvScaleAnnotation[] annotations;
    private FramedChart framedChart;

    /**
     * Creates an AroonUpDownIndicator.
     *
     * @param framedChart  the chart hosting this indicator
     * @param stockDS  the source of values for this indicator
     * @param period  indicator period for calculation
     * @param desc  indicator description
     * @param labelsFont  the global font for this interactor
     * @param labelsColor  the global color for this interactor
     */
    public AroonUpDownIndicator( FramedChart framedChart,StockDataFramed stockDS, int period, String desc,
                                 Font labelsFont, Color labelsColor )
    {
        super( stockDS, labelsFont, labelsColor );
        this.period = period;
        // The data source gets the same period as this object, and setPeriod keeps the two equal
        // afterwards.
        this.aroonDS = new AroonUpDownDataSource( period );
        this.desc = desc;
	    this.framedChart=framedChart;

        // The panel is an inner class that reads framedChart through the enclosing instance, so
        // framedChart has to be assigned before this line.
        setValuesDisplayer( new AroonUpDownDisplayPanel() );
    }

    /**
     * Gets the color used for drawing the aroon up line.
     *
     * @return the color used for drawing the aroon up line
     */
    public Color getColorUp()
    {
        // Before attach there is no renderer, so the stored field answers; once attached, style
        // slot 0 of the renderer is read instead.
        if ( renderer == null )
        {
            return colorUp;
        }
        return renderer.getStyle( 0 ).getStrokeColor();
    }

    /**
     * Sets the color used for drawing the aroon up line.
     *
     * @param color  the color for drawing line up
     */
    public void setColorUp( Color color )
    {
        // The field is kept up to date even while attached, because refresh rebuilds the renderer
        // styles from colorUp and colorDown.
        colorUp = color;
        if ( annotations != null )
        {
            annotations[ 0 ].getLabelRenderer().setBackground( color );
        }
        if ( renderer != null )
        {
            // Style slot 0 belongs to the first child series, the up line, just as slot 1 belongs
            // to the down line in setColorDown.
            renderer.setStyle( 0, IlvStyle.createStroked( color ) );
        }
        notifyChange();
    }

    /**
     * Gets the color used for drawing the aroon down line.
     *
     * @return the color used for drawing the aroon down line
     */
    public Color getColorDown()
    {
        if ( renderer == null )
        {
            return colorDown;
        }
        return renderer.getStyle( 1 ).getStrokeColor();
    }

    /**
     * Sets the color used for drawing the aroon down line.
     *
     * @param color  the color for drawing line down
     */
    public void setColorDown( Color color )
    {
        colorDown = color;
        if ( annotations != null )
        {
            annotations[ 1 ].getLabelRenderer().setBackground( color );
        }
        if ( renderer != null )
        {
            renderer.setStyle( 1, IlvStyle.createStroked( color ) );
        }
        notifyChange();
    }

    /**
     * Gets the color used for "sell" and "buy" rect.
     *
     * @return the color for "sell" and "buy" rect
     */
    public Color getIntervalColor()
    {
        return intervalColor;
    }

    /**
     * Sets the color used for "sell" and "buy" rect.
     *
     * @param color  the color for "sell" and "buy" rect
     */
    public void setIntervalColor( Color color )
    {
        intervalColor = color;
        // The IlvStyle objects already on the bands keep the old pattern, so both bands are given
        // new styles built from this pattern.
        ilvPattern = new IlvPattern( 3, color, null );
        if ( indicators != null )
        {
            indicators[ 0 ].setStyle( new IlvStyle( ilvPattern ) );
            indicators[ 2 ].setStyle( new IlvStyle( ilvPattern ) );
        }
        notifyChange();
    }

    /**
     * Gets the indicator period.
     *
     * @return the indicator period
     */

    public int getPeriod()
    {
        return period;
    }

    /**
     * Sets the indicator period.
     *
     * @param newPeriod  the indicator period to set
     */

    public void setPeriod( int newPeriod )
    {
        period = newPeriod;
        if ( aroonDS != null )
        {
            // Writes the period straight into the source's field; the refresh below then passes
            // the high/low sets to the source again, so it recomputes with the new period.
            aroonDS.period = period;
        }
        notifyChange();
        // Unlike the band setters, this refreshes even when the indicator is not attached.
        refresh();
    }

    /**
     * Gets the percentage used by the "sell" interval.
     *
     * @return percentage value of the "sell" interval
     */

    public int getIperSellValue()
    {
        return iperSellValue;
    }

    /**
     * Sets the percentage used by the "sell" interval.
     *
     * @param sellValue  the sell percentage value
     */

    public void setIperSellValue( int sellValue )
    {
        iperSellValue = sellValue;
        if ( indicators != null && indicators.length > 0 && indicators[ 0 ] != null )
        {
            // The sell band runs from 0 up to the given percentage, so 30 shades 0..30; the setter
            // only refreshes once attach has created the bands.
            indicators[ 0 ].setRange( new IlvDataInterval( 0, sellValue ) );
            refresh(); // need refresh
        }
        notifyChange();
    }

    /**
     * Gets the percentage used by the "buy" interval.
     *
     * @return percentage value of the "buy" interval
     */

    public int getIperBuyValue()
    {
        return iperBuyValue;
    }

    /**
     * Sets the percentage used by the "buy " interval.
     *
     * @param buyValue  the buy percentage value
     */

    public void setIperBuyValue( int buyValue )
    {
        iperBuyValue = buyValue;
        if ( indicators != null && indicators.length > 0 && indicators[ 2 ] != null )
        {
            // The buy band runs from the given value up to 100, so 70 shades 70..100.
            indicators[ 2 ].setRange( new IlvDataInterval( buyValue, 100 ) );
            refresh(); // need refresh
        }
        notifyChange();
    }

    private String checkFor( double[] last, int dataSmaller, double yTarget,
                             String taLabel, String prefix )
    {
        // check if the point is near to the values contained in the last array[dataSmaller] and
        // last array[dataSmaller+1]

        double smallerMin = last[ dataSmaller ] - ( last[ dataSmaller ] * DELTA );
        // Each of the two adjacent values gets a tolerance band of plus or minus DELTA times
        // itself, and the union of the two bands is tested. For example, with DELTA at 0.1, values
        // 40 and 60 give 36..44 and 54..66, so the span is 36..66. A yTarget strictly inside that
        // span returns this indicator's label; otherwise the taLabel passed in comes back
        // unchanged. dataSmaller+1 must be a valid index into last.
        double smallerMax = last[ dataSmaller ] + ( last[ dataSmaller ] * DELTA );

        double greaterMin = last[ dataSmaller + 1 ] - ( last[ dataSmaller + 1 ] * DELTA );
        double greaterMax = last[ dataSmaller + 1 ] + ( last[ dataSmaller + 1 ] * DELTA );

        double smallest = Math.min( smallerMin, greaterMin );
        double greatest = Math.max( smallerMax, greaterMax );

        if ( smallest < yTarget && yTarget < greatest )
        {
            taLabel = getIndicatorLabel( prefix );
        }
        return taLabel;
    }

    private String getIndicatorLabel( String prefix )
    {
        // The label is built from the period alone.
        return "ArronUpDown : " + period;
    }


    /**
     * Adds the indicator renderer and the interval decorations to the chart.
     *
     * @param chart  the chart to attach to
     */
    @Override
    public void attach( IlvChart chart )
    {
        super.attach( chart );

        // A new renderer is made on each attach; detach drops it and sets the field back to null.
        renderer = new IlvPolylineChartRenderer();
        renderer.setDataSource( aroonDS );

        // One-pixel line dashed in four-unit segments, used only for the middle line at 50.
        BasicStroke stroke = new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                                              10, new float[]{4}, 0 );
        IlvStyle style1 = new IlvStyle( stroke, STOCHASTIC_INDIC_COLOR );
        IlvStyle style2 = new IlvStyle( ilvPattern );

        // Both bands share style2, so one pattern colours the sell and buy areas alike.
        indicators = new IlvDataIndicator[ 3 ];

        // to draw the "sell" interval
        indicators[ 0 ] = new IlvDataIndicator( 0,
                                                new IlvDataInterval( 0, iperSellValue ), null );
        indicators[ 0 ].setStyle( style2 );
        // to draw the middle line at 50
        indicators[ 1 ] = new IlvDataIndicator( 0, 50, null );
        // The middle line sits at the fixed value 50 on the 0..100 Aroon scale; no setter changes
        // it.
        indicators[ 1 ].setStyle( style1 );
        // to draw the "buy" interval
        indicators[ 2 ] = new IlvDataIndicator( 0,
                                                new IlvDataInterval( iperBuyValue, 100 ), null );
        indicators[ 2 ].setStyle( style2 );
        // add the indicators to the chart
        for ( int i = 0; i < indicators.length; i++ )
        {
            // Draw order 1 is applied to all three decorations.
            indicators[ i ].setDrawOrder( 1 );
            chart.addDecoration( indicators[ i ] );
        }
        // Called before addRenderer so the data source already has its high/low inputs when the
        // renderer is added.
        refresh();
        chart.addRenderer( renderer );
    }

    @Override
    public void detach()
    {
        if ( chart != null )
        {
            // The renderer and decorations are removed only when there is a chart; renderer is
            // then cleared, so the colour getters fall back to the stored fields.
            chart.removeRenderer( renderer );
            for ( int i = 0; i < indicators.length; i++ )
            {
                chart.removeDecoration( indicators[ i ] );
            }
        }
        renderer = null;
        super.detach();
    }


    /**
     * Feeds the high/low data sets to the Aroon data source and reapplies the line styles.
     */
    @Override
    public void refresh()
    {
        IlvDataSet hids = stockDS.getHighDataSet();
        IlvDataSet lows = stockDS.getLowDataSet();
        IlvDataSet[] dataSets = null;
        // Both sets must be present; otherwise null is passed, which leaves the source with no
        // inputs.
        if ( hids != null && lows != null )
        {
            dataSets = new IlvDataSet[]{hids, lows};
        }
        aroonDS.setHLDataSets( dataSets );
        // Styles are reapplied only once the renderer has one child per series, two in all; this
        // reapplies the stored colours after the source has been rebuilt.
        if ( renderer != null && renderer.getChildCount() == 2 )
        {
            renderer.setStyles( new IlvStyle[]{new IlvStyle( 1, colorUp ),
                                               new IlvStyle( 1, colorDown )} );
        }
    }


    @Override
    public IlvDisplayPoint getHighlightedPoint( int dataIdx )
    {
        // Returns null before attach or while the source has no data sets; otherwise it asks the
        // renderer where point dataIdx of the main data set is drawn.
        return ( renderer != null && aroonDS.getDataSetCount() != 0 ? renderer.getDisplayPoint
                                                                                ( getMainDataSet
                                                                                      (),
                                                                                  dataIdx ) : null );
    }

    @Override
    public String getName()
    {
        return "AroonUpDown (" + period + ")";
    }

    /**
     * Creates the default AroonUpDownIndicator, with period 14.
     *
     * @param framedChart  the chart hosting this indicator
     * @param stockDS  the source of values for this indicator
     * @param labelsFont  the global font for this interactor
     * @param labelsColor  the global color for this interactor
     *
     * @return  the AroonUpDownIndicator created
     */
    public static AroonUpDownIndicator createAroonUpDownIndicator( FramedChart framedChart,
                                                                   StockDataFramed stockDS,
                                                                   Font labelsFont,
                                                                   Color labelsColor )
    {
        return new AroonUpDownIndicator( framedChart, stockDS, 14, " AroonUpDown", labelsFont, labelsColor );
    }

    @Override
    public IlvScaleAnnotation[] getLastValueAnnotations()
    {
        if ( annotations == null )
        {
            // Both annotations start at value 0 and take the current line colours as opaque label
            // backgrounds, so each tag matches its line.
            IlvScaleAnnotation upAnnotation = new IlvScaleAnnotation( 0,null );
            IlvLabelRenderer labelRenderer = upAnnotation.getLabelRenderer();
            labelRenderer.setBackground( getColorUp() );
            labelRenderer.setOpaque( true );

            IlvScaleAnnotation downAnnotation = new IlvScaleAnnotation( 0, null );
            labelRenderer = downAnnotation.getLabelRenderer();
            labelRenderer.setBackground( getColorDown() );
            labelRenderer.setOpaque( true );
            // Built only once, so every later call returns the same array that setColorUp,
            // setColorDown and dataSourceChanged update.
            annotations = new IlvScaleAnnotation[]{upAnnotation, downAnnotation};
        }

        return annotations;
    }

    @Override
    public void dataSourceChanged( DataSourceEvent event )
    {
        IlvDataSet upDs = aroonDS.getDataSet( 0 );
        IlvDataSet downDs = aroonDS.getDataSet( 1 );
        // Nothing happens until the annotations exist and both series hold data; then each
        // annotation takes the last Y value of its series.
        if ( annotations != null && upDs != null && downDs != null )
        {
            if ( upDs.getDataCount() > 0 && downDs.getDataCount() > 0 )
            {

                double newUpValue = upDs.getYData( upDs.getDataCount() - 1 );
                // The value is set only when it differs, so annotation updates happen only for a
                // new last value.
                if ( annotations[ 0 ].getValue() != newUpValue )
                {
                    annotations[ 0 ].setValue( newUpValue );
                }
                double newDownValue = downDs.getYData( downDs.getDataCount() - 1 );
                if ( annotations[ 1 ].getValue() != newDownValue )
                {
                    annotations[ 1 ].setValue( newDownValue );
                }
            }
        }
    }

    class AroonUpDownDisplayPanel extends ValuesDisplayer
    {

        private final int WIDTH_HOUR = 40;
        JLabel upLabel;
        private EnhancedNumberFormat format = new EnhancedNumberFormat( new DecimalFormat(
                "##.####" ) );



        private JLabel interactorName;
        private FixedLabel downLabel;
        private JLabel upName;
        private JLabel downName;
        private Box box;

        public AroonUpDownDisplayPanel()
        {
            // Passes the enclosing framedChart to the panel's base class.
            super( new BorderLayout(),AroonUpDownIndicator.this.framedChart );
            format.setUseMagnitudeSimbol( false );
            box = Box.createHorizontalBox();
            setOpaque( false );
            createIcon( box, AroonUpDownIndicator.this );

            interactorName = createLabel( AroonUpDownIndicator.this.getName() );
            box.add( interactorName );
            box.add( Box.createHorizontalStrut( 6 ) );


            upName = createLabel( " Arron Up: " );
            box.add( upName );
            box.add( Box.createHorizontalStrut( 6 ) );

            // Value labels in the line colours, kept in upLabel and downLabel, which displayValue
            // fills and notifyChange recolours.
            upLabel = new FixedLabel( WIDTH_HOUR, 2, getLabelsFont(),
                                      getColorUp() );
            box.add( upLabel );

            downName = createLabel( " Aroon Down : " );
            box.add( downName );
            box.add( Box.createHorizontalStrut( 6 ) );


            downLabel = new FixedLabel( WIDTH_HOUR, 2, getLabelsFont(),
                                        getColorDown() );
            box.add( downLabel );

        }

        @Override
        public void displayValue( IlvDisplayPoint dp )
        {

            double value;

            if ( dp == null )
            {
                upLabel.setText( "" );
                downLabel.setText( "" );
            }
            else
            {
                int idx = dp.getIndex();
                // Leaves the labels and the header visibility as they were when the index is past
                // the end of either series.
                if ( idx >= aroonDS.getDataSet( 0 ).getDataCount() ||
                     idx >= aroonDS.getDataSet( 1 ).getDataCount() )
                {
                    return;
                }
                value = aroonDS.getDataSet( 0 ).getYData( idx );
                upLabel.setText( format.formatValue( value ) );

                value = aroonDS.getDataSet( 1 ).getYData( idx );
                downLabel.setText( format.formatValue( value ) );
            }

            // Header visibility is re-evaluated on every display, adding or removing the whole
            // box.
            if ( isShowHeader() )
            {
                add( box );
            }
            else
            {
                remove( box );
            }
        }

        @Override
        public void notifyChange()
        {
            // The name is reset because it includes the period, which setPeriod may have changed.
            interactorName.setText( AroonUpDownIndicator.this.getName() );
            upLabel.setForeground( getColorUp() );
            downLabel.setForeground( getColorDown() );
            interactorName.setForeground( getLabelsColor() );
            upName.setForeground( getLabelsColor() );
            downName.setForeground( getLabelsColor() );
        }

        public void clean()
        {
            upLabel.setText( "" );
            downLabel.setText( "" );

        }

        private JLabel createLabel( String text )
        {
            JLabel label = new JLabel( text );
            label.setForeground( getLabelsColor() );
            label.setFont( getLabelsFont() );
            return label;
        }

        @Override
        public ArrayList getTooltipList()
        {
            // The list alternates a colour entry with the text to draw in that colour: name, up
            // caption and value, down caption and value. It ends with the "NL" entry.
            ArrayList tooltip = new ArrayList();
            tooltip.add( getLabelsColor() );
            tooltip.add( interactorName.getText() + " " );

            tooltip.add( getLabelsColor() );
            tooltip.add( upName.getText() + " " );
            tooltip.add( getColorUp() );
            tooltip.add( upLabel.getText() );

            tooltip.add( getLabelsColor() );
            tooltip.add( downName.getText() + " " );
            tooltip.add( getColorDown() );
            tooltip.add( downLabel.getText() );

            tooltip.add( "NL" );

            return tooltip;
        }

    }

    /**
     * Always reports false, so the property never reads as set; setting it to true runs the file
     * export in setStampa.
     */
    public boolean isStampa()
    {
        return false;
    }

    public void setStampa( boolean stampa )
    {
        if ( stampa )
        {
            // Only the up and down sets are null-checked; the high and low sets are used without a
            // check.
            IlvDataSet upDs = aroonDS.getDataSet( 0 );
            IlvDataSet downDs = aroonDS.getDataSet( 1 );
            IlvDataSet highDataSet = stockDS.getHighDataSet();
            IlvDataSet lowDataSet = stockDS.getLowDataSet();

            // Nothing is exported before attach (when chart is null) or while either Aroon series
            // is missing.
            if ( chart != null && upDs != null && downDs != null )
            {

                double valoriYUp[] = upDs.getData().getYValues();
                double[] valoriXUp = upDs.getData().getXValues();

                double valoriYDown[] = downDs.getData().getYValues();
                double[] valoriXDown = downDs.getData().getXValues();

                double high[] = highDataSet.getData().getYValues();
                double low[] = lowDataSet.getData().getYValues();

                IlvScale scala = chart.getYScale( 1 );
                if ( scala == null )
                {
                    scala = chart.getYScale( 0 );
                }

                // Time values are formatted with the chart's print format, and numbers with
                // PrintDebugUtil.numberFormat.
                LabelFormat formato = framedChart.getPrintFormat();
                try
                {
                    StringBuffer buffer = new StringBuffer();

                 	String strumento = ChartingSystem.getInstance().getInstrumentResolver()
                             .getSymbolFromInstrumentId( framedChart.instrumentId );
                    double frameSelected = framedChart.getFrameSelected();
                    buffer.append( strumento  + "\r\n\r\n" );

                    buffer.append( "Indicator: " + getName() + "\r\n\r\n");


                    buffer.append("period: "+getPeriod() + "\r\n\r\n");

                    buffer.append( "time      \t" + "AroonUp      \t" + "AroonDown      \t" + "high      \t" + "low\r\n\r\n" );



                    // The number of rows is the shortest of the four Aroon arrays; high and low
                    // are read at the same index i.
                    for ( int i = 0; i < valoriYUp.length &&
                                     i < valoriYDown.length && i < valoriXUp.length &&
                                     i < valoriXDown.length; i++ )
                    {
                        String valoreUp = PrintDebugUtil.numberFormat.format( valoriYUp[ i ] );
                        String tempoUp = formato.formatValue( valoriXUp[ i ] );
                        String valoreDown = PrintDebugUtil.numberFormat.format( valoriYDown[ i ] );
                        formato.formatValue( valoriXDown[ i ] );
                        String valHigh = PrintDebugUtil.numberFormat.format( high[ i ] );
                        String valLow = PrintDebugUtil.numberFormat.format( low[ i ] );

                        buffer.append( "" + tempoUp + "\t" + valoreUp + "        \t" +
                                       valoreDown + "        \t" + valHigh + "        \t" +
                                       valLow + "\r\n" );
                    }
                    // The file is named from the instrument symbol and the selected frame; any
                    // exception while building or writing is only printed.
                    PrintDebugUtil.printFile( buffer, strumento, frameSelected );

                }catch( Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Like isStampa, this always reports false, so the property acts as a trigger for the
     * clipboard copy in setCopia.
     */
    public boolean isCopia()
    {
        return false;
    }

    public void setCopia( boolean copia )
    {
        if ( copia )
        {
            IlvDataSet upDs = aroonDS.getDataSet( 0 );
            IlvDataSet downDs = aroonDS.getDataSet( 1 );
            IlvDataSet highDataSet = stockDS.getHighDataSet();
            IlvDataSet lowDataSet = stockDS.getLowDataSet();

            if ( chart != null && upDs != null && downDs != null )
            {

                double valoriYUp[] = upDs.getData().getYValues();
                double[] valoriXUp = upDs.getData().getXValues();

                double valoriYDown[] = downDs.getData().getYValues();
                double[] valoriXDown = downDs.getData().getXValues();

                double high[] = highDataSet.getData().getYValues();
                double low[] = lowDataSet.getData().getYValues();

                IlvScale scala = chart.getYScale( 1 );
                if ( scala == null )
                {
                    scala = chart.getYScale( 0 );
                }

                LabelFormat formato = framedChart.getPrintFormat();
                try
                {
                    StringBuffer buffer = new StringBuffer();

                	buffer.append( ChartingSystem.getInstance().getInstrumentResolver()
                            .getSymbolFromInstrumentId( framedChart.instrumentId ) + "\r\n\r\n");

                	buffer.append( "Indicator: " + getName() + "\r\n\r\n");

                    buffer.append("period: "+getPeriod() + "\r\n\r\n");

                    buffer.append( "time\t" + "AroonUp\t" + "AroonDown\t" + "high\t" + "low\r\n\r\n" );



                    // Same rows as setStampa, but columns are separated by single tabs with no
                    // padding spaces.
                    for ( int i = 0; i < valoriYUp.length &&
                                                      i < valoriYDown.length && i < valoriXUp.length &&
                                                      i < valoriXDown.length; i++ )
                    {
                        String valoreUp = PrintDebugUtil.numberFormat.format( valoriYUp[ i ] );
                        String tempoUp = formato.formatValue( valoriXUp[ i ] );
                        String valoreDown = PrintDebugUtil.numberFormat.format( valoriYDown[ i ] );
                        formato.formatValue( valoriXDown[ i ] );
                        String valHigh = PrintDebugUtil.numberFormat.format( high[ i ] );
                        String valLow = PrintDebugUtil.numberFormat.format( low[ i ] );

                        buffer.append( "" + tempoUp + "\t" + valoreUp + "\t" + valoreDown + "\t" +
                                       valHigh + "\t" + valLow + "\r\n" );
                    }
                    // The finished text goes to the clipboard instead of a file.
                    PrintDebugUtil.copyToClipBoard( buffer );

                }catch( Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

    }


}
