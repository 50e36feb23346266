/*
 * Variant of QtInternalFrameUI that installs a RoundInternalFrameTitlePaneKid title bar. createUI
 * is redeclared because a static factory is not overridden, so the parent's version would build
 * the parent type.
 */
package it.milevo.app.redux.awt.ui;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;

public class QtInternalFrameUIKid extends QtInternalFrameUI{

    public QtInternalFrameUIKid(JInternalFrame w) {
        super(w);
    }

   public static ComponentUI createUI(JComponent b) {
           return new QtInternalFrameUIKid((JInternalFrame)b);
       }

   public JInternalFrame getFrame() {
       return frame;
   }

    public JComponent createNorthPane(JInternalFrame w) {
    titlePane = new RoundInternalFrameTitlePaneKid(w);
    return titlePane;
    }
}
