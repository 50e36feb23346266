/*
 * Serializable holder of one trading workspace entry: a raw map of workspace data, a frequency, an
 * instrument id and a forex flag, set through the full constructor or the setters.
 */
package it.milevo.app.redux.application.bean;

import java.io.Serializable;
import java.util.HashMap;

public class ITtradingInfo implements Serializable
{
  private HashMap workspace;
  private int frequency;
  private String instrumentId;
  private boolean isForex;

  public ITtradingInfo()
  {
  }

  /**
   * Keeps the caller's map itself, so later edits to it show through getWorkspace; the no-argument
   * form leaves null, 0 and false.
   */
  public ITtradingInfo( final HashMap workspace, final int frequency, final String instrumentId, final boolean isForex )
  {
    this.workspace    = workspace;
    this.frequency    = frequency;
    this.instrumentId = instrumentId;
    this.isForex      = isForex;
  }

  public HashMap getWorkspace()
  {
    return workspace;
  }

  public void setWorkspace( final HashMap workspace )
  {
    this.workspace = workspace;
  }

  public int getFrequency()
  {
    return frequency;
  }

  public void setFrequency( final int frequency )
  {
    this.frequency = frequency;
  }

  public String getInstrumentId()
  {
    return instrumentId;
  }

  public void setInstrumentId( final String instrumentId )
  {
    this.instrumentId = instrumentId;
  }

  public boolean isForex()
  {
    return isForex;
  }

  public void setForex( final boolean isForex )
  {
    this.isForex = isForex;
  }
}
