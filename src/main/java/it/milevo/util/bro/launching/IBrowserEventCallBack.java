/*
 * Receives browser event ids with the process, application name and arguments of one open attempt.
 */
package it.milevo.util.bro.launching;

public interface IBrowserEventCallBack {

  public void fireBrowserEvent(int browserEventId, int openAttemptId, Process process, String applicationName,
      String cmdLineArgs);

  /**
   * Identifies the browser event source
   */
  public int getOpenAttemptId();
}
