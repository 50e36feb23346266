/*
 * Shows read-only HTML in a window, laid out like PopupFrame but always with a white text
 * background. When a hyperlink is clicked, the frame first tries JNLPUtil.showURL. If that returns
 * false, it calls BrowserLauncher, and on failure it shows an error dialog through the application
 * and logs the error.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ScrollBarUI;

public class PopupHtmlFrame extends JFrame {

  protected JEditorPane popupTextPane;
  protected Application application;

  public PopupHtmlFrame(Application application, Image icon, Color bg, Color fg, Font f) {
    this.application=application;
    setIconImage(icon);
    // Only the foreground and font go to the pane; bg is used for the scroll bar alone.
    createTextPane(fg, f);
    JScrollPane popupScrollPane = new JScrollPane(popupTextPane);
    popupScrollPane.setPreferredSize(new Dimension(200, 200));
    popupScrollPane.setMinimumSize(new Dimension(10, 10));
    popupScrollPane.setBorder(BorderFactory.createEmptyBorder());
    popupScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(popupScrollPane.getVerticalScrollBar(), bg));
    getContentPane().add(popupScrollPane);
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
  }

  protected void createTextPane(Color fg, Font f) {
    popupTextPane = new JTextPane();
    popupTextPane.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks act, not the pointer entering or leaving a link.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          URL url=e.getURL();
          // A false result means JNLP could not show the URL, so the system browser is tried next.
          if (!JNLPUtil.showURL(url)) {
            try {
              BrowserLauncher.openURL(url.toString());
            }catch(Exception ioe) {
              application.showMessageDialog("Impossibile avviare il browser: \n"+url.toString(), "Errore!");
              LoggingService.getDefaultLogger().logError(this,ioe);
            }
          }
        }
      }
    });
    // Set before any setText so that text is parsed as HTML.
    popupTextPane.setContentType("text/html");
    // the text pane always has a white background; bg is only used for the scroll bar
    popupTextPane.setBackground(Color.WHITE);
    popupTextPane.setForeground(fg);
    popupTextPane.setText("");
    popupTextPane.setFont(f);
    popupTextPane.setEditable(false);
  }

  public void setText(String text) {
    popupTextPane.setText(text);
    // Resets the background to white on every call, undoing any colour set through getTextPane.
    popupTextPane.setBackground(Color.WHITE);
    // Scrolls back to the top for the new content.
    popupTextPane.setCaretPosition(0);
  }

  public void addPopupMouseListener(PopupListener listener) {
    popupTextPane.addMouseListener(listener);
  }

  public JEditorPane getTextPane() {
    return popupTextPane;
  }
}
