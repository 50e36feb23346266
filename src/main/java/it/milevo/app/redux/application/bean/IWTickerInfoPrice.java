/*
 * Ticker settings named by a watchlist string, which either setter assigns and which stays null
 * until set.
 */
package it.milevo.app.redux.application.bean;

public class IWTickerInfoPrice extends IWTickerInfo
{
  protected String watchlist;

  public void setWatchlistName( String watchlist )
  {
    this.watchlist = watchlist;
  }

  @Override
  public String getReferenceName()
  {
    return watchlist;
  }

  public void setWatchlist( String watchlist )
  {
    this.watchlist = watchlist;
  }
}
