package it.milevo.app.redux.awt.ui;

import it.milevo.app.redux.awt.MyBasicSplitPaneDivider;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * createUI gives each split pane its own instance.
 */
public class MyBasicSplitPaneUI extends BasicSplitPaneUI{

    public MyBasicSplitPaneUI() {
    }

  /**
    * Creates a new MyBasicSplitPaneUI instance
    *
    * @param x a <code>JComponent</code> value
    * @return a <code>ComponentUI</code> value
    */
   public static ComponentUI createUI(JComponent x) {
     return new MyBasicSplitPaneUI();
   }
	
	/**
	 * The base UI installs whatever divider this returns.
	 */
	public BasicSplitPaneDivider createDefaultDivider () {
        return new MyBasicSplitPaneDivider (this);
    }

}
