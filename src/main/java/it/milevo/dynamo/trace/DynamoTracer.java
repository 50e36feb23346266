package it.milevo.dynamo.trace;

import atg.nucleus.GenericService;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.trace.TracerI;

/*
 * <p>
 * A class that implements the TracerI interface for the ATG
 * foundation development framework.
 * </p>
 *
 * @see TracerI
 *
 */
public class DynamoTracer implements TracerI {
  /**
   * Levels are spaced by 100 and ordered FLOW < DEBUG < INFO < ERROR. There is no warning level.
   */
  static public final int ERROR = 400;
  static public final int INFO = 300;
  static public final int DEBUG = 200;
  static public final int FLOW = 100;

  /**
   * service supplies both the enablement checks and the target passed to MilevoLog, so it must not
   * be null.
   */
  protected GenericService service; // the ATG GenericService controlling logging

  // Parametri di controllo runtime
  protected boolean showMessages = true;
  protected boolean showExceptions = true;

  /*
   * Class constructor
   *
   */
  public DynamoTracer(GenericService service) {
    this(service, Boolean.TRUE, Boolean.TRUE);
  }

  /*
   * Class constructor
   *
   * @param showMessages show messages?
   * @param showExceptions show exceptions?
   *
   */
  public DynamoTracer(GenericService service, Boolean showMessages, Boolean showExceptions) {
    this.service = service;
    // Both arguments are unboxed with booleanValue, so a null argument throws
    // NullPointerException.
    setShowMessages(showMessages);
    setShowExceptions(showExceptions);
  }

  /*
   * Set whether messages should be shown or not
   *
   */
  public void setShowMessages(Boolean newShowMessages) {
    showMessages = newShowMessages.booleanValue();
  }

  /*
   * Get whether messages should be shown or not
   *
   */
  public Boolean getShowMessages() {
    // Returns the shared Boolean constants rather than new instances.
    return showMessages ? Boolean.TRUE : Boolean.FALSE;
  }

  /*
   * Set whether exceptions should be shown or not
   *
   */
  public void setShowExceptions(Boolean newShowExceptions) {
    showExceptions = newShowExceptions.booleanValue();
  }

  /*
   * Get whether exceptions should be shown or not
   *
   */
  public Boolean getShowExceptions() {
    return showExceptions ? Boolean.TRUE : Boolean.FALSE;
  }

  /*
   * logs a message with a flow level severity.
   *
   */
  public void flow() {
    flow((String) null);
  }

  /*
   * Logs a message with flow level severity.
   *
   * @param msg message
   */
  public void flow(String msg) {
    emit(msg, FLOW);
  }

  /*
   * logs an exception with flow level severity.
   *
   * @param exception exception
   */
  public void flow(Throwable exception) {
    flow(null, exception);
  }

  /*
   * logs an exception with flow level severity.
   *
   * @param msg message
   * @param exception exception
   */
  public void flow(String msg, Throwable exception) {
    emit(msg, exception, FLOW);
  }

  /*
   * logs a message with debug level severity.
   *
   */
  public void debug() {
    debug((String) null);
  }

  /*
   * logs a message with debug level severity.
   *
   * @param msg message
   */
  public void debug(String msg) {
    emit(msg, DEBUG);
  }

  /*
   * logs an exception with debug level severity.
   *
   * @param exception exception
   */
  public void debug(Throwable exception) {
    debug(null, exception);
  }

  /*
   * logs an exception with debug level severity.
   *
   * @param msg message
   * @param exception exception
   */
  public void debug(String msg, Throwable exception) {
    emit(msg, exception, DEBUG);
  }

  /*
   * logs a message with info level severity.
   *
   */
  public void info() {
    info((String) null);
  }

  /*
   * logs a message with info level severity.
   *
   * @param msg message
   */
  public void info(String msg) {
    emit(msg, INFO);
  }

  /*
   * logs an exception with info level severity.
   *
   * @param exception exception
   */
  public void info(Throwable exception) {
    info(null, exception);
  }

  /*
   * logs an exception with info level severity.
   *
   * @param msg message
   * @param exception exception
   */
  public void info(String msg, Throwable exception) {
    emit(msg, exception, INFO);
  }

  /*
   * logs an error message.
   *
   */
  public void error() {
    error((String) null);
  }

