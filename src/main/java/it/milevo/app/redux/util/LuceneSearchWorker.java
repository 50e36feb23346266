/*
 * Executes quick searches for the request consumer. Each request is a String array whose first two
 * elements go to the stock anag manager's quickAnagSearch. The resulting rows then replace the
 * list tooltip's entries, and isSearched asks the same manager whether that pair was already
 * searched.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.ListTooltip;

public class LuceneSearchWorker implements RequestWorker {
  
  Application application;
  ListTooltip listTooltip;
 
  public LuceneSearchWorker(Application appl, ListTooltip list) {
    application = appl;
    listTooltip = list;
  }

  /**
   * Synchronized, so tooltip updates from overlapping calls cannot interleave.
   */
  public synchronized void doSomething(Object r) {
    String[] request =(String[]) r;
    System.currentTimeMillis();
    String[][] result = 
      application.getStockAnagManager().quickAnagSearch(request[0], request[1]);
    listTooltip.addTextsAndRemove(result);

  }
  
  public boolean isSearched(Object r) {
    String[] request =(String[]) r;
    return application.getStockAnagManager().isSearched(request[0], request[1]);
  }

}
