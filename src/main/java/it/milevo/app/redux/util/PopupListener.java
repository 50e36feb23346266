/*
 * Shows a popup menu at the pointer when the right mouse button is released over a component.
 */
package it.milevo.app.redux.util;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class PopupListener extends MouseAdapter {

  protected JPopupMenu popup;

  public PopupListener(JPopupMenu popup) {
    this.popup = popup;
  }

  /**
   * An empty override, so pressing the button shows nothing.
   */
  public void mousePressed(MouseEvent e) {
    // the popup is shown on release only
  }

  public void mouseReleased(MouseEvent e) {
    maybeShowPopup(e);
  }

  private void maybeShowPopup(MouseEvent e) {
    // right button check instead of isPopupTrigger()
    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
      // Coordinates are relative to the component that fired the event.
      popup.show(e.getComponent(),
                 e.getX(), e.getY());
    }

  }
}
