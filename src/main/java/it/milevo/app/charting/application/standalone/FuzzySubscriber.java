/*
 * Calls startGraphic on the given lifecycle manager at a fixed interval, each time with an
 * instrument id picked at random from a fixed list, on the timer's background thread.
 */
package it.milevo.app.charting.application.standalone;

import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.util.IWException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A fuzzy component that periodically subscribes a randomly chosen instrument.
 */
public class FuzzySubscriber {
    
    private String[] instruments = {"5467","5536","5496"};
    private ChartingLifeCycleManager chartComponent;
    private Timer timer;
    private DummyTimerTask task;
    
    class DummyTimerTask extends TimerTask{
        public void run() {
	            // Math.random()*10 truncates to 0..9 and the modulo folds that onto the three ids:
	            // 7 gives 7 % 3 = 1, and index 0 comes up for 0, 3, 6 and 9.
	            String id =  instruments[((int)(Math.random()*10))%instruments.length];
	            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>+subscribing instrument "+id);
	            try {
                    chartComponent.startGraphic(id);
                } catch (IWException e) {
                    e.printStackTrace();
                }
        }
    }
    
    public FuzzySubscriber(ChartingLifeCycleManager chartComponent, int delay){
        this.chartComponent = chartComponent;
        this.timer = new Timer();
        this.task = new DummyTimerTask();
        // Runs first after delay ms and then with delay ms between runs; Timer rejects a delay
        // below zero or a period of zero or less with IllegalArgumentException.
        this.timer.schedule( task, delay, delay );
    }
}
