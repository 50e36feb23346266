/*
 * Builds a configuration panel where the user defines named portfolio filter conditions, each
 * pairing a set of account ids with a set of market ids, and then reorders or deletes them. The
 * constructor loads the saved conditions and the account and market tables from the application,
 * then builds the combo boxes, popup menus and nested panels; the central panel in turn builds the
 * south panel that lists the defined conditions. Picking entries fills two parallel pairs of
 * structures, a display model and an id vector, one pair for accounts and one for markets, and the
 * add button turns them into a new condition appended to pfCondition and to its display list.
 * Apply and OK store the conditions with the application and make every open portfolio window
 * reload its toolbar; OK and Cancel also close the owning configuration window.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.PortafoglioWindow;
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
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * All state lives in instance fields shared by the builder methods and the anonymous listeners, so
 * the builders rely on the constructor having set those fields first.
 */
public class PortfolioFilterConfiguration extends GraphicUtil.JPanelWithInsets {
  /**
   * Background colour taken from the application's configuration settings and applied to the
   * panels, buttons, menus and scroll bars built here.
   */
  private Color bg;
  private Font df;
  /**
   * Bold copy of the default font at the same size, used for the section labels.
   */
  private Font boldFont;
    
  // etichetta della voce "tutti" delle liste, letta dalle risorse
  protected String ALL_ITEMS;

  protected Application application;
  protected ConfigurationWindow configuration;

  protected JList accountList;
  /**
   * Ids of the chosen accounts, kept index for index with accountListModel: entry i here is the id
   * behind display name i there, or ALL_ITEMS when the "all" choice was picked.
   */
  protected Vector accountIdsList;
  protected DefaultListModel accountListModel;
  protected JScrollPane accountListScrollPane;

  protected JList marketList;
  /**
   * Ids of the chosen markets, parallel to marketListModel in the same way as accountIdsList is to
   * accountListModel.
   */
  protected Vector marketIdList;
  protected DefaultListModel marketListModel;
  protected JScrollPane marketListScrollPane;
    
  protected JButton accountListBtn;
  protected JButton marketListBtn;

  protected RoundComboBox accountCombo;
  protected RoundComboBox marketCombo;
    
  protected JList tabList;
  protected DefaultListModel tabListModel;
  
  /**
   * Conditions in tab order, kept index for index with tabListModel; the up, down and remove
   * actions change both at the same index, and changeConfiguration saves them in this order.
   */
  protected Vector pfCondition = new Vector();
  
  protected RoundTextField newNameField;

  protected JPopupMenu accountListPopup;
  protected JPopupMenu marketListPopup;
  
  /**
   * Rows from the application's managers; column 0 is read as the id and column 1 as the display
   * name. The loops here treat a null table as empty.
   */
  protected String[][] markets; 
  protected String[][] accounts; 
    
