/*
 * Adds nothing to RollOverWindow; it passes the application and the position id straight to the
 * superclass.
 */
package it.milevo.app.redux.application;

public class RollOverPositionWindow extends it.milevo.app.redux.application.RollOverWindow {
  public RollOverPositionWindow(it.milevo.app.redux.application.Application application, Number oldPositionIdToRollOver) {
    super(application, oldPositionIdToRollOver);
  }
}
