/*
 * Computes technical-analysis series from price and volume arrays: simple, exponential and
 * weighted moving averages; oscillators such as RSI, stochastic, CCI, money flow, ADX, Aroon and
 * Williams %R; volume lines; candlestick pattern markers; and a zig-zag line. Results are double
 * arrays indexed like the input bars, and UNDEF_VALUE usually fills the bars where no full window
 * exists yet. Many indicators also have an incremental form that takes the previous result, either
 * a bare array or a state holder such as SMAData or RSIData. On each call that form grows the
 * stored arrays to the new bar count, recomputes from the last stored index onward and returns or
 * stores the result, so the next call should receive what the last one left. Composite indicators
 * pick their averaging helper through movingAverageSelected, and the ADX methods also cache their
 * three series in an ADXDataSource.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.util.Arrays;

/**
 * Indicator calculation utilities
 */
public class IndicatorUtil {
	
	/**
	 * Selector codes for movingAverageSelected and avgType. In the RSI, CCI, PCiclica and ADX
	 * variants, any other value leaves the averages untouched; the incremental ATR returns null
	 * for it.
	 */
	public static final int SMA = 1;
	
	public static final int EMA = 2;
	
	public static final int WMA = 3;
	
	public static final int TREND_UP = 0;
	
	public static final int TREND_DOWN = 1;
	
	/**
	 * Pattern codes passed as type. computeSimplePatternIndicator tests the harami, gap and
	 * engulfing codes, and computePatternIndicator tests hammer, shooting star, inverted hammer,
	 * hanging man, dark cloud cover and piercing. A code a method does not test leaves the new
	 * bars' entries as they were.
	 */
	public static final int DOJI = 0;
	
	public static final int HAMMER = 1;
	
	public static final int SHOOTING_STAR = 2;
	
	public static final int HANGINGMAN = 3;
	
	public static final int INVERTEDHAMMER = 4;
	
	public static final int BULLISHHARAMI = 5;
	
	public static final int BEARISHHARAMI = 6;
	
	public static final int GAPUP = 7;
	
	public static final int GAPDOWN = 8;
	
	public static final int BEARISHENGULFING = 9;
	
	public static final int BULLISHENGULFING = 10;
	
	public static final int DARKCLOUDCOVER = 11;
	
	public static final int PIERCING = 12;
		
	/**
	 * In the PCiclica variant that takes movingAverageSelected, any difference whose absolute
	 * value reaches this threshold is replaced by UNDEF_VALUE.
	 */
	public static final int pCiclica_Threshold = 99000;
	
	/**
	 * Sentinel for a missing value in both inputs and outputs. The code tests for it with ==, so
	 * only an exact -9999.0 counts as undefined. The normalize helpers replace it before most
	 * averages are computed.
	 */
	public static final Double UNDEF_VALUE = new Double(-9999.0D);
	
	/**
	 * Series selectors for computeADX. DI_PLUS, DI_MINUS and ADX pick which of the three computed
	 * or cached arrays is returned; any other type returns null.
	 */
	public static final int DI_PLUS = 0;
	
	public static final int DI_MINUS = 1;
	
	public static final int ADX = 2;
	
	/**
	 * Series selectors for computeAlligator. The three lines share the median and smoothing
	 * formula but keep separate EMA state in AlligatorData.
	 */
	public static final int JOWS = 0;
	
	public static final int TEETH = 1;
	
	public static final int LIPS = 2;
	
	/**
	 * Used only by the SMA and PCiclica paths. Every debug message is guarded by isLoggingDebug,
	 * so the Arrays.toString work is skipped when debug is off.
	 */
	private static final Logger log = LoggingService.getDefaultLogger();
	
