/*
 * Shows one instrument's position for one selected account as a single-row table of average cost,
 * quantity and profit/loss. The row is looked up in the shared portfolio data held by the
 * application's portfolio manager. The panel registers itself as a listener with the portfolio and
 * stock-info managers. update() receives their pushes: portfolio rows (format 9) are merged into
 * portafoglioData, and other rows carry the last price. updatePortafoglio then recomputes the
 * cells from pfRowData, lastPrice and the anag coefficient. Choosing another account reruns
 * initPortfoglio, and refresh switches the instrument, its accounts and its subscriptions.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

// il modello e` accessibile tramite portafoglioModelData da getValueAt e setValueAt
public class ExternalPortafoglioRow extends ExtractPanel implements UpdateListener
{

	protected DecimalFormat 				decimal4digitFormat;
	protected DecimalFormat 				decimal2digitFormat;

	/**
	 * Foreground colours for the P/L cell: red for negative values, green for zero and positive
	 * ones.
	 */
	protected Color 						red = Color.decode("0xCC3300");
	protected Color 						green = Color.decode("0x009900");
	protected Color 						bgColor;
	protected Color 						fgColor;
	protected Font 							font;
	/**
	 * Taken from field 47 of the first stock update that arrives once a portfolio row is known; a
	 * zero value adds a '*' to the window title.
	 */
	protected Number rKey;

	protected Application 					application;
	protected JInternalFrame				ownerFrame;

	public DataFormat 	   				portafoglioDataFormat;
	public DataI 			   			anag;
	public UpdatableTableData 			portafoglioData;
	public boolean						subscribed = false;

	/**
	 * Portfolio row currently matched for this instrument and account; price updates are applied
	 * only while it is set.
	 */
	public DataI							pfRowData = null;
	/**
	 * Last price from field 22 of stock updates; null or zero makes the P/L cell show 0.
	 */
	public Number						lastPrice;

	protected ActionListener   				accountListener;
	public RoundComboBox 				accountCombo;
	/**
	 * Account ids in the same order as the combo items, so the selected index maps straight to an
	 * id in getAccount.
	 */
	protected String[]						accountsId;

	protected String 						stockInstrumentId;

	protected JTable 						tPortafolio;

	protected boolean						showAccount = true;

	/**
	 * Backing cells of the one-row table: labels sit at even indices and values at odd indices 1,
	 * 3 and 5, which the model's setValueAt alone may change.
	 */
	protected Object[]						portafoglioModelData = {"Pmc", "--", "Q", "--", "PL", "--"};



	/*
    params
    [0] : instrumentId
    [1] : indice dell'account selezionato nella combo
	 */
	public ExternalPortafoglioRow (Application appl, Object[] params, JInternalFrame owner)
	{
		// Delegates with showAccount true, so the account combo is laid out to the left of the
		// table.
		this(appl, params, owner, true);
	}


	public ExternalPortafoglioRow (Application appl, Object[] params, JInternalFrame owner, boolean showAccount)
	{

		bgColor = appl.getBackgroundColor();
		fgColor = appl.getForegroundColor();
		font = appl.getDefaultFont();
		
		decimal4digitFormat = appl.getDecimal4digitFormat();
		decimal2digitFormat = appl.getDecimal2digitFormat();


		application = appl;
		ownerFrame = owner;
		this.showAccount = showAccount;		
		

		// portafoglioData refers to the manager's collection of all portfolio rows; format-9
		// updates are merged into it.
		portafoglioDataFormat = application.getDataFormat("Portafoglio");
		portafoglioData = (UpdatableTableData)application.getPortafoglioManager().getAllPortafoglioData();


		if (params != null && params[0] != null)
		{
			// params[0] must be a String instrument id; its trading accounts fill accountsId, or
			// it stays null when the instrument has no trading entry.
			stockInstrumentId = (String) params[0];
			StockTrading stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);
			accountsId = (stockTrading != null) ? stockTrading.getAccounts() : null;
		}

		if (stockInstrumentId != null)
			anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);

		String[] desc = null;
		if (accountsId != null)
			desc = application.getUserManager().getDescFromTradeIds(accountsId);

		// The combo is filled with descriptions only when account ids resolved to them; params[1],
		// if present, is read as a Number and selects the starting index.
		if (desc != null)
		{
			accountCombo = new RoundComboBox(desc, bgColor);
			if (params.length > 1)
				accountCombo.setSelectedIndex(((Number)params[1]).intValue());
		}
		else
			accountCombo = new RoundComboBox(bgColor);


		accountCombo.setForeground(fgColor);
		accountCombo.setFont (font);
		// Keeps the combo's natural width plus 3 pixels but fixes its height at 17 to fit the
		// table row.
		accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width+3, 17));

		// Each account change reloads the position for the new account and retitles the owning
		// frame.
		accountListener = new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				initPortfoglio();
				if (ownerFrame != null)
					ownerFrame.setTitle(getTitle());
			}
		};
		accountCombo.addActionListener(accountListener);

		new Font (accountCombo.getFont().getName(), accountCombo.getFont().getStyle(), accountCombo.getFont().getSize() - 2);

		initPortfoglio();


		if (stockInstrumentId != null)
		{
			// Registers with the portfolio and stock-info managers on a new thread, so the
			// constructor returns without waiting on them; this is skipped when there is no
			// instrument.
			Runnable runnable = new Runnable()
			{
				public void run ()
				{
					application.getPortafoglioManager().subscribePortfoglio(ExternalPortafoglioRow.this);
					application.getStockInfoManager().subscribe(stockInstrumentId, ExternalPortafoglioRow.this);
				}
			};

			new Thread(runnable).start();
		}

		createPortafoglioTable();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(gbl);

		gbc.insets = new Insets(0,2,0,5);
		gbc.weightx = 0;


		setBackground(bgColor);
		
		// With the combo shown, it sits east-aligned in column 0 with no extra width and the table
		// takes the spare width in column 1; otherwise the table is alone and centred.
		if(showAccount) 
		{
			gbc.anchor = GridBagConstraints.EAST;
			GraphicUtil.gblAdd(this, accountCombo, gbc, 0, 0, 1, 1);

			gbc.insets = new Insets(0,0,0,0);
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(this, tPortafolio, gbc, 1, 0, 1, 1);
		}
		else
		{
			gbc.insets = new Insets(0,0,0,0);
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.CENTER;			
			GraphicUtil.gblAdd(this, tPortafolio, gbc, 0, 0, 1, 1);
		}
	}


	protected void createPortafoglioTable ()
	{
		// A fixed one-row, read-only model over portafoglioModelData, so renderers and
		// initPortfoglio work on that array directly.
		TableModel tableModel = new AbstractTableModel()
		{
			public String getColumnName (int column)
			{
				return "";
			}

			public int getRowCount ()
			{
				return 1;
			}

			public int getColumnCount ()
			{
				return portafoglioModelData.length;
			}

			public Object getValueAt (int row, int col)
			{
				return portafoglioModelData[col];
			}

			public boolean isCellEditable (int row, int column)
			{
				return false;
			}

			public void setValueAt (Object value, int row, int col)
			{
				// Columns 0, 2 and 4 hold fixed labels and ignore writes; a null value is stored
				// as "--" instead, so cleared cells show a dash.
				if (col==1 || col==3 || col==5)
				{
					if (value!=null)
						portafoglioModelData[col] = value;
					else
						portafoglioModelData[col] ="--";
				}
			}
		};

		tPortafolio = new JTable (tableModel);
		tPortafolio.setBackground(bgColor);
		tPortafolio.setForeground(fgColor);
		tPortafolio.setFont (font);
		tPortafolio.setRowHeight(font.getSize()+2);
		tPortafolio.setGridColor(bgColor);
		tPortafolio.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

		// Width hints follow the alternating label/value layout: narrow label columns and wider
		// value columns, the P/L value being the widest.
		tPortafolio.getColumnModel().getColumn (0).setPreferredWidth(24);
		tPortafolio.getColumnModel().getColumn (1).setPreferredWidth(45);
		tPortafolio.getColumnModel().getColumn (2).setPreferredWidth(4);
		tPortafolio.getColumnModel().getColumn (3).setPreferredWidth(45);
		tPortafolio.getColumnModel().getColumn (4).setPreferredWidth(20);
		tPortafolio.getColumnModel().getColumn (5).setPreferredWidth(65);

		DefaultTableCellRenderer render = new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent (JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
			{

				setFont (font);

				// Value columns get a white background while label columns blend with the panel
				// colour.
				if (column!=0 && column!=2 && column!=4)
					setBackground (Color.white);
				else
					setBackground (bgColor);

				// Only a numeric P/L in column 5 is coloured by sign, e.g. -12.5 draws red and 0.0
				// draws green.
				if ( (column == 5) && (value != null) && (value instanceof Number))
				{
					double d = ((Number)value).doubleValue();
					if (d<0)
						setForeground (red);
					else
						setForeground (green);
				}
				else
					setForeground (fgColor);

				setValue (value, column);

				return this;
			}

			protected void setValue (Object value, int column)
			{
				setIcon (null);

				if (value == null)
					setText ("--");
				else if (value instanceof Number)
				{
					// The average cost in column 1 gets four decimals; the other numeric cells,
					// quantity and P/L, get two.
					if (column == 1)
						setText (decimal4digitFormat.format(value));
					else
						setText (decimal2digitFormat.format(value));
				}
				else if (value instanceof String)
					setText ( (String) value);
				else if (value instanceof ImageIcon)
				{
					setText("");
					setIcon ( (ImageIcon) value);
				}
				else if (value instanceof Image)
				{
					value = new ImageIcon ( (Image) value);
					setText("");
					setIcon ( (ImageIcon) value);
				}
				else
					setText (value.toString());
			}
		};

		tPortafolio.getColumnModel().getColumn (0).setCellRenderer(render);
		tPortafolio.getColumnModel().getColumn (1).setCellRenderer(render);
		tPortafolio.getColumnModel().getColumn (2).setCellRenderer(render);
		tPortafolio.getColumnModel().getColumn (3).setCellRenderer(render);
		tPortafolio.getColumnModel().getColumn (4).setCellRenderer(render);
		tPortafolio.getColumnModel().getColumn (5).setCellRenderer(render);

		// Resets the three value cells to "--" before initPortfoglio, which runs now that
		// tPortafolio exists.
		tableModel.setValueAt(null, 0, 1);
		tableModel.setValueAt(null, 0, 3);
		tableModel.setValueAt(null, 0, 5);

		initPortfoglio();
	}


	public boolean isValidListener()
	{
		return true;
	}


	/**
	 * Returns the index of the matching portfolio row, or -1 when the update was inserted as a new
	 * row or was not a portfolio update.
	 */
	public int update(DataI dataUpdate, int kindkey)
	{
		int pfRow = -1;

		if ((portafoglioData != null) && (dataUpdate != null))
		{
			Object key = dataUpdate.getFieldValue(kindkey);

			// Format 9 is a portfolio row: field 1 is the account, field 2 the instrument, and
			// field kindkey the key used to find an existing row.
			if (dataUpdate.getDataFormatId() == 9) //  aggiorna il proprio pfRow e  modifica portafoglioData
			{
				String instrumentId = (String)dataUpdate.getFieldValue(2);
				String pfAccount = (String)dataUpdate.getFieldValue(1);

				if (key != null)
				{
					pfRow = portafoglioData.getRowNum(portafoglioDataFormat, key, kindkey);
					if (pfRow != -1)
					{
						// The existing row is updated in place, and the display is refreshed only
						// when the row concerns this panel's instrument and selected account.
						int i = portafoglioData.updateRowData(portafoglioDataFormat, key, dataUpdate, kindkey);
						if (instrumentId.equals(stockInstrumentId) && getAccount().equals(pfAccount))
							updatePortafoglio(portafoglioData.getRowData(i), 9);
					}
				}

				// An unknown key, or a null one, adds the update as a new row.
				if (pfRow == -1)
				{
					insertRow(dataUpdate);
					if (instrumentId.equals(stockInstrumentId) && getAccount().equals(pfAccount))
						updatePortafoglio(dataUpdate, 9);
				}
			}
			else //  Aggiorna il last price
			{
				// Any other format is treated as stock info whose key field is the instrument id;
				// field 22 is its last price.
				if (key.equals(stockInstrumentId))
				{
					Number p = (Number) dataUpdate.getFieldValue(22);

					if (p != null)
					{
						lastPrice = p;
						updatePortafoglio(dataUpdate, 5);
					}
				}
			}
		}
		// The title is refreshed after every update, since rKey or the anag label may have
		// changed.
		if (ownerFrame instanceof JInternalFrame)
		{
			((JInternalFrame) ownerFrame).setTitle(getTitle());
		}

		return pfRow;
	}


	public void insertRow (DataI data)
	{
		// When there is no shared table yet, a new format-9 table is built holding just this row.
		if (portafoglioData != null)
			portafoglioData.insertRowData(portafoglioDataFormat, true, data);
		else
			portafoglioData = new UpdatableTableData(9, new ArrayData[] {(ArrayData)data});
	}


	public boolean update (TableDataI data)
	{
		// Each row is processed with kindkey 0 as its key field; the return value is always true.
		for (int i = 0; i < data.getRowCount(); i++)
			update(data.getRowData(i), 0);

		return true;
	}


	/**
	 * Returns the accountsId entry at the combo's selected index, or the user's default account
	 * when nothing is selected or no ids are known.
	 */
	public String getAccount ()
	{
		String account = null;
		if (accountCombo != null)
		{
			int j = accountCombo.getSelectedIndex();
			if (j >= 0 && accountsId != null)
				account = accountsId[j];
		}
		if (account == null)
			account = application.getUserSetup().getDefaultAccount();

		return account;
	}


	/**
	 * Azzera la tabella ed eventualmente  imposta nuovamente i dati relativi al portafoglio.
	 * aggiorna il JTable facendo un tableChanged
	 */
	public void initPortfoglio ()
	{
		// Before createPortafoglioTable runs there is no table to fill, so the call does nothing.
		if (tPortafolio == null)
			return;

		String account = getAccount();

		if (account == null)
		{
			tPortafolio.setValueAt (null, 0, 1);
			tPortafolio.setValueAt (null, 0, 3);
			tPortafolio.setValueAt (null, 0, 5);
		}
		else
		{
			DataI rowData = null;
			boolean found = false;

			// Linear scan for the first row whose instrument (field 2) and account (field 1) both
			// match; rowData keeps that row when the loop stops.
			for (int i=0 ; (portafoglioData != null) && (!found) && (i < portafoglioData.getRowCount()) ; i++)
			{
				rowData = portafoglioData.getRowData(i);

				String instrument= (String) rowData.getFieldValue(2);
				String pfAccont  = (String) rowData.getFieldValue(1);

				if (instrument != null && pfAccont != null && instrument.equals(stockInstrumentId) && pfAccont.equals(account))
					found = true;
			}

			if (found == true)
			{
				pfRowData = rowData;
				Object obj = rowData.getFieldValue(4);
				Number num = (obj instanceof Number) ? (Number) obj: null;
				Number pmc = num;
				obj = anag.getFieldValue(8);
				num = (obj instanceof Number) ? (Number) obj: null;
				double coef = (num == null) ? 1 : num.doubleValue();
				obj = rowData.getFieldValue(3);
				num = (obj instanceof Number) ? (Number) obj: null;
				Number qty = num;
				double plNum;
				num = lastPrice;
				// P/L = (last price - average cost) x quantity x the anag field-8 coefficient (1
				// if missing); e.g. last 10.5, cost 10, qty 200, coef 1 gives 100.0.
				plNum= (num == null || num.doubleValue() == 0) ? 0 : (num.doubleValue() - pmc.doubleValue()) * qty.intValue() * coef;

				tPortafolio.setValueAt (pmc, 0, 1);
				tPortafolio.setValueAt (qty, 0, 3);
				tPortafolio.setValueAt (new Double(plNum), 0, 5);
			}
			else
			{
				tPortafolio.setValueAt (null, 0, 1);
				tPortafolio.setValueAt (null, 0, 3);
				tPortafolio.setValueAt (null, 0, 5);
			}
		}
		// Fires a full table-changed event so the JTable repaints after its model cells were
		// written.
		tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel()));
	}


	public void updatePortafoglio (DataI rowData, int dfNid)
	{

		// dfNid 9 carries a portfolio row and sets pfRowData, and a null row clears the cells;
		// dfNid 5 carries a price and recomputes P/L against pfRowData.
		if (dfNid == 9)
		{
			pfRowData = rowData;
			if (rowData == null)
			{
				tPortafolio.setValueAt(null, 0, 1);
				tPortafolio.setValueAt(null, 0, 3);
				tPortafolio.setValueAt(null, 0, 5);
			}
			else
			{
				pfRowData = rowData;

				Object obj = rowData.getFieldValue(4);
				Number num = (obj instanceof Number) ? (Number) obj: null;
				Number pmc = num;
				obj = anag.getFieldValue(8);
				num = (obj instanceof Number) ? (Number) obj: null;
				double coef = (num == null) ? 1 : num.doubleValue();
				obj = rowData.getFieldValue(3);
				num = (obj instanceof Number) ? (Number) obj: null;
				Number qty = num;
				double plNum;
				num = lastPrice;
				// Uses the stored lastPrice; until a price has arrived the P/L is shown as 0.
				plNum = (num == null || num.doubleValue() == 0) ?
						0 : (num.doubleValue() - pmc.doubleValue()) * qty.intValue() * coef;
						tPortafolio.setValueAt (pmc, 0, 1);
						tPortafolio.setValueAt (qty, 0, 3);
						tPortafolio.setValueAt (new Double(plNum), 0, 5);
						tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel()));
			}
		}
		else
			if ( (dfNid == 5) && (rowData != null) && (pfRowData != null))
			{
				if(rKey == null) {
					rKey = ((Number) rowData.getFieldValue(47));
					if (ownerFrame instanceof JInternalFrame) {
						((JInternalFrame) ownerFrame).setTitle(getTitle());
					}
				}

				// A price update is applied only when its instrument (field 0) matches field 2 of
				// the current portfolio row.
				String instrId = (String) rowData.getFieldValue(0);
				if ( (instrId != null) && (instrId.equals(pfRowData.getFieldValue(2))))
				{
					Number num = (Number) rowData.getFieldValue(22);


					if (num != null )
					{
						String name = (String) rowData.getFieldValue(1);
						Number price = num;
						Object obj = pfRowData.getFieldValue(4);
						num = (obj instanceof Number) ? (Number) obj: null;
						Number pmc = num;
						obj= anag.getFieldValue(8);
						num = (obj instanceof Number) ? (Number) obj: null;
						double coef = (num == null) ? 1 : num.doubleValue();
						obj = pfRowData.getFieldValue(3);
						num = (obj instanceof Number) ? (Number) obj: null;
						Number qty = num;
						// Uses the price just received rather than lastPrice, which update() has
						// already set to the same value.
						double plNum = (price == null || price.doubleValue() == 0) ? 0 : (price.doubleValue() - pmc.doubleValue()) * qty.doubleValue() * coef;

						tPortafolio.setValueAt (pmc, 0, 1);
						tPortafolio.setValueAt (qty, 0, 3);
						tPortafolio.setValueAt (new Double(plNum), 0, 5);
						tPortafolio.tableChanged(new TableModelEvent(tPortafolio.getModel()));

					}
				}
			}
	}


	public void refresh(String instrumentId)
	{
		// Acts only when the instrument actually changes; a null or unchanged id leaves the panel
		// as it is.
		if ((instrumentId != null) && (!instrumentId.equals(stockInstrumentId)))
		{
			if (stockInstrumentId != null)
			{
				// The previous id is copied into a final local so the background unsubscribe
				// targets it even though stockInstrumentId is reassigned just below.
				final String instrId = new String(stockInstrumentId);

				Runnable unsubscribeRun = new Runnable()
				{
					public void run()
					{
						application.getStockInfoManager().unsubscribe(instrId, ExternalPortafoglioRow.this);
					}
				};
				new Thread(unsubscribeRun).start();
			}

			stockInstrumentId = instrumentId;

			StockTrading stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);
			accountsId = (stockTrading != null) ? stockTrading.getAccounts() : null;
			accountCombo.removeAllItems();
			if(accountsId != null)
			{
				// Combo items take the resource string for each account id, or the raw id when
				// there is none, keeping the same order as accountsId.
				for(int j = 0; j < accountsId.length; j++)
				{
					String temp = application.getResourceString(accountsId[j]);
					accountCombo.addItem(temp==null ? accountsId[j] : temp);
				}
			}

			anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);

			// Clears the old instrument's price, so P/L reads 0 until the new instrument's first
			// price arrives.
			lastPrice = null;
			
			initPortfoglio();

			// Subscribes only when anag data exists for the new instrument; the portfolio listener
			// is registered on a further thread only while subscribed is false, and that thread
			// then sets it.
			if (anag != null)
			{
				final String isid = instrumentId;
				Runnable runnable = new Runnable()
				{
					public void run()
					{
						application.getStockInfoManager().subscribeStock(isid, ExternalPortafoglioRow.this);
						if (!subscribed)
						{
							Runnable pfRunnable = new Runnable()
							{
								public void run ()
								{
									application.getPortafoglioManager().subscribePortfoglio(ExternalPortafoglioRow.this);
									subscribed = true;
								}
							};
							new Thread(pfRunnable).start();
						}
					}
				};

				new Thread(runnable).start();
			}

			if (ownerFrame != null)
				ownerFrame.setTitle(getTitle());
		}
	}
	
	/**
	 * anag field 1 gives the instrument label, the id when there is no anag row; the selected
	 * combo item gives the account.
	 */
	public String getTitle()
	{
		Object label = (anag != null) ? anag.getFieldValue(1) : stockInstrumentId;
		// E.g. label "ABC" with selected item "Conto 1" gives "Posizione - ABC - Conto 1", or
		// "Posizione - *ABC - Conto 1" when rKey is 0.
		if (rKey!=null && rKey.doubleValue() == 0) {
			return "Posizione - *" + label + " - " + accountCombo.getSelectedItem();
		} else {
			return "Posizione - " + label + " - " + accountCombo.getSelectedItem();
		}
	}

	public String getParameters() 
	{
		return stockInstrumentId;
	}

	public String getHelpName()
	{
		return "";
	}
	
	public Dimension getDimension()
	{
		return new Dimension(350, 50);
	}

	public void addItem(String instrumentId)
	{
		// Keeps only the text before the first '|', so "XYZ|M" becomes "XYZ".
		if (instrumentId != null)
			for (int i = 0; i < instrumentId.length(); i++)
				if (instrumentId.charAt(i) == '|')
				{
					instrumentId = instrumentId.substring(0, i);
					break;
				}
		// Ids starting with '$' do not change the instrument and instead show the FOREX_WARNING
		// resource message.
		if(instrumentId == null || !instrumentId.startsWith("$"))
			refresh(instrumentId);
		else
			application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
	}

	public boolean reloadGraphics() {
		return false;
	}

	public void setHighlighterEnabled(boolean withColor, boolean enable)
	{}

	public void onClose()
	{
		// Listener removal runs on a new thread, like the subscriptions; the combo listener is
		// detached immediately so later combo events no longer reload the table.
		Runnable runnable = new Runnable()
		{
			public void run ()
			{
				application.getPortafoglioManager().removeListener(ExternalPortafoglioRow.this);
				application.getStockInfoManager().unsubscribe(stockInstrumentId, ExternalPortafoglioRow.this);
			}
		};
		new Thread(runnable).start();

		accountCombo.removeActionListener(accountListener);



	}
}
