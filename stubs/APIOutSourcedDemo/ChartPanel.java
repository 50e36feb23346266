// Stand-in for APIOutSourcedDemo.ChartPanel (ITCharts chart library, not served by any registry):
// a plain panel keeping the instruments loaded in it and the state text applied to it; it draws
// nothing. Listeners hear of every change to the instruments.
package APIOutSourcedDemo;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ChartPanel extends JPanel {

	private final ArrayList instrumentIds = new ArrayList();
	private String state = "";

	public void init(boolean withToolbar) {
	}

	public void addInstrumentListener(PropertyChangeListener l) {
		addPropertyChangeListener("instruments", l);
	}

	public ArrayList getInstrumentIds() {
		return new ArrayList(instrumentIds);
	}

	public void applyState(String newState) {
		if (newState != null)
			state = newState;
	}

	public String getState() {
		return state;
	}

	/** A main instrument replaces the ones shown; a compared one is added to them. */
	public void loadInstrument(String itfId, String description, String symbol, int decimals, int marketGmt,
			long firstDate, long lastDate, int units, int view, int timeZoneOffset, boolean compared, double tick) {
		ArrayList old = getInstrumentIds();
		if (!compared)
			instrumentIds.clear();
		if (!instrumentIds.contains(itfId))
			instrumentIds.add(itfId);
		firePropertyChange("instruments", old, getInstrumentIds());
	}

	public void removeComparedInstrument(String itfId) {
		ArrayList old = getInstrumentIds();
		if (instrumentIds.remove(itfId))
			firePropertyChange("instruments", old, getInstrumentIds());
	}

	public void terminate() {
		instrumentIds.clear();
	}
}