	/**
	 * Full simple moving average. Returns null when the first full-window index would lie at or
	 * past dataCount; otherwise it fills undefined inputs with normalizeAllValues and delegates to
	 * the rolling-sum core.
	 */
	public static double[] computeSMA(IndicatorData data, int period) {
		// start is the first output index with a full window. With headerLength 0 and period 5 it
		// is 4, the fifth bar.
		int start = (period - data.headerLength) - 1;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		} else {
			double vals[] = IndicatorUtil.normalizeAllValues(data.data);
			double res[] = IndicatorUtil.computeSMA(count, start, period, vals);
			return res;
		}
	}
	
	/**
	 * Incremental SMA. It needs one more bar than the full form (start must be below count - 1),
	 * and it keeps its output array and running sum in lastSma so later calls only extend the
	 * series.
	 */
	public static double[] computeSMA(IndicatorData data, int period, SMAData lastSma) {
		int start = (period - data.headerLength) - 1;
		int count = data.dataCount;
		if (start >= count - 1) {
			return null;
		} else {
			double vals[] = IndicatorUtil.normalizeAllValues(data.data);
			double res[] = IndicatorUtil.computeSMA(count, start, period, vals, lastSma);
			return res;
		}
	}
	
	/**
	 * Rolling-sum core. Entries before start get the sentinel. The first window sums period inputs
	 * from j, and each later output subtracts the value leaving the window and adds the one
	 * entering. Example: period 3, start 2 and vals 1,2,3,4 give sentinel, sentinel, 6/3 = 2, then
	 * (6 - 1 + 4)/3 = 3.
	 */
	private static double[] computeSMA(int count, int start, int period, double vals[]) {
		double res[] = new double[count];
		double sum = 0.0D;
		double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
		int i;
		for (i = 0; i < start; i++) {
			res[i] = uv;
		}
		int c;
		// j is the input index of the first window's oldest value. It is 0 unless start is below
		// -1, in which case it is -start.
		int j = start >= -1 ? 0 : -start;
		for (c = j + period; j < c; j++) {
			sum += vals[j];
		}
		
		// Here i equals max(start, 0), because the sentinel loop stops at start and does nothing
		// when start is negative.
		res[i++] = sum / period;
		while (i < count) {
			// vals[j - period] is the value dropping out of the window that ended at j - 1.
			sum -= vals[j - period];
			sum += vals[j];
			res[i] = sum / period;
			i++;
			j++;
		}
		
		return res;
	}
	
	/**
	 * Incremental rolling SMA that keeps its outputs and a saved sum in lastSma. On the first call
	 * it works like the core above and stores in lastSum the window sum behind the next-to-last
	 * output. On later calls it resumes at the last stored index. If the bar count is unchanged,
	 * that index is recomputed from lastSum and the current last input. If the array grew, lastSum
	 * first slides forward one window and computing resumes at the first new index.
	 */
	private static double[] computeSMA(int count, int start, int period, double vals[], SMAData lastSma) {
		double sum = 0.0D;
		int i = 0;
		// j starts at the oldest input of the first window; the summing loop below leaves it at j
		// + period.
		int j = start >= -1 ? 0 : -start;
		if (start >= count) {
			return null;
		}
		int c;
		for (c = j + period; j < c; j++) {
			sum += vals[j];	
		}
		boolean lastSMAIsNull = false;
		// A null array marks a first call. A fresh array of count entries is made, and lastSum is
		// written at the end of the method.
		if (lastSma.getLastSMA() == null) {
			lastSma.setLastSMA(new double[count]);
			lastSMAIsNull = true;
		} else {		
			// The resume point is the last stored index, so an unchanged bar count recomputes the
			// newest bar with its current input.
			i = lastSma.getLastSMA().length - 1;
			// If too few outputs are stored to reach back to vals[i - period], null is returned
			// and lastSma is left as it was.
			if(i-period >= 0){
				boolean increaseI = false;
			    // Growth step: copies the stored outputs into a count-sized array and slides
			    // lastSum from the window ending at i - 1 to the window ending at i. Example:
			    // period 3 and lastSum 9 for vals 2,3,4 at indexes 1 to 3; with i 4 and vals[4] 5
			    // this gives 9 - 2 + 5 = 12.
			    if(lastSma.getLastSMA().length < count){
			    	increaseI = true;
					double res[] = new double[count];
					for(int jj=0;jj<lastSma.getLastSMA().length;jj++){
						res[jj] = lastSma.getLastSMA()[jj];
					}		
					lastSma.setLastSum((lastSma.getLastSum() - vals[i-period])+vals[i]);
					lastSma.setLastSMA(res);
			    }
			    // initialize sum with the last sum
				sum = lastSma.getLastSum();
				//we continue calculating sma starting from the following index
				if(increaseI){
				  // Steps past the old last index, whose window sum is now lastSum, so the rolling
				  // loop starts at the first new bar.
				  i++;					
				}
			}else{
				return null;
			}		
		}

		// the next element after the last sma must be used to start calculate the new sma
		if(i>=start){
			// After the first-window loop j equals period, so this sets j to i, the input entering
			// the window for output i.
			j += i-period;
		}

		double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
		for (; i < start; i++) {
			lastSma.getLastSMA()[i] = uv;
		}
				
		if (i == start) {
			// Only a first call reaches this with i equal to start; the seed is the plain average
			// of the first window.
			lastSma.getLastSMA()[i++] = sum / period;
		}
		
		double sumToSave = 0.0D;
		// Keeps j - period from going negative in the rolling loop.
		if(j<period){
			j=period;
		}
		
		while (i < count) {
			// sumToSave trails sum by one step. After the loop it holds the sum of the window
			// behind the last output, which is the value lastSum is defined to hold.
			sumToSave = sum;
			sum -= vals[j - period];
			sum += vals[j];
			lastSma.getLastSMA()[i] = sum / period;
			i++;
			j++;
		}
		
		// lastSum is stored only on a first call. On a resume it was either slid forward in the
		// growth step or is still right because only the last index was recomputed.
		if(lastSMAIsNull){
			lastSma.setLastSum(sumToSave);
		}
		return (double[])lastSma.getLastSMA();
	}
	
	/**
	 * Whole-array SMA with no header offset: count is vals.length and start is period - 1. Used by
	 * ATR, ADX and PCiclica.
	 */
	private static double[] computeSMA(int period, double vals[]) {
		double[] normalizedVals = IndicatorUtil.normalizeAllValues(vals);
		return IndicatorUtil.computeSMA(vals.length, (period - 1), period, normalizedVals);
	}
	
	/**
	 * Incremental SMA over a whole array with no header offset. Returns null for a null array;
	 * otherwise it normalizes, delegates, and logs input and output at debug level. The result
	 * also stays in lastSma, and several callers read it from there instead of using the return
	 * value.
	 */
	private static double[] computeSMA(int period, double vals[], SMAData lastSma) {
		if (vals == null) {
			return null;
		}
		//Normalize input
		double[] normalizedVals = IndicatorUtil.normalizeAllValues(vals);
		
		if (normalizedVals != null && log.isLoggingDebug()) {
			log.logDebug(IndicatorUtil.class, "Normalized input  Vals: "+Arrays.toString(normalizedVals));
		}
		
		double resultingComputedSMA[] = IndicatorUtil.computeSMA(vals.length, (period - 1), period, normalizedVals, lastSma);
		
		if (resultingComputedSMA != null && log.isLoggingDebug()) {
			log.logDebug(IndicatorUtil.class, "Normalized output Vals: "+Arrays.toString(resultingComputedSMA));
		}
		return resultingComputedSMA;
	}
	
	/**
	 * Full exponential average. It is seeded with the simple average of the first period inputs,
	 * then each output moves toward the current input by k = 2 / (period + 1). Example: period 3
	 * gives k 0.5; vals 1,2,3,4 give sentinel, sentinel, 2, then 2 + 0.5 × (4 - 2) = 3.
	 */
	public static double[] computeEMA(IndicatorData data, int period) {
		int start = (period - data.headerLength) - 1;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		double vals[] = IndicatorUtil.normalizeAllValues(data.data);
		double res[] = new double[count];
		double k = 2D / (double) (1 + period);
		double sum = 0.0D;
		double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
		int i;
		for (i = 0; i < start; i++) {
			res[i] = uv;
		}
		int c;
		int j = start >= -1 ? 0 : -start;
		for (c = j + period; j < c; j++) {
			sum += vals[j];
		}
		res[i++] = sum / period;
		while (i < count) {
			// j runs one past the seed window, so vals[j] is the input for output i.
			res[i] = res[i - 1] + k * (vals[j] - res[i - 1]);
			i++;
			j++;
		}
		return res;
	}
	
	/**
	 * Incremental EMA over IndicatorData. Returns null when start reaches dataCount; otherwise it
	 * normalizes and delegates with lastRes as the state array.
	 */
	public static double[] computeEMA(IndicatorData data, int period, double lastRes[]) {	
		int start = (period - data.headerLength) - 1;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		double vals[] = IndicatorUtil.normalizeAllValues(data.data);
		double res[] = IndicatorUtil.computeEMA(count, start, period, vals, lastRes);
		return res;
	}
	
	/**
	 * Incremental EMA core. A null lastEma starts fresh; otherwise the last stored index is the
	 * resume point. The array is copied into a larger one only when count grew, so with an
	 * unchanged count the caller's own array is written in place and returned. The seed window is
	 * always re-summed but is written only when the pass reaches start.
	 */
	private static double[] computeEMA(int count, int start, int period, double vals[], double lastEma[]) {
		double k = 2D / (double) (1 + period);
		double lastRes[] = lastEma;
		double sum = 0.0D;
		double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
		int i = 0;
		if(lastRes == null){
			lastRes = new double[count];
		}else{
			// Resuming at the last stored index recomputes it from the output before it, so a
			// changed last input replaces the old value instead of compounding it.
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		for (; i < start; i++) {
			lastRes[i] = uv;
		}
		int c;
		int j = start >= -1 ? 0 : -start;
		for (c = j + period; j < c; j++) {
			sum += vals[j];
		}
		// The seed is written only on a first pass; a resumed pass keeps its stored earlier
		// outputs.
		if (i == start) {
			lastRes[i++] = sum / period;
		} else if(i>start){//the last res is beyond start
			// The seed loop left j at period, so this makes j equal i and vals[j] the input for
			// the resumed index.
			j += i-period;
		}
		//we continue calculating ema starting from the following index
		while (i < count) {
			// Example: previous output 10, input 12 and period 9 give k 0.2 and 10 + 0.2 × 2 =
			// 10.4.
			lastRes[i] = lastRes[i - 1] + k * (vals[j] - lastRes[i - 1]);
			i++;
			j++;
		}
		return lastRes;
	}
	
	/**
	 * Whole-array EMA with no header offset, used for the EMA option of the composite indicators;
	 * count is vals.length.
	 */
	private static double[] computeEMA(int period, double vals[], double lastEma[]) {
		return IndicatorUtil.computeEMA(vals.length, (period - 1), period, IndicatorUtil.normalizeAllValues(vals), lastEma);
	}
	
	/**
	 * Full weighted average. Each output weights the newest input by start + 1, the one before by
	 * start, and so on down to 1, then divides by the sum of the weights. With headerLength 0 the
	 * window has period values: period 3 and inputs 1,2,3 give (3×3 + 2×2 + 1×1)/6 ≈ 2.33.
	 */
	public static double[] computeWMA(IndicatorData data, int period) {
		int start = (period - data.headerLength) - 1;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		double vals[] = IndicatorUtil.normalizeAllValues(data.data);
		double res[] = new double[count];
		double k = 2D / (double) (1 + period);
		double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
		int i;
		for (i = 0; i < start; i++) {
			res[i] = uv;
		}
		// Each output is computed from scratch over its window, with no carried state; i - j
		// reaches back up to start indexes from i.
		while (i < count) {
			double numerator = 0;
			for(int j=0; j<start+1; j++){
				numerator += ((start+1) - (j)) * vals[i-j];
			}
			int denominator = 0;
				// The denominator is 1 + 2 + … + (start + 1) and is the same for every output.
				for(int j=1; j<start+2; j++){
				denominator += j;
			}
			res[i] = numerator/(double)denominator;
			i++;
		}
		return res;
	}

	/**
	 * Incremental weighted average over IndicatorData. Returns null when start reaches dataCount;
	 * otherwise it delegates after normalization.
	 */
	public static double[] computeWMA(IndicatorData data, int period, double lastRes[]) {
		int start = (period - data.headerLength) - 1;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		double vals[] = IndicatorUtil.normalizeAllValues(data.data);
		double res[] = IndicatorUtil.computeWMA(count, start, period, vals, lastRes);
		return res;
	}
	
	/**
	 * Same resume rule as the incremental EMA: a null array starts fresh; otherwise the last
	 * stored index is recomputed, and an array shorter than count is copied into a larger one. No
	 * earlier output is read, so each resumed value depends only on the current inputs in its
	 * window.
	 */
	private static double[] computeWMA(int count, int start, int period, double vals[], double lastEma[]) {
		double k = 2D / (double) (1 + period);
		double lastRes[] = lastEma;
		double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
		int i = 0;
		if(lastRes == null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		for (; i < start; i++) {
			lastRes[i] = uv;
		}
		while (i < count) {
			double numerator = 0;
			for(int j=0; j<start+1; j++){
				numerator += ((start+1) - (j)) * vals[i-j];
			}
			int denominator = 0;
				for(int j=1; j<start+2; j++){
				denominator += j;
			}
			lastRes[i] = numerator/(double)denominator;
			i++;
		}
		return lastRes;
	}
	
	/**
	 * Whole-array WMA with no header offset, used for the WMA option of the composite indicators.
	 */
	private static double[] computeWMA(int period, double vals[], double lastEma[]) {
		return IndicatorUtil.computeWMA(vals.length, (period - 1), period, IndicatorUtil.normalizeAllValues(vals), lastEma);
	}

	/**
	 * Relative strength index. start is one more than for the averages because a change needs two
	 * prices. The seed sums the gains and losses between the first period + 1 values and divides by
	 * period. Later values smooth with avg = (avg * (period - 1) + change) / period: period 14,
	 * avgUp 1.0 and a gain of 2.4 give (13 + 2.4) / 14 = 1.1. The result is 100 * up / (up +
	 * down): up 1.1 and down 0.55 give 66.7.
	 */
	public static double[] computeRSI(IndicatorData data, int period) {
		int start = period - data.headerLength;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		// Uses normalize rather than normalizeAllValues, so undefined leading entries keep the
		// sentinel and later gaps take the previous value.
		double vals[] = IndicatorUtil.normalize(data.data);
		double res[] = new double[count];
		double avgUp = 0.0D;
		double avgDown = 0.0D;
		int pp = period - 1;
		int i;
		for (i = 0; i < start; i++) {
			res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		// j is the first input of the seed, which reads the period + 1 values from j through j +
		// period.
		int j = start >= 0 ? 0 : -start;
		double prevClose = vals[j++];
		int c = j + period;
		while (j < c) {
			double close = vals[j];
			if (prevClose <= close) {
				avgUp += close - prevClose;
			} else {
				avgDown += prevClose - close;
			}
			prevClose = close;
			j++;
		}
		avgUp /= period;
		avgDown /= period;
		// A flat seed window makes both averages 0, and the quotient 0/0 is NaN.
		res[i++] = (avgUp / (avgUp + avgDown)) * 100D;
		// prevClose is reset to the last seed input, which is the bar just before output index i
		// when j started at 0.
		prevClose = vals[j - 1];
		while (i < count) {
			// From here on, inputs are read by the output index i.
			double close = vals[i];
			if (prevClose <= close) {
				avgUp = (avgUp * (double) pp + close - prevClose) / (double) period;
				avgDown = (avgDown * (double) pp) / (double) period;
			} else {
				avgUp = (avgUp * (double) pp) / (double) period;
				avgDown = (avgDown * (double) pp + prevClose - close) / (double) period;
			}
			res[i] = (avgUp / (avgUp + avgDown)) * 100D;
			prevClose = close;
			i++;
			j++;
		}
		
		return res;
	}
	
	/**
	 * Incremental RSI with a choice of average. The up and down move of each bar (the positive
	 * part of each rise or fall) is stored in lastRes, averaged by the selected type into the
	 * SMAData holders, and turned into 100 × up / (up + down). A bar where both averages are 0
	 * gets 50. Example: average up 0.6 and average down 0.2 give 75.
	 */
	public static double[] computeRSI(IndicatorData data, int period, RSIData lastRes, int movingAverageSelected) {
		int start = period - data.headerLength;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		int i=0;
		// First call: all three arrays are created at count. Index 0 has no previous bar and is
		// skipped below, so its moves stay 0.
		if(lastRes.getLastRes()==null){
			lastRes.setLastRes(new double[count]);
			lastRes.setLastUp(new double[count]);
			lastRes.setLastDown(new double[count]);
		}else{
			// Resumes at the last stored index; the three arrays grow together so their indexes
			// stay aligned.
			i=lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				double res[] = new double[count];
				double resUp[] = new double[count];
				double resDown[] = new double[count];
				for(int j=0;j<lastRes.getLastRes().length;j++){
					res[j]=lastRes.getLastRes()[j];
					resUp[j]=lastRes.getLastUp()[j];
					resDown[j]=lastRes.getLastDown()[j];
				}
				lastRes.setLastRes(res);
				lastRes.setLastUp(resUp);
				lastRes.setLastDown(resDown);
			}
		}
		// Remembered so that only indexes from here on get new RSI values below.
		int iToStartFrom = i;
		if(i==0){
			i++;
		}
		while(i < count){
			// Reads the raw data without normalization. Example: 10 followed by 10.5 gives up 0.5
			// and down 0.
			lastRes.getLastUp()[i] = Math.max(data.data[i] - data.data[i-1], 0.0D);
			lastRes.getLastDown()[i] = Math.max(data.data[i-1] - data.data[i], 0.0D);
			i++;
		}

		// The averaging state holders are created on first need and kept in lastRes, so the
		// incremental averages can resume.
		if (lastRes.getLastUpSMA() == null) {
			lastRes.setLastUpSMA(new SMAData(null, Double.MIN_VALUE));
		}
		if (lastRes.getLastDownSMA() == null) {
			lastRes.setLastDownSMA(new SMAData(null, Double.MIN_VALUE));
		}
		// For SMA the new averages stay inside the SMAData holders; for EMA and WMA the returned
		// array is stored back into them. Either way the loop below reads the holders' arrays.
		switch (movingAverageSelected) {
		case IndicatorUtil.SMA:
			computeSMA(period, lastRes.getLastUp(), lastRes.getLastUpSMA());
			computeSMA(period, lastRes.getLastDown(), lastRes.getLastDownSMA());
			break;
		case IndicatorUtil.EMA:
			lastRes.getLastUpSMA().setLastSMA(IndicatorUtil.computeEMA(period, lastRes.getLastUp(), lastRes.getLastUpSMA().getLastSMA()));
			lastRes.getLastDownSMA().setLastSMA(IndicatorUtil.computeEMA(period, lastRes.getLastDown(), lastRes.getLastDownSMA().getLastSMA()));
			break;
		case IndicatorUtil.WMA:
			lastRes.getLastUpSMA().setLastSMA(IndicatorUtil.computeWMA(period, lastRes.getLastUp(), lastRes.getLastUpSMA().getLastSMA()));
			lastRes.getLastDownSMA().setLastSMA(IndicatorUtil.computeWMA(period, lastRes.getLastDown(), lastRes.getLastDownSMA().getLastSMA()));
			break;
		default:
			break;
		}
		
		// When resuming past start this loop does nothing, and i stays at iToStartFrom.
		for (i = iToStartFrom; i < start; i++) {
			lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		for (; i < count; i++) {
			// Both averages being 0 means no movement in the window, so 50 is used instead of
			// dividing 0 by 0.
			if(lastRes.getLastUpSMA().getLastSMA()[i] == 0 && lastRes.getLastDownSMA().getLastSMA()[i] == 0){
				lastRes.getLastRes()[i] = 50.0D;
			}else{
				lastRes.getLastRes()[i] = (lastRes.getLastUpSMA().getLastSMA()[i]/(lastRes.getLastUpSMA().getLastSMA()[i]+lastRes.getLastDownSMA().getLastSMA()[i])) * 100D;	
			}
		}
		return (double[])lastRes.getLastRes();
	}
	
	/**
	 * Stochastic of RSI. The RSI is first brought up to date in lastData. Each output then places
	 * the newest RSI of an stkPeriod window between that window's lowest and highest RSI, as a
	 * fraction from 0 to 1. Example: window RSIs 40, 55 and 50 give (50 - 40)/(55 - 40) ≈ 0.67. A
	 * flat window gives NaN, which is replaced by the previous output.
	 */
	public static double[] computeStochaisticRSI(IndicatorData data, int rsiPeriod, int stkPeriod, StochasticRSIData lastData, int movingAverageSelected){
		double[] lastRsi = computeRSI(data, rsiPeriod, lastData.getRSILastRes(), movingAverageSelected);
		// rsiStart is the first index the RSI defines, never below 0; the stochastic needs
		// stkPeriod RSI values from there.
		int rsiStart = Math.max(rsiPeriod-data.headerLength, 0);
		int start = rsiStart+stkPeriod-data.headerLength-1;
		int count = data.dataCount;
		if(start>=count){
			return null;
		}else{
			// The stochastic array is read from lastData and grown or created locally. It is
			// returned but not stored back here, so keeping it for the next call is up to the
			// caller.
			double[] lastRes = lastData.getLastRes();
			int i = 0;
			if(lastRes==null){
				lastRes = new double[count];
			}else{
				i = lastRes.length-1;
				if(lastRes.length<count){
					double[] res = new double[count];
					for(int j=0; j<lastRes.length;j++){
						res[j] = lastRes[j];
					}
					lastRes = res;
				}				
			}
			double hh = -1.7976931348623157E308D;
			double ll = Double.MAX_VALUE;
			// The first window begins at rsiStart, the first defined RSI, and moves one step per
			// output.
			int j = start >= -1 ? rsiStart : -start;	
			
			// On resume, j moves forward by the distance i is past start.
			if(i>=start){
				j += i-start;
			}

			for (; i < start; i++) {
				lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
			while (i < count) {
				hh = computeMax(lastRsi, j, stkPeriod);
				ll = computeMin(lastRsi, j, stkPeriod);
				// lastRsi[j + stkPeriod - 1] is the newest RSI in the window, at index i when
				// headerLength is 0.
				lastRes[i] = (lastRsi[j+stkPeriod-1] - ll) / (hh - ll);
				if(Double.isNaN(lastRes[i]) && i>0){
					lastRes[i] = lastRes[i-1];
				}
				i++;
				j++;
			}
			
			return lastRes;
		}
	}

	/**
	 * Money flow index. Each bar's money flow is the typical price (high + low + close)/3 times
	 * volume. For each output, the flows of the last period bars are split by whether the close
	 * rose or fell against the bar before; unchanged closes count in neither. The result is 100 ×
	 * r / (1 + r) with r = positive / negative. Example: positive 300 and negative 100 give r 3
	 * and 75; no negative flow gives 100.
	 */
	public static double[] computeMFI(IndicatorData closeData, IndicatorData hiData, IndicatorData loData, IndicatorData volumeData, int period, MFIData lastRes) {
		int start = period - volumeData.headerLength;
		int count = volumeData.dataCount;
		if (start >= count) {
			return null;
		}
		int i=0;
		if(lastRes.getLastRes()==null){
			lastRes.setLastRes(new double[count]);		
			lastRes.setLastPMF(new double[count]);
			lastRes.setLastNMF(new double[count]);
			lastRes.setLastMF(new double[count]);
		}else{
			i=lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				double res[] = new double[count];
				double pmf[] = new double[count];
				double nmf[] = new double[count];
				double mf[] = new double[count];
				for(int j=0;j<lastRes.getLastRes().length;j++){
					res[j] = lastRes.getLastRes()[j];
					pmf[j] = lastRes.getLastPMF()[j];
					nmf[j] = lastRes.getLastNMF()[j];
					mf[j]=lastRes.getLastMF()[j];
				}
				lastRes.setLastRes(res);
				lastRes.setLastPMF(pmf);
				lastRes.setLastNMF(nmf);
				lastRes.setLastMF(mf);
			}
		}
		
		// Money flow is also filled below start, because the windows of the first outputs reach
		// back into those bars.
		for (; i < start; i++) {
			lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			lastRes.getLastMF()[i] = ((hiData.data[i] + loData.data[i] + closeData.data[i]) / 3D) * volumeData.data[i];
		}
		for (; i < count; i++) {
			lastRes.getLastMF()[i] = ((hiData.data[i] + loData.data[i] + closeData.data[i]) / 3D) * volumeData.data[i];
			lastRes.getLastPMF()[i] = 0D;
			lastRes.getLastNMF()[i] = 0D;
			// j from 1 to period walks the bars i - period + 1 through i, comparing each with the
			// bar before it.
			for(int j=1;j<(period+1);j++){
				if (closeData.data[(i-j)+1] > closeData.data[i - j]) {
					lastRes.getLastPMF()[i] += lastRes.getLastMF()[(i - j)+1];
				} else if (closeData.data[(i-j)+1] < closeData.data[i - j]) {
					lastRes.getLastNMF()[i] += lastRes.getLastMF()[(i - j)+1];
				}				
			}
			if(lastRes.getLastNMF()[i] == 0D){
				lastRes.getLastRes()[i] = 100.0D;
			}else{
				double mr = lastRes.getLastPMF()[i] / lastRes.getLastNMF()[i];
				lastRes.getLastRes()[i] = (mr / (1 + mr)) * 100D;	
			}
		}
		return (double[])lastRes.getLastRes();
	}
	
	/**
	 * Commodity channel index with a choice of average. Typical prices are kept in lastRes and
	 * averaged over period by the selected type. Each output is (TP - avg) / (0.015 × md), where
	 * md is the mean absolute distance of the last period typical prices from the current average.
	 * Example: TPs 10, 11, 12 with average 11 give md 2/3 and (12 - 11)/(0.015 × 2/3) = 100.
	 */
	public static double[] computeCCI(IndicatorData closeData, IndicatorData hiData, IndicatorData loData, int period, CCIData lastRes, int movingAverageSelected) {
		int start = period - closeData.headerLength;
		int count = closeData.dataCount;
		if (start >= count) {
			return null;
		}
		int i=0;
		if(lastRes.getLastRes() ==null){
			lastRes.setLastRes(new double[count]);		
			lastRes.setLastTP(new double[count]);
			// The average's state is created with the arrays on the first call and kept for later
			// calls.
			lastRes.setLastSMA(new SMAData(null, Double.MIN_VALUE));
		}else{
			i=lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				double res[] = new double[count];
				double pmf[] = new double[count];
				for(int j=0;j<lastRes.getLastRes().length;j++){
					res[j] = lastRes.getLastRes()[j];
					pmf[j]=lastRes.getLastTP()[j];
				}
				lastRes.setLastRes(res);
				lastRes.setLastTP(pmf);
			}
		}
		
		for (; i < start; i++) {
			lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			lastRes.getLastTP()[i] = ((hiData.data[i] + loData.data[i] + closeData.data[i]) / 3D);
		}
		// Only indexes from here on get new results. TP values below start were filled above, and
		// earlier indexes otherwise keep their stored state.
		int iToStart = i;	
		for (; i < count; i++) {
			lastRes.getLastTP()[i] = ((hiData.data[i] + loData.data[i] + closeData.data[i]) / 3D);
		}
		// SMA leaves its result inside the SMAData in lastRes; EMA and WMA results are stored back
		// into it explicitly.
		switch (movingAverageSelected) {
		case IndicatorUtil.SMA:
			computeSMA(period, lastRes.getLastTP(), lastRes.getLastSMA());
			break;
		case IndicatorUtil.EMA:
			lastRes.getLastSMA().setLastSMA(IndicatorUtil.computeEMA(period, lastRes.getLastTP(), lastRes.getLastSMA().getLastSMA()));
		    break;
		case IndicatorUtil.WMA:
			lastRes.getLastSMA().setLastSMA(IndicatorUtil.computeWMA(period, lastRes.getLastTP(), lastRes.getLastSMA().getLastSMA()));
			break;
		default:
			break;
		}
		// md reads the typical prices from i - period + 1 through i, all measured against the
		// average at i.
		for (i = iToStart; i < count; i++) {
			double md = 0D;
			for(int j=1;j<(period+1);j++){
				md += Math.abs(lastRes.getLastTP()[(i-j)+1] - lastRes.getLastSMA().getLastSMA()[i]);
			}	
			md/=period;
			lastRes.getLastRes()[i] = (lastRes.getLastTP()[i] - lastRes.getLastSMA().getLastSMA()[i]) / (0.015D * md);
		}
			
		return (double[])lastRes.getLastRes();
	}
	
	/**
	 * Momentum: each output is the current value minus the value start bars earlier, where start
	 * is period minus headerLength. Example: start 3 and values 10, 11, 13, 16 give 16 - 10 = 6 at
	 * index 3.
	 */
	public static double[] computeMomentum(IndicatorData data, int period) {
		int start = period - data.headerLength;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		// Leading undefined values stay as the sentinel; later gaps take the previous value.
		double vals[] = IndicatorUtil.normalize(data.data);
		double res[] = new double[count];
		int i;
		for (i = 0; i < start; i++) {
			res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		for (; i < count; i++) {
			res[i] = vals[i] - vals[i - start];
		}
		return res;
	}

	
	/**
	 * Incremental momentum over IndicatorData; it delegates with the raw data array, without
	 * normalization.
	 */
	public static double[] computeMomentum(IndicatorData data, int period, double[] lastRes){
		return computeMomentum(period, lastRes, data.headerLength, data.dataCount, data.data);
	}
	
	/**
	 * Incremental momentum on a plain array. It resumes at the last stored index and grows the
	 * array when dataCount is larger. Each output depends on only two inputs, so recomputing the
	 * last one is enough.
	 */
	public static double[] computeMomentum(int period, double[] lastRes, int headerLength, int dataCount, double[] datum){
		int start = period - headerLength;
		int count = dataCount;
		if (start >= count) {
			return null;
		}
		int i=0;
		if(lastRes ==null){
			lastRes = new double[count];
		}else{
			i=lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}		
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		for (; i < count; i++) {
			lastRes[i] = datum[i] - datum[i - start];
		}
		return lastRes;
	}
	
	/**
	 * Rate of change in percent: the momentum divided by the value period bars back, times 100.
	 * Example: momentum 6 with a value of 10 period bars back gives 60. Outputs before index
	 * period, and outputs still holding the sentinel, keep their momentum result unchanged.
	 */
	public static double[] computeRoc(IndicatorData data, int period) {
		double[] res = computeMomentum(data, period);
		double[] vals = IndicatorUtil.normalize(data.data);
		if (res == null) {
			return null;
		}
		for (int i = 0; i < res.length; i++) {
			if (res[i] != IndicatorUtil.UNDEF_VALUE.doubleValue() && i >= period) {
				res[i] = (res[i] / vals[i - period]) * 100D;
			}
		}
		return res;
	}
	
	
	/**
	 * Average true range. A bar's true range is the largest of high minus low and the distances
	 * from the previous close to the high and to the low; a simple average over period follows.
	 * Example: high 12, low 10 and previous close 9 give max(2, 3, 1) = 3.
	 */
	public static double[] computeAvarageTrueRange(IndicatorData highDataSet, IndicatorData lowDataSet, IndicatorData closeDataSet, int period) {
		int start = period - highDataSet.headerLength;
		int count = highDataSet.dataCount;
		if (start >= count) {
			return null;
		}
		double[] highVals = IndicatorUtil.normalize(highDataSet.data);
		double[] lowVals = IndicatorUtil.normalize(lowDataSet.data);
		double[] closeVals = IndicatorUtil.normalize(closeDataSet.data);
		double res[] = new double[count];
		int i;
		for (i = 0; i < start; i++) {
			res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		for (; i < count; i++) {
			// Reads closeVals[i - 1], so start must be at least 1.
			res[i] = Math.max(Math.max(highVals[i] - lowVals[i], Math.abs(closeVals[i-1] - highVals[i])) , Math.abs(closeVals[i-1] - lowVals[i]));
		}
		
		// computeSMA normalizes first, which turns the leading sentinels into the first true range
		// before averaging.
		res = computeSMA(period, res);
		
		return res;
	}
	
	/**
	 * Ultimate oscillator over three periods. Buying pressure is the close minus the lower of the
	 * low and the previous close. True range is the largest of high - low, high - previous close
	 * and previous close - low. For each bar both are summed over the trailing period1, period2
	 * and period3 bars, and the output is 100 × (4 × BP1/TR1 + 2 × BP2/TR2 + BP3/TR3) / 7.
	 * Example: ratios 0.6, 0.5 and 0.4 give (2.4 + 1.0 + 0.4)/7 × 100 ≈ 54.3.
	 */
	public static double[] computeUltimateOscillator(IndicatorData highDataSet, IndicatorData lowDataSet, IndicatorData closeDataSet, int period1, int period2, int period3, UltimateOscillatorData data) {

		double[] lastRes = data.getLastRes();
		double[] lastTR  = data.getLastTR();
		double[] lastBP  = data.getLastBP();
		
		double[] lastTR1 = data.getLastTRp1();
		double[] lastTR2 = data.getLastTRp2();
		double[] lastTR3 = data.getLastTRp3();
		
		double[] lastBP1 = data.getLastBPp1();
		double[] lastBP2 = data.getLastBPp2();
		double[] lastBP3 = data.getLastBPp3();
		
		// start uses the longest period and only decides whether there is enough data; the loop
		// below runs from bar 1 regardless.
		int p = Math.max(period1, Math.max(period2, period3));
		int start = p - highDataSet.headerLength;
		int count = highDataSet.dataCount;
		if (start >= count) {
			return null;
		}
		double[] highVals = IndicatorUtil.normalize(highDataSet.data);
		double[] lowVals = IndicatorUtil.normalize(lowDataSet.data);
		double[] closeVals = IndicatorUtil.normalize(closeDataSet.data);
		int i=0;

		// All nine arrays are created or grown together so their indexes stay aligned. An empty
		// lastRes counts as a first call.
		if(lastRes ==null || lastRes.length==0){
			lastRes = new double[count];
			lastTR  = new double[count];
			lastBP  = new double[count];
			
			lastTR1 = new double[count];
			lastTR2 = new double[count];
			lastTR3 = new double[count];
			
			lastBP1 = new double[count];
			lastBP2 = new double[count];
			lastBP3 = new double[count];
		}else{
			i=lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				double TR[] = new double[count];
				double BP[] = new double[count];
				
				double TR1[] = new double[count];
				double BP1[] = new double[count];
				
				double TR2[] = new double[count];
				double BP2[] = new double[count];
				
				double TR3[] = new double[count];
				double BP3[] = new double[count];
				
				for(int j=0;j<lastRes.length;j++){
					res[j] = lastRes[j];
					TR[j] = lastTR[j];
					BP[j] = lastBP[j];
					
					TR1[j] = lastTR1[j];
					BP1[j] = lastBP1[j];
					
					TR2[j] = lastTR2[j];
					BP2[j] = lastBP2[j];
					
					TR3[j] = lastTR3[j];
					BP3[j] = lastBP3[j];
				}
				lastRes = res;
				lastTR = TR;
				lastBP = BP;
			
				lastTR1 = TR1;
				lastBP1 = BP1;
				
				lastTR2 = TR2;
				lastBP2 = BP2;
				
				lastTR3 = TR3;
				lastBP3 = BP3;
			}
		}
		
		// Resumes at the last stored index. A first call starts at 1 because each bar needs the
		// previous close.
		int s = 0;
		if(i!=0){
			s = i;
		}else{
			s = 1;
		}
		for (; s < count; s++) {
			double TRSumPeriod1 = 0.0D;
			double TRSumPeriod2 = 0.0D;
			double TRSumPeriod3 = 0.0D;
			double BPSumPeriod1 = 0.0D;
			double BPSumPeriod2 = 0.0D;
			double BPSumPeriod3 = 0.0D;
			
			lastBP[s] = closeVals[s] - Math.min(lowVals[s], closeVals[s-1]);
			lastTR[s] = Math.max(highVals[s] - lowVals[s], Math.max(highVals[s] - closeVals[s-1], closeVals[s-1] - lowVals[s]));

			// a, b and c are the first bars of the three trailing windows. A window that would
			// start before bar 0 is not summed at all, so its sums stay 0.
			int a=s-period1+1;
			int b=s-period2+1;
			int c=s-period3+1;
			
			while(a>=0 && a<lastTR.length && a<=s){
				// Sentinel entries count as 0 in the sums.
				TRSumPeriod1+=(lastTR[a]==IndicatorUtil.UNDEF_VALUE.doubleValue())?0:lastTR[a];
				BPSumPeriod1+=(lastBP[a]==IndicatorUtil.UNDEF_VALUE.doubleValue())?0:lastBP[a];
			    a++;
			}
			
			while(b>=0 && b<lastTR.length && b<=s){
				TRSumPeriod2+=(lastTR[b]==IndicatorUtil.UNDEF_VALUE.doubleValue())?0:lastTR[b];
				BPSumPeriod2+=(lastBP[b]==IndicatorUtil.UNDEF_VALUE.doubleValue())?0:lastBP[b];
			    b++;
			}
			
			while(c>=0 && c<lastTR.length && c<=s){
				TRSumPeriod3+=(lastTR[c]==IndicatorUtil.UNDEF_VALUE.doubleValue())?0:lastTR[c];
				BPSumPeriod3+=(lastBP[c]==IndicatorUtil.UNDEF_VALUE.doubleValue())?0:lastBP[c];
				c++;
			}
			
			// If any window has no true range yet (too short or all flat), the output is 0 and
			// this bar's per-window sums are not stored.
			if (TRSumPeriod1 != 0 && TRSumPeriod2 != 0 && TRSumPeriod3 != 0) {
				double raw_ultimate_oscillator = ((BPSumPeriod1 / TRSumPeriod1) * 4.0D) + ((BPSumPeriod2 / TRSumPeriod2) * 2.0D)+ (BPSumPeriod3 / TRSumPeriod3);
				lastRes[s] = ((raw_ultimate_oscillator / 7D) * 100D);
				
				lastTR1[s] = TRSumPeriod1;
				lastBP1[s] = BPSumPeriod1;
				
				lastTR2[s] = TRSumPeriod2;
				lastBP2[s] = BPSumPeriod2;
				
				lastTR3[s] = TRSumPeriod3;
				lastBP3[s] = BPSumPeriod3;
				
			} else {
				lastRes[s] = 0.0D;
			}
		   
		}
		// The possibly reallocated arrays are written back so the next call resumes with them.
		data.setLastRes(lastRes);
		data.setLastTR(lastTR);
		data.setLastBP(lastBP);
		
		data.setLastTRp1(lastTR1);	
		data.setLastTRp2(lastTR2);
		data.setLastTRp3(lastTR3);
		
		data.setLastBPp1(lastBP1);	
		data.setLastBPp2(lastBP2);
		data.setLastBPp3(lastBP3);
	    return lastRes;
	}
	
	/**
	 * Incremental ATR with a choice of average. True ranges are kept in lastAtrIntermediateData
	 * and averaged by the selected type, with lastSma holding the average's state. An unknown type
	 * returns null.
	 */
	public static double[] computeAvarageTrueRange(IndicatorData highDataSet, IndicatorData lowDataSet, IndicatorData closeDataSet, int period, ATRIntermediateData lastAtrIntermediateData, SMAData lastSma, int movingAverageSelected) {
		int start = period - highDataSet.headerLength;
		int count = highDataSet.dataCount;
		if (start >= count) {
			return null;
		}
		int i = 0;
		if(lastAtrIntermediateData.getLastATRIntermediate()==null){
			lastAtrIntermediateData.setLastATRIntermediate(new double[count]);
		}else{
			i=lastAtrIntermediateData.getLastATRIntermediate().length-1;
			if(lastAtrIntermediateData.getLastATRIntermediate().length<count){
				double res[]=new double[count];
				for(int j=0;j<lastAtrIntermediateData.getLastATRIntermediate().length;j++){
					res[j]=lastAtrIntermediateData.getLastATRIntermediate()[j];
				}
				lastAtrIntermediateData.setLastATRIntermediate(res);
			}
		}
		
		// Indexes below start get the sentinel, which the averaging helpers later replace through
		// normalizeAllValues.
		for (; i < start; i++) {
			lastAtrIntermediateData.getLastATRIntermediate()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		for (; i < count; i++) {
			// Reads the previous close, so on a first call start must be at least 1.
			lastAtrIntermediateData.getLastATRIntermediate()[i] =  Math.max(Math.max(highDataSet.data[i] - lowDataSet.data[i], Math.abs(closeDataSet.data[i-1] - highDataSet.data[i])) , Math.abs(closeDataSet.data[i-1] - lowDataSet.data[i]));
		}
		
		switch (movingAverageSelected) {
		case IndicatorUtil.SMA:
			return computeSMA(period, lastAtrIntermediateData.getLastATRIntermediate(), lastSma);
		case IndicatorUtil.EMA:
			lastSma.setLastSMA(IndicatorUtil.computeEMA(period,
					lastAtrIntermediateData.getLastATRIntermediate(), lastSma.getLastSMA()));
			return lastSma.getLastSMA();
		case IndicatorUtil.WMA:
			lastSma.setLastSMA(IndicatorUtil.computeWMA(period,
					lastAtrIntermediateData.getLastATRIntermediate(), lastSma.getLastSMA()));
			return lastSma.getLastSMA();
		default:
			return null;
		}
	}
	
	/**
	 * Intraday intensity. Each bar scores where the close sits in its range: ((2 × close - high -
	 * low)/(high - low)) × volume, running from -volume at the low to +volume at the high. A bar
	 * with no range scores 0. Scores are kept in lastIiIntermediateData and averaged with the
	 * incremental SMA in lastSma. Example: high 12, low 10, close 11.5 and volume 100 give (23 -
	 * 22)/2 × 100 = 50.
	 */
	public static double[] computeIntradayIntensity(IndicatorData highDataSet, IndicatorData lowDataSet, IndicatorData closeDataSet, IndicatorData volumeDataSet, int period, IIntermediateData lastIiIntermediateData, SMAData lastSma) {
		int start = period - highDataSet.headerLength;
		int count = highDataSet.dataCount;
		if (start >= count) {
			return null;
		}
		int i = 0;
		if(lastIiIntermediateData.getLastIiIntermediate()==null){
			lastIiIntermediateData.setLastIiIntermediate(new double[count]);
		}else{
			i=lastIiIntermediateData.getLastIiIntermediate().length-1;
			if(lastIiIntermediateData.getLastIiIntermediate().length<count){
				double res[]=new double[count];
				for(int j=0;j<lastIiIntermediateData.getLastIiIntermediate().length;j++){
					res[j]=lastIiIntermediateData.getLastIiIntermediate()[j];
				}
				lastIiIntermediateData.setLastIiIntermediate(res);
			}
		}
		
		for (; i < start; i++) {
			lastIiIntermediateData.getLastIiIntermediate()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		for (; i < count; i++) {
			if(highDataSet.data[i] != lowDataSet.data[i]){
				lastIiIntermediateData.getLastIiIntermediate()[i] = ((2 * closeDataSet.data[i] - highDataSet.data[i] - lowDataSet.data[i]) / (highDataSet.data[i] - lowDataSet.data[i])) * volumeDataSet.data[i];
			}else{
				lastIiIntermediateData.getLastIiIntermediate()[i] = 0D;
			}
		}
		
		return computeSMA(period, lastIiIntermediateData.getLastIiIntermediate(), lastSma);
	}
	
	
	/**
	 * Running sum of intraday intensity over period bars, without averaging. Scores use the same
	 * formula as computeIntradayIntensity, written as ((close - low) - (high - close))/(high -
	 * low) × volume. Each output adds the newest score and drops the score from period bars back.
	 */
	public static double[] computeIntradayIntensity2(IndicatorData highDataSet, IndicatorData lowDataSet, IndicatorData closeDataSet, IndicatorData volumeDataSet, int period, double[] lastIntermediate, double[] lastRes) {
	
		int start = period;
		int count = volumeDataSet.dataCount;
		// Both the volume and the close series must be non-empty; count comes from volume.
		if(!(count !=0 && closeDataSet.dataCount !=0)){
			return null;
		}
		
		if (count < start) {
			return null;
		}
		
		int i = start;
		int j = start;
		
		if(lastRes ==null || lastRes.length==0){
			lastRes = new double[count];
			lastIntermediate = new double[count];
			// Scores and sums below period stay 0, so outputs from period onward accumulate a
			// partial window; the sum first covers period real scores at index 2 × period - 1.
			for(int ee=0;ee<j; ee++){
				lastRes[ee] = 0.0D;
				lastIntermediate[ee] = 0.0D;
			}
			
		}else{
			// Both loops resume at the last stored index. The rolling step reads lastRes[j - 1],
			// so the stored sums must match the stored scores.
			i=lastRes.length-1;
			j=lastRes.length-1;
			
			if(lastRes.length<count){
				double res[]=new double[count];
				double inter[]=new double[count];
				for(int ii=0;ii<lastRes.length;ii++){
					res[ii]=lastRes[ii];
					inter[ii]=lastIntermediate[ii];
				}
				lastRes = res;
				lastIntermediate = inter;
			}
		}

		for (; i < count; i++) {
			double close = closeDataSet.data[i];
			double low = lowDataSet.data[i];
			double high = highDataSet.data[i];
			double vol = volumeDataSet.data[i];
			
			if(high != low){
				lastIntermediate[i] = (((close - low) - (high - close)) / (high - low)) * vol;
			}else{
				lastIntermediate[i] = 0D;
			}
		}
		
		// Example: period 3, stored sum 40, new score 10 and a score of 15 from three bars back
		// give 40 + 10 - 15 = 35.
		for (; j < count; j++) {
			lastRes[j] = (lastIntermediate[j] + lastRes[j-1] - lastIntermediate[j-period]);	    
		}
		
		
		return lastRes;
	}
	
	
	
	
	/**
	 * Intraday intensity as a percentage of volume: a rolling sum of scores like
	 * computeIntradayIntensity2, divided by a rolling sum of volume over the matching bars, times
	 * 100. Example: score sum 50 over volume sum 200 gives 25.
	 */
	public static double[] computeIntradayIntensityNorm(IndicatorData highDataSet, IndicatorData lowDataSet, IndicatorData closeDataSet, IndicatorData volumeDataSet, int period, double[] lastIntermediate, double[] lastResII, double[] lastResVolume, double[] lastRes) {
		
		int start = period;
		int count = volumeDataSet.dataCount;
		
		if(!(count !=0 && closeDataSet.dataCount !=0)){
			return null;
		}
		
		if (count < start) {
			return null;
		}
		
		int i = start;
		int j = start;
		
		if(lastRes ==null || lastRes.length==0){
			lastRes = new double[count];			
			lastIntermediate = new double[count];
			lastResII = new double[count];
			lastResVolume = new double[count];
			for(int ee=0;ee<j; ee++){
				lastRes[ee] = 0.0D;
				lastIntermediate[ee] = 0.0D;
				lastResII[ee] = 0.0D;
				lastResVolume[ee] = 0.0D;
			}
			
		}else{
			i=lastRes.length-1;
			j=lastRes.length-1;
			
			if(lastRes.length<count){
				double res[]=new double[count];
				double inter[]=new double[count];
				double resII[]=new double[count];
				double resVol[]=new double[count];
				for(int ii=0;ii<lastRes.length;ii++){
					res[ii]=lastRes[ii];
					inter[ii]=lastIntermediate[ii];
					resII[ii] = lastResII[ii];
					resVol[ii] = lastResVolume[ii];
				}
				lastRes = res;
				lastIntermediate = inter;
				lastResII = resII;
				lastResVolume = resVol;
			}
		}

		for (; i < count; i++) {
			double close = closeDataSet.data[i];
			double low = lowDataSet.data[i];
			double high = highDataSet.data[i];
			double vol = volumeDataSet.data[i];
			
			if(high != low){
				lastIntermediate[i] = (((close - low) - (high - close)) / (high - low)) * vol;
			}else{
				lastIntermediate[i] = 0D;
			}
		}
		
		for (; j < count; j++) {
			lastResII[j] = (lastIntermediate[j] + lastResII[j-1] - lastIntermediate[j-period]);
			double v = 0.0D;
			// Volume starts accumulating at index period and only starts dropping old bars at 2 ×
			// period. Its window therefore covers the same bars as the score sum, whose scores
			// below period are 0.
			if(j >= 2*period)
				v = volumeDataSet.data[j - period];
			lastResVolume[j] = volumeDataSet.data[j] + lastResVolume[j-1] - v;
			lastRes[j] = (lastResII[j]/lastResVolume[j])*100;
		}
		
		
		return lastRes;
	}
	
	/**
	 * Difference between two simple moving averages of the closes, period 1 minus period 2. The
	 * result is the sentinel wherever either average is undefined. Example: SMA1 10.4 and SMA2
	 * 10.1 give 0.3.
	 */
	public static double[] computePCiclica(IndicatorData closeDataSet, int periodSMA1, int periodSMA2) {
		
		int start = periodSMA1 - closeDataSet.headerLength;
		int count = closeDataSet.dataCount;
		if (start >= count) {
			return null;
		}
		
		double[] closeVals = IndicatorUtil.normalize(closeDataSet.data);
		double[] resSMA1 = null;
		double[] resSMA2 = null;
		int i = 0;
		
		// Both averages are taken over the whole normalized close array, ignoring headerLength.
		resSMA1 = computeSMA(periodSMA1, closeVals);
		resSMA2 = computeSMA(periodSMA2, closeVals);
		
		// Both averages come from arrays of the same length, so count is that length.
		count = (resSMA1.length < resSMA2.length)? resSMA2.length : resSMA1.length;
		double res[] = new double[count];
		
		for(i=0;i<count;i++){
			if(resSMA1[i] != IndicatorUtil.UNDEF_VALUE.doubleValue() &&
					resSMA2[i] != IndicatorUtil.UNDEF_VALUE.doubleValue()){
				res[i] = resSMA1[i] - resSMA2[i];
			}else{
				res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
		}
		
		return res;
	}
	
	/**
	 * Incremental form: both SMAs resume through their SMAData, and the difference array resumes
	 * at its last stored index, growing when the averages got longer.
	 */
	public static double[] computePCiclica(IndicatorData closeDataSet, int periodSMA1, int periodSMA2, double[] lastRes, SMAData lastSMA1, SMAData lastSMA2) {
		
		int start = periodSMA1 - closeDataSet.headerLength;
		int count = closeDataSet.dataCount;
		if (start >= count) {
			return null;
		}
		
		lastSMA1.setLastSMA(computeSMA(periodSMA1, closeDataSet.data, lastSMA1));
		lastSMA2.setLastSMA(computeSMA(periodSMA2, closeDataSet.data, lastSMA2));
		
		// count follows the longer average array rather than dataCount.
		count = (lastSMA1.getLastSMA().length < lastSMA2.getLastSMA().length)? lastSMA2.getLastSMA().length : lastSMA1.getLastSMA().length;
		int i = 0;
		if(lastRes==null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0; j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		
		for(;i<count;i++){
			if(lastSMA1.getLastSMA()[i] != IndicatorUtil.UNDEF_VALUE.doubleValue() &&
					lastSMA2.getLastSMA()[i] != IndicatorUtil.UNDEF_VALUE.doubleValue()){
				lastRes[i] = lastSMA1.getLastSMA()[i] - lastSMA2.getLastSMA()[i];
			}else{
				lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
		}
		
		return lastRes;
	}
	
	/**
	 * Incremental PCiclica with a choice of average, logging inputs and intermediate arrays at
	 * debug level. A bar becomes the sentinel when either average is undefined there or when the
	 * difference's magnitude reaches pCiclica_Threshold.
	 */
	public static double[] computePCiclica(IndicatorData closeDataSet, int periodSMA1, int periodSMA2, double[] lastRes, SMAData lastSMA1, SMAData lastSMA2, int movingAverageSelected) {
		if (log.isLoggingDebug()) {
			log.logDebug(IndicatorUtil.class, "****************************************************************");
			log.logDebug(IndicatorUtil.class, "Compute PCiclica Version 2 with PARAMS");
			if (closeDataSet != null) {
				log.logDebug(IndicatorUtil.class, "closeDataSet:" + Arrays.toString(closeDataSet.data));
				log.logDebug(IndicatorUtil.class, "closeDataSet headerLength:" + closeDataSet.headerLength);
			}
			log.logDebug(IndicatorUtil.class, "periodSMA1:" + periodSMA1);
			log.logDebug(IndicatorUtil.class, "periodSMA2:" + periodSMA2);
			log.logDebug(IndicatorUtil.class, "lastRes:" + Arrays.toString(lastRes));
			log.logDebug(IndicatorUtil.class, "lastSMA1 :" + Arrays.toString(lastSMA1.getLastSMA()));
			log.logDebug(IndicatorUtil.class, "lastSMA2 :" + Arrays.toString(lastSMA2.getLastSMA()));
			if (lastSMA1.getLastSMA() != null && lastSMA2.getLastSMA() != null) {
				log.logDebug(IndicatorUtil.class, "SMAData 1 Length ["+lastSMA1.getLastSMA().length+"] - SMAData 2 Lenght ["+lastSMA2.getLastSMA().length+"]");
			}
			log.logDebug(IndicatorUtil.class, "movingAverageSelected:" + movingAverageSelected);
		}
		int start = periodSMA1 - closeDataSet.headerLength;
		int count = closeDataSet.dataCount;
		
		// The data array is cut to dataCount, replacing it in the caller's IndicatorData. The
		// whole-array averaging helpers take their length from the array, not from dataCount.
		if (closeDataSet.data != null && closeDataSet.data.length > count) {
			double[] tempRes = new double[count];
			for (int i = 0;i < count; i++){
				tempRes[i] = closeDataSet.data[i];
			}
			closeDataSet.setData(tempRes);
		}
		
		if (log.isLoggingDebug()) {
			log.logDebug(IndicatorUtil.class, "start ["+start+"] and count ["+count+"]");
		}
		
		// Not enough bars for the first average: this is logged at info level and null is
		// returned, leaving both averages' state untouched.
		if (start >= count) {
			log.logInfo(IndicatorUtil.class, "Return null, start greater than count");
			return null;
		}

		switch (movingAverageSelected) {
		case IndicatorUtil.SMA:
			if (log.isLoggingDebug()) {
				log.logDebug(IndicatorUtil.class, "SMA USE CASE");
			}
			lastSMA1.setLastSMA(computeSMA(periodSMA1, closeDataSet.data, lastSMA1));
			lastSMA2.setLastSMA(computeSMA(periodSMA2, closeDataSet.data, lastSMA2));
			break;
		case IndicatorUtil.EMA:
			if (log.isLoggingDebug()) {
				log.logDebug(IndicatorUtil.class, "EMA USE CASE");
			}
			lastSMA1.setLastSMA(IndicatorUtil.computeEMA(periodSMA1, closeDataSet.data,
					lastSMA1.getLastSMA()));
			lastSMA2.setLastSMA(IndicatorUtil.computeEMA(periodSMA2, closeDataSet.data,
					lastSMA2.getLastSMA()));
			break;
		case IndicatorUtil.WMA:
			if (log.isLoggingDebug()) {
				log.logDebug(IndicatorUtil.class, "WMA USE CASE");
			}
			lastSMA1.setLastSMA(IndicatorUtil.computeWMA(periodSMA1, closeDataSet.data,
					lastSMA1.getLastSMA()));
			lastSMA2.setLastSMA(IndicatorUtil.computeWMA(periodSMA2, closeDataSet.data,
					lastSMA2.getLastSMA()));
			break;
		default:
			break;
		}

		
		int lengthLastSMA1 = lastSMA1.getLastSMA().length;
		int lengthLastSMA2 = lastSMA2.getLastSMA().length;
		
		if (log.isLoggingDebug()) {
			log.logDebug(IndicatorUtil.class, "lengthLastSMA1 ["+lengthLastSMA1+"]- lengthLastSMA2 ["+lengthLastSMA2+"]");
		}
		
		// count follows the longer of the two average arrays.
		count = (lengthLastSMA1 < lengthLastSMA2)? lengthLastSMA2 : lengthLastSMA1;
		
		int i = 0;
		if(lastRes==null){
			lastRes = new double[count];
			if (log.isLoggingDebug()) {
				log.logDebug(IndicatorUtil.class, "Creating lastRes");
			}
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				if (log.isLoggingDebug()) {
					log.logDebug(IndicatorUtil.class, "Copy in result first ["+(i)+"] elements");
				}
				double res[] = new double[count];
				for(int j=0; j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			} else {
				if (log.isLoggingDebug()) {
					log.logDebug(IndicatorUtil.class, "lastRes not minor than count");
				}
			}
		}
		if (log.isLoggingDebug()) {
			log.logDebug(IndicatorUtil.class, "LastSMA1 DATA:"+Arrays.toString(lastSMA1.getLastSMA()));
			log.logDebug(IndicatorUtil.class, "LastSMA2 DATA:"+Arrays.toString(lastSMA2.getLastSMA()));
		}
		for(;i<count;i++){
			if(lastSMA1.getLastSMA()[i] != IndicatorUtil.UNDEF_VALUE.doubleValue() && 
					lastSMA2.getLastSMA()[i] != IndicatorUtil.UNDEF_VALUE.doubleValue()){
				lastRes[i] = lastSMA1.getLastSMA()[i] - lastSMA2.getLastSMA()[i];
				// Example: averages 100050 and 1000 give 99050, which reaches 99000, so the bar is
				// set to the sentinel.
				if (Math.abs(lastRes[i]) >= pCiclica_Threshold) {
					if (log.isLoggingDebug()) {
						log.logDebug(IndicatorUtil.class, "Found ********ABNORMAL***** Data ["+lastRes[i]+"].Computed by LASTSMA1 DATA: ["+lastSMA1.getLastSMA()[i]+"] - LASTSMA2 [ "+lastSMA2.getLastSMA()[i]+"]");
					}
					lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				}
			}else{
				lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
		}
		
		if (log.isLoggingDebug()) {
			log.logDebug(IndicatorUtil.class, "LastRes Computed DATA:"+Arrays.toString(lastRes));
		}
		
		return lastRes;
	}

	
	/**
	 * Trend score. Each bar scores +1 for every bar in the last period (itself included at j = 0)
	 * whose value it equals or exceeds, and -1 for each other bar, so results run from 2 - period
	 * to period. Example: period 3 and values 5, 7, 6 give, at index 2, +1 (itself) - 1 (7) + 1
	 * (5) = 1.
	 */
	public static double[] computeChandeTrendscore(IndicatorData data, int period) {
		int start = period - data.headerLength;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		double vals[] = IndicatorUtil.normalize(data.data);
		double res[] = new double[count];
		int i;
		int j;
		for (i = 0; i < start; i++) {
			res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		for (; i < count; i++) {
			int z = 0;
			for(j=0;j<period;j++){
				if(vals[i] >= vals[i-j]){
					z+=1;
				}
				else{
					z-=1;
				}
			}
			res[i] = z;
		}
		return res;
	}
	
	/**
	 * Incremental trend score over the period bars before the current one (j from 1 to period).
	 * The comparison is strict, so a tie scores -1, and results run from -period to period.
	 * Example: period 2 and values 5, 7, 6 give, at index 2, -1 (7) + 1 (5) = 0.
	 */
	public static double[] computeChandeTrendscore(IndicatorData data, int period, double[] lastRes) {
		int start = (period - data.headerLength);
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		int i = 0;
		if(lastRes==null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0; j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}	
		
		for(;i<count;i++){
			int z = 0;
			for(int j=1;j<=period;j++){
				if(data.data[i] > data.data[i-j]){
					z+=1;
				}else{
					z-=1;
				}				
			}
			lastRes[i] = z;
		}
		return lastRes;
	}
	
	
	/**
	 * Zig-zag line. It marks local peaks and troughs, then repeatedly removes pivots that differ
	 * from a neighbouring pivot by less than the fraction m or that lie between their neighbours.
	 * The surviving pivots plus the last price are written into zigZagDataSet, and its Y values
	 * are returned. A value of 0 means "no pivot" in the working arrays, so a real price of 0
	 * cannot be a pivot.
	 */
	public static double[] computeZigZag(IndicatorData data, double m, ZigZagData lastRes, double[] xData, IlvDataSet zigZagDataSet) {
		int count = data.dataCount;
				
		int i=1;
		// First call: the three arrays start at count, with bar 0 taken as the first pivot.
		if(lastRes.getMinArray()==null){
			lastRes.setMinArray(new double[count]);
			lastRes.setMaxArray(new double[count]);
			lastRes.setMaxMinArray(new double[count]);
			lastRes.getMinArray()[0] = data.data[0];
			lastRes.getMaxArray()[0] = data.data[0];
			lastRes.getMaxMinArray()[0] = data.data[0];
		}else{
			if(lastRes.getMinArray().length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.getMinArray().length;j++){
					res[j] = lastRes.getMinArray()[j];
				}
				lastRes.setMinArray(res);
				
				res = new double[count];
				for(int j=0;j<lastRes.getMaxArray().length;j++){
					res[j] = lastRes.getMaxArray()[j];
				}
				lastRes.setMaxArray(res);
				
				res = new double[count];
				for(int j=0;j<lastRes.getMaxMinArray().length;j++){
					res[j] = lastRes.getMaxMinArray()[j];
				}
				lastRes.setMaxMinArray(res);
						
			}
			// Resumes two bars back, because whether a bar is a pivot depends on the bar after it.
			i=lastRes.getMaxMinArray().length-2;
		}
		
		double[] maxMinArray = lastRes.getMaxMinArray();
		int maxMinIndex = i;
		
		for (; i < count; i++){
			// maxArray holds the value of each bar that rose from the previous one, and minArray
			// the value of each bar that fell; both are 0 elsewhere.
			if(data.data[i] > data.data[i-1]){
				lastRes.getMaxArray()[i] = data.data[i];
			}else{
				lastRes.getMaxArray()[i] = 0D;
			}	
			if(data.data[i] < data.data[i-1]){
				lastRes.getMinArray()[i] = data.data[i];
			}else{
				lastRes.getMinArray()[i] = 0D;
			}
		}
		
		for(i=maxMinIndex;i<count-1; i++){
			// A rise followed by a non-rise marks a peak, and a fall followed by a non-fall marks
			// a trough. The last bar is never marked here.
			if(lastRes.getMaxArray()[i] != 0D && lastRes.getMaxArray()[i+1] == 0D){
				maxMinArray[i] = lastRes.getMaxArray()[i];
			}
			if(lastRes.getMinArray()[i] != 0D && lastRes.getMinArray()[i+1] == 0D){
				maxMinArray[i] = lastRes.getMinArray()[i];
			}			
		}
			
		// Pruning repeats full passes until one pass makes no change.
		boolean ok = false;
		while(!ok){
			ok=true;
			int first = 0;
			int middle = IndicatorUtil.next(0, maxMinArray);
			int last=0;
			if(middle != 0 && middle < maxMinArray.length - 1) {
				last = IndicatorUtil.next(middle, maxMinArray);
			}
			while(ok && last < maxMinArray.length) {	
				// Example with m 0.05: pivots 100 then 103 differ by 3/100 = 0.03, below m, so 103
				// is removed and the next pivot becomes the middle.
				if (Math.abs((maxMinArray[first] - maxMinArray[middle]) / maxMinArray[first]) < m) {
					maxMinArray[middle] = 0.0D;
					ok = false;
					middle=last;
					if(middle != 0 && middle < maxMinArray.length - 1) {
						last = IndicatorUtil.next(middle, maxMinArray);		
					}
				} else if (Math.abs((maxMinArray[middle] - maxMinArray[last]) / maxMinArray[middle]) < m) {
					// Otherwise, a middle-to-last change below m removes the last pivot, and the
					// next one is fetched.
					maxMinArray[last] = 0.0D;
					ok = false;
					if(middle != 0 && middle < maxMinArray.length - 1) {
						last = IndicatorUtil.next(middle, maxMinArray);		
					}
				} else {
					// When all three pivots are far enough apart, the triple slides one pivot
					// forward.
					first=middle;
					middle=last;
					if(middle != 0 && middle < maxMinArray.length - 1) {
						last = IndicatorUtil.next(middle, maxMinArray);		
					}
				}		
				if(last < maxMinArray.length){
					// A middle pivot strictly between its neighbours (still rising or still
					// falling) is not a turn and is removed.
					if ( (maxMinArray[first] > maxMinArray[middle] && maxMinArray[middle] > maxMinArray[last]) ||
									(maxMinArray[first] < maxMinArray[middle] && maxMinArray[middle] < maxMinArray[last])){
						maxMinArray[middle] = 0.0D;
						ok = false;
					}
				}
			}	
		}
		
		int notZeroCount = 0;
		
		int zigZagDataSetDataCount = zigZagDataSet.getDataCount();
		
		// The dataset's existing points are overwritten in order and extra pivots are appended.
		// addLastPrice records whether the final last-price point must be appended or must
		// overwrite the dataset's last point.
		boolean addLastPrice = (zigZagDataSetDataCount == 0);
		for(int ii = 0; ii < count; ii++){
			if( maxMinArray[ii] != 0.0D){
				if (notZeroCount < zigZagDataSetDataCount) {
					zigZagDataSet.setData(notZeroCount, xData[ii], maxMinArray[ii]);
					if (notZeroCount == zigZagDataSetDataCount -1) {
						addLastPrice = true;
					}
				}
				else{
					zigZagDataSet.addData(xData[ii], maxMinArray[ii]);
				}
				notZeroCount++;
			}
		}
		
		// The line always ends at the last bar's price. It is appended when the pivots filled or
		// passed the existing points; otherwise it is written into the dataset's last slot.
		if (addLastPrice) {
			//Add last same price as last index
			zigZagDataSet.addData(xData[count-1], data.data[count-1]);
		} else {
			zigZagDataSet.setData(zigZagDataSet.getDataCount()-1, xData[count-1], data.data[count-1]);
		}
		
		double [] retArray = zigZagDataSet.getData().getYValuesClone();
		
		return retArray;
	} 

	/**
	 * Returns the index of the first non-zero element after indexToStart,
	 * or the array length if there is none.
	 */
	private static int next(int indexToStart, double[] maxMinArray) {
		int ret = 0;
		boolean found = false;
		for (int index = indexToStart + 1; (index < maxMinArray.length) && !found; index++) {
			if (maxMinArray[index] != 0.0D) {
				found = true;
				ret = index;
			}
		}
		if (!found) {
			ret = maxMinArray.length;
		}
		return ret;
	}
	
	
	
	/**
	 * Directional movement indicators with a cache. If the data length and the last high, low and
	 * close match those stored in dataSourceParent, the cached series selected by type is
	 * returned. Otherwise the key is updated, DI+, DI- and ADX are recomputed with simple averages
	 * and cached, and the one selected by type is returned.
	 */
	public static double[] computeADX(IndicatorData highDataSet, IndicatorData lowDataSet, IndicatorData closeDataSet, int period, int type, ADXDataSource dataSourceParent) {

		if(!(highDataSet != null && lowDataSet != null && closeDataSet != null)){
			return null;
		}
		
		// Here start is only headerLength; the averaging helpers handle the period themselves.
		int start = highDataSet.headerLength;
		int count = highDataSet.dataCount;
		
		if (start >= count) {
			return null;
		}
		
		double[] highVals = IndicatorUtil.normalize(highDataSet.data);
		double[] lowVals = IndicatorUtil.normalize(lowDataSet.data);
		
		if(highVals.length != lowVals.length){
			return null;
		}
		
		// The cache key compares the array length and the exact last high, low and close; any
		// change triggers a full recompute.
		if(!(dataSourceParent.highDataSetLength != highDataSet.data.length || dataSourceParent.lastHighDataSetValue != highVals[highVals.length-1] || dataSourceParent.lastLowDataSetValue != lowVals[lowVals.length-1] || dataSourceParent.lastCloseDataSetValue != closeDataSet.data[closeDataSet.data.length-1])){
			if(type == DI_MINUS){
				return dataSourceParent.diMinus;
			}
			else if(type == DI_PLUS){
				return dataSourceParent.diPlus; 
			}
			else if(type == ADX){
				return dataSourceParent.adx;
			}
			else{
				return null;
			}
		} else{
			dataSourceParent.highDataSetLength = highDataSet.data.length;
			dataSourceParent.lastHighDataSetValue = highVals[highVals.length-1];
			dataSourceParent.lastLowDataSetValue = lowVals[lowVals.length-1];
			dataSourceParent.lastCloseDataSetValue = closeDataSet.data[closeDataSet.data.length-1];
		}
		
		double u, d;
		
		double tu[] = new double[count];
		double td[] = new double[count];

		int i;	
		for (i = 0; i < start; i++) {
			tu[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			td[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		if (i == 0) {			
			tu[i] = 0D;
			td[i] = 0D;	
			i++;
		}
		
		double[] dmPlus = null;		
		double[] dmMinus = null;

		
		for(; i < count; i++){
			// Example: a high of 12 after 11 gives an up move of 1, and a low of 9 after 9.5 gives
			// a down move of 0.5. Only the larger move is kept, so up is 1 and down is 0; equal
			// moves keep neither.
			u = Math.max(highVals[i] - highVals[i-1], 0D);
			
			d = Math.max(lowVals[i-1] - lowVals[i], 0D);
		
			if (u > d) {
				tu[i] = u;
				td[i] = 0D;		
			} else if (u < d) {
				tu[i] = 0D;
				td[i] = d;		
			} else {
				tu[i] = 0D;
				td[i] = 0D;
			}
		}
		
		dmPlus = computeSMA(period, tu);
		dmMinus = computeSMA(period, td);
		
		
		// True range goes through two simple averages here, because computeAvarageTrueRange
		// already averages once.
		double[] mtr = computeSMA(period, computeAvarageTrueRange(highDataSet, lowDataSet, closeDataSet, period));
	
		if(dmPlus != null && dmMinus != null && mtr != null && dmPlus.length == dmMinus.length && dmPlus.length == mtr.length && dmMinus.length == mtr.length){
			double[] diPlus = new double[dmPlus.length];
			double[] diMinus = new double[dmPlus.length];
			double[] dx = new double[dmPlus.length];

			for(int ii=0;ii<dmPlus.length;ii++){	
				// Example: DI+ 30 and DI- 10 give DX = 20/40 × 100 = 50. Where DI+ + DI- or the
				// averaged true range is 0, the previous bar's values are copied instead of the
				// NaN or infinite quotient (0 at bar 0).
				diPlus[ii] = (dmPlus[ii]/mtr[ii]) * 100;
				diMinus[ii] = (dmMinus[ii]/mtr[ii]) * 100;
				dx[ii] = Math.abs(diPlus[ii] - diMinus[ii]) / (diPlus[ii] + diMinus[ii]) * 100;
				if(diPlus[ii] + diMinus[ii] == 0 || mtr[ii] == 0){
					if(ii==0){
						diPlus[ii] = 0D;
						diMinus[ii] = 0D;		
						dx[ii] = 0D;	
					}
					else{
						diPlus[ii] = diPlus[ii-1];
						diMinus[ii] = diMinus[ii-1];		
						dx[ii] = dx[ii-1];	
					}
					
				}
			}
			
			double[] adx = computeSMA(period, dx);
			
			dataSourceParent.diMinus = diMinus;
			dataSourceParent.diPlus = diPlus;
			dataSourceParent.adx = adx;
			
			if(type == DI_MINUS){
				return diMinus;
			}
			else if(type == DI_PLUS){
				return diPlus; 
			}
			else if(type == ADX){
				return adx;
			}
			else{
				return null;
			}
		}
		else{
			return null;
		}
	}  
	
	
	/**
	 * Sum of each period-long window of data. With header 0 the output sits at the window's last
	 * index. Each window is summed afresh, so resuming only needs the window offset. Example:
	 * period 3 and data 1, 2, 3, 4 give sentinel, sentinel, 6, 9.
	 */
	public static double[] sumDataPeriod(double[] data, int header, int period, double[] lastRes) {		
		
		int start = period - header - 1;
		int count = data.length;
		if (start >= count) {
			return null;
		}
		int i = 0;
		if(lastRes == null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length < count){
				double res[] = new double[count];
				for(int j=0; j<lastRes.length; j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}	
		
		int j = start >= -1 ? 0 : -start;
		// On resume, j moves forward by the distance i is past start.
		if(i >= start){
			j += i-start;
		}	
		
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}		
		
		double sum = 0;
		int k;
		int c;
		while (i<count) {			
			for (k = j, c = k + period; k < c; k++) {
				sum += data[k];	
			}
			lastRes[i] = sum;
			sum = 0;
			i++;
			j++;
		}
	
		return lastRes;
	}
	
	
	
	/**
	 * The same windowed sum, read from an IlvDataSet's Y values with no header offset.
	 */
	public static double[] sumDataPeriod(IlvDataSet data, int period, double[] lastRes) {		
		int start = period - 1;
		int count = data.getDataCount();
		if (start >= count) {
			return null;
		}
		int i = 0;
		if(lastRes == null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length < count){
				double res[] = new double[count];
				for(int j=0; j<lastRes.length; j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}	
		
		int j = start >= -1 ? 0 : -start;
		if(i >= start){
			j += i-start;
		}	
		
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}		
		
		double sum = 0;
		int k;
		int c;
		while (i<count) {			
			for (k = j, c = k + period; k < c; k++) {
				sum += data.getYData(k);
			}
			lastRes[i] = sum;
			sum = 0;
			i++;
			j++;
		}
	
		return lastRes;
	}
	
	

	/**
	 * Chaikin money flow: the per-bar AD values from computeAD are summed over period and divided
	 * by the volume summed over the same bars. Example: AD sum 120 over volume sum 400 gives 0.3.
	 * The AD values, both sums and the result are kept in lastRes, and a null AD result returns
	 * null.
	 */
	public static double[] computeChaikinMF(IlvDataSet closeData, IlvDataSet hiData, IlvDataSet loData, IlvDataSet openData, IlvDataSet volumeData, int period, ChaikinMFData lastRes) {
		int count = volumeData.getDataCount();
		if (!(count != 0 && closeData.getDataCount() != 0)) {
			return null;
		}
		
		double res[] = computeAD(closeData, hiData, loData, openData, volumeData, lastRes.getAdLastRes());
		lastRes.setAdLastRes(res);
		if(res==null){
			return null;
		}
		
		res = sumDataPeriod(volumeData, period, lastRes.getVolLastRes());
		lastRes.setVolLastRes(res);
		
		res = sumDataPeriod(lastRes.getAdLastRes(), 0 , period, lastRes.getAdlSumLastRes());
		lastRes.setAdlSumLastRes(res);
		
		// Bar 0 is set to 0 on a first call; the ratio loop resumes at the last stored index.
		int i=1;
		if(lastRes.getLastRes()==null){
			res = new double[count];
			res[0] = 0D;
			lastRes.setLastRes(res);
		}else{
			i = lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				res = new double[count];
				for(int j=0; j<lastRes.getLastRes().length;j++){
					res[j] = lastRes.getLastRes()[j];
				}
				lastRes.setLastRes(res);
			}
		}
		
		for (; i < count; i++) { 
			lastRes.getLastRes()[i] = (lastRes.getAdlSumLastRes()[i]/lastRes.getVolLastRes()[i]);
		}
		
	
		return lastRes.getLastRes();
	}
	
	
	/**
	 * Chaikin oscillator: the accumulation/distribution line from computeADL, its EMA over
	 * ema1Period minus its EMA over ema2Period, with 0 where either EMA is still the sentinel.
	 * Example: EMA1 1500 and EMA2 1200 give 300.
	 */
	public static double[] computeChaikinOscillator(IlvDataSet closeData, IlvDataSet hiData, IlvDataSet loData, IlvDataSet volumeData, int ema1Period, int ema2Period, ChaikinData lastRes) {
		double res[] ;
		
		int count = volumeData.getDataCount();
		if (count == 0) {
			return null;
		}
		
		res = computeADL(closeData, hiData, loData, volumeData, lastRes.getAdlLastRes());
		lastRes.setAdlLastRes(res);
		if(res==null){
			return null;
		}
		
		// Both EMAs read the same ADL array, each with its own stored state.
		res = computeEMA(ema1Period, lastRes.getAdlLastRes(), lastRes.getEma1LastRes());
		lastRes.setEma1LastRes(res);

		res = computeEMA(ema2Period, lastRes.adlLastRes, lastRes.getEma2LastRes());
		lastRes.setEma2LastRes(res);
		
		int i=1;
		if(lastRes.getLastRes()==null){
			res = new double[count];
			res[0] = 0D;
			lastRes.setLastRes(res);
		}else{
			i = lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				res = new double[count];
				for(int j=0; j<lastRes.getLastRes().length;j++){
					res[j] = lastRes.getLastRes()[j];
				}
				lastRes.setLastRes(res);
			}
		}
		
		for (; i < count; i++) {
			double ema1 = lastRes.getEma1LastRes()[i];
			double ema2 = lastRes.getEma2LastRes()[i];

			if (ema1 != IndicatorUtil.UNDEF_VALUE.doubleValue() && ema2 != IndicatorUtil.UNDEF_VALUE.doubleValue()) {
				lastRes.getLastRes()[i] = lastRes.getEma1LastRes()[i] -  lastRes.getEma2LastRes()[i]; 
			}
			else{
				lastRes.getLastRes()[i] = 0D;
			}
		}
		
		return lastRes.getLastRes();
	}
	
	/**
	 * Cumulative accumulation/distribution line. Each bar adds ((close - low) - (high -
	 * close))/(high - low) × volume to the previous total, and a bar with no range repeats the
	 * previous total. Bar 0 is 0 on a first call. Example: high 12, low 10, close 12 and volume
	 * 100 add (2 - 0)/2 × 100 = 100.
	 */
	public static double[] computeADL(IlvDataSet closeData, IlvDataSet hiData, IlvDataSet loData, IlvDataSet volumeData, double[] lastRes) {
		int count = volumeData.getDataCount();
		if (!(count != 0 && closeData.getDataCount() != 0)) {
			return null;
		}
		
		int i=1;
		if(lastRes==null){
			lastRes = new double[count];
			lastRes[0] = 0D;
		}else{
			// Resumes at the last stored index, recomputing it from the unchanged previous total.
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0; j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		
		for (; i < count; i++) {
			double close = closeData.getYData(i);
			double low = loData.getYData(i);
			double high = hiData.getYData(i);
			double vol = volumeData.getYData(i);
			
			if(high != low){
				double temp = (((close - low) 
				- (high - close)) / (high - low)) * vol;
				lastRes[i] = temp + lastRes[i-1];
			}
			else{
				lastRes[i] = lastRes[i-1];
			}
			
		}
		
	
		return lastRes;
	}


	/**
	 * Per-bar, non-cumulative value volume × (close - open)/(high - low). A bar with no range
	 * repeats the previous value, and bar 0 is 0 on a first call. Example: open 10, close 11, high
	 * 12, low 9 and volume 300 give 300 × 1/3 = 100.
	 */
	public static double[] computeAD(IlvDataSet closeData, IlvDataSet hiData, IlvDataSet loData, IlvDataSet openData, IlvDataSet volumeData, double lastRes[]) {
		int count = volumeData.getDataCount();
		if (!(count != 0 && closeData.getDataCount() != 0)) {
			return null;
		}
		
		int i=1;
		if(lastRes==null){
			lastRes = new double[count];
			lastRes[0] = 0D;
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0; j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		
		for (; i < count; i++) {
			double close = closeData.getYData(i);
			double low = loData.getYData(i);
			double high = hiData.getYData(i);
			double open = openData.getYData(i);
			double vol = volumeData.getYData(i);
			
			if(high != low){
				lastRes[i] = vol * ((close - open) / (high - low));	
			}else{
				lastRes[i] = lastRes[i-1];
			}
		}
		
	
		return lastRes;
	}
	
	/**
	 * Incremental ADX with a choice of average. The cache in dataSourceParent is keyed on
	 * dataCount, the last high, low and close, and the average type; on a hit the selected cached
	 * series is returned. Otherwise the directional moves are extended in lastAdxData, averaged,
	 * and divided by an averaged ATR into DI+ and DI-. These are combined into DX, which is
	 * averaged into ADX, each stage resuming from its last stored index through its own state
	 * holder.
	 */
	public static double[] computeADX(IndicatorData highDataSet, IndicatorData lowDataSet, IndicatorData closeDataSet, int period, int type, ADXDataSource dataSourceParent, ADXData lastAdxData, int movingAverageSelected) {
		int myType = 2;
		long start = System.currentTimeMillis();
		if(dataSourceParent == null){
			return null;
		}
		if(!(highDataSet != null && lowDataSet != null && closeDataSet != null)){
			return null;
		}
		
		int start1 = highDataSet.headerLength;
		int count = highDataSet.dataCount;
		
		if (start1 >= count) {
			return null;
		}
		
		if(highDataSet.dataCount != lowDataSet.dataCount){
			return null;
		}
		
		if(!(dataSourceParent.highDataSetLength != highDataSet.dataCount
				|| dataSourceParent.lastHighDataSetValue != highDataSet.data[highDataSet.data.length-1]
				|| dataSourceParent.lastLowDataSetValue != lowDataSet.data[lowDataSet.data.length-1] 
				|| dataSourceParent.lastCloseDataSetValue != closeDataSet.data[closeDataSet.data.length-1]
				|| dataSourceParent.movingAverageSelected != movingAverageSelected)){
			if(type == DI_MINUS){
				return dataSourceParent.diMinus;
			}
			else if(type == DI_PLUS){
				return dataSourceParent.diPlus; 
			}
			else if(type == ADX){
				return dataSourceParent.adx;
			}
			else{
				return null;
			}
		} else{
			dataSourceParent.highDataSetLength = highDataSet.dataCount;
			dataSourceParent.lastHighDataSetValue = highDataSet.data[highDataSet.dataCount-1];
			dataSourceParent.lastLowDataSetValue = lowDataSet.data[lowDataSet.dataCount-1];
			dataSourceParent.lastCloseDataSetValue = closeDataSet.data[closeDataSet.dataCount-1];
			dataSourceParent.movingAverageSelected = movingAverageSelected;
		}
		

		int i=0;
		// Directional moves resume at the last stored index, and their two arrays grow together.
		if(lastAdxData.getLastTu() == null || lastAdxData.getLastTd() == null){
			lastAdxData.setLastTu(new double[count]);
			lastAdxData.setLastTd(new double[count]);
		}
		else{
			i = lastAdxData.getLastTu().length - 1;
			if(lastAdxData.getLastTu().length < count){
				double[] resTu = new double[count];
				double[] resTd = new double[count];
				for(int j=0; j<lastAdxData.getLastTu().length; j++){
					resTu[j] = lastAdxData.getLastTu()[j];
					resTd[j] = lastAdxData.getLastTd()[j];
				}
				lastAdxData.setLastTu(resTu);
				lastAdxData.setLastTd(resTd);
			}
		}
		

		double u, d;
		
		
		for (; i < start1; i++) {
			lastAdxData.getLastTu()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			lastAdxData.getLastTd()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		// Bar 0 has no previous bar, so its moves are 0.
		if (i == 0) {			
			lastAdxData.getLastTu()[i] = 0D;
			lastAdxData.getLastTd()[i] = 0D;	
			i++;
		}
		
		for(; i < count; i++){
			u = Math.max(highDataSet.data[i] - highDataSet.data[i-1], 0D);
			
			d = Math.max(lowDataSet.data[i-1] - lowDataSet.data[i], 0D);
		
			if (u > d) {
				lastAdxData.getLastTu()[i] = u;
				lastAdxData.getLastTd()[i] = 0D;		
			} else if (u < d) {
				lastAdxData.getLastTu()[i] = 0D;
				lastAdxData.getLastTd()[i] = d;		
			} else {
				lastAdxData.getLastTu()[i] = 0D;
				lastAdxData.getLastTd()[i] = 0D;
			}
		}
		
		// For SMA the average is taken from the return value; for EMA and WMA it is stored in the
		// holder first and then copied into the DM fields. Both paths leave the series in
		// lastDmPlus and lastDmMinus.
		switch (movingAverageSelected){
		case IndicatorUtil.SMA:
			lastAdxData.setLastDmPlus(computeSMA(period, lastAdxData.getLastTu(), lastAdxData.getLastDmPlusSMA()));
			lastAdxData.setLastDmMinus(computeSMA(period, lastAdxData.getLastTd(), lastAdxData.getLastDmMinusSMA()));
			break;
		case IndicatorUtil.EMA:
			lastAdxData.getLastDmPlusSMA().setLastSMA(IndicatorUtil.computeEMA(period, lastAdxData.getLastTu(), lastAdxData.getLastDmPlusSMA().getLastSMA()));
			lastAdxData.getLastDmMinusSMA().setLastSMA(IndicatorUtil.computeEMA(period, lastAdxData.getLastTd(), lastAdxData.getLastDmMinusSMA().getLastSMA()));
			lastAdxData.setLastDmPlus(lastAdxData.getLastDmPlusSMA().getLastSMA());
			lastAdxData.setLastDmMinus(lastAdxData.getLastDmMinusSMA().getLastSMA());
			break;
		case IndicatorUtil.WMA:
			lastAdxData.getLastDmPlusSMA().setLastSMA(IndicatorUtil.computeWMA(period, lastAdxData.getLastTu(), lastAdxData.getLastDmPlusSMA().getLastSMA()));
			lastAdxData.getLastDmMinusSMA().setLastSMA(IndicatorUtil.computeWMA(period, lastAdxData.getLastTd(), lastAdxData.getLastDmMinusSMA().getLastSMA()));
			lastAdxData.setLastDmPlus(lastAdxData.getLastDmPlusSMA().getLastSMA());
			lastAdxData.setLastDmMinus(lastAdxData.getLastDmMinusSMA().getLastSMA());
			break;
		default:
			break;
		}
		
		switch (movingAverageSelected){
		case IndicatorUtil.SMA:
			// The true range is averaged twice: once inside computeAvarageTrueRange with its own
			// state, and again here into lastMtrSMA.
			lastAdxData.setLastMtr(computeSMA(period, computeAvarageTrueRange(highDataSet, lowDataSet, closeDataSet, period, lastAdxData.getLastAtrIntermediateData(), lastAdxData.getLastAtrSma(), movingAverageSelected), lastAdxData.getLastMtrSMA()));
			break;
		case IndicatorUtil.EMA:
			lastAdxData.getLastMtrSMA().setLastSMA(IndicatorUtil.computeEMA(period, computeAvarageTrueRange(highDataSet, lowDataSet, closeDataSet, period, lastAdxData.getLastAtrIntermediateData(), lastAdxData.getLastAtrSma(), movingAverageSelected), lastAdxData.getLastMtrSMA().getLastSMA()));
			lastAdxData.setLastMtr(lastAdxData.getLastMtrSMA().getLastSMA());
			break;
		case IndicatorUtil.WMA:
			lastAdxData.getLastMtrSMA().setLastSMA(IndicatorUtil.computeWMA(period, computeAvarageTrueRange(highDataSet, lowDataSet, closeDataSet, period, lastAdxData.getLastAtrIntermediateData(), lastAdxData.getLastAtrSma(), movingAverageSelected), lastAdxData.getLastMtrSMA().getLastSMA()));
			lastAdxData.setLastMtr(lastAdxData.getLastMtrSMA().getLastSMA());
			break;
		default:
			break;
		}	
		
		
		// DI and DX are computed only when the three averaged series exist and have equal lengths;
		// otherwise null is returned.
		if(lastAdxData.getLastDmPlus() != null && lastAdxData.getLastDmMinus() != null && lastAdxData.getLastMtr() != null && lastAdxData.getLastDmPlus().length == lastAdxData.getLastDmMinus().length && lastAdxData.getLastDmPlus().length == lastAdxData.getLastMtr().length && lastAdxData.getLastDmMinus().length == lastAdxData.getLastMtr().length){
			i=0;
			count = lastAdxData.getLastDmPlus().length;
			if(lastAdxData.getLastDiPlus()==null || lastAdxData.getLastDiMinus()==null || lastAdxData.getLastDx()==null){
				lastAdxData.setLastDiPlus(new double[count]);
				lastAdxData.setLastDiMinus(new double[count]);
				lastAdxData.setLastDx(new double[count]);
			}else{
				// Resumes at the last stored DI index; the three arrays grow together.
				i=lastAdxData.getLastDiPlus().length-1;
				if(lastAdxData.getLastDiPlus().length<count){
					double[] resDiPlus = new double[count];
					double[] resDiMinus = new double[count];
					double[] resDx = new double[count];
					for(int j=0;j<lastAdxData.getLastDiPlus().length;j++){
						resDiPlus[j] = lastAdxData.getLastDiPlus()[j];	
						resDiMinus[j] = lastAdxData.getLastDiMinus()[j];
						resDx[j] = lastAdxData.getLastDx()[j];
					}
					lastAdxData.setLastDiPlus(resDiPlus);
					lastAdxData.setLastDiMinus(resDiMinus);
					lastAdxData.setLastDx(resDx);
				}
			}		
			for(;i < lastAdxData.getLastDmPlus().length;i++){	
				lastAdxData.getLastDiPlus()[i] = (lastAdxData.getLastDmPlus()[i]/lastAdxData.getLastMtr()[i]) * 100;
				lastAdxData.getLastDiMinus()[i] = (lastAdxData.getLastDmMinus()[i]/lastAdxData.getLastMtr()[i]) * 100;
				lastAdxData.getLastDx()[i] = Math.abs(lastAdxData.getLastDiPlus()[i] - lastAdxData.getLastDiMinus()[i]) / (lastAdxData.getLastDiPlus()[i] + lastAdxData.getLastDiMinus()[i]) * 100;
				// Same zero guard as the one-shot ADX: copy the previous bar's values, or use 0 at
				// bar 0.
				if(lastAdxData.getLastDiPlus()[i] + lastAdxData.getLastDiMinus()[i] == 0 || lastAdxData.getLastMtr()[i] == 0){
					if(i==0){
						lastAdxData.getLastDiPlus()[i] = 0D;
						lastAdxData.getLastDiMinus()[i] = 0D;		
						lastAdxData.getLastDx()[i] = 0D;	
					}
					else{
						lastAdxData.getLastDiPlus()[i] = lastAdxData.getLastDiPlus()[i-1];
						lastAdxData.getLastDiMinus()[i] = lastAdxData.getLastDiMinus()[i-1];		
						lastAdxData.getLastDx()[i] = lastAdxData.getLastDx()[i-1];	
					}				
				}
			}
			
			switch (movingAverageSelected){
			case IndicatorUtil.SMA:
				lastAdxData.setLastAdx(computeSMA(period, lastAdxData.getLastDx(), lastAdxData.getLastAdxSMA()));
				break;
			case IndicatorUtil.EMA:
				lastAdxData.getLastAdxSMA().setLastSMA(IndicatorUtil.computeEMA(period, lastAdxData.getLastDx(), lastAdxData.getLastAdxSMA().getLastSMA()));
				lastAdxData.setLastAdx(lastAdxData.getLastAdxSMA().getLastSMA());
				break;
			case IndicatorUtil.WMA:
				lastAdxData.getLastAdxSMA().setLastSMA(IndicatorUtil.computeWMA(period, lastAdxData.getLastDx(), lastAdxData.getLastAdxSMA().getLastSMA()));
				lastAdxData.setLastAdx(lastAdxData.getLastAdxSMA().getLastSMA());
				break;
			default:
				break;
			}
			
			dataSourceParent.diMinus = lastAdxData.getLastDiMinus();
			dataSourceParent.diPlus = lastAdxData.getLastDiPlus();
			dataSourceParent.adx = lastAdxData.getLastAdx();	
			long end = System.currentTimeMillis();
			
			if(type == DI_MINUS){
				return lastAdxData.getLastDiMinus();
			}
			else if(type == DI_PLUS){
				return lastAdxData.getLastDiPlus(); 
			}
			else if(type == ADX){
				return lastAdxData.getLastAdx();
			}
			else{
				return null;
			}
		}
		else{
			return null;
		}
	}
	
	
	
	/**
	 * Lowest value over a period window. With backward true the window is the period bars before
	 * the output bar, not including it. With backward false, start is one less, so the window ends
	 * at the output bar. Example: period 3 and values 5, 3, 4, 6: backward gives 3 at index 3
	 * (from 5, 3, 4); forward gives 3 at index 2 and again at index 3 (from 3, 4, 6).
	 */
	public static double[] computeLow(IndicatorData data, int period, boolean backward) {
		int start = period - data.headerLength;
		if (!backward) {
			start--;
		}
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		double[] res = new double[count];
		int i;
		for (i = 0; i < start; i++) {
			res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		// j is the first bar of the first window. It shifts to -start only when start is below 0
		// (backward) or below -1 (forward).
		int j = start >= (backward ? 0 : -1) ? 0 : -start;
		for (; i < count; i++, j++) {
			res[i] = computeMin(data.data, j, period);
		}
		return res;
	}

	
	/**
	 * Incremental form of computeLow; it resumes at the last stored index.
	 */
	public static double[] computeLow(IndicatorData data, int period, boolean backward, double[] lastRes) {
		int start = period - data.headerLength;
		if (!backward) {
			start--;
		}
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		int i = 0;
		if(lastRes==null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0; j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		int j = start >= (backward ? 0 : -1) ? 0 : -start;
		// On resume, j is set to i - start, the window offset for output i.
		if(i>start){
			j = i-start;
		}
		for (; i < count; i++, j++) {
			lastRes[i] = computeMin(data.data, j, period);
		}
		return lastRes;
	}
	
	/**
	 * Highest value over the same windows as computeLow.
	 */
	public static double[] computeHigh(IndicatorData data, int period, boolean backward) {
		int start = period - data.headerLength;
		if (!backward) {
			start--;
		}
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		double res[] = new double[count];
		int i;
		for (i = 0; i < start; i++) {
			res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		int j = start >= (backward ? 0 : -1) ? 0 : -start;
		for (; i < count; i++, j++) {
			res[i] = computeMax(data.data, j, period);
		}
		return res;
	}
	
	/**
	 * Incremental form of computeHigh, with the same resume rule as the incremental computeLow.
	 */
	public static double[] computeHigh(IndicatorData data, int period, boolean backward, double[] lastRes) {
		int start = period - data.headerLength;
		if (!backward) {
			start--;
		}
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		int i = 0;
		if(lastRes==null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0; j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		int j = start >= (backward ? 0 : -1) ? 0 : -start;
		if(i>start){
			j = i-start;
		}
		for (; i < count; i++, j++) {
			lastRes[i] = computeMax(data.data, j, period);
		}
		return lastRes;
	}

	/**
	 * Fast average minus slow average over the same data. avgType SMA uses simple averages, and
	 * any other value uses exponential ones. Bars where the slow average is still the sentinel get
	 * the sentinel. The fast array is modified in place and returned. Example: fast EMA 10.5 and
	 * slow EMA 10 give 0.5.
	 */
	public static double[] computeOscillator(IndicatorData data, int fastPeriod, int slowPeriod, int avgType) {
		double slow[] = null;
		double fast[] = null;
		if (avgType == IndicatorUtil.SMA) {
			slow = computeSMA(data, slowPeriod);
			fast = computeSMA(data, fastPeriod);
		} else {
			slow = computeEMA(data, slowPeriod);
			fast = computeEMA(data, fastPeriod);
		}
		if (slow == null || fast == null) {
			return null;
		}
		else {
			int count = data.dataCount;
			double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
			for (int i = 0; i < count; i++) {
				if (slow[i] == uv) {
					fast[i] = uv;
				}
				else {
					fast[i] -= slow[i];
				}
			}
		}
		return fast;
	}
	
	/**
	 * Incremental oscillator: each average type resumes through the OSCData state, and the
	 * difference array resumes at its last stored index. For an avgType that matches none of the
	 * three, the intermediate series from the previous call are reused.
	 */
	public static double[] computeOscillator(IndicatorData data, int fastPeriod, int slowPeriod, int avgType, OSCData lastOSCRes) {
		if (avgType == IndicatorUtil.SMA) {
			lastOSCRes.setLastIntermediateSlow(computeSMA(data, slowPeriod, lastOSCRes.getLastSlowSMA()));
			lastOSCRes.setLastIntermediateFast(computeSMA(data, fastPeriod, lastOSCRes.getLastFastSMA()));
		} else if(avgType == IndicatorUtil.WMA){
			lastOSCRes.setLastIntermediateSlow(computeWMA(data, slowPeriod, lastOSCRes.getLastSlowEMA()));
			lastOSCRes.setLastIntermediateFast(computeWMA(data, fastPeriod, lastOSCRes.getLastFastEMA()));
		} else if(avgType == IndicatorUtil.EMA){
			lastOSCRes.setLastIntermediateSlow(computeEMA(data, slowPeriod, lastOSCRes.getLastSlowEMA()));
			lastOSCRes.setLastIntermediateFast(computeEMA(data, fastPeriod, lastOSCRes.getLastFastEMA()));
		} 
		if (lastOSCRes.getLastIntermediateSlow() == null || lastOSCRes.getLastIntermediateFast() == null) {
			return null;
		}
		else {
			int count = data.dataCount;
			int i = 0;
			if(lastOSCRes.getLastRes()==null){
				lastOSCRes.setLastRes(new double[count]);
			}else{
				i = lastOSCRes.getLastRes().length-1;
				if(lastOSCRes.getLastRes().length<count){
					double res[] = new double[count];
					for(int j=0;j<lastOSCRes.getLastRes().length;j++){
						res[j] = lastOSCRes.getLastRes()[j];
					}
					lastOSCRes.setLastRes(res);
				}
			}
			double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
			for (; i < count; i++) {
				if (lastOSCRes.getLastIntermediateSlow()[i] == uv) {
					lastOSCRes.getLastRes()[i] = uv;
				}
				else {
					lastOSCRes.getLastRes()[i] = lastOSCRes.getLastIntermediateFast()[i] - lastOSCRes.getLastIntermediateSlow()[i];
				}
			}
		}
		return (double[]) lastOSCRes.getLastRes();
	}


	/**
	 * Population standard deviation over each period window: the square root of the mean squared
	 * distance from the window average. Example: 2, 4, 6 have average 4 and squared distances 4,
	 * 0, 4, giving √(8/3) ≈ 1.63. Too little data returns an empty array, not null.
	 */
	public static double[] computeStdDev(IndicatorData data, int period) {
		int start = (period - data.headerLength) - 1;
		int count = data.dataCount;
		if (start >= count) {
			return new double[0];
		}
		double res[] = new double[count];
		int i;
		for (i = 0; i < start; i++) {
			res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		int j = start >= -1 ? 0 : -start;
		double vals[] = IndicatorUtil.normalize(data.data);
		while (i < count) {
			double avg = computeAverage(vals, j, period);
			double sum = 0.0D;
			for (int k = j, c = k + period; k < c; k++) {
				double dev = avg - vals[k];
				sum += dev * dev;
			}
			res[i] = Math.sqrt(sum / ((double) period));
			i++;
			j++;
		}
		return res;
	}

	/**
	 * Incremental standard deviation on the raw data, scaled by the integer m. It resumes at the
	 * last stored index and moves the window offset by the same distance. Example: deviation 1.633
	 * with m 2 gives about 3.27.
	 */
	public static double[] computeStdDev(IndicatorData data, int period, double[] lastRes, int m) {
		int start = (period - data.headerLength) - 1;
		int count = data.dataCount;
		if (start >= count) {
			return new double[0];
		}
		int i = 0;
		if(lastRes==null){
			lastRes = new double[count];
		}else{
			i=lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j]=lastRes[j];
				}
				lastRes=res;
			}
		}

		int j = start >= -1 ? 0 : -start;
		if(i>=start){
			j += i-start;
		}
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}

		while (i < count) {
			double avg = computeAverage(data.data, j, period);
			double sum = 0.0D;
			for (int k = j, c = k + period; k < c; k++) {
				double dev = avg - data.data[k];
				sum += dev * dev;
			}
			lastRes[i] = (m * Math.sqrt(sum / ((double) (period))));
			i++;
			j++;
		}
		return lastRes;
	}

	/**
	 * Incremental, unscaled standard deviation on a plain array, with the first output index
	 * supplied by the caller.
	 */
	public static double[] computeStdDev(int start, double data[], int period, double lastRes[]) {
		int count = data.length;
		if (start >= count) {
			return new double[0];
		}
		int i = 0;
		if (lastRes == null) {
			lastRes = new double[count];
		}
		else {
			i = lastRes.length - 1;
			if (lastRes.length < count) {
				double res[] = new double[count];
				for (int j = 0; j < lastRes.length; j++) {
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		int j = start >= -1 ? 0 : -start;
		if (i >= start) {
			j += i - start;
		}
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		while (i < count) {
			double avg = computeAverage(data, j, period);
			double sum = 0.0D;
			for (int k = j, c = k + period; k < c; k++) {
				double dev = avg - data[k];
				sum += dev * dev;
			}
			lastRes[i] = Math.sqrt(sum / ((double) period));
			i++;
			j++;
		}
		return lastRes;
	}

	/**
	 * Copy in which each sentinel takes the last defined value before it; sentinels before the
	 * first defined value stay. Example: sentinel, 5, sentinel, 7 becomes sentinel, 5, 5, 7.
	 */
	public static double[] normalize(double vals[]) {
		double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
		double[] res = new double[vals.length];
		double last = uv;
		for (int i = 0; i < vals.length; i++) {
			if (vals[i] == uv) {
				res[i] = last;
			} 
			else {
				res[i] = vals[i];
				last = vals[i];
			}
		}
		return res;
	}
	
	/**
	 * Like normalize, but leading sentinels also take the first defined value. Example: sentinel,
	 * 5, sentinel, 7 becomes 5, 5, 5, 7. An all-sentinel array comes back unchanged.
	 */
	public static double[] normalizeAllValues(double vals[]) {
		double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
		double[] res = new double[vals.length];
		double last = uv;
		double first = uv;
		for (int i = 0; i < vals.length; i++) {
			if (vals[i] == uv) {
				res[i] = last;
			} 
			else {
				res[i] = vals[i];
				last = vals[i];
				if(first == uv){
					first =  vals[i];
				}
			}
		}
		for (int i = 0; i < res.length && res[i] == uv; i++) {
			res[i] = first;
		}
		
		return res;
	}

	
	/**
	 * Stochastic %K: 100 × (close - lowest low)/(highest high - lowest low) over each period
	 * window, using the close at the window's last bar. Example: high 12, low 8 and close 11 give
	 * 75. When the ratio is NaN (no range and the close at the low), the previous output is used.
	 */
	public static double[] computeStochastic(IndicatorData hiData, IndicatorData loData, IndicatorData closeData, int period) {
		int start = period - closeData.headerLength - 1;
		int count = closeData.dataCount;
		if (start >= count) {
			return null;
		}
		double hi[] = hiData.data;
		double lo[] = loData.data;
		double close[] = closeData.data;
		double res[] = new double[count];
		double hh = -1.7976931348623157E308D;
		double ll = Double.MAX_VALUE;
		int i;
		for (i = 0; i < start; i++) {
			res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		int j = start >= -1 ? 0 : -start;
		for (; i < count; i++, j++) {
			hh = computeMax(hi, j, period);
			ll = computeMin(lo, j, period);
			res[i] = (100D * (close[(j + period) - 1] - ll)) / (hh - ll);
			if(Double.isNaN(res[i]) && i>0){
				res[i] = res[i-1];
			}
		}
		return res;
	} 
	
	
	/**
	 * Incremental stochastic on the raw arrays, resuming at the last stored index.
	 */
	public static double[] computeStochastic(IndicatorData hiData, IndicatorData loData, IndicatorData closeData, int period, double[] lastRes) {
		int start = period - closeData.headerLength - 1;
		int count = closeData.dataCount;
		if (start >= count) {
			return null;
		}
		int i=0;
		if(lastRes==null){
			lastRes=new double[count];
		}else{
			i=lastRes.length-1;
			if(lastRes.length<count){
				double res[]=new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j]=lastRes[j];
				}
				lastRes=res;
			}
		}
		double hh = -1.7976931348623157E308D;
		double ll = Double.MAX_VALUE;
		int j = start >= -1 ? 0 : -start;
		if(i>=start){
			j+=i-start;
		}
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		for (; i < count; i++, j++) {
			hh = computeMax(hiData.data, j, period);
			ll = computeMin(loData.data, j, period);
			lastRes[i] = (100D * (closeData.data[(j + period) - 1] - ll)) / (hh - ll);
			if(Double.isNaN(lastRes[i]) && i>0){
				lastRes[i] = lastRes[i-1];
			}
		}
		return lastRes;
	}
	
	/**
	 * Aroon up or down. It looks at the period + 1 bars from j to j + period and finds the offset
	 * pp of the latest highest value (isUp) or latest lowest value, with ties going to the later
	 * bar. The output is 100 × pp / period. Example: period 5 with the high at offset 2 gives 40;
	 * a high on the current bar gives 100.
	 */
	public static double[] computeAroonUpDown(IndicatorData data, int period, double[] lastRes, boolean isUp) {		
		int start = period - data.headerLength;
		int count = data.dataCount;
		if (start >= count) {
			return null;
		}
		int i = 0;
		if(lastRes == null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j]=lastRes[j];
				}
				lastRes = res;
			}
		}
		
		// On resume, j moves by the distance i is past start, so the window always ends at j +
		// period.
		int j = start >= -1 ? 0 : -start;
		if(i>=start){
			j+=i-start;
		}
		
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		int pp = 0;
		double temp = 0D;
		
		while (i < count) {			
			if (isUp) {
				double max = -1.7976931348623157E308D;
				int s = 0;
				int c =  j + period;
				for (int ii = j; ii <= (c); ii++) {
					
					if (data.data[ii] >= max) {
						max = data.data[ii];
						pp = s;
					}
					s++;
					
				}
			} else {
				double min = Double.MAX_VALUE;
				int s = 0;
				int c = j + period;
				for (int ii = j; ii <= (c); ii++) {
					if (data.data[ii] <= min) {
						min = data.data[ii];
						pp = s;
					}
					s++;
					
				}
			}
			
			temp = (period - pp);	
			lastRes[i] = 100D-((temp/(double)period) * 100D);
			if(Double.isNaN(lastRes[i]) && i>0){
				lastRes[i] = lastRes[i -1];
			}
			i++;
			j++;
		}
		return lastRes;
	}
	
	/**
	 * Positive or negative volume index. It starts at 1000 on a first call. On bars where volume
	 * rose (isPositive) or fell (otherwise) against the previous bar, the index is scaled by the
	 * close's ratio to the previous close; on other bars it repeats. Example: 1000 with closes 50
	 * then 51 gives 1000 × 1.02 = 1020.
	 */
	public static double[] computeVolumeIndex(IlvDataSet volData, IlvDataSet cloData, double[] lastRes, boolean isPositive) {
		int count = cloData.getDataCount();
		int i=1;
		if(lastRes==null){
			lastRes = new double[count];
			lastRes[0] = 1000D;
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		

		double ci;
		double c0;
		for (; i < count; i++) {
			if(isPositive){			
				if(volData.getYData(i) > volData.getYData(i-1)){
					ci = cloData.getYData(i);
					c0 = cloData.getYData(i-1);
					lastRes[i] = (1 + (ci - c0) / c0) * lastRes[i-1];
				}
				else{
					lastRes[i] = lastRes[i-1];
				}
			}
			else{
				if(volData.getYData(i) < volData.getYData(i-1)){
					ci = cloData.getYData(i);
					c0 = cloData.getYData(i-1);
					lastRes[i] = (1 + (ci - c0) / c0) * lastRes[i-1];
				}
				else{
					lastRes[i] = lastRes[i-1];
				}
			}
		}
		
		return lastRes ;
	}
	

	
	/**
	 * Two-bar candlestick patterns and gaps, selected by type. A matching bar gets the marker
	 * value low - 5 × tick, and other bars get the sentinel. After marking, only the last bar of
	 * any run of consecutive markers is kept.
	 */
	public static double[] computeSimplePatternIndicator(IndicatorData highData, IndicatorData lowData, IndicatorData closeData, IndicatorData openData, PatternData lastRes, int type, double tick) {
		
		int start = highData.headerLength;
		int count = highData.dataCount;
		if (start >= count) {
			return null;
		}
		
		int i = 0;
		if(lastRes.getLastRes()==null){
			lastRes.setLastRes(new double[count]);
		}else{
			i = lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.getLastRes().length;j++){
					res[j] = lastRes.getLastRes()[j];
				}
				lastRes.setLastRes(res);
			}
		}
		
		for (; i<start; i++) {
			lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		// Bar 0 has no previous bar to compare with, so it is left unmarked.
		if(i==0){
			lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			i++;
		}
				

		
		if(type == IndicatorUtil.BULLISHHARAMI) {
			for (; i < count; i++) {
				if (!(closeData.data[i - 1] < openData.data[i - 1] 					&& // if prev day black
						  openData.data[i] < closeData.data[i]						&& // if current day white
						  openData.data[i] > closeData.data[i - 1]					&& // current open > yesterdays close
						  closeData.data[i] < openData.data[i - 1]) ){				   // and close < open							
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}else if(type == IndicatorUtil.BEARISHHARAMI){
			for (; i < count; i++) {
				if (!(closeData.data[i - 1] > openData.data[i - 1] 					&& // if prev day white
						  openData.data[i] > closeData.data[i]						&& // if current day black
						  openData.data[i] < closeData.data[i - 1]					&& // current open < yesterdays close
						  closeData.data[i] > openData.data[i - 1]) ){				   // and close > open							
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			} 
		}else if(type == IndicatorUtil.GAPUP){
			for (; i < count; i++) {
				// Gap up: the bar's low must exceed the previous high by more than tick. Example:
				// tick 0.01, previous high 10 and low 10.05 mark the bar at 10.05 - 0.05 = 10.00.
				if (!(lowData.data[i] - highData.data[i - 1] > tick)){							
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}else if(type == IndicatorUtil.GAPDOWN){
			for (; i < count; i++) {
				// Gap down: the previous low must exceed this bar's high by more than tick.
				if (!(lowData.data[i - 1] - highData.data[i] > tick	) ){							
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}else if(type == IndicatorUtil.BEARISHENGULFING){
			for (; i < count; i++) {
				if (!(closeData.data[i - 1] > openData.data[i - 1] 						&& // if prev day white
						  openData.data[i] > closeData.data[i]							&& // if current day black
						  openData.data[i] > closeData.data[i - 1]						&& // current open > yesterdays close
						  closeData.data[i] < openData.data[i - 1]) ){					   // and close < open							
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}else if(type == IndicatorUtil.BULLISHENGULFING){
			for (; i < count; i++) {
				if (!(	closeData.data[i - 1] < openData.data[i - 1] 						&& // if prev day black
						  openData.data[i] < closeData.data[i]							&& // if current day white
						  openData.data[i] < closeData.data[i - 1]						&& // current open < yesterdays close
						  closeData.data[i] > openData.data[i - 1]) ){					   // and close > open							
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}
			
		// Scans the whole array on every call, so a marker from an earlier call is cleared when
		// the bar after it is marked; the last bar of a run is the one that stays.
		for(int j=0;j < lastRes.getLastRes().length-1;j++){
			if((lastRes.getLastRes()[j] != IndicatorUtil.UNDEF_VALUE.doubleValue() && lastRes.getLastRes()[j+1] != IndicatorUtil.UNDEF_VALUE.doubleValue())){
				lastRes.getLastRes()[j] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
		}
		
		return (double[])lastRes.getLastRes();
	} 
	
	/**
	 * Single- and two-bar candle patterns measured against a 20-bar simple average of the bar
	 * range. Range, body, lower shadow and upper shadow are kept per bar, and tolerance is a
	 * percentage of that average. A matching bar gets low - 5 × tick and other bars the sentinel,
	 * and each run of consecutive markers keeps only its last bar.
	 */
	public static double[] computePatternIndicator(IndicatorData highData, IndicatorData lowData, IndicatorData closeData, IndicatorData openData, PatternData lastRes, double tolerance, int type, double tick) {
		
		int start = highData.headerLength;
		int count = highData.dataCount;
		if (start >= count) {
			return null;
		}
		
		int i = 0;
		if(lastRes.getLastRes()==null){
			lastRes.setLastRes(new double[count]);
			lastRes.setLastLUN(new double[count]);
			lastRes.setLastCOR(new double[count]);
			lastRes.setLastLS(new double[count]);
			lastRes.setLastUS(new double[count]);
			lastRes.setLastSMA(new SMAData(null, Double.MIN_VALUE));
			
		}else{
			i = lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				double res[] = new double[count];
				double lun[] = new double[count];
				double cor[] = new double[count];
				double ls[] = new double[count];
				double us[] = new double[count];
				
				for(int j=0;j<lastRes.getLastRes().length;j++){
					res[j] = lastRes.getLastRes()[j];
					lun[j] = lastRes.getLastLUN()[j];
					cor[j] = lastRes.getLastCOR()[j];
					ls[j] = lastRes.getLastLS()[j];
					us[j] = lastRes.getLastUS()[j];
				}
				lastRes.setLastRes(res);
				lastRes.setLastLUN(lun);
				lastRes.setLastCOR(cor);
				lastRes.setLastLS(ls);
				lastRes.setLastUS(us);
			}
		}
		
		for (; i<start; i++) {
			lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		int iToStart = i;
		for (; i<count; i++) {
			lastRes.getLastLUN()[i] = highData.data[i] - lowData.data[i];							
			lastRes.getLastCOR()[i] = Math.abs(closeData.data[i] - openData.data[i]);
			lastRes.getLastLS()[i] = Math.min(closeData.data[i], openData.data[i]) - lowData.data[i];	
			lastRes.getLastUS()[i] = highData.data[i] - Math.max(closeData.data[i], openData.data[i]);	
		}
		
		// The 20-bar period is fixed. The result stays in the SMAData in lastRes, which the
		// conditions below read.
		computeSMA(20, lastRes.getLastLUN(), lastRes.getLastSMA());
		
		if(iToStart==0){
			lastRes.getLastRes()[0] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			iToStart++;
		}
			
		if(type == IndicatorUtil.HAMMER){
			for (i=iToStart; i < count; i++) {
				// Example for the hammer: average range 2 and tolerance 10 give an allowance of
				// 0.2. With a body of 0.3, the lower shadow must exceed 0.6 - 0.2 = 0.4, the upper
				// shadow must be at most 0.2, the low must be below the previous low, and the
				// range must be at least 1.
				if (!(lastRes.getLastLS()[i] > (lastRes.getLastCOR()[i] * 2D - lastRes.getLastSMA().getLastSMA()[i] *tolerance/100) // CONDIZIONE 1
						&& lastRes.getLastUS()[i] <= (lastRes.getLastSMA().getLastSMA()[i] * tolerance/100)	 // CONDIZIONE 2
						&& lastRes.getLastCOR()[i] > 0D																		// CONDIZIONE 3
						&& lowData.data[i] < lowData.data[i - 1]															// CONDIZIONE 4	per trend
						&& lastRes.getLastLUN()[i] >= lastRes.getLastSMA().getLastSMA()[i] / 2D)) {							// CONDIZIONE 5						
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}else if(type == IndicatorUtil.SHOOTING_STAR){
			for (i=iToStart; i < count; i++) {
				// Shooting star mirrors the hammer's shadow test with a long upper shadow, and
				// requires a higher high than the previous bar.
				if (!(lastRes.getLastUS()[i] > (lastRes.getLastCOR()[i] * 2D - lastRes.getLastSMA().getLastSMA()[i] *tolerance/100) // CONDIZIONE 1
						&& lastRes.getLastLS()[i] <= (lastRes.getLastSMA().getLastSMA()[i] * tolerance/100)	 // CONDIZIONE 2
						&& lastRes.getLastCOR()[i] > 0D																		// CONDIZIONE 3
						&& highData.data[i] > highData.data[i - 1]															// CONDIZIONE 4	per trend
						&& lastRes.getLastLUN()[i] >= lastRes.getLastSMA().getLastSMA()[i] / 2D)) {							// CONDIZIONE 5						
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}else if(type == IndicatorUtil.INVERTEDHAMMER){
			for (i=iToStart; i < count; i++) {
				// Inverted hammer: the shooting star's shadow test combined with the hammer's
				// lower-low condition.
				if (!(lastRes.getLastUS()[i] > (lastRes.getLastCOR()[i] * 2D - lastRes.getLastSMA().getLastSMA()[i] *tolerance/100) // CONDIZIONE 1
						&& lastRes.getLastLS()[i] <= (lastRes.getLastSMA().getLastSMA()[i] * tolerance/100)	 // CONDIZIONE 2
						&& lastRes.getLastCOR()[i] > 0D																		// CONDIZIONE 3
						&& lowData.data[i] < lowData.data[i - 1]															// CONDIZIONE 4	per trend
						&& lastRes.getLastLUN()[i] >= lastRes.getLastSMA().getLastSMA()[i] / 2D)) {							// CONDIZIONE 5						
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}else if(type == IndicatorUtil.HANGINGMAN){
			for (i=iToStart; i < count; i++) {
				// Hanging man: the hammer's shadow test combined with the shooting star's
				// higher-high condition.
				if (!(lastRes.getLastLS()[i] > (lastRes.getLastCOR()[i] * 2D - lastRes.getLastSMA().getLastSMA()[i] *tolerance/100) // CONDIZIONE 1
						&& lastRes.getLastUS()[i] <= (lastRes.getLastSMA().getLastSMA()[i] * tolerance/100)	 // CONDIZIONE 2
						&& lastRes.getLastCOR()[i] > 0D																		// CONDIZIONE 3
						&& highData.data[i] > highData.data[i - 1]															// CONDIZIONE 4	per trend
						&& lastRes.getLastLUN()[i] >= lastRes.getLastSMA().getLastSMA()[i] / 2D)) {							// CONDIZIONE 5						
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}else if(type == IndicatorUtil.DARKCLOUDCOVER) {
			for (i=iToStart; i < count; i++) {
				// Dark cloud cover: previous bar up, current bar down, an open above the previous
				// close, and a close above the previous open but below the previous body's
				// midpoint plus the tolerance allowance.
				if (!(closeData.data[i - 1] > openData.data[i - 1] 					&& // if prev day white
						  openData.data[i] > closeData.data[i]						&& // if current day black
						  openData.data[i] > closeData.data[i - 1]					&& // oggi opening > ieri chius
						  closeData.data[i] > openData.data[i - 1] && 
						  ((closeData.data[i - 1] + openData.data[i - 1])/2D) + lastRes.getLastSMA().getLastSMA()[i] * tolerance/100 > closeData.data[i]	)) {			   
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}else if(type == IndicatorUtil.PIERCING){
			for (i=iToStart; i < count; i++) {
				// Piercing mirrors dark cloud cover: previous bar down, current bar up, an open
				// below the previous close, and a close below the previous open but above the
				// midpoint plus the allowance.
				if (!(closeData.data[i - 1] < openData.data[i - 1] 					&& // if prev day black
						  openData.data[i] < closeData.data[i]						&& // if current day white
						  openData.data[i] < closeData.data[i - 1]					&& // current open < yesterdays close
						  closeData.data[i] < openData.data[i - 1] && 
						  ((closeData.data[i - 1] + openData.data[i - 1])/2D) + lastRes.getLastSMA().getLastSMA()[i] * tolerance/100 < closeData.data[i])) {				   
														
						lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				} else {
					lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
				}
			}
		}
	
		
		for(int j=0;j < lastRes.getLastRes().length-1;j++){
			if((lastRes.getLastRes()[j] != IndicatorUtil.UNDEF_VALUE.doubleValue() && lastRes.getLastRes()[j+1] != IndicatorUtil.UNDEF_VALUE.doubleValue())){
				lastRes.getLastRes()[j] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
		}
		
		return (double[])lastRes.getLastRes();
	}
	
	/**
	 * Doji marker: a body no larger than tolerance percent of the 20-bar average range, both
	 * shadows present, and a range of at least a quarter of that average. Example: average range 2
	 * and tolerance 5 allow a body of at most 0.1 and need a range of at least 0.5.
	 */
	public static double[] computeDojiPatternIndicator(IndicatorData highData, IndicatorData lowData, IndicatorData closeData, IndicatorData openData, PatternData lastRes, double tolerance, int type, double tick) {
		
		int start = highData.headerLength;
		int count = highData.dataCount;
		if (start >= count) {
			return null;
		}
		
		int i = 0;
		if(lastRes.getLastRes()==null){
			lastRes.setLastRes(new double[count]);
			lastRes.setLastLUN(new double[count]);
			lastRes.setLastCOR(new double[count]);
			lastRes.setLastLS(new double[count]);
			lastRes.setLastUS(new double[count]);
			lastRes.setLastSMA(new SMAData(null, Double.MIN_VALUE));
			
		}else{
			i = lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				double res[] = new double[count];
				double lun[] = new double[count];
				double cor[] = new double[count];
				double ls[] = new double[count];
				double us[] = new double[count];
				
				for(int j=0;j<lastRes.getLastRes().length;j++){
					res[j] = lastRes.getLastRes()[j];
					lun[j] = lastRes.getLastLUN()[j];
					cor[j] = lastRes.getLastCOR()[j];
					ls[j] = lastRes.getLastLS()[j];
					us[j] = lastRes.getLastUS()[j];
				}
				lastRes.setLastRes(res);
				lastRes.setLastLUN(lun);
				lastRes.setLastCOR(cor);
				lastRes.setLastLS(ls);
				lastRes.setLastUS(us);
			}
		}
		
		for (; i<start; i++) {
			lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		int iToStart = i;
		for (; i<count; i++) {
			lastRes.getLastLUN()[i] = highData.data[i] - lowData.data[i];							
			lastRes.getLastCOR()[i] = Math.abs(closeData.data[i] - openData.data[i]);
			lastRes.getLastLS()[i] = Math.min(closeData.data[i], openData.data[i]) - lowData.data[i];	
			lastRes.getLastUS()[i] = highData.data[i] - Math.max(closeData.data[i], openData.data[i]);	
		}
		
		computeSMA(20, lastRes.getLastLUN(), lastRes.getLastSMA());
		
		for (i=iToStart; i < count; i++) {
			if (!(	lastRes.getLastCOR()[i] <= (lastRes.getLastSMA().getLastSMA()[i] * tolerance/100)		 // CONDIZIONE 1
					&& lastRes.getLastLS()[i] > 0D 																		// CONDIZIONE 2
					&& lastRes.getLastUS()[i] > 0D	 																	// CONDIZIONE 3
					&& lastRes.getLastLUN()[i] >= lastRes.getLastSMA().getLastSMA()[i] / 4D)) {							// CONDIZIONE 4						
					lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			} else {
				lastRes.getLastRes()[i] = lowData.data[i] - (5D * tick);
			}
		}
		
		for(int j=0;j < lastRes.getLastRes().length-1;j++){
			if((lastRes.getLastRes()[j] != IndicatorUtil.UNDEF_VALUE.doubleValue() && lastRes.getLastRes()[j+1] != IndicatorUtil.UNDEF_VALUE.doubleValue())){
				lastRes.getLastRes()[j] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
		}
		
		return (double[])lastRes.getLastRes();
	} 

	/**
	 * Aroon up minus Aroon down, both over the same window of period + 1 bars. The low scan skips
	 * indexes at or past the low series' dataCount. Example: up 100 and down 40 give 60.
	 */
	public static double[] computeAroonOscillator(IndicatorData highData, IndicatorData lowData, int period, double[] lastRes) {		
		int start = period - highData.headerLength;
		int count = highData.dataCount;
		if (start >= count) {
			return null;
		}
		int i = 0;
		if(lastRes == null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j]=lastRes[j];
				}
				lastRes = res;
			}
		}
		
		int j = start >= -1 ? 0 : -start;
		int jh = j;
		int jl = j;
		// On resume, both window offsets move by the distance i is past start.
		if(i>=start){
			jh = jh+i-start;
			jl = jh;
		}
		
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		int ppH = 0;
		int ppL = 0;
		double temp = 0D;
		double max;
		double min;
		int s;
		int c;
		
		while (i < count) {
			max = -1.7976931348623157E308D;
			min = Double.MAX_VALUE;

			s = 0;
			c =  jh + period;
			for (int ii = jh; ii <= (c); ii++) {					
				if (highData.data[ii] >= max) {
					max = highData.data[ii];
					ppH = s;
				}
				s++;					
			}
			
			s = 0;
			c =  jl + period;
			for (int ii = jl; ii <= (c); ii++) {					
				if (ii < lowData.dataCount && lowData.data[ii] <= min) {
					min = lowData.data[ii];
					ppL = s;
				}
				s++;					
			}
			temp = (period - ppH);	
			double aroonUp = 100D-((temp/(double)period) * 100D);
			
			temp = (period - ppL);	
			double aroonDown = 100D-((temp/(double)period) * 100D);
			
			lastRes[i] = aroonUp - aroonDown;
			
			if(Double.isNaN(lastRes[i]) && i>0){
				lastRes[i] = lastRes[i -1];
			}
			i++;
			jh++;
			jl++;
		}
		return lastRes;
	}

	/**
	 * Williams %R: -100 × (highest high - close)/(highest high - lowest low) over each period
	 * window, using the close at the window's last bar. Example: high 12, low 8 and close 11 give
	 * -25. Unlike the stochastic, a flat window's NaN is kept.
	 */
	public static double[] computeWilliamsR(IndicatorData hiData, IndicatorData loData, IndicatorData closeData, int period) {
		int start = period - closeData.headerLength - 1;
		int count = closeData.dataCount;
		if (start >= count) {
			return null;
		}
		double hi[] = hiData.data;
		double lo[] = loData.data;
		double close[] = closeData.data;
		double res[] = new double[count];
		double hh = -1.7976931348623157E308D;
		double ll = Double.MAX_VALUE;
		int i;
		for (i = 0; i < start; i++) {
			res[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		int j = start >= -1 ? 0 : -start;
		for (; i < count; i++, j++) {
			hh = computeMax(hi, j, period);
			ll = computeMin(lo, j, period);
			res[i] = (-100D * (hh - close[(j + period) - 1])) / (hh - ll);
		}
		return res;
	}
	/**
	 * Incremental Williams %R, resuming at the last stored index.
	 */
	public static double[] computeWilliamsR(IndicatorData hiData, IndicatorData loData, IndicatorData closeData, int period, double[] lastRes) {
		int start = period - closeData.headerLength - 1;
		int count = closeData.dataCount;
		if (start >= count) {
			return null;
		}
		int i=0;
		if(lastRes==null){
			lastRes=new double[count];
		}else{
			i=lastRes.length-1;
			if(lastRes.length<count){
				double res[]=new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j]=lastRes[j];
				}
				lastRes=res;
			}
		}
		double hh = -1.7976931348623157E308D;
		double ll = Double.MAX_VALUE;
		int j = start >= -1 ? 0 : -start;
		if(i>=start){
			j = j +i-start;
		}
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		for (; i < count; i++, j++) {
			hh = computeMax(hiData.data, j, period);
			ll = computeMin(loData.data, j, period);
			lastRes[i] = (-100D * (hh - closeData.data[(j + period) - 1])) / (hh - ll);
		}
		return lastRes;
	}

	
	public static double[][] computePVO(double volume[], int count, int fastPeriod, int slowPeriod, int signalPeriod, boolean divergence) {
		if (fastPeriod > slowPeriod) {
			throw new IllegalArgumentException();
		}
		else {
			int resCount = 1;
			if (signalPeriod > 1) {
				resCount++; //signal
				if (divergence) {
					resCount++; //histogram
				}
			}
			double res[][] = new double[resCount][];
			double slow[] = null;
			double fast[] = null;
			res[0] = new double[count];
			int i;
			for (i = 0; i < slowPeriod; i++) {
				res[0][i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
			for (; i < count; i++) {
				res[0][i] = 100D * ((fast[i] - slow[i]) / fast[i]);
			}
			if (resCount == 1) {
				return res;
			}
			else {
				return res;
			}
		}
	}

	/**
	 * Mass-index style sum. The bar range high - low is smoothed by a 9-period EMA, and that EMA
	 * is smoothed again by a 9-period EMA. Each output sums EMA1/EMA2 over the period + 1 bars
	 * from i - period through i. Example: ratios near 1 with period 25 give about 26.
	 */
	public static double[] computeMassIndex(IndicatorData highDataSet, IndicatorData lowDataSet, int period, double[] lastRes, double[] lastEma1, double[] lastEma2) {
		int start = period - highDataSet.headerLength;
		int count = highDataSet.dataCount;
		if (start >= count) {
			return null;
		}
		
		double[] diffMm = new double[count];
		
		for(int i=0;i<count;i++){
			// Bars with an undefined high or low get the sentinel as their range, which the EMA
			// helper replaces during normalization.
			if(highDataSet.data[i] != IndicatorUtil.UNDEF_VALUE.doubleValue() && lowDataSet.data[i] != IndicatorUtil.UNDEF_VALUE.doubleValue()){
				diffMm[i] = highDataSet.data[i] - lowDataSet.data[i];
			}
			else{
				diffMm[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
		}
		
		// Both EMAs use the fixed period 9, and their updated arrays feed this call's sums.
		lastEma1 = computeEMA(9, diffMm, lastEma1);
		lastEma2 = computeEMA(9, lastEma1, lastEma2);
		
		int i=0;
		if(lastRes==null){
			lastRes = new double[count];
		}else{
			i=lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}

		for(; i<count; i++){
			double sum = 0D;
			for (int j = i - period; j <= i; j++) {
				sum += lastEma1[j] / lastEma2[j];
			}
			lastRes[i] = sum;
		}
		
		return lastRes;
	}
	
	
	/**
	 * Difference between data and a full exponential average of the closes over period. The EMA is
	 * recomputed from scratch on each call, while the output array resumes at its last stored
	 * index. Example: data 12 against EMA 11 gives 1.
	 */
	public static double[] computeElderRay(IndicatorData data, IndicatorData closeData, int period, double[] lastRes) {
		
		double[] ema = null;
		int start = period - closeData.headerLength;
		int count = closeData.dataCount;
		
		
		if (start >= count) {
			return null;
		}
		int i = 0;
		
		if(lastRes ==null){
			lastRes = new double[count];
		}else{
			i = lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0; j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		
		ema  = computeEMA(closeData, period);
		
		for (; i < start; i++) {
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		for (; i<count; i++) {
			lastRes[i] = data.data[i] - ema[i];
		}
		
		return lastRes;
	} 
	
	/**
	 * Ease of movement. For each bar, half the range minus the previous bar's half range is
	 * divided by volume / 1000000 / range, and a zero divisor gives the sentinel. The raw values
	 * are then smoothed by an incremental EMA kept in lastSma, whose array is returned. Example:
	 * range 2 after range 1 gives 1 - 0.5 = 0.5; volume 2000000 gives a divisor of 2/2 = 1, so the
	 * value is 0.5.
	 */
	public static double[] computeEaseOfMovement(IndicatorData hiData, IndicatorData loData, IndicatorData volumeData, int period, EaseOfMovementData lastRes, SMAData lastSma) {
		int start = period - volumeData.headerLength;
		int count = volumeData.dataCount;
		if (start >= count) {
			return null;
		}
		
		int i=0;
		if(lastRes.getLastRes()==null){
			lastRes.setLastRes(new double[count]);		

			lastRes.setLastMM(new double[count]);
			lastRes.setLastBR(new double[count]);
	
		}else{
			i=lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				double res[] = new double[count];
				double mm[] = new double[count];
				double br[] = new double[count];
				for(int j=0;j<lastRes.getLastRes().length;j++){
					res[j] = lastRes.getLastRes()[j];
					mm[j] = lastRes.getLastMM()[j];
					br[j] = lastRes.getLastBR()[j];
				}
				lastRes.setLastRes(res);
				lastRes.setLastMM(mm);
				lastRes.setLastBR(br);
			}
		}
		
		for (; i < start; i++) {
			lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		for (; i < count; i++) {
			// Reads the previous bar, so start must be at least 1.
			lastRes.getLastMM()[i] = ((hiData.data[i] - loData.data[i]) / 2D) - ((hiData.data[i - 1] - loData.data[i - 1]) / 2D);
			lastRes.getLastBR()[i] = volumeData.data[i] / 1000000D / (hiData.data[i] - loData.data[i]);
			if(lastRes.getLastBR()[i]!=0D){
				lastRes.getLastRes()[i] = lastRes.getLastMM()[i] / lastRes.getLastBR()[i];
			}
			else{
				lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
				
		}
		// The EMA result is stored in lastSma and returned; the raw values stay in lastRes.
		lastSma.setLastSMA(computeEMA(period, lastRes.getLastRes(), lastSma.getLastSMA()));
		return lastSma.getLastSMA();
	}

	
	
	/**
	 * Close minus a simple average shifted back by period / 2 + 1 bars, with the average kept
	 * incrementally in lastSma. Example: period 10 gives close[i] - sma[i - 6], and outputs before
	 * start + 6 are set to the sentinel.
	 */
	public static double[] computeDPO(IndicatorData closeData, int period, double[] lastRes, SMAData lastSma) {
		System.out.println("---->computeDPO(period)="+period);
		int start = period - closeData.headerLength;
		int count = closeData.dataCount;
		if (start >= count) {
			return null;
		}
		
		// The SMA ignores headerLength and covers the whole close array.
		lastSma.setLastSMA(computeSMA(period, closeData.data, lastSma));
		
		
		int i=0;
		if(lastRes==null){
			lastRes = new double[count];
		}else{
			i=lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		System.out.println("-------------->i="+i);
		System.out.println("-------------->start="+start);
		System.out.println("-------------->(period%2)="+(period/2));
		
		for(; i<start+(period/2)+1; i++){
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		
		for(; i<count; i++){
			
			lastRes[i] = closeData.data[i] - lastSma.getLastSMA()[i - (period / 2) - 1];
		}
		
		return lastRes;
	}
	
	/**
	 * Volatility of log returns. Each bar's value is ln(close / previous close), or the sentinel
	 * when either close is undefined or the previous close is 0. A standard deviation over period
	 * from start follows, scaled by 100 × √256 = 1600. Example: a deviation of 0.01 gives 16.
	 */
	public static double[] computeVS(IndicatorData closeDataSet, int period, double[] lastRes, double[] lastStDev){
		
		int start = period - closeDataSet.headerLength;
		int count = closeDataSet.dataCount;
		if (start >= count) {
			return null;
		}
		// This local array hides the static log field for the rest of the method.
		double[] log = new double[count];
		
		for(int i=1; i<count; i++){
			if(closeDataSet.data[i] != IndicatorUtil.UNDEF_VALUE.doubleValue() && closeDataSet.data[i-1] != IndicatorUtil.UNDEF_VALUE.doubleValue() && closeDataSet.data[i-1] != 0D){
				log[i] = Math.log(closeDataSet.data[i] / closeDataSet.data[i-1]);
			}else{
				log[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
		}
		
		
		lastStDev = computeStdDev(start, log, period, lastStDev);
		
		int i=0;
		if(lastRes==null){
			lastRes = new double[count];
		}else{
			i=lastRes.length-1;
			if(lastRes.length<count){
				double res[] = new double[count];
				for(int j=0;j<lastRes.length;j++){
					res[j] = lastRes[j];
				}
				lastRes = res;
			}
		}
		
		for(; i<start; i++){
			lastRes[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		for(; i<count; i++){
			lastRes[i] = lastStDev[i] * 100D * Math.sqrt(256D);
		}
		
		return lastRes;
	}
	

	/**
	 * Keltner-style line: simple averages over period of the typical price (high + low + close)/3
	 * and of the range high - low, combined as avg TP + coeff × avg range. Example: average TP
	 * 100, average range 4 and coeff 2 give 108; a negative coeff puts the line below the average.
	 */
	public static double[] computeKeltnerChannels(IndicatorData closeData,IndicatorData hiData,IndicatorData loData,int period, double coeff, KeltnerChannelsData lastRes) {
			
		int start = period - closeData.headerLength;
		int count = closeData.dataCount;
		if (start >= count) {
			return null;
		}
		int i = 0;
		
		if(lastRes.getLastRes()==null){
			lastRes.setLastRes(new double[count]);		
			lastRes.setLastAP(new double[count]);
			lastRes.setLastMm(new double[count]);
			lastRes.setLastBMA(new SMAData(null, Double.MIN_VALUE));
			lastRes.setLastMMA(new SMAData(null, Double.MIN_VALUE));

		}else{
			i=lastRes.getLastRes().length-1;
			if(lastRes.getLastRes().length<count){
				double res[] = new double[count];
				double ap[] = new double[count];
				double mm[] = new double[count];
				for(int j=0;j<lastRes.getLastRes().length;j++){
					res[j]=lastRes.getLastRes()[j];
					ap[j]=lastRes.getLastAP()[j];
					mm[j]=lastRes.getLastMm()[j];
				}
				lastRes.setLastRes(res);
				lastRes.setLastAP(ap);
				lastRes.setLastMm(mm);
			}
		}
		
		for (; i < start; i++) {
			lastRes.getLastRes()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			lastRes.getLastAP()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			lastRes.getLastMm()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		int iToStart = i;
		for(; i<count; i++){
			// Bars with any undefined input get the sentinel in both series, which the SMA
			// helper's normalization fills from neighbouring bars.
			if(hiData.data[i] != IndicatorUtil.UNDEF_VALUE.doubleValue() && loData.data[i] != IndicatorUtil.UNDEF_VALUE.doubleValue() && 
					closeData.data[i] != IndicatorUtil.UNDEF_VALUE.doubleValue()){
				lastRes.getLastAP()[i] = (hiData.data[i] + loData.data[i] +closeData.data[i]) / 3D;
				lastRes.getLastMm()[i] = hiData.data[i] - loData.data[i];
			}else{
				lastRes.getLastAP()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
				lastRes.getLastMm()[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
			
		}
		
		computeSMA(period, lastRes.getLastMm(), lastRes.getLastBMA());
		computeSMA(period, lastRes.getLastAP(), lastRes.getLastMMA());
		
		for(i=iToStart; i<count; i++){
			lastRes.getLastRes()[i] =  lastRes.getLastMMA().getLastSMA()[i] + (coeff * lastRes.getLastBMA().getLastSMA()[i]);
		}
				
		return (double[])lastRes.getLastRes();
	}
	
	/**
	 * Alligator line selected by type. The median (high + low)/2 is smoothed by an EMA of period 2
	 * × period - 1, whose factor 2/(2 × period) equals 1/period, and the result is shifted right
	 * by shift bars. Each line keeps its own EMA state in lastData. Example: period 13 gives an
	 * EMA period of 25 and a factor of 1/13.
	 */
	public static double[] computeAlligator(IndicatorData highDataSet, IndicatorData lowDataSet, int period, int shift, int type, AlligatorData lastData) {
		
		int smmaPeriod = 2 * period -1;
		
		int start = highDataSet.headerLength ;
		int count = highDataSet.dataCount;
		
		if (start >= count) {
			return null;
		}
		if(highDataSet.data.length != lowDataSet.data.length){
			return null;
		}
		
		int i = 0;
		double[] risI = new double[count];
		

		
		for (; i < start; i++) {
			risI[i] = IndicatorUtil.UNDEF_VALUE.doubleValue();
		}
		
		for (; i<count; i++) {
			risI[i] = (highDataSet.data[i] + lowDataSet.data[i]) / 2 ;
		}
		

		
		// The first shift entries are the sentinel, and entry j holds EMA entry j - shift, so the
		// last shift EMA values are dropped. Example: shift 8 puts EMA[0] at index 8.
		if(type == IndicatorUtil.JOWS){
			lastData.setEmaJows(computeEMA(smmaPeriod, risI, lastData.emaJows));
			double[] risF = new double[lastData.getEmaJows().length];
			int j;
			for(j=0;j<shift;j++){
				risF[j] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
			for(int e=0;e<lastData.getEmaJows().length-shift;e++){	
				risF[j] = lastData.getEmaJows()[e];
				j++;
			}
			return risF;
		}
		else if(type == IndicatorUtil.TEETH){
			lastData.setEmaTeeth(computeEMA(smmaPeriod, risI, lastData.emaTeeth));
			double[] risF = new double[lastData.getEmaTeeth().length];
			int j;
			for(j=0;j<shift;j++){
				risF[j] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
			for(int e=0;e<lastData.getEmaTeeth().length-shift;e++){	
				risF[j] = lastData.getEmaTeeth()[e];
				j++;
			}	
			return risF;
		}
		else if(type == IndicatorUtil.LIPS){
			lastData.setEmaLips(computeEMA(smmaPeriod, risI, lastData.emaLips));
			double[] risF = new double[lastData.getEmaLips().length];
			int j;
			for(j=0;j<shift;j++){
				risF[j] = IndicatorUtil.UNDEF_VALUE.doubleValue();
			}
			for(int e=0;e<lastData.getEmaLips().length-shift;e++){	
				risF[j] = lastData.getEmaLips()[e];
				j++;
			}
			return risF;
		}
		return null;
	}
	
	/**
	 * Minimum of vals[start] through vals[start + period - 1]; a period of 0 returns
	 * Double.MAX_VALUE.
	 */
	private static double computeMin(double vals[], int start, int period) {
		double min = Double.MAX_VALUE;
		int c = start + period;
		for (int i = start; i < c; i++) {
			if (vals[i] < min) {
				min = vals[i];
			}
		}
		return min;	
	}	 
	
	/**
	 * Maximum over the same range; a period of 0 returns -Double.MAX_VALUE.
	 */
	private static double computeMax(double vals[], int start, int period) {
		double max = -1.7976931348623157E308D;
		int c = start + period;
		for (int i = start; i < c; i++) {
			if (vals[i] > max) {
				max = vals[i];
			}
		}
		return max;
	}

	/**
	 * Mean of the same range; a sentinel in the range is averaged like any other value.
	 */
	private static double computeAverage(double vals[], int start, int period) {
		double avg = 0.0D;
		int c = start + period;
		for (int i = start; i < c; i++) {
			avg += vals[i];
		}
		return avg / period;
	}

	private static double computeSmartAverage(double vals[], int start, int period) {
		double avg = 0.0D;
		double uv = IndicatorUtil.UNDEF_VALUE.doubleValue();
		int period2 = period;
		for (int i = start, c = start + period; i < c; i++) {
			if (vals[i] == uv) {
				period2--;
			}
			else {
				avg += vals[i];
			}
		}
		return avg / period2;
	}

	/**
	 * Prevents instances; all other members are static.
	 */
	private IndicatorUtil() {
	}
	
	public static void main(String[] args) {
	}
	  
}
