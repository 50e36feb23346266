/*
 * Lets the user sort watchlists into a hidden list on the left and a visible list on the right,
 * reorder them, and edit the instruments of one watchlist at a time before committing everything
 * to the shared WatchlistsCompositions. Each Swing list pairs a DefaultListModel of display text
 * with a parallel internalItem vector of keys, and every move, rename or removal updates both at
 * the same index. Row edits and imported compositions collect in tempWatchlist and deletions in
 * removedWatchlists until changeConfiguration, run by Apply and OK, writes them to the store and
 * reloads every open WatchlistWindow. Renames are the exception and reach the store at once.
 * Double-clicking a watchlist name opens a WatchlistEditor next to this window.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.WatchlistWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.application.dialog.RenameWatchlistDialog;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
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
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.ScrollBarUI;

public class WatchlistConfigurationWindow extends InternalWindow  {
    /**
     * Shared store of compositions. It is read to fill the lists and to show rows, and it is
     * written by changeConfiguration and directly by the two rename methods.
     */
    protected WatchlistsCompositions wlc;

    protected RoundTextField newWlNameField;
    protected JButton btnAddWL;
    protected JButton btnRemoveWL;
    protected JButton btnImportWL;
    protected JButton btnSaveWL;
    protected JButton btnRenameWL;

    protected RoundTextField newItemNameField;
    protected JButton btnAddItem;
    protected JButton btnRemoveItem;

    /**
     * sourceList shows the hidden watchlists in the left panel and targetList the visible ones in
     * the right panel; their display models are sourceModel and targetModel, set on them by
     * getWLListPanel.
     */
    protected DNDColumnsList sourceList;
    protected DNDColumnsList targetList;

    protected DefaultListModel targetModel;
    protected DefaultListModel sourceModel;

    /**
     * Instrument rows of the watchlist last passed to showItems: "symbol - name" texts live in
     * itemModel, and instrument ids live in itemList.internalItem in the same order.
     */
    protected RowsList itemList;
    protected DefaultListModel itemModel;

    /**
     * Names deleted or renamed away in this window. They are removed from wlc only when
     * changeConfiguration runs, which then empties this vector.
     */
    protected Vector removedWatchlists;
    /**
     * Pending compositions as String[] of instrument ids keyed by watchlist name, filled by
     * saveSortedRows and by imports. showItems, the renames and changeConfiguration prefer these
     * over the compositions stored in wlc.
     */
    protected Hashtable tempWatchlist;

    protected JLabel lblWatchlistName;

    protected JPanel centralButtonPanel;

    /**
     * These initialisers run after the superclass constructor returns, so the application field
     * they read must already be set by then.
     */
    protected Color bg = application.getConfBackgroundColor();

    /**
     * bg1 and bg2 start as the same colour as bg; bg1 paints the inner panels, and bg paints the
     * outer panel and the OK/Apply/Cancel row.
     */
    protected Color bg1 = bg;
    protected Color bg2 = bg;
    protected Color bgConf;

    protected Color fg = application.getConfForegroundColor();
    protected Font df = application.getDefaultFont();

    /**
     * Last WatchlistEditor opened by a double-click. It is closed before another one opens and
     * when close() runs.
     */
    protected WatchlistEditor editor;
    protected DetachInternalWindowAction showWlEditorAction;

    /**
     * Created by the first import or export and reused afterwards, so both share one dialog whose
     * title and mode are reset on each use.
     */
    protected FileDialog fileDialog;

    protected ActionTemplate closeAction;

    /**
     * Builds the inner area (watchlist lists above the instrument list) inside a two-colour line
     * border, with the OK/Apply/Cancel row below it, and then attaches the list mouse listeners.
     * createCentralPanel must run before the listeners are added, because it creates targetList
     * and sourceList.
     */
    public WatchlistConfigurationWindow(Application appl) {
        super(appl,"WatchlistConfiguration","",appl.getResourceString("newWLLabel"),true,true,true, true);
        bgConf = application.getConfBackgroundColor();
        wlc = application.getWatchlistsCompositions();
        tempWatchlist = new Hashtable();
        removedWatchlists = new Vector();

        closeAction = new CloseAction( application.getResourceString("CLOSE_LABEL"), application ,this );

        JPanel container = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
        container.setBackground(bg1);
        container.setLayout(new BorderLayout(0,0));
        container.add("Center", createCentralPanel());
        container.add("South", createSouthPanel());
        container.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1),
                                                               new LineBorder(application.getConfLine2Color(),1)));

        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
        panel.setBackground(bg);
        panel.setLayout(new BorderLayout(0,0));
        panel.add("Center", container);
        panel.add("South", createButtonPanel());

        this.setLayout(new BorderLayout(0,0));
        this.add("Center", panel);
        this.setLayer(JLayeredPane.PALETTE_LAYER);
        this.setSize(new Dimension(350,350));

        // Only the editor's constructor signature is fixed here; the arguments, including the
        // clicked watchlist name, are set again on every double-click.
        showWlEditorAction = new DetachInternalWindowAction("WatchlistEditor", application, WatchlistEditor.class,
                                                            new Class[]{Application.class, String.class, WatchlistConfigurationWindow.class});

        // A click on the visible list clears the hidden list's selection, so the rename and remove
        // fallbacks to the hidden list find no stale selection. A single click shows that
        // watchlist's instruments.
        targetList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                sourceList.clearSelection();

                // A double-click first closes any editor that is shown or iconified, then opens a
                // new one for the selected name, placed just right of this window: a window at x =
                // 100 and 350 wide puts the editor at x = 450 with the same y.
                if (e.getClickCount()==2) {
                    if(editor!=null&&(editor.isVisible()||editor.isIcon()))
                        editor.close();

                    showWlEditorAction.setConstructorParameters(new Object[]{application,
                                                                             (String)targetList.getSelectedValue(),
                                                                             WatchlistConfigurationWindow.this});

                    Point p  = getLocation();
                    showWlEditorAction.setPoint(new Point(p.x+getSize().width,p.y));

                    editor = (WatchlistEditor)showWlEditorAction.perform();
                    editor.show();
                }
                else {
                    // getSelectedValue is null when nothing is selected, and then the instrument
                    // list is left as it is.
                    String wlName = (String)targetList.getSelectedValue();
                    if(wlName!=null)
                        showItems(wlName);
                }
            }
        });

        // Mirrors the visible-list listener, except that here the other list's selection is
        // cleared only on single clicks, not on double-clicks.
        sourceList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                if(e.getClickCount()==2) {
                    if(editor!=null&&(editor.isVisible()||editor.isIcon()))
                        editor.close();

                    showWlEditorAction.setConstructorParameters(new Object[]{application,
                                                                             (String)sourceList.getSelectedValue(),
                                                                             WatchlistConfigurationWindow.this});

                    Point p  = getLocation();
                    showWlEditorAction.setPoint(new Point(p.x+getSize().width,p.y));

                    editor = (WatchlistEditor)showWlEditorAction.perform();
                    editor.show();
                }
                else {
                    targetList.clearSelection();

                    String wlName = (String)sourceList.getSelectedValue();
                    if(wlName!=null)
                        showItems(wlName);
                }
            }

            public void mouseEntered(MouseEvent e) { }
            public void mouseExited(MouseEvent e) { }
        });
    }

    /**
     * Fills both watchlist lists from wlc and lays them out, with the per-list buttons on the
     * right and the new-watchlist row below. Visible names go to the target list in the store's
     * order. Every other non-null name goes to the source list, so no name appears in both.
     */
    protected JPanel createCentralPanel() {

        String[] allNames = wlc.getWatchlistsNames();
        String[] names = wlc.getVisibleWatchlistName();

        targetList = new DNDColumnsList(1,allNames.length);
        targetList.setFont(df);
        targetModel = new DefaultListModel();

        Vector addedWL = new Vector();

        // The model and internalItem receive the same name at the same index; for watchlists the
        // display text and the key are the same string.
        for(int i=0;i<names.length;i++) {
            targetModel.addElement(names[i]);
            targetList.internalItem.addElement(names[i]);
        }

        JPanel targetPanel = getWLListPanel(targetList,application.getResourceString("VISIBLE_WATCHLIST_LABEL"),targetModel);
        targetPanel.setBackground(bg1);

        sourceList = new DNDColumnsList(0,allNames.length-1);
        sourceList.setFont(df);
        sourceModel = new DefaultListModel();

        for(int i=0;i<allNames.length;i++) {
            String itemName = allNames[i];
            // The contains check on targetModel keeps each name in only one list; null entries
            // from the store are skipped.
            if(itemName!=null && !targetModel.contains(itemName)) {
                sourceModel.addElement(itemName);
                sourceList.internalItem.addElement(itemName);
            }
        }

        JPanel sourcePanel = getWLListPanel(sourceList,application.getResourceString("HIDDEN_WATCHLIST_LABEL"),sourceModel);
        sourcePanel.setBackground(bg1);

        centralButtonPanel = createCentralButtonPanel();

        // The four move buttons are placed on the east side of the hidden-list panel, which puts
        // them between the two lists.
        sourcePanel.add("East",centralButtonPanel);

        JPanel listWLPanel = new JPanel();
        listWLPanel.setBackground(bg1);
        listWLPanel.setLayout(new BoxLayout(listWLPanel, BoxLayout.X_AXIS));

        listWLPanel.add(sourcePanel);
        listWLPanel.add(targetPanel);

        // *** inizio disegno pulsanti a destra delle watchlist

        btnRemoveWL = new JButton(application.getImage("deleteOrder"));
        btnRemoveWL.setMargin(new Insets(0,0,0,0));
        btnRemoveWL.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnRemoveWL.setBackground(bg1);
        btnRemoveWL.setToolTipText(application.getResourceString("ROMOVE_WATCHLIST_LABEL"));
        btnRemoveWL.addActionListener( new ActionListener() {
            // Removal tries the visible list first. removeWatchlistFromTagetList returns false
            // only when it did not apply (no selection, or a single visible watchlist), and only
            // then is the hidden list tried.
            public void actionPerformed(ActionEvent e) {
                if(!removeWatchlistFromTagetList())
                    removeWatchlistFromSourceList();
            }
        });

        btnRenameWL = new JButton(application.getImage("editRow"));
        btnRenameWL.setMargin(new Insets(0,0,0,0));
        btnRenameWL.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnRenameWL.setBackground(bg1);
        btnRenameWL.setToolTipText(application.getResourceString("RENAME_WL_LABEL"));
        btnRenameWL.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Uses the same fallback as removal. changeConfiguration then runs at once, so
                // open WatchlistWindows reload with the new name without waiting for Apply.
                if(!renameTagetListWatchlist())
                    renameSourceListWatchlist();

                changeConfiguration();
            }
        });

        btnImportWL = new JButton(application.getImage("apri"));
        btnImportWL.setMargin(new Insets(0,0,0,0));
        btnImportWL.setBorder(BorderFactory.createEmptyBorder());
        btnImportWL.setBackground(bg1);
        btnImportWL.setToolTipText(application.getResourceString("ADD_WATCHLIST_LABEL"));
        btnImportWL.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionImportWatchlist();
            }
        });

        btnSaveWL = new JButton(application.getImage("disco"));
        btnSaveWL.setMargin(new Insets(0,0,0,0));
        btnSaveWL.setBorder(BorderFactory.createEmptyBorder());
        btnSaveWL.setBackground(bg1);
        btnSaveWL.setToolTipText(application.getResourceString("SAVE_WATCHLIST_LABEL"));
        btnSaveWL.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               actionExportWatchlist();
            }
       });

        JButton btnUpTarget = new JButton(application.getImage("moveup"));
        btnUpTarget.setMargin(new Insets(0,0,0,0));
        btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnUpTarget.setBackground(bg1);
        btnUpTarget.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                targetItemUp();
            }
        });

        JButton btnDownTarget = new JButton(application.getImage("movedown"));
        btnDownTarget.setMargin(new Insets(0,0,0,0));
        btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnDownTarget.setBackground(bg1);
        btnDownTarget.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                targetItemDown();
            }
        });

        JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(df.getSize()+4,0,0,0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel1.setLayout(gbl);
        buttonPanel1.setBackground(bg1);

        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0;
        gbc.weighty = 0;

        GraphicUtil.gblAdd(buttonPanel1, btnRemoveWL, gbc,0,0,1,1);

        gbc.insets = new Insets(5, 2, 0, 2);
        GraphicUtil.gblAdd(buttonPanel1, btnRenameWL, gbc,0,1,1,1);
        GraphicUtil.gblAdd(buttonPanel1, btnImportWL, gbc,0,2,1,1);
        GraphicUtil.gblAdd(buttonPanel1, btnSaveWL, gbc,0,3,1,1);

        gbc.insets = new Insets(7, 2, 0, 2);
        GraphicUtil.gblAdd(buttonPanel1, btnUpTarget, gbc,0,4,1,1);

        gbc.insets = new Insets(1, 2, 0, 2);
        GraphicUtil.gblAdd(buttonPanel1, btnDownTarget, gbc,0,5,1,1);
        // The last empty label takes all spare height (weighty 1), which keeps the buttons packed
        // at the top of the column.
        gbc.weighty=1;
        GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0,6,1,1);
        // *** fine disegno pulsanti a destra delle watchlist

        newWlNameField = new RoundTextField(14, bg1);
        newWlNameField.setFont(df);
        newWlNameField.setPreferredSize(new Dimension(newWlNameField.getPreferredSize().width,17));

        btnAddWL = GraphicUtil.createGradientTextButton(df, application.getResourceString("ADD_LABEL"), bg1);
        // The button is 73 plus the font size wide with a fixed height of 18, e.g. 84 x 18 for an
        // 11-point font; the other text buttons use the same rule.
        btnAddWL.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
        btnAddWL.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addWatchlistToList();
            }
        });

        // Splits the width left after the move buttons between the two lists, giving the source
        // side 20 pixels more. E.g. a list panel 300 wide with 40-wide buttons gives 260, half
        // minus 2 is 128, so the source panel is 138 and the target panel 118.
        Dimension dim = new Dimension((listWLPanel.getPreferredSize().width-centralButtonPanel.getPreferredSize().width),
                                        listWLPanel.getPreferredSize().height);

        Dimension dim2 = new Dimension((dim.width/2)-2,sourcePanel.getPreferredSize().height);

        sourcePanel.setPreferredSize(new Dimension(dim2.width+10,dim2.height));
        targetPanel.setPreferredSize(new Dimension(dim2.width-10,dim2.height));


        // *** inizio disegno riga di aggiunta nuova watchlist
        JPanel addWLPanel = GraphicUtil.createPanelWithInsets( new Insets(0, 0, 0, 0));
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        addWLPanel.setLayout(gbl);
        addWLPanel.setBackground(bg1);

        // The empty first cell has weightx 1 and takes the spare width, so the name field and the
        // Add button sit right-aligned.
        gbc.insets = new Insets(0, 0, 2, 2);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;

        JLabel empty = new JLabel("");
        GraphicUtil.gblAdd(addWLPanel, (JLabel) empty, gbc, 0, 0, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(addWLPanel, newWlNameField, gbc, 1, 0, 1, 1);
        gbc.insets = new Insets(0, 0, 2, 0);
        GraphicUtil.gblAdd(addWLPanel, btnAddWL, gbc, 2, 0, 1, 1);
        // *** fine disegno riga di aggiunta nuova watchlist

        JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        p.setBackground(bg1);
        p.setLayout(new BorderLayout(0,3));
        p.add("Center", listWLPanel);
        p.add("South", addWLPanel);

        JPanel centerPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        centerPanel.setBackground(bg1);
        centerPanel.setLayout(new BorderLayout(0,0));
        centerPanel.add("Center", p);
        centerPanel.add("East",buttonPanel1);

        return centerPanel;
    }

    /**
     * Builds the instrument list of the current watchlist, with remove, up and down buttons on the
     * right, an add row below (symbol field, Add, search), and a header label in the scroll pane
     * showing the watchlist name.
     */
    public JPanel createSouthPanel() {
        itemList = new RowsList();
        itemList.setFont(df);
        itemModel = new DefaultListModel();

        JPanel listItemPanel = new JPanel();
        listItemPanel.setBackground(bg1);

        JScrollPane scrollPane = new JScrollPane(itemList);
        scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),bgConf));
        scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bgConf));
        scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        scrollPane.setBackground(bg1);
        scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width,100));

        itemList.setModel(itemModel);

        //********** inizio disegno pulsanti a destra della lista delle azioni
        btnRemoveItem = new JButton(application.getImage("deleteOrder"));
        btnRemoveItem.setMargin(new Insets(0,0,0,0));
        btnRemoveItem.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnRemoveItem.setBackground(bg1);
        btnRemoveItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeItemFromList();
            }
        });

        JButton btnUpItem = new JButton(application.getImage("moveup"));
        btnUpItem.setMargin(new Insets(0,0,0,0));
        btnUpItem.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnUpItem.setBackground(bg1);
        btnUpItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                itemUp();
            }
        });

        JButton btnDownItem = new JButton(application.getImage("movedown"));
        btnDownItem.setMargin(new Insets(0,0,0,0));
        btnDownItem.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnDownItem.setBackground(bg1);
        btnDownItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                itemDown();
            }
        });

        JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets( new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel1.setLayout(gbl);
        buttonPanel1.setBackground(bg1);

        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
        GraphicUtil.gblAdd(buttonPanel1, btnRemoveItem, gbc,0,0,1,1);
        gbc.insets = new Insets(20, 2, 0, 2);
        GraphicUtil.gblAdd(buttonPanel1, btnUpItem, gbc,0,1,1,1);
        gbc.insets = new Insets(1, 2, 0, 2);
        GraphicUtil.gblAdd(buttonPanel1, btnDownItem, gbc,0,2,1,1);
        gbc.weighty=1;
        GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0,3,1,1);
        //********** fine disegno pulsanti a destra della lista delle azioni

        //********** inizio disegno riga aggiunta azioni
        newItemNameField = new RoundTextField(14, bg1);
        newItemNameField.setFont(df);
        newItemNameField.setPreferredSize(new Dimension(newItemNameField.getPreferredSize().width,17));

        btnAddItem = GraphicUtil.createGradientTextButton(df, application.getResourceString("ADD_LABEL"), bg1);
        btnAddItem.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
        btnAddItem.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addItemToList();
            }
        });

        final JButton btnSearch = new JButton(application.getImage("lenteSmall"));
        btnSearch.setMargin(new Insets(0,0,0,0));
        btnSearch.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnSearch.setBackground(bg1);
        // The search button opens a SearchTabsWindow through an action built once, with the
        // application as its only constructor argument.
        final DetachInternalWindowAction searchAction =
                                            new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class,
                                                                           new Class[]{Application.class});
        searchAction.setConstructorParameters(new Object[]{application});

        btnSearch.addActionListener(searchAction);

		JPanel addItemPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        addItemPanel.setLayout(gbl);
        addItemPanel.setBackground(bg1);

        // weightx 0 on the field and buttons plus the weighted empty label in column 4 keep the
        // add row packed to the left.
        gbc.insets = new Insets(0, 0, 5, 2);
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.EAST;

        GraphicUtil.gblAdd(addItemPanel, newItemNameField, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(addItemPanel, btnAddItem, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(addItemPanel, btnSearch, gbc, 2, 0, 1, 1);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        GraphicUtil.gblAdd(addItemPanel, (JLabel) new JLabel(""), gbc, 4, 0, 1, 1);

        // Starts as blank spaces so the header row keeps a text height before any watchlist is
        // shown; showItems replaces it with the watchlist name.
        lblWatchlistName = new JLabel("     ");
        lblWatchlistName.setFont(new Font(df.getName(),Font.BOLD,df.getSize()));
        lblWatchlistName.setBackground(Color.white);
        lblWatchlistName.setOpaque(true);
        lblWatchlistName.setBorder(BorderFactory.createMatteBorder(0,0,1,0,bg1));
        scrollPane.setColumnHeaderView(lblWatchlistName);
        //********** fine disegno riga aggiunta azioni

        JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        p.setBackground(bg1);
        p.setLayout(new BorderLayout(0,3));
        p.add("Center", scrollPane);
        p.add("South", addItemPanel);

        JPanel southPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        southPanel.setBackground(bg1);
        southPanel.setLayout(new BorderLayout(0,0));
        southPanel.add("Center", p);
        southPanel.add("East",buttonPanel1);

        return southPanel;
    }

    /**
     * Builds the bottom row. OK applies and closes, Apply only applies, and Cancel closes without
     * applying, so pending tempWatchlist and removedWatchlists entries are never committed.
     * Renames are already in wlc at that point.
     */
    public JPanel createButtonPanel() {
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets( new Insets(8, 0, 5, 0));
        buttonPanel.setBackground(bg);

        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg);
        btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
        btnOk.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // changeConfiguration runs before close, so the edits are committed before the
                // editor is shut and closeAction runs.
                changeConfiguration();
                WatchlistConfigurationWindow.this.close();
                closeAction.actionPerformed(e);
            }
        });

        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg);
        btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
        btnApply.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeConfiguration();
            }
        });

        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
        btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
        btnCancel.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WatchlistConfigurationWindow.this.close();
                closeAction.actionPerformed(e);
            }
        });

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);

        gbc.insets = new Insets(0,0, 0,15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // Empty labels with weightx 1 at both ends share the spare width, which centres the three
        // buttons.
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1,0,1,1);
        GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2,0,1,1);
        gbc.insets = new Insets(0, 0, 0,0);
        GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3,0,1,1);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

        return buttonPanel;
    }

    /**
     * Lays out four move buttons: all-to-visible on top across both columns, the two single moves
     * side by side, and all-to-hidden below. Weighted empty labels above and below centre the
     * group vertically. The left arrows call moveRightToLeft and moveAllToLeft, because the hidden
     * list is on the left.
     */
    protected JPanel createCentralButtonPanel() {

        JButton btnMoveAllLeft = new JButton(application.getImage("moveAllLeft"));
        btnMoveAllLeft.setMargin(new Insets(0,0,0,0));
        btnMoveAllLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnMoveAllLeft.setBackground(bg1);
        btnMoveAllLeft.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveAllToLeft();
            }
        });

        JButton btnMoveLeft = new JButton(application.getImage("moveleft"));
        btnMoveLeft.setMargin(new Insets(0,0,0,0));
        btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnMoveLeft.setBackground(bg1);
        btnMoveLeft.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveRightToLeft();
            }
        });

        JButton btnMoveRight = new JButton(application.getImage("moveright"));
        btnMoveRight.setMargin(new Insets(0,0,0,0));
        btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnMoveRight.setBackground(bg1);
        btnMoveRight.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveLeftToRight();
            }
        });

        JButton btnMoveAllRight = new JButton(application.getImage("moveAllRight"));
        btnMoveAllRight.setMargin(new Insets(0,0,0,0));
        btnMoveAllRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnMoveAllRight.setBackground(bg1);
        btnMoveAllRight.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveAllToRight();
            }
        });

        JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets( new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel1.setLayout(gbl);
        buttonPanel1.setBackground(bg1);

        gbc.insets = new Insets(0, 4, 0, 4);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1;
        gbc.weighty = 1;

        GraphicUtil.gblAdd(buttonPanel1, new JLabel(),gbc,0,0,1,1);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weighty = 0;
        GraphicUtil.gblAdd(buttonPanel1, btnMoveAllRight, gbc,0,1,2,1);
        gbc.insets = new Insets(0, 4, 0, 0);

        GraphicUtil.gblAdd(buttonPanel1, btnMoveLeft, gbc,0,2,1,1);
        gbc.insets = new Insets(0, 0, 0, 4);

        GraphicUtil.gblAdd(buttonPanel1, btnMoveRight, gbc,1,2,1,1);
        gbc.insets = new Insets(0, 4, 0, 4);

        GraphicUtil.gblAdd(buttonPanel1, btnMoveAllLeft, gbc,0,3,2,1);
        gbc.weighty=1;
        GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0,4,1,1);

        return buttonPanel1;
    }
    
    /**
     * Wraps one watchlist list in a themed scroll pane with a bold title above it. It also sets
     * the given model on the list, so the caller must pass the model that belongs to that list.
     */
    private JPanel getWLListPanel(DNDColumnsList list, String labelName,DefaultListModel listModel) {

        JPanel listPanel = GraphicUtil.createPanelWithInsets( new Insets(0, 0, 0, 0));
        listPanel.setBackground(bg1);

        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),bgConf));
        scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bgConf));
        scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        list.setModel(listModel);

        // Etichetta in alto a sinistra
        JLabel nameListName = new JLabel(labelName);
        nameListName.setForeground(fg);
        nameListName.setBackground(bg1);
        nameListName.setFont(new Font(df.getName(),Font.BOLD,df.getSize()));

        listPanel.setLayout(new BorderLayout());
        listPanel.add(nameListName, BorderLayout.NORTH);
        listPanel.add(scrollPane, BorderLayout.CENTER);

        return listPanel;

    }
       
    /**
     * Replaces the instrument list with the rows of the given watchlist. saveSortedRows runs
     * first, so the order and edits of the list being left are kept in tempWatchlist. Each row
     * shows "symbol - name" and keeps the instrument id in internalItem at the same index.
     */
    protected void showItems(String watchListName) {
        saveSortedRows();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        itemModel.removeAllElements();
        itemList.internalItem.removeAllElements();

        lblWatchlistName.setText(watchListName);
        itemList.setWatchListName(watchListName);
        
        String[] composition = null;
        
        // A pending composition takes precedence, so edits made before switching to another
        // watchlist survive until Apply.
        if(tempWatchlist.containsKey(watchListName))
            composition = (String[])tempWatchlist.get(watchListName);
        else
            composition = wlc.getComposition(watchListName);

        // Records are read by position, with row i taken as the record for composition[i].
        TableDataI anags = application.getStockAnagManager().getStocksFromInstrumentIds(composition);

        String[] symbols = new String[composition.length];
        
        for(int i=0;i<composition.length;i++) {
            DataI data = anags.getRowData(i);

            String name = (String)data.getFieldValue(6);
			String symbol = (String)data.getFieldValue(1);
            // When a record has no symbol, the instrument id itself is shown before the dash.
            if (symbol == null)
                symbol = composition[i];

            itemModel.addElement(symbol+" - "+name);
            itemList.internalItem.addElement(composition[i]);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Replaces the shown rows with the given instrument ids, in that order, using the same lookup
     * and fallback as showItems. The watchlist name and the header label stay as they are, so the
     * next saveSortedRows stores these rows under the currently shown name.
     */
    public void addItemsList(String[] instrumentsId) {
        itemModel.removeAllElements();
        itemList.internalItem.removeAllElements();

        TableDataI anags = application.getStockAnagManager().getStocksFromInstrumentIds(instrumentsId);

        String[] symbols = new String[anags.getRowCount()];

        for(int i=0;i<instrumentsId.length;i++) {
            DataI data = anags.getRowData(i);

            String name = (String)data.getFieldValue(6);
			String symbol = (String)data.getFieldValue(1);
            if (symbol == null)
                symbol = instrumentsId[i];

            itemModel.addElement(symbol+" - "+name);
            itemList.internalItem.addElement(instrumentsId[i]);
        }
    }

    /**
     * Moves the selected visible watchlist up one place by removing it and reinserting it at i-1
     * in both the model and internalItem, keeping the two aligned. With [A, B, C] and B selected,
     * the result is [B, A, C] with B still selected. Index 0 and no selection (-1) do nothing.
     * changeConfiguration turns the new order into the visible order.
     */
    protected void targetItemUp() {
        int i = targetList.getSelectedIndex();

        if(i>0) {
            Object obj1 = targetList.getSelectedValue();
            Object item1 = targetList.internalItem.get(i);

            targetModel.remove(i);
            targetList.internalItem.remove(i);

            targetModel.insertElementAt(obj1,i-1);
            targetList.internalItem.insertElementAt(item1,i-1);

            targetList.setSelectedIndex(i-1);
            targetList.scrollRectToVisible(targetList.getCellBounds(i-1,i-1));
        }
    }

    /**
     * Moves the selected entry down one place in the same way. The bound size-1 excludes the last
     * row, and the i>=0 check excludes no selection.
     */
    protected void targetItemDown() {
        int i = targetList.getSelectedIndex();

        if(i>=0&&i<targetModel.size()-1) {
            Object obj1 = targetList.getSelectedValue();
            Object item1 = targetList.internalItem.get(i);

            targetModel.remove(i);
            targetList.internalItem.remove(i);

            targetModel.insertElementAt(obj1,i+1);
            targetList.internalItem.insertElementAt(item1,i+1);

            targetList.setSelectedIndex(i+1);
            targetList.scrollRectToVisible(targetList.getCellBounds(i+1,i+1));
        }
    }

    /**
     * Moves the selected instrument up one place with the same remove-and-reinsert swap as
     * targetItemUp; the new order reaches tempWatchlist through saveSortedRows.
     */
    protected void itemUp() {
        int i = itemList.getSelectedIndex();

        if(i>0) {
            Object obj1 = itemList.getSelectedValue();
            Object item1 = itemList.internalItem.get(i);

            itemModel.remove(i);
            itemList.internalItem.remove(i);

            itemModel.insertElementAt(obj1,i-1);
            itemList.internalItem.insertElementAt(item1,i-1);

            itemList.setSelectedIndex(i-1);
            itemList.scrollRectToVisible(itemList.getCellBounds(i-1,i-1));
        }
    }

    /**
     * Moves the selected instrument down one place, the mirror of itemUp, bounded by the last row.
     */
    protected void itemDown() {
        int i = itemList.getSelectedIndex();

        if(i>=0&&i<itemModel.size()-1) {
            Object obj1 = itemList.getSelectedValue();
            Object item1 = itemList.internalItem.get(i);

            itemModel.remove(i);
            itemList.internalItem.remove(i);

            itemModel.insertElementAt(obj1,i+1);
            itemList.internalItem.insertElementAt(item1,i+1);

            itemList.setSelectedIndex(i+1);
            itemList.scrollRectToVisible(itemList.getCellBounds(i+1,i+1));
        }
    }

    /**
     * With no selection, moves every hidden watchlist to the visible list; otherwise moves only
     * the selected ones, passing keys and display texts to addCollection as parallel collections.
     */
    protected void moveAllToRight() {
        int[] indeces = sourceList.getSelectedIndices();

        if(indeces!=null&&indeces.length==0) {
            Object[] array = new Object[sourceList.internalItem.size()];

            for(int i = 0;i<sourceList.internalItem.size();i++) {
                Object o = sourceList.getModel().getElementAt(i);
                array[i] = o;
            }

            targetList.addCollection(sourceList.internalItem,array);

            sourceList.removeAllElements();

        }
        else {
            Object[] array = new Object[indeces.length];
            Vector vect = new Vector();

            for(int i = 0;indeces!=null&&i<indeces.length;i++) {
                Object o = sourceList.getModel().getElementAt(indeces[i]);
                array[i] = o;
                vect.addElement(sourceList.internalItem.elementAt(indeces[i]));
            }
            
            targetList.addCollection(vect,array);
            // Entries are removed from the highest index down so the lower indices stay valid: for
            // selected indices [1, 3], index 3 goes before index 1.
            for(int i = indeces.length-1;i>=0;i--)
                sourceList.removeElements(indeces[i],indeces[i]);
        }
    }

    /**
     * Counterpart of moveAllToRight that always leaves at least one visible watchlist. With no
     * selection, every entry except the first moves (the loop starts at 1). With a selection,
     * nothing moves when every entry is selected. changeConfiguration reads the first visible name
     * to set window titles.
     */
    protected void moveAllToLeft() {
        int[] indeces = targetList.getSelectedIndices();

        if(indeces!=null&&indeces.length==0) {
            Object[] array = new Object[targetList.internalItem.size()];
            Vector vect = new Vector();

            for(int i = 1;i<targetList.internalItem.size();i++) {
                Object o = targetList.getModel().getElementAt(i);
                array[i-1] = o;
                vect.addElement(targetList.internalItem.elementAt(i));
            }

            sourceList.addCollection(vect,array);
            targetList.removeElements(1,targetList.internalItem.size()-1);
        }
        else {
            if(indeces!=null&&indeces.length<targetList.internalItem.size()) {

                Object[] array = new Object[indeces.length];
                Vector vect = new Vector();

                for(int i = 0;indeces!=null&&i<indeces.length;i++) {
                    Object o = targetList.getModel().getElementAt(indeces[i]);
                    array[i] = o;
                    vect.addElement(targetList.internalItem.elementAt(indeces[i]));
                }

                sourceList.addCollection(vect,array);
                // Removes from the highest index down, as in moveAllToRight, so earlier indices
                // are not shifted.
                for(int i = indeces.length-1;i>=0;i--)
                    targetList.removeElements(indeces[i],indeces[i]);
            }
        }
    }

    /**
     * Moves the single selected hidden watchlist to the end of the visible list. When addElement
     * refuses it because the key is already there, the source entry is kept.
     */
    protected void moveLeftToRight() {
        int i = sourceList.getSelectedIndex();

        if(i>=0) {
            Object selected = sourceList.getSelectedValue();
            Object intSelected = sourceList.internalItem.get(i);

            if(targetList.addElement(selected,intSelected)) {
                targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size()-1,
                                                                        targetList.internalItem.size()-1));
                sourceList.removeElement();
            }
        }
    }

    /**
     * Moves the selected visible watchlist to the end of the hidden list, with the same refusal
     * rule as moveLeftToRight.
     */
    protected void moveRightToLeft() {
        int i = targetList.getSelectedIndex();

        if(i>=0) {
            Object selected = targetList.getSelectedValue();
            Object intSelected = targetList.internalItem.get(i);

            if(sourceList.addElement(selected,intSelected)) {
                sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size()-1,
                                                                        sourceList.internalItem.size()-1));
                targetList.removeElement();
            }
        }
    }

    /**
     * Returns true once a visible watchlist is selected and more than one exists, whether or not
     * the user confirms, so the remove button does not also try the hidden list; otherwise returns
     * false. On confirmation the name leaves the list and tempWatchlist and joins
     * removedWatchlists; wlc changes only when changeConfiguration runs.
     */
    protected boolean removeWatchlistFromTagetList() {
        boolean result = false;

        if( targetModel.size()>1) {
            int selectedIndex = targetList.getSelectedIndex();

            if(selectedIndex>=0) {
                
                String wlName = (String)targetList.internalItem.elementAt(selectedIndex);
                
            	result = true;
                
            	boolean delete = application.showOptionDialog(this,
            	                                              application.getResourceStringParameter("WL_DELETE_WARNING",wlName),
            	                                              application.getResourceString("WARNING_LABEL"),
            	                                          new Dimension(200,80));
            	
                if(delete) {
                    targetModel.remove(selectedIndex);
                    targetList.internalItem.removeElementAt(selectedIndex);
                    tempWatchlist.remove(wlName);
                    removedWatchlists.add(wlName);

                    sourceList.decrementMaxElementNumber();
                    targetList.decrementMaxElementNumber();

                    // When the deleted watchlist is the one shown below, its rows and the header
                    // text are cleared.
                    if(wlName.equals(itemList.getWatchListName())) {
                        lblWatchlistName.setText("");
                        itemModel.removeAllElements();
                        itemList.internalItem.removeAllElements();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Renames the selected visible watchlist through openDialog and writes the change to wlc at
     * once, moving the template name along with the rows and table settings and removing the old
     * entry. Returns true for any handled selection, including a cancelled or rejected name, so
     * the caller does not fall through to the hidden list. With a single visible watchlist it
     * returns false and the hidden list is tried instead.
     */
    protected boolean renameTagetListWatchlist() {
        boolean result = false;

        if( targetModel.size()>1) {
            int selectedIndex = targetList.getSelectedIndex();

            if(selectedIndex>=0) {

                String wlName = (String)targetList.internalItem.elementAt(selectedIndex);

                String newWLName = openDialog(wlName);

                // A cancelled (null), unchanged or already used name ends the rename with no
                // change.
                if(newWLName==null || newWLName.equals(wlName) || targetModel.contains(newWLName)
                   || sourceModel.contains(newWLName))
                    return true;

                ClientTableFormat ctfOld = wlc.getClientWLTableFormat(wlName);
                TableGraphics tgOld = wlc.getWLTableGraphics(wlName);
                String tnOld = wlc.getWLTemplatesName(wlName);

                // The new name gets the old rows, the pending ones if any, and stays visible
                // (true). The format and graphics are stored as clones, so the new entry does not
                // share those objects with the old one.
                saveSortedRows();
                String[] composition = (String[])tempWatchlist.get(wlName);
                if(composition==null)
                    composition = wlc.getComposition(wlName);
                wlc.setWhatcListComposition(newWLName,composition,true);

                if(ctfOld!=null)
                    wlc.setClientWLTableFormat(newWLName,(ClientTableFormat)ctfOld.clone());

                if(tgOld!=null)
                    wlc.setWLTableGraphics(newWLName,(TableGraphics)tgOld.clone());

                if(tnOld!=null)
                    wlc.setWLTemplatesName(newWLName,tnOld);

                wlc.removeWatchlist(wlName);

                targetModel.remove(selectedIndex);
                targetModel.add(selectedIndex,newWLName);

                targetList.internalItem.removeElementAt(selectedIndex);
                targetList.internalItem.add(selectedIndex,newWLName);

                // The old name is queued for removal at the next commit. The new name is taken off
                // that queue in case it was deleted earlier in this session.
                tempWatchlist.remove(wlName);
                removedWatchlists.add(wlName);
                removedWatchlists.remove(newWLName);

                // Showing the renamed list points itemList at the new name, so later
                // saveSortedRows calls store rows under it.
                showItems(newWLName);
                result = true;

            }
        }

        return result;
    }

    /**
     * Renames the selected hidden watchlist in the same way, with no minimum count. The new name
     * is written with visible set to true, but the rename button's following changeConfiguration
     * writes it as hidden again, because the name is in sourceModel.
     */
    protected boolean renameSourceListWatchlist() {
        boolean result = false;

        int selectedIndex = sourceList.getSelectedIndex();

        if(selectedIndex>=0) {

            String wlName = (String)sourceList.internalItem.elementAt(selectedIndex);

            String newWLName = openDialog(wlName);

            if(newWLName==null || newWLName.equals(wlName) || targetModel.contains(newWLName)
               || sourceModel.contains(newWLName))
                return true;

            ClientTableFormat ctfOld = wlc.getClientWLTableFormat(wlName);
            TableGraphics tgOld = wlc.getWLTableGraphics(wlName);
            String tnOld = wlc.getWLTemplatesName(wlName);

            saveSortedRows();
            String[] composition = (String[])tempWatchlist.get(wlName);
            if(composition==null)
                composition = wlc.getComposition(wlName);
            wlc.setWhatcListComposition(newWLName,composition,true);

            if(ctfOld!=null)
                    wlc.setClientWLTableFormat(newWLName,(ClientTableFormat)ctfOld.clone());

            if(tgOld!=null)
                wlc.setWLTableGraphics(newWLName,(TableGraphics)tgOld.clone());

            if(tnOld!=null)
                wlc.setWLTemplatesName(newWLName,tnOld);

            wlc.removeWatchlist(wlName);

            sourceModel.remove(selectedIndex);
            sourceModel.add(selectedIndex,newWLName);

            sourceList.internalItem.removeElementAt(selectedIndex);
            sourceList.internalItem.add(selectedIndex,newWLName);

            tempWatchlist.remove(wlName);
            removedWatchlists.add(wlName);
            removedWatchlists.remove(newWLName);

            showItems(newWLName);
            result = true;

        }

        return result;
    }

    /**
     * Centres the rename dialog on this window, then keeps it inside the screen area of
     * application.scroller, limiting x on both sides and y only at the bottom. A window at
     * (100,100) sized 350x350 and a 200x80 dialog give (175,235). With the scroller at (0,0) sized
     * 800x600 the limits are x 600 and y 520, so the dialog stays there. Returns dialog.getText(),
     * which the renames treat as cancelled when null.
     */
    protected String openDialog(String wlName) {

        RenameWatchlistDialog dialog = new RenameWatchlistDialog(application,application.getExternalFrame(), wlName);
        dialog.pack();
        Point p1 = this.getLocationOnScreen();
        Point p2 = application.scroller.getLocationOnScreen();
        Dimension dim1 = getSize();
        Dimension dim2 = dialog.getSize();
        Dimension dim3 = application.getScrollerSize();
        
        int xd = (p1.x+(dim1.width/2-dim2.width/2)), yd = (p1.y+(dim1.height/2-dim2.height/2));
                
        if(xd < p2.x) {
            if (yd > p2.y+dim3.height-dim2.height)
                dialog.setLocation(p2.x,p2.y+dim3.height-dim2.height);
            else
                dialog.setLocation(p2.x,yd);
        }
        else if(xd > p2.x+dim3.width-dim2.width) {
            if(yd > p2.y+dim3.height-dim2.height)
                dialog.setLocation(p2.x+dim3.width-dim2.width,p2.y+dim3.height-dim2.height);
            else
                dialog.setLocation(p2.x+dim3.width-dim2.width,yd);
        }
        else {
            if (yd > p2.y+dim3.height-dim2.height)
                dialog.setLocation(xd,p2.y+dim3.height-dim2.height);
            else
                dialog.setLocation(xd,yd);
        }



        dialog.setVisible(true);

        return dialog.getText();
    }

    /**
     * Removes a watchlist from the hidden list, the hidden-list version of
     * removeWatchlistFromTagetList with no minimum count. It returns true once a row is selected,
     * confirmed or not, and queues the name for removal at the next commit.
     */
    protected boolean removeWatchlistFromSourceList() {
        boolean result = false;

        int selectedIndex = sourceList.getSelectedIndex();
        if(selectedIndex>=0) {
            
            String wlName = (String)sourceList.internalItem.elementAt(selectedIndex);
            
        	result = true;
            
        	boolean delete = application.showOptionDialog(this,
        	                                              application.getResourceStringParameter("WL_DELETE_WARNING",wlName),
        	                                              application.getResourceString("WARNING_LABEL"),
        	                                          new Dimension(200,80));
        	
            if(delete) {
                sourceModel.remove(selectedIndex);
                sourceList.internalItem.removeElementAt(selectedIndex);

                tempWatchlist.remove(wlName);
                removedWatchlists.add(wlName);

                sourceList.decrementMaxElementNumber();
                targetList.decrementMaxElementNumber();

                if(wlName.equals(itemList.getWatchListName())) {
                    lblWatchlistName.setText("");
                    itemModel.removeAllElements();
                    itemList.internalItem.removeAllElements();
                }
            }
        }

        return result;
    }
    
    /**
     * Removes the selected instrument from the display model and the id vector at the same index;
     * the change reaches tempWatchlist on the next saveSortedRows.
     */
    protected void removeItemFromList()  {
        int selectedIndex = itemList.getSelectedIndex();

        if(selectedIndex>=0) {
            String instrumentId = (String)itemModel.elementAt(selectedIndex);
            String row = (String)itemList.internalItem.elementAt(selectedIndex);

            itemModel.remove(selectedIndex);
            itemList.internalItem.removeElementAt(selectedIndex);
        }
    }

    /**
     * Appends a name to the visible list unless it is null, blank, or already in either list, so
     * duplicates are ignored without a message. No composition is stored here; changeConfiguration
     * falls back to wlc.getComposition for names without a tempWatchlist entry.
     */
    protected void addWatchlistToList(String wlName) {

        if(wlName!=null && wlName.trim().length()!=0 && !targetModel.contains(wlName) && !sourceModel.contains(wlName)) {
            targetModel.addElement(wlName);
            targetList.internalItem.addElement(wlName);
            targetList.scrollRectToVisible(targetList.getCellBounds(targetModel.size()-1,targetModel.size()-1));

            sourceList.incrementMaxElementNumber();
            targetList.incrementMaxElementNumber();
        }
    }

    protected void addWatchlistToList() {
        String wlName = newWlNameField.getText();
        addWatchlistToList(wlName);
    }

    /**
     * Adds one instrument, found by its upper-cased symbol, to the shown watchlist. Nothing
     * happens before a watchlist is shown, for blank input, or when the instrument id is already
     * listed. An unknown symbol brings up a warning dialog. Fields 0, 1 and 6 of the record supply
     * the id, the displayed symbol and the name.
     */
    protected void addItemToList() {
        if (itemList.getWatchListName() != null) {

            String symbol = newItemNameField.getText();

            if (symbol != null) {
                symbol = symbol.trim();

                if (symbol.length() == 0)
                    symbol = null;
                else {
                    DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(symbol.toUpperCase());
                    if (anag!=null) {
                      String name = (String) anag.getFieldValue(6);
                      symbol = (String)anag.getFieldValue(1);
                      String instrumentId = (String)anag.getFieldValue(0);

                      if (!itemList.internalItem.contains(instrumentId)) {
                        itemModel.addElement(symbol + " - " + name);
                        itemList.internalItem.addElement(instrumentId);
                        itemList.scrollRectToVisible(itemList.getCellBounds(itemList.internalItem.size() - 1,
                            itemList.internalItem.size() - 1));
                      }
                    } else {
                      application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", symbol),
                          application.getResourceString("WARNING_LABEL"));
                    }
                }
            }
        }
    }

    /**
     * Copies the id order of the shown list into a new String[] under its name in tempWatchlist,
     * replacing any earlier entry, and does nothing before a watchlist is shown. It runs before
     * switching lists, renaming and committing, so on-screen edits are not lost.
     */
    protected void saveSortedRows() {
        String watchListName = itemList.getWatchListName();

        if(watchListName!=null) {
            Vector instruments = itemList.internalItem;
            
            String[] array = new String[instruments.size()];

            for(int i=0;i<instruments.size();i++) 
                array[i] = (String)instruments.get(i);

            tempWatchlist.put(watchListName,array);
        }
    }

    /**
     * Commits this window's state to wlc, then refreshes every open WatchlistWindow. Deleted names
     * are removed first, with their names and compositions kept in parallel arrays for
     * reloadAllComposition. Visible names are written in targetModel order with true and hidden
     * ones with false, each using its tempWatchlist composition when present. tempWatchlist is not
     * cleared, so its entries are written again on each later Apply.
     */
    protected void changeConfiguration() {

        saveSortedRows();

        // gestione watchlist cancellate
        String[][] removedComposition = new String[removedWatchlists.size()][];
        String[] arrayRemovedWl = new String[removedWatchlists.size()];

        for (int i=0;i<removedWatchlists.size();i++) {
            String wlName = (String)removedWatchlists.elementAt(i);
            // Each composition is read before the entry is removed, so the open windows still
            // receive the deleted rows.
            removedComposition[i] = wlc.getComposition(wlName);
            arrayRemovedWl[i] = wlName;
            wlc.removeWatchlist(wlName);
        }
            
        // Emptying the queue stops a later Apply from removing the same names again.
        removedWatchlists.removeAllElements();

        // gestione watchlist visibili
        wlc.getVisibleWL().removeAllElements();

        for(int i=0;i<targetModel.size();i++) {
            String wlName = (String)targetModel.get(i);

            String[] composition = (String[])tempWatchlist.get(wlName);
            if(composition==null)
                composition =  wlc.getComposition(wlName);

            wlc.setWhatcListComposition(wlName,composition,true);
        }

        // gestione watchlist nascoste
        for(int i=0;i<sourceModel.size();i++) {
            String wlName = (String)sourceModel.get(i);

            String[] composition = (String[])tempWatchlist.get(wlName);

            if(composition==null) 
                composition =  wlc.getComposition(wlName);

            wlc.setWhatcListComposition(wlName,composition,false);
        }

        // modifico le watchlist
        Vector windows = application.getWindowsManager().getWindowByClass(WatchlistWindow.class.getName());
        for (int j=0;j<windows.size();j++) {
            WatchlistWindow wl = (WatchlistWindow)windows.elementAt(j);
            wl.reloadAllComposition(wlc,arrayRemovedWl,removedComposition);
            // The window title uses the first visible name; removal and moveAllToLeft keep at
            // least one entry in the visible list.
            wl.setTitle("Watchlist - "+ wlc.getVisibleWatchlistName()[0]);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
    }

    /**
     * Closes the attached editor only when it is shown or iconified; OK and Cancel call this and
     * then run closeAction.
     */
    public void close() {
        if(editor!=null&&(editor.isVisible()||editor.isIcon()))
            editor.close();
    }

    // DRAG AND DROP LIST
    public class RowsList extends JList implements DropTargetListener {

        /**
         * The list registers itself as its own drop target. watchListName is the watchlist whose
         * rows are shown; it is null until showItems runs, and while it is null drops and
         * additions are refused.
         */
        DropTarget dropTarget;
        String watchListName;

        /**
         * Instrument ids in display order, index-aligned with the list's DefaultListModel of
         * "symbol - name" texts.
         */
        Vector internalItem = new Vector();

        public RowsList() {
            dropTarget = new DropTarget(this,this);
        }

        public void dragEnter(DropTargetDragEvent dtde) {
            Point p = dtde.getLocation();
            // Every drag that enters is accepted as a move; the real checks happen in drop.
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
        }

        public void dragOver(DropTargetDragEvent dtde) { }

        public void dropActionChanged(DropTargetDragEvent dtde) { }

        public void dragExit(DropTargetEvent dte) { }

        /**
         * Treats a dropped string as an instrument id. The drop is rejected when the id has no
         * stock record (lookup exceptions count as none), no watchlist is shown, or the id is
         * already listed. Otherwise the row is appended, scrolled into view and the drop
         * completed.
         */
        public void drop(DropTargetDropEvent event) {
            try {
                Transferable transferable = event.getTransferable();

                if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    String s = (String)transferable.getTransferData(DataFlavor.stringFlavor);

                    DataI anag = null;

                    try {
                        anag = application.getStockAnagManager().getRowAnagFromInstrumentId(s);
                    } catch(Exception ex) {
                        anag = null;
                    }

                    if (anag!=null && watchListName!=null && !internalItem.contains(s)) {

                        String ds = anag.getFieldValue(1)+" - "+
                                    anag.getFieldValue(6);

                        if(addElement(ds,s)) {
                            event.acceptDrop(DnDConstants.ACTION_MOVE);
                            scrollRectToVisible(getCellBounds(internalItem.size()-1,internalItem.size()-1));
                            event.getDropTargetContext().dropComplete(true);
                        }
                    }
                    else
                        event.rejectDrop();
                }
                else
                    event.rejectDrop();
            }
            catch (IOException exception) {
                exception.printStackTrace();
                event.rejectDrop();
            }
            catch (UnsupportedFlavorException ufException ) {
                ufException.printStackTrace();
                event.rejectDrop();
            }
        }

        /**
         * Appends the display text and the key together. Returns false with no change when the key
         * is already present; callers use this to decide whether to remove the entry from its
         * source list.
         */
        public synchronized boolean addElement(Object ds, Object is) {

            if (internalItem.contains(is))
                return false;
            else {
                ((DefaultListModel)getModel()).addElement(ds.toString());
                internalItem.addElement(is);
            }
            return true;
        }

        /**
         * Removes the selected row: the id by index and the text by value. A row must be selected,
         * since removeElementAt(-1) throws; the empty-model check only covers an empty list.
         */
        public synchronized void removeElement() {
            if(((DefaultListModel)getModel()).size()<=0)
                return;

            internalItem.removeElementAt(getSelectedIndex());
            ((DefaultListModel)getModel()).removeElement(getSelectedValue());
        }

        public void setWatchListName(String wlName) {
            watchListName = wlName;
        }

        public String getWatchListName() {
            return watchListName;
        }
    }

    
    /**
     * Writes the selected visible watchlists to a user-chosen XML file. A new
     * WatchlistsCompositions holds only those names, all visible, with the compositions stored in
     * wlc, so unapplied tempWatchlist edits are not exported. Nothing happens with no selection or
     * when the save dialog is cancelled; ".xml" is appended when missing, so "mine" becomes
     * "mine.xml".
     */
    public void actionExportWatchlist() {
        
        int[] indeces = targetList.getSelectedIndices();
        
        if(indeces!=null&&indeces.length>0) {
            WatchlistsCompositions wlc1 = new WatchlistsCompositions(null);
            wlc1.setVersion("0.0");

            for(int i=0; i<indeces.length;i++) {
            	
                String wlname = (String)targetList.internalItem.get(indeces[i]);
                
	    		wlc1.setWhatcListComposition(wlname,wlc.getComposition(wlname),true);
            }
            
            if (fileDialog == null) 
                fileDialog = new FileDialog(application.getExternalFrame());
            
            fileDialog.setTitle(application.getResourceString("SAVE_WATCHLIST_LABEL"));
            fileDialog.setMode(FileDialog.SAVE);
            fileDialog.setVisible(true);

            String file = fileDialog.getFile();

            // save cancelled
            if (file == null) return;

            if (!file.endsWith(".xml")) 
                file = file + ".xml";

            String directory = fileDialog.getDirectory();

            if (directory != null) {
                File f = new File(directory, file);
                try {
                    // The wait cursor is reset on both the success path and the catch path.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    application.exportWatchlistCompositions(f,wlc1);
                    setCursor(Cursor.getDefaultCursor());
                }
                catch(Exception e) {
                    e.printStackTrace();
                    setCursor(Cursor.getDefaultCursor());
                }
            }
            else if(LoggingService.getDefaultLogger().isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "Open command cancelled by user.\n");
        }
    }

    /**
     * Reads a WatchlistsCompositions from a chosen file and stages its visible watchlists here
     * without touching wlc. A name already pending or stored asks for confirmation first.
     * addWatchlistToList then adds it to the visible list if it is new, and its composition goes
     * into tempWatchlist for the next Apply. resultPath is never reassigned, so null is returned.
     */
    public String actionImportWatchlist() {

        String resultPath = null;

        if (fileDialog==null) 
            fileDialog = new FileDialog(application.getExternalFrame());

        fileDialog.setTitle(application.getResourceString("ADD_WATCHLIST_LABEL"));
        fileDialog.setMode(FileDialog.LOAD);
        fileDialog.setVisible(true);

        String file = fileDialog.getFile();
        String directory = fileDialog.getDirectory();

        if (directory != null && file != null) {
            if (!file.endsWith(".xml")) 
                file = file + ".xml";

            File f = new File(directory, file);

            // The previous cursor type is kept so the finally block can restore it after success
            // or failure.
            int cursorType = getCursor().getType();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            try {
                WatchlistsCompositions wlc2 = application.importWatchlistsCompositions(f);

                if(wlc2!=null) {
                    String[] array2 = wlc2.getVisibleWatchlistName();
                    
                    for(int j=0;array2!=null&&j<array2.length;j++) {
                        
                        boolean go = true;

                        if(tempWatchlist.containsKey(array2[j]) || wlc.containsWatchlist(array2[j]))
                    	    go = application.showOptionDialog(this,
                                                              "'"+array2[j]+"'. "+
                                                              application.getResourceString("OVERWRITE1_WARNING"),
                                                              application.getResourceString("WARNING_LABEL"));

                        if(go) {
                            addWatchlistToList(array2[j]);

                	        String[] array = wlc2.getComposition(array2[j]);

                            if(array!=null)
                		          tempWatchlist.put(array2[j],array);
                        	    
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
               setCursor(Cursor.getPredefinedCursor(cursorType));
            }
        }
        else if(LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "Open command cancelled by user.\n");

        return resultPath;
    }


    /**
     * Parameter types of this class's only constructor: Application alone.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[] { Application.class };
    }

    /**
     * The remaining overrides are empty hooks, and getHelpName returns null.
     */
    public void setHighlighterEnabled(boolean b, boolean check) { }

    public void reloadGraphics() { }

    public void onClose() { }

    public String getHelpName() {
        return null;
    }
}
