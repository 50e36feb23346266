package it.milevo.app.charting.application.guiframed;
import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.event.AxisListener;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.util.DefaultOpenWindow;
import it.milevo.app.charting.application.util.IWMultiSplitPane;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.app.charting.monitoring.UpdateChecker;
import it.milevo.app.charting.util.CalendarUtil;
import it.milevo.app.charting.util.MarketCalendarUtil;
import it.milevo.util.IWException;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import javax.swing.JComboBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class FramedChart extends AbstractChartExample implements ChartComponent, ActionListener, AxisListener, StockColors, NeedUpdateCheck
{

	private Hashtable hashtable;

	private boolean isTemplate;
	private JLabel messageLabel;


	//Forex
	public double fact = -9999;

	private Series series;

	private boolean isEmptySeries;

	private double maxVisibleX;
	private boolean isYScrollBarShown = false;
	private double lastTickXValue = 0;


	private LabelFormat labelFormatDay = new LabelFormat("MM/yyyy");
	private LabelFormat labelFormatHour = new LabelFormat("dd/MM");
	private LabelFormat labelFormatSecond = new LabelFormat("dd/MM kk:mm:ss");

	protected boolean isDelayInstrument;
	double[] dataAndGapD;

	private IlvChart mainChart;


	private JComboBox defaultOpenWindowCombo;

	private static final Logger log = LoggingService.getDefaultLogger();

	private Calendar calendar;

	private StockDataFramed stockDataFramed = new StockDataFramed();

	private double lastCandleTime = 0.0;
	private double frameTime;
	private double firstDefaultCandleTime = 0;
	public byte				frameSelected = 4;
	private MarketCalendar marketCalendar;
	private int daysToAddForDataAndGapDayFrame = 150;
	private int weeksToAddForDataAndGapDayFrame = 50;
	private int monthsToAddForDataAndGapDayFrame = 24;

	private QuoteDisplayPanel quoteDisplayPanel;

	private MultiAxisSynchronizer multiAxisSynchronizer;

	private PositionTracerDispatcher crossVisualizer;
	private InteractorsManager interactorsManager;
	private DrawingManager drawingManager;
	private IlvScaleAnnotation lastPriceAnnotation ;

	private IWMultiSplitPane multiSplitPane;
	private boolean comingFromSetSeries = false;
	double maxYScrollBar = -1;
	double minYScrollBar = -1;

	public boolean isForex;
	double lastPrice;

	UpdateChecker updateChecker;
	double updatePrice;
	double updateVolume;

	boolean recreateParameter = false;

	public LabelFormat getPrintFormat()
	{
		// Frame 11 uses month/year, frames 9 and 10 use day/month, and every other value,
		// including unlisted ones, uses the seconds format.
		if(frameSelected == 11)
			return labelFormatDay;

		else if(frameSelected == 10)
			return labelFormatHour;

		else if(frameSelected == 9)
			return labelFormatHour;

		else if(frameSelected == 8)
			return labelFormatSecond;
		
		else if(frameSelected == 7)
			return labelFormatSecond;
		
		else if(frameSelected == 6)
			return labelFormatSecond;

		else if(frameSelected == 4)
			return labelFormatSecond;

		else if(frameSelected == 3)
			return labelFormatSecond;

		return labelFormatSecond;
	}

	@Override
	public void setPercentageChange(double percChange){
		// -9999 means no value, and the ratio is left unchanged.
		if(percChange != -9999.0)
			quoteDisplayPanel.setRatio(percChange);
	}

	@Override
	public void updateCandle(){
		// This uses the price and volume stored by the most recent tick handled through addData.
		stockDataFramed.updateCloseDataSet(updatePrice, updateVolume);
		adjustYResizing();
	}

	@Override
	public void createNewCandle(double lastCandleTime){
		if(log.isLoggingDebug()) log.logDebug(this, "create New Candle");
		this.lastCandleTime = lastCandleTime;
		// The new candle opens with the price and volume of the most recent tick.
		stockDataFramed.createNewCandle(lastCandleTime, updatePrice, updateVolume);
	}

	private double lastTValTemp = 0;

	/**
	 * Handles one non-forex tick. Every column is looked up by name, so each named column must
	 * exist in cols.
	 */
	private void internalUpdate(Column[] cols, double[] values){

		try{
			if(log.isLoggingDebug()) log.logDebug(this, "Price = "+values[1]);
		}
		catch (Exception e) {
			// DEBUG only
		}

		// Bid, ask and ratio are applied only when not -9999. The last tick price is set as
		// received.
		double tickTime = values[Column.findColumn(cols, "TIME").getIndex()];


		//aggiornamento percentage change
		double percentageChange = values[Column.findColumn(cols, "PERCENTAGECHANGE").getIndex()];
		double currentPrice = values[Column.findColumn(cols, "PRICE").getIndex()];
		double bidPrice =  values[Column.findColumn(cols, "BID").getIndex()];
		double askPrice =  values[Column.findColumn(cols, "ASK").getIndex()];

		quoteDisplayPanel.setLastTickPrice(currentPrice);

		if(percentageChange != -9999.0)
			quoteDisplayPanel.setRatio(percentageChange);

		if(bidPrice != -9999.0)
			quoteDisplayPanel.setBid(bidPrice);

		if(askPrice != -9999.0)
			quoteDisplayPanel.setAsk(askPrice);

		double currentPrice_;

		// Trend and the last-price annotation change only for a positive price. Trend code 2 means
		// up, 0 means down and 1 means unchanged.
		if(currentPrice > 0.0){
			currentPrice_ = currentPrice;
			if(lastPrice < currentPrice_){
				//UP
				quoteDisplayPanel.setTrend(2);
			}
			else if(lastPrice > currentPrice_){
				quoteDisplayPanel.setTrend(0);
			}
			else {
				quoteDisplayPanel.setTrend(1);
				crossVisualizer.setImageRatio(1);
			}


			lastPrice = currentPrice_;

			lastPriceAnnotation.setValue(currentPrice_);

		}


		// FINE aggiornamento percentage change

		double volume = values[Column.findColumn(cols, "VOLUME").getIndex()];

		//aggiornamento reference price
		double refPrice = values[Column.findColumn(cols, "REFERENCEPRICE").getIndex()];

		// Only a positive reference price is applied.
		if(refPrice > 0.0){
			setRefPriceValue(refPrice, true);
		}

		// FINE aggiornamento reference price


		updatePrice = currentPrice;
		updateVolume = volume;

		// A new candle boundary saves the last tick first. The Y axis is resized only when the
		// price leaves the visible range.
		if(updateChecker.checkUpdate(tickTime)){
			saveLastTick(lastCandleTime);
			if(mainChart.getYAxis(getActiveYAxis()).getVisibleRange().isOutside(currentPrice)){
				adjustYResizing();
			}
		}


		// For frequency 0 only, the strip between the previously remembered x and the last tick x
		// is repainted, then the marker advances.
		if(series.getFrequency() == 0)
		{
			Point pointI = mainChart.getXScale().toPoint(lastTValTemp);
			Point pointF = mainChart.getXScale().toPoint(lastTickXValue);
			mainChart.getChartArea().getChart().repaint(pointI.x,pointI.y,pointF.x,pointF.y);
			lastTValTemp = lastTickXValue;
		}

		adjustLowerYResizingVolume();

	}

	/**
	 * Handles one forex tick, taking time from BIDASK_TIME and using the rounded bid as price.
	 */
	private void internalForexUpdate(Column[] cols, double[] values){

		if(log.isLoggingDebug()) log.logDebug(this, "internalForexUpdate");

		double forexTickTime = values[Column.findColumn(cols, "BIDASK_TIME").getIndex()];


		double percentageChange = values[Column.findColumn(cols, "PERCENTAGECHANGE").getIndex()];

		double ask = values[Column.findColumn(cols, "ASK").getIndex()];
		double bid = values[Column.findColumn(cols, "BID").getIndex()];
		double temp = bid;
		// Bid is rounded to 1/fact steps. For example, 1.23456 with fact 10000 becomes 12345.6,
		// rounds to 12346, and gives 1.2346. Both -9999 and 0 skip this, which avoids a division
		// by zero.
		if((fact != -9999.0) && (fact != 0.0))
		{
			temp = temp * fact;
			double temp2 = (double)Math.round(temp);
			temp = temp2/fact;
		}


		// Ratio and reference price are reset to 0 on every forex tick, then overwritten below
		// when the tick carries real values.
		quoteDisplayPanel.setRatio(0);

		setRefPriceValue(0, true);

		if(bid != -9999.0)
			quoteDisplayPanel.setBid(bid);

		if(ask != -9999.0)
			quoteDisplayPanel.setAsk(ask);

		double currentPrice_ = temp;
		
		quoteDisplayPanel.setLastTickPrice(currentPrice_);

		if(percentageChange != -9999.0)
			quoteDisplayPanel.setRatio(percentageChange);

		if(currentPrice_ > 0.0){
			if(lastPrice < currentPrice_){
				//UP
				quoteDisplayPanel.setTrend(2);

			}
			else if(lastPrice > currentPrice_){
				quoteDisplayPanel.setTrend(0);

			}
			else {
				quoteDisplayPanel.setTrend(1);
				crossVisualizer.setImageRatio(1);

			}

			lastPrice = currentPrice_;

			lastPriceAnnotation.setValue(currentPrice_);
		}

		// FINE aggiornamento percentage change

		double volume = values[Column.findColumn(cols, "VOLUME").getIndex()];

		//aggiornamento reference price
		double refPrice = values[Column.findColumn(cols, "REFERENCEPRICE").getIndex()];

		if(refPrice > 0.0){
			if(log.isLoggingDebug()) log.logDebug(this, "Received referencePrice "+refPrice);
			setRefPriceValue(refPrice, true);
		}

		// FINE aggiornamento reference price

		updatePrice = currentPrice_;
		// Forex ticks may carry -9999 as volume, and this is stored as 0. The non-forex path
		// stores volume as received.
		updateVolume = (volume == -9999.0 ? 0.0 : volume);

		if(updateChecker.checkUpdate(forexTickTime)){
			saveLastTick(lastCandleTime);
			if(mainChart.getYAxis(getActiveYAxis()).getVisibleRange().isOutside(currentPrice_)){
				adjustYResizing();
			}
		}


		adjustLowerYResizingVolume();

	}

	@Override
	public void addData(Column[] c, double[] values) throws IWException {
		if(isForex)
			internalForexUpdate(c, values);
		else
			internalUpdate(c, values);
	}

	@Override
	public void addData(Column[] c, double[][] values) throws IWException {

		if(log.isLoggingDebug()) log.logDebug(this,"addData, Received pointsValues array of length = "+values.length );

		// Rows are applied in array order, as separate ticks.
		for(int ii = 0; ii < values.length; ii++){
			if(isForex)
				internalForexUpdate(c, values[ii]);
			else
				internalUpdate(c, values[ii]);
		}

	}

	@Override
	public void setSeries(Series series) throws IWException {

		if(log.isLoggingInfo()) log.logInfo(this,"Set Series, received series to FramedChart "+hashCode()+" : "+series );

		this.series = series;

		updateChecker.setSeries(series);

		isEmptySeries = false;

		// An empty series shows the message label instead of the split pane. It still builds the
		// gap data and axis transformer from the current time, then returns before any point is
		// read.
		if(isEmptySeries(series)){
			isEmptySeries = true;
			if(log.isLoggingInfo())log.logInfo(this,"data not available");
			// Swapping only when the label is hidden keeps repeated empty series from removing the
			// pane twice or adding the label twice.
			if(!messageLabel.isVisible()){
				remove(multiSplitPane);
				add(messageLabel,BorderLayout.CENTER);
				messageLabel.setVisible(true);
			}
			messageLabel.setText("Data not available");
			revalidate();

			// The first close time is computed from the current time because there are no points
			// to anchor it.
			long firstCloseTime = MarketCalendarUtil.getFreqBasedMarketClosing(this.marketCalendar, this.calendar, System.currentTimeMillis(), (int) this.frameTime, true, 0);

			if(series.getFrequency() == 11){
				double[] firstCandleTime = new double[1];
				firstCandleTime[0] = firstCloseTime;
				dataAndGapD = createDataAndGapMonthFrame(firstCandleTime);
			}
			else if(series.getFrequency() == 10) {
				double[] firstCandleTime = new double[1];
				firstCandleTime[0] = firstCloseTime;
				dataAndGapD = createDataAndGapWeekFrame(firstCandleTime);
			}
			else if(series.getFrequency() == 9)
				dataAndGapD = createDataAndGapDayFrame(System.currentTimeMillis());
			else
				dataAndGapD = createDataAndGap(firstCloseTime);

			setAxisTransformer(dataAndGapD,0);

			return;
		}
		
		double[][] pointsValues = series.getPointsValues();

		// delayed instruments drop their most recent candles, depending on frequency
		int candeleInMeno = 0;
		// Delayed instruments drop their most recent candles. The count depends on frequency, and
		// unlisted frequencies drop none.
		if(isDelayInstrument){
			if((series.getFrequency() == 11) ||
					(series.getFrequency() == 10) ||
					(series.getFrequency() == 9) ||
					(series.getFrequency() == 13) ||
					(series.getFrequency() == 12) ||
					(series.getFrequency() == 8) ||
					(series.getFrequency() == 7)
			) candeleInMeno = 1;
			else if(series.getFrequency() == 6) candeleInMeno = 2;
			else if(series.getFrequency() == 5) candeleInMeno = 2;
			else if(series.getFrequency() == 18) candeleInMeno = 3;
			else if(series.getFrequency() == 17) candeleInMeno = 3;
			else if(series.getFrequency() == 16) candeleInMeno = 3;
			else if(series.getFrequency() == 15) candeleInMeno = 4;
			else if(series.getFrequency() == 4) candeleInMeno = 4;
			else if(series.getFrequency() == 14) candeleInMeno = 5;
			else if(series.getFrequency() == 3) candeleInMeno = 7;
			else if(series.getFrequency() == 2) candeleInMeno = 10;
			else if(series.getFrequency() == 1) candeleInMeno = 20;

		}
		// Delayed instruments must hold more points than candeleInMeno, or this length goes
		// negative and the array allocations below throw.
		int validPointsLen = pointsValues.length - candeleInMeno;
		Column[]  columns = series.getColumns();
		int timeIndex = Column.findColumn(columns, "TIME").getIndex();
		int closeIndex = Column.findColumn(columns, "CLOSE").getIndex();
		int highIndex = Column.findColumn(columns, "HIGH").getIndex();
		int lowIndex = Column.findColumn(columns, "LOW").getIndex();
		int openIndex = Column.findColumn(columns, "OPEN").getIndex();
		int volumeIndex = Column.findColumn(columns, "VOLUME").getIndex();

		double[] timeArr = new double[validPointsLen];
		double[] closeArr = new double[validPointsLen];
		double[] highArr = new double[validPointsLen];
		double[] lowArr = new double[validPointsLen];
		double[] openArr = new double[validPointsLen];
		double[] volumeArr = new double[validPointsLen];
		double[] baseAStickArr = new double[validPointsLen];
		double[] baseBStickArr = new double[validPointsLen];

		boolean[] validValuesPostion = new boolean[validPointsLen];
		boolean toPurge = false;
		int invalidValuesCounter = 0;

		for(int ii = 0; ii < validPointsLen; ii++){
			timeArr[ii] 	= pointsValues[ii][timeIndex];
			closeArr[ii] 	= pointsValues[ii][closeIndex];
			openArr[ii] 	= pointsValues[ii][openIndex];
			highArr[ii] 	= pointsValues[ii][highIndex];
			lowArr[ii] 		= pointsValues[ii][lowIndex];

			// Negative volumes are stored as 0.
			if(pointsValues[ii][volumeIndex] >= 0.0)
				volumeArr[ii] 	= pointsValues[ii][volumeIndex];
			else
				volumeArr[ii] 	= 0.0;

			// For a rising candle (open < close), base A is the low and base B the high. Otherwise
			// they are swapped.
			if(openArr[ii] < closeArr[ii]){
				baseAStickArr[ii] = lowArr[ii];
				baseBStickArr[ii] = highArr[ii];
			}
			else {
				baseAStickArr[ii] = highArr[ii];
				baseBStickArr[ii] = lowArr[ii];
			}

			// The floored time is taken for frequencies 9 and 10, and the ceiled time for 11.
			// Ceiling must run after the floored value is read, because both act on the same
			// calendar.
			calendar.setTime(new Date((long)timeArr[ii]));
			setFloorCalendar();
			if(series.getFrequency() == 9 || series.getFrequency() == 10 )
				timeArr[ii]  = calendar.getTime().getTime();
			CalendarUtil.setCeilCalendar(calendar);
			if(series.getFrequency() == 11 )
				timeArr[ii]  = calendar.getTime().getTime();

			// A close of -9999 marks a missing candle. Such rows are only flagged here, and all
			// arrays are compacted together below so that indexes stay aligned.
			if(closeArr[ii] == -9999.0){
				toPurge = true;
				validValuesPostion[ii] = false;
				invalidValuesCounter++;
			}
			else validValuesPostion[ii] = true;

		}

		// The compacted arrays have length validPointsLen - invalidValuesCounter, and jj fills
		// exactly that many slots.
		if(toPurge){
			double[] tmpTimeArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpCloseArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpHighArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpLowArr 		= new double[validPointsLen-invalidValuesCounter];
			double[] tmpOpenArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpVolumeArr 	= new double[validPointsLen-invalidValuesCounter];
			double[] tmpbaseAStickArr = new double[validPointsLen-invalidValuesCounter];
			double[] tmpbaseBStickArr = new double[validPointsLen-invalidValuesCounter];

			int jj = 0;
			for(int ii = 0; ii < validPointsLen; ii++){
				if(validValuesPostion[ii]){
					tmpTimeArr[jj] 		= timeArr[ii];
					tmpCloseArr[jj] 	= closeArr[ii];
					tmpHighArr[jj] 		= highArr[ii];
					tmpLowArr[jj] 		= lowArr[ii];
					tmpOpenArr[jj] 		= openArr[ii];
					tmpVolumeArr[jj] 	= volumeArr[ii];
					tmpbaseAStickArr[jj] = baseAStickArr[ii];
					tmpbaseBStickArr[jj] = baseBStickArr[ii];
					jj++;
				}
			}

			timeArr 	= tmpTimeArr;
			closeArr 	= tmpCloseArr;
			highArr 	= tmpHighArr;
			lowArr 		= tmpLowArr;
			openArr 	= tmpOpenArr;
			volumeArr 	= tmpVolumeArr;
			baseAStickArr= tmpbaseAStickArr;
			baseBStickArr= tmpbaseBStickArr;


			validPointsLen = validPointsLen - invalidValuesCounter;
		}

		double spacingValue = Double.MAX_VALUE;

		Date openTimeDate = marketCalendar.getOpenTime(calendar);
		calendar.setTime(openTimeDate);

		DefaultOpenWindow defaultOpenWindow = (DefaultOpenWindow) defaultOpenWindowCombo.getSelectedItem();
		// The default open window is anchored at the market open time taken from the calendar.
		long defaultTimeToStart = defaultOpenWindow.getDefaultOpenTime(frameSelected, calendar, marketCalendar, FramedChartHelper.getDeltaFrame(frameSelected));
		int size = timeArr.length;
		double candlesIncrement = 0;

		// spacingValue ends as the smallest gap between consecutive times. With a single point it
		// stays Double.MAX_VALUE.
		for(int i = 0; i < size; i++){
			if(i<size-1){
				double diff = (timeArr[i+1] - timeArr[i]);
				if(diff < spacingValue) spacingValue = diff;
			}
			if(firstDefaultCandleTime == 0){
				if(timeArr[i] >= defaultTimeToStart){
					firstDefaultCandleTime = timeArr[i];
					// The increment is 20% of the candles from the default start onward. For
					// example, 50 such candles give 10, and the later +1 makes it 11. It is
					// computed only while firstDefaultCandleTime is still 0.
					candlesIncrement = (double)(timeArr.length - i)*0.2;
				}
			}
		}

		Double property = new Double(spacingValue);
		candlesIncrement += 1;
		// At least one row with a valid close must survive trimming and purging, because these
		// reads take the last element of each array.
		lastPrice = closeArr[validPointsLen-1];

		// The update checker receives the last candle time so that later ticks can tell when a new
		// candle starts.
		lastCandleTime = timeArr[validPointsLen-1];
		updateChecker.setLastCandleTime(lastCandleTime);

		calendar.setTime(new Date((long)lastCandleTime));

		// Non-day frames anchor their gap data at the first point's market closing.
		long firstCloseTime = MarketCalendarUtil.getFreqBasedMarketClosing(this.marketCalendar, this.calendar, (long)timeArr[0], (int) this.frameTime, true, 0);

		if(series.getFrequency() == 11){
			if(monthsToAddForDataAndGapDayFrame < candlesIncrement)
				monthsToAddForDataAndGapDayFrame = (int) candlesIncrement*3;
			dataAndGapD = createDataAndGapMonthFrame(timeArr);
		}
		else if(series.getFrequency() == 10) {
			if(weeksToAddForDataAndGapDayFrame < candlesIncrement)
				weeksToAddForDataAndGapDayFrame = (int) candlesIncrement*3;
			dataAndGapD = createDataAndGapWeekFrame(timeArr);
		}
		else if(series.getFrequency() == 9){
			if(daysToAddForDataAndGapDayFrame < candlesIncrement)
				daysToAddForDataAndGapDayFrame = (int) candlesIncrement*3;
			dataAndGapD = createDataAndGapDayFrame((long)timeArr[0]);
		}
		else
			dataAndGapD = createDataAndGap(firstCloseTime);



		setAxisTransformer(dataAndGapD,0);


		stockDataFramed.setHighDataSet(timeArr, highArr, timeArr.length);
		stockDataFramed.setLowDataSet(timeArr, lowArr, timeArr.length);
		stockDataFramed.setOpenDataSet(timeArr, openArr, timeArr.length);
		stockDataFramed.setCloseDataSet(timeArr, closeArr, timeArr.length);

		stockDataFramed.setVolumeDataSet(timeArr, volumeArr, timeArr.length);
		stockDataFramed.setBaseAStickDataSet(timeArr, baseAStickArr, timeArr.length);
		stockDataFramed.setBaseBStickDataSet(timeArr, baseBStickArr, timeArr.length);


		stockDataFramed.setUndelryingSeries(series);
		stockDataFramed.setCategoryProperty(property);

		interactorsManager.setCategoryProperty(property);

		// Both repaint markers start at the last candle, so the first frequency-0 tick repaints
		// from there.
		lastTickXValue = timeArr[validPointsLen-1];

		lastTValTemp = (timeArr[validPointsLen-1]);

		double lastNewVisibleCandle =timeArr[validPointsLen-1] ;

		lastNewVisibleCandle = updateChecker.getNewCandleTime((int)candlesIncrement, lastNewVisibleCandle);

		IlvAxis xAxis = mainChart.getXAxis();
		// The visible end is capped at the axis data maximum.
		if(lastNewVisibleCandle < xAxis.getDataMax())
			maxVisibleX = lastNewVisibleCandle;
		else
			maxVisibleX = xAxis.getDataMax();

		double maxHighValue = 0;
		double minLowValue = Double.MAX_VALUE;

		for(int i = 0; i < highArr.length; i++){
			if(maxHighValue < highArr[i]) maxHighValue = highArr[i];
			if(minLowValue > lowArr[i])  minLowValue = lowArr[i];
		}

		// The scroll range extends one full high-low span on each side. For example, high 110 and
		// low 90 give 70..130.
		maxYScrollBar = maxHighValue + (maxHighValue-minLowValue);
		minYScrollBar = minLowValue - (maxHighValue-minLowValue);

		// The active Y axis data range is set to the scroll range computed above.
		mainChart.getYAxis(getActiveYAxis()).setDataRange(minYScrollBar, maxYScrollBar);

		double lastClosePrice = closeArr[closeArr.length-1];


		// recreateParameter is a one-shot flag. After recreating the technical actions and
		// drawings it is cleared, so later series only refresh the interactors.
		if (!recreateParameter)
		{
			interactorsManager.refreshTechnicalInteractors();
		}
		else
		{
			recreateTechicalAction();
			drawingManager.setParameters(hashtable,isTemplate);
			recreateParameter = false;
			configureMultiSplitPane(multiSplitPane.getValoriLoc(),multiSplitPane.getHeight());
		}

		lastPriceAnnotation.setValue(lastClosePrice);

		// The flag is set before resetDataRange and adjustYResizing(true) run.
		comingFromSetSeries = true;
		resetDataRange();
		adjustYResizing(true);

		// This reverses the empty-series swap once data arrives.
		if(messageLabel.isVisible()){
			if(log.isLoggingDebug())log.logDebug(this, "Removing message label");
			remove(messageLabel);
			messageLabel.setVisible(false);
			add(multiSplitPane,BorderLayout.CENTER);
			multiSplitPane.invalidate();
		}

		// The Y scrollbar is adjusted only when it is shown.
		if(isYScrollBarShown){
			adjustYScrollbar();
		}

		multiAxisSynchronizer.adjustMargins();

		getMainChart().getChartArea().revalidate();
		getMainChart().getChartArea().repaint();

		this.repaint();

	}

}
