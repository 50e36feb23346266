package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvDataSet;

/**
 * An intermediate data set used by {@link PriceChannelIndicator} to compute its
 * "High Range" indicator.
 */
public class HighDataSet extends PeriodDataSet
{
	/** The last data computed */
	double[] lastRes;
	/** Associated indicator */
	PriceChannelIndicator priceChannelIndicator;

	/**
	 * Constructs a {@link HighDataSet} instance with the given parameters.
	 * 
	 * @param dataSet
	 *            The data set containing HIGH values.
	 * @param period
	 *            The period.
	 * @param priceChannelIndicator
	 *            The associated indicator.
	 */
	public HighDataSet(IlvDataSet dataSet, int period,
			PriceChannelIndicator priceChannelIndicator)
	{
		// The single HIGH data set is wrapped in an array, and the limit of one prevents further
		// sources being added.
		super(new IlvDataSet[] { dataSet }, period);
		setMaxDataSetCount(1);
		this.priceChannelIndicator = priceChannelIndicator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.milevo.app.charting.application.guiframed.indicator.PeriodDataSet#getIndicatorName()
	 */
	protected String getIndicatorName()
	{
		// For example, a period of 14 gives "High(14)".
		return "High" + "(" + getPeriod() + ")";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.milevo.app.charting.application.guiframed.indicator.PeriodDataSet#computeIndicatorData()
	 */
	protected double[] computeIndicatorData()
	{
		// While the owning indicator is not attached to a chart, nothing is computed. With no
		// indicator at all, computation still proceeds.
		if ((priceChannelIndicator != null)
				&& (priceChannelIndicator.getChart() == null))
			return null;
		// A zero period or a missing source yields null rather than an empty result.
		if (getPeriod() == 0 || getDataSetCount() == 0)
			return null;
		IndicatorData data = IndicatorData.get(getDataSet(0));
		if (data == null)
			return null;
		// The previous result is passed back to computeHigh, and the new result replaces it for
		// the next call.
		return lastRes = IndicatorUtil.computeHigh(data, getPeriod(), true,
				lastRes);
	}

}
