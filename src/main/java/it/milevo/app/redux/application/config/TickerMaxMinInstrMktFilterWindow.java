/*
 * Edits a private deep copy of the ticker max/min filter configuration: its named instrument
 * lists, the instruments in each, and which list is the saved one. The upper list shows list
 * names, with the saved list marked by a check icon and static lists in bold. Selecting a name
 * fills the lower list through showItems. Edits from the buttons, the text field, the suggestion
 * popup and drag and drop change only configClone. apply pushes the clone to the manager, works
 * out which instruments left or joined the saved list, and reports them through the
 * OnTickersInstrumentsSaved callback.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.SuggestionsManager;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.TickerMaxMinInstrFilterConfig;
import it.milevo.app.redux.application.dialog.InstrumentsListUtilDialog;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.OnToolTipItemSelected;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ScrollBarUI;

/**
 * Two pairs of parallel structures must stay index-aligned. sourceModel holds the list names shown
 * in the upper list and sourceList.internalItem holds the same names. itemModel holds "symbol -
 * name" display strings and itemList.internalItem holds the matching instrument ids. Every add,
 * remove or rename below updates both members of a pair at the same index; skipping one would make
 * selections resolve to the wrong list or instrument.
 */
public class TickerMaxMinInstrMktFilterWindow extends InternalWindow {
    protected RoundTextField newIlNameField;
    protected JButton btnAddIL;
    protected JButton btnRemoveIL;

    protected JButton btnRenameIL;
    protected JButton btnSavedSelectIL;

    protected RoundTextField newItemNameField;
    protected JButton btnAddItem;
    protected JButton btnRemoveItem;
    /**
     * Upper list of list names. Its model is set in getILListPanel, and its internalItem vector
     * mirrors sourceModel.
     */
    protected DNDColumnsList sourceList;
    protected DefaultListModel sourceModel;

    /**
     * Lower list, bound to itemModel. Its internalItem holds the instrument ids behind each
     * displayed row, and its list name says which list is shown.
     */
    protected RowsList itemList;
    protected DefaultListModel itemModel;

    /**
     * Both vectors are refilled by recalculateSubList on each successful apply and then handed to
     * onInstrumentsSaved. removedInstrs gets the ids that left the saved list and newInstrs gets
     * the ids that joined it.
     */
    protected Vector<String> removedInstrs;
    private Vector<String> newInstrs;



    /**
     * Cache from list name to a String[] of instrument ids, in the order last shown.
     * saveSortedRows fills it, showItems prefers it over configClone, and rename and remove drop
     * the affected key.
     */
    protected Hashtable tempInstrlist;
    protected JLabel lblInstrlistName;

    /**
     * bg, bg1 and bg2 all take the configuration background colour in the constructor, so panels
     * painted with any of them match.
     */
    protected Color bg;
    protected Color bg1;

    protected Color bg2;

    protected Color bgConf;

    protected Color fg;

    protected Font df;

    /**
     * Shared by OK and Cancel, so both close the window the same way.
     */
    protected ActionTemplate closeAction;

    /**
     * Working copy of the manager's filter config. Edits go here and reach the manager only in
     * apply, so Cancel discards them.
     */
    private TickerMaxMinInstrFilterConfig configClone;
    /**
     * Receives removed and new ids, the saved list name and a changed flag after each successful
     * apply.
     */
    private OnTickersInstrumentsSaved onInstrumentsSaved;


    private SuggestionsManager suggestionsManager;

    /**
     * Instrument ids of the saved list as of opening or the last apply. recalculateSubList diffs
     * the new contents against this baseline and then replaces it.
     */
    private String[] backupList;

    /**
     * Name of the list the user has marked to be saved; the renderer draws the check icon next to
     * it. It is set by changeSelectedList, and it follows renames and removals. apply writes it
     * into configClone.
     */
    protected String savedList;

    /**
     * Construction order matters. configClone must exist before createCentralPanel reads its list
     * names. createSouthPanel must build newItemNameField before SuggestionsManager attaches to
     * it. The lower list and lblInstrlistName must exist before setSelectedIndex fires the
     * selection listener, which calls showItems.
     */
    public TickerMaxMinInstrMktFilterWindow(Application appl,  OnTickersInstrumentsSaved instrumentsSaved) {
        super(appl, "WatchlistConfiguration", "", appl.getResourceString("NEW_IL_LABEL"), true, true, true,
                true );

        this.savedList=null;

        this.onInstrumentsSaved=instrumentsSaved;


        this.bg = application.getConfBackgroundColor();
        this.bg1=bg;
        this.bg2=bg;
        this.fg=application.getConfForegroundColor();
        this.df=application.getDefaultFont();
        this.bgConf = application.getConfBackgroundColor();


        this.tempInstrlist = new Hashtable();
        this.removedInstrs=new Vector<>();

        this.newInstrs=new Vector<>();


        // Deep clone, so edits in this window do not reach the manager's live config until apply
        // calls setFilterConfig.
        this.configClone=appl.getTickerMaxMinInstrManager().getFilterConfig().deepClone();

        savedList=configClone.getSavedList();

        // Snapshot of the saved list's ids taken at open. It is the baseline for the first diff in
        // recalculateSubList.
        backupList=configClone.getInstrumentsByListName(savedList);


        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);

