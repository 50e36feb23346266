/*
 * Builds an internal window for defining portfolio filter tabs: the user picks accounts and
 * markets, one position type and a tab name, and Add turns these into a PortfolioFilterCondition
 * appended to a working list. The working list pfCondition starts as a copy of the application's
 * saved conditions and is kept index-for-index in step with the tabList model, which the remove,
 * up and down buttons reorder or shorten. Account and market picks are likewise held as a
 * display-name model plus a parallel id Vector, fed by the combo boxes and by the popup menu items
 * through MenuActionListener. Nothing reaches the application until changeConfiguration, run by OK
 * and Apply, stores the list and reloads the toolbar of each open PortafoglioWindow. The
 * constructor creates the combos before createCentralPanel lays them out, while the list models
 * the combo listeners write to are created inside createCentralPanel.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.PortafoglioWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.PortfolioFilterCondition;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ScrollBarUI;

public class PortfolioFilterConfigurationWindow extends InternalWindow {

    /**
     * bg colours the outer frame and button bar and bg1 the inner panels; the constructor sets
     * both to the same configured colour.
     */
    private Color bg, bg1, fg;
    private Font df, boldFont;

    /**
     * Localized "all" label, used as the text of both checkboxes, as the first popup menu entry
     * and, in MenuActionListener, as the id that blocks further additions.
     */
    protected String ALL_ITEMS;
    
    protected JList accountList;
    
    /**
     * Account ids in the same order as the names in accountListModel; every add and remove touches
     * both at the same index.
     */
    protected Vector accountIdsList;
    
    //List of actual selected account bond
    protected DefaultListModel accountListModel;
    protected JScrollPane accountListScrollPane;

    protected JList marketList;
    
    /**
     * Market ids in the same order as the names in marketListModel, kept aligned the same way as
     * accountIdsList.
     */
    protected Vector marketIdList;
    
    //List of actual selected market bond
    protected DefaultListModel marketListModel;
    protected JScrollPane marketListScrollPane;

    protected JButton accountListBtn;
    protected JButton marketListBtn;

    protected RoundComboBox accountCombo;
    protected JCheckBox allAccountCheck;

    protected RoundComboBox marketCombo;
    protected JCheckBox allMarketsCheck;
    
    protected JRadioButton pfTotRadioB;
    protected JRadioButton pShortRadioB;
    protected JRadioButton pLongRadioB;
    protected JRadioButton pClosedRadioB;
    protected JRadioButton pOpenedRadioB;

    protected JList tabList;

    protected DefaultListModel tabListModel;
    /**
     * Working copy of the filter conditions; element i describes row i of tabListModel, and every
     * method that changes one changes the other at the same index.
     */
    protected Vector pfCondition = new Vector();

    protected RoundTextField newNameField;

    protected JPopupMenu accountListPopup;
    protected JPopupMenu marketListPopup;

    /**
     * Each row holds an id at [0] and a display name at [1], as read by the combo listeners and
     * createListPopupMenu.
     */
    protected String[][] markets;

    protected String[][]  accounts;

    protected ActionTemplate closeAction;


    /**
     * Constructor.
     */
    public PortfolioFilterConfigurationWindow(Application application) {

        // Registers the window under the name "PortfolioFilterConfiguration" with a title made of
        // the portfolio label and the create-filter label joined by " - ".
        super(application, "PortfolioFilterConfiguration", "", application.getResourceString("portafoglioLabel") + " - " + application.getResourceString("CREATE_FILTER_LABEL"), true, true, true, true);

        this.bg = application.getConfBackgroundColor();
        bg1 = bg;
        this.fg = application.getConfForegroundColor();

        // Must be set before createListPopupMenu runs, because that method uses it as the first
        // menu item's text and id.
        ALL_ITEMS = application.getResourceString("ALL_STATUS_LABEL");
        
        // One close action is shared by the OK and Cancel buttons.
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);

        //Nuovo Carattere
        df = application.getDefaultFont();
        boldFont = new Font(df.getName(), Font.BOLD, df.getSize());

        // Copying the saved conditions into a Vector lets the user add, move and remove tabs
        // without touching the application until changeConfiguration.
        PortfolioFilterCondition[] array = application.getUserPortfolioFilterConditions();
        for (int i = 0; i < array.length; i++) {
            pfCondition.add(array[i]);
        }

        // Both arrays may be null; every loop over them checks for null, and the popup builder
        // treats null as zero rows.
        accounts = application.getPortafoglioManager().getPortfolioAccounts();
        markets = application.getStockAnagManager().getAllMarket();

        // The popups are built from the same arrays as the combos, so menu items and combo entries
        // carry the same id and name pairs.
        accountListPopup = createListPopupMenu(accounts,true);
        marketListPopup = createListPopupMenu(markets,false);

        accountCombo = new RoundComboBox(bg1);
        allAccountCheck = new JCheckBox(ALL_ITEMS);
        // The handler flips the current enabled state instead of reading isSelected, so list and
        // combo stay disabled only while clicks and flips stay paired one to one.
        allAccountCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accountList.setEnabled(!accountList.isEnabled());
                accountCombo.setEnabled(!accountCombo.isEnabled());
            }
        });
        allAccountCheck.setForeground(fg);
        allAccountCheck.setBackground(bg1);
        // The blank first entry means index 0 stands for "nothing chosen", which is why the
        // listener reads accounts[id - 1].
        accountCombo.addItem("");
        for (int i = 0; accounts != null && i < accounts.length; i++)
            accountCombo.addItem(accounts[i][1]);
        // Widens the combo by 10 pixels and fixes its height at 17 so it matches the other
        // 17-pixel inputs.
        accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width + 10  , 17));
        accountCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String text = (String) accountCombo.getSelectedItem();
                int id = accountCombo.getSelectedIndex();
                // Adds only when the name is not already listed, the "all" box is off and the
                // blank entry is not the one chosen; duplicates are found by display text, not by
                // id.
                if (!accountListModel.contains(text) && !allAccountCheck.isSelected() && !text.equals("")){
                    accountListModel.addElement(text);
                    // Combo index 3, for example, maps to accounts[2], because index 0 is the
                    // blank entry.
                    accountIdsList.addElement(accounts[id - 1][0]);
                    accountList.scrollRectToVisible(accountList.getCellBounds(accountListModel.size() - 1, accountListModel.size() - 1));
                } else if (allAccountCheck.isSelected()) {
                    accountListModel.addElement(ALL_ITEMS);
                    accountList.scrollRectToVisible(accountList.getCellBounds(accountListModel.size() - 1, accountListModel.size() - 1));
                }
            }
        });

        marketCombo = new RoundComboBox(bg1);
        marketCombo.addItem("");
        allMarketsCheck = new JCheckBox(ALL_ITEMS);
        allMarketsCheck.setForeground(fg);
        allMarketsCheck.setBackground(bg1);
        allMarketsCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                marketList.setEnabled(!marketList.isEnabled());
                marketCombo.setEnabled(!marketCombo.isEnabled());
            }
        });
        for (int i = 0; markets != null && i < markets.length; i++)
                marketCombo.addItem( markets[i][1]);
        // Unlike the account combo, this one is narrowed by 10 pixels, which the 20-pixel width
        // shift in createCentralPanel offsets.
        marketCombo.setPreferredSize(new Dimension(marketCombo.getPreferredSize().width - 10, 17));
        marketCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String text = (String) marketCombo.getSelectedItem();
                int id = marketCombo.getSelectedIndex();
                // Same rule as the account combo: unique display text, "all" box off and a
                // non-blank choice, with markets[id - 1] giving the id.
                if (!marketListModel.contains(text) && !allMarketsCheck.isSelected() && !text.equals("")){
                    marketListModel.addElement(text);
                    marketIdList.addElement(markets[id - 1][0]);
                    marketList.scrollRectToVisible(marketList.getCellBounds(marketListModel.size() - 1, marketListModel.size() - 1));
                } else if (allMarketsCheck.isSelected()) {
                    marketListModel.addElement(ALL_ITEMS);
                    marketList.scrollRectToVisible(marketList.getCellBounds(marketListModel.size() - 1, marketListModel.size() - 1));
                }
            }
        });


        // Header strip with the bold "add filter" caption; the second label gets weightx 1 to take
        // up the spare width.
        JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 2, 0));
        panel1.setBackground(bg);
        JLabel addFilterLabel = new JLabel(" " + application.getResourceString("ADD_FILTER_LABEL"));
        addFilterLabel.setFont(boldFont);
        addFilterLabel.setForeground(fg);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel1.setLayout(gbl);
        panel1.setBackground(bg);

        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(panel1, addFilterLabel, gbc, 0, 0, 1, 1);
        gbc.weightx = 1;
        GraphicUtil.gblAdd(panel1, new JLabel(), gbc, 0, 0, 1, 1);

        // The outer panel stacks header, central editor and OK/Apply/Cancel bar;
        // createCentralPanel must run here, after the combos exist, since it places them.
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 7, 5, 7));
        panel.setBackground(bg);
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(BorderLayout.NORTH, panel1);
        panel.add(BorderLayout.CENTER, createCentralPanel());
        panel.add(BorderLayout.SOUTH, createButtonPanel());

        getContentPane().add(panel);

        // The palette layer of JLayeredPane sits above the default layer, so this window stays in
        // front of ordinary internal frames.
        setLayer(JLayeredPane.PALETTE_LAYER);

        // pack sizes the window from the preferred sizes set while building the panels.
        pack();
    }

    /**
     * Builds the account and market pickers side by side, the position-type radio group, the name
     * field with Add, and the saved tabs list below.
     */
    protected JPanel createCentralPanel() {

        // The combo listeners registered in the constructor write to this model and to
        // accountIdsList, so both must exist before any combo event fires.
        accountListModel = new DefaultListModel();
        accountList = new JList(accountListModel);
        accountIdsList = new Vector();
        accountList.setFont(df);
        accountList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accountList.setSelectedIndex(0);
        JScrollPane accountScrollPane = new JScrollPane(accountList);
        accountScrollPane.setBackground(bg1);
        // Scrollbars are painted by GradientScrollBarUI tinted with the background colour.
        accountScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(accountScrollPane.getHorizontalScrollBar(), bg));
        accountScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(accountScrollPane.getVerticalScrollBar(), bg));
        accountScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        JPanel accountListPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        accountListPanel.setBackground(bg1);
        JLabel accountListName = new JLabel(application.getResourceString("CONTI_LABEL"));
        accountListName.setBackground(bg1);
        accountListName.setForeground(fg);
        accountListName.setFont(boldFont);

        // Header row over the account list: caption, combo box and "all" checkbox.
        JPanel panA = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gblA = new GridBagLayout();
        GridBagConstraints gbcA = new GridBagConstraints();
        panA.setLayout(gblA);
        panA.setBackground(bg1);
        gbcA.insets = new Insets(0, 2, 5, 10);
        gbcA.anchor = GridBagConstraints.WEST;
        gbcA.weightx = 0;
        GraphicUtil.gblAdd(panA, accountListName, gbcA, 0, 0, 1, 1);
        gbcA.insets = new Insets(0, 0, 5, 10);
        accountCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        GraphicUtil.gblAdd(panA, accountCombo, gbcA, 2, 0, 1, 1);
        gbcA.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(panA, allAccountCheck, gbcA, 3, 0, 1, 1);
        gbcA.weightx = 1;
        GraphicUtil.gblAdd(panA, new JLabel(""), gbcA, 3, 0, 2, 1);

        accountListPanel.setLayout(new BorderLayout());
        accountListPanel.add(BorderLayout.NORTH, panA);
        accountListPanel.add(BorderLayout.CENTER, accountScrollPane);

        // Market model and id Vector are created here for the same reason as the account ones,
        // before any market combo event.
        marketListModel = new DefaultListModel();
        marketIdList = new Vector();
        marketList = new JList(marketListModel);
        marketList.setFont(df);
        marketList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        marketList.setSelectedIndex(0);
        JScrollPane marketScrollPane = new JScrollPane(marketList);
        marketScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(marketScrollPane.getHorizontalScrollBar(), bg1));
        marketScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(marketScrollPane.getVerticalScrollBar(), bg1));
        marketScrollPane.setBackground(bg1);
        marketScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));


        JPanel marketListPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        marketListPanel.setBackground(bg1);
        JLabel marketListName = new JLabel(application.getResourceString("MARKET_LABEL"));
        marketListName.setBackground(bg1);
        marketListName.setForeground(fg);
        marketListName.setFont(boldFont);

        JPanel panM = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panM.setLayout(gblA);
        panM.setBackground(bg1);
        gbcA.insets = new Insets(0, 0, 5, 10);
        gbcA.anchor = GridBagConstraints.WEST;
        gbcA.weightx = 0;
        GraphicUtil.gblAdd(panM, marketListName, gbcA, 0, 0, 1, 1);
        marketCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        GraphicUtil.gblAdd(panM, marketCombo, gbcA, 2, 0, 1, 1);
        gbcA.weightx = 1;
        GraphicUtil.gblAdd(panM, allMarketsCheck, gbcA, 3, 0, 1, 1);

        marketListPanel.setLayout(new BorderLayout());
        marketListPanel.add(BorderLayout.NORTH, panM);
        marketListPanel.add(BorderLayout.CENTER, marketScrollPane);

        // createAddRemovePanel also stores the "+" button it builds in accountListBtn or
        // marketListBtn, which its popup listener reads.
        JPanel centralButtonPanel = createAddRemovePanel(true);
        accountListPanel.add(BorderLayout.EAST, centralButtonPanel);

        JPanel eastButtonPanel = createAddRemovePanel(false);
        marketListPanel.add(BorderLayout.EAST, eastButtonPanel);

        JPanel listWLPanel = new JPanel();
        listWLPanel.setBackground(bg1);
        listWLPanel.setLayout(new BoxLayout(listWLPanel, BoxLayout.X_AXIS));
        listWLPanel.add(accountListPanel);
        listWLPanel.add(marketListPanel);

        // Name field for a new tab, 13 columns wide with its height fixed at 17 to match the
        // combos.
        newNameField = new RoundTextField(13, bg1);
        newNameField.setFont(df);
        newNameField.setPreferredSize(new Dimension(newNameField.getPreferredSize().width, 17));

        JButton btnAddPfc = GraphicUtil.createGradientTextButton(df, application.getResourceString("ADD_LABEL"), bg1);
        // Button width grows with the configured font size: 73 pixels plus that size.
        btnAddPfc.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnAddPfc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createPfCondition();
            }
        });
        // per quadrare con size altro panel
        Dimension dim = new Dimension(listWLPanel.getPreferredSize().width - centralButtonPanel.getPreferredSize().width, listWLPanel.getPreferredSize().height);
        // Splits the width left after the button column between the two list panels; with a
        // 600-pixel row and a 30-pixel button column, dim is 570, dim2 is 283, and the panels get
        // 263 and 303.
        Dimension dim2 = new Dimension(dim.width / 2 - 2, accountListPanel.getPreferredSize().height);
        accountListPanel.setPreferredSize(new Dimension(dim2.width - 20, dim2.height));
        marketListPanel.setPreferredSize(new Dimension(dim2.width + 20, dim2.height));


        // Panel con botton Aggiungi
        JPanel pfcPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        pfcPanel.setLayout(gbl);
        pfcPanel.setBackground(bg1);

        gbc.insets = new Insets(2, 0, 0, 2);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1;
        JLabel empty = new JLabel("");
        GraphicUtil.gblAdd(pfcPanel, empty, gbc, 0, 0, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        GraphicUtil.gblAdd(pfcPanel, newNameField, gbc, 1, 0, 1, 1);
        // The right inset equals the market button column's width, so the Add button ends where
        // the market list ends.
        gbc.insets = new Insets(2, 0,0, eastButtonPanel.getPreferredSize().width);
        GraphicUtil.gblAdd(pfcPanel, btnAddPfc, gbc, 2, 0, 1, 1);

        JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        p.setBackground(bg1);
        p.setLayout(new BorderLayout(0, 3));
        p.add(BorderLayout.NORTH, listWLPanel);
        // Top to bottom: the two lists, the position radio buttons, then the name field with Add.
        p.add(BorderLayout.CENTER, createRadioBPanel());
        p.add(BorderLayout.SOUTH, pfcPanel);

        JPanel centerPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 10, 10, 2));
        centerPanel.setBackground(bg1);
        centerPanel.setBorder(BorderFactory.createLineBorder(application.getConfLine2Color()));
        centerPanel.setLayout(new BorderLayout(0, 0));
        centerPanel.add(BorderLayout.CENTER, p);
        // The saved-tabs list sits below the editor inside the same bordered panel.
        centerPanel.add(BorderLayout.SOUTH, createSouthPanel());

        return centerPanel;
    }

    protected JPanel createRadioBPanel() {

        // One group for all five buttons keeps exactly one position type selected; pfTotRadioB
        // starts selected, so createPfCondition always finds a match.
        ButtonGroup group = new ButtonGroup();
        pfTotRadioB = new JRadioButton(application.getResourceString("TOT_PORTFOLIO_LABEL"), true);
        pfTotRadioB.setBackground(bg1);
        pfTotRadioB.setForeground(fg);
        pShortRadioB = new JRadioButton(application.getResourceString("SHORT_POSITIONS_LABEL"), false);
        pShortRadioB.setBackground(bg1);
        pShortRadioB.setForeground(fg);
        pLongRadioB = new JRadioButton(application.getResourceString("LONG_POSITIONS_LABEL"), false);
        pLongRadioB.setBackground(bg1);
        pLongRadioB.setForeground(fg);
        pClosedRadioB = new JRadioButton(application.getResourceString("CLOSED_POSITIONS_LABEL"), false);
        pClosedRadioB.setBackground(bg1);
        pClosedRadioB.setForeground(fg);
        pOpenedRadioB = new JRadioButton(application.getResourceString("OPENED_POSITIONS_LABEL"), false);
        pOpenedRadioB.setBackground(bg1);
        pOpenedRadioB.setForeground(fg);

        group.add(pfTotRadioB);
        group.add(pShortRadioB);
        group.add(pLongRadioB);
        group.add(pClosedRadioB);
        group.add(pOpenedRadioB);

        JLabel visLabel = new JLabel(application.getResourceString("FILTER_POSITION_LABEL") + ":");
        visLabel.setBackground(bg1);
        visLabel.setFont(boldFont);
        visLabel.setForeground(fg);


        JPanel radioPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        radioPanel.setLayout(gbl);
        radioPanel.setBackground(bg1);

        gbc.insets = new Insets(12, 2, 0, 2);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(12, 8, 0, 2);
        GraphicUtil.gblAdd(radioPanel, visLabel, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(radioPanel, pfTotRadioB, gbc, 1, 0, 1, 1);

        // The empty label takes all extra width so the label and radio buttons stay packed on the
        // left.
        gbc.weightx = 1;
        GraphicUtil.gblAdd(radioPanel, new JLabel(), gbc, 2, 0, 1, 1);

        gbc.weightx = 0;
        gbc.insets = new Insets(0, 8, 0, 2);
        // Rows 1 and 2 put short and long in column 0 and closed and opened in column 1, under the
        // caption and total on row 0.
        GraphicUtil.gblAdd(radioPanel, pShortRadioB, gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(radioPanel, pClosedRadioB, gbc, 1, 1, 1, 1);

        gbc.insets = new Insets(0, 8, 8, 2);
        GraphicUtil.gblAdd(radioPanel, pLongRadioB, gbc, 0, 2, 1, 1);
        GraphicUtil.gblAdd(radioPanel, pOpenedRadioB, gbc, 1, 2, 1, 1);

        return radioPanel;
    }

    /**
     * Builds the button column beside one list; isaccount chooses whether the remove and "+"
     * buttons act on the account list or the market list.
     */
    protected JPanel createAddRemovePanel(boolean isaccount) {

        // The remove button deletes the selected row of the chosen list together with its id.
        JButton btnRemove = new JButton(application.getImage("deleteOrder"));
        btnRemove.setMargin(new Insets(0, 0, 0, 0));
        btnRemove.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRemove.setBackground(bg1);
        btnRemove.setToolTipText(application.getResourceString("ROMOVE_WATCHLIST_LABEL"));
        if (isaccount)
            btnRemove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removeItemFromAccountList();
                }
            });
        else
            btnRemove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removeItemFromMarketList();
                }
            });
        // The "+" label uses the default font in bold, one point larger.
        Font bold = new Font(df.getName(), Font.BOLD, df.getSize() + 1);
        JButton btnList = new JButton("  +  ");
        btnList.setFont(bold);
        btnList.setVerticalTextPosition(SwingConstants.CENTER);
        btnList.setMargin(new Insets(0, 0, 0, 0));
        btnList.setBackground(bg1);
        btnList.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        if (isaccount){
            btnList.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    // Opens the popup at the press point, relative to the stored button.
                    accountListPopup.show(accountListBtn, e.getX(), e.getY());
                }
            });
            accountListBtn = btnList;
        } else {
            btnList.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    marketListPopup.show(marketListBtn, e.getX(), e.getY());
                }
            });
            marketListBtn = btnList;
        }

        // The top inset is the font size plus 4 pixels, so it grows with the font used by the
        // header row above the list.
        JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets((int) (df.getSize()) + 4, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel1.setLayout(gbl);
        buttonPanel1.setBackground(bg1);

        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(5, 2, 0, 2);
        GraphicUtil.gblAdd(buttonPanel1, btnRemove, gbc, 0, 1, 1, 1);

        // The weighted empty label takes the spare height and keeps the button at the top.
        gbc.weighty = 1;
        GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 2, 1, 1);

        return buttonPanel1;
    }

    /**
     * Builds a popup listing an "all" entry and one item per row, at most 20 rows per level, with
     * later rows in chained "segue" submenus.
     */
    protected JPopupMenu createListPopupMenu(String[][] array,boolean isAccount) {
        JPopupMenu listPopup = new JPopupMenu();
        Font small = new Font(df.getName(), Font.PLAIN, df.getSize() - 2);
        int num = array != null ? array.length : 0;
        // num1 is the count of full 20-row pages and fr the rows left over; 45 rows give num1 2
        // and fr 5, so popupnum is 3.
        int num1 = (int)(num/20);
        int fr = num % 20;

        // at least one level, the popup itself, always holds the "all" item
        int popupnum = Math.max(1, num1 + (fr > 0 ? 1 : 0));
        // Level 0 is the popup itself; levels 1 and up are JMenu submenus created below.
        JComponent[] arrayPopup = new JComponent[popupnum];
        arrayPopup[0] = listPopup;
        for (int j = 1; j < arrayPopup.length; j++) {
            JMenu menu = new JMenu("segue");
            menu.setBackground(bg1);
            menu.setFont(df);
            arrayPopup[j] = menu;
        }

        JMenuItem m = new JMenuItem(ALL_ITEMS);
        m.setFont(small);
        m.setBackground(bg1);
        // The "all" entry passes ALL_ITEMS as both text and id, so once chosen it blocks later
        // picks in MenuActionListener.
        m.addActionListener(new MenuActionListener(ALL_ITEMS, ALL_ITEMS, isAccount));
        arrayPopup[0].add(m);
        for (int i = 0; array != null && i < array.length; i++){
            m = new JMenuItem(array[i][1]);
            m.setFont(small);
            m.setBackground(bg1);
            m.addActionListener(new MenuActionListener(array[i][1], array[i][0], isAccount));
            // Row i goes to level i / 20: with 45 rows, rows 0-19 go to the popup after the "all"
            // entry, 20-39 to the first submenu, 40-44 to the second.
            arrayPopup[i/20].add(m);
        }

        // Each submenu is appended at the end of the level before it, forming a chain popup, then
        // segue, then segue; with 20 rows or fewer there is no submenu.
        for (int j = 1; j < arrayPopup.length; j++){
            arrayPopup[j - 1].add(arrayPopup[j]);
        }

        return listPopup;
    }

    /**
     * Builds the saved-tabs list with its remove, up and down buttons; row i of tabListModel is
     * written from pfCondition element i so the two start aligned.
     */
    public JPanel createSouthPanel() {

        tabListModel = new DefaultListModel();
        tabList = new JList(tabListModel);
        tabList.setFont(df);

        for (int i = 0; i < pfCondition.size(); i++) {
            PortfolioFilterCondition pfc = (PortfolioFilterCondition)pfCondition.elementAt(i);
            // Rows read "description (accounts ; markets ; type)", the same format
            // createPfCondition uses for new tabs.
            tabListModel.addElement(pfc.getTabDescription() + " (" + pfc.getAccountIdsStr() + " ; " + pfc.getMarketsStr() + " ; " + pfc.getFilterType() + ")");
        }
        JPanel listItemPanel = new JPanel();
        listItemPanel.setBackground(bg1);
        JScrollPane scrollPane = new JScrollPane(tabList);
        scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), application.getConfBackgroundColor()));
        scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), application.getConfBackgroundColor()));
        scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        scrollPane.setBackground(bg1);
        // Keeps the width the scroll pane asks for and fixes the height at 100 pixels.
        scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 100));
        tabList.setModel(tabListModel);

        JButton btnRemoveItem = new JButton(application.getImage("deleteOrder"));
        btnRemoveItem.setMargin(new Insets(0, 0, 0, 0));
        btnRemoveItem.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRemoveItem.setBackground(bg1);
        btnRemoveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeTabFromList();
            }
        });

        JButton btnUpItem = new JButton(application.getImage("moveup"));
        btnUpItem.setMargin(new Insets(0, 0, 0, 0));
        btnUpItem.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnUpItem.setBackground(bg1);
        btnUpItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                itemUp();
            }
        });

        JButton btnDownItem = new JButton(application.getImage("movedown"));
        btnDownItem.setMargin(new Insets(0, 0, 0, 0));
        btnDownItem.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnDownItem.setBackground(bg1);
        btnDownItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                itemDown();
            }
        });

        // SUD button
        JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel1.setLayout(gbl);
        buttonPanel1.setBackground(bg1);

        // The remove button sits 20 pixels down, and the up button 35 pixels below it, so move and
        // delete are visually apart.
        gbc.insets = new Insets(20, 2, 0, 2);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
        GraphicUtil.gblAdd(buttonPanel1, btnRemoveItem, gbc, 0, 0, 1, 1);
        gbc.insets = new Insets(35, 2, 0, 2);
        GraphicUtil.gblAdd(buttonPanel1, btnUpItem, gbc, 0, 1, 1, 1);
        gbc.insets = new Insets(1, 2, 0, 2);
        GraphicUtil.gblAdd(buttonPanel1, btnDownItem, gbc, 0, 2, 1, 1);
        // The weighted empty label takes spare height, keeping the three buttons at the top of the
        // column.
        gbc.weighty = 1;
        GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);


        JTextField newItemNameField = new JTextField(14);
        newItemNameField.setFont(df);
        newItemNameField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        JLabel lblWatchlistName = new JLabel(application.getResourceString("USER_TABS_LABEL"));
        lblWatchlistName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
        lblWatchlistName.setForeground(fg);
        lblWatchlistName.setBackground(bg1);
        lblWatchlistName.setOpaque(true);

        JPanel lblWatchlistPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 2, 5, 0));
        lblWatchlistPanel.setBackground(bg1);
        lblWatchlistPanel.setLayout(new BorderLayout(0, 0));
        lblWatchlistPanel.add(BorderLayout.WEST, lblWatchlistName);

        JPanel southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        southPanel.setBackground(bg1);
        southPanel.setLayout(new BorderLayout(0, 0));
        southPanel.add(BorderLayout.NORTH, lblWatchlistPanel);
        southPanel.add(BorderLayout.CENTER, scrollPane);
        southPanel.add(BorderLayout.EAST, buttonPanel1);


        return southPanel;
    }

    /**
     * Crea i pulsanti OK, Apply e Cancel.
     */
    public JPanel createButtonPanel() {
        // OK saves and closes, Apply saves and leaves the window open, Cancel closes and discards
        // unsaved edits to the working list.
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(7, 0, 1, 0));
        buttonPanel.setBackground(bg);

        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg);
        btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The save runs before the close, so the conditions are stored before the window
                // goes away.
                changeConfiguration();
                closeAction.actionPerformed(e);
            }
        });

        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg);
        btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeConfiguration();
            }
        });

        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
        btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeAction.actionPerformed(e);
            }
        });

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);

        gbc.insets = new Insets(0, 0, 0, 15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // Weighted empty labels on both sides centre the three buttons; only OK and Apply get the
        // 15-pixel right gap.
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
        return buttonPanel;
    }

    //--------------------------------------------------------------------------------------
    //------------------------------------ ITEM ACTION -------------------------------------
    //--------------------------------------------------------------------------------------


    /**
     * Create new user pf condition
     */
    protected void createPfCondition() {
        // Checks run in order: a non-blank name, then at least one account or "all", then at least
        // one market or "all"; the first failure shows its warning and adds nothing.
        String text = newNameField.getText();
        if (text == null || text.trim().length() == 0) {
            application.showMessageDialog(application.getResourceStringParameter("CHART1_WARNING", "tab"));
            return;
        }
        if (accountListModel.size() == 0 && !allAccountCheck.isSelected()) {
            application.showMessageDialog(application.getResourceString("CONTO_WARNING"));
            return;
        }
        if (marketListModel.size() == 0 && !allMarketsCheck.isSelected()) {
            application.showMessageDialog(application.getResourceString("MARKET_WARNING"));
            return;
        }
        String[] accountsArray = new String[accountIdsList.size()];
        // With "all" checked the ids are replaced by the single entry "ALL_ACCOUNTS", whatever the
        // list holds.
        boolean isAll = allAccountCheck.isSelected();
        if (isAll){
            accountsArray = new String[]{"ALL_ACCOUNTS"};
        }
        else
            for (int i = 0; !isAll && i < accountIdsList.size(); i++)
            accountsArray[i] = (String) accountIdsList.elementAt(i);
        String[] marketArray = new String[marketIdList.size()];
        isAll = allMarketsCheck.isSelected();
        // Same rule for markets, with the single entry "ALL_MARKETS".
        if (isAll){
            marketArray = new String[]{"ALL_MARKETS"};
        }
            else
            for (int i = 0; !isAll && i < marketIdList.size(); i++)
            marketArray[i] = (String) marketIdList.elementAt(i);

        // Maps the selected radio button to the filter type code stored in the condition.
        String filterType = null;
        if (pfTotRadioB.isSelected())
            filterType = "PF_TOT";
        else if (pShortRadioB.isSelected())
            filterType = "POS_SHORT";
        else if (pLongRadioB.isSelected())
            filterType = "POS_LONG";
        else if (pClosedRadioB.isSelected())
            filterType = "POS_CLOSED";
        else if (pOpenedRadioB.isSelected())
            filterType = "POS_OPENED";

        PortfolioFilterCondition pfc = new PortfolioFilterCondition(false, accountsArray, text, marketArray, filterType);
        boolean trovato = false;
        int i = 0;
        // Linear search for an existing condition with the same tab description; on a match, i is
        // left at its index.
        while (i < pfCondition.size() && !trovato) {
            PortfolioFilterCondition pfcTest = (PortfolioFilterCondition) pfCondition.elementAt(i);
            if (pfc.getTabDescription().equals(pfcTest.getTabDescription())) {
                trovato = true;
            } else
                i++;
        }
        if (trovato) {
            // If the user declines to replace the tab, the method returns with the name field and
            // picks unchanged.
            boolean flag = application.showOptionDialog(this, application.getResourceStringParameter("CHART4_WARNING",application.getResourceString("FILTER_LABEL")),application.getResourceString("WARNING_LABEL"));
            if (!flag){
                return;
            }
            // The old entry goes out of both collections at the same index, so the new one is
            // appended at the end rather than taking the old position.
            tabListModel.remove(i);
            pfCondition.remove(i);
        }

        pfCondition.add(pfc);
        tabListModel.addElement(text + " (" + pfc.getAccountIdsStr() + " ; " + pfc.getMarketsStr() + " ; " + pfc.getFilterType() +  ")");

        // Resetting the combo can fire its action listener, so the models are cleared after it and
        // nothing that listener adds survives; the "all" checkboxes and radio buttons keep their
        // state.
        accountCombo.setSelectedIndex(0);
        accountListModel.removeAllElements();
        accountIdsList.removeAllElements();
        accountList.removeAll();
        marketCombo.setSelectedIndex(0);
        marketListModel.removeAllElements();
        marketIdList.removeAllElements();
        marketList.removeAll();
        newNameField.setText("");
        revalidate();
    }


    /**
     * Action to move tab up
     */
    protected void itemUp() {
        // Moves the selected tab one place up in both tabListModel and pfCondition; selecting row
        // 2, for example, moves it to row 1 and keeps it selected and visible.
        int i = tabList.getSelectedIndex();
        // Nothing happens when no row is selected (-1) or the first row is selected.
        if (i > 0) {
            Object obj1 = tabListModel.get(i);
            Object item1 = pfCondition.get(i);
            pfCondition.remove(i);
            tabListModel.remove(i);
            tabListModel.insertElementAt(obj1, i - 1);
            pfCondition.insertElementAt((PortfolioFilterCondition)item1, (i - 1));
            tabList.setSelectedIndex(i - 1);
            tabList.scrollRectToVisible(tabList.getCellBounds(i - 1, i - 1));
        }
    }

    /**
     * Action to move tab down
     */
    protected void itemDown() {
        // Mirror of itemUp: moves the selected tab one place down, doing nothing when no row or
        // the last row is selected.
        int i = tabList.getSelectedIndex();
        if (i >= 0 && i < tabListModel.size() - 1) {
            Object obj1 = tabListModel.get(i);
            Object item1 = pfCondition.get(i);
            pfCondition.remove(i);
            tabListModel.remove(i);
            tabListModel.insertElementAt(obj1, (i + 1));
            pfCondition.insertElementAt((PortfolioFilterCondition)item1, (i + 1));
            tabList.setSelectedIndex(i + 1);
            tabList.scrollRectToVisible(tabList.getCellBounds(i + 1, i + 1));
        }
    }

    /**
     * Removes the selected account name and the id at the same index, relying on the model and
     * accountIdsList being aligned.
     */
    protected void removeItemFromAccountList() {
        int selectedIndex = accountList.getSelectedIndex();
        if (selectedIndex >= 0){
            accountListModel.remove(selectedIndex);
            accountIdsList.remove(selectedIndex);
        }
    }

    /**
     * Removes the selected market name and the id at the same index, relying on marketListModel
     * and marketIdList being aligned.
     */
    protected void removeItemFromMarketList() {
        int selectedIndex = marketList.getSelectedIndex();
        if (selectedIndex >= 0) {
            marketListModel.remove(selectedIndex);
            marketIdList.remove(selectedIndex);
        }
    }

    /**
     * Action to remove tab
     */
    public void removeTabFromList() {
        // Removes the selected tab from the display list and its condition from pfCondition at the
        // same index; nothing happens with no selection.
        int selectedIndex = tabList.getSelectedIndex();
        if (selectedIndex >= 0) {
            tabListModel.remove(selectedIndex);
            PortfolioFilterCondition condition = (PortfolioFilterCondition)pfCondition.remove(selectedIndex);
        }
    }


    /**
     * Salva le condizioni di filtro e ricarica le finestre portafoglio
     */
    public void changeConfiguration() {
        // Copies the working list, in its current order, into the array the application stores as
        // the user's conditions.
        PortfolioFilterCondition[] pfcs = new PortfolioFilterCondition[pfCondition.size()];
        for (int i = 0; i < pfCondition.size(); i++)
            pfcs[i] = (PortfolioFilterCondition) pfCondition.elementAt(i);
        application.setUserPortfolioFilterConditions(pfcs);

        // reload all open PortafoglioWindow instances
        Vector windows = application.getWindowsManager().getWindowByClass(PortafoglioWindow.class.getName());
        for (int j = 0; j < windows.size(); j++) {
            PortafoglioWindow pf = (PortafoglioWindow) windows.elementAt(j);
            pf.reloadToolbar();
        }
    }
    /**
     * Handles one popup menu item, carrying its display text, its id and whether it belongs to the
     * account or the market list.
     */
    public class MenuActionListener implements ActionListener {

        private String text;
        private String itemId;
        private boolean isaccount;

        public MenuActionListener(String desc, String id, boolean flag) {
            this.text = desc;
            this.itemId = id;
            this.isaccount = flag;
        }

        public void actionPerformed(ActionEvent e) {
            // Adds only when the id is new and ALL_ITEMS has not been picked as an id; the name
            // and id are appended together and the new row is scrolled into view.
            if (isaccount && !accountIdsList.contains(ALL_ITEMS) && !accountIdsList.contains(itemId)){
                accountListModel.addElement(text);
                accountIdsList.addElement(itemId);
                accountList.scrollRectToVisible(accountList.getCellBounds(accountListModel.size() - 1, accountListModel.size() - 1));
            } else if (!isaccount && !marketIdList.contains(ALL_ITEMS) && !marketIdList.contains(itemId)) {
                marketListModel.addElement(text);
                marketIdList.addElement(itemId);
                marketList.scrollRectToVisible(marketList.getCellBounds(marketListModel.size() - 1, marketListModel.size() - 1));
            }
        }
    }

    // Static
    public static Class[] getConstructorParamClasses() {
        // Lists the single Application parameter of the constructor, in the form
        // Class.getConstructor takes for reflective creation.
        return new Class[]{Application.class};
    }


    //--------------------------------------------------------------------------------------
    //------------------------------ Implementazioni --------------------------------------
    //--------------------------------------------------------------------------------------


    public String getHelpName() {
        // Returns null, so no help topic is named for this window.
        return null;
    }

    /**
     * Closing needs no cleanup: unsaved edits live only in this window's fields.
     */
    public void onClose() {
    }

    /**
     * Highlighting does not apply to this window, so the call does nothing.
     */
    public void setHighlighterEnabled(boolean enabled, boolean silent) {
    }

    /**
     * No graphics are rebuilt here; colours and fonts are read once in the constructor.
     */
    public void reloadGraphics() {
    }
}
