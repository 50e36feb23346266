/*
 * Gives chart panels a shared way to build a non-floatable tool bar whose buttons come from
 * actions supplied by the subclass.
 */
package it.milevo.app.charting.application.gui;

import java.awt.Container;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Base panel of the charts: a subclass builds its content in init and its tool bar through
 * createToolBar, filling it in populateToolBar with buttons made by addAction.
 */
public abstract class AbstractChartExample extends JPanel {

  /**
   * Called by the subclass before it builds its content into the container; the base panel has
   * nothing to set up.
   */
  public void init(Container container) {
  }

  /**
   * A non floatable tool bar filled by populateToolBar.
   */
  protected JToolBar createToolBar() {
    JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);
    // populateToolBar runs inside createToolBar, so a subclass only overrides it and gets its
    // buttons in every tool bar it creates.
    populateToolBar(toolbar);
    return toolbar;
  }

  /**
   * Adds the buttons of the chart to the tool bar; the base panel adds none.
   */
  protected void populateToolBar(JToolBar toolbar) {
  }

  /**
   * Adds a button performing the action, showing only its icon when it has one.
   */
  protected JButton addAction(JToolBar toolbar, Action action) {
    JButton button = toolbar.add(action);
    if (action.getValue(Action.SMALL_ICON) != null)
      button.setHideActionText(true);
    return button;
  }
}
