/*
 * Mutable holder for the last results of a pattern computation: five double arrays and one
 * SMAData, each read and written through plain getters and setters.
 */
package it.milevo.app.charting.application.guiframed.indicator;

/**
 * Utility class for data used by pattern computation
 */

public class PatternData {

  double[] lastRes;
  double[] lastLUN;
  double[] lastCOR;
  double[] lastLS;
  double[] lastUS;
  SMAData lastSMA;
	
  /**
   * Only lastRes is filled here; the other fields stay null until their setters are called.
   */
  public PatternData(double[] res) {
    this.lastRes = res;
  }
	
  /**
   * @return the lastRes
   */
  public double[] getLastRes() {
    return lastRes;
  }
	
  public double[] getLastLUN() {
    return lastLUN;
  }
	
  public SMAData getLastSMA() {
    return lastSMA;
  }
	
  /**
   * Setters keep the reference they are given, so later writes to that array are seen through the
   * getter.
   */
  public void setLastRes(double[] lastRes) {
    this.lastRes = lastRes;
  }
	
  public void setLastLUN(double[] lastLUN) {
    this.lastLUN = lastLUN;
  }
	
  public void setLastSMA(SMAData lastSMA) {
    this.lastSMA = lastSMA;
  }
	
  /**
   * Sets every field, lastRes included, back to null.
   */
  public void clear() {
    lastRes = null;
    lastLUN = null;
    lastCOR = null;
    lastLS = null;
    lastUS = null;
    lastSMA = null;
  }

  public double[] getLastCOR() {
    return lastCOR;
  }

  public void setLastCOR(double[] lastCOR) {
    this.lastCOR = lastCOR;
  }

  public double[] getLastLS() {
    return lastLS;
  }

  public void setLastLS(double[] lastLS) {
    this.lastLS = lastLS;
  }

  public double[] getLastUS() {
    return lastUS;
  }

  public void setLastUS(double[] lastUS) {
    this.lastUS = lastUS;
  }
	
}