        // Inner bordered container with the list-name section at the centre and the instrument
        // section at the south. The outer panel adds the OK/Apply/Cancel row beneath it.
        JPanel container = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        container.setBackground(bg1);
        container.setLayout(new BorderLayout(0, 0));
        container.add("Center", createCentralPanel() );
        container.add("South", createSouthPanel());
        container.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1)));

        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        panel.setBackground(bg);
        panel.setLayout(new BorderLayout(0, 0));
        panel.add("Center", container);
        panel.add("South", createButtonPanel());

        setLayout(new BorderLayout(0, 0));
        add("Center", panel);

        setLayer(JLayeredPane.PALETTE_LAYER);
        // Palette layer keeps the window above ordinary internal windows. The initial size is 350
        // by 350.
        setSize(new Dimension(350, 350));

        int index = configClone.getIndexofList(savedList);

        // A negative index, such as -1 when the saved name is not among the lists, falls back to
        // the first row.
        index = index>0 ? index : 0;


        // The suggestion popup is driven by text typed into newItemNameField, which
        // createSouthPanel built earlier in this constructor.
        suggestionsManager = new SuggestionsManager(application, this, newItemNameField);
        suggestionsManager.addOnToolTipItemSelected(new OnToolTipItemSelected() {
            public void addItem(String symbol, String instrumentId) {
               // Only the part before the first dash is kept and re-resolved by addItemToList; the
               // instrumentId argument is not used. For example, "ABC - Some Corp" becomes "ABC".
               TickerMaxMinInstrMktFilterWindow.this.addItemToList(symbol.split("-")[0].trim());
            }
        });

        // Selecting the saved list's row fires the selection listener, which fills the lower list
        // and sets the button states on opening.
        sourceList.setSelectedIndex(index);
        sourceList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                // A double-click makes the clicked list the saved one.
                if (e.getClickCount() == 2) {
                    changeSelectedList();
                }
                else {
                    // Repeats the selection listener's work because valueChanged fires only when
                    // the selection changes. Clicking the row that is already selected still
                    // refreshes the items and the button states this way.
                    String ilName = (String) sourceList.getSelectedValue();
                    if(ilName!=null){
                        showItems(ilName);
                        // Static lists cannot be renamed, removed, or have items removed, so those
                        // buttons are disabled while one is selected.
                        if(configClone.isStaticList(ilName)){
                            btnRenameIL.setEnabled(false);
                            btnRemoveIL.setEnabled(false);
                            btnRemoveItem.setEnabled(false);

                        }
                        else{
                            btnRenameIL.setEnabled(true);
                            btnRemoveIL.setEnabled(true);
                            btnRemoveItem.setEnabled(true);

                        }
                    }

                }


            }

            public void mouseEntered(MouseEvent e) {
            }
            public void mouseExited(MouseEvent e) {
            }

        });

        // Scrolls so the preselected saved list is in view when the list is longer than its
        // viewport.
        sourceList.ensureIndexIsVisible(sourceList.getSelectedIndex());
    }


    /**
     * Builds the list-name section: the upper list with its title, plus a button column holding
     * remove, rename, add and mark-as-saved.
     */
    protected JPanel createCentralPanel() {


        String[] listsName = configClone.getLists();
        // listsName.length - 1 is the last index of the lists read from the clone. For an empty
        // array it is -1.
        sourceList = new DNDColumnsList(0, listsName.length - 1);
        ListCellRenderer renderer = new ComplexCellRenderer();
        sourceList.setFont(df);


        // Drives the lower pane. Each selection change shows that list's instruments and toggles
        // the rename, remove and remove-item buttons by whether the list is static.
        sourceList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {

                String ilName = (String) sourceList.getSelectedValue();
                if(ilName!=null){
                    showItems(ilName);
                    if(configClone.isStaticList(ilName)){
                        btnRenameIL.setEnabled(false);
                        btnRemoveIL.setEnabled(false);
                        btnRemoveItem.setEnabled(false);


                    }
                    else{
                        btnRenameIL.setEnabled(true);
                        btnRemoveIL.setEnabled(true);
                        btnRemoveItem.setEnabled(true);

                    }
                }

            }
        });


        sourceModel = new DefaultListModel();


        // Null names are skipped. Each kept name goes into both sourceModel and internalItem so
        // their indices stay aligned.
        for (int i = 0; i < listsName.length; i++) {
            String itemName = listsName[i];
            if (itemName != null) {
                sourceModel.addElement(itemName);
                sourceList.internalItem.addElement(itemName);
            }
        }

        sourceList.setCellRenderer(renderer);

        // The model is only attached to the list inside getILListPanel, so the selection listener
        // above sees nothing until then.
        JPanel sourcePanel = getILListPanel(sourceList, application.getResourceString("INSTRUMENTS_LIST_LABEL"),
                sourceModel);
        sourcePanel.setBackground(bg1);


        JPanel listILPanel = new JPanel();
        listILPanel.setBackground(bg1);
        listILPanel.setLayout(new BoxLayout(listILPanel, BoxLayout.X_AXIS));
        listILPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
        listILPanel.add(sourcePanel);


        btnAddIL = new JButton(application.getImage("plusSymbol"));
        btnAddIL.setMargin(new Insets(0, 0, 0, 0));
        btnAddIL.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnAddIL.setBackground(bg1);
        btnAddIL.setToolTipText(application.getResourceString("ADD_INSTRUMENTSLIST_LABEL"));
        btnAddIL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addInstrumentslistToList();
            }
        });

        btnSavedSelectIL = new JButton(application.getImage("greenCheck"));
        btnSavedSelectIL.setMargin(new Insets(0, 0, 0, 0));
        btnSavedSelectIL.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnSavedSelectIL.setBackground(bg1);
        btnSavedSelectIL.setToolTipText(application.getResourceString("SELECT_INSTRUMENTSLIST_LABEL"));
        btnSavedSelectIL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeSelectedList();
            }
        });

        btnRemoveIL = new JButton(application.getImage("deleteOrder"));
        btnRemoveIL.setMargin(new Insets(0, 0, 0, 0));
        btnRemoveIL.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRemoveIL.setBackground(bg1);
        btnRemoveIL.setToolTipText(application.getResourceString("REMOVE_INSTRUMENTSLIST_LABEL"));
        btnRemoveIL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeInstrumentslistFromSourceList();
            }
        });

        btnRenameIL = new JButton(application.getImage("editRow"));
        btnRenameIL.setMargin(new Insets(0, 0, 0, 0));
        btnRenameIL.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRenameIL.setBackground(bg1);
        btnRenameIL.setToolTipText(application.getResourceString("RENAME_IL_LABEL"));
        btnRenameIL.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renameSourceListInstrumentslist();
            }
        });

        // The top inset of font size plus 4 pushes the buttons down by about the title label's
        // height, so they start level with the list.
        JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(df.getSize() + 4, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel1.setLayout(gbl);
        buttonPanel1.setBackground(bg1);
        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0f;
        gbc.weighty = 0f;
        GraphicUtil.gblAdd(buttonPanel1, btnRemoveIL, gbc, 0, 0, 1, 1);


        // Rows 1 to 4 get a 5-pixel top gap. Rows 3 and 5 are left empty, which GridBagLayout
        // collapses.
        gbc.insets = new Insets(5, 2, 0, 2);
        GraphicUtil.gblAdd(buttonPanel1, btnRenameIL, gbc, 0, 1, 1, 1);


        GraphicUtil.gblAdd(buttonPanel1, btnAddIL, gbc, 0, 2, 1, 1);



        GraphicUtil.gblAdd(buttonPanel1, btnSavedSelectIL, gbc, 0, 4, 1, 1);

        // An empty label with weighty 1 in the last row takes all spare height, so the buttons
        // stay packed at the top.
        gbc.weighty = 1f;
        GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 6, 1, 1);

        newIlNameField = new RoundTextField(14, bg1);
        newIlNameField.setFont(df);
        newIlNameField.setPreferredSize(new Dimension(newIlNameField.getPreferredSize().width, 17));

        // The source panel's preferred width becomes half the row's preferred width minus 2, plus
        // 100. For a 300-pixel row: 300 / 2 - 2 = 148, then 148 + 100 = 248. The height is
        // unchanged.
        Dimension dim = new Dimension(listILPanel.getPreferredSize().width, listILPanel.getPreferredSize().height);
        Dimension dim2 = new Dimension(dim.width / 2 - 2, sourcePanel.getPreferredSize().height);
        sourcePanel.setPreferredSize(new Dimension(dim2.width + 100, dim2.height));

        gbc.insets = new Insets(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1f;
        JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        p.setBackground(bg1);
        p.setLayout(new BorderLayout(0, 3));
        p.add("Center", listILPanel);

        JPanel centerPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        centerPanel.setBackground(bg1);

        centerPanel.setLayout(new BorderLayout(0, 0));
        centerPanel.add("Center", p);
        centerPanel.add("East", buttonPanel1);

        return centerPanel;
    }


    /**
     * Keeps the default look and selection colours, and adds a check icon for the saved list and
     * bold text for static lists. The default renderer resets text, icon and font from the list on
     * each call, so the extras land only on matching rows.
     */
    class ComplexCellRenderer implements ListCellRenderer {



        protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();


        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

            String valueStr = value.toString();

            // The text is placed left of the icon, so the check appears after the list name.
            if (valueStr.equals(savedList)) {

                renderer.setText(value.toString());
                renderer.setIcon(application.getImage("greenCheck"));
                renderer.setHorizontalTextPosition(SwingConstants.LEFT);

            }

            if(configClone.isStaticList(valueStr)){

                renderer.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));

            }

            return renderer;
        }
    }

    /**
     * Builds the instrument section. The scrolled lower list has the current list's name as its
     * column header, and a row below holds the symbol field, the Add button and the search button.
     * The remove-item button sits in a column on the right.
     */
    public JPanel createSouthPanel() {


        itemList = new RowsList();
        itemList.setFont(df);
        itemModel = new DefaultListModel();


        JPanel listItemPanel = new JPanel();
        listItemPanel.setBackground(bg1);
        JScrollPane scrollPane = new JScrollPane(itemList);
        scrollPane.getHorizontalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),bgConf));
        scrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bgConf));
        scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        scrollPane.setBackground(bg1);

        // Fixes the preferred height at 100 pixels and keeps the default width.
        scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 100));
        itemList.setModel(itemModel);

        btnRemoveItem = new JButton(application.getImage("deleteOrder"));
        btnRemoveItem.setMargin(new Insets(0, 0, 0, 0));
        btnRemoveItem.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRemoveItem.setBackground(bg1);
        btnRemoveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeItemFromList();
            }
        });

        JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel1.setLayout(gbl);
        buttonPanel1.setBackground(bg1);
        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0f;
        gbc.weighty = 0f;
        GraphicUtil.gblAdd(buttonPanel1, btnRemoveItem, gbc, 0, 0, 1, 1);



        gbc.weighty = 1f;
        GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);

        // Typed symbols are resolved by addItemToList. The same field feeds SuggestionsManager,
        // which the constructor wires up afterwards.
        newItemNameField = new RoundTextField(14, bg1);
        newItemNameField.setFont(df);
        newItemNameField.setPreferredSize(new Dimension(newItemNameField.getPreferredSize().width, 17));

        btnAddItem = GraphicUtil.createGradientTextButton(df, application.getResourceString("ADD_LABEL"), bg1);
        btnAddItem.setPreferredSize(new Dimension(73, 18));
        btnAddItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passes the raw text. addItemToList trims it, upper-cases it and clears the
                // field.
                addItemToList(newItemNameField.getText());
            }
        });

        JButton btnSearch = new JButton(application.getImage("lenteSmall"));
        btnSearch.setMargin(new Insets(0, 0, 0, 0));
        btnSearch.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnSearch.setBackground(bg1);


        // Opens a SearchTabsWindow through DetachInternalWindowAction. The application is its
        // single constructor argument, matching the declared Class[] of parameter types.
        DetachInternalWindowAction detachAction = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[]{Application.class});
        detachAction.setConstructorParameters(new Object[]{application});
        btnSearch.addActionListener(detachAction);


        JPanel addItemPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        addItemPanel.setLayout(gbl);
        addItemPanel.setBackground(bg1);
        gbc.insets = new Insets(0, 0, 5, 2);
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(addItemPanel, newItemNameField, gbc, 0, 0, 1, 1);

        GraphicUtil.gblAdd(addItemPanel, btnAddItem, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(addItemPanel, btnSearch, gbc, 2, 0, 1, 1);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        // The filler at column 4 takes all extra width, which keeps the field and the two buttons
        // at the left edge.
        GraphicUtil.gblAdd(addItemPanel, new JLabel(""), gbc, 4, 0, 1, 1);
        lblInstrlistName = new JLabel("     ");
        lblInstrlistName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
        lblInstrlistName.setBackground(Color.white);
        lblInstrlistName.setOpaque(true);
        lblInstrlistName.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, bg1));
        // The header label shows the name of the list in the lower pane; showItems and removal of
        // the shown list update it.
        scrollPane.setColumnHeaderView(lblInstrlistName);
        JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        p.setBackground(bg1);
        p.setLayout(new BorderLayout(0, 3));
        p.add("Center", scrollPane);
        p.add("South", addItemPanel);

        JPanel southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        southPanel.setBackground(bg1);
        southPanel.setLayout(new BorderLayout(0, 0));
        southPanel.add("Center", p);
        southPanel.add("East", buttonPanel1);
        return southPanel;
    }

    /**
     * Commits the window's state, unless the saved list is dynamic and holds more than 100
     * instruments. In that case it only shows the CODE10 warning, and the clone, the manager and
     * the callback are left untouched.
     */
    private void apply() {


        boolean ischange =false;


            String[] tickerListNames = configClone.getInstrumentsByListName(savedList);
            System.out.println("prima tickerListNames Constructor:  "+ Arrays.toString(tickerListNames));
            if(configClone.isDynamicList(savedList) && tickerListNames.length > 100){
                application.showMessageDialog(application.getResourceStringParameter("CODE10_WARNING", savedList), application.getResourceString("WARNING_LABEL"));
                System.out.println("dopo tickerListNames Constructor:  "+ Arrays.toString(tickerListNames));
            } else {
                // The clone's saved list is set before recalculateSubList, which reads it back as
                // the old selection.
                configClone.setSavedList(savedList);
                recalculateSubList();
                // Hands the edited clone to the manager. The window keeps editing the same
                // configClone reference afterwards.
                application.getTickerMaxMinInstrManager().setFilterConfig(this.configClone);
                // The flag is true when at least one instrument left or joined. For example,
                // removed [A] and new [] gives true, while both empty gives false.
                if(removedInstrs.size()>0 || newInstrs.size()>0){
                    ischange=true;
                }
                onInstrumentsSaved.onChanged(removedInstrs,newInstrs,savedList,ischange);

            }



    }

    /**
     * The OK, Apply and Cancel row, centred by weighted empty labels on both sides.
     */
    public JPanel createButtonPanel() {
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
        buttonPanel.setBackground(bg);
        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg);
        btnOk.setPreferredSize(new Dimension(73, 18));
        btnOk.addActionListener(new ActionListener() {
            // OK applies and then closes, unless apply is refused. Apply leaves the window open.
            // Cancel closes without applying.
            public void actionPerformed(ActionEvent e) {
                // Evaluates the same condition apply uses to refuse, before apply runs, so OK
                // keeps the window open exactly when apply shows its warning. For example, a
                // dynamic saved list with 101 ids gives refused true and no close.
                boolean refused = configClone.isDynamicList(savedList)
                        && configClone.getInstrumentsByListName(savedList).length > 100;
                apply();
                if (!refused) {
                    closeAction.actionPerformed(e);
                }
            }
        });

        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg);
        btnApply.setPreferredSize(new Dimension(73, 18));
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });

        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
        btnCancel.setPreferredSize(new Dimension(73, 18));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeAction.actionPerformed(e);
            }
        });

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);

        // The leading and trailing labels share the spare width equally, which centres the
        // buttons. Each button except the last gets a 15-pixel right gap.
        gbc.insets = new Insets(0, 0, 0, 15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);

        GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 0);
        GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);

        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

        return buttonPanel;
    }

    /**
     * Wraps a list in a scroll pane with gradient scrollbars and a bold title above it. It also
     * attaches listModel to the list.
     */
    private JPanel getILListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel) {
        JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        listPanel.setBackground(bg1);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.getHorizontalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),bgConf));
        scrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bgConf));

        scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        list.setModel(listModel);
        JLabel nameListName = new JLabel(labelName);
        nameListName.setForeground(fg);
        nameListName.setBackground(bg1);
        nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
        listPanel.setLayout(new BorderLayout());
        listPanel.add(nameListName, "North");
        listPanel.add(scrollPane, "Center");
        return listPanel;
    }

    /**
     * Replaces the lower pane's contents with the named list. The list currently shown is first
     * cached by saveSortedRows, so its in-window order and edits survive switching back. A cached
     * array takes precedence over the clone's contents.
     */
    protected void showItems(String InstrumentsListName) {

        saveSortedRows();

        // Shows a wait cursor during the instrument lookups and restores the default one at the
        // end.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        itemModel.removeAllElements();
        itemList.internalItem.removeAllElements();

        lblInstrlistName.setText(InstrumentsListName);
        itemList.setInstrumentsListName(InstrumentsListName);

        String[] composition = null;
        // Cached contents come from earlier viewing in this window. Otherwise the clone is asked
        // for the list's ids.
        if (tempInstrlist.containsKey(InstrumentsListName)) {
            composition = (String[]) tempInstrlist.get(InstrumentsListName);
        } else
            composition = configClone.getInstrumentsByListName(InstrumentsListName);

        if (composition != null) {
            // Looks up all ids at once. Row i of the result is read as the record for
            // composition[i], so the rows must come back in the same order.
            TableDataI anags = application.getStockAnagManager().getStocksFromInstrumentIds(composition);
            String[] symbols = new String[composition.length];


            for (int i = 0; i < composition.length; i++) {
                DataI data = anags.getRowData(i);
                String name = (String) data.getFieldValue(6);
                String symbol = (String) data.getFieldValue(1);

                // Without a symbol, the row shows the raw id instead. For example, id "X1" with
                // name "Foo" displays "X1 - Foo".
                if (symbol == null){
                    symbol = composition[i];
                }

                // The display string and the id are appended together to keep itemModel and
                // internalItem aligned.
                itemModel.addElement(symbol + " - " + name);
                itemList.internalItem.addElement(composition[i]);
            }

        }

        setCursor(Cursor.getDefaultCursor());
    }


    //This function should be run when new list is saved
    private void recalculateSubList() {

        // Diffs the saved list's baseline against its current contents in the clone. It fills
        // removedInstrs with ids only in the baseline and newInstrs with ids only in the current
        // list, then makes the current list the new baseline. Example: baseline [A, B, C] and
        // current [B, C, D] give common [B, C], removed [A], new [D], and backupList [B, C, D].
        removedInstrs.clear();
        newInstrs.clear();


        String oldSelectedList=configClone.getSavedList();

        String[] oldInstrList = null;
        // A null savedList is replaced by the empty string so equals can be called on it.
        savedList=savedList==null?"":savedList;
        // When the clone already reports savedList as its saved list, as it normally does after
        // apply's setSavedList, the baseline is a copy of backupList. Otherwise it is the contents
        // of the clone's recorded saved list.
        if(savedList.equals(configClone.getSavedList())){

            if(backupList!=null){
                oldInstrList=new String[backupList.length];
                int i=0;
                for(String s: backupList){
                    oldInstrList[i++]=s;
                }
            }
        }else{
            oldInstrList= configClone.getInstrumentsByListName(oldSelectedList);
        }


       String[] newInstrList = configClone.getInstrumentsByListName(savedList);


        ArrayList<String> inCommons= new ArrayList<>();


        // With either side null there is nothing in common. Every baseline id then counts as
        // removed and every current id as new.
        if(oldInstrList!=null && newInstrList!=null){
            inCommons=getInstrsInCommon(oldInstrList, newInstrList);
        }

        if(oldInstrList!=null){

            for(String s: oldInstrList){
                // Membership is tested with contains, so a repeated id is reported once per
                // occurrence.
                if(!inCommons.contains(s)){
                    removedInstrs.add(s);
                }
            }
        }


        if(newInstrList!=null){

            for(String s: newInstrList){

                if(!inCommons.contains(s)){
                    newInstrs.add(s);
                }
            }

            backupList=new String[newInstrList.length];
            int i=0;
            for(String s: newInstrList){
                backupList[i++]=s;
            }
        }else{
            // A saved list that has no contents in the clone leaves an empty baseline, so next
            // time every id in it counts as new.
            backupList=new String[0];
        }



    }


    /**
     * Marks the selected upper-list row as the saved list. Only the field changes here; the clone
     * learns of it in apply.
     */
    private void changeSelectedList() {



        String tempSavedList = (String) sourceList.getSelectedValue();
        // Both branches leave savedList equal to the selected name, and that name is null when
        // nothing is selected.
        savedList = savedList == tempSavedList ? savedList : tempSavedList;
        // Repainting makes the renderer move the check icon to the new saved list.
        sourceList.invalidate();
        sourceList.repaint();
    }

    // generate  ArrayList of instrs in common
    public ArrayList<String> getInstrsInCommon(String[] listAInstrs, String[] listBInstrs) {
        //changing listBInstrs to ArrayList
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(listBInstrs));

        // Returns, in listA's order, the ids of listA that also appear in listB, keeping repeats
        // from listA. Both arrays must be non-null. Example: A [1, 2, 2, 5] and B [2, 5] give [2,
        // 2, 5].
        ArrayList<String> commons = new ArrayList<>();
        //looking  for instruments in common
        for (String instrOfA : listAInstrs) {
            if(arrayList.contains(instrOfA)){
                commons.add(instrOfA);
            }
        }
        return commons;
    }

    /**
     * Replaces the lower pane's rows with the given ids. It does not change the shown list's name,
     * the cache or configClone. Row i of the lookup result is taken as the record for
     * instrumentsId[i].
     */
    public void addItemsList(String[] instrumentsId) {
        itemModel.removeAllElements();
        itemList.internalItem.removeAllElements();
        TableDataI anags = application.getStockAnagManager().getStocksFromInstrumentIds(instrumentsId);
        String[] symbols = new String[anags.getRowCount()];

        for (int i = 0; i < instrumentsId.length; i++) {
            DataI data = anags.getRowData(i);
            String name = (String) data.getFieldValue(6);
            String symbol = (String) data.getFieldValue(1);
            if (symbol == null)
                symbol = instrumentsId[i];
            itemModel.addElement(symbol + " - " + name);
            itemList.internalItem.addElement(instrumentsId[i]);
        }
    }

    /**
     * Renames the selected list through a dialog, and only when the clone reports it as dynamic.
     * It returns true only when the clone accepted the rename.
     */
    protected boolean renameSourceListInstrumentslist() {
        boolean listRenamed = false;
        int selectedIndex = sourceList.getSelectedIndex();
        if (selectedIndex >= 0) {

            String ilName = (String) sourceList.internalItem.elementAt(selectedIndex);



            if(configClone.isDynamicList(ilName)){
                String newILName = openDialog(ilName);

                // A null result from the dialog means no new name was given, and nothing changes.
                if (newILName == null)
                    return false;

                // Names must be unique among the lists shown. An existing name triggers the CODE7
                // warning.
                int ind = sourceList.internalItem.indexOf(newILName);
                if (ind != -1) {
                    application.showMessageDialog(application.getResourceStringParameter("CODE7_WARNING", newILName),
                            application.getResourceString("WARNING_LABEL"));
                    return false;
                }

                listRenamed = configClone.renameList(ilName, newILName);
                if (listRenamed) {
                    // savedList moves to the new name when it refers to the renamed entry, so the
                    // check icon stays with the list.
                    savedList = savedList == ilName ? newILName : savedList;
                    // Replaces the entry at the same index in both sourceModel and internalItem to
                    // keep them aligned.
                    sourceModel.remove(selectedIndex);
                    sourceModel.add(selectedIndex, newILName);
                    sourceList.internalItem.removeElementAt(selectedIndex);
                    sourceList.internalItem.add(selectedIndex, newILName);
                    // The cached contents under the old name are dropped before the list is shown
                    // again under its new name.
                    tempInstrlist.remove(ilName);
                    showItems(newILName);
                }
            }


        }
        return listRenamed;
    }


    /**
     * Asks for a new list name. The text is read once the dialog has been shown and setVisible
     * returns; callers treat null as no name.
     */
    protected String openAddDialog() {
        InstrumentsListUtilDialog dialog = new InstrumentsListUtilDialog(application, application.getExternalFrame(),
                application.getResourceString("ADD_INSTRUMENTSLIST_LABEL"));
        dialog.pack();
        showDialogInCorrectPosition(dialog);
        return dialog.getText();
    }

    protected String openDialog(String ilName) {
        InstrumentsListUtilDialog dialog = new InstrumentsListUtilDialog(application, application.getExternalFrame(),
                application.getResourceString("RENAME_IL_LABEL"), ilName);
        dialog.pack();
        showDialogInCorrectPosition(dialog);
        return dialog.getText();
    }

    /**
     * Centres the dialog over this window, then pulls it back inside the application scroller
     * where it would overflow the left, right or bottom edge. The top edge is not clamped.
     * Example: window at (100, 100) sized 350×350, dialog 200×80, scroller at (0, 0) sized
     * 300×250. Centring gives (175, 235); 175 > 300 - 200 = 100 and 235 > 250 - 80 = 170, so the
     * dialog lands at (100, 170).
     */
    private void showDialogInCorrectPosition(InstrumentsListUtilDialog dialog) {
        Point p1 = getLocationOnScreen();
        Point p2 = application.scroller.getLocationOnScreen();

        Dimension dim1 = getSize();
        Dimension dim2 = dialog.getSize();
        Dimension dim3 = application.getScrollerSize();

        int xd = p1.x + (dim1.width / 2 - dim2.width / 2);
        int yd = p1.y + (dim1.height / 2 - dim2.height / 2);


        // Off the left edge: x snaps to the scroller's left. y is clamped only at the bottom.
        if (xd < p2.x) {
            if (yd > p2.y + dim3.height - dim2.height) {
                dialog.setLocation(p2.x, p2.y + dim3.height - dim2.height);
            } else
                dialog.setLocation(p2.x, yd);
        } else {
            // Off the right edge: x snaps so the dialog's right side meets the scroller's right
            // side.
            if (xd > p2.x + dim3.width - dim2.width) {
                if (yd > p2.y + dim3.height - dim2.height) {
                    dialog.setLocation(p2.x + dim3.width - dim2.width, p2.y + dim3.height - dim2.height);
                } else
                    dialog.setLocation(p2.x + dim3.width - dim2.width, yd);
            } else {
                if (yd > p2.y + dim3.height - dim2.height) {
                    dialog.setLocation(xd, p2.y + dim3.height - dim2.height);
                } else
                    dialog.setLocation(xd, yd);
            }
        }
        // The dialog is shown only after its position is set.
        dialog.setVisible(true);
    }

    /**
     * Deletes the selected list after confirmation, and only when the clone reports it as dynamic.
     * It returns true once a dynamic list was selected, whether or not the user confirmed.
     */
    protected boolean removeInstrumentslistFromSourceList() {
        boolean result = false;
        int selectedIndex = sourceList.getSelectedIndex();
        if (selectedIndex >= 0) {
            String wlName = (String) sourceList.internalItem.elementAt(selectedIndex);

            if(configClone.isDynamicList(wlName)){

                result = true;
                boolean delete = application.showOptionDialog(this,
                                                              application.getResourceStringParameter("IL_DELETE_WARNING", wlName),
                                                              application.getResourceString("WARNING_LABEL"), new Dimension(200, 80));
                if (delete) {
                    // The list is removed from the clone, both parallel structures and the cache
                    // together, so no stale entry can reappear through showItems.
                    configClone.removeList(wlName);
                    sourceModel.remove(selectedIndex);
                    sourceList.internalItem.removeElementAt(selectedIndex);
                    tempInstrlist.remove(wlName);
                    // Keeps sourceList's element count in step with the removal, just as
                    // addInstrumentslistToList increments it.
                    sourceList.decrementMaxElementNumber();
                    // When the saved list is deleted, the first remaining list becomes the default
                    // and the saved one. This needs at least one list left.
                    if (savedList == wlName) {
                        configClone.setDefaultList((String) sourceList.internalItem.elementAt(0));
                        savedList = configClone.getDefaultList();
                    }
                    // If the deleted list was on display, the lower pane and its header are
                    // cleared. With no list name set, later adds are refused by getAnagFromSymbol.
                    if (wlName.equals(itemList.getInstrumentsListName())) {
                        lblInstrlistName.setText("");
                        itemList.setInstrumentsListName(null);
                        itemModel.removeAllElements();
                        itemList.internalItem.removeAllElements();
                    }
                }
            }


        }
        return result;
    }

    /**
     * Removes the selected instrument from the display, its id and the clone's copy of the shown
     * list. Nothing happens when no row is selected.
     */
    protected void removeItemFromList() {
        int selectedIndex = itemList.getSelectedIndex();
        if (selectedIndex >= 0) {
            String row = (String) itemList.internalItem.elementAt(selectedIndex);

            itemModel.remove(selectedIndex);
            itemList.internalItem.removeElementAt(selectedIndex);
            configClone.removeListInstr(itemList.getInstrumentsListName(),
                    row);
        }
    }

    /**
     * Adds an empty list under a name from the dialog. A null or already-present name is ignored
     * without a message.
     */
    protected void addInstrumentslistToList() {
        String newILName = openAddDialog();
        if (newILName != null) {
            int ind = sourceList.internalItem.indexOf(newILName);
            if (ind == -1) {
                sourceModel.addElement(newILName);
                sourceList.internalItem.addElement(newILName);
                sourceList.incrementMaxElementNumber();
                // The lower pane switches to the new name before the clone registers it with add.
                showItems(newILName);
                configClone.add(newILName);
            }
        }
    }


    /**
     * True when the lower pane shows the clone's recorded saved list. That record changes only in
     * apply, not when savedList is changed in this window.
     */
    public boolean isListFocused() {
        if (configClone.getSavedList().equals(itemList.getInstrumentsListName()))
            return true;
        else
            return false;
    }

    /**
     * Adds one instrument, looked up by symbol, to the list in the lower pane. The checks run in
     * order: unknown symbol gives CODE1, static list gives CODE11, already present gives CODE12,
     * and 100 rows already gives CODE8. Only when all pass are the display, the id and the clone
     * updated.
     */
    public void addItemToList( String symbol) {

        // The field is cleared before validation, so the text is gone even when the add is
        // refused.
        newItemNameField.setText("");
        DataI anag = getAnagFromSymbol(symbol);
        if (anag != null) {

            String name = (String) anag.getFieldValue(6);

            // The symbol is replaced by the record's own value, so the row shows the canonical
            // form rather than what was typed.
            symbol = (String) anag.getFieldValue(1);

            String instrumentId = (String) anag.getFieldValue(0);
            String listName = itemList.getInstrumentsListName();
            if (!configClone.isStaticList(listName)) {

                if (!itemList.internalItem.contains(instrumentId)) {


                    // At most 100 instruments can be added this way. With 100 rows already, the
                    // 101st is refused.
                    if (itemList.internalItem.size() >= 100) {
                        application.showMessageDialog(application.getResourceStringParameter("CODE8_WARNING", name),
                                application.getResourceString("WARNING_LABEL"));
                        return;
                    } else {
                        itemModel.addElement(symbol + " - " + name);
                        itemList.internalItem.addElement(instrumentId);
                        // Scrolls to the new last row so the added instrument is visible.
                        itemList.scrollRectToVisible(itemList.getCellBounds(itemList.internalItem.size() - 1,
                                itemList.internalItem.size() - 1));

                        configClone.addInstrToList(listName,
                                instrumentId);
                    }

                } else {
                    application.showMessageDialog(application.getResourceStringParameter("CODE12_WARNING", ""),
                            application.getResourceString("WARNING_LABEL"));
                    return;
                }

            } else {
                application.showMessageDialog(application.getResourceStringParameter("CODE11_WARNING", symbol),
                        application.getResourceString("WARNING_LABEL"));

                return;
            }

        } else {
            application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", symbol),
                    application.getResourceString("WARNING_LABEL"));

            return;
        }
    }

    /**
     * Resolves a symbol to its record. It returns null when no list is shown, or when the symbol
     * is null or blank after trimming. Lookup is upper-case; for example, " abc " is looked up as
     * "ABC".
     */
    protected DataI getAnagFromSymbol(String symbol) {
        if (itemList.getInstrumentsListName() == null)
            return null;

        if (symbol == null)
            return null;
        symbol = symbol.trim();
        if (symbol.length() == 0) {
            symbol = null;
            return null;
        }
        return application.getStockAnagManager().getRowAnagFromSymbol(symbol.toUpperCase());
    }

    /**
     * Copies the shown list's ids, in their current order, into tempInstrlist under its name. It
     * does nothing when no list is shown.
     */
    protected void saveSortedRows() {
        String instrumentsListName = itemList.getInstrumentsListName();
        if (instrumentsListName != null) {
            Vector instruments = itemList.internalItem;
            String[] array = new String[instruments.size()];
            for (int i = 0; i < instruments.size(); i++)
                array[i] = (String) instruments.get(i);
            tempInstrlist.put(instrumentsListName, array);
        }
    }


    /**
     * The lower list, which is also its own drop target. Dropped string data is treated as an
     * instrument id and added to the shown list. internalItem holds the ids behind the displayed
     * rows.
     */
    public class RowsList extends JList implements DropTargetListener {
        DropTarget dropTarget;
        String instrumentsListName;
        Vector internalItem = new Vector();

        public RowsList() {
            // Registers this component as both the drop component and the listener, so the
            // callbacks below receive drags over it.
            dropTarget = new DropTarget(this, this);
        }

        public void dragEnter(DropTargetDragEvent dtde) {
            dtde.getLocation();
            // Any drag entering is accepted as a move; the checks happen in drop.
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
        }

        public void dragOver(DropTargetDragEvent dtde) {
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        public void dragExit(DropTargetEvent dte) {
        }

        /**
         * A drop succeeds only for string data that resolves to an instrument record, with a list
         * shown and the id not already in it. Other string drops get the CODE12 warning and are
         * rejected, and non-string data is rejected silently.
         */
        public void drop(DropTargetDropEvent event) {
            try {
                Transferable transferable = event.getTransferable();
                if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {

                    String s = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                    DataI anag = null;
                    try {

                        // Any lookup exception is treated like an unknown id.
                        anag = application.getStockAnagManager().getRowAnagFromInstrumentId(s);

                    } catch (Exception ex) {
                        anag = null;
                    }
                    if (anag != null && instrumentsListName != null && !internalItem.contains(s)) {
                        // Builds the same "symbol - name" format that showItems produces.
                        String ds = anag.getFieldValue(1) + " - " + anag.getFieldValue(6);

                        // addElement also refuses static lists. The drop is accepted and the clone
                        // updated only after the row is in place.
                        if (addElement(ds, s)) {
                            event.acceptDrop(DnDConstants.ACTION_MOVE);
                            scrollRectToVisible(getCellBounds(internalItem.size() - 1, internalItem.size() - 1));
                            event.getDropTargetContext().dropComplete(true);

                            configClone.addInstrToList(instrumentsListName,
                                    s);
                        }

                    } else
                    {
                        application.showMessageDialog(application.getResourceStringParameter("CODE12_WARNING", ""),
                                application.getResourceString("WARNING_LABEL"));
                        event.rejectDrop();
                    }
                } else {
                    event.rejectDrop();
                }
            } catch (IOException exception) {
                // Read errors from the transfer data and unsupported flavours both reject the drop
                // after printing the stack trace.
                exception.printStackTrace();
                event.rejectDrop();
            } catch (UnsupportedFlavorException ufException) {
                ufException.printStackTrace();
                event.rejectDrop();
            }
        }

        /**
         * Appends a display string and its id in one step. It refuses when the id is already
         * present or when the list selected in the upper list is static. It reads the upper list's
         * selection, so one must exist; the selection listener keeps it matching the lower pane.
         */
        public synchronized boolean addElement(Object ds, Object is) {
            // here I have I checked if selectedElement is a Static//
            // Instrumentslist

            int selectedIndex = sourceList.getSelectedIndex();
            String selectedList = (String) sourceList.internalItem.elementAt(selectedIndex);



                if (!internalItem.contains(is) && !configClone.isStaticList(selectedList)) {
                    ((DefaultListModel) getModel()).addElement(ds.toString());
                    internalItem.addElement(is);
                    return true;

                } else {
                    application.showMessageDialog("Impossibile aggiungere il seguente instrument",
                            application.getResourceString("WARNING_LABEL"));

                    return false;
                }

        }

        /**
         * Removes the selected row from both the id vector and the model. It returns early when
         * the model is empty.
         */
        public synchronized void removeElement() {
            if (((DefaultListModel) getModel()).size() <= 0) {
                return;
            }
            internalItem.removeElementAt(getSelectedIndex());
            ((DefaultListModel) getModel()).removeElement(getSelectedValue());
        }

        public void setInstrumentsListName(String instrumentsListName) {
            this.instrumentsListName = instrumentsListName;
        }

        public String getInstrumentsListName() {
            return instrumentsListName;
        }
    }

    /**
     * The constructor's parameter types in declaration order, in the same Class[] form passed to
     * DetachInternalWindowAction for SearchTabsWindow.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[] { Application.class, OnTickersInstrumentsSaved.class};
    }



    /**
     * No help entry exists for this window.
     */
    public String getHelpName() {
        return null;
    }

    /**
     * Closing does no extra work, so edits that were never applied stay only in configClone.
     */
    public void onClose() {

    }

    public void reloadGraphics() {

    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {

    }


}
