/*
 * Ticker settings for news, always named by the constant News, with a count of news items that can
 * be set as an int or as a decimal string.
 */
package it.milevo.app.redux.application.bean;

public class IWTickerInfoNews extends IWTickerInfo
{
  public static String NEWS_FIELD = "News";
  protected int numeroNews;

  public int getNumeroNews() {
    return numeroNews;
  }
  public void setNumeroNews( int numeroNews ) {
    this.numeroNews = numeroNews;
  }

  public void setNumeroNews( String numeroNews ) {
    this.numeroNews = Integer.parseInt( numeroNews );
  }

  @Override
  public String getReferenceName() {
    return NEWS_FIELD;
  }

}
