/*
 * Keeps a table of orders sorted. Each full data set given to setData or setDataSimple is
 * reordered by sort before the superclass stores it, so view rows and model rows are the same.
 * Rows rank by the position of their status in statusArray, then by field 2 with the largest value
 * first; the comparator depends on whether DATA_FORMAT_NID is 7. update merges one row and keeps
 * some statuses from being overwritten, and insertRow adds a row; both re-sort the table.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.data.UpdatableTableDataI;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.Sortable;

public class TableOrdersModel extends TableDataSource
{
	public static final String WAI = "WAI";
	public static final String REQ = "REQ";
	public static final String ACS = "ACS";
	public static final String RJB = "RJB";
	public static final String ACM = "ACM";
	public static final String PEN = "PEN";
	public static final String RJM = "RJM";
	public static final String TEX = "TEX";
	public static final String PEX = "PEX";
	public static final String NEX = "NEX";
	public static final String PND = "PND";
	public static final String ACC = "ACC";
	public static final String REJ = "REJ";

	/**
	 * Rank order used by both comparators: a status earlier in this array sorts first. Codes not
	 * in it, such as ACC and REJ, get a rank equal to the array length, after every listed code.
	 */
	protected final static String[] statusArray =
	{REQ,ACS,ACM,PEN,WAI,PND,PEX,TEX,NEX,RJM,RJB};

	protected int ORDER_STATUS_INDEX;
	protected int ORDER_STATUS_CANC_INDEX;
	protected int DATA_FORMAT_NID;

	public TableOrdersModel(TableFormat tableFormat,
		DataFormatI dataFormat,
		Object functionLocalParameters)
	{
		// Defaults are data format nid 7, status at field 15 and cancel status at field 16;
		// ordersComparer also reads status from field 15.
		this(tableFormat,dataFormat,functionLocalParameters,7,15,16);
	}

	public TableOrdersModel(TableFormat tableFormat,
		DataFormatI dataFormat,
		Object functionLocalParameters,
		int dataFormatNid,
		int statusIndex,
		int intCancelIndex)
	{
		super(tableFormat,dataFormat,functionLocalParameters);
		ORDER_STATUS_INDEX = statusIndex;
		ORDER_STATUS_CANC_INDEX = intCancelIndex;
		DATA_FORMAT_NID = dataFormatNid;
	}

	/**
	 * Identity mapping, because sorting replaces the stored rows themselves.
	 */
	public int convertViewRowToModel(int vrow)
	{
		return vrow;
	}

	public int convertModelRowToView(int mrow)
	{
		return mrow;
	}

	/**
	 * Builds a new UpdatableTableData tagged with DATA_FORMAT_NID that holds data's rows in
	 * comparator order. data must be an ArrayTableData, or the cast throws ClassCastException.
	 */
	public synchronized TableDataI sort(TableDataI data)
	{
		int[] indeces = new int[data.getRowCount()];
		Object[] array = ((ArrayTableData)data).getData();
		QuickSort orderSort = new QuickSort();
		orderSort.sort((Object[])array,0,array.length-1,array.length,
			(DATA_FORMAT_NID == 7) ? ordersComparer : forexOrdersComparer,indeces);

		ArrayData[] sortedData = new ArrayData[array.length];
		for(int i=0;i<indeces.length;i++)
		{
			sortedData[i] = (ArrayData)data.getRowData(indeces[i]);
		}

		return new UpdatableTableData(DATA_FORMAT_NID,sortedData);
	}

	public synchronized void setData(TableDataI data)
	{
		TableDataI sortedData = null;
		if(data != null)
			sortedData = sort(data);
		super.setData(sortedData);
	}

	public synchronized void setDataSimple(UpdatableTableData data)
	{
		TableDataI sortedData = null;
		if(data != null)
			sortedData = sort((TableDataI)data);

		super.setDataSimple((UpdatableTableData)sortedData);
	}

	/**
	 * Returns -1 when no row matched, and 0 when the update carried a status and the table was
	 * re-sorted. Otherwise it returns the matched row. Example: a match at row 4 with a null
	 * status returns 4; with status PEN it re-sorts and returns 0.
	 */
	public int update(DataI dataUpdate,int keyIndex)
	{
		int row = -1;
		if(dataSource != null && dataUpdate != null &&
			dataSource instanceof UpdatableTableDataI)
		{
			Object key = dataUpdate.getFieldValue(keyIndex);

			if(key != null)
			{
				row = dataSource.getRowNum(dataFormat,key,keyIndex);
				if(row != -1)
				{
					DataI oldRowData = (DataI)dataSource.getRowData(row).clone();
					String oldStatus = (String)oldRowData.getFieldValue(this.ORDER_STATUS_INDEX);
					String newStatus = (String)dataUpdate.getFieldValue(this.ORDER_STATUS_INDEX);
					// When the stored status is TEX, NEX or PEX, an incoming non-null status is
					// replaced by the stored one. A null incoming status is left as it is.
					if(oldStatus != null &&
						newStatus != null &&
						(oldStatus.equals(TEX) || oldStatus.equals(NEX) || oldStatus.equals(PEX)))
					{
						dataUpdate.setFieldValue(this.ORDER_STATUS_INDEX,oldStatus);
					}
					if(DATA_FORMAT_NID == 7)
					{
						String oldCancelStatus = (String)oldRowData.getFieldValue(this.ORDER_STATUS_CANC_INDEX);
						String newCancelStatus = (String)dataUpdate.getFieldValue(this.ORDER_STATUS_CANC_INDEX);
						// Format 7 only: when the stored cancel status is REJ or ACC and the
						// update brings a non-null one, the incoming cancel status is set to null
						// before the write.
						if(oldCancelStatus != null &&
							newCancelStatus != null &&
							(oldCancelStatus.equals(REJ) || oldCancelStatus.equals(ACC)))
						{
							dataUpdate.setFieldValue(this.ORDER_STATUS_CANC_INDEX,null);
						}
					}
					dataSource.updateRowData(dataFormat,key,(DataI)dataUpdate,keyIndex);
					fireRowDataChanged(row,oldRowData,(DataI)dataSource.getRowData(row));
				}
			}
		}
		if(row != -1 && dataUpdate.getFieldValue(this.ORDER_STATUS_INDEX) != null)
		{
			setData(sort(dataSource));
			return 0;
		}
		return row;
	}

	public void insertRow(DataI rowData)
	{
		// With no data yet, a one-row source is built with the format's nid; otherwise
		// insertRowData adds the row. Either way the table is re-sorted.
		if(dataSource == null)
			dataSource = new UpdatableTableData(dataFormat.getNid().intValue(),
				new ArrayData[] { (ArrayData)rowData });
		else
			dataSource.insertRowData(dataFormat,true,rowData);

		setData((TableDataI)sort(dataSource));
	}

	// comparatori per gli ordini
	protected static Sortable ordersComparer;

	static
	{
		ordersComparer = new Sortable()
		{
			public long compare(Object order1,Object order2)
			{
				// comparazione del values degli status
				int i,j;
				String status1 = (String)((ArrayData)order1).getFieldValue(15);
				String status2 = (String)((ArrayData)order2).getFieldValue(15);

				if(status1 == null)
				{
					if(status2 == null)
						return 0;
					else
						return -1;
				}
				if(status2 == null)
					return 1;

				// Linear search: i stops at the status's position, or at statusArray.length when
				// the code is not listed. Example: REQ gives 0 and PEN gives 3, so a REQ order
				// sorts before a PEN order.
				for(i=0;i<statusArray.length && !status1.equals(statusArray[i]);i++)
					;

				for(j=0;j<statusArray.length && !status2.equals(statusArray[j]);j++)
					;
				if(i < j)
					return -1;

				else if(i > j)
					return 1;

				// gli status sono uguali, ora controlliamo la data di inserimento
				Number date1 = (Number)((ArrayData)order1).getFieldValue(2);
				Number date2 = (Number)((ArrayData)order2).getFieldValue(2);

				if(date1 == null)
				{
					if(date2 == null)
						return 0;
					else
						return -1;
				}
				if(date2 == null)
					return 1;

				// Descending by field 2: with date1 = 100 and date2 = 250 the result is 150, which
				// is positive, so order1 is placed after order2.
				return date2.longValue() -
					date1.longValue();
			}
		};
	}

	// comparatori per gli ordini
	protected static Sortable forexOrdersComparer;

	static
	{
		forexOrdersComparer = new Sortable()
		{
			public long compare(Object order1,Object order2)
			{
				// comparazione del values degli status
				int i,j;
				// Same ranking as ordersComparer, but the status is read from field 11, with field
				// 2 again breaking ties, largest first.
				String status1 = (String)((ArrayData)order1).getFieldValue(11);
				String status2 = (String)((ArrayData)order2).getFieldValue(11);

				if(status1 == null)
				{
					if(status2 == null)
						return 0;
					else
						return -1;
				}
				if(status2 == null)
					return 1;

				for(i=0;i<statusArray.length && !status1.equals(statusArray[i]);i++)
					;

				for(j=0;j<statusArray.length && !status2.equals(statusArray[j]);j++)
					;
				if(i < j)
					return -1;

				else if(i > j)
					return 1;

				// gli status sono uguali, ora controlliamo la data di inserimento
				Number date1 = (Number)((ArrayData)order1).getFieldValue(2);
				Number date2 = (Number)((ArrayData)order2).getFieldValue(2);

				if(date1 == null)
				{
					if(date2 == null)
						return 0;
					else
						return -1;
				}
				if(date2 == null)
					return 1;

				return date2.longValue() -
					date1.longValue();
			}
		};
	}
}
