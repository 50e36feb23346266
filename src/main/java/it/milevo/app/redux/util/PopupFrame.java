/*
 * Shows read-only styled text in a window. A JTextPane sits inside a borderless scroll pane whose
 * vertical bar uses the gradient UI in the background colour. Closing only hides the frame, so
 * callers reuse it through setText, and a PopupListener can be attached to the text pane.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.plaf.ScrollBarUI;

public class PopupFrame extends JFrame {

  protected JTextPane popupTextPane;

  public PopupFrame(Image icon, Color bg, Color fg, Font f) {
    setIconImage(icon);
    // Must run before the scroll pane is built, since the scroll pane wraps popupTextPane; an
    // override must assign that field.
    createTextPane(bg, fg, f);
    JScrollPane popupScrollPane = new JScrollPane(popupTextPane);
    popupScrollPane.setPreferredSize(new Dimension(200, 200));
    popupScrollPane.setMinimumSize(new Dimension(10, 10));
    popupScrollPane.setBorder(BorderFactory.createEmptyBorder());
    popupScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(popupScrollPane.getVerticalScrollBar(), bg));
    getContentPane().add(popupScrollPane);
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
  }

  protected void createTextPane(Color bg, Color fg, Font f) {
    popupTextPane = new JTextPane();
    popupTextPane.setBackground(bg);
    popupTextPane.setForeground(fg);
    popupTextPane.setText("");
    popupTextPane.setFont(f);
    popupTextPane.setEditable(false);
  }

  public void setText(String text, Color bg) {
    popupTextPane.setText(text);
    // A null colour keeps the current background.
    if (bg != null) {
        popupTextPane.setBackground(bg);
    }
    // Moving the caret to the start scrolls the view back to the top for the new text.
    popupTextPane.setCaretPosition(0);
  }

  public void addPopupMouseListener(PopupListener listener) {
    popupTextPane.addMouseListener(listener);
  }

  public JTextPane getTextPane() {
      return popupTextPane;
  }
}
