/*
 * Holds the shared state for one instrument at one frequency, identified by a HistoricalKey: the
 * data set, its updater and update checker, a reference price, the market calendar, the listeners,
 * and updates received but not yet processed. A user count starts at 1 and moves through
 * incUserCounter and decUserCounter, each of which returns the new value. Only the data-set
 * accessors are synchronized.
 */
package it.milevo.app.tradingsystem.historical;

import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.monitoring.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

public class HistoricalInfo {

    private double refPrice;

    private MarketCalendar mkCal;
    
    /**
     * getListeners hands out this list itself, so changes made through the returned list are seen
     * here.
     */
    private List listeners;

    private HistoricalKey key;

    private Updater updater;

    private UpdateChecker updateCheker;

    private StockDataFramed ds;

    private int userCounter;

    // aggiornamenti ricevuti in attesa di essere elaborati
    private List pendingUpdates;

    /**
     * The count starts at 1, so a new info already counts one user.
     */
    public HistoricalInfo(HistoricalKey key) {
        this.key = key;
        this.userCounter = 1;
        this.pendingUpdates=new ArrayList();
        listeners=new ArrayList();
    }

    public HistoricalKey getKey() {
        return key;
    }

    public String getInstrumentId() {
        return key.getInstrumentId();
    }

    public byte getFreq() {
        return key.getFrequency();
    }

    public void setUpdater(Updater updater) {
        this.updater = updater;
    }

    public Updater getUpdater() {
        return updater;
    }

    public void setUpdateCheker(UpdateChecker updateCheker) {
        this.updateCheker = updateCheker;
    }

    public UpdateChecker getUpdateCheker() {
        return updateCheker;
    }

    public synchronized void setDs(StockDataFramed ds) {
        this.ds = ds;
    }

    public synchronized StockDataFramed getDs() {
        return ds;
    }

	public int getUserCounter() {
		return userCounter;
	}
	
	public int incUserCounter() {
		userCounter++;
        return userCounter;
	}
	
	/**
	 * Returns the count after decrementing, e.g. 1 becomes 0 when the last user leaves.
	 */
	public int decUserCounter() {
		 userCounter--;
	     return userCounter;		
	}
	
    @Override
    public String toString() {
        return "HistoricalInfo{" +
                "key=" + key +
                ", updater=" + updater +
                ", updateCheker=" + updateCheker +
                ", ds=" + ds +
                ", userCounter=" + userCounter +
                '}';
    }

	/**
	 * Each update is a double[] kept in arrival order until clearPendingUpdates. getPendingUpdates
	 * returns this same list, not a copy.
	 */
	public void addPendingUpdate(double[] pendingUpdate) {
		this.pendingUpdates.add(pendingUpdate);
	}

	public List getPendingUpdates() {
		return this.pendingUpdates;
	}

	public void clearPendingUpdates() {
		this.pendingUpdates.clear();
	}

	public void setRefPrice(double refPrice) {
		this.refPrice = refPrice;
	}

	public double getRefPrice() {
		return this.refPrice;
	}

	
	public void setMarketCalendar(MarketCalendar mkCalendar) {
		this.mkCal=mkCalendar;
		
	}

	public MarketCalendar getMarketCalendar() {
		return this.mkCal;
	}

	public List getListeners() {
		return listeners;
	}
	
}
