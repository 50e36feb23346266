/*
 * Relays chart highlight interactions to registered ValuesDisplayer objects. A highlighted point
 * is passed to each displayer's displayValue, and losing the highlight passes null instead. The
 * FramedChart given to the constructor is not kept.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.event.ChartHighlightInteractionEvent;
import ilog.views.chart.event.ChartInteractionEvent;
import ilog.views.chart.event.ChartInteractionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class StockInfosDispatcher implements ChartInteractionListener {
	
    private List displayers = new ArrayList();

    public StockInfosDispatcher(FramedChart framedChart) {
    }

    public void interactionPerformed(ChartInteractionEvent evt) {
        // The cast is unconditional, so this listener fits only interactions that deliver
        // highlight events.
        ChartHighlightInteractionEvent hevt = (ChartHighlightInteractionEvent)evt;
        if (hevt.isHighlighted())
            highlight(hevt.getDisplayPoint());
        else unhighlight();
    }

    public void addValuesDisplayer(ValuesDisplayer displayer) {
        // Null and already-registered displayers are ignored, so each displayer is notified at
        // most once per event.
        if ((displayer      != null) &&
            !displayers.contains(displayer))
            displayers.add(displayer);
    }

    public void removeDisplayer(ValuesDisplayer displayer) {
        if (displayer != null)
            displayers.remove(displayer);
    }


    private void highlight(IlvDisplayPoint hdp) {
    	// A highlight without a display point notifies no one, while unhighlight sends null.
    	if(hdp == null)
    		return;
       
    	notifyChangedValue(hdp);
    }
    
    private void notifyChangedValue(IlvDisplayPoint hdp) {
        Iterator iter = displayers.iterator();
        while (iter.hasNext()) {
            ValuesDisplayer displayer = (ValuesDisplayer)iter.next();
            displayer.displayValue(hdp);
        }
    }

    private void unhighlight() {
        notifyChangedValue(null);
    }
}
