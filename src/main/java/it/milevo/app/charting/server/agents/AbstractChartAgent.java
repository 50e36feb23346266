/*
 * Base for chart agents that look up an instrument's StockInfos through a relational view. The
 * view and subview names come from their setters, and setRelationalViewManager hands the manager
 * on to the RelationalViewUtil helper, so all three must be configured before getStockInfos is
 * called. getStockInfos queries with the instrument id as the only key and returns the first entry
 * found, or null when there is none.
 */
package it.milevo.app.charting.server.agents;

import atg.rview.RelationalViewManager;

import it.milevo.app.charting.data.StockInfos;
import it.milevo.db.app.RelationalViewUtil;
import it.milevo.util.IWException;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

public abstract class AbstractChartAgent implements ChartAgent {
  protected RelationalViewUtil rvwUtil = new RelationalViewUtil();

  protected RelationalViewManager relationalViewManager;

  protected Logger log = LoggingService.getDefaultLogger();

  protected String viewInfoName;
  protected  String subViewInfoName;


  public StockInfos getStockInfos(String instrumentId) throws IWException {
    try {
      log.logDebug(this, "!!!!! AbstractChartAgent.getStockInfos viewInfoName = "+viewInfoName+" subViewInfoName = "+subViewInfoName+" instrumentId = "+instrumentId);
      // The instrument id is the sole lookup parameter for the configured view and subview.
      Object[] entries = rvwUtil.getEntries(viewInfoName, subViewInfoName, new String[] {instrumentId});
      if (entries.length == 0) {
        if (log.isLoggingWarning()) {
          log.logWarning(this, "relational view didn't return data for view : view "+viewInfoName +" subview "+ subViewInfoName + " instrumentId " + instrumentId);
        }
        // No matching entry yields null rather than an exception, so callers must check for it.
        return null;
      } else {
        // Only the first entry is used and any further ones are ignored; a failed cast is caught
        // below.
        return (StockInfos)entries[0];
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any exception, including a ClassCastException from the cast above, is printed and wrapped
      // in an IWException with code 333103.
      throw new IWException("An error occurred while retrieving StockInfos object", 333103, e);
    }
  }


  public RelationalViewManager getRelationalViewManager() {
    return relationalViewManager;
  }

  public void setRelationalViewManager(RelationalViewManager relationalViewManager) {
    this.relationalViewManager = relationalViewManager;
    // Keeps the helper in step with the field; assigning the field any other way would leave
    // rvwUtil with the old manager.
    rvwUtil.setRelationalViewManager(this.relationalViewManager);
  }

  public void setViewInfoName(String viewInfoName) {
    this.viewInfoName = viewInfoName;
  }

  public String getViewInfoName() {
    return viewInfoName;
  }

  public void setSubViewInfoName(String subViewInfoName) {
    this.subViewInfoName = subViewInfoName;
  }

  public String getSubViewInfoName() {
    return subViewInfoName;
  }
}
