/*
 * Builds a Swing panel where the user picks which columns of a table format are shown and in what
 * order. The left list holds hidden columns and the right list holds visible ones. Each list pairs
 * a DefaultListModel of display labels with its internalItem vector of raw column names, and every
 * move or reorder edits both at the same index. Columns with visibility 2 appear bracketed in the
 * visible list and are recorded in alwaysVisible, so the move-to-hidden actions leave them in
 * place. OK and Apply turn the visible list's order into a ClientTableFormat, merge it into the
 * table format and pass it to the configuration window; OK and Cancel then close that window.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ScrollBarUI;

public class ColumnsChooser extends GraphicUtil.JPanelWithInsets {
    
    /**
     * Prepended to a column name to form the resource key for its display label; for example,
     * column "Last" is looked up as "CC_Last".
     */
    protected final String PREFIX = "CC_";
    
    protected DataFormat dataFormat;
    protected TableFormat tableFormat;
    /**
     * Owning window; it supplies the application's resources, images and fonts, receives the
     * configured table format, and is closed by close().
     */
    protected AbstractConfigurationWindow configurationWindow;
    /**
     * Selects the owning window class in getWindowClassName and, in configureTableFormat, where
     * the client format is also stored.
     */
    protected String tableFormatName;
    /**
     * Both lists keep their labels in the matching model and their column names in internalItem at
     * the same indices; code that inserts or removes in one must do the same in the other.
     */
    protected DNDColumnsList sourceList;
    protected DNDColumnsList targetList;
    protected DefaultListModel targetModel;
    protected DefaultListModel sourceModel;

    /**
     * When non-null, configureTableFormat also stores the built client format under this key for
     * watchlist and IwFcBook formats.
     */
    protected String typeName = null;

    /**
     * Background colour and font are read once in the constructor and reused by every panel and
     * button built afterwards.
     */
    protected Color bg;
    protected Font  df;
    
    /**
     * Names of columns with visibility 2, filled by createLists; moveRightToLeft and moveAllToLeft
     * skip any name listed here.
     */
    protected Vector<String> alwaysVisible = new Vector<String>();
    
    public ColumnsChooser(AbstractConfigurationWindow configuration, String tableFormatName, TableFormat tableFormat,
            DataFormat dataFormat,String typeName) {
        super();
        configurationWindow = configuration;
        this.tableFormatName = tableFormatName;
        this.typeName = typeName;
        
        // bg and df must be set before createLists and createButtonPanel run, because both read
        // them while building components.
        bg = configuration.getApplication().getConfBackgroundColor();
        df = configuration.getApplication().getDefaultFont();
        
        this.tableFormat = tableFormat;
        
        String title = "";
        if (tableFormatName.equals("Order")) {
            title = "Ordini";
        }
        else if (tableFormatName.equals("Watchlist")) {
            title = "Watchlist";
        }
        else if (tableFormatName.startsWith("IwFcBook")) {
            title = "IwFcBook";
        }
        else if (tableFormatName.startsWith("OptionsObserver")) {
            title = configuration.getApplication().getResourceString("turboOptionLabel");
        }
        else if (tableFormatName.startsWith("VerticalMatrix")) {
            title = "VerticalMatrix";
        }
        else if (tableFormatName.startsWith("Ranking")) {
            title = configuration.getApplication().getResourceString("rankingLabel");
        }
        
        // createLists also creates and fills the list fields, so the move and reorder handlers
        // depend on it having run.
        JPanel listPanel = createLists();
        
        setInsets(new Insets(0, 3, 0, 3));
        setBackground(bg);
        setLayout(new BorderLayout(0, 0));
        add("Center", listPanel);
        add("South", createButtonPanel());
    }
    
    /**
     * Fills the visible list from the table format's ordered columns and the hidden list from its
     * full column map, then places them side by side with the button columns between and beside
     * them.
     */
    protected JPanel createLists() {
        
        JPanel listPanel;
        
        // getAllColumn gives every known column keyed by name, while getColumn(i) below walks only
        // the format's current columns in display order.
        Hashtable column = tableFormat.getAllColumn();

        targetList = new DNDColumnsList(1, column.size());
        targetList.setFont(df);
        targetModel = new DefaultListModel();
        Vector<Object> targetElements = new Vector<Object>();

        if (tableFormat != null) {
            // Walking the format in order makes the visible list start in the table's existing
            // column order.
            for (int i = 0; i < tableFormat.getColumnCount(); i++) {
                String itemName = tableFormat.getColumn(i).getColumnName();
                // A missing resource falls back to the raw name; a column "Bid" with no "CC_Bid"
                // entry shows as "Bid", and with visibility 2 it shows as "[ Bid ]" and is added
                // to alwaysVisible.
                if (itemName != null && tableFormat.getColumn(i).getVisibility() != 2) {
                    String label = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
                    targetModel.addElement(label != null ? label : itemName);
                    targetList.internalItem.addElement(itemName);
                }
                else if (itemName != null && tableFormat.getColumn(i).getVisibility() == 2) {
                    String dcname = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
                    if (dcname==null) {
                        dcname = itemName;
                    }
                    targetModel.addElement("[ " + dcname + " ]");
                    targetList.internalItem.addElement(itemName);
                    alwaysVisible.add(itemName);
                }
            }
        }
        else {
            targetModel.addElement("Target Item1");
            targetModel.addElement("Target Item2");
            targetModel.addElement("Target Item3");
            targetModel.addElement("Target Item4");
        }
        JPanel targetPanel = getListPanel(targetList, configurationWindow.getApplication().getResourceString("VISIBLE_COL_LABEL"), targetModel);
        targetPanel.setBackground(bg);
        targetPanel.add("East", createButtonEastPanel());

        sourceList = new DNDColumnsList(0, column.size() - 1);
        sourceList.setFont(df);
        sourceModel = new DefaultListModel();
        Vector<Object> sourceElements = new Vector<Object>();
        if (column != null) {

            // Hashtable key order is unspecified, so the hidden list's initial order does not
            // follow any column order.
            Enumeration names = column.keys();
            while (names.hasMoreElements()) {
                String itemName = (String) names.nextElement();
                ColumnFormat c = (ColumnFormat)column.get(itemName);
                // Visibility-2 columns are skipped here because the target loop above already
                // placed them in the visible list.
                if (c.getVisibility() != 2) {
                    String str = null;
                    // A MissingResourceException is swallowed so the lookup falls back to the
                    // column name just below.
                    try{
                        str = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
                    }catch (MissingResourceException e) {
                    }
                    if (str == null && itemName != null) {
                        str = itemName;
                    }
                    // Exclusion is by display label, not by column name: any column whose label is
                    // already in the visible list stays out of the hidden list.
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

        JPanel sourcePanel = getListPanel(sourceList, configurationWindow.getApplication().getResourceString("HIDDEN_COL_LABEL"), sourceModel);
        sourcePanel.setBackground(bg);

        JPanel centralButtonPanel = createCentralButtonPanel();
        sourcePanel.add("East", centralButtonPanel);
        listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 5, 0));
        listPanel.setBackground(bg);
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
        listPanel.add(sourcePanel);
        listPanel.add(targetPanel);

        // Splits the width left over after the central buttons between the two lists; with a 400px
        // panel and 40px buttons, dim.width is 360, dim2.width 178, so the hidden side gets 183
        // and the visible side 173.
        Dimension dim = new Dimension(listPanel.getPreferredSize().width - centralButtonPanel.getPreferredSize().width,
                listPanel.getPreferredSize().height);
        Dimension dim2 = new Dimension(dim.width / 2 - 2, sourcePanel.getPreferredSize().height);
        sourcePanel.setPreferredSize(new Dimension(dim2.width + 5, dim2.height));
        targetPanel.setPreferredSize(new Dimension(dim2.width - 5, dim2.height));

        return listPanel;

    }
    
    /**
     * Builds the OK, Apply and Cancel row, centred by empty stretching labels on both sides.
     */
    protected JPanel createButtonPanel() {
        JButton btnOk;
        JButton btnApply;
        JButton btnCancel;
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
        buttonPanel.setBackground(bg);

        btnOk = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("OK_BTN_LABEL"), bg);
        // Width grows with the application font size; at size 12 each button is 85 by 18 pixels.
        btnOk.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // When checkInitialization returns true nothing is applied and the loading warning
                // is shown; otherwise the format is applied first and the window closed after, so
                // the change is not lost on close.
                if (!checkInitialization()) {
                    configureTableFormat();
                    close();
                }
                else {
                    configurationWindow.getApplication().showMessageDialog(configurationWindow.getApplication().getResourceString("LOADING_WARNING"));
                }
            }
        });
        btnApply = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("APPLY_BTN_LABEL"), bg);
        btnApply.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (!checkInitialization()) {
                    configureTableFormat();
                }
                else {
                    configurationWindow.getApplication().showMessageDialog(configurationWindow.getApplication().getResourceString("LOADING_WARNING"));
                }
            }
        });
        btnCancel = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
        btnCancel.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        // A 15px right inset spaces OK and Apply apart; Cancel gets zero insets as the last
        // button.
        gbc.insets = new Insets(0, 0, 0, 15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // Empty labels with weightx 1 in columns 0 and 4 take all spare width, leaving the three
        // buttons centred.
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 0);
        GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);

        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

        ImageIcon image = configurationWindow.getApplication().getImage("horizontalLine");
        // The image is tiled as a 2px matte border along the top edge only, drawing a separator
        // above the buttons.
        buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));
        return buttonPanel;
    }

    /**
     * Delegates to the configuration window, which owns this panel.
     */
    protected void close() {
        configurationWindow.close();
    }

    /**
     * Stacks the transfer buttons: move-all-right on row 1 spanning two cells, the single left and
     * right arrows side by side on row 2, move-all-left on row 3, with weighty-1 empty labels on
     * rows 0 and 4 keeping the group vertically centred.
     */
    protected JPanel createCentralButtonPanel() {
        JButton btnMoveLeft;
        JButton btnMoveRight;
        JButton btnMoveAllLeft;
        JButton btnMoveAllRight;
        JPanel buttonPanel;

        btnMoveLeft = new JButton(configurationWindow.getApplication().getImage("moveleft"));
        btnMoveLeft.setMargin(new Insets(0, 0, 0, 0));
        btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnMoveLeft.setBackground(bg);
        // The left arrow moves the selected entry from the right (visible) list to the left
        // (hidden) list.
        btnMoveLeft.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveRightToLeft();
            }
        });

        btnMoveRight = new JButton(configurationWindow.getApplication().getImage("moveright"));
        btnMoveRight.setMargin(new Insets(0, 0, 0, 0));
        btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnMoveRight.setBackground(bg);
        // The right arrow moves the selected hidden entry into the visible list.
        btnMoveRight.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveLeftToRight();
            }
        });

        btnMoveAllLeft = new JButton(configurationWindow.getApplication().getImage("moveAllLeft"));
        btnMoveAllLeft.setMargin(new Insets(0, 0, 0, 0));
        btnMoveAllLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnMoveAllLeft.setBackground(bg);
        btnMoveAllLeft.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveAllToLeft();
            }
        });

        btnMoveAllRight = new JButton(configurationWindow.getApplication().getImage("moveAllRight"));
        btnMoveAllRight.setMargin(new Insets(0, 0, 0, 0));
        btnMoveAllRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnMoveAllRight.setBackground(bg);
        btnMoveAllRight.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveAllToRight();
            }
        });

        buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        buttonPanel.setBackground(bg);
        gbc.insets = new Insets(0, 4, 0, 4);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 0, 2, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weighty = 0;
        GraphicUtil.gblAdd(buttonPanel, btnMoveAllRight, gbc, 0, 1, 2, 1);

        gbc.insets = new Insets(0, 4, 0, 0);
        GraphicUtil.gblAdd(buttonPanel, btnMoveLeft, gbc, 0, 2, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 4);
        GraphicUtil.gblAdd(buttonPanel, btnMoveRight, gbc, 1, 2, 1, 1);

        gbc.insets = new Insets(0, 4, 0, 4);
        GraphicUtil.gblAdd(buttonPanel, btnMoveAllLeft, gbc, 0, 3, 2, 1);
        gbc.weighty = 1;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 4, 2, 1);

        return buttonPanel;
    }

    /**
     * Up and down buttons act only on the visible list, since only its order is written to the
     * table format.
     */
    protected JPanel createButtonEastPanel() {
        JButton btnUpTarget;
        JButton btnDownTarget;
        JPanel buttonPanel;

        btnUpTarget = new JButton(configurationWindow.getApplication().getImage("moveup"));
        btnUpTarget.setMargin(new Insets(0, 0, 0, 0));
        btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnUpTarget.setBackground(bg);
        btnUpTarget.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                targetItemUp();
            }
        });

        btnDownTarget = new JButton(configurationWindow.getApplication().getImage("movedown"));
        btnDownTarget.setMargin(new Insets(0, 0, 0, 0));
        btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnDownTarget.setBackground(bg);
        btnDownTarget.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                targetItemDown();
            }
        });

        buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        buttonPanel.setBackground(bg);
        gbc.insets = new Insets(0, 4, 0, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0;
        gbc.weighty = 1;
        // Filler labels above and below with weighty 1 centre the two buttons vertically beside
        // the visible list.
        GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 0, 1, 1);
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(buttonPanel, btnUpTarget, gbc, 0, 1, 1, 1);

        GraphicUtil.gblAdd(buttonPanel, btnDownTarget, gbc, 0, 2, 1, 1);
        gbc.weighty = 1;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 3, 1, 1);

        return buttonPanel;
    }

    /**
     * Wraps the list in a scroll pane with gradient scrollbars and a lowered etched border, sets
     * its model, and puts a bold caption in the same font family and size above it.
     */
    protected JPanel getListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel) {
        JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        listPanel.setBackground(bg);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), bg));
        scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bg));
        scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        list.setModel(listModel);
        JLabel nameListName = new JLabel(labelName);
        nameListName.setBackground(bg);
        nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
        listPanel.setLayout(new BorderLayout());
        listPanel.add(nameListName, BorderLayout.NORTH);
        listPanel.add(scrollPane, BorderLayout.CENTER);
        return listPanel;
    }

    protected void sourceItemUp() {
        int i = sourceList.getSelectedIndex();
        if (i > 0) {
            Object obj1 = sourceList.getSelectedValue();
            Object item1 = sourceList.internalItem.get(i);
            sourceModel.remove(i);
            sourceList.internalItem.remove(i);
            sourceModel.insertElementAt(obj1, i - 1);
            sourceList.internalItem.insertElementAt(item1, i - 1);
            sourceList.setSelectedIndex(i - 1);
            sourceList.scrollRectToVisible(sourceList.getCellBounds(i - 1, i - 1));
        }

    }

    protected void sourceItemDown() {
        int i = sourceList.getSelectedIndex();
        if (i >= 0 && i < sourceModel.size() - 1) {
            Object obj1 = sourceList.getSelectedValue();
            Object item1 = sourceList.internalItem.get(i);
            sourceModel.remove(i);
            sourceList.internalItem.remove(i);
            sourceModel.insertElementAt(obj1, i + 1);
            sourceList.internalItem.insertElementAt(item1, i + 1);
            sourceList.setSelectedIndex(i + 1);
            sourceList.scrollRectToVisible(sourceList.getCellBounds(i + 1, i + 1));
        }
    }

    /**
     * Swaps the selected visible entry with the one above it; i > 0 rules out both no selection
     * (-1) and the top row. With i = 3 the label and name move to index 2 and the selection and
     * scroll follow.
     */
    protected void targetItemUp() {
        int i = targetList.getSelectedIndex();
        if (i > 0) {
            // The selected label and name are read before removal, because removing the row
            // changes the selection.
            Object obj1 = targetList.getSelectedValue();
            Object item1 = targetList.internalItem.get(i);
            targetModel.remove(i);
            targetList.internalItem.remove(i);
            targetModel.insertElementAt(obj1, i - 1);
            targetList.internalItem.insertElementAt(item1, i - 1);
            targetList.setSelectedIndex(i - 1);
            targetList.scrollRectToVisible(targetList.getCellBounds(i - 1, i - 1));
        }
    }
 
    /**
     * With nothing selected every hidden column is moved; otherwise only the selected rows are
     * moved.
     */
    protected void moveAllToRight() {
        int[] indeces = sourceList.getSelectedIndices();
        Object[] array = null;
        
        if (indeces != null && indeces.length == 0) {
            // Labels are collected in the same order as internalItem so addCollection receives
            // names and labels index-aligned.
            array = new Object[sourceList.internalItem.size()];
            for (int i = 0; i < sourceList.internalItem.size(); i++) {
                Object o = sourceList.getModel().getElementAt(i);
                array[i] = o;
            }
            targetList.addCollection(sourceList.internalItem, array);
            // The hidden list is cleared only after its entries have been passed to the visible
            // list.
            sourceList.removeAllElements();
        }
        else {
            array = new Object[indeces.length];
            // Names are collected at the same positions as their labels, keeping the two arrays
            // aligned for addCollection.
            Vector vect = new Vector();
            for (int i = 0; indeces != null && i < indeces.length; i++) {
                Object o = sourceList.getModel().getElementAt(indeces[i]);
                array[i] = o;
                vect.addElement(sourceList.internalItem.elementAt(indeces[i]));
            }
            targetList.addCollection(vect, array);
            // getSelectedIndices is ascending, so removing from the last entry backwards keeps the
            // earlier positions valid.
            for (int i = indeces.length - 1; i >= 0; i--) {
                sourceList.removeElement(indeces[i]);
            }
        }
    }
    
    /**
     * Moves columns from the visible list back to the hidden list, skipping any name in
     * alwaysVisible.
     */
    protected void moveAllToLeft() {
        int[] indeces = targetList.getSelectedIndices();
        if (indeces != null && indeces.length == 0) {
            Vector itemNameVect = new Vector();
            Vector<Object> descVect = new Vector<Object>();
            for (int i = 1; i < targetList.internalItem.size(); i++) {
                Object desc = targetList.getModel().getElementAt(i);
                Object itemName = targetList.internalItem.elementAt(i);
                if (!alwaysVisible.contains(itemName)) {
                    descVect.add(desc);
                    itemNameVect.addElement(itemName);
                }
            }
            sourceList.addCollection(itemNameVect, descVect);
            // Each removal shifts later rows, so the index is looked up by name every time; after
            // removing a name at 2, a name formerly at 4 is found at 3.
            for (int i = 0; i < itemNameVect.size(); i++) {
                Object o = itemNameVect.elementAt(i);
                int index = targetList.internalItem.indexOf(o);
                targetList.removeElement(index);                
            }
        }
        else if (indeces != null && indeces.length < targetList.internalItem.size()) {
            // Selected rows are filtered through alwaysVisible, so selecting a bracketed column
            // alongside others moves only the others.
            Vector itemNameVect = new Vector();
            Vector<Object> descVect = new Vector<Object>();
            for (int i = 0; indeces != null && i < indeces.length; i++) {
                Object desc = targetList.getModel().getElementAt(indeces[i]);
                Object itemName = targetList.internalItem.elementAt(indeces[i]);
                if (!alwaysVisible.contains(itemName)) {
                    descVect.add(desc);
                    itemNameVect.addElement(itemName);
                }
            }
            sourceList.addCollection(itemNameVect, descVect);
            for (int i = 0; i < itemNameVect.size(); i++) {
                Object o = itemNameVect.elementAt(i);
                int index = targetList.internalItem.indexOf(o);
                targetList.removeElement(index);                
            }
        }
    }
    
    /**
     * Moves the single selected hidden column into the visible list.
     */
    protected void moveLeftToRight() {
        int i = sourceList.getSelectedIndex();
        if (i >= 0) {
            Object selected = sourceList.getSelectedValue();
            Object intSelected = sourceList.internalItem.get(i);
            // The source-side removeElement runs only when addElement returns true; otherwise the
            // column stays in the hidden list and nothing scrolls.
            if (targetList.addElement(selected, intSelected)) {
                // Scrolls the visible list so its last row is shown.
                targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size() - 1, targetList.internalItem.size() - 1));
                sourceList.removeElement();

            }
        }
    }

    protected void moveRightToLeft() {
        int i = targetList.getSelectedIndex();
        if (i >= 0) {
            Object selected = targetList.getSelectedValue();
            Object intSelected = targetList.internalItem.get(i);
            // Names in alwaysVisible are ignored here, so a bracketed column cannot be moved out
            // of the visible list this way.
            if (!alwaysVisible.contains(intSelected)) {
                if (sourceList.addElement(selected, intSelected)) {
                    sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size() - 1, sourceList.internalItem.size() - 1));
                    targetList.removeElement();
                }
            }
        }
    }

    /**
     * Swaps the selected visible entry with the one below it; the bounds reject no selection and
     * the last row, e.g. with five rows only indices 0 to 3 move.
     */
    protected void targetItemDown() {
        int i = targetList.getSelectedIndex();
        if (i >= 0 && i < targetModel.size() - 1) {
            Object obj1 = targetList.getSelectedValue();
            Object item1 = targetList.internalItem.get(i);
            targetModel.remove(i);
            targetList.internalItem.remove(i);
            targetModel.insertElementAt(obj1, i + 1);
            targetList.internalItem.insertElementAt(item1, i + 1);
            targetList.setSelectedIndex(i + 1);
            targetList.scrollRectToVisible(targetList.getCellBounds(i + 1, i + 1));
        }
    }

    // modify tableFormat attribute and configure the table if necessary
    protected void configureTableFormat() {
        // Lists every name in the visible list, in its current order, together with that column's
        // pixel width.
        ClientTableFormat ctf = new ClientTableFormat();
        ColumnFormat column;
        Integer witdh;
        String name;
        for (int i = 0; i < targetList.internalItem.size(); i++) {
            name = (String)targetList.internalItem.get(i);
            column = tableFormat.getColumnByName(name);
            if (column != null) {
                witdh = column.getColumnPixelWidth();
                // A column with no stored pixel width is passed as -1.
                int w = -1;
                if (witdh != null) {
                    w = witdh;
                }
                ctf.setVisibleColumnInfo(name, w);
            }
            else if (LoggingService.getDefaultLogger().isLoggingError()) {
                LoggingService.getDefaultLogger().logError(this,"Column non Found : name = " + name);
            }
        }
        tableFormat.merge(ctf);
        if(typeName != null){
            // The prefix test is case-sensitive, so only names starting with lowercase "watchlist"
            // reach the watchlist compositions here.
            if (tableFormatName.startsWith("watchlist")) {
                configurationWindow.getApplication().getWatchlistsCompositions().setClientWLTableFormat(typeName, ctf);
            }
            else if (tableFormatName.startsWith("IwFcBook")) {
                configurationWindow.getApplication().getBookFcTemplates().setStockPFClientTableFormat(typeName, ctf);
            }
        }
        // The configuration window receives the merged format and applies it for this table name.
        configurationWindow.configureTableFormat(tableFormatName, tableFormat);
    }
    
    // providing the name of the calling window to the configuration window,
    // which does the right checks in return.
    protected boolean checkInitialization() {
        // Table names with no mapped window give null, and the method then returns false, so OK
        // and Apply go ahead without a check.
        String windowClassName = getWindowClassName();
        if (windowClassName != null) {
            return configurationWindow.checkInitialization(windowClassName);
        }
        return false;
    }
    
    /**
     * Rebuilds both lists from the table format, discarding any moves that were not applied.
     */
    public void reload() {
        targetModel.removeAllElements();
        targetList.internalItem.removeAllElements();
        if (tableFormat != null) {
            for (int i = 0; i < tableFormat.getColumnCount(); i++) {
                String itemName = tableFormat.getColumn(i).getColumnName();
                // Only columns whose visibility is not 2 are listed here, and alwaysVisible is
                // left unchanged.
                if (itemName != null && tableFormat.getColumn(i).getVisibility() != 2) {
                    String label = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
                    targetModel.addElement(label != null ? label : itemName);
                    targetList.internalItem.addElement(itemName);
                }
            }
        }
        else {
            targetModel.addElement("Target Item1");
            targetModel.addElement("Target Item2");
            targetModel.addElement("Target Item3");
            targetModel.addElement("Target Item4");
        }
        
        Hashtable column = tableFormat.getAllColumn();
        sourceModel.removeAllElements();
        sourceList.internalItem.removeAllElements();
        if (column != null) {

            Enumeration names = column.keys();
            while (names.hasMoreElements()) {
                String itemName = (String) names.nextElement();
                ColumnFormat c = (ColumnFormat)column.get(itemName);
                if (c.getVisibility() != 2) {
                    String str = null;
                    try{
                        str = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
                    }
                    catch (MissingResourceException e) {
                    }
                    // Unlike createLists there is no fallback to the raw name here, so a column
                    // with no resource label stays out of the hidden list.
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
    }

    /**
     * Gives both lists the average of their current widths and the hidden list's height, e.g.
     * widths 200 and 160 both become 180, then validates to re-lay out the panel.
     */
    protected void adjustDimension() {
        Dimension sourceDim = sourceList.getSize();
        Dimension targetDim = targetList.getSize();
        Dimension newDim = new Dimension(((sourceDim.width + targetDim.width) / 2), sourceDim.height);
        sourceList.setPreferredSize(newDim);
        targetList.setPreferredSize(newDim);
        sourceList.setSize(newDim);
        targetList.setSize(newDim);
        validate();
    }

    /**
     * Maps the table name to a fully qualified window class: "Order" and "SimulatedPortfolio"
     * match exactly, "watchlist" and "Portafoglio" ignore case, "VerticalMatrix" matches as a
     * prefix, and any other name gives null.
     */
    private String getWindowClassName() {
        String windowClassName = null;
        if (tableFormatName.equals("Order")) {
            windowClassName = "it.milevo.app.redux.application.OrdersWindow";
        }
        else if (tableFormatName.equalsIgnoreCase("watchlist")) {
            windowClassName = "it.milevo.app.redux.application.WatchlistWindow";
        }
        else if (tableFormatName.equalsIgnoreCase("Portafoglio")) {
            windowClassName = "it.milevo.app.redux.application.PortafoglioWindow";
        }
        else if (tableFormatName.equals("SimulatedPortfolio")) {
            windowClassName = "it.milevo.app.redux.application.SimulatedPortfolioWindow";
        }
        else if (tableFormatName.startsWith("VerticalMatrix")) {
            windowClassName = "it.milevo.app.redux.application.VerticalMatrixWindow";
        }
        return windowClassName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Changing this before OK or Apply decides whether configureTableFormat also stores the client
     * format under a key.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
