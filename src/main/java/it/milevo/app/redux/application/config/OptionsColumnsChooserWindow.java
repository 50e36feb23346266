/*
 * Builds the two column lists of a standalone column-chooser window, plus a sort checkbox, and
 * applies the choice to an options table format. createLists fills the visible (target) list from
 * the format's current columns and the hidden (source) list from all its columns. Both lists admit
 * only names containing "1" or equal to "Call", with display labels in each list model and
 * internal names kept at matching indexes in internalItem. configureTableFormat saves the checkbox
 * state to the user setup, writes that setup, merges the visible names with the flag, and then
 * asks the application to apply the format. createLists must run before configureTableFormat,
 * since it creates targetList and ColumnsCb.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.table.tableformat.OptionsTableFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class OptionsColumnsChooserWindow
    extends ColumnsChooserWindow {

  /**
   * Created in createLists from the saved user setup and read back in configureTableFormat, where
   * its state is saved and passed to mergeConfigurations.
   */
  protected JCheckBox ColumnsCb;
  protected Font bold;

// Constructor definition
  public OptionsColumnsChooserWindow(Application application, String windowName, String tableFormatName, TableFormat tf, DataFormat df, String dfName) {
    super(application, windowName, tableFormatName, tf, df, dfName);
  }

// end of OptionsColumnsChooserWindow constructor definition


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
      // Walks the shown columns in display order; "Bid1" qualifies while "Bid2" is skipped.
      for (int i = 0; i < tableFormat.getColumnCount(); i++) {
        itemName = tableFormat.getColumn( i ).getColumnName();
        if (itemName != null &&
            ((itemName.indexOf("1") >= 0) || itemName.equals("Call"))) {
          if (itemName.equals("Call")) {
            // Call is labelled Type while its internal name stays Call, so label and internalItem
            // entry share an index.
            targetModel.addElement("Type");
            targetList.internalItem.addElement(itemName);
          }
          else {
            // "Bid1" becomes "Bid", looked up as "CC_Bid" and stored as the internal name; a null
            // label falls back to "Bid".
            itemName = itemName.substring(0, (itemName.length() - 1));
            String label = application.getResourceString("CC_" + itemName);
            targetModel.addElement(label != null ? label : itemName);
            targetList.internalItem.addElement(itemName);
          }
        }
      }
    }
    else {
      targetModel.addElement("Target Item1");
      targetModel.addElement("Target Item2");
      targetModel.addElement("Target Item3");
      targetModel.addElement("Target Item4");
    }
// end else

    JPanel targetPanel = getListPanel( targetList, application.getResourceString("VISIBLE_COL_LABEL"), targetModel );
    targetPanel.setBackground(bg1);
    targetPanel.add( "East", createButtonEastPanel() );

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
            // A missing resource only leaves str null, and the stripped name is shown instead.
            try {
              str = application.getResourceString("CC_" + itemName);
            }
            catch (MissingResourceException mre) {
              str = null;
            }
            if (str == null && itemName != null) { // the column does not have internationalization
              str = itemName;
            }
          }
          // Exclusion compares display labels, not names, so any column whose label is already
          // visible, such as Type, stays out of the hidden list.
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
    JPanel sourcePanel = getListPanel(sourceList, application.getResourceString("HIDDEN_COL_LABEL"), sourceModel);
    sourcePanel.setBackground(bg1);

    sourcePanel.add("East", createCentralButtonPanel());

    // Hidden and visible lists share one horizontal row, hidden on the left.
    JPanel listPanelNorth = GraphicUtil.createPanelWithInsets( new Insets(5,5,5,5) );
    listPanelNorth.setBackground(bg1);
    listPanelNorth.setLayout(new BoxLayout(listPanelNorth, BoxLayout.X_AXIS));
    listPanelNorth.add(sourcePanel);
    listPanelNorth.add(targetPanel);

    // Initial checked state comes from the saved user setup, so the box reopens as last confirmed.
    ColumnsCb = new JCheckBox(application.getResourceString("OPTION_SORT_TF_LABEL"), application.getUserSetup().isOptionSortTFCheck());
    ColumnsCb.setBackground(bg1);
    ColumnsCb.setForeground(fg);
    // Bold variant of the list font, at the same family and size.
    ColumnsCb.setFont(new Font(df.getFontName(), Font.BOLD, df.getSize()));
    ColumnsCb.setMargin(new Insets(1,3,1,1));

    JPanel listPanel = GraphicUtil.createPanelWithInsets( new Insets(5,5,5,5) );
    // Two nested one-pixel lines in the application's two configuration colours frame the lists
    // and the checkbox.
    listPanel.setBorder(BorderFactory.createCompoundBorder( new LineBorder(application.getConfLine1Color(), 1),
                                                            new LineBorder(application.getConfLine2Color(), 1)));
    listPanel.setBackground(this.bg1);
    listPanel.setLayout(new BorderLayout(5, 0));
    listPanel.add("Center",listPanelNorth);
    // The checkbox sits under the lists, and the lists take the remaining space in the centre.
    listPanel.add("South",ColumnsCb);

    return listPanel;
  }

// end of createLists method definition

// -----------------------------------------------------------------------------------------------
// method configureTableFormat
// -----------------------------------------------------------------------------------------------
  protected void configureTableFormat() {
    Vector columnsNames = new Vector();
    String name;
    // Copies internal names in the visible list's current order, so the user's reordering is what
    // gets merged.
    for (int i = 0; i < targetList.internalItem.size(); i++) {
      name = (String) targetList.internalItem.get(i);
      columnsNames.add(name);
    }
    // The setup is updated and written before merging, so the saved choice does not depend on the
    // merge or the apply step that follows.
    boolean flag = ColumnsCb.isSelected();
    application.getUserSetup().setOptionSortTFCheck(flag);
    application.writeUserSetup();
    ( (OptionsTableFormat) tableFormat).mergeConfigurations(columnsNames, flag);
    // Passes the window and format names with a null final argument so the application applies the
    // merged format.
    application.configureTableFormat(windowName, tableFormatName, tableFormat, null);
  }

// end of configureTableFormat method definition

} // end of OptionsColumnsChooserWindow class definition
