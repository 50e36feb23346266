/*
 * Transparent panel that only groups other ValuesDisplayer instances under an AlignmentLayout; its
 * own displayValue and notifyChange do nothing, and null children are ignored on add and remove.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvDisplayPoint;

import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.AlignmentLayout;

public class MultiValuesDisplayer extends ValuesDisplayer {

	public MultiValuesDisplayer() {
		super (new AlignmentLayout(), null);
		this.setOpaque(false);
	}
	
	@Override
	public void displayValue(IlvDisplayPoint displayPoint) {
		// Do nothing
	}

	@Override
	public void notifyChange() {
		// Do nothing
	}
	
	@Override
	public void addValuesDisplayer(ValuesDisplayer displyer) {
		if(displyer != null) {
			this.add(displyer);
			// Marks the layout as stale so the children are laid out again on the next validation.
			this.invalidate();
		}
	}
	
	@Override
	public void removeValuesDisplayer(ValuesDisplayer displyer) {
		if(displyer != null) {
			this.remove(displyer);
			this.invalidate();
		}
			
	}

}
