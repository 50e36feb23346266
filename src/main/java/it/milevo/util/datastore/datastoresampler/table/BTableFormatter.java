/*
 * Builds a GridBagLayout panel that holds a 10-row List and a red Panel on a black background;
 * main puts it in a Frame, packs it and shows it. init must run before the container is added,
 * because it creates and lays out the children.
 */
package it.milevo.util.datastore.datastoresampler.table;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.Panel;

/**
 *
 * <p>
 * Title: BTable (Better Table)
 *
 */
public class BTableFormatter extends Container {

  List columnsList;
  public void init() {
    this.setBackground(Color.black);
    GridBagLayout mainLayout = new GridBagLayout();
    GridBagConstraints colsListConstraints = new GridBagConstraints();
    GridBagConstraints colsDefsPanelConstraints = new GridBagConstraints();
    // Only gridx is set for the list and only gridy for the panel, so each keeps
    // GridBagConstraints.RELATIVE for its other coordinate.
    colsListConstraints.gridx = 0;
    colsDefsPanelConstraints.gridy = 0;
    colsListConstraints.weightx = 0;
    colsListConstraints.weighty = 0;

    Panel colsDefsPanel = new Panel();
    colsDefsPanel.setSize(400,200);
    colsDefsPanel.setBackground(Color.red);

    columnsList = new List(10);
    columnsList.add("BAUUU");

    setLayout(mainLayout);
    mainLayout.setConstraints(columnsList, colsListConstraints);
    mainLayout.setConstraints(colsDefsPanel, colsDefsPanelConstraints);
    add(columnsList, colsListConstraints);
    add(colsDefsPanel, colsDefsPanelConstraints);

    doLayout();
  }

  public static void main(String[] args) {
    BTableFormatter tableF = new BTableFormatter();
    tableF.init();
    Frame frame = new Frame("BTable Formatter");
    frame.add(tableF);
    frame.pack();
    frame.doLayout();
    frame.show();
  }
}
