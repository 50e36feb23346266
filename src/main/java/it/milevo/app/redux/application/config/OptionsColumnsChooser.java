/*
 * Builds the two column lists of a column-chooser panel and writes the user's choice back into an
 * options table format. createLists fills the visible (target) list from the format's current
 * columns and the hidden (source) list from all its columns. Both lists admit only names
 * containing "1" or equal to "Call". Each list keeps two parallel sequences: display labels in its
 * DefaultListModel and internal names in internalItem, added together so they share indexes.
 * configureTableFormat reads the target list's internal names, so createLists must run first to
 * assign targetList.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.table.tableformat.OptionsTableFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;

public class OptionsColumnsChooser extends ColumnsChooser {
  public OptionsColumnsChooser(ConfigurationWindow cw, String tableFormatName, TableFormat tf, DataFormat df, String dfName) {
    super(cw, tableFormatName, tf, df, dfName);
  }

// end of OptionsColumnsChooser constructor definition

// -----------------------------------------------------------------------------------------------
// method createLists
// -----------------------------------------------------------------------------------------------
  protected JPanel createLists() {
    // All columns of the format, keyed by column name; the hidden list is filled from these keys.
    Hashtable column = tableFormat.getAllColumn();

//  Target List
    targetList = new DNDColumnsList(1, column.size());
    targetList.setFont(this.df);
    targetModel = new DefaultListModel();
    String itemName;
    String str;
    Vector targetItems = new Vector();

    if (tableFormat != null) {
      // Walks the currently shown columns in display order; "Price1" qualifies while "Price2" is
      // skipped, since it has no "1" and is not "Call".
      for (int i = 0; i < tableFormat.getColumnCount(); i++) {
        itemName = tableFormat.getColumn( i ).getColumnName();
        if (itemName != null &&
            ((itemName.indexOf("1") >= 0) || itemName.equals("Call"))) {
          if (itemName.equals("Call")) {
            // The Call column is shown as Type while its internal name stays Call, so the label
            // and the internalItem entry land at the same index.
            targetModel.addElement("Type");
            targetList.internalItem.addElement(itemName);
          }
          else {
            // Drops the last character: "Price1" becomes "Price", which keys the resource
            // "CC_Price" and is the name later passed to mergeConfigurations.
            itemName = itemName.substring(0, (itemName.length() - 1));
            // getResourceString gives null for a column without a label; its name is shown then.
            str = configurationWindow.getApplication().getResourceString("CC_" + itemName);
            targetModel.addElement(str != null ? str : itemName);
            targetList.internalItem.addElement(itemName);
          }
        }
      }
    }
    else {
      // Placeholder labels with no internalItem entries, so configureTableFormat would then pass
      // an empty name list.
      targetModel.addElement("Target Item1");
      targetModel.addElement("Target Item2");
      targetModel.addElement("Target Item3");
      targetModel.addElement("Target Item4");
    }
// end else

    JPanel targetPanel = getListPanel(targetList, configurationWindow.getApplication().getResourceString("VISIBLE_COL_LABEL"), targetModel);
    targetPanel.setBackground(this.bg);
    targetPanel.add("East", createButtonEastPanel());

// Source List
    sourceList = new DNDColumnsList(0, column.size() - 1);
    sourceList.setFont(this.df);
    sourceModel = new DefaultListModel();
    Vector sourceItems = new Vector();

    if (column != null) {
      // add all the columns that are not already in targetList
      for (Enumeration names = column.keys(); names.hasMoreElements(); ) {
        itemName = (String) names.nextElement();
        if ((itemName.indexOf("1") >= 0) || itemName.equals("Call")) {
          str = null;
          if (itemName.equals("Call")) {
            str = "Type";
          }
          else {
            itemName = itemName.substring(0, (itemName.length() - 1));
            // A missing resource here only leaves str null, and the stripped name is shown
            // instead.
            try {
              str = configurationWindow.getApplication().getResourceString("CC_" + itemName);
            }
            catch (MissingResourceException mre) {
              str = null;
            }
            if (str == null && itemName != null) { // the column does not have internationalization
              str = itemName;
            }
          }
          // Exclusion compares display labels, not names: a column whose label equals any visible
          // label, such as Type for Call, stays out of the hidden list.
          if (str != null && !targetModel.contains(str)) {
            sourceModel.addElement(str);
            sourceList.internalItem.addElement(itemName);
          }
        }
      }
    }
    else {
      sourceModel.addElement("Source Item1");
      sourceModel.addElement("Source Item2");
      sourceModel.addElement("Source Item3");
      sourceModel.addElement("Source Item4");
    }
// end else
    JPanel sourcePanel = getListPanel(sourceList, configurationWindow.getApplication().getResourceString("HIDDEN_COL_LABEL"), sourceModel);
    sourcePanel.setBackground(this.bg);

    sourcePanel.add("East", createCentralButtonPanel());

    // Hidden list sits on the left and visible list on the right, in one row with a 5-pixel bottom
    // inset.
    JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 5, 0));
    listPanel.setBackground(this.bg);
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
    listPanel.add(sourcePanel);
    listPanel.add(targetPanel);

    return listPanel;
  }

// end of createLists method definition

// -----------------------------------------------------------------------------------------------
// method configureTableFormat
// -----------------------------------------------------------------------------------------------
  protected void configureTableFormat() {
    Vector columnsNames = new Vector();
    String name;
    // Copies internal names, not labels, in the visible list's current order, so the order the
    // user arranged is what gets merged.
    for (int i = 0; i < targetList.internalItem.size(); i++) {
      name = (String) targetList.internalItem.get(i);
      columnsNames.add(name);
    }
    ( (OptionsTableFormat) tableFormat).mergeConfigurations(columnsNames, false);
    // Hands the updated format to the configuration window under its format name so it can apply
    // it.
    configurationWindow.configureTableFormat(tableFormatName, tableFormat);
  }

// end of configureTableFormat method definition

} // end of OptionsColumnsChooser class definition
