/*
 * Windows-look internal-frame UI whose title bar is a RoundInternalFrameTitlePane. createUI builds
 * one UI per frame, and getFrame exposes the frame it was made for.
 */
package it.milevo.app.redux.awt.ui;

import com.sun.java.swing.plaf.windows.WindowsInternalFrameUI;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;

public class QtInternalFrameUI extends WindowsInternalFrameUI{

    public QtInternalFrameUI(JInternalFrame w) {
        super(w);
    }

    public static ComponentUI createUI(JComponent b) {
           return new QtInternalFrameUI((JInternalFrame)b);
       }

    public JInternalFrame getFrame() {
        return frame;
    }

    /**
     * The pane is stored in the inherited titlePane field as well as returned.
     */
    public JComponent createNorthPane(JInternalFrame w) {
        titlePane = new RoundInternalFrameTitlePane(w);
        return titlePane;
    }
}
