/*
 * Lazily computed derived data set: inputs are watched through weakly held listeners, any input
 * change or setDataSets marks the cache dirty and fires a contents event, and the next
 * getDataCount or getYData runs computeIndicatorData under the instance lock. Subclasses supply
 * computeIndicatorData and, optionally, a name.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;

import java.lang.ref.WeakReference;

/**
 * Data set whose y values are computed from input data sets by computeIndicatorData. The x values
 * are those of input 0. updateIndicatorData, also called when an input changes, marks the values
 * stale; they are computed again at the next read, so after the constructors of the subclasses
 * and once all the inputs of a tick are updated. Listeners are told of input changes.
 */
public abstract class IndicatorDataSet extends IlvAbstractDataSet {

	/**
	 * Never null; no inputs is an empty array.
	 */
	private IlvDataSet[] dataSets = new IlvDataSet[0];

	/**
	 * 0 means no limit on the number of inputs.
	 */
	private int maxDataSetCount = 0;

	/**
	 * Cached result of computeIndicatorData; null means no points.
	 */
	private double[] values;

	/**
	 * True when the cache must be rebuilt at the next read.
	 */
	private boolean dirty;

	/**
	 * One listener per data set, shared by all of its inputs.
	 */
	private final InputListener inputListener = new InputListener(this);

	/**
	 * Inputs are given and the values computed at the first read.
	 */
	public IndicatorDataSet(IlvDataSet[] dataSets) {
		this(dataSets, true);
	}

	/**
	 * With computeData false nothing is computed before updateIndicatorData, setDataSets or a
	 * change of an input.
	 */
	public IndicatorDataSet(IlvDataSet[] dataSets, boolean computeData) {
		setUndefValue(IndicatorUtil.UNDEF_VALUE);
		connect(dataSets);
		dirty = computeData;
	}

	/**
	 * Computes the y values of the data set, one for each point, or null when there is nothing to
	 * compute.
	 */
	protected abstract double[] computeIndicatorData();

	/**
	 * The name shown for the data set when none was set with setName.
	 */
	protected String getIndicatorName() {
		return null;
	}

	public String getName() {
		String name = super.getName();
		return name != null ? name : getIndicatorName();
	}

	public Double getUndefValue() {
		// Always the shared constant, whatever setUndefValue stored, so subclasses compare against
		// a single value.
		return IndicatorUtil.UNDEF_VALUE;
	}

	/**
	 * Asks for the values to be computed again from the current inputs (at the next read).
	 */
	protected synchronized void updateIndicatorData() {
		dirty = true;
	}

	private synchronized double[] values() {
		if (dirty) {
			// The flag is cleared before computing, and the lock makes updateIndicatorData calls
			// from other threads wait until the new values are stored.
			dirty = false;
			values = computeIndicatorData();
		}
		return values;
	}

	public int getDataCount() {
		double[] v = values();
		// A null result reads as an empty data set.
		return v == null ? 0 : v.length;
	}

	public double getXData(int idx) {
		// X values come unchanged from input 0, so that input must be set before any read.
		return getDataSet(0).getXData(idx);
	}

	public double getYData(int idx) {
		double[] v = values();
		// Out-of-range reads throw, and so does any read when nothing was computed.
		if (v == null || idx < 0 || idx >= v.length) {
			throw new ArrayIndexOutOfBoundsException(idx);
		}
		return v[idx];
	}

	public int getDataSetCount() {
		return dataSets.length;
	}

	public IlvDataSet getDataSet(int idx) {
		return idx >= 0 && idx < dataSets.length ? dataSets[idx] : null;
	}

	public IlvDataSet[] getDataSets() {
		return (IlvDataSet[]) dataSets.clone();
	}

	/**
	 * Limits the number of inputs; setDataSets refuses more.
	 */
	public void setMaxDataSetCount(int count) {
		maxDataSetCount = count;
	}

	/**
	 * Replaces the inputs (null removes them all), asks for the values again and tells the
	 * listeners.
	 */
	public void setDataSets(IlvDataSet[] dataSets) {
		// The check comes before disconnecting, so a refused call leaves the old inputs
		// registered.
		if (dataSets != null && maxDataSetCount > 0 && dataSets.length > maxDataSetCount) {
			throw new IllegalArgumentException("Too many data sets: " + dataSets.length + " > " + maxDataSetCount);
		}
		// The listener leaves the old inputs before joining the new ones, so a replaced input no
		// longer marks this data set dirty.
		disconnect();
		connect(dataSets);
		synchronized (this) {
			// new inputs: the old values never stand, whatever updateIndicatorData decides
			dirty = true;
		}
		// Listeners that read values now trigger a recompute from the new inputs.
		fireDataSetContentsEvent(new DataSetContentsEvent(this));
	}

	/**
	 * Sets input idx, leaving the others in place.
	 */
	public void setDataSet(int idx, IlvDataSet dataSet) {
		// Example: with one input and idx 2 the array has 3 slots and slot 1 stays null; the
		// maximum check in setDataSets still applies.
		IlvDataSet[] newDataSets = new IlvDataSet[Math.max(idx + 1, dataSets.length)];
		System.arraycopy(dataSets, 0, newDataSets, 0, dataSets.length);
		newDataSets[idx] = dataSet;
		setDataSets(newDataSets);
	}

	private void connect(IlvDataSet[] newDataSets) {
		// Copied, so later changes to the caller's array do not change the inputs.
		dataSets = newDataSets == null ? new IlvDataSet[0] : (IlvDataSet[]) newDataSets.clone();
		for (int i = 0; i < dataSets.length; i++) {
			// Only IlvAbstractDataSet inputs can be listened to; other inputs never mark this data
			// set stale.
			if (dataSets[i] instanceof IlvAbstractDataSet) {
				((IlvAbstractDataSet) dataSets[i]).addDataSetListener(inputListener);
			}
		}
	}

	private void disconnect() {
		for (int i = 0; i < dataSets.length; i++) {
			if (dataSets[i] instanceof IlvAbstractDataSet) {
				((IlvAbstractDataSet) dataSets[i]).removeDataSetListener(inputListener);
			}
		}
	}

	/**
	 * An input changed: the values are stale, and the data sets computed from this one are told.
	 */
	void inputChanged() {
		// Marking the values stale before firing means listeners that read this data set get
		// values computed from the changed input.
		updateIndicatorData();
		fireDataSetContentsEvent(new DataSetContentsEvent(this));
	}

	/**
	 * Holds the data set weakly, so a data set that is no longer used (indicators rebuild theirs)
	 * does not stay registered on the price data sets: its listener leaves at the next change.
	 */
	private static class InputListener implements DataSetListener {
		private final WeakReference ref;

		InputListener(IndicatorDataSet dataSet) {
			ref = new WeakReference(dataSet);
		}

		public void dataSetContentsChanged(DataSetContentsEvent evt) {
			IndicatorDataSet dataSet = (IndicatorDataSet) ref.get();
			// The data set was collected, so the listener removes itself from the input that
			// fired.
			if (dataSet == null) {
				Object source = evt.getSource();
				if (source instanceof IlvAbstractDataSet) {
					((IlvAbstractDataSet) source).removeDataSetListener(this);
				}
				return;
			}
			dataSet.inputChanged();
		}
	}
}
