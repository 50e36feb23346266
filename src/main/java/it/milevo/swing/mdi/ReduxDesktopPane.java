/*
 * Stacks every internal frame of the desktop in one full-width column, giving each frame an equal
 * share of the visible height.
 */
package it.milevo.swing.mdi;

import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

public class ReduxDesktopPane extends MDIDesktopPane {
    // Methods
    /**
     * Overridden tile method which lists frames vertically
     */
    public void tileFrames() {
        int y = 0, frameHeight;
        JInternalFrame allframes[] = getAllFrames();

        JScrollPane scrollPane = getScrollPane();

        // Math.max(1, ...) stops an empty desktop from dividing by zero. With a 600-pixel viewport
        // and 3 frames, each frame gets 200 pixels, and integer division leaves any remainder
        // unused at the bottom.
        if (scrollPane == null)
            frameHeight = getBounds().height / Math.max(1, allframes.length);
        else
            frameHeight = scrollPane.getSize().height / Math.max(1, allframes.length);

        for (int i = 0; i < allframes.length; i++) {
            try {
                // Maximized frames are restored first. If the change is vetoed, the frame is still
                // sized and moved.
                if (allframes[i].isMaximum()) {
                    allframes[i].setMaximum (false);
                }
            } catch (PropertyVetoException e) {}

            // Non-resizable frames keep their size but are still placed at y, which advances by
            // frameHeight either way.
            if (scrollPane == null && allframes[i].isResizable())
                allframes[i].setSize (getBounds().width, frameHeight);
            else if (allframes[i].isResizable())
                allframes[i].setSize (scrollPane.getSize().width, frameHeight);

            allframes[i].setLocation (0, y);
            y += frameHeight;
        }

        manager.setNormalSize();
    }
}
