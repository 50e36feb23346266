// Stand-in for com.sun.java.swing.plaf.windows.WindowsTextFieldUI (Windows look and feel, only in the JDK on
// Windows): a plain subclass of the basic look and feel's UI, so that the UIs extending it work on
// any platform.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Unlike the JDK's WindowsTextFieldUI, which installs a Windows caret, this one keeps the basic
 * UI's caret.
 */
public class WindowsTextFieldUI extends BasicTextFieldUI {
}
