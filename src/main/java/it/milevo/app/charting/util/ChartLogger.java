/*
 * Adds the current thread's name to every logged message, then passes it on to the inherited
 * logger.
 */
package it.milevo.app.charting.util;

import it.milevo.util.logging.SimpleLogger;

public class ChartLogger extends SimpleLogger {


  @Override
  protected void log(byte severity, Object logApp, String message, Throwable throwable) {
    String thName = Thread.currentThread().getName();

    super.log(severity, logApp, " [ Th : " + thName + " ] " + message, throwable);
  }
}
