package it.milevo.app.redux.application;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookVerticalCellRenderer;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class VerticalOrderEntry extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI
{
	/**
	 * Number of book rows, passed to the bid/ask renderer.
	 */
	protected int ROW_NUM = 20;
	protected Table  tBook;
	protected DataI anag = null;
	protected TableFormat tBookTableFormat;
	protected VerticalDataSouce tableDataSource;
	protected TableDataChangeHighlighter bookDataChangeHighlighter;
	protected String stockInstrumentId = null;

	protected UpdatableTableData normalBook;
	protected QuantityHeavyComponent quantityHeavyComponent;
	protected BookVerticalCellRenderer bidAskRender;
	protected DataFormat bookVertDF;

	protected JPanel lateralPanel;
	protected JPanel lateralInfoPanel;
	protected JPanel bookPanel;
	protected JPanel saerchCondPanel;

	protected JScrollPane scrollPane ;
	protected ExternalContract timesAndSalesPanel;
	protected UpdatableTableData stockData;
	protected JTable tLateral;
	protected String maxPriceString;
	protected String minPriceString;
	protected Object[][] lateralUpperData;
	protected SpinNumberField snfQuantity;
	protected JButton btnDeleteOrders;
	protected JButton btnCloseEoc;
	protected RoundComboBox accountCombo;
	protected RoundComboBox priceParCombo;
	protected RoundComboBox ticksCombo;


	protected Color bgColor;
	protected Color fgColor;
	protected Font df;
	protected Color bookBGColor;
	protected Color bookFGColor;
	protected Color bidBGColor;
	protected Color bidFGColor;
	protected Color askBGColor;
	protected Color askFGColor;
	protected Font bookContentFont;
	protected Font bidFont;
	protected Font askFont;
	protected Font ctrContentFont;
	protected Color emptyColor;
	protected boolean qtaColumnColor;
	protected boolean viewLevelColor;
	protected boolean enableHeavyQuantityRelative=true;
	protected boolean enableHeavyQuantity= true;
	protected MouseListener popupListner;

	protected String bookTemplateName="default_book";

	//reduct Order Entry
	public class ExpandReduxAction extends AbstractAction {
		public ExpandReduxAction() {
			super("ExpandRedux");
		}
		public void actionPerformed (ActionEvent e) {
			actionExpandRedux();
		}
	}
	
	protected JPanel createReductOrderEntryPanel(boolean createFields){
		JPanel panel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel.setBackground(bgColor);
		// With createFields false, the fields and combos laid out below must already exist.
		if(createFields){
			createTextFields(anag);
			createCombo(anag);
		}
		JLabel simbolo;

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		simbolo = new JLabel(application.getResourceString("SYMBOL_LABEL"),JLabel.CENTER);
		simbolo.setBackground(bgColor);
		simbolo.setForeground(fgColor);
		simbolo.setFont(df);

		JLabel quantita = new JLabel(application.getResourceString("LONG_QTA_LABEL"),JLabel.CENTER);
		quantita.setBackground(bgColor);
		quantita.setForeground(fgColor);
		quantita.setFont(df);

		JButton expButton=new JButton(application.getImage("espandi"));
		Action    expandAction = new ExpandReduxAction ();
		expButton.setActionCommand("expand");

		expButton.addActionListener(expandAction);
		expButton.setIcon(application.getImage("espandi"));
		expButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		expButton.setBackground(bgColor);
		expButton.setBorder(BorderFactory.createEmptyBorder());
		JPanel expandPanel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		expandPanel.setBackground(bgColor);
		expandPanel.setLayout(new BorderLayout(3,0));

		// In the reduced layout btnCloseEoc sits next to the expand button. A Swing component has
		// only one parent, so building this panel takes it out of any expanded panel that held it.
		expandPanel.add(BorderLayout.CENTER,btnCloseEoc);
		expandPanel.add(BorderLayout.EAST,expButton);



		// The same constraints object is reused. Insets and weights carry over from one add to the
		// next, so weighty stays 1.0 for every cell from row 1 on.
		gbc.insets = new java.awt.Insets(0, 3, 0, 3);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, simbolo, gbc, 0, 0, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 0, 3);
		GraphicUtil.gblAdd(panel, quantita, gbc, 1, 0, 1, 1);

		gbc.insets = new java.awt.Insets(0, 3, 2, 3);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(panel, saerchCondPanel, gbc, 0, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		GraphicUtil.gblAdd(panel, snfQuantity, gbc, 1, 1, 1, 1);

		gbc.weighty = 1.0;
		JLabel empty1 = new JLabel("");
		empty1.setBackground(bgColor);
		// An empty label fills column 2 of row 1, so the 3-column grid stays aligned with the
		// expand panel below it.
		GraphicUtil.gblAdd(panel, empty1, gbc, 2, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 3, 2, 3);
		GraphicUtil.gblAdd(panel, accountCombo, gbc, 0, 2, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		GraphicUtil.gblAdd(panel, btnDeleteOrders, gbc, 1, 2, 1, 1);

		// Only the expand panel gets horizontal weight, so it takes all the extra width.
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, expandPanel, gbc, 2, 2, 1, 1);
		return panel;
	}

	protected JPanel createExpandOrderEntryPanel(boolean createFields){
		JPanel panel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel.setBackground(bgColor);
		if(createFields){
			createTextFields(anag);
			createCombo(anag);
		}
		JLabel simbolo;

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		simbolo = new JLabel(application.getResourceString("SYMBOL_LABEL"),JLabel.CENTER);
		simbolo.setBackground(bgColor);
		simbolo.setForeground(fgColor);
		simbolo.setFont(df);

		JLabel quantita = new JLabel(application.getResourceString("LONG_QTA_LABEL"),JLabel.CENTER);
		quantita.setBackground(bgColor);
		quantita.setForeground(fgColor);
		quantita.setFont(df);

		JLabel condPriceParam=new JLabel(getResourceString("PZO_COND_ORD_LABEL"));
		condPriceParam.setBackground(bgColor);
		condPriceParam.setForeground(fgColor);
		condPriceParam.setFont(df);

		JButton expButton=new JButton(application.getImage("riduci"));
		Action    expandAction = new ExpandReduxAction ();
		expButton.setActionCommand("expand");
		expButton.addActionListener(expandAction);
		expButton.setIcon(application.getImage("riduci"));
		expButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		expButton.setBackground(bgColor);
		expButton.setBorder(BorderFactory.createEmptyBorder());

		JLabel spacer=new JLabel(" ");
		spacer.setBackground(bgColor);
		JPanel expandPanel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		expandPanel.setBackground(bgColor);
		expandPanel.setLayout(new BorderLayout(3,0));

		expandPanel.add(BorderLayout.CENTER,spacer);
		expandPanel.add(BorderLayout.EAST,expButton);



		gbc.insets = new java.awt.Insets(0, 3, 0, 3);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, simbolo, gbc, 0, 0, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 0, 3);
		GraphicUtil.gblAdd(panel, quantita, gbc, 1, 0, 1, 1);

		// The 20-pixel left inset sets the price-parameter columns (3 and up) apart from the order
		// controls; the label spans columns 3 and 4.
		gbc.insets = new java.awt.Insets(0, 20, 0, 3);
		GraphicUtil.gblAdd(panel, condPriceParam, gbc, 3, 0, 2, 1);

		gbc.insets = new java.awt.Insets(0, 3, 2, 3);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(panel, saerchCondPanel, gbc, 0, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		GraphicUtil.gblAdd(panel, snfQuantity, gbc, 1, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 20, 2, 3);
		GraphicUtil.gblAdd(panel, priceParCombo, gbc, 3, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		gbc.weighty = 1.0;
		JLabel empty1 = new JLabel("");
		empty1.setBackground(bgColor);
		GraphicUtil.gblAdd(panel, empty1, gbc, 5, 1, 1, 1);

		gbc.insets = new java.awt.Insets(0, 3, 2, 3);
		GraphicUtil.gblAdd(panel, accountCombo, gbc, 0, 2, 1, 1);

		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		GraphicUtil.gblAdd(panel, btnDeleteOrders, gbc, 1, 2, 1, 1);
		// In the expanded layout btnCloseEoc gets its own grid cell, not a place in expandPanel.
		GraphicUtil.gblAdd(panel, btnCloseEoc, gbc, 2, 2, 1, 1);

		gbc.insets = new java.awt.Insets(0, 20, 2, 3);
		GraphicUtil.gblAdd(panel, ticksCombo, gbc, 3, 2, 1, 1);

		gbc.weightx = 1.0;
		gbc.insets = new java.awt.Insets(0, 0, 2, 3);
		// Spans columns 4 and 5 and takes the extra width.
		GraphicUtil.gblAdd(panel, expandPanel, gbc, 4, 2,2, 1);
		return panel;
	}
	
	//										BOOK
	protected JComponent createBookTablePanel() {

		// The book table, its data source, renderers and highlighter are built only once. The
		// scroll pane and bookPanel below are rebuilt on every call around the same tBook.
		if(tBook==null){
			if(tBookTableFormat==null) 
				tBookTableFormat = application.getTableFormat("BookVertical");
			// Bid and ask colours are lightened by 15 for the cell backgrounds; the header keeps
			// the full colours.
			tableDataSource = new VerticalDataSouce(tBookTableFormat, bookVertDF, application, this, GraphicUtil.getLightColor(bidBGColor,15), GraphicUtil.getLightColor(askBGColor,15), emptyColor, null, qtaColumnColor, viewLevelColor);
			tBook = new CopyTable(tableDataSource, tBookTableFormat, false, CustomTableCellRenderer.ALLOW_SELECTION, false, null);
			tBook.getTableHeader().setReorderingAllowed(false);
			// The data source starts from empty data, so the table has rows before a book arrives.
			tableDataSource.setData(getEmptyData());
			// On the first call quantityHeavyComponent is usually still null, since it is created
			// further down, so this update runs only when the component already exists.
			if((enableHeavyQuantity||enableHeavyQuantityRelative)&&quantityHeavyComponent!=null){
				quantityHeavyComponent.update(normalBook);
			}
			bidAskRender= new BookVerticalCellRenderer(tBookTableFormat, 4, this, application,enableHeavyQuantityRelative, ROW_NUM, bidBGColor, askBGColor);
			tBook.setDefaultQTRender(bidAskRender);
			tBook.setBackground(bookBGColor);
			tBook.setForeground(bookFGColor);
			tBook.setFont(bookContentFont);
			// Row height is the font size plus 4, for example 12 pt gives 16 px rows.
			tBook.setRowHeight(bookContentFont.getSize() + 4);
			tBook.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			BookVerticalHeaderRenderer render= new BookVerticalHeaderRenderer(bidBGColor, bidFGColor, bidFont, askBGColor,askFGColor, askFont, bgColor, (bidAskRender.getBookBackground(tBook.getBackground(), 6)));
			render.setHorizontalAlignment(JLabel.CENTER);
			tBook.getTableHeader().setDefaultRenderer(render);
			tBook.setGridColor(bgColor);

			tableDataSource.setTable(tBook);
			bookDataChangeHighlighter = new TableDataChangeHighlighter(this,tBook,tBookTableFormat.getMonitoredColums());
			bookDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
			bookDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
			bookDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

		}//fine if(tBook==null)

		scrollPane = new JScrollPane(tBook);
		// Width follows the table; height is fixed at 250.
		scrollPane.setPreferredSize(new Dimension(tBook.getPreferredSize().width, 250));
		scrollPane.setBorder(BorderFactory .createEmptyBorder());
		scrollPane.setBackground(bgColor);
		bookPanel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		bookPanel.setBackground(bgColor);
		bookPanel.setLayout(new BorderLayout(0,0));
		bookPanel.add(BorderLayout.CENTER,scrollPane);
		// When enabled, a new heavy-quantity component replaces the old one each time the panel is
		// rebuilt.
		if(enableHeavyQuantity){
			quantityHeavyComponent=new QuantityHeavyComponent(6, bidBGColor, askBGColor, bidAskRender.getBookBackground(tBook.getBackground(), 7), 20, application.getIntegerFormat());
			quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width, 1));
			quantityHeavyComponent.setBackground(tBook.getBackground());
			quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(1,0,0,1,bgColor));
			bookPanel.add(BorderLayout.SOUTH, quantityHeavyComponent);
		}
		bookPanel.add(BorderLayout.NORTH, createUpperInfoTable());
		return bookPanel;
	}

	//											LATERAL-PANEL
	protected JPanel createLateralPanel(){

		// The lateral panel is built once and reused on later calls.
		if(lateralPanel==null){
			lateralPanel=null;
			lateralPanel=GraphicUtil.createPanelWithInsets(new Insets(0,3,0,0));
			lateralPanel.setBackground(bgColor);
			lateralPanel.setLayout(new BorderLayout(0,2));
			if(timesAndSalesPanel==null) {
				timesAndSalesPanel = new ExternalContract (application, stockInstrumentId, bookTemplateName, this, false);
				// Reads tBook, so createBookTablePanel must run first. Height is the table's
				// preferred height plus 15, for example 400 gives 415; width is fixed at 180.
				int height=(int)tBook.getPreferredSize().getHeight()+15 ;
				timesAndSalesPanel.setPreferredSize(new Dimension(180,height));
				timesAndSalesPanel.addMouseListener(popupListner);
			}
			lateralPanel.add(BorderLayout.NORTH, createLateralInfoPanel());
			lateralPanel.add(BorderLayout.CENTER, timesAndSalesPanel);
		}
		return lateralPanel;
	}
	
	protected JPanel createLateralInfoPanel(){
		AbstractTableModel tableModel= new AbstractTableModel() {
			public String getColumnName(int column) {
				return "";
			}

			public int getRowCount() {
				return lateralUpperData.length;
			}

			public int getColumnCount() {
				// Reads row 0 to get the width, so lateralUpperData must be set and hold at least
				// one row before the table is built. The renderer setup below also needs 4
				// columns, and the fill code needs 3 rows.
				return lateralUpperData[0].length;
			}

			public Object getValueAt(int row, int col) {
				return lateralUpperData[row][col];
			}

			public boolean isCellEditable(int row, int column){
				return false;
			}

			// Only columns 1 and 3 hold values; writes to columns 0 and 2 are ignored, so those
			// cells keep whatever lateralUpperData already had. A null value is stored as "--"
			// rather than left empty.
			public void setValueAt(Object value, int row, int col){

				if(col==1||col==3){
					if(value!=null)
						lateralUpperData[row][col]=value;
					else
						lateralUpperData[row][col]="--";
				}
			}
		};
		tLateral = new JTable(tableModel);
		TableColumnModel columnModel = tLateral.getColumnModel();
		tLateral.setBackground(bgColor);
		tLateral.setForeground(fgColor);
		tLateral.setFont(ctrContentFont);
		tLateral.setRowHeight(df.getSize()+2);
		tLateral.setGridColor(bgColor);
		tLateral.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		columnModel.getColumn(0).setPreferredWidth(30);
		columnModel.getColumn(1).setPreferredWidth(59);
		columnModel.getColumn(2).setPreferredWidth(30);
		columnModel.getColumn(3).setPreferredWidth(59);
		DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				setFont(bookContentFont);
				// Columns 0 and 2 take the panel background; value columns 1 and 3 are drawn on
				// white.
				if(column==0||column==2)
					setBackground(bgColor);
				else
					setBackground(Color.white);


				// Row 1, column 3 holds the theoretical variation and is shown with 2 decimals;
				// every other number uses 4.
				if(column==3 && row==1){
					setValue2digit(value);
				}
				else 
					setValue(value);
				return this;
			}

			protected void setValue2digit(Object value) {
				if (value == null) {
					setText("--");
				} else if (value instanceof Number) {
					setText(application.getDecimal2digitFormat().format(value));
				} else
					setText(value.toString());
			}
			protected void setValue(Object value) {
				if (value == null) {
					setText("--");
				} else if (value instanceof Number) {
					setText(application.getDecimal4digitFormat().format(value));
				} else if (value instanceof String) {
					setText((String)value);
				}
				else if (value instanceof ImageIcon){
					setText("");
					setIcon((ImageIcon)value);
				}else if (value instanceof Image){
					value = new ImageIcon((Image)value);
					setText("");
					setIcon((ImageIcon)value);
				}
				else
					setText(value.toString());
			}
		};
		render.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);

		tLateral.getColumnModel().getColumn(0).setCellRenderer(render);
		tLateral.getColumnModel().getColumn(1).setCellRenderer(render);
		tLateral.getColumnModel().getColumn(2).setCellRenderer(render);
		tLateral.getColumnModel().getColumn(3).setCellRenderer(render);

		//popola tabella
		Object rif = null;
		Object ape = null;
		Object max = null;
		Object min = null;
		Object vol = null;
		Object varTh = null;
		// Cell layout: row 0 holds reference and opening price, row 1 volume and theoretical
		// variation, row 2 max and min.
		if(stockData!=null){
			rif=getStockFieldValue(19);//setta prezzo di riferimento
			ape=getStockFieldValue(41);//setta prezzo di apertura
			max=getStockFieldValue(25);//setta prezzo max
			min=getStockFieldValue(24);//setta prezzo min
			vol=getStockFieldValue(29);//setta prezzo volumi
			varTh=getStockFieldValue(43);//setta prezzo var teorica x perc

			((TableModel)tableModel).setValueAt(rif, 0, 1);
			((TableModel)tableModel).setValueAt(ape, 0, 3);
			((TableModel)tableModel).setValueAt(vol, 1, 1);
			((TableModel)tableModel).setValueAt(varTh, 1, 3);
			((TableModel)tableModel).setValueAt(max, 2, 1);
			((TableModel)tableModel).setValueAt(min, 2, 3);
		}else{
			((TableModel)tableModel).setValueAt(null, 0, 1);
			((TableModel)tableModel).setValueAt(null, 0, 3);
			((TableModel)tableModel).setValueAt(null, 1, 1);
			((TableModel)tableModel).setValueAt(null, 1, 3);
			((TableModel)tableModel).setValueAt(null, 2, 1);
			((TableModel)tableModel).setValueAt(null, 2, 3);
			// With no stock data the max/min strings are cleared along with the cells.
			maxPriceString = null;
			minPriceString = null;	
		}
		//popolamento finito

		tLateral.addMouseListener( popupListner );

		lateralInfoPanel=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		lateralInfoPanel.setLayout(new BorderLayout(0,0));

		lateralInfoPanel.add( BorderLayout.CENTER, tLateral );

		return lateralInfoPanel;
	}
	
	protected void updateLateralInfoTable(DataI data){
		//aggiorna  i valori del pannello 
		if(data!=null) {
			Object rif=data.getFieldValue(19);//setta prezzo di riferimento
			Object ape=data.getFieldValue(41);//setta prezzo di apertura
			Object max=data.getFieldValue(25);//setta prezzo max
			Object min=data.getFieldValue(24);//setta prezzo min
			Object vol=data.getFieldValue(29);//setta prezzo volumi
			// Unlike the five values above, this one is read through getStockFieldValue, not from
			// data.
			Object thVar=getStockFieldValue(43);//setta variazione teorica in %

			// Each cell changes only when the new value is non-null, so a missing field keeps the
			// last shown value. Only a null data object resets every cell to "--".
			if(rif !=null){
				tLateral.getModel().setValueAt(rif, 0, 1);
			}
			if(ape!=null){
				tLateral.getModel().setValueAt(ape, 0, 3);
			}
			if(max!=null){
				tLateral.getModel().setValueAt(max, 2, 1);
			}
			if(min!=null){
				tLateral.getModel().setValueAt(min, 2, 3);
			}
			if(vol!=null){
				tLateral.getModel().setValueAt(vol, 1, 1);
			}
			if(thVar!=null){
				tLateral.getModel().setValueAt(thVar, 1, 3);		
			}
			// The anonymous model behind tLateral never fires change events, so its setValueAt
			// calls change the array without repainting. This event for rows 0 to 2 makes the
			// table redraw all three rows.
			tLateral.tableChanged(new TableModelEvent(tLateral.getModel(), 0, 2));
		}else{
			tLateral.getModel().setValueAt(null, 0, 1);
			tLateral.getModel().setValueAt(null, 0, 3);
			tLateral.getModel().setValueAt(null, 2, 1);
			tLateral.getModel().setValueAt(null, 2, 3);
			tLateral.getModel().setValueAt(null, 1, 1);
			tLateral.getModel().setValueAt(null, 1, 3);
			tLateral.tableChanged(new TableModelEvent(tLateral.getModel(), 0, 2));
		}
	}
}
