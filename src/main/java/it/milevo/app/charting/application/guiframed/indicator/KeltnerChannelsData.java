/*
 * Holds the intermediate Keltner Channels values kept between computations: three double arrays
 * and two SMAData values. A data set creates it with null values and hands it to each computation.
 */
package it.milevo.app.charting.application.guiframed.indicator;

/**
 * Defines a KC data structure for the intermediate indicator values.
 *
 */
public class KeltnerChannelsData {
    /**
     * Package-private, so classes in this package can read or replace these fields without the
     * accessors.
     */
    double[] lastRes, lastAP, lastMm;
    SMAData lastBMA, lastMMA;

    /**
     * Only lastRes is set here; the other four fields stay null until their setters run.
     */
    public KeltnerChannelsData(double[] lastRes) {
        this.lastRes = lastRes;
    }

    public double[] getLastRes() {
  		return lastRes;
  	}

  	public double[] getLastAP() {
  		return lastAP;
  	}

  	public double[] getLastMm() {
  		return lastMm;
  	}

  	public SMAData getLastBMA() {
  		return lastBMA;
  	}

  	public SMAData getLastMMA() {
  		return lastMMA;
  	}

  	public void setLastRes(double[] lastRes) {
  		this.lastRes = lastRes;
  	}

  	public void setLastAP(double[] lastAP) {
  		this.lastAP = lastAP;
  	}

  	public void setLastMm(double[] lastMm) {
  		this.lastMm = lastMm;
  	}

  	public void setLastBMA(SMAData lastBMA) {
  		this.lastBMA = lastBMA;
  	}

  	public void setLastMMA(SMAData lastMMA) {
  		this.lastMMA = lastMMA;
  	}

    /**
     * Clears this structure.
     */
    public void clear() {
        // After this, every getter returns null until new values are set.
        lastRes = null;
        lastAP = null;
        lastMm = null;
        lastBMA = null;
        lastMMA = null;
    }
}
