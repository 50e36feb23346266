/*
 * Shows a margin summary for one trading account chosen in a combo box: a tree-table of rows under
 * a portfolio root, and a footer with three amounts for operating availability, overnight
 * availability and the availability limit. The constructor reads colours, fonts and formats from
 * the application, builds the account bar, the table and the footer, fills the popup menu, and
 * then starts a first refresh on a new thread. refresh fetches the summary on its calling thread
 * and applies it on the Swing event thread, where a sequence counter drops results from older
 * refreshes. The popup entry and a double-click on a leaf in the first column both open an
 * order-entry window through detachOrderEntry, passing the row's instrument id, its quantity and
 * the selected account. reloadGraphics and reloadLayout reapply theme colours and fonts to the
 * parts already built.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.AccountInfo;
import it.milevo.app.redux.application.bean.MarginsSummary;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.tree.JTreeTable;
import it.milevo.app.redux.awt.tree.MargSumTreeTableModel;
import it.milevo.app.redux.awt.tree.MargSumTreeTableNode;
import it.milevo.app.redux.awt.tree.TableTreeCellRender;
import it.milevo.app.redux.awt.tree.TreeTableModelAdapter;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.Refreshable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.tree.DefaultTreeCellRenderer;

public  class MarginsSummaryWindow extends InternalWindow implements Refreshable{
	/**
	 * Preferred pixel width of the three read-only footer fields; their height is fixed at 17.
	 */
	private static final int TEXT_FIELD_WIDTH = 100;
	protected Color red;
	protected Color green;
    protected Color bgColor;
    protected Color fgColor;
    protected Color confBgColor;
	protected Color confFgColor;
	protected Font bold;
	protected Font font;
	protected JPanel accountPanel;
	protected JScrollPane tableScrollPane;
	protected JPanel footerPanel;
	protected RoundComboBox accountCombo;
	/**
	 * Must not be null, since its length is read when the account bar is built and on every
	 * refresh. Combo index i maps to accountInfos[i] because the combo entries are built from this
	 * array in the same order.
	 */
	protected AccountInfo[] accountInfos;
	
    /**
     * Starts as an empty summary so that createTable can build the tree model before the first
     * refresh; each accepted refresh replaces it on the event thread.
     */
    protected MarginsSummary marginsSummary=new MarginsSummary();
	protected MargSumTreeTableModel treeTableModel;
    protected JTreeTable table; 
	protected TableFormat tableFormat;
	protected DataFormat dataFormat;
	protected TableGraphics tableGraphics;
	
	protected JLabel accountLabel, dispOperLbl, dispOverLbl, maxLimitLbl ;
	protected JButton searchButton;
	
	protected Color tableBGColor;
	protected Color tableODDBGColor;
	protected Color tableFGColor;
	protected Color tableODDFGColor;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font contentFont;
	protected Font headerFont;
	/**
	 * Content font size at the last resize; reloadGraphics scales the window by the ratio of the
	 * new size to this one.
	 */
	protected int oldFontSize;
	/**
	 * Read-only footer values, shown green when the amount is zero or more and red when it is
	 * negative.
	 */
	private RoundTextField  dispOper, dispOperOver, maxLim; 
    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected DetachInternalWindowAction detachOrderEntry;
    /**
     * Each refresh takes the next number from this counter, and only the event-thread task whose
     * number is still the latest applies its result.
     */
    private final AtomicInteger refreshSeq = new AtomicInteger();

    public MarginsSummaryWindow(Application application, String params[]) {
        super(application, "MarginsSummary", "", "MarginsSummary", true, true, true, true);
        //altre inizializzazioni
        bgColor = application.getBackgroundColor();
		fgColor = application.getForegroundColor();
		font = application.getDefaultFont();
		confBgColor = application.getConfBackgroundColor();
		confFgColor = application.getConfForegroundColor();
		// Both colour strings must be in a form Color.decode accepts, or construction stops with a
		// NumberFormatException.
		red  =Color.decode(application.getGraphicString("red_color"));
		green=Color.decode(application.getGraphicString("green_color"));
		bold = new Font(font.getName(), Font.BOLD, font.getSize());
		//formati dati (tabella e singolo ticket)
		tableFormat = application.getTableFormat("MarginsSummary_TYPE_2");
		dataFormat =  application.getDataFormat("MarginsSummary");
		
		// Falls back to the default fonts and colours when the user's set has no "Portafoglio"
		// table graphic.
		tableGraphics = application.getFontsColors().getTableGraphic("Portafoglio");

		if(tableGraphics == null)
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("Portafoglio");
		
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		oldFontSize = contentFont.getSize();
		accountInfos=application.getUserManager().getSuperMargTradeAccount();

        createMainPanel();
        createPopupMenu();
        setTitle(application.getResourceString("riepilogomLabel"));
        
        Runnable runnnable = new Runnable() {
			public void run() {
					refresh();
			}
		};
		new Thread(runnnable).start();
		// The window size scales with the table font relative to size 10: a 12-point font gives
		// factor 1.2, so width 650 * 1.2 = 780 and height is the preferred height times 1.2.
		double factor = table.getFont().getSize() / 10.0;
		Double h = getPreferredSize().height * factor;
		Double w = 650 * factor;
		setSize(new Dimension(w.intValue(), h.intValue()));
    }
    
    public void refresh(){
		// The number is taken before any slow work, so a refresh started later always holds a
		// higher one: if the combo starts refresh 1 and the button then starts refresh 2, refresh
		// 1's task finds 2 in the counter and returns without touching the UI.
		final int seq = refreshSeq.incrementAndGet();

		int i = accountCombo.getSelectedIndex();
		String dossier = null;
		String desc = null;
		// getSelectedIndex returns -1 when nothing is selected, for example when accountInfos is
		// empty; dossier then stays null and an empty MarginsSummary is shown instead.
		if(i >= 0 && i < accountInfos.length) {
			dossier = accountInfos[i].getAccountId();
			desc = accountInfos[i].getAccountDescriptionId();
		}

		final MarginsSummary summary;
		if(dossier != null)
			summary = application.getUserManager().getMarginsSummary(dossier);
		else
			summary=new MarginsSummary();

		// The account info is attached even to an empty summary; it is null when no valid entry is
		// selected.
		summary.setAccountInfo(i >= 0 && i < accountInfos.length ? accountInfos[i] : null);
		final String accountDesc = desc;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A refresh started later replaces this result.
				if(seq != refreshSeq.get())
					return;
				marginsSummary = summary;
		
		if(table != null){
			// A fresh root is built with the same shape as in createTable (record of 28 with 9
			// slots, portfolio label in field 1), and setData rebuilds the tree under it from the
			// new summary.
			TreeTableModelAdapter tableModel = (TreeTableModelAdapter)table.getModel();
			ArrayData rootData = new ArrayData(28,new Object[9]);
			rootData.setFieldValue(1, application.getResourceString("PORTFOLIO_LABEL"));
			MargSumTreeTableNode root = new MargSumTreeTableNode(rootData, 1);
			treeTableModel.setData(root, marginsSummary);
	        table.reloadData();
	        
	        // Tell the listeners what happened.
	        tableModel.fireTableDataChanged();
		}
		// Each footer field changes only when its amount is non-null; otherwise it keeps its
		// previous text and colour, which start as "0" in green. Zero counts as green because the
		// test is >= 0.
		if(marginsSummary.getDispoOper() != null){
			dispOper.setText(application.getDecimal2digitFormat().format(marginsSummary.getDispoOper()));
			if(marginsSummary.getDispoOper().doubleValue() >= 0) 
				dispOper.setForeground(green);
			else 
				dispOper.setForeground(red); 
		}
		if(marginsSummary.getDispoOvernight() != null){
				dispOperOver.setText(application.getDecimal2digitFormat().format(marginsSummary.getDispoOvernight()));
			if(marginsSummary.getDispoOvernight().doubleValue() >= 0) 
				dispOperOver.setForeground(green);
			else 
				dispOperOver.setForeground(red); }
		if(marginsSummary.getLimiteDispo() != null){
				maxLim.setText(application.getDecimal2digitFormat().format(marginsSummary.getLimiteDispo()));
			if(marginsSummary.getLimiteDispo().doubleValue() >= 0) 
				maxLim.setForeground(green);
			else 
				maxLim.setForeground(red); }
		
		// The title becomes the label plus " - " and the selected account's description, or just
		// the label when there is no valid selection.
		setTitle(application.getResourceString("riepilogomLabel") + (accountDesc != null ? " - " + accountDesc : ""));
			}
		});
	}
    
    private void createMainPanel()
	{
		popup = new JPopupMenu();
    	// The show override runs on every popup request: it enables the open entry only for leaf
    	// rows, loads that row's data into the order-entry parameters, and moves the popup so it
    	// stays inside the desktop pane.
    	popup = new JPopupMenu() {
			 public void show(Component invoker, int x, int y)
	         {
				if(invoker instanceof JTable){
					
					// rowAtPoint returns -1 for a point below the last row, so enable is false
					// there.
					int row = table.rowAtPoint(new Point(x,y));
					TreeTableModelAdapter model = (TreeTableModelAdapter)table.getModel();
					Object node = model.nodeForRow(row);
					
					boolean enable = row >= 0 && treeTableModel.isLeaf(node);
					String id = null;
					Number quantity = null;
					String accountId = null;
					
					if(enable){
						// The adapter is asked for column -1 and the result is used as the row's
						// whole DataI record: field 0 holds the instrument id and field 2 the
						// quantity.
						DataI data = (DataI)table.getModel().getValueAt(row, -1);
						if( data != null){
							id = (String)data.getFieldValue(0);
							quantity = (Number)data.getFieldValue(2);
							// The account passed on is the selected combo item, which is the
							// description string built from getAccountDescriptionId.
							accountId = (String)accountCombo.getSelectedItem();
						}
					}
					detachOrderEntry.setEnabled(enable);
					// The same parameter layout is built in the double-click handler in
					// createTable; both must change together, since they feed the same order-entry
					// constructor.
					Object[] params = new Object[]{application, id, new Integer(5), 0, false, accountId, quantity, null, null, null};
					detachOrderEntry.setConstructorParameters(params);
					
				    Dimension dim = popup.getPreferredSize();
				    Point loc = MarginsSummaryWindow.this.getLocation();
				    int other = table.getTableHeader().getSize().height;
				    int scrollVert = tableScrollPane.getVerticalScrollBar().getValue();
				    int scrollHor = tableScrollPane.getHorizontalScrollBar().getValue();
				    // cy estimates the popup's bottom edge in desktop coordinates. Example: y=300,
				    // vertical scroll 100, popup height 60, window y 400, header 20 gives cy=680;
				    // with a desktop height of 600 the popup moves up by 80 to y=220.
				    int cy = y - scrollVert + dim.height + loc.y + other;
				    int cx = x - scrollHor + dim.width + loc.x;
				    Dimension tot = application.getDesktopPaneDimension();
				    boolean flagy = tot.height >= cy;
				    boolean flagx = tot.width >= cx;
				    if(!flagy)
				    	y -= cy - tot.height;
				    // A horizontal overflow flips the popup to the left of the click by its full
				    // width rather than shifting it by the overflow.
				    if(!flagx)
				    	x -= dim.width;
				}
				super.show(invoker, x, y);
			 }
		};
		// popupListener is created here, before createTable runs on the next lines and registers
		// it on the table.
		popupListener = new PopupListener(popup);
		// layout
		setLayout(new BorderLayout(0, 0));
		add("North", createAccountPanel());
		add("Center", createTable());
		add("South", createFooter());
	}
    
    /**
     * Fills the popup with the open-book entry, a separator and the close entry. It runs after
     * createMainPanel, which creates popup, and it creates detachOrderEntry, which the popup and
     * the double-click handler both use.
     */
    protected void createPopupMenu()
    {
    	String openStr = application.getResourceString("OPEN_LABEL");
    	int maxBook = application.getUserManager().getMaxNumberOfBook();
    	// The action gets no constructor parameters yet; they are set per row just before it is
    	// shown or performed. maxBook and its warning text go to the action as its limit settings.
    	detachOrderEntry = new CheckDetachInternalWindowAction(
    			openStr + " " + application.getResourceString("BOOK_LABEL"), 
    			application, 
    			OrderEntryWindow.class, 
    			null, 
    			OrderEntry.class,
				maxBook ,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBook)));
    	JMenuItem menuItem = new JMenuItem(detachOrderEntry);
    	menuItem.setBackground(confBgColor);
    	menuItem.setForeground(confFgColor);
    	menuItem.setFont(font);
    	popup.add(menuItem);
    	
    	popup.add(new MySeparator(confBgColor));
    	
    	CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
    	menuItem = new JMenuItem(closeAction);
    	// An accelerator is set only when the close action defines a key stroke.
    	KeyStroke keyStroke = closeAction.getKeyStroke();
    	if(keyStroke != null)
    		menuItem.setAccelerator(keyStroke);
    	menuItem.setBackground(confBgColor);
    	menuItem.setForeground(confFgColor);
    	menuItem.setFont(font);
    	popup.add(menuItem);
    }
    /**
     * Built once: later calls return the same panel. Combo entries are the account descriptions in
     * accountInfos order, which refresh relies on when it maps the selected index back to an
     * account.
     */
    private JPanel createAccountPanel() {
		if (accountPanel == null)
		{
			String[] desc = new String[accountInfos.length];
			for(int i = 0; i < desc.length; i++)
				desc[i] = accountInfos[i].getAccountDescriptionId();
			
			accountCombo = new RoundComboBox(desc, bgColor);
			accountCombo.setFont(font);
			accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width + 5, 17));
			
			// Both a combo change and the refresh button start a new thread for refresh, so
			// several can overlap; refreshSeq makes sure only the newest one updates the window.
			accountCombo.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Runnable runnnable = new Runnable() {
						public void run() {
								refresh();
						}
					};
					new Thread(runnnable).start();
				}
			});
			accountPanel=GraphicUtil.createPanelWithInsets(new Insets(3,3,3,3));
			accountPanel.setBackground(bgColor);
			accountLabel = new JLabel(application.getResourceString("LONG_ACCOUNT_LABEL") + " : ");
			accountLabel.setFont(font);
			accountLabel.setBackground(bgColor);
			accountLabel.setForeground(fgColor);
			searchButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("REFRESH_LABEL"), bgColor);
			// The button width grows with the application font size: 73 + 12 gives 85 pixels for
			// size 12.
			searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
			
			searchButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Runnable runnable = new Runnable() {
						public void run() {
							refresh();
						}
					};
					new Thread(runnable).start();
				}
			});
				
			// Label and combo sit at the left in columns 0 and 1 with no weight; the button's cell
			// takes all extra width (weightx 1) and anchors EAST, so the button stays at the right
			// edge.
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			accountPanel.setLayout(gbl);
			gbc.insets = new Insets(3, 3, 2, 3);
			gbc.fill=java.awt.GridBagConstraints.NONE;

			gbc.weightx=0;
			gbc.anchor=java.awt.GridBagConstraints.WEST;
			GraphicUtil.gblAdd(accountPanel,accountLabel, gbc,0,0, 1, 1);
			GraphicUtil.gblAdd(accountPanel,accountCombo, gbc,1,0, 1, 1);
			
			gbc.insets = new Insets(3, 3, 2, 15);
			gbc.weightx=1;
			gbc.anchor=java.awt.GridBagConstraints.EAST;
			GraphicUtil.gblAdd(accountPanel,searchButton, gbc,2,0, 1, 1);
		}	
		return accountPanel;
	}
    
    
    /**
     * Two footer rows: row 0 holds the overnight label and field, then the operating label and
     * field, then a weighted filler; row 1 holds the limit label across columns 0 to 2 and its
     * field in column 3, so it lines up under the operating field.
     */
    protected JPanel createFooter() {
		dispOperLbl = new JLabel(application.getResourceString("DISPO_OPER")+" EUR: ");
		dispOperLbl.setFont(bold);
		dispOperLbl.setForeground(fgColor);

		dispOverLbl = new JLabel(application.getResourceString("DISPO_OPER_OVER")+" EUR: ");
		dispOverLbl.setFont(bold);
		dispOverLbl.setForeground(fgColor);
		
		maxLimitLbl = new JLabel(application.getResourceString("LIM_DISP_OPER")+" EUR: ");
		maxLimitLbl.setFont(bold);
		maxLimitLbl.setForeground(fgColor);
		
		// Each field shows "0" in green until a refresh supplies a non-null amount.
		dispOper = new RoundTextField ("0",QTConstant.TRASPARENCY);
		dispOper.setEditable (false);
		dispOper.setForeground (green);
		dispOper.setFont(bold);
		
		dispOperOver = new RoundTextField ("0",QTConstant.TRASPARENCY);
		dispOperOver.setEditable (false);
		dispOperOver.setForeground (green);
		dispOperOver.setFont(bold);
		
		maxLim = new RoundTextField ("0",QTConstant.TRASPARENCY);
		maxLim.setEditable (false);
		maxLim.setForeground (green);
		maxLim.setFont(bold);
		
		dispOper.setPreferredSize(new Dimension(MarginsSummaryWindow.TEXT_FIELD_WIDTH, 17));
		dispOperOver.setPreferredSize(new Dimension(MarginsSummaryWindow.TEXT_FIELD_WIDTH, 17));
		maxLim.setPreferredSize(new Dimension(MarginsSummaryWindow.TEXT_FIELD_WIDTH, 17));
		
		dispOper.setBackground(QTConstant.TRASPARENCY);
		dispOperOver.setBackground(QTConstant.TRASPARENCY);
		maxLim.setBackground(QTConstant.TRASPARENCY);
		dispOper.setHorizontalAlignment(SwingConstants.RIGHT);
		dispOperOver.setHorizontalAlignment(SwingConstants.RIGHT);
		maxLim.setHorizontalAlignment(SwingConstants.RIGHT);
		dispOper.setFocusable(false);
		dispOperOver.setFocusable(false);
		maxLim.setFocusable(false);
		dispOper.setBackground(application.getConfBackgroundColor());
		dispOperOver.setBackground(application.getConfBackgroundColor());
		maxLim.setBackground(application.getConfBackgroundColor());
		
		footerPanel=GraphicUtil.createGradientPanel(GraphicUtil.getLightColor(bgColor, 90),bgColor, 0);
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		footerPanel.setLayout(gbl);
		gbc.fill=java.awt.GridBagConstraints.NONE;
		gbc.weightx=0;
		gbc.anchor=java.awt.GridBagConstraints.WEST;
		gbc.insets= new Insets(2,1,2,3);
		GraphicUtil.gblAdd(footerPanel,dispOverLbl, gbc,0,0, 1, 1);
		gbc.insets= new Insets(2,3,2,3);
		GraphicUtil.gblAdd(footerPanel,dispOperOver, gbc,1,0, 1, 1);
		gbc.insets= new Insets(2,10,2,3);
		GraphicUtil.gblAdd(footerPanel,dispOperLbl, gbc,2,0, 1, 1);
		gbc.insets= new Insets(2,3,2,3);
		GraphicUtil.gblAdd(footerPanel,dispOper, gbc,3,0, 1, 1);
		gbc.weightx=1;
		gbc.anchor=java.awt.GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(footerPanel,new JLabel(), gbc,4,0, 1, 1);
		
		gbc.anchor=java.awt.GridBagConstraints.WEST;
		gbc.weightx=0;
		gbc.insets= new Insets(2,1,2,3);
		GraphicUtil.gblAdd(footerPanel,maxLimitLbl, gbc,0,1, 3, 1);
		gbc.insets= new Insets(2,3,2,3);
		GraphicUtil.gblAdd(footerPanel,maxLim, gbc,3,1, 1, 1);
		gbc.weightx=1;
		gbc.anchor=java.awt.GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(footerPanel,new JLabel(), gbc,4,1, 1, 1);
				
		// A white top line separates the footer from the table.
		footerPanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.WHITE));
		// getWidth is still 0 before layout; in the South slot of BorderLayout only the preferred
		// height of 46 takes effect.
		footerPanel.setPreferredSize(new Dimension(footerPanel.getWidth(), 46));
		return footerPanel;
	}
    
	protected JPanel createCentralPanel()
	{
		JPanel p=new JPanel();
		p.setBackground(bgColor);
		p.add(new JLabel("TABELLA"));
		return p;
	}
	
	/**
	 * The tree model is built over the summary that is still empty, with the same root shape
	 * refresh rebuilds later, and the scroll pane is returned for the Center slot.
	 */
	protected JScrollPane createTable()
	{
		
		ArrayData rootData = new ArrayData(28,new Object[9]);
		rootData.setFieldValue(1, application.getResourceString("PORTFOLIO_LABEL"));
		ImageIcon leafIcon = application.getImage("dummy");
		MarginTreeCellRenderer renderer = new MarginTreeCellRenderer();
		renderer.setLeafIcon(leafIcon);
		
		MargSumTreeTableNode root = new MargSumTreeTableNode(rootData, 1);
		treeTableModel = new MargSumTreeTableModel(application,root, marginsSummary,  tableFormat, dataFormat, 1);
		table = new JTreeTable(treeTableModel, application.getImage("dummy"), application.getImage("portafoglioSmall"), application.getImage("portafoglioSmall"), renderer);
		//grafica
		table.setFont(contentFont);
		table.setOddColor(tableBGColor);
		table.setBackground(Color.white);
		table.setForeground(Color.black);
		table.setOddFgColor(tableFGColor);
		table.setGridColor(Color.lightGray);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);

		// Column 0 holds the tree and gets a preferred width of 200.
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		// setRenderers
		table.setDefaultRenderer(Double.class, new MarginsSummaryTableCellRender( SwingConstants.RIGHT));
		table.setDefaultRenderer(Number.class, new MarginsSummaryTableCellRender( SwingConstants.RIGHT));
		table.setDefaultRenderer(String.class, new MarginsSummaryTableCellRender(SwingConstants.LEFT));
		
		table.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray));
        tableScrollPane = new JScrollPane(table);
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.setBackground(confBgColor);
        tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), confBgColor));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // The visible area is 150 pixels high and 50 pixels narrower than the table's preferred
        // width.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width - 50, 150));
        table.addMouseListener(popupListener);
        table.addMouseListener(new MouseAdapter()
		{    
    		// Any press in view column 0 fires a full data-changed event on the adapter, before
    		// the double-click check below runs.
    		public void mousePressed(MouseEvent e) {            
				Point p = e.getPoint();
				int col = table.columnAtPoint(p);
				int row = table.rowAtPoint(p);
				
				if(col == 0){
					TreeTableModelAdapter tableModel = (TreeTableModelAdapter)table.getModel();
					tableModel.fireTableDataChanged();
				}
				
				// A left double-click on a leaf in model column 0 opens the order entry at once
				// through perform, using the same parameter layout as the popup; nothing opens
				// when the row has no instrument id.
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2){
					
					TreeTableModelAdapter model = (TreeTableModelAdapter)table.getModel();
					Object node = model.nodeForRow(row);
					if( model != null && row >= 0 && treeTableModel.isLeaf(node)){
						int visibleColumn = table.convertColumnIndexToModel(col);
						// The view row is converted to a model row before the node is looked up
						// again, and getData supplies that node's record.
						int modelRow = table.convertRowIndexToModel(row);
						
						if(visibleColumn == 0){
							DataI data = treeTableModel.getData(model.nodeForRow(modelRow));
							String  instrumentId = (String)data.getFieldValue(0);
							Number quantity = (Number)data.getFieldValue(2);
							String accountId = (String)accountCombo.getSelectedItem();
							if(instrumentId != null)
							{
								Object[] params = new Object[]{application, instrumentId, new Integer(5), 0, false, accountId, quantity, null, null, null};
								detachOrderEntry.setConstructorParameters(params);
								detachOrderEntry.perform();
							}
						}
					}
				}
			}});	
        
      return tableScrollPane; 
	}
	    
	
	/**
	 * No-op; data loading for this window goes through refresh.
	 */
	public void refreshMe()
	{}
	
	public String getHelpName()
	{
		return null;
	}
	
	public void onClose()
	{}
	
	/**
	 * Re-reads the "Portafoglio" table graphic with the same default fallback as the constructor,
	 * reapplies the colours and fonts, and then rescales the window to follow any change in
	 * content font size.
	 */
	public void reloadGraphics(){
		tableGraphics =  (PFTableGraphic)application.getFontsColors().getTableGraphic("Portafoglio");
		if(tableGraphics == null)
			tableGraphics = application.getDefaultFontsColors().getTableGraphic("Portafoglio");
		tableBGColor = tableGraphics.getCBG();
		tableFGColor = tableGraphics.getCFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();
		
		table.setOddColor(tableBGColor);
		table.setOddFgColor(tableFGColor);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);
		
		table.setFont(contentFont);
		//ridimensiono in proporzione alla nuova dimensione del font
		if(!isMaximum() && oldFontSize != contentFont.getSize()){
			Dimension oldDimension = getSize();
			Double h = oldDimension.getHeight() * contentFont.getSize() / oldFontSize;
			Double w = oldDimension.getWidth() * contentFont.getSize() / oldFontSize;
			setSize(new Dimension(w.intValue(), h.intValue()));
		}
		// The size is stored even when no resize happened, so the next change scales from the
		// current font size.
		oldFontSize = contentFont.getSize();
	}
	/**
	 * Re-reads the application background and foreground colours and applies them to the account
	 * bar, the scroll pane, the footer gradient, the combo outline, the labels and the search
	 * button, which gets a new RoundButtonUI on every call.
	 */
	public void reloadLayout()
	{
		super.reloadLayout();
		
		bgColor = application.getBackgroundColor();
		fgColor = application.getForegroundColor();
		accountPanel.setBackground(bgColor);
		tableScrollPane.setBackground(bgColor);
		tableScrollPane.getViewport().setBackground(bgColor);
		((GraphicUtil.GradientPanel)footerPanel).setColor1(GraphicUtil.getLightColor(bgColor, 90));
		((GraphicUtil.GradientPanel)footerPanel).setColor2(bgColor);
		accountCombo.setOutlineBackground(bgColor);
		accountLabel.setForeground(fgColor);
		dispOperLbl.setForeground(fgColor);
		dispOverLbl.setForeground(fgColor);
		maxLimitLbl.setForeground(fgColor);
		
		RoundButtonUI ui=(RoundButtonUI)RoundButtonUI.createUI(searchButton);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		searchButton.setUI(ui);
		
		// invalidate then validate lays out the window again after the colour and UI changes.
		invalidate();
		validate();
		
	}
	/**
	 * Two null entries, one for each type listed by getConstructorParamClasses (Application,
	 * String[]).
	 */
	public static Object[] getDefaultParameters()
	{
		return new Object[]{null, null};
	}
	
	public static Class[] getConstructorParamClasses()
	{
		return new Class[]{Application.class, String[].class};
	}
	/**
	 * The String array is null when no window info is given; the application is always the first
	 * entry.
	 */
	public static Object[] getSavedParameters(it.milevo.app.redux.application.bean.WindowInfo windowInfo, Application appl)
	{
		String[] array = null;
		if(windowInfo != null)
			array = windowInfo.createArrayParameters();
		return new Object[]{appl, array};
	}
	/**
	 * No-op: this window has no highlighting to toggle.
	 */
	@Override
	 public void setHighlighterEnabled(boolean select,boolean hightLighter){
	}

	
    /**
     * Leaf rows use the table's base colours with a top and left grid line, non-leaf rows use the
     * odd colours with only a top line, and selected rows use the selection colours. Non-leaf rows
     * show blanks in place of empty values.
     */
    public class MarginsSummaryTableCellRender extends TableTreeCellRender 
    {
		public MarginsSummaryTableCellRender(int alignment)
		{
			super(MarginsSummaryWindow.this.application, alignment);
		}

    	public Component getTableCellRendererComponent(JTable pTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
    	{   		
    		setFont(pTable.getFont());
    		
    		TreeTableModelAdapter model = (TreeTableModelAdapter)table.getModel();
    		// Leaf detection uses the outer table's adapter and treeTableModel with the view row,
    		// not pTable.
    		boolean isLeaf = treeTableModel.isLeaf(model.nodeForRow(row));
    		
    		if(isSelected){
    			setBackground(pTable.getSelectionBackground());
    			setForeground(pTable.getSelectionForeground());
    		}
    		else if(isLeaf){
				setForeground(table.getForeground());
    			setBackground(table.getBackground());
    			setBorder(BorderFactory.createMatteBorder(1,1,0,0,Color.lightGray));
    		}
    		else{
    			setForeground(table.getOddFgColor());
    			setBackground(table.getOddColor());
    			setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.lightGray));
    		}
			setIcon(null);
						
			// On a non-leaf row, null, EmptyValue or the text " --" render as empty; every other
			// value is formatted by the ColumnFormat of its model column.
			if(!isLeaf && (value == null || value instanceof EmptyValue || value.equals(" --")))
				setValue("");
			else{
				ColumnFormat columnFormat= tableFormat.getColumn(table.convertColumnIndexToModel(column));
				setFormattedValue(columnFormat, value);
			}
			return this;
		}
    }
    
    /**
     * Turns off opacity so the tree cell paints no background of its own; otherwise behaves like
     * DefaultTreeCellRenderer.
     */
    public class MarginTreeCellRenderer extends DefaultTreeCellRenderer
    {
    	public MarginTreeCellRenderer()
    	{
    		setOpaque(false);
    	}
    	
    	/**
    	 * Delegates unchanged to DefaultTreeCellRenderer.
    	 */
    	public Component getTreeCellRendererComponent(JTree tree, Object node, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    	{
    		return super.getTreeCellRendererComponent(tree, node, sel, expanded, leaf, row, hasFocus);
    	}
    }
}
