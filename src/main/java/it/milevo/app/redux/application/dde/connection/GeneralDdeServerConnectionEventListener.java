/*
 * Runs a listener for DDE server connection events that only logs each lifecycle event through the
 * shared default logger, at debug level. Three flags decide which levels this listener passes on.
 * Debug starts off, so by default the handlers write nothing except the stack trace printed by
 * onException.
 */
package it.milevo.app.redux.application.dde.connection;

import com.neva.DdeServerConnectionEvent;
import com.neva.DdeServerConnectionEventListener;
import com.neva.DdeServerConnectionRejectedException;

import it.milevo.util.logging.LoggingService;

public class GeneralDdeServerConnectionEventListener implements DdeServerConnectionEventListener {

  /**
   * Kept only for the getter and setter; the handlers log the service name carried by the event
   * instead.
   */
  protected String serviceName;

  public String getServiceName() {
    return serviceName;
  }

  public void setServiceName(String IN_serviceName) {
    serviceName = IN_serviceName;
  }

  public GeneralDdeServerConnectionEventListener(String IN_serviceName)
      throws Exception {

    serviceName = IN_serviceName;

  }

  /**
   * Leaves serviceName null until setServiceName is called.
   */
  public GeneralDdeServerConnectionEventListener() {
  }

  /**
   * Never throws the rejection exception, so every connection is accepted and only logged.
   */
  public void onConnect(DdeServerConnectionEvent event)
      throws DdeServerConnectionRejectedException {
    this.internalLogDebug("Service " + event.getService()
        + " - Evento onConnect- Topic " + event.getTopic());
  }

  public void onConnectConfirm(DdeServerConnectionEvent event) {
    this.internalLogDebug("Service " + event.getService()
        + " - Evento onConnectConfirm- Topic " + event.getTopic());
  }

  public void onDisconnect(DdeServerConnectionEvent event) {
    this.internalLogDebug("Service " + event.getService()
        + " - Evento onDisconnect- Topic " + event.getTopic());
  }

  public void onException(DdeServerConnectionEvent event) {
    this.internalLogDebug("Service " + event.getService()
        + " - Evento onException- Topic " + event.getTopic());
    // Printed to standard error whatever the logging flags say.
    event.getLastException().printStackTrace();
  }

  public void onRegister(DdeServerConnectionEvent event) {
    this.internalLogDebug("onRegister - Service " + event.getService()
        + "- Topic " + event.getTopic());
  }

  public void onUnregister(DdeServerConnectionEvent event) {
    this.internalLogDebug("onUnregister - Service " + event.getService()
        + "- Topic " + event.getTopic());
  }

  /**
   * Debug is off by default, so every event handler above is silent until setLoggingDebug(true) is
   * called.
   */
  protected boolean loggingDebug = false;
  protected boolean loggingError = true;
  protected boolean loggingWarning = true;

  
  public boolean isLoggingWarning() {
    return loggingWarning;
  }

  public void setLoggingWarning( boolean value) {
    this.loggingWarning = value;
  }
  
  public boolean isLoggingDebug() {
    return loggingDebug;
  }

  public void setLoggingDebug(boolean value) {
    this.loggingDebug = value;
  }
  
  public boolean isLoggingError() {
    return loggingError;
  }

  public void setLoggingError(boolean value) {
    this.loggingError = value;
  }
  
  /** 
   * check and invoke service logging
   */
  public void internalLogDebug(String IN_value) {
    // Both this listener's flag and the default logger's own debug level must be on; if either is
    // off, the message is dropped.
    if( this.isLoggingDebug() 
      && LoggingService.getDefaultLogger().isLoggingDebug()) {
      LoggingService.getDefaultLogger().logDebug(this, IN_value);
    }
  }

  /** 
   * check and invoke service logging
   */
  public void internalLogError(String IN_value) {
    // Same two-level check as internalLogDebug, applied to the error level.
    if( this.isLoggingError()  
      && LoggingService.getDefaultLogger().isLoggingError()) {
      LoggingService.getDefaultLogger().logError(this, IN_value);
    }
  }

    /** 
   * check and invoke service logging
   */
  public void internalLogWarning(String IN_value) {
    // Same two-level check, applied to the warning level.
    if( this.isLoggingWarning()  
      && LoggingService.getDefaultLogger().isLoggingWarning()) {
      LoggingService.getDefaultLogger().logWarning(this, IN_value);
    }
  }

}