  /**
   * Order matters here: ALL_ITEMS and the fonts must be set before the popups are built,
   * pfCondition must be filled before createCentralPanel builds the south panel that lists it, and
   * both combos must exist before createCentralPanel places them.
   */
  public PortfolioFilterConfiguration(ConfigurationWindow conf) {
    this.configuration= conf;
    this.application= conf.getApplication();
    bg= application.getConfBackgroundColor();

    ALL_ITEMS= application.getResourceString("ALL_STATUS_LABEL");

    df= application.getDefaultFont();
    boldFont= new Font(df.getName(), Font.BOLD, df.getSize());
    
    // preload pfCondition da configurazioni utente
    PortfolioFilterCondition[] array= application.getUserPortfolioFilterConditions();
    for (int i= 0; i < array.length; ++i) {
    	pfCondition.add(array[i]);
    }
    
    // precaricamento conti portafoglio
    accounts= application.getPortafoglioManager().getPortfolioAccounts();

    // precaricamento listino
    markets= application.getStockAnagManager().getAllMarket(); 
    
    // Both popups are built up front from the preloaded tables, so a later change in accounts or
    // markets is not reflected until the panel is rebuilt.
    accountListPopup= createListPopupMenu(accounts, true);
    marketListPopup= createListPopupMenu(markets, false);

    // lista di selezione account
    accountCombo= new RoundComboBox(bg);
    // Index 0 of each combo is the "all" entry, so combo index n corresponds to row n-1 of the
    // table.
    accountCombo.addItem(ALL_ITEMS);
    for (int i= 0; accounts != null && i < accounts.length; ++i) {
      accountCombo.addItem(accounts[i][1]);
    }
    accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width+3, 17));
    // Adds the picked account to the chosen list. Example: with accounts
    // {{"A1","Main"},{"A2","Side"}} the combo holds [all, Main, Side]; picking "Side" gives index
    // 2, so "Side" is shown and accounts[1][0], "A2", is stored as its id.
    accountCombo.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		String text= (String)accountCombo.getSelectedItem();
    		int id= accountCombo.getSelectedIndex();

        	// A specific account is added only when its name is not listed yet and "all" has not
        	// been chosen; once "all" is in the list, nothing more is added.
        	if (!accountListModel.contains(text) && !accountListModel.contains(ALL_ITEMS) && text != ALL_ITEMS) {
        		accountListModel.addElement(text);
        		accountIdsList.addElement(accounts[id-1][0]);
            	accountList.scrollRectToVisible(accountList.getCellBounds(accountListModel.size()-1, accountListModel.size()-1));
        	} else if (!accountListModel.contains(text) && !accountListModel.contains(ALL_ITEMS)) {
        		accountListModel.addElement(text);
        		accountIdsList.addElement(ALL_ITEMS);
            	accountList.scrollRectToVisible(accountList.getCellBounds(accountListModel.size()-1, accountListModel.size()-1));
        	}
    	}
    });
    
    // lista di selezione listino
    marketCombo= new RoundComboBox(bg);
    marketCombo.addItem(ALL_ITEMS);
    for (int i= 0; markets != null && i < markets.length; ++i) {
      marketCombo.addItem(markets[i][1]);
    }
    marketCombo.setPreferredSize(new Dimension(marketCombo.getPreferredSize().width+3, 17));
    // Same rules as the account combo, applied to markets, marketListModel and marketIdList.
    marketCombo.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		String text= (String)marketCombo.getSelectedItem();
    		int id= marketCombo.getSelectedIndex();

        	if (!marketListModel.contains(text) && !marketListModel.contains(ALL_ITEMS) && text != ALL_ITEMS) {
        		marketListModel.addElement(text);
        		marketIdList.addElement(markets[id-1][0]);
            	marketList.scrollRectToVisible(marketList.getCellBounds(marketListModel.size()-1, marketListModel.size()-1));
        	} else if (!marketListModel.contains(text) && !marketListModel.contains(ALL_ITEMS)) {
        		marketListModel.addElement(text);
        		marketIdList.addElement(ALL_ITEMS);
            	marketList.scrollRectToVisible(marketList.getCellBounds(marketListModel.size()-1, marketListModel.size()-1));
        	}
    	}
    });

    setInsets(new Insets(0,3,0,3));
    setBackground(bg);
    setLayout(new BorderLayout(5,0));

    JLabel addFilterLabel= new JLabel(application.getResourceString("ADD_FILTER_LABEL"));
    addFilterLabel.setFont(boldFont);
    add("North",addFilterLabel);
    add("Center",createCentralPanel());
    add("South",createButtonPanel());
    // Fixed preferred size; the inner panels divide this space among themselves in
    // createCentralPanel.
    setPreferredSize(new Dimension(437, 200));
  }

  
  /**
   * Builds the two selection lists side by side, each headed by its label and combo and flanked by
   * its remove-button column, plus the name field with the add button, and appends the south panel
   * with the saved conditions.
   */
  protected JPanel createCentralPanel() {

	  // lista dei conti selezionati
	  accountListModel= new DefaultListModel();
	  accountList= new JList(accountListModel);
	  accountIdsList= new Vector();
	  accountList.setFont(df);
	  accountList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	  accountList.setSelectedIndex(0);

	  JScrollPane accountScrollPane= new JScrollPane(accountList);
	  accountScrollPane.setBackground(bg);
	  // Both scroll bars get the gradient UI tinted with the panel background; the same pattern
	  // repeats for every scroll pane in this class.
	  accountScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(accountScrollPane.getHorizontalScrollBar(),bg));
	  accountScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(accountScrollPane.getVerticalScrollBar(),bg));
	  accountScrollPane.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));

	  //pannello di selezione account
	  JPanel accountListPanel= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));    
	  accountListPanel.setBackground(bg);

	  JLabel accountListName= new JLabel(application.getResourceString("CONTI_LABEL"));
	  accountListName.setBackground(bg);
	  accountListName.setFont(boldFont);
	  
	  JPanel panA= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));    
	  GridBagLayout gblA= new GridBagLayout();
	  GridBagConstraints gbcA= new GridBagConstraints();
	  panA.setLayout(gblA);
	  panA.setBackground(bg);
	  
	  gbcA.insets= new Insets(0,0,0,10);
	  gbcA.anchor= GridBagConstraints.WEST;
	  gbcA.weightx= 0.0;
	  
	  // The label sits in column 0 and the combo in column 2; the right inset of 10 separates
	  // them.
	  GraphicUtil.gblAdd(panA, accountListName, gbcA, 0, 0, 1, 1);
	  accountCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	  GraphicUtil.gblAdd(panA, accountCombo, gbcA, 2, 0, 1, 1);
	  
	  // A zero-height filler with weightx 1.0 soaks up the spare width, keeping the label and
	  // combo packed to the left.
	  gbcA.anchor= GridBagConstraints.EAST;
	  gbcA.weightx= 1.0;
	  GraphicUtil.gblAdd(panA,new JLabel(""), gbcA, 3, 0, 2, 1);
	  
	  accountListPanel.setLayout(new BorderLayout());
	  accountListPanel.add(BorderLayout.NORTH, panA);
	  accountListPanel.add(BorderLayout.CENTER, accountScrollPane);

	  
	  // lista dei listini selezionati
	  //pannello per selezione listino
	  marketListModel= new DefaultListModel();
	  marketIdList= new Vector();
	  marketList= new JList(marketListModel);
	  marketList.setFont(df);
	  marketList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	  marketList.setSelectedIndex(0);

	  JScrollPane marketScrollPane= new JScrollPane(marketList);
	  marketScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(marketScrollPane.getHorizontalScrollBar(),bg));
	  marketScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(marketScrollPane.getVerticalScrollBar(),bg));
	  marketScrollPane.setBackground(bg);
	  
	  marketScrollPane.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));

	  //pannello di selezione listino
	  JPanel marketListPanel= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));    
	  marketListPanel.setBackground(bg);

	  JLabel marketListName= new JLabel(application.getResourceString("MARKET_LABEL"));
	  marketListName.setBackground(bg);
	  marketListName.setFont(boldFont);
	  
	  JPanel panM= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));    
	  panM.setLayout(gblA);
	  panM.setBackground(bg);
	  
	  // gbcA is reused from the account header, whose last step left anchor EAST and weightx 1.0,
	  // so both are reset before the market label and combo are placed.
	  gbcA.insets= new Insets(0,0,0,10);
	  gbcA.anchor= GridBagConstraints.WEST;
	  gbcA.weightx= 0.0;
	  
	  GraphicUtil.gblAdd(panM, marketListName, gbcA, 0, 0, 1, 1);
	  marketCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	  GraphicUtil.gblAdd(panM, marketCombo, gbcA, 2, 0, 1, 1);
	  
	  gbcA.anchor= GridBagConstraints.EAST;
	  gbcA.weightx= 1.0;
	  GraphicUtil.gblAdd(panM,new JLabel(""), gbcA, 3, 0, 1, 1);
	  
	  marketListPanel.setLayout(new BorderLayout());
	  marketListPanel.add(BorderLayout.NORTH, panM);
	  marketListPanel.add(BorderLayout.CENTER, marketScrollPane);
	  
	  // pannello per pulsanti add remove
	  JPanel centralButtonPanel= createAddRemovePanel(true);
	  // The account list gets the remove-button column built with isaccount true, wired to the
	  // account list and its popup.
	  accountListPanel.add(BorderLayout.EAST, centralButtonPanel);

	  JPanel eastButtonPanel= createAddRemovePanel(false);
	  marketListPanel.add(BorderLayout.EAST, eastButtonPanel);
	  
	  //pannello contenitore liste conti e listini
	  JPanel listWLPanel= new JPanel();
	  listWLPanel.setBackground(bg);
	  // X_AXIS box layout puts the account panel to the left of the market panel.
	  listWLPanel.setLayout(new BoxLayout(listWLPanel, BoxLayout.X_AXIS));
	  listWLPanel.add(accountListPanel);
	  listWLPanel.add(marketListPanel);
	  
	  //campo di testo per nome nuovo filtro
	  newNameField= new RoundTextField(13, bg);
	  newNameField.setFont(df);
	  newNameField.setPreferredSize(new Dimension(newNameField.getPreferredSize().width, 17));
		
	  JButton btnAddPfc= GraphicUtil.createGradientTextButton(df, application.getResourceString("ADD_LABEL"),bg);
	  // The button width grows with the font size, e.g. a font size of 12 gives 73 + 12 = 85
	  // pixels.
	  btnAddPfc.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
	  btnAddPfc.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  createPfCondition();
		  }
	  });
	  
	  // Splits the width left after one button column between the two list panels. Example: 400 px
	  // total and a 30 px button column give 370, so each half is 370 / 2 - 2 = 183, and the
	  // account panel gets 193 while the market panel gets 173.
	  Dimension dim= new Dimension(listWLPanel.getPreferredSize().width -  centralButtonPanel.getPreferredSize().width, listWLPanel.getPreferredSize().height);
	  Dimension dim2= new Dimension(dim.width / 2 - 2, accountListPanel.getPreferredSize().height);

	  accountListPanel.setPreferredSize(new Dimension(dim2.width + 10, dim2.height));
	  marketListPanel.setPreferredSize(new Dimension(dim2.width - 10, dim2.height));
	  
	  //pannello contenitore per nome e pulsante ADD PFC
	  JPanel pfcPanel= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));    
	  GridBagLayout gbl= new GridBagLayout();
	  GridBagConstraints gbc= new GridBagConstraints();
	  pfcPanel.setLayout(gbl);
	  pfcPanel.setBackground(bg);
	  
	  gbc.insets= new Insets(0,0,2,2);
	  gbc.anchor= GridBagConstraints.EAST;
	  // The empty label in column 0 takes all extra width, which pushes the name field and the add
	  // button to the right edge.
	  gbc.weightx= 1.0;
      JLabel empty= new JLabel("");
	  GraphicUtil.gblAdd(pfcPanel, empty, gbc, 0, 0, 1, 1);

	  gbc.anchor= GridBagConstraints.WEST;
	  gbc.weightx= 0.0;
	  GraphicUtil.gblAdd(pfcPanel, newNameField, gbc, 1, 0, 1, 1);

	  // The right inset equals the market button column's width, so the add button ends where that
	  // column begins, lining up with the right edge of the market list.
	  gbc.insets= new Insets(0,0,2,eastButtonPanel.getPreferredSize().width);
	  GraphicUtil.gblAdd(pfcPanel, btnAddPfc, gbc, 2, 0, 1, 1);
	  
	  // pannello contenitore per listWLPanel + btn ADD
	  JPanel p= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	  p.setBackground(bg);
	  p.setLayout(new BorderLayout(0,3));
	  p.add("Center", listWLPanel);
	  p.add("South", pfcPanel );

	  // pannello contenitore per tutti i punti precedenti
	  JPanel centerPanel= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));    
	  centerPanel.setBackground(bg);
	  centerPanel.setLayout(new BorderLayout(0,0));
	  centerPanel.add("Center",p);
	  // createSouthPanel reads pfCondition, which the constructor has already filled.
	  centerPanel.add("South",createSouthPanel());
	 
	  return centerPanel;
  }

  /**
   * Builds the narrow column beside a selection list; isaccount decides whether its remove button
   * edits the account list or the market list.
   */
  protected JPanel createAddRemovePanel(boolean isaccount) {
	  
	  // Both remove buttons use the "deleteOrder" image and draw no border, so only the icon is
	  // visible.
	  ImageIcon icon= application.getImage("deleteOrder");
	  // pulsanti remove
	  JButton btnRemove = new JButton(icon);
	  btnRemove.setMargin(new Insets(0,0,0,0));
	  btnRemove.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	  btnRemove.setBackground(bg);
	  btnRemove.setToolTipText(application.getResourceString("ROMOVE_WATCHLIST_LABEL"));
	  
	  if (isaccount) {
		  btnRemove.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  removeItemFromAccountList();
			  }
		  }); 
	  } else {
		  btnRemove.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  removeItemFromMarketList();
			  }
		  });
	  }
	  
	  Font bold= new Font(df.getName(), Font.BOLD, df.getSize() + 1);
	  
	  // pulsante per il menu di aggiunta voci
	  JButton btnList= new JButton("  +  ");
	  btnList.setFont(bold);
	  btnList.setVerticalTextPosition(JButton.CENTER);
	  btnList.setMargin(new Insets(0,0,0,0));
	  btnList.setBackground(bg);
	  btnList.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	  //listener per esplosione menu
	  if (isaccount) {
		  btnList.addMouseListener(new MouseAdapter() {
			  public void mousePressed(MouseEvent e) {
				  accountListPopup.show(accountListBtn, e.getX(), e.getY());
			  }
		  });
		  accountListBtn= btnList;
	  } else {
		  btnList.addMouseListener(new MouseAdapter() {
			  public void mousePressed(MouseEvent e) {
				  marketListPopup.show(marketListBtn, e.getX(), e.getY());
			  }
		  });
		  marketListBtn= btnList;
	  }

	  //pannello contenitore 
	  JPanel buttonPanel1= GraphicUtil.createPanelWithInsets(new Insets(df.getSize()+4,0,0,0));    
	  GridBagLayout gbl= new GridBagLayout();
	  GridBagConstraints gbc= new GridBagConstraints();
	  buttonPanel1.setLayout(gbl);
	  buttonPanel1.setBackground(bg);
	  
	  gbc.insets= new Insets(0,2,0,2);
	  gbc.fill= GridBagConstraints.NONE;
	  gbc.anchor= GridBagConstraints.NORTH;
	  gbc.weightx= 0.0;
	  gbc.weighty= 0.0;  
	  
	  // The first row of the grid stays empty; the remove button goes in row 1 with a 5 px gap
	  // above it.
	  gbc.insets= new Insets(5,2,0,2);
	  GraphicUtil.gblAdd(buttonPanel1, btnRemove, gbc, 0, 1, 1, 1);
	  // The filler in row 2 takes all extra height, holding the remove button at the top of the
	  // column.
	  gbc.weighty= 1.0;
	  GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 2, 1, 1);
	  
	  return buttonPanel1;  
  }
  
	// metodo per creare il menu a comparsa di una lista, 20 voci per sottomenu
	protected JPopupMenu createListPopupMenu(String[][] array, boolean isAccount) {
		JPopupMenu listPopup= new JPopupMenu();
		Font small= new Font(df.getName(), Font.PLAIN, df.getSize()-2);
		// Builds the menu with at most 20 items per level. Example: 45 rows give num1 = 2 and fr =
		// 5, so popupnum = 3: the popup itself plus two "segue" submenus. No rows give popupnum =
		// 1, a popup with only the "all" item.
		int num= array != null ? array.length : 0; 
		int num1= (num / 20) ;
		int fr= (num % 20);
		// almeno il menu principale per la voce "tutti"
		int popupnum= Math.max(1, num1 + (fr>0? 1 : 0));
		JComponent[] arrayPopup= new JComponent[popupnum];
		// Slot 0 is the returned popup; the other slots are submenus that will be chained beneath
		// it.
		arrayPopup[0]= listPopup;
		for(int j= 1; j< arrayPopup.length; j++) {
			JMenu menu= new JMenu("segue");
			menu.setBackground(bg);
			menu.setFont(df);
			arrayPopup[j]= menu;
		}
		// The "all" item always heads the top level and is extra to the 20 rows placed there.
		JMenuItem m= new JMenuItem(ALL_ITEMS);
		m.setFont(small);
		m.setBackground(bg);
		m.addActionListener( new MenuActionListener(ALL_ITEMS, ALL_ITEMS, isAccount) );
		arrayPopup[0].add(m);
		for(int i= 0; array != null && i < array.length; i++) {
			m= new JMenuItem(array[i][1]);
			m.setFont(small);
			m.setBackground(bg);
			m.addActionListener( new MenuActionListener(array[i][1], array[i][0], isAccount) );
			// Row i goes to level i / 20: rows 0 to 19 to the popup, 20 to 39 to the first
			// submenu, and so on.
			arrayPopup[i/20].add(m);
		}
		// Each submenu is appended to the previous level after its items, so it shows as the last
		// entry there and the levels nest one inside the next.
		for(int j= 1; j< arrayPopup.length; j++) {
			arrayPopup[j-1].add(arrayPopup[j]);
		}
		return listPopup;
	}

  
  /**
   * Builds the list of defined conditions with remove, up and down buttons beside it.
   */
  public JPanel createSouthPanel() {
	  
	  tabListModel= new DefaultListModel();
	  tabList= new JList(tabListModel);
	  tabList.setFont(df);
	  
	  //inserisco in lista i dati delle tab utente
	  int i;
	  // Each entry shows the tab description followed by the account and market strings in
	  // brackets; createPfCondition formats new entries the same way, keeping display index i
	  // matched to pfCondition index i.
	  for (i= 0; i < pfCondition.size(); i++) {
		  PortfolioFilterCondition pfc= (PortfolioFilterCondition) pfCondition.elementAt(i);
		  tabListModel.addElement(pfc.getTabDescription() + " ("+ pfc.getAccountIdsStr() + " ; " + pfc.getMarketsStr() + ")");
	  }
	  JPanel listItemPanel= new JPanel();
	  listItemPanel.setBackground(bg);
      JScrollPane scrollPane= new JScrollPane(tabList);
	  scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),bg));
	  scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bg));
	  scrollPane.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
	  scrollPane.setBackground(bg);
	  
	  // set default size
	  scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 100));
	  
	  tabList.setModel(tabListModel);
		
	  // bottone per cancellare
	  ImageIcon icon= application.getImage("deleteOrder");
	  // Removes the selected condition from both the display list and pfCondition through
	  // removeTabFromList.
	  JButton btnRemoveItem= new JButton(icon);
	  btnRemoveItem.setMargin(new Insets(0,0,0,0));
	  btnRemoveItem.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	  btnRemoveItem.setBackground(bg);
	  btnRemoveItem.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  removeTabFromList();
		  }
	  });
		
	  
	  // bottone per spostare
	  icon= application.getImage("moveup");
	  
	  JButton btnUpItem= new JButton(icon);
	  btnUpItem.setMargin(new Insets(0,0,0,0));
	  btnUpItem.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	  btnUpItem.setBackground(bg);
	  btnUpItem.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  itemUp();
		  }
	  });
				
	  icon= application.getImage("movedown");
	  JButton btnDownItem= new JButton(icon);
	  btnDownItem.setMargin(new Insets(0,0,0,0));
	  btnDownItem.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	  btnDownItem.setBackground(bg);
	  btnDownItem.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
			  itemDown();
		  }
	  });

	  // pannello per pulsanti
	  JPanel buttonPanel1= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));    
	  GridBagLayout gbl= new GridBagLayout();
	  GridBagConstraints gbc= new GridBagConstraints();

	  buttonPanel1.setLayout(gbl);
	  buttonPanel1.setBackground(bg);

	  gbc.insets= new Insets(0,2,0,2);
	  gbc.fill= GridBagConstraints.NONE;
	  gbc.anchor= GridBagConstraints.NORTH;
	  gbc.weightx= 0.0;
	  gbc.weighty= 0.0;  
	  GraphicUtil.gblAdd(buttonPanel1, btnRemoveItem, gbc, 0, 0, 1, 1);
	  // A 20 px gap separates the move buttons from the remove button, and only 1 px separates up
	  // from down.
	  gbc.insets= new Insets(20,2,0,2);
	  GraphicUtil.gblAdd(buttonPanel1, btnUpItem, gbc, 0, 1, 1, 1);
	  gbc.insets= new Insets(1,2,0,2);
	  GraphicUtil.gblAdd(buttonPanel1, btnDownItem, gbc, 0, 2, 1, 1);
	  gbc.weighty= 1.0;  
	  GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);
		  
	  // campo di testo per cambio nome
	  JTextField newItemNameField= new JTextField(14);
	  newItemNameField.setFont(df);
	  newItemNameField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));	
		
	  // The label serves as the scroll pane's column header, drawn opaque white with a bottom line
	  // in the background colour.
	  JLabel lblWatchlistName= new JLabel(application.getResourceString("USER_TABS_LABEL"));
      lblWatchlistName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
      lblWatchlistName.setBackground(Color.white);
      lblWatchlistName.setOpaque(true);
      lblWatchlistName.setBorder(BorderFactory.createMatteBorder(0,0,1,0,bg));
      scrollPane.setColumnHeaderView(lblWatchlistName);
      
	  // pannello south
	  JPanel southPanel= GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));    
	  southPanel.setBackground(bg);
	  southPanel.setLayout(new BorderLayout(0,0));
	  southPanel.add("Center",scrollPane);
	  southPanel.add("East",buttonPanel1);

	  return southPanel;
  }

  /**
   * Builds the OK, Apply and Cancel row, centred by flexible fillers on both sides.
   */
  public JPanel createButtonPanel() {
    JPanel buttonPanel= GraphicUtil.createPanelWithInsets(new Insets(8,0,5,0));    
    buttonPanel.setBackground(bg);
    
    JButton btnOk= GraphicUtil.createGradientTextButton(df,application.getResourceString("OK_BTN_LABEL"),bg);
    btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
    // OK saves and then closes; Cancel only closes, so edits made since the last Apply are not
    // saved.
    btnOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        changeConfiguration();
        close();
      }});
    JButton btnApply= GraphicUtil.createGradientTextButton(df,application.getResourceString("APPLY_BTN_LABEL"),bg);
    btnApply.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
    btnApply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        changeConfiguration();
      }});
    JButton btnCancel= GraphicUtil.createGradientTextButton(df,application.getResourceString("CANCEL_BTN_LABEL"),bg);
    btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }});
			
    GridBagLayout gbl= new GridBagLayout();
    GridBagConstraints gbc= new GridBagConstraints();
    buttonPanel.setLayout(gbl);
    // Each button but the last keeps 15 px on its right; Cancel's inset is reset to zero below.
    gbc.insets= new Insets(0,0,0,15);
    gbc.fill= GridBagConstraints.NONE;
    gbc.weightx= 1.0;
    gbc.anchor= GridBagConstraints.EAST;
    GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

    gbc.anchor= GridBagConstraints.CENTER;
    gbc.weightx= 0.0;
    GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
	GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
	gbc.insets= new Insets(0,0,0,0);
    GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
    
    gbc.weightx= 1.0;
    gbc.anchor= GridBagConstraints.WEST;
    GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
    
    ImageIcon image= application.getImage("horizontalLine");
    // The top edge is a 2 px border tiled from the "horizontalLine" image, separating the buttons
    // from the content.
    buttonPanel.setBorder(BorderFactory.createMatteBorder(2,0,0,0,image));
    return buttonPanel;
  }
  
  /**
   * Validates in order: a non-blank name, at least one account, at least one market. The first
   * failure shows a message and changes nothing; otherwise a condition is built from the id
   * vectors and every input is cleared.
   */
  protected void createPfCondition() {
	  String text= newNameField.getText();		
	  
	  if(text == null || text.trim().length() == 0) {
		  // inserire nome per User Tab
		  application.showMessageDialog(application.getResourceStringParameter("CHART1_WARNING", "tab"));
	  } else if (accountListModel.size() == 0) {
		  application.showMessageDialog(application.getResourceString("CONTO_WARNING"));
	  } else if (marketListModel.size() == 0) {
		  application.showMessageDialog(application.getResourceString("MARKET_WARNING"));
	  } else {
		  // The array keeps the vector's size; ids are copied to matching indexes until an "all"
		  // marker is found.
		  String[] accountsArray= new String[accountIdsList.size()];
		  boolean isAll= false;
		  for (int i= 0; !isAll && i < accountIdsList.size(); ++i) {
			  String acc= (String) accountIdsList.elementAt(i);
			  if (acc.equals(ALL_ITEMS)) {
				  isAll= true;
			  } else {
				  accountsArray[i]= acc;
			  }
		  }
		  // An "all" marker anywhere replaces the whole selection. Example: ids [A1, all] copy A1
		  // at index 0, stop at index 1, and the array becomes {"ALL_ACCOUNTS"}.
		  if (isAll) {
			  accountsArray= new String[] { "ALL_ACCOUNTS" };
		  }
		  
		  // isAll is reset so the market pass starts fresh.
		  isAll= false;
		  String[] marketArray= new String[marketIdList.size()];
		  for (int i= 0; !isAll && i < marketIdList.size(); ++i) {
			  String mkt= (String) marketIdList.elementAt(i);
			  if (mkt.equals(ALL_ITEMS)) {
				  isAll= true;
			  } else {
				  marketArray[i]= mkt;
			  }
		  }
		  if (isAll) {
			  marketArray= new String[] { "ALL_MARKETS" };
		  }
		  
		  // The name is stored as typed; trimming was used only for the blank check.
		  PortfolioFilterCondition pfc= new PortfolioFilterCondition(false, accountsArray, text, marketArray, null);
		  pfCondition.add(pfc);
		  
		  // Appending to both lists at the end keeps pfCondition and tabListModel aligned.
		  tabListModel.addElement(text + " ("+ pfc.getAccountIdsStr() + " ; " + pfc.getMarketsStr() + ")");
		  // Models and id vectors are cleared together, so the next condition starts with empty,
		  // still parallel selections.
		  accountListModel.removeAllElements();
		  accountIdsList.removeAllElements();
		  accountList.removeAll();
		  
		  marketListModel.removeAllElements();
		  marketIdList.removeAllElements();
		  marketList.removeAll();
		  
		  newNameField.setText("");
		  
		  revalidate();
	  }
  }
  
  // metodo per spostare item in su
  protected void itemUp() {
	   // Moves the selected condition one place up in both lists; nothing happens for the first
	   // entry or when nothing is selected (index -1).
	   int i= tabList.getSelectedIndex();
	   if (i > 0) {
		   Object obj1= tabListModel.get(i);
		   Object item1= pfCondition.get(i);
		   
		   // The entry is removed before it is reinserted, so index i-1 refers to the neighbour
		   // above. Example: selected index 2 is taken out and put back at 1, the old entry 1
		   // shifts to 2, and the selection follows to 1.
		   pfCondition.remove(i);
		   
		   tabListModel.remove(i);
		   tabListModel.insertElementAt(obj1, i-1);
		   pfCondition.insertElementAt((PortfolioFilterCondition)item1, i-1);
		   
		   tabList.setSelectedIndex(i-1);
		   tabList.scrollRectToVisible(tabList.getCellBounds(i-1, i-1));
	   }
  }
  
  // metodo per spostare item in giù
  protected void itemDown() {
	   // Mirror of itemUp: ignores no selection and the last entry, otherwise swaps the selected
	   // entry with the one below and keeps it selected.
	   int i= tabList.getSelectedIndex();
	   if (i >= 0 && i < tabListModel.size() - 1) {
		   Object obj1= tabListModel.get(i);
		   Object item1= pfCondition.get(i);
		   
		   pfCondition.remove(i);
		   
		   tabListModel.remove(i);
		   tabListModel.insertElementAt(obj1, i+1);
		   pfCondition.insertElementAt((PortfolioFilterCondition)item1, i+1);
		   
		   tabList.setSelectedIndex(i+1);
		   tabList.scrollRectToVisible(tabList.getCellBounds(i+1, i+1));
	   }
  }
 
  // remove item from account selected list 
  protected void removeItemFromAccountList() {
	  // Removes the selected account from the display model and the id vector at the same index,
	  // keeping them parallel.
	  int selectedIndex= accountList.getSelectedIndex();
	  if (selectedIndex >= 0) {
		  accountListModel.remove(selectedIndex);
		  accountIdsList.remove(selectedIndex);
	  }
  }
  
  // remove item from market selected list 
  protected void removeItemFromMarketList() {
	  // Removes the selected market from marketListModel and marketIdList at the same index.
	  int selectedIndex= marketList.getSelectedIndex();
	  if (selectedIndex >= 0) {
		  marketListModel.remove(selectedIndex);
		  marketIdList.remove(selectedIndex);
	  }
  }
  
  // remove selected tab from tab list
  public void removeTabFromList() {
	  // Removes the selected entry from tabListModel and pfCondition together; with no selection
	  // nothing changes.
	  int selectedIndex= tabList.getSelectedIndex();
	  if (selectedIndex >= 0) {
		  tabListModel.remove(selectedIndex);
		  PortfolioFilterCondition cond= (PortfolioFilterCondition) pfCondition.remove(selectedIndex);
	  }
  }
  
  public void changeConfiguration() {
	  // Copies the conditions in their current tab order, so reordering with up and down is what
	  // gets stored.
	  PortfolioFilterCondition[] pfcs= new PortfolioFilterCondition[pfCondition.size()];
	  for (int i= 0; i < pfCondition.size(); i++) {
		  pfcs[i]= (PortfolioFilterCondition) pfCondition.elementAt(i);
	  }
	  application.setUserPortfolioFilterConditions(pfcs);
	  // Open windows are looked up by class name; each one reloads its toolbar so the new
	  // conditions show without reopening it.
	  Vector windows= application.getWindowsManager().getWindowByClass(PortafoglioWindow.class.getName());

      for (int j= 0; j < windows.size() ; j++) {
    	  PortafoglioWindow pf= (PortafoglioWindow) windows.elementAt(j);
    	  pf.reloadToolbar();
      }
  }

  /**
   * Closes the owning configuration window, not just this panel.
   */
  public void close() {
    configuration.close();
  }
  
  /**
   * Listener for one popup item; it remembers the item's display text, its id and which list it
   * feeds.
   */
  public class MenuActionListener implements ActionListener {
	  private String text;
	  private String itemId;
	  private boolean isaccount;
	  
	  public MenuActionListener(String text, String itemId, boolean isaccount) {
		  super();
		  this.text= text;
		  this.itemId= itemId;
		  this.isaccount= isaccount;
	  }
	  
	  public void actionPerformed(ActionEvent e) {
		  // Unlike the combos, this checks the id vector: an item is added only when its id is
		  // absent and "all" has not been chosen, and text and id are appended together so both
		  // lists stay parallel.
		  if (isaccount && !accountIdsList.contains(ALL_ITEMS) && !accountIdsList.contains(itemId)) {
			  accountListModel.addElement(text);
			  accountIdsList.addElement(itemId);
			  accountList.scrollRectToVisible(accountList.getCellBounds(accountListModel.size()-1, accountListModel.size()-1));
		  } else if (!isaccount && !marketIdList.contains(ALL_ITEMS) && !marketIdList.contains(itemId)) {
			  marketListModel.addElement(text);
			  marketIdList.addElement(itemId);
			  marketList.scrollRectToVisible(marketList.getCellBounds(marketListModel.size()-1, marketListModel.size()-1));
		  }
  	}
  }
}
