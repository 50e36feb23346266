package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.EnhancedChart;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvScalableFontManager;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.graphic.IlvDataIndicator;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.util.IWMultiSplitPane;
import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.app.charting.monitoring.UpdateChecker;
import it.milevo.app.charting.util.MarketCalendarUtil;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class FramedChart extends AbstractChartExample implements ChartComponent, ActionListener, AxisListener, StockColors, NeedUpdateCheck {

	private static final Logger log = LoggingService.getDefaultLogger();

	private Calendar calendar;
	
	private StockDataFramed stockDataFramed = new StockDataFramed();

	protected GraphicInterface graphicComponent;

	private IlvDataIndicator refPriceIndicator;
	private IlvDataIndicator[] closeTimeIndicator;
	double[] dataAndGapD;
	private IlvChart mainChart;
	public JToolBar toolBar;
	private JToggleButton refPriceButton;
	private JToggleButton crossButton;
	private double lastCandleTime = 0.0;
	private double frameTime;
	private double firstDefaultCandleTime = 0.0;
	public byte frameSelected = 4;
	private MarketCalendar marketCalendar;
	private MarketWeekUnit marketWeekUnit;
	private MarketDayUnit marketDayUnit;
	private MarketHourUnit marketHourUnit;
	private MarketMinuteUnit marketMinuteUnit;
	private int daysToAddForDataMax = 10;
	private long daysToAddForDataAndGap;
	private int daysToAddForDataAndGapDayFrame = 150;
	private int weeksToAddForDataAndGapDayFrame = 50;
	private int monthsToAddForDataAndGapDayFrame = 24;
	private QuoteDisplayPanel quoteDisplayPanel;
	private RendererManager redererManager;
	private boolean timeFrameChanged;
	private InteractorsManager interactorsManager;
	private DrawingManager drawingManager;
	private Color axisColor = FramedChart.AXIS_COLOR;
	private Color chartsBackground = Color.black;
	private IWMultiSplitPane multiSplitPane;
	private ViewBoundaries viewBoundaries;
	private boolean autoYResizing = true;
	double maxYScrollBar = -1.0;
	double minYScrollBar = -1.0;
	public String instrumentId;
	public boolean isForex;
	private String symbol = "";
	UpdateChecker updateChecker;

	/**
	 * Truncates calendar to midnight of its current day, in the calendar's own time zone.
	 */
	private void setFloorCalendar(){
		calendar.set( Calendar.HOUR_OF_DAY, 0 );
		calendar.set( Calendar.MINUTE, 0 );
		calendar.set( Calendar.SECOND, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );
	}

	/**
	 * Only steps longer than one frame, such as a weekend, add a pair. The pair is the time since
	 * the previous gap plus a full frame, then the gap minus a full frame.
	 */
	private double[] createDataAndGapDayFrame( long firstCandleTime ) {
		Vector dataAndGap = new Vector();
		long intervalToAdd = ( long ) ( frameTime / 2 );
		double base = 0.0;
		long nextBusinessDay;
		boolean first = true;
		// Scans up to daysToAddForDataAndGapDayFrame days past now, 150 by default.
		for( long i = firstCandleTime; i < ( System.currentTimeMillis() + daysToAddForDataAndGapDayFrame * 86400000L ); i = nextBusinessDay ) {
			nextBusinessDay = MarketCalendarUtil.addMarketDays( marketCalendar, calendar, i, 1, true );
			if ( nextBusinessDay - i > frameTime ) {
				if ( first ) {
					dataAndGap.add( new Long( i + intervalToAdd ) ); // ignoro tutti i millisecondi fino all'openTime di fornitura dati + definizione/2
					first = false;
				} else {
					dataAndGap.add( new Long( i - ( long ) base + 2 * intervalToAdd ) );
				}

				dataAndGap.add( new Long( ( nextBusinessDay - i ) - 2 * intervalToAdd ) );
				base = nextBusinessDay;
			}
		}
		// Data max is one market day before the start of the last detected gap.
		mainChart.getXAxis().setDataMax( MarketCalendarUtil.addMarketDays( marketCalendar, calendar, ( long ) base, -1, true ) );

		double[] dataAndGapD = new double[dataAndGap.size()];
		double sum = 0;
		for( int j = 0; j < dataAndGap.size(); j++ ) {
			dataAndGapD[j] = ( ( Long ) dataAndGap.elementAt( j ) ).doubleValue();
			sum += dataAndGapD[j];
		}
		return dataAndGapD;
	}

	/**
	 * candlesTime must hold at least one value, or index 0 throws. With intervalToAdd at 12 h,
	 * candles 7 days apart give a gap of 518,400,000 ms (6 days) followed by 86,400,000 ms.
	 */
	private double[] createDataAndGapWeekFrame( double[] candlesTime ) {
		Vector dataAndGap = new Vector();
		long intervalToAdd = 43200000L;

		dataAndGap.add( new Long( ( long ) candlesTime[0] + intervalToAdd ) ); // ignoro tutti i millisecondi fino all'openTime di fornitura dati +
																				// definizione/2
		for( int i = 1; i < candlesTime.length; i++ ) {
			dataAndGap.add( new Long( ( ( long ) ( candlesTime[i] - candlesTime[i - 1] ) - 2 * intervalToAdd ) ) );
			dataAndGap.add( new Long( 2 * intervalToAdd ) );
		}
		double lastCandleTime = candlesTime[candlesTime.length - 1];
		// Adds weeksToAddForDataAndGapDayFrame future weeks so the axis can scroll past the last
		// candle.
		for( int i = 0; i < weeksToAddForDataAndGapDayFrame; i++ ) {
			double nextCandleTime = MarketCalendarUtil.addMarketWeeks( calendar, ( long ) lastCandleTime, 1 );
			dataAndGap.add( new Long( ( ( long ) ( nextCandleTime - lastCandleTime ) - 2 * intervalToAdd ) ) );
			dataAndGap.add( new Long( 2 * intervalToAdd ) );

			lastCandleTime = nextCandleTime;
		}
		dataAndGap.add( new Long( 518400000l ) );
		double[] dataAndGapD = new double[dataAndGap.size()];
		double sum = 0;
		for( int j = 0; j < dataAndGap.size(); j++ ) {
			dataAndGapD[j] = ( ( Long ) dataAndGap.elementAt( j ) ).doubleValue();
			sum += dataAndGapD[j];
		}
		// Data max excludes the trailing 6-day entry, so the view ends at the last projected slot.
		mainChart.getXAxis().setDataMax( sum - dataAndGapD[dataAndGapD.length - 1] );
		return dataAndGapD;
	}

	/**
	 * Same layout as the week frame, but with half a slot of 3 days. Each month contributes (month
	 * length - 6 days) followed by 6 days.
	 */
	private double[] createDataAndGapMonthFrame( double[] candlesTime ) {
		Vector dataAndGap = new Vector();
		long intervalToAdd = 259200000L;

		dataAndGap.add( new Long( ( long ) candlesTime[0] + intervalToAdd ) ); // ignoro tutti i millisecondi fino all'openTime di fornitura dati +
																				// definizione/2
		for( int i = 1; i < candlesTime.length; i++ ) {
			dataAndGap.add( new Long( ( ( long ) ( candlesTime[i] - candlesTime[i - 1] ) - 2 * intervalToAdd ) ) );
			dataAndGap.add( new Long( 2 * intervalToAdd ) );
		}
		double lastCandleTime = candlesTime[candlesTime.length - 1];
		for( int i = 0; i < monthsToAddForDataAndGapDayFrame; i++ ) {
			double nextCandleTime = MarketCalendarUtil.addMarketMonths( calendar, ( long ) lastCandleTime, 1 );
			dataAndGap.add( new Long( ( ( long ) ( nextCandleTime - lastCandleTime ) - 2 * intervalToAdd ) ) );
			dataAndGap.add( new Long( 2 * intervalToAdd ) );
			lastCandleTime = nextCandleTime;
		}
		dataAndGap.add( new Long( 518400000l ) );
		double[] dataAndGapD = new double[dataAndGap.size()];
		double sum = 0;
		for( int j = 0; j < dataAndGap.size(); j++ ) {
			dataAndGapD[j] = ( ( Long ) dataAndGap.elementAt( j ) ).doubleValue();
			sum += dataAndGapD[j];
		}
		mainChart.getXAxis().setDataMax( sum - dataAndGapD[dataAndGapD.length - 1] );
		return dataAndGapD;
	}

	// builds the alternating data/gap lengths (in ms) between market openings and closings
	private double[] createDataAndGap( long firstCloseTime ) {
		Vector dataAndGap = new Vector();
		long intervalToAdd = ( long ) ( frameTime / 2 );

		// Requires series to be set, since clean sets it to null.
		if ( series.getFrequency() == 0 ) {
			Date closeTimeDate = marketCalendar.getCloseTime( calendar );
			mainChart.getXAxis( ).setDataMax( Long.valueOf( closeTimeDate.getTime() ).doubleValue() );
			daysToAddForDataAndGap = 60 * 60 * 1000 * 4;
		} else {
			daysToAddForDataAndGap = 86400000L * ( daysToAddForDataMax + 5 );
		}

		dataAndGap.add( new Long( firstCloseTime + intervalToAdd ) ); // ignoro tutti i millisecondi fino all'openTime di fornitura dati + definizione/2

		int dayToAdd = 0;
		long i = 0L;
		long closeTime, openTime;
		// With frequency 0 the horizon is 4 h (14,400,000 ms) past now. Otherwise it is
		// (daysToAddForDataMax + 5) days, 15 days with the default of 10.
		for( i = firstCloseTime; i < ( System.currentTimeMillis() + daysToAddForDataAndGap ); i = closeTime ) {
			openTime = MarketCalendarUtil.getFreqBasedMarketOpening( marketCalendar, calendar, i, ( int ) frameTime, true, dayToAdd );

			// An opening at or before i would give a zero or negative gap, so the following market
			// day's opening is taken instead.
			if ( openTime <= i ) {
				openTime = MarketCalendarUtil.getFreqBasedMarketOpening( marketCalendar, calendar, i, ( int ) frameTime, true, dayToAdd + 1 );
			}

			closeTime = MarketCalendarUtil.getFreqBasedMarketClosing( marketCalendar, calendar, openTime, ( int ) frameTime, true, 0 );

			if ( closeTime <= openTime ) {
				closeTime = MarketCalendarUtil.getFreqBasedMarketClosing( marketCalendar, calendar, openTime, ( int ) frameTime, true, 1 );
			}
			dataAndGap.add( new Long( ( openTime - i ) - 2 * intervalToAdd ) );
			dataAndGap.add( new Long( ( closeTime - openTime ) + 2 * intervalToAdd ) );
		}
		// A final gap up to the next opening closes the sequence, so the last session has a
		// defined end.
		openTime = MarketCalendarUtil.getFreqBasedMarketOpening( marketCalendar, calendar, i, ( int ) frameTime, true, 1 );

		dataAndGap.add( new Long( openTime - i ) );
		double[] dataAndGapD = new double[dataAndGap.size()];
		double sum = 0;
		for( int j = 0; j < dataAndGap.size(); j++ ) {
			dataAndGapD[j] = ( ( Long ) dataAndGap.elementAt( j ) ).doubleValue();
			sum += dataAndGapD[j];
		}

		return dataAndGapD;
	}

	/**
	 * Also attaches the listener to the toolbar and to every secondary indicator chart present
	 * now. Indicators added later do not receive it, and indicators without a chart are skipped.
	 */
	public void addMouseListener( final MouseListener listener ) {
		super.addMouseListener( listener );
		toolBar.addMouseListener( listener );
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while( iter.hasNext() ) {
			TechnicalIndicator ti = ( TechnicalIndicator ) iter.next();
			IlvChart chart = ti.getChart();
			if ( chart != null ) {
				chart.addMouseListener( listener );
			}
		}
	}

	public void removeMouseListener( final MouseListener listener ) {
		super.removeMouseListener( listener );
		toolBar.removeMouseListener( listener );
		Iterator iter = interactorsManager.getSecondaryTechnicalIndicator().iterator();
		while( iter.hasNext() ) {
			TechnicalIndicator ti = ( TechnicalIndicator ) iter.next();
			IlvChart chart = ti.getChart();
			if ( chart != null ) {
				chart.removeMouseListener( listener );
			}
		}
	}

	/**
	 * Call only after createScrollbar, because sb is dereferenced here.
	 */
	public void destroy() {
		IlvScalableFontManager manager = IlvScalableFontManager.getFontManager( mainChart );
		if ( manager != null ) {
			manager.dispose();
		}
		mainChart.detachBoundedModel( sb.getModel() );
	}

	private boolean refPriceSet = false;// imposto a false il refPriceSet
	private JLabel messageLabel;

	

	public void clean() {
		Runnable run = new Runnable( ) {
			public void run() {
				log.logInfo( this, "cleaning framed chart" );

				if ( crossButton.isSelected() ) {
					if( log.isLoggingDebug() )log.logDebug( this, "disabling  position tracer dispatcher" );
					interactorsManager.setPostionIndicatorActive( false );
				}
				// Automatic Y resizing is re-enabled only while the Y scroll bar is hidden.
				if ( !isYScrollBarShown ){
					autoYResizing = true;
				}
				messageLabel.setVisible( false );
				remove( messageLabel );
				remove( multiSplitPane );

				// Restores the same horizons as the field initializers.
				daysToAddForDataAndGapDayFrame = 150;
				weeksToAddForDataAndGapDayFrame = 50;
				monthsToAddForDataAndGapDayFrame = 24;
				firstDefaultCandleTime = 0;
				lastTickXValue = 0D;
				isLastTickXValueVisible = true;
				quoteDisplayPanel.cleanLastTickPrice();
				quoteDisplayPanel.cleanBid();
				quoteDisplayPanel.cleanAsk();
				lastCandleTime = 0D;

				series = null;
				isFirstZoomY = true;
				maxYScrollBar = -1D;
				minYScrollBar = -1D;
				stockDataFramed.regenerateDataSource();
				refPriceSet = false;// imposto a false il refPriceSet
				refPriceButton.setEnabled( false );
				setRefPriceVisible( false );
				if( refPriceIndicator != null ) {
					List decorations = mainChart.getDecorations();
					// Decorations are removed only if still attached to the chart.
					if ( decorations.indexOf( refPriceIndicator ) != -1 ){
						mainChart.removeDecoration( refPriceIndicator );
					}
					refPriceIndicator = null;
				}

				if( closeTimeIndicator != null ) {
					List decorations = mainChart.getDecorations();
					for( int indicatorIndex = 0; indicatorIndex < closeTimeIndicator.length; indicatorIndex++ ) {
						if ( decorations.indexOf( closeTimeIndicator[indicatorIndex] ) != -1 ){
							mainChart.removeDecoration( closeTimeIndicator[indicatorIndex] );
						}
					}
					closeTimeIndicator = null;
				}
				isWorking = false;
				
				redererManager.resetRenderers();
				interactorsManager.reinstallTechnicalInteractors();
				drawingManager.changeDrawStyle( "NONE_STYLE" );
				// Drawings survive a clean caused by a time frame change. The flag is reset so the
				// next clean erases them.
				if ( !timeFrameChanged ){
					drawingManager.eraseAllDecorations();
				}
				timeFrameChanged = false;
				// Annotation, auto-zoom and position tracer are added again after
				// reinstallTechnicalInteractors.
				createAnnotation( getMainChart() );
                interactorsManager.addAutoZoomInteractor( getMainChart(), null );
                interactorsManager.addPositionTracerInteractor( getMainChart() );
				
				revalidate();
				mainChart.getChartArea().repaint();
			}
		};
		// Cleaning runs on the event thread. Off that thread the caller blocks until it finishes,
		// and a failure is only printed, so the caller continues either way.
		if ( ! SwingUtilities.isEventDispatchThread() ) {
			try {
				SwingUtilities.invokeAndWait( run );
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			} catch ( InvocationTargetException e ) {
				e.printStackTrace();
			}
		} else {
			run.run();
		}
	}

	public JComponent getPanel() {
		return this;
	}

	private Series series;
	private boolean isFirstZoomY = true;
	private boolean isYScrollBarShown = false;
	private boolean isWorking = false;

	JScrollBar sb;

	public ChartRequest fillChartRequest( ChartRequest request ) {
		if ( log.isLoggingDebug() ) {
			log.logDebug( this, "fillChartRequest" );
		}
		
		messageLabel.setText( "Fetching data..." );
		// The split pane is swapped for the message label only once, so repeated calls do not add
		// the label twice.
		if ( messageLabel.isVisible() == false ) {
			remove( multiSplitPane );
			add( messageLabel, BorderLayout.CENTER );
			messageLabel.setVisible( true );
		}

		revalidate();

		request.setFrequency( frameSelected );
		// frameTime is refreshed here, and the data/gap builders and setMarketCalendar read it
		// afterwards.
		frameTime = FramedChartHelper.getDeltaFrame( frameSelected );
		request.setViewType( ( byte ) 1 );
		request.setMaxPointNumber( Integer.MAX_VALUE );
		
		// View boundaries stay active only if they pass the check against the market calendar. The
		// restricted-view flag follows that result.
		if ( viewBoundaries.isActive() ){
			if ( FramedChartHelper.checkViewBoundaries( viewBoundaries, marketCalendar ) ){
				request.setViewBoundaries( viewBoundaries.getStartHour(), viewBoundaries.getStartMinute(), viewBoundaries.getEndHour(), viewBoundaries.getEndMinute() );
			}else{
				viewBoundaries.setActive( false );
			}
		}else{
			viewBoundaries.setActive( false );
		}
		
		
		request.setRestrictedView( viewBoundaries.isActive() );
		
		instrumentId = request.getInstrumentId();
		
		isForex = request.isForex();
		
		setPercentageChange( 0. );
		
		try {
			symbol = ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId( instrumentId );
			if ( log.isLoggingDebug() ) {
				log.logDebug( this, "Symbol: " + symbol );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return request;
	}

	private double lastTickXValue = 0D;
	private boolean isLastTickXValueVisible = true;

	public void setMarketCalendar( MarketCalendar newMarketCalendar ) {
		if ( log.isLoggingDebug() ) {
			log.logDebug( this, "setMarketCalendar" );
		}
		
		resetDataRange();
		
		viewBoundaries.setMarketCalendar( newMarketCalendar );
		String open = newMarketCalendar.getMarketOpenHour() + ":" + newMarketCalendar.getMarketOpenMinute();
		String close = newMarketCalendar.getMarketCloseHour() + ":" + newMarketCalendar.getMarketCloseMinute();
		if ( log.isLoggingInfo() ){
			log.logInfo( this, "setting market calendar: " + newMarketCalendar );
			log.logInfo( this, "openTime = " + open + " , closeTime = " + close );
		}
		
		// An active restricted view keeps its own start and end instead of the market hours.
		if ( ! viewBoundaries.isActive() ) {
			viewBoundaries.setStartView( open );
			viewBoundaries.setEndView( close );
	
		}
		this.marketCalendar = newMarketCalendar;
		
		this.marketWeekUnit = new MarketWeekUnit( marketCalendar );
		
		this.marketDayUnit = new MarketDayUnit( marketCalendar );
		
		this.marketHourUnit = new MarketHourUnit( marketCalendar );
		marketHourUnit.setFrameTime( (int) FramedChartHelper.getDeltaFrame( frameSelected ) );
		
		this.marketMinuteUnit = new MarketMinuteUnit( marketCalendar );
		marketMinuteUnit.setFrameTime( (int) FramedChartHelper.getDeltaFrame( frameSelected ) );

		if( newMarketCalendar == null ) {
			calendar.set( Calendar.HOUR_OF_DAY, 23 );
			calendar.set( Calendar.MINUTE, 59 );
			calendar.set( Calendar.SECOND, 59 );
			mainChart.getXAxis().setDataMax( calendar.getTime().getTime() );
		} else {
			Date openTimeDate = newMarketCalendar.getOpenTime( calendar );
			
			if ( log.isLoggingInfo() ){
				log.logInfo( this, " setMarketCalendar openTimeDate = " + openTimeDate );
			}

			calendar.setTime( openTimeDate );

			// The opening is rounded up to the frame grid, then daysToAddForDataMax market days
			// (10 by default) are added to get the axis maximum.
			long currentOpenDate = MarketCalendarUtil.fixFreqTimeCeil( 
							newMarketCalendar, openTimeDate.getTime(), 
							(long) FramedChartHelper.getDeltaFrame( frameSelected ), true );
			
			
			long dataMax = MarketCalendarUtil.addMarketDays( newMarketCalendar, calendar, currentOpenDate, daysToAddForDataMax, true );

			mainChart.getXAxis().setDataMax( dataMax );
			daysToAddForDataAndGap = 86400000L * ( daysToAddForDataMax + 5 );
		}
		
		// Rebuilt on every calendar change with the current frameTime and lastCandleTime.
		updateChecker = new UpdateChecker( newMarketCalendar, frameTime, this, lastCandleTime );
		
	}

	public JScrollBar createScrollbar() {
		if ( graphicComponent != null ) {
			sb = graphicComponent.createScrollBar( chartsBackground, axisColor, 0 );
		} else {
			sb = new JScrollBar( 0 );
		}
		// The X axis transformer must be a BusinessTimeAxisTransformer and mainChart an
		// EnhancedChart, or the casts throw.
		MarketAwareBoundedModel model = new MarketAwareBoundedModel( mainChart, ( BusinessTimeAxisTransformer ) mainChart.getXAxis().getTransformer() );
		
		
		sb.setModel( model );
		// The X values are ms, so one unit step is 1,000,000 ms (about 16.7 min) and one block
		// step is about 2.8 h.
		sb.setUnitIncrement( 1000000 );
		sb.setBlockIncrement( 10000000 );
		model.setExtent( 0 );
		( ( EnhancedChart ) mainChart ).attachBoundedModel( model, -1, this, false );

		return sb;
	}
	
	
}
