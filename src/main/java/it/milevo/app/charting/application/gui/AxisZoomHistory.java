/*
 * Keeps a browser-like history of axis ranges: add pushes a range and drops any forward entries,
 * previous and next move a cursor over the list, and each change notifies the registered
 * listeners.
 */
package it.milevo.app.charting.application.gui;

import ilog.views.chart.IlvDataInterval;

import java.util.Vector;

/**
 * Storia degli zoom di un asse: gli intervalli visibili raggiunti, con la posizione corrente per
 * la navigazione indietro/avanti. Un nuovo intervallo cancella quelli dopo la posizione corrente.
 * I listener sono avvisati a ogni cambiamento.
 */
public class AxisZoomHistory {
	private Vector ranges = new Vector();
	/**
	 * Index of the current range; -1 when the history is empty.
	 */
	private int current = -1;
	private Vector listeners = new Vector();

	/**
	 * Adds a copy of range after the current one, dropping the ranges that followed it.
	 */
	public void add(IlvDataInterval range) {
		// Example: with ranges A, B, C and current 0, the loop removes C and then B, so adding D
		// leaves A, D with current 1.
		while (ranges.size() > current + 1) {
			ranges.removeElementAt(ranges.size() - 1);
		}
		// Stores a copy, so later changes to the caller's interval do not alter the history.
		ranges.addElement(new IlvDataInterval(range.getMin(), range.getMax()));
		current = ranges.size() - 1;
		fireNavigationPerformed();
	}

	public boolean hasPrevious() {
		return current > 0;
	}

	public boolean hasNext() {
		return current < ranges.size() - 1;
	}

	/**
	 * Moves back and returns the range there, or null when there is none.
	 */
	public IlvDataInterval previous() {
		if (!hasPrevious()) {
			return null;
		}
		current--;
		fireNavigationPerformed();
		// Returned copies likewise keep callers from changing the stored ranges.
		return copy(current);
	}

	/**
	 * Moves forward and returns the range there, or null when there is none.
	 */
	public IlvDataInterval next() {
		if (!hasNext()) {
			return null;
		}
		current++;
		fireNavigationPerformed();
		return copy(current);
	}

	public void reset() {
		ranges.removeAllElements();
		current = -1;
		fireNavigationPerformed();
	}

	public void addHistoryListener(HistoryListener l) {
		if (!listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	public void removeHistoryListener(HistoryListener l) {
		listeners.removeElement(l);
	}

	private IlvDataInterval copy(int idx) {
		IlvDataInterval itv = (IlvDataInterval) ranges.elementAt(idx);
		return new IlvDataInterval(itv.getMin(), itv.getMax());
	}

	private void fireNavigationPerformed() {
		// Iterating over a snapshot lets a listener add or remove listeners while it is being
		// notified.
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			((HistoryListener) ls[i]).navigationPerformed();
		}
	}
}
