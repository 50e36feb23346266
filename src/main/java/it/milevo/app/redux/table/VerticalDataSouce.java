/*
 * Serves a vertical book table whose rows are book levels. The constructor picks the field layout
 * from the data format nid, finds table columns by name and builds a mask row used to blank a
 * level slot. update moves a key to its new level and blanks the row that held that level. Each
 * changed or cleared cell is reported to TableModelListeners as one event per column. Order and PL
 * values, price colours and border flags come from the owner frame. getBackground colours the bid
 * columns for levels up to 20 and the ask columns above that.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.UpdatableTableDataI;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.VerticalOEntry;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;

import javax.swing.event.TableModelListener;

public class VerticalDataSouce extends TableDataSource
{
	/**
	 * Column positions found by name in the constructor. A column that is absent stays -1, which
	 * no real column index equals, so the branches that test it never match.
	 */
	public int NUM_BID_TF_COL_INDEX		= -1;
	public int QTY_BID_TF_COL_INDEX		= -1;
	public int PRICE_TF_COL_INDEX		= -1;
	public int QTY_ASK_TF_COL_INDEX		= -1;
	public int NUM_ASK_TF_COL_INDEX		= -1;
	public int ORDERS_TF_COL_INDEX		= -1;
	public int PL_TF_COL_INDEX			= -1;

	private int dataFormatNID;
	private int ROW_LEVEL_DF_INDEX;
	private int BOOK_PRICE_DF_INDEX;
	private int INSTRUMENT_DF_INDEX;
	private int FIELD_DF_COUNT;

	protected Color bidColor	= null;
	protected Color askColor	= null;
	protected Color emptyColor	= null;
	protected Color lastColor	= Color.decode("0xFFF200");

	// flag to set quantity background color
	protected boolean qtaColumnColor;

	// flag to manage the color view depending of level
	// if true each level has a different color
	// if false the color is always the base qta color
	protected boolean viewLevelColor;

	/**
	 * Template with FIELD_DF_COUNT fields, all null except the instrument and price fields, which
	 * hold an empty string; clearByIndex receives it whenever a level slot is blanked.
	 */
	protected ArrayData mask = null;

	protected VerticalOEntry ownerFrame;

	public VerticalDataSouce(TableFormat tableFormat,
		DataFormatI dataFormat,
		Object functionLocalParameters,
		VerticalOEntry frame,
		Color bid,
		Color ask,
		Color empty,
		Color last,
		boolean qtaColor,
		boolean levelColor)
	{
		super(tableFormat,dataFormat,functionLocalParameters);
		ownerFrame = frame;

		// Nid 20 uses 9 fields per row, and any other nid is handled as 15 with 8 fields; level,
		// price and instrument sit at the same positions in both.
		if(dataFormat.getNid().intValue() == 20)
		{
			dataFormatNID = 20;
			ROW_LEVEL_DF_INDEX =	1;
			BOOK_PRICE_DF_INDEX =	2;
			INSTRUMENT_DF_INDEX = 0;
			FIELD_DF_COUNT =			9;
		}
		else
		{
			dataFormatNID = 15;
			ROW_LEVEL_DF_INDEX =	1;
			BOOK_PRICE_DF_INDEX =	2;
			INSTRUMENT_DF_INDEX = 0;
			FIELD_DF_COUNT =			8;
		}

		String colname;
		for(int i=0;i<tableFormat.getColumnCount();i++)
		{
			colname = (String)tableFormat.getColumn(i).getColumnName();
			if(colname != null)
			{
				if(colname.equals("bookNumberBid"))
					NUM_BID_TF_COL_INDEX = i;

				else if(colname.equals("bookQuantityBid"))
					QTY_BID_TF_COL_INDEX = i;

				else if(colname.equals("bookPrice"))
					PRICE_TF_COL_INDEX = i;

				else if(colname.equals("bookQuantityAsk"))
					QTY_ASK_TF_COL_INDEX = i;

				else if(colname.equals("bookNumberAsk"))
					NUM_ASK_TF_COL_INDEX = i;

				else if(colname.equals("bookOrder"))
					ORDERS_TF_COL_INDEX = i;

				else if(colname.equals("bookPl"))
					PL_TF_COL_INDEX = i;
			}
		}

		mask = new ArrayData(dataFormatNID,new Object[FIELD_DF_COUNT]);
		mask.setFieldValue(INSTRUMENT_DF_INDEX,"");
		mask.setFieldValue(BOOK_PRICE_DF_INDEX,"");

		bidColor	= bid;
		askColor	= ask;
		emptyColor	= empty;
		// A null last colour keeps the default. Null bid, ask or empty colours are stored as
		// given, and getBackground then falls back to the table background.
		if(last != null)
			lastColor	= last;

		qtaColumnColor = qtaColor;
		viewLevelColor = levelColor;
	}

	public void setBidAskColor(Color bid,Color ask)
	{
		bidColor	= bid;
		askColor = ask;
	}

	public void setEmptyColor(Color empty)
	{
		emptyColor = empty;
	}

	public void setQtaColorFlag(boolean flag)
	{
		qtaColumnColor = flag;
	}

	public void setViewLevelColor(boolean flag)
	{
		viewLevelColor = flag;
	}

	/**
	 * Returns the key's row, or -1 when the key is absent. If fireRowDataChanged reports a failure
	 * it returns INVALID_ERROR; a failure while reporting a cleared row does not change the
	 * result.
	 */
	public synchronized int update(DataI dataUpdate,int keyIndex)
	{
		int row = -1;
		boolean valid = true;

		int levelIndex = ROW_LEVEL_DF_INDEX;

		if(dataSource != null && dataUpdate != null)
		{
			Object key = dataUpdate.getFieldValue(keyIndex);
			Object level  = dataUpdate.getFieldValue(levelIndex);
			if(key != null)
			{
				row = dataSource.getRowNum(dataFormat,key,keyIndex);

				DataI clearedData;
				int clearRow = -1;
				//	cerco il livello precedente della key, se è diverso da livello attuale
				// cancello il valore del livello attuale
				if(row != -1)
				{

					DataI oldRowData = (DataI)dataSource.getRowData(row).clone();
					Object oldLevel = oldRowData.getFieldValue(levelIndex);
					clearedData = null;

					// When the key moves to another level, the row now holding that level is
					// copied and then blanked with the mask, so the level is freed before this row
					// takes it.
					if(level != null &&
							!level.equals(oldLevel))
					{
						int index = dataSource.getRowNum(dataFormat,level,levelIndex);
						//serve per tutti i casi tranne quando sposto il massimo up
						// memorizzo il dato da cancellare ...
						if(index >=0)
						{
							clearedData = (DataI)dataSource.getRowData(index).clone();
							clearRow = dataSource.clearByIndex(dataFormat,index,mask);
						}
					}
					// For a move to level 1, this row is blanked first if its current level is
					// above 20; level must be a Number here. Example: a row at level 23 receiving
					// level 1 is cleared, then rewritten by the update.
					if(level != null && ((Number)level).intValue() == 1)
					{
						DataI toClearData = dataSource.getRowData(row);
						//cancellazione della riga per cambio correnza massimo sell > 20
						Number oldAsk = (Number)toClearData.getFieldValue(levelIndex);
						if(oldAsk != null &&
								oldAsk.intValue() > 20)
							dataSource.clearByIndex(dataFormat,row,mask);
					}

					// The row is written by index, and the change event then compares the clone
					// with the stored row. The cleared row is reported only after that, and only
					// if a row was blanked.
					dataSource.updateRowDataByIndex(dataFormat,key,dataUpdate,row);
					valid = valid && fireRowDataChanged(row,oldRowData,dataSource.getRowData(row));
					if(clearRow >= 0 && clearedData != null)
						fireRowDataCleared(clearRow,clearedData,dataSource.getRowData(clearRow));
				}
				else
				{
					// TODO : verificare
					if(level != null)
					{
						// Key not found: the row holding the incoming level is still blanked and
						// reported, but the method returns -1.
						int index = dataSource.getRowNum(dataFormat,level,levelIndex);
						if(index >= 0) // clear dello stra slot del livello passato
						{
							clearedData = (DataI)dataSource.getRowData(index).clone();
							clearRow = dataSource.clearByIndex(dataFormat,index,mask);
							if(clearRow >= 0 && clearedData != null)
								fireRowDataCleared(clearRow,clearedData,dataSource.getRowData(clearRow));
						}
					}
				}
			}
		}
		if(valid)
			return row;
		else
			return UpdateListener.INVALID_ERROR;
	}

	public synchronized int updateOrder(DataI dataUpdate, int keyIndex)
	{
		int row = -1;
		boolean valid = true;
		if(dataSource != null && dataUpdate != null && dataSource instanceof UpdatableTableDataI)
		{
			Object key = dataUpdate.getFieldValue(keyIndex);
			if(key != null)
			{
				row = dataSource.getRowNum(dataFormat,key,keyIndex);
				if(row != -1)
				{
					DataI oldRowData = (DataI)dataSource.getRowData(row).clone();
					// noUpdatableIndex comes from the superclass. A value of -1 selects a plain
					// write by row index; any other value goes to updateNoIndexRowData with
					// keyIndex.
					if(noUpdatableIndex == -1)
						dataSource.updateRowDataByIndex(dataFormat,key,dataUpdate,row);
					else
						dataSource.updateNoIndexRowData(dataFormat, key, dataUpdate, keyIndex,noUpdatableIndex);
					valid = valid && fireRowDataChanged(row,oldRowData,dataSource.getRowData(row));
				}
			}
		}
		if(valid)
			return row;
		else
			return UpdateListener.INVALID_ERROR;
	}

	public Object getValueAt(int row,int column)
	{
		Object value = null;
		// The owner frame computes the orders cell from the whole row and the PL cell from the row
		// number; every other column comes from the superclass.
		if(column == ORDERS_TF_COL_INDEX)
		{
			DataI rowData = dataSource.getRowData(row);
			value = ownerFrame.getOrdersStatus(rowData);
		}
		else if(column == PL_TF_COL_INDEX)
		{
			value = ownerFrame.getPlRowValue(row);
		}
		else
		{
			value = super.getValueAt(row,column);
		}
		return value;
	}

	public Color getPriceForeground(Object price)
	{
		// The owner frame returns an array; only its first element is used, cast to Color.
		return (Color)ownerFrame.getPriceForeground(price)[0];
	}

	public Color getPositionBackground(int row)
	{
		return ownerFrame.getPositionBackground(row);
	}

	public String getMaxPriceString()
	{
		return ownerFrame.getMaxPriceString();
	}

	public String getMinPriceString()
	{
		return ownerFrame.getMinPriceString();
	}

	public Boolean getBidPriceBorderFlag(int row)
	{
		return ownerFrame.getBidPriceBorderFlag(row);
	}

	public Boolean getAskPriceBorderFlag(int row)
	{
		return ownerFrame.getAskPriceBorderFlag(row);
	}

	public Color getBackground(int row,int column,Color color,boolean hasFocus)
	{
		if (column == 4) {
			System.out.println("row = " + row + " column = " + column);
		}
		Color result = null;
		if(dataSource != null)
		{
			DataI rowData = dataSource.getRowData(row);
			if(rowData != null)
			{
				String last = ownerFrame.getLastPriceString();
				String pzo = (String)rowData.getFieldValue(BOOK_PRICE_DF_INDEX);

				// The price cell whose text equals the last price string gets lastColor unless it
				// has focus. The check is plain string equality, so both values must be formatted
				// alike.
				if( // il focus toglie il colore della riga del book che contiene il lastPrice
						hasFocus == false &&
						column == PRICE_TF_COL_INDEX &&
						pzo != null && last != null &&
						pzo.equals(last))
				{
					result = lastColor;
				}
				else
				{
					Number level = (Number)rowData.getFieldValue(ROW_LEVEL_DF_INDEX);
					if(level != null)
					{
						int l = level.intValue();
						// Levels up to 20: bid number, bid quantity and price cells are shaded
						// with offset l-1 when viewLevelColor is set. Example: level 3 gives
						// offset 2, and getBookBackground darkens each channel by 4.
						if(l <= 20)  // LIVELLO DI INSERIMENTO
						{
							if(column == NUM_BID_TF_COL_INDEX ||
									column == QTY_BID_TF_COL_INDEX ||
									column == PRICE_TF_COL_INDEX)
							{
								if(viewLevelColor)
									result =  getBookBackground(color,l-1);
								else
								{
									if(column == QTY_BID_TF_COL_INDEX && qtaColumnColor)
										result = bidColor;
									else
										result = emptyColor;

								}
							}
							else if(column == QTY_ASK_TF_COL_INDEX && qtaColumnColor )
								result = askColor;
							else
								result = emptyColor;
						}
						else  // LIVELLO DI INSERIMENTO
						{
							// Levels above 20: price, ask quantity and ask number cells are shaded
							// with offset l-11. Level 21 gives offset 10, so each channel drops by
							// 20.
							if(column == PRICE_TF_COL_INDEX ||
									column == QTY_ASK_TF_COL_INDEX ||
									column == NUM_ASK_TF_COL_INDEX)
							{
								if(viewLevelColor)
									result =  getBookBackground(color,l-11);
								else
								{
									if(column == QTY_ASK_TF_COL_INDEX && qtaColumnColor)
										result = askColor;
									else
										result = emptyColor;
								}
							}
							else if(column == QTY_BID_TF_COL_INDEX  && qtaColumnColor)
								result = bidColor;
							else
								result = emptyColor;
						}
					}
					else
					{
						// Rows without a level still colour the quantity columns when
						// qtaColumnColor is set.
						if(column == QTY_BID_TF_COL_INDEX  && qtaColumnColor)
							result = bidColor;
						else if(column == QTY_ASK_TF_COL_INDEX  && qtaColumnColor)
							result = askColor;
						else
							result = emptyColor;
					}
				}
			}
		}
		// Reached when there is no data source or row, or when the chosen colour was null.
		if(result == null)
			result = table.getBackground();
		return result;
	}

	protected boolean fireRowDataChanged(int row,DataI oldRowData,DataI newRowData)
	{
		int columnCount = tableFormat.getColumnCount();
		TableDataEvent[] events = new TableDataEvent[columnCount];

		boolean valid = true;

		for(int col = 0;col < columnCount;col++)
		{
			try
			{
				// Columns beyond cellValuesExp get no event. The row is marked invalid only while
				// error logging is enabled.
				if(col < cellValuesExp.length)
				{
					Object newData =  cellValuesExp[col].evaluate(newRowData);
					Object oldData = cellValuesExp[col].evaluate(oldRowData);

					// Column 2 always gets an event, even when unchanged; other columns get one
					// only when old and new differ. The event column is passed without view
					// conversion, unlike in fireRowDataCleared.
					if(col == 2 || !equals(oldData,newData))
						events[col] = new TableDataEvent(this,row,row,col,col,
							0,4,
							oldData,newData);
				}
				else
				{
					if(LoggingService.getDefaultLogger().isLoggingError())
					{
						valid = false;
						LoggingService.getDefaultLogger().logError(this," ownerWindow : "+ownerFrame);
						LoggingService.getDefaultLogger().logError(this," columns length : "+cellValuesExp.length);
						LoggingService.getDefaultLogger().logError(this," oldRowData : "+oldRowData);
						LoggingService.getDefaultLogger().logError(this," newRowData : "+newRowData);
					}
				}

			}
			catch(Exception e)
			{
				// An exception in one column marks the row invalid, but the loop goes on, so the
				// other columns still get their events.
				valid = false;
				if(LoggingService.getDefaultLogger().isLoggingError())
				{
					LoggingService.getDefaultLogger().logError(this," ownerWindow : "+ownerFrame);
					LoggingService.getDefaultLogger().logError(this," columns length : "+cellValuesExp.length);
					LoggingService.getDefaultLogger().logError(this," oldRowData : "+oldRowData);
					LoggingService.getDefaultLogger().logError(this," newRowData : "+newRowData);
				}
				e.printStackTrace();
			}
		}
		// Listeners are notified only after every column has been evaluated, with one tableChanged
		// call per changed column.
		for(int col = 0;col < columnCount;col++)
		{
			if(events[col] != null)
			{
				Object[] listeners = listenerList.getListenerList();
				// The listener list holds class and listener in pairs, so the loop steps back two
				// at a time from the last pair and calls only TableModelListener entries.
				for(int i = listeners.length-2;i >= 0;i -= 2)
				{
					if(listeners[i] == TableModelListener.class)
					{
						((TableModelListener)listeners[i+1]).tableChanged(events[col]);
					}
				}
			}
		}
		return valid;
	}

	protected boolean fireRowDataCleared(int row, DataI oldRowData, DataI newRowData)
	{
		int columnCount = tableFormat.getColumnCount();
		TableDataEvent[] events = new TableDataEvent[columnCount];

		boolean valid = true;
		for(int col = 0;col < columnCount;col++)
		{
			try
			{
				// A null expression also skips the column here, and each event carries the column
				// converted to the table's view order.
				if((col < cellValuesExp.length) && cellValuesExp[col] != null)
				{
					Object newData =  cellValuesExp[col].evaluate(newRowData);
					Object oldData = cellValuesExp[col].evaluate(oldRowData);

					if(col == 2 || !equals(oldData,newData))
						events[col] = new TableDataEvent(this,row,row,col,table.convertColumnIndexToView(col),
							0,4,
							oldData,newData);
				}
				else
				{
					if(LoggingService.getDefaultLogger().isLoggingError())
					{
						valid = false;
						LoggingService.getDefaultLogger().logError(this," ownerWindow : "+ownerFrame);
						LoggingService.getDefaultLogger().logError(this," columns length : "+cellValuesExp.length);
						LoggingService.getDefaultLogger().logError(this," oldRowData : "+oldRowData);
						LoggingService.getDefaultLogger().logError(this," newRowData : "+newRowData);
					}
				}

			}
			catch(Exception e)
			{
				valid = false;
				if(LoggingService.getDefaultLogger().isLoggingError())
				{
					LoggingService.getDefaultLogger().logError(this," ownerWindow : "+ownerFrame);
					LoggingService.getDefaultLogger().logError(this," columns length : "+cellValuesExp.length);
					LoggingService.getDefaultLogger().logError(this," oldRowData : "+oldRowData);
					LoggingService.getDefaultLogger().logError(this," newRowData : "+newRowData);
				}
				e.printStackTrace();
			}
		}
		for(int col = 0;col < columnCount;col++)
		{
			if(events[col] != null)
			{
				Object[] listeners = listenerList.getListenerList();
				for(int i = listeners.length-2;i >= 0;i -= 2)
				{
					if(listeners[i] == TableModelListener.class)
					{
						((TableModelListener)listeners[i+1]).tableChanged(events[col]);
					}
				}
			}
		}
		return valid;
	}

	public Color getBookBackground(Color color,int row)
	{
		// Each channel drops by 2 per step, and a channel that would leave 0..255 keeps its
		// original value. Example: (200,100,1) with row 2 gives (196,96,1), because blue would
		// fall to -3.
		int blue = color.getBlue()-row*2;
		if(blue < 0 || blue > 255)
			blue = color.getBlue();
		int red = color.getRed()-row*2;
		if(red < 0 || red > 255)
			red = color.getRed();
		int green = color.getGreen()- row*2;
		if(green < 0 || green > 255)
			green = color.getGreen();
		return new Color(red,green,blue);

	}

}