  /*
   * logs an error message.
   *
   * @param msg message
   */
  public void error(String msg) {
    emit(msg, ERROR);
  }

  /*
   * logs an exception with error level severity.
   *
   * @param exception exception
   */
  public void error(Throwable exception) {
    error(null, exception);
  }

  /*
   * logs an exception with error level severity.
   *
   * @param msg message
   * @param e exception
   */
  public void error(String msg, Throwable e) {
    emit(msg, e, ERROR);
  }

  /*
   * logs a message using default severity (INFO).
   *
   */
  public void emit() {
    // Default severities are INFO for plain messages and ERROR for exceptions.
    info();
  }

  /*
   * logs a message using default severity (INFO).
   *
   * @param msg message
   */
  public void emit(String msg) {
    info(msg);
  }

  /*
   * logs an exception using default severity (ERROR).
   *
   * @param exception exception
   */
  public void emit(Throwable exception) {
    error(exception);
  }

  /*
   * logs an exception using default severity (ERROR).
   *
   * @param msg message
   * @param e exception
   */
  public void emit(String msg, Throwable e) {
    error(msg, e);
  }

  /*
   * logs a message
   *
   * @param msg message
   * @param sev severity
   * show messages depending on severity
   */
  public void emit(String msg, int sev) {
    // Both showMessages and the service's own flag must allow the severity. Any other severity
    // value matches no case, so nothing is logged.
    if (showMessages && isSeverityEnabled(sev)) {
      switch (sev) {
      // FLOW has no ATG counterpart and is written at debug level.
      case FLOW:
        MilevoLog.logDebug(service, msg);
        break;
      case DEBUG:
        MilevoLog.logDebug(service, msg);
        break;
      case INFO:
        MilevoLog.logInfo(service, msg);
        break;
      case ERROR:
        MilevoLog.logError(service, msg);
        break;
      }
    }
  }

  /*
   * logs an exception
   *
   * @param exception exception
   * @param sev severity
   * show messages depending on severity
   */
  public void emit(Throwable exception, int sev) {
    emit(null, exception, sev);
  }

  /*
   * logs an exception
   *
   * @param msg message
   * @param exception exception
   * @param sev severity
   * show messages depending on severity
   */
  public void emit(String msg, Throwable exception, int sev) {
    // Check if enabled
    if (isSeverityEnabled(sev))
      // Log message
      switch (sev) {
      // On this path only the severity is checked. The optional message and the stack trace become
      // two separate entries, message first.
      case FLOW:
        if (msg != null)
          MilevoLog.logDebug(service, msg);
        // A null exception is passed on to MilevoLog as a null message.
        MilevoLog.logDebug(service, exception);
        break;
      case DEBUG:
        if (msg != null)
          MilevoLog.logDebug(service, msg);
        MilevoLog.logDebug(service, exception);
        break;
      case INFO:
        if (msg != null)
          MilevoLog.logInfo(service, msg);
        MilevoLog.logInfo(service, exception);
        break;
      case ERROR:
        if (msg != null)
          MilevoLog.logError(service, msg);
        MilevoLog.logError(service, exception);
        break;
      }
  }

  /*
   * determines if the flow level severity is enabled
   *
   */
  public boolean isFlowEnabled() {
    // Flow and debug share the service's isLoggingDebug flag, so they cannot be enabled
    // separately.
    return service.isLoggingDebug();
  }

  /*
   * determines if the debug level severity is enabled
   *
   */
  public boolean isDebugEnabled() {
    return service.isLoggingDebug();
  }

  /*
   * determines if the info level severity is enabled
   *
   */
  public boolean isInfoEnabled() {
    return service.isLoggingInfo();
  }

  /*
   * determines if the error level severity is enabled
   *
   */
  public boolean isErrorEnabled() {
    return (service.isLoggingError());
  }

  /*
   * determines if the given severity is enabled
   *
   * @param severity severity
   */
  public boolean isSeverityEnabled(int severity) {
    // Each check reads the service's current flags on every call, without caching.
    return ((severity == ERROR && isErrorEnabled()) || (severity == INFO && isInfoEnabled())
        || (severity == DEBUG && isDebugEnabled()) || (severity == FLOW && isFlowEnabled()));
  }
}
