// Stand-in for com.sun.java.swing.plaf.windows.WindowsInternalFrameUI (Windows look and feel, only
// in the JDK on Windows): a plain subclass of the basic look and feel's UI, so that the UIs
// extending it work on any platform.
package com.sun.java.swing.plaf.windows;

import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Unlike the JDK's WindowsInternalFrameUI, which gives the frame a Windows title pane and border,
 * this one keeps the basic UI's title pane.
 */
public class WindowsInternalFrameUI extends BasicInternalFrameUI {

	public WindowsInternalFrameUI(JInternalFrame w) {
		super(w);
	}
}
