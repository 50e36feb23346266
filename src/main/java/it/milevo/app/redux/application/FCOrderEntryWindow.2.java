package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.ui.QtInternalFrameUIKid;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookFCTableCellRenderer;
import it.milevo.app.redux.table.BookFcTableDataSource;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.table.ui.BookTableUI;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.InternalFrameUI;

public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI {
    protected Color bgColor;
    protected Color gridColor;

    protected Color bookBGColor;
    protected Color bookFGColor;

    protected Color bidBGColor;
    protected Color bidFGColor;

    protected Color askBGColor;
    protected Color askFGColor;

    protected Color[] rowColors;

    protected Font bookContentFont;

    protected Font bidFont;
    protected Font askFont;

    protected boolean	colorFlag ;

    protected Font ctrContentFont; // fonts for control panel
    protected Font ctrHeaderFont; // fonts for control panel

    protected Color ctrBGColor;	// colors for control panel
    protected Color ctrFGColor;
    protected Color ctrHBGColor;
    protected Color ctrHeaderMiddleBGColor;
    protected Color ctrHFGColor;

    protected JComboBox accountCombo;
    protected NumberField quantityField;

    protected Table tBook;
    protected Table tStockPF;
    protected Table tOrderLine; // shares the column model of tBook

    protected QuantityHeavyComponent quantityHeavyComponent;

    protected TableDataSource tBookDataSource;
    protected TableDataSource tStockPFDataSource;

    protected  FcBookUpdateListener bookUpdateListener;
    protected FCStockUpdateListener stockUpdateListener;

    protected PopupListener popupListener;

    protected MouseAdapter stockPfListener;

    protected TableFormat tBookFcTableFormat;
    protected TableFormat tStockPFTableFormat;

    protected TableDataI emptyBook;
    protected TableDataI bookData;
    protected TableDataI stockPFInfoData;

    protected TreeMap priceToMktOrder;

    protected String stockInstrumentId;

    protected boolean subscriptionOn = false;
    protected int ROWS_NUM = 5;

    protected JPanel bookPanel;
    protected JPanel bookContainer;
    protected JPanel stockPFPanel ;

    protected boolean isBookHederVisible = true ;
    protected boolean isStockPFHederVisible = true ;
    protected boolean isOrderLineVisible = true ;
    protected boolean isHeavyQuantityVisible = true ;

    protected TableDataChangeHighlighter bookDataChangeHighlighter;
    protected TableDataChangeHighlighter stockPFDataChangeHighlighter;

    protected BookFCTableCellRenderer bidAskRender;
    protected OrderUpdateListners orderListners;

    protected boolean enableHeavyQuantityRelative = true;

    protected StockTrading stockTrading;
    protected BookFcInfo bookFcInfo;
    protected BookFcInfo bfcInfoPreview;

    private KidUtility kidUtility = null;
    
    /**
     * Builds ROWS_NUM placeholder rows of 14 fields, with fields 1, 8 and 9 holding the 1-based
     * level and the rest null; with ROWS_NUM 5 the levels are 1 to 5. The result is also stored in
     * emptyBook.
     */
    private  TableDataI getEmptyBook() {
        ArrayData[] emptyData = new ArrayData[ROWS_NUM];
        for (int i = 0; i < emptyData.length; i++)
            emptyData[i] = new ArrayData(3,
             new Object[] {
              null, new Long(i+1), null, null, null, null, null, null, 
              new Long(i+1), new Long(i+1), null, null, null, null
            });

        emptyBook = new UpdatableTableData(3, emptyData);
        return emptyBook;
    }
    
    private void caricaKidButton() {
		kidUtility = new KidUtility(getUI(), application);

	}
    
    @Override  
	public void setUI(InternalFrameUI ui) {  
		// The passed UI is ignored and a QtInternalFrameUIKid bound to this frame is always
		// installed, so any look-and-feel refresh keeps the same frame UI.
		super.setUI(new QtInternalFrameUIKid(this));  
	}  

    private void createPFMouseListener(){
        stockPfListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // Only left-button releases act; other buttons are left to the popup listener.
                if (!SwingUtilities.isLeftMouseButton(e))
                	return;
                Point p = e.getPoint();
                final int col = tStockPF.columnAtPoint(p);
                final int row = tStockPF.rowAtPoint(p);

                TableDataI dataSource = tStockPFDataSource.getDataSource();
                // A release below the last row gives -1, and nothing happens.
                if (dataSource == null || row < 0) return;

                int modelColumn;
                int modelRow;
                modelColumn = tStockPF.convertColumnIndexToModel(col);
                modelRow = tStockPF.convertViewRowToModel(row);
                
                String columnName = "";
                // A click outside every column gives -1 and leaves the name empty, which matches
                // neither branch below.
                if (modelColumn>-1) {
                    columnName = tStockPFTableFormat.getColumn(modelColumn).getColumnName();
                }
                if (columnName.equals("quantity")) {
                    // Field 31 of the portfolio row holds the quantity. Its absolute value is
                    // used, so a position of -300 fills the field with 300.
                    Object obj = dataSource.getRowData(modelRow).getFieldValue(31);
                    if (obj instanceof Number) {
                        Number qta = (Number) obj;
                        if (quantityField != null)
                            quantityField.setText(application.getDecimal4digitFormat().format(Math.abs(qta.longValue())));
                    }
                }
                else if (columnName.equals("dispoTitolo")) {
                	// The combo index is used for both getAccounts and getAccountsType, so both
                	// arrays are read in the combo's order.
                	int accountIndex = accountCombo.getSelectedIndex();
                	if (stockTrading != null) {
	                	String dossier = stockTrading.getAccounts()[accountIndex];
	                	String type = stockTrading.getAccountsType()[accountIndex];
	                	// Only a non-null dossier of type TYPE_1, TYPE_2 or TYPE_3 opens the
	                	// window; any other account shows the warning and stops here.
	                	if (dossier == null || type == null || !(type.equals("TYPE_1") || type.equals("TYPE_2") || type.equals("TYPE_3"))) {
	                    	application.showMessageDialog(application.getResourceString("DOMINIO_WARNING"));
	                    	return;
	                    }
	                	// The Class array has to match a DispoTitoloWindow constructor taking
	                	// Application and three Strings, in the same order as the parameters set
	                	// on the next line.
	                	DetachInternalWindowAction detachAction = new DetachInternalWindowAction("DispoTitoli", application, DispoTitoloWindow.class, new Class[] {Application.class, String.class, String.class, String.class});
	                	detachAction.setConstructorParameters(new Object[] {application, stockInstrumentId, dossier, type});
	                	
	                	// open the detached window beside this one
	                	Point p2 = getLocation();
	                	int width = getWidth();
	                	// The new window opens at the right edge of this one and 20 px lower; a
	                	// window at (100, 50) with width 400 places it at (500, 70).
	                	p2.x += width;
	                	detachAction.setPoint(new Point(p2.x, p2.y+20));
	                	detachAction.actionPerformed(null);
	                }
                }
            }
        };
    }
    
    /**
     * Recurses through the whole component tree, but bookPanel and everything under it never
     * receive popupListener. A null array is treated as empty.
     */
    protected void addPopupToChildren(Component [] components){
    	for (int i = 0; components != null && i<components.length;i++){
    		if (components[i] != bookPanel) {
	    		if (components[i] instanceof JComponent){
	    			JComponent comp = (JComponent)components[i];
	    			comp.addMouseListener(popupListener);
	    		}
		    	if (components[i] instanceof Container){
		    		Component [] children = ((Container)components[i]).getComponents();
		    		addPopupToChildren(children);
		    	}
    		}
    	}
    }
    
    ////////////////// TABELLA PORTAFOGLIO  ////////
    protected JPanel createStockPFTable(boolean reloadTF) {
        // The table is rebuilt only when none exists yet or when reloadTF asks for it; otherwise
        // the existing table is placed in a new panel.
        if (tStockPF == null || reloadTF) {

            if (tStockPFTableFormat == null || reloadTF) {
                // In preview the base "StockPortafoglio" format is used, merged with the client
                // format when there is one; otherwise the template's format is used.
                if (bfcInfoPreview != null) {
                    TableFormat tf = application.getTableFormat("StockPortafoglio");
                    ClientTableFormat ctf = bfcInfoPreview.getStockPFClientTableFormat();
                    if (ctf != null) {
                        tf.merge(ctf);
                    }
                    tStockPFTableFormat = tf;
                }
                else {
                    tStockPFTableFormat = application.getStockPfTableFormat(bookFcInfo.getTemplateName());
                }
            }

            // The stock listeners and the highlighter are removed before the table is replaced and
            // added back after the new panel exists. When stockInstrumentId is null, nothing is
            // removed or added.
            if (reloadTF && stockInstrumentId != null) {
                application.getStockInfoManager().removeUpdateListner(stockInstrumentId, stockUpdateListener);
                application.getPortafoglioManager().removeListener(stockUpdateListener);
                stockPFDataChangeHighlighter.stop();
            }
            
            if (reloadTF && stockInstrumentId != null) {
            	// Keeps the rows already shown so the rebuilt data source starts with the same
            	// data instead of an empty table.
            	stockPFInfoData = tStockPFDataSource.getDataSource();
            } 

            // The old table is closed before its reference is replaced.
            if (tStockPF != null) {
                ((CopyTable)tStockPF).onClose();
            }
            tStockPFDataSource = new TableDataSource(tStockPFTableFormat, application.getDataFormat("StockPortafoglio"), application);
            
            tStockPF = new CopyTable(tStockPFDataSource, tStockPFTableFormat, true, CustomTableCellRenderer.NO_SELECTION, false);

            tStockPF.setBackground(ctrBGColor);
            tStockPF.setForeground(ctrFGColor);
            tStockPF.setFont(ctrContentFont);
            // Row height is the font size plus 5, so a 12 pt font gives 17 px rows.
            tStockPF.setRowHeight(ctrContentFont.getSize() + 5);
            tStockPF.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));

            tStockPF.getTableHeader().setBackground(ctrHBGColor);
            tStockPF.getTableHeader().setForeground(ctrHFGColor);
            tStockPF.getTableHeader().setFont(ctrHeaderFont);

            tStockPF.setGridColor(gridColor);
            tStockPF.getTableHeader().setResizingAllowed(true);
            tStockPF.getTableHeader().setReorderingAllowed(true);
            tStockPF.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, ctrHeaderMiddleBGColor));

            // The table gets a bottom border only when the book header is hidden.
            if (isBookHederVisible)
                tStockPF.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor));
            else
                tStockPF.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, bgColor));

            stockPFDataChangeHighlighter = new TableDataChangeHighlighter(this, tStockPF, tStockPFTableFormat.getMonitoredColums());
            stockPFDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
            stockPFDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
            stockPFDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

            tStockPFDataSource.setTable(tStockPF);
            tStockPFDataSource.setData(stockPFInfoData);
        }

        // The panel is built again on every call, even when the table is reused; the header is
        // placed at NORTH only when it is visible.
        stockPFPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        stockPFPanel.setLayout(new BorderLayout(0,0));
        stockPFPanel.add(BorderLayout.CENTER, tStockPF);
        if (isStockPFHederVisible)
            stockPFPanel.add(BorderLayout.NORTH, tStockPF.getTableHeader());

        if (reloadTF && stockInstrumentId != null) {
            application.getStockInfoManager().addUpdateListner(stockInstrumentId, stockUpdateListener);
            application.getPortafoglioManager().addListener(stockUpdateListener);
            stockPFDataChangeHighlighter.start();
        }
        return stockPFPanel;
    }

    ////////////////// TABELLA LIBRO  ////////
    protected JComponent createBookTablePanel() {
        createBookTable(false);

        bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        bookPanel.setLayout(gbl);

        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;

        int y = 0;

        if (isBookHederVisible) {
            // top
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            // The header row has zero weight, so all extra space goes to the book table.
            GraphicUtil.gblAdd(bookPanel, tBook.getTableHeader(), gbc, 0, 0, 1, 1);
            y++;
        }
        // centre
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        // The table always sits in grid row 1 and the order line in row 2, whether or not the
        // header is shown.
        GraphicUtil.gblAdd(bookPanel, tBook, gbc, 0, 1, 1 , 1);
        y++;

        if (isOrderLineVisible) {
            // bottom
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            GraphicUtil.gblAdd(bookPanel, createOrderLine(), gbc, 0, 2, 1, 1);
        }

        bookContainer = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        bookContainer.setBackground(bgColor);
        bookContainer.setLayout(new BorderLayout(0,0));

        bookContainer.add(BorderLayout.CENTER, bookPanel);
        if (isHeavyQuantityVisible) {
            quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor, askBGColor, bgColor, ROWS_NUM, application.getIntegerFormat());
            // The heavy-quantity strip takes the book's preferred width, so both line up.
            quantityHeavyComponent.setSize(new Dimension(tBook.getRealPreferredSize().width, 1));
            quantityHeavyComponent.setBackground(tBook.getBackground());
            quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(0,1,0, 1, bgColor));

            bookContainer.add(BorderLayout.SOUTH, quantityHeavyComponent);
        }
        return bookContainer;
    }

    /**
     * Drops the current subscription and switches between 5 and 20 levels. The book is reset to
     * empty placeholder rows and subscriptionOn is cleared, so the book is subscribed again on a
     * later request.
     */
    protected void changeBookRowsNum(){
        bookDataChangeHighlighter.stop();
        if (stockInstrumentId != null)
        application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
        // toggle between 5 and 20 book levels
        if (ROWS_NUM == 5) {
            ROWS_NUM = 20;
        } else { ROWS_NUM = 5; }
        // The renderer keeps its own row count and has to follow ROWS_NUM before the new data
        // arrives.
        bidAskRender.setRowsNum(ROWS_NUM);
        bookData = (TableDataI) getEmptyBook();
        tBookDataSource.setData(bookData);
        hideQuantityHeavy();
        showQuantityHeavy();
        subscriptionOn = false;
    }

    protected void createBookTable(boolean reloadTf) {
        if (tBook == null || reloadTf) {
            if (tBookFcTableFormat == null || reloadTf) {
                if (bfcInfoPreview != null) {
                    TableFormat tf = application.getTableFormat("BookFc");
                    tf.merge(bfcInfoPreview.getBookFcClientTableFormat());
                    tBookFcTableFormat = tf;
                }
                else {
                    // Only the template path drops the book, stock and order subscriptions; the
                    // preview path leaves them as they are.
                    if (reloadTf && stockInstrumentId != null) {
                        application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
                        application.getStockInfoManager().removeUpdateListner(stockInstrumentId, stockUpdateListener);
                        application.getOrderManager().removeListner(orderListners);
                        bookDataChangeHighlighter.stop();
                        subscriptionOn = false;
                    }
                    tBookFcTableFormat = application.getBookFcTableFormat(bookFcInfo.getTemplateName());
                }
            }

             tBookDataSource = new BookFcTableDataSource(tBookFcTableFormat, application.getDataFormat("BookRow"), application, this);
            tBook = new CopyTable(tBookDataSource, tBookFcTableFormat, false, CustomTableCellRenderer.ALLOW_SELECTION, false, null);

            // One less than half the column count, never below 0; 14 columns give 6.
            int num = (tBookFcTableFormat.getColumnCount()/2)-1;
            tBook.setUI(new BookTableUI(num < 0 ? 0 : num));

            // bookData must already be set here. It is replaced with empty rows whenever its row
            // count differs from ROWS_NUM.
            if (ROWS_NUM != bookData.getRowCount())
                bookData = (TableDataI) getEmptyBook();

            tBookDataSource.setData(bookData);

            // The renderer is created with the current ROWS_NUM, and priceToMktOrder and
            // orderListners are replaced on every rebuild.
            bidAskRender = new BookFCTableCellRenderer(tBookFcTableFormat, 4, this, application, ROWS_NUM, enableHeavyQuantityRelative, bidBGColor, askBGColor, rowColors);
            bidAskRender.setHeaderColor(colorFlag);
            bidAskRender.leftPadding = true;
            priceToMktOrder = new TreeMap();
            orderListners = new OrderUpdateListners();

            tBook.setDefaultQTRender(bidAskRender);

            tBook.setBackground(bookBGColor);
            tBook.setForeground(bookFGColor);
            tBook.setFont(bookContentFont);
            // Row height is the font size plus 4, so a 12 pt font gives 16 px rows.
            tBook.setRowHeight(bookContentFont.getSize() + 4);
            tBook.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

            tBook.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, bgColor));

            BookHeaderRenderer render = new BookHeaderRenderer (bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont, bgColor, bidAskRender.getBookBackground(tBook.getBackground(), 6), tBookFcTableFormat);
            render.setHorizontalAlignment(SwingConstants.CENTER);

            tBook.getTableHeader().setDefaultRenderer(render);
            tBook.getTableHeader().setBackground(Color.decode("0x18416A"));
            tBook.getTableHeader().setForeground(Color.white);

            tBook.setGridColor(gridColor);

            tBookDataSource.setTable(tBook);

            bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook, tBookFcTableFormat.getMonitoredColums());
            bookDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
            bookDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
            bookDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

            tBookDataSource.setData(bookData);
        }
    }

    /**
     * Must run after createBookTable, because it shares tBook's column model: resizing or moving
     * book columns moves the order line too.
     */
    protected JTable createOrderLine() {
        TableDataSource model = new TableDataSource(tBookFcTableFormat, application.getDataFormat("BookRow"), application);

        tOrderLine = new Table(model, tBookFcTableFormat, false, CustomTableCellRenderer.NO_SELECTION, false);
        tOrderLine.setUI(new BookTableUI(3));

        tOrderLine.setBackground(bookBGColor);
        tOrderLine.setForeground(bookFGColor);
        tOrderLine.setFont(bookContentFont);
        // A 6 px row keeps the order line as a thin strip under the book.
        tOrderLine.setRowHeight(6);
        tOrderLine.setColumnModel(tBook.getColumnModel());
        tOrderLine.setShowGrid(false);

        tOrderLine.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, bgColor));

        // One placeholder row with level 1 in fields 1, 8 and 9, laid out like the empty book
        // rows.
        UpdatableTableData d = new UpdatableTableData(3, new Object[][] {{null, new Long(1), null, null, null, null, null, null, new Long(1), new Long(1), null, null, null, null}});
        model.setData(d);

        OrderLineRender render = new OrderLineRender(tBookFcTableFormat, 4,  CustomTableCellRenderer.NO_SELECTION, application);
        tOrderLine.setDefaultQTRender(render);
        tOrderLine.addMouseListener(new DeletingMouseListener());
        return tOrderLine;
    }
}
