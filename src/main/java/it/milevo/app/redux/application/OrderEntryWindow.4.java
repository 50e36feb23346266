package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.dialog.NoteAddRemoveDialog;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.awt.DateField;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.util.AccountI;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Order entry window: the book table and its info area on the left, the times-and-sales panel on
 * the right, and below them either the expanded or the reduced order entry panel, chosen by
 * status.
 */
public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {
	
	// 1 = expanded order entry panel, otherwise the reduced panel is shown
	private int status = 0;
	
	protected Color red = Color.decode("0xA30000");
	protected Color green = Color.decode("0x1EAA00");
	protected Color grayBtnColor = Color.decode("0x969696");
	
	protected Color bgColor, fgColor, menuColor, popupBgColor;
	protected Font df;
	
	protected ExternalContract timesAndSalesPanel;
	protected Table tBook;
	protected JPanel sPanel;
	protected JPanel southNotePanel;
	protected JPanel sPanelWrapper;
	
	protected JButton openNoteWindowB;
	protected JLabel noteL;
	protected JSplitPane splitPane;
	
	protected String stockInstrumentId;
	
	protected SpinNumberField snfPrice, snfQuantity;
	protected DateField validityField;
	protected SpinNumberField snfCondition;
	protected SpinNumberField snfTake, snfStop;
	
	protected JComboBox priceCombo, quantityCombo, validityCombo, conditionalCombo, tahCombo;
	protected JPanel expandPanel;
	
	protected AccountI accountI;
	protected String accountsId[], dossierType[];
	
	protected JLabel simbolo, quantita, prezzo, validita, condizione, dispoLabel, empty;
	
	protected JPanel close;
	protected JButton buyButton, sellButton, btnCloseLdp, btnCloseEoc;
	protected JButton btnDeleteOrders;
	protected JButton btnCond, btnGirTit;
	
	protected JButton expButton;
	protected JPanel mainPanel, centralPanel, mainExternalPanel; 
	protected JPanel saerchCondPanel, lateralPanel, orderEntryPanel, contractPanel, reductPanel, southPanel;
	protected MouseListener stockPopupListener;
	protected DetachInternalWindowAction contractAction, detachDispoTitoloWindow;
	protected ActionTemplate allTicksAction;
	protected CheckDetachInternalWindowAction tickByTickAction, iwChartAction;
	protected CheckDetachInternalWindowAction itChartAction, itTradingChartAction, verticalMatrixAction;
	protected CheckDetachInternalWindowAction bookToBookAction, bookToAllLevelBookAction, orderBookAction;
	protected DetachInternalWindowAction bookToLiveOrders;
	
	protected String bookTemplateName = "default_book";

	protected RoundComboBox noteCombo;
	protected boolean isIstitutional = false;
	protected JPanel southBuyPanel, southSellPanel;

	/**
	 * Routes the expand or reduce button to actionExpandRedux.
	 */
	public class ExpandReduxAction extends AbstractAction {
		public ExpandReduxAction() {
			super("ExpandRedux");
		}

		public void actionPerformed(ActionEvent e) {

			actionExpandRedux();
		}
	}

	/**
	 * Builds the extract submenu. Only the book-to-book, contract, tick-by-tick and chart actions
	 * get accelerators, and only when they have a key stroke. The all-ticks item appears only when
	 * that action exists, and the IT chart and IT trading items only when the application enables
	 * them.
	 */
	protected JMenu createSubMenu() {
	    JMenu menu = new JMenu(application.getResourceString("EXTRACT_LABEL"));
        menu.setBackground(popupBgColor);
        menu.setForeground(menuColor);
        menu.setFont(df);
	    
	    JMenuItem menuItem = new JMenuItem(bookToBookAction);
	    KeyStroke keyStroke = bookToBookAction.getKeyStroke();
	    if (keyStroke != null) {
	    	menuItem.setAccelerator(keyStroke);
	    }
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);

	    menuItem = new JMenuItem(bookToAllLevelBookAction);
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    menuItem = new JMenuItem(orderBookAction);
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    menuItem = new JMenuItem(contractAction);
	    keyStroke = contractAction.getKeyStroke();
	    if (keyStroke != null) {
	    	menuItem.setAccelerator(keyStroke);
	    }
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);

		menuItem = new JMenuItem(verticalMatrixAction);
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    menuItem = new JMenuItem(bookToLiveOrders);
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    if (allTicksAction != null) {
		    menuItem = new JMenuItem(allTicksAction);
		    menuItem.setBackground(popupBgColor);
		    menuItem.setForeground(menuColor);
		    menuItem.setFont(df);
		    menu.add(menuItem);
	    }
	    
	    menuItem = new JMenuItem(tickByTickAction);
	    keyStroke = tickByTickAction.getKeyStroke();
	    if (keyStroke != null) {
	    	menuItem.setAccelerator(keyStroke);
	    }
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    menuItem = new JMenuItem(iwChartAction);
	    keyStroke = iwChartAction.getKeyStroke();
	    if (keyStroke != null) {
	    	menuItem.setAccelerator(keyStroke);
	    }
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    if (application.getStartITChart()) {
		    menuItem = new JMenuItem(itChartAction);
		    menuItem.setBackground(popupBgColor);
		    menuItem.setForeground(menuColor);
		    menuItem.setFont(df);
		    menu.add(menuItem);	    	
	    }
	    
	    if (application.getStartITTrading()) {
	    	menuItem = new JMenuItem(itTradingChartAction);
		    menuItem.setBackground(popupBgColor);
		    menuItem.setForeground(menuColor);
		    menuItem.setFont(df);
		    menu.add(menuItem);	    			
	    }
		
	    return menu;
	}

	private void createMainPanel() {
		
		mainPanel = null;
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(0,0));
		mainPanel.setBackground(bgColor);
	
		centralPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		centralPanel.setBackground(bgColor);
		centralPanel.setLayout(new BorderLayout(0, 0));
		centralPanel.add("North", createUpperInfoTable());
		centralPanel.add("Center", createBookTablePanel());
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		// createLateralPanel reads tBook's preferred size, so tBook must already be set when this
		// runs. That is why the central panel with the book table is built first.
		if (lateralPanel == null) {
			createLateralPanel();
		}
		splitPane.setLeftComponent(centralPanel);		
		splitPane.setRightComponent(lateralPanel);	
		splitPane.setDividerSize(1);
		// Of any extra width, 60% goes to the book side and 40% to the lateral panel.
		splitPane.setResizeWeight(0.6);
		mainPanel.add("Center", splitPane);
		
		// mainExternalPanel survives repeated calls while mainPanel is rebuilt each time. Adding
		// to "Center" again replaces the previous main panel in the BorderLayout.
		if (mainExternalPanel == null) {
			mainExternalPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 0, 1));
			mainExternalPanel.setLayout(new BorderLayout(0, 0));
		}
		mainExternalPanel.add("Center", mainPanel);
		mainExternalPanel.doLayout();
		mainExternalPanel.setBackground(bgColor);
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		this.getContentPane().add("Center", mainExternalPanel);
		
		orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		orderEntryPanel.setBackground(bgColor);
		orderEntryPanel.setLayout(new BorderLayout(0,0));
		
	    // The panels are cached and built with their fields only the first time. Later calls reuse
	    // the same south or reduced panel instead of creating new input fields.
	    if (status == 1) {
	    	if (southPanel == null) {
	    		southPanel = createSouthPanel(true);
	    	}
	    	orderEntryPanel.add("Center", southPanel);	    	
	    } else {
	    	if (reductPanel == null) {
	    		reductPanel = createReductPanel(true);
	    	}	    	
	    	orderEntryPanel.add("Center", reductPanel);	    	
	    }
	    
		mainPanel.add("South", orderEntryPanel);
				
	}
		
	/**
	 * A preferred width of 1 leaves the width to the enclosing layout, and only the 20 px height
	 * is requested.
	 */
	protected JPanel createHotKeysToolbar() {
		JPanel p = new HotKeyExternalPanel(application, this, 1);
		
		p.setPreferredSize(new Dimension(1, 20));
		return p;
	}
	
	/**
	 * With createFields false, the existing text fields and combos are laid out again rather than
	 * recreated. Institutional users get sPanelWrapper, with a notes row under the fields.
	 * Everyone else gets sPanel alone.
	 */
	protected JPanel createSouthPanel(boolean createFields) {
		
		sPanelWrapper = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		sPanelWrapper.setLayout(new BorderLayout());
		sPanelWrapper.setOpaque(false);

		sPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		sPanel.setBackground(bgColor);
	    
		if (createFields) {
			createTextFields();
			createCombo();
		}
		simbolo = new JLabel(application.getResourceString("SYMBOL_LABEL"), SwingConstants.CENTER);
		simbolo.setBackground(bgColor);
		simbolo.setForeground(fgColor);
		simbolo.setFont(df);
	
		quantita = new JLabel(application.getResourceString("LONG_QTA_LABEL"), SwingConstants.CENTER);
		quantita.setBackground(bgColor);
		quantita.setForeground(fgColor);
		quantita.setFont(df);
	
		prezzo = new JLabel(application.getResourceString("LONG_PZO_LABEL"), SwingConstants.CENTER);
		prezzo.setBackground(bgColor);
		prezzo.setForeground(fgColor);
		prezzo.setFont(df);
	
		validita = new JLabel(application.getResourceString("VALIDITY_LABEL"), SwingConstants.CENTER);
		validita.setBackground(bgColor);
		validita.setForeground(fgColor);
		validita.setFont(df);
	
		condizione = new JLabel(application.getResourceString("CONDITION_LABEL"), SwingConstants.CENTER);
		condizione.setBackground(bgColor);
		condizione.setForeground(fgColor);
		condizione.setFont(df);
	
		JLabel takeLabel = new JLabel("Take Profit", JLabel.LEFT);
		takeLabel.setBackground(bgColor);
		takeLabel.setForeground(green);
		takeLabel.setFont(df);
	
		JLabel stopLabel = new JLabel("Stop Loss", JLabel.RIGHT);
		stopLabel.setBackground(bgColor);
		stopLabel.setForeground(red);
		stopLabel.setFont(df);
		

		southBuyPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		southBuyPanel.setBackground(bgColor);
		southBuyPanel.setBorder(BorderFactory.createEmptyBorder());
		southBuyPanel.setLayout(new BorderLayout(0, 0));
		southBuyPanel.add("Center", buyButton);
		// The minimum width is fixed at 65 px, and the minimum height follows the window's current
		// preferred height.
		southBuyPanel.setMinimumSize(new Dimension(65, this.getPreferredSize().height));
		
		
		// The "expand" command on this button runs actionExpandRedux through ExpandReduxAction.
		expButton = new JButton(application.getImage("riduci"));
		Action expand = new ExpandReduxAction();
		expButton.setActionCommand("expand");
		expButton.addActionListener(expand);
		expButton.setIcon(application.getImage("riduci"));
		expButton.setMargin(new Insets(0, 0 , 0, 0));
		expButton.setBackground(bgColor);
		expButton.setBorder(BorderFactory.createEmptyBorder());
	
		JLabel label = new JLabel("");
		label.setBackground(bgColor);
	
		expandPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		expandPanel.setBackground(bgColor);
		expandPanel.setLayout(new BorderLayout(3, 0));
	
		expandPanel.add("West", btnCond);
	    // Without giro titoli, an empty label fills the centre so that btnCond and expButton keep
	    // their sides.
	    if (hasGiroTitoli()) {
	    	expandPanel.add("Center", btnGirTit);
	    } else {
	    	expandPanel.add("Center", label);	    	
	    }
		expandPanel.add("East", expButton);
		
		southSellPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		southSellPanel.setBackground(bgColor);
		southSellPanel.setBorder(BorderFactory.createEmptyBorder());
		southSellPanel.setLayout(new BorderLayout(0, 0));
		southSellPanel.add("Center", sellButton);
		southSellPanel.setMinimumSize(new Dimension(65, this.getPreferredSize().height));
	
		
		empty = new JLabel("");
		empty.setBackground(bgColor);
	
		close = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		close.setBackground(bgColor);
	
		close.setLayout(new BorderLayout(0, 0));
	
		close.add("West", btnCloseEoc);
		close.add("Center", empty);
		close.add("East", btnCloseLdp);
		close.setMinimumSize(new Dimension(65,
				this.getPreferredSize().height));
		
	    
		SpringLayout layout = new SpringLayout();
		sPanel.setLayout(layout);
	
		sPanel.add(simbolo);
		sPanel.add(quantita);
		sPanel.add(prezzo);
		sPanel.add(validita);
		sPanel.add(condizione);
		sPanel.add(saerchCondPanel);
	
		sPanel.add(snfQuantity);
		sPanel.add(snfPrice);
		sPanel.add(validityField);
		sPanel.add(snfCondition);
	
		sPanel.add(accountI.getComponent());
	
		sPanel.add(quantityCombo);
		sPanel.add(priceCombo);
		sPanel.add(validityCombo);
		sPanel.add(conditionalCombo);
	
		sPanel.add(stopLabel);
		sPanel.add(snfStop);
		sPanel.add(snfTake);
	
		sPanel.add(takeLabel);
		sPanel.add(tahCombo);
		sPanel.add(btnDeleteOrders);
	
		
		sPanel.add(southBuyPanel);
		sPanel.add(southSellPanel);
	
		sPanel.add(close);
	
		sPanel.add(expandPanel);
	
		// This asks for a 5 x 5 grid, and exactly 25 components are added to sPanel above. The
		// order of the adds decides each cell, so adding, removing or reordering one shifts every
		// cell after it.
		GraphicUtil.makeSpringCompactGrid(sPanel, 5, 5, 0, 0, 3, 3);
			
		if (isIstitutional) {
			
			openNoteWindowB = new JButton();
			openNoteWindowB = new JButton("N.");
			openNoteWindowB.setMargin(new Insets(0, 0 , 0, 0));
			openNoteWindowB.setBackground(grayBtnColor);
			openNoteWindowB.setForeground(menuColor);
			openNoteWindowB.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
			openNoteWindowB.setOpaque(true);
			RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(openNoteWindowB);
			ui.setOutBorderColor(bgColor);
			ui.setMidleColor(Color.white);
			openNoteWindowB.setUI(ui);
			openNoteWindowB.setBorder(BorderFactory.createEmptyBorder());
			openNoteWindowB.setPreferredSize(new Dimension(17, 17));
			
			openNoteWindowB.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {

					NoteAddRemoveDialog dialog = new NoteAddRemoveDialog(application, OrderEntryWindow.this);
					dialog.setVisible(true);
				}
			});
	
		    // The note combo and its label are built once and kept across rebuilds of the south
		    // panel. "none" is always entry 0 and is selected at first.
		    if (noteCombo == null) {
			    Vector<String> notes = application.getUserSetup().getArrayNotes();
			    Object previousSelectedItem = null;
		    	noteCombo = new RoundComboBox(popupBgColor);
			    noteCombo.addItem("none");
			    noteCombo.setEditable(true);
			    // A null notes list leaves "none" as the only entry.
			    if (notes != null) {
			    	for (int i=0; i<notes.size(); i++) {
			    		noteCombo.addItem(notes.elementAt(i));
			    	}
			    }
			    noteCombo.setSelectedIndex(0);
			    noteCombo.setBorderEditableCombo(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			    noteCombo.setFont(df);
			    noteCombo.setForeground(menuColor);
			    noteCombo.setPreferredSize(new Dimension(150,17));
			    noteCombo.setOutlineBackground(bgColor);			    	
	
				noteL = new JLabel("Note");
				noteL.setForeground(fgColor);
		    }	    
		  
			southNotePanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
			southNotePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			southNotePanel.setBackground(bgColor);
			southNotePanel.add(noteL);
			southNotePanel.add(noteCombo);
			southNotePanel.add(openNoteWindowB);
		    sPanelWrapper.add("Center", sPanel);
		    sPanelWrapper.add("South", southNotePanel);			
		    return sPanelWrapper;
		}
		
		return sPanel;

	}
	
	/**
	 * This rebuilds the note list from the user setup. The previous selection is restored only if
	 * it is still among the notes.
	 */
	public void refreshNoteCombo() {
		if (noteCombo != null) {
			String selectedItem = (String) noteCombo.getSelectedItem();
			Vector<String> notes = application.getUserSetup().getArrayNotes();
			noteCombo.removeAllItems();
			noteCombo.addItem("none");
		    if (notes != null) {
		    	for (int i=0; i<notes.size(); i++) {
		    		noteCombo.addItem(notes.elementAt(i));
		    	}
		    }
			if (notes != null && notes.contains(selectedItem)) {
				noteCombo.setSelectedItem(selectedItem);
			}
		}
	}
	
	/**
	 * This is built at most once; later calls return the same lateralPanel.
	 */
	protected JPanel createLateralPanel() {
		if (lateralPanel == null) {
			lateralPanel = null;
			lateralPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 0, 0));		
			lateralPanel.setBackground(bgColor);
			lateralPanel.setLayout(new BorderLayout(0,0));
			
			if (timesAndSalesPanel == null) {
				timesAndSalesPanel = new ExternalContract(application, stockInstrumentId, bookTemplateName, this, false);
				// The panel is 15 px taller than the book table's preferred height. For example, a
				// 200 px table gives 215.
				int height = (int) tBook.getPreferredSize().getHeight() + 15;
				timesAndSalesPanel.setPreferredSize(new Dimension(180, height));
				timesAndSalesPanel.setBookTemplate(bookTemplateName);
				timesAndSalesPanel.addMouseListener(stockPopupListener);
				
					dispoLabel = new JLabel(application.getImage("dispoImage"));
					dispoLabel.setToolTipText(application.getResourceString("DISPO_TITOLO_LABEL"));
					MouseListener dispoMouseListener = new MouseAdapter() {
						public void mousePressed(MouseEvent e) {
							// Only a left-button press opens the window.
							if (SwingUtilities.isLeftMouseButton(e)) {	
								// accountsId and dossierType are both indexed by the account
								// selector's current index, so they must be parallel arrays in the
								// same order as the selector's entries. If either is null, a
								// warning dialog is shown and no window opens.
								if (accountsId != null && dossierType != null) {
									detachDispoTitoloWindow.setConstructorParameters(new Object[] {
											application, 
											stockInstrumentId, 
											accountsId[accountI.getSelectedIndex()], 
											dossierType[accountI.getSelectedIndex()]
									});
									
									// The detached window opens just past the right edge of this
									// window, 20 px lower. For example, a window at (100, 50) with
									// width 400 gives (500, 70).
									Point p2 = OrderEntryWindow.this.getLocation();
									int width = OrderEntryWindow.this.getWidth();
									p2.x += width;
									detachDispoTitoloWindow.setPoint(new Point(p2.x, p2.y+20));
									detachDispoTitoloWindow.actionPerformed(null);
								} else {
									application.showMessageDialog(application.getResourceString("DOMINIO_WARNING"));
								}
							}						
						}
					};
					dispoLabel.addMouseListener(dispoMouseListener);					
			}
		    
			lateralPanel.add("North", createLateralInfoPanel());
			
			contractPanel = null;
			contractPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
			contractPanel.setBackground(bgColor);
			contractPanel.setLayout(new BorderLayout(0,0));
			contractPanel.add("Center", timesAndSalesPanel);		
			lateralPanel.add("Center", contractPanel);	
		}		
		return lateralPanel;
	}

}
