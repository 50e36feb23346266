package it.milevo.app.redux.table.tableformat;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The adapter class that contains the main table format objects.
 */
public class TableFormat implements Serializable {

  /**
   * Table freeze column name
   */
	public static final String FREEZE_COLUMN_NAME = "name";

  /**
   * Column is No Visible
   */
	public static final int COL_NO_VISIBLE = 0;

  /**
   * Column is Visible
   */
	public static final int COL_VISIBLE = 1;

  /**
   * Column is Always Visible
   */
	public static final int COL_ALWAYS_VISIBLE = 2;


	protected Hashtable<String, ColumnFormat> columns; // chiave nome della colonna
	/**
	 * Display order of the visible columns only; columns holds every column, visible or not.
	 */
	protected Vector<String> columnsName;
	protected Vector<String> alwaysVisibleName;
	protected Vector<ColumnGroupsFormat> columnGroups;
	protected Vector<CellFormat> footerCells;
	protected Vector<CellFormat> headerCells;
	protected boolean freezeColumn = false;
	protected String version = null;
	protected int footerCount;
	protected int headerCount;
  protected String tableFormatName;

  /**
   * TableFormat constructor
   */
	public TableFormat(){
		columns = new Hashtable<String, ColumnFormat>();
		columnsName = new Vector<String>();
		alwaysVisibleName = new Vector<String>();
		columnGroups = new Vector<ColumnGroupsFormat>();
		footerCells = new Vector<CellFormat>();
		headerCells = new Vector<CellFormat>();
	}

  /**
   * Sets the TableFormat Name
   * @param name the table format
   */
  public void setTableFormatName(String name) {
    tableFormatName = name;
  }

  /**
   * Returns the TableFormat Name
   * @return the TableFormat
   */
  public String getTableFormatName() {
    return tableFormatName;

  }

  /**
   * Adds a table Column
   *
   * @param column the table column
   */
	public void addColumn(ColumnFormat column){
		String name = column.getColumnName();
		// A column whose name is already present replaces the map entry, and if it is visible its
		// name is appended again.
		columns.put(name, column);
		if(column.isVisible()){
			columnsName.addElement(name);
			if (column.getVisibility() == TableFormat.COL_ALWAYS_VISIBLE){
				alwaysVisibleName.add(name);
			}
		}
	}

  /**
   * Removes a visible column
   * @param name name to remove
   */
	public void removeVisibleColumn(String name){
	  ColumnFormat col=columns.get(name);
	  // The column is marked not visible even when it is always visible, but only the other
	  // columns leave the display list.
	  col.isVisible=COL_NO_VISIBLE;
	  if (col.getVisibility() != TableFormat.COL_ALWAYS_VISIBLE){
			columnsName.removeElement(name);
			// Removing the column named "name" (in any case) turns freezeColumn on; adding it back
			// turns it off.
			if (name.equalsIgnoreCase(FREEZE_COLUMN_NAME)){
				freezeColumn = true;
			}
		}
	}

  /**
   * Gets list of visible columns
   * @return a list of columns
   */
	public Vector<String> getColumnsName(){
	  return columnsName;
	}

  /**
   * Adds a visible column
   * @param name name to add to the columns vector
   */
	public void addVisibleColumn(String name){
	  // An unknown name throws NullPointerException unless it is already listed.
	  ColumnFormat col = columns.get(name);
	  if(!columnsName.contains(name)){
	    col.isVisible=COL_VISIBLE;
	  if (name.equalsIgnoreCase(FREEZE_COLUMN_NAME)){
	    // The freeze column always goes first; all other columns are appended at the end.
	    columnsName.add(0, name);
	  } else {
		  columnsName.add(name);
		}
		if (col.getVisibility() == TableFormat.COL_ALWAYS_VISIBLE && !alwaysVisibleName.contains(name)){
			alwaysVisibleName.add(name);
	  }
	  }
	  	// Runs even when the column was already listed.
	  	if (name.equalsIgnoreCase(FREEZE_COLUMN_NAME)){
		freezeColumn = false;
	}
	}

  /**
   * Gets all columns
   * @return a hashtable with key the names of tables and their columns
   */
	public Hashtable<String, ColumnFormat> getAllColumn(){
	  return columns;
	}

  /**
   * Returns the number of columns
   * @return a number
   */
  public int getColumnCount(){
    return columnsName.size();
  }

  /**
   * Returns the index of column specified by name
   * @param columnName the column name
   * @return the column index
   */
  public int getColumnVisibleIndex(String columnName) {
      int i = 0;
      boolean found = false;
      while (!found && i < columnsName.size()) {
        String name = (String) columnsName.elementAt(i);
        found = name != null && name.equals(columnName);
        // i moves past the match before the loop ends, hence i - 1; -1 means the column is not
        // visible.
        i++;
      }
      return  found ? i - 1 : -1;
    }

  /**
   * Returns the column at specified index
   * @param columnIndex the index of the column
   * @return a ColumnFormat
   */
  public ColumnFormat getColumn(int columnIndex) {
    // An index past the end gives null; a negative index throws from elementAt.
    if (columnIndex < columnsName.size()) {
      String name = (String) columnsName.elementAt(columnIndex);
      ColumnFormat column = (ColumnFormat) columns.get(name);
      return  column;
    } else {
      return  null;
    }
  }

  /**
   * Returns the column for a given name
   * @param name the column
   * @return a ColumnFormat
   */
	public ColumnFormat getColumnByName(String name){
	  ColumnFormat column = (ColumnFormat)columns.get(name);
	  return column;
	}

  /**
   * Adds columns to grouping
   *
   * @param columnGroup a ColumnGroupsFormat structure
   */
	public void addColumnGroups(ColumnGroupsFormat columnGroup){
		columnGroups.addElement(columnGroup);
	}

  /**
   * Gets the number of column groups
   * @return a number
   */
	public int getColumnGroupsCount(){
	  return columnGroups.size();
	}

  /**
   * Gets the column groups
   * @param columnGroupsIndex the index of grouping
   * @return a ColumnGroupsFormat object
   */
	public ColumnGroupsFormat getColumnGroups(int columnGroupsIndex){
	  return (ColumnGroupsFormat)columnGroups.elementAt(columnGroupsIndex);
	}

  /**
   * Gets the groups index according to specified id
   * @param id the id specifier
   * @return a groups index
   */
	public int getColumnGroupsIndex(String id){
    int i = 0;
    // Linear search by id. A null id throws as soon as there is at least one group.
    for(; i < columnGroups.size() && !id.equals(getColumnGroups(i).getId()); i++);
	  return  (i<columnGroups.size())?i:-1;
	}

  /**
   * Adds an header cell
   * @param headerCell a CellFormat object
   */
	public void addHeaderCell(CellFormat headerCell){
	  headerCells.addElement(headerCell);
	}

  /**
   * Gets the header cell at specified index
   * @param cellIndex the index of the cell
   * @return a CellFormat object
   */
	public CellFormat getHeaderCell(int cellIndex){
	  return (CellFormat)headerCells.elementAt(cellIndex);
	}

  /**
   * Gets the header cells count
   * @return a number
   */
	public int getHeaderCellsCount(){
	  return headerCells.size();
	}

  /**
   * Sets the table header count
   * @param headerCount the header cell count
   */
	public void setHeaderCount(int headerCount){
		this.headerCount = headerCount;
	}

  /**
   * Gets the table header count
   * @return the header number
   */
	public int getHeaderCount(){
		return headerCount;
	}

  /**
   * Adds a footer cell
   * @param footerCell a CellFormat object
   */
	public void addFooterCell(CellFormat footerCell){
	  footerCells.addElement(footerCell);
	}

  /**
   * Returns the footer cell at specified index
   * @param cellIndex the cell index
   * @return a CellFormat object
   */
	public CellFormat getFooterCell(int cellIndex){
	  return (CellFormat)footerCells.elementAt(cellIndex);
	}

  /**
   * Returns the footer cells count
   * @return a number
   */
	public int getFooterCellsCount(){
	  return footerCells.size();
	}

  /**
   * Sets the table footer count
   * @param footerCount the footer cell count
   */
	public void setFooterCount(int footerCount){
		this.footerCount = footerCount;
	}

  /**
   * Gets the table footer count
   * @return the footer number
   */
	public int getFooterCount(){
		return footerCount;
	}

  /**
   * Gets the name of the elements that must be always visible
   * @return always visible cells
   */
	public Vector<String> getAlwaysVisibleName(){
		return alwaysVisibleName;
	}

  /**
   * Returns the monitored columns for table highlighting
   * @return an array of column for highlighting
   */
  public int[] getMonitoredColums() {
    // Two passes: the first counts to size the array, the second stores display indexes. Example:
    // with highlighting on the first and third visible columns the result is [0, 2]. A visible
    // name missing from columns throws here.
    int higlightedColumnCount=0;
    for(int c=0;c<getColumnCount();c++){
      ColumnFormat cf=getColumn(c);
      if(cf.getHighlightDataChanges())
        higlightedColumnCount++;
    }
          // create and fill the monitored columns array
          int[] monitoredColumns = new int[higlightedColumnCount];
          int mc=0;
          for(int c=0;c<getColumnCount();c++){
            ColumnFormat cf=getColumn(c);
            if(cf.getHighlightDataChanges())
              monitoredColumns[mc++]=c;
          }
          return monitoredColumns;
        }

  /**
   * Gets the TableFormat version
   * @return  the version number
   */
	public String getVersion() {
		return version;
	}

  /**
   * Sets the TableFormat version
   * @param version the version number
   */
	public void setVersion(String version) {
		this.version = version;
	}

  /**
   * Gets the freeze column
   * @return a flag
   */
	public boolean getFreezeColumn() {
		return freezeColumn;
	}

  /**
   * Sets the freeze column
   * @param flag the freeze column flag
   */
	public void setFreezeColumn(boolean flag) {
		freezeColumn = flag;
	}

  /**
   * Merges the TableFormat on server side with that one coming from client
   *
	 * @param clientTF Table format from client
   */
	public synchronized void merge(ClientTableFormat clientTF){
		Vector<String> clientColumnsName        = clientTF.getVisibleColumns();
		Vector<Integer> clientColumnsWitdh = clientTF.getVisibleColumnsWitdh();

		// A null or empty client list leaves the current order untouched.
		if (clientColumnsName != null && clientColumnsName.size() != 0){
			columnsName = new Vector<String>();
		}

		for (int i = 0; clientColumnsName != null && i < clientColumnsName.size(); i++){
			String name = (String)clientColumnsName.get(i);
			// Client names not present in columns are dropped. A width is applied only when it is
			// positive, and it is read at the same index as the name.
			if (columns.containsKey(name)){
				columnsName.add(name);
			    Integer width = (Integer)clientColumnsWitdh.get(i);
			    int w = width != null ? width.intValue() : - 1;
			    if (w > 0){
			    	ColumnFormat c = (ColumnFormat)columns.get(name);
			    	if (c != null) {
			    		 c.setColumnWidth(1, w);
			    	}
				}
			}
		}
	}

  /**
   * overrides the clone method
   * @return a cloned object
   */
	@Override
  public Object clone(){
		// An options format gives an options copy, so the copy keeps its merge. Columns are cloned
		// one by one, while groups and cells are shared with the original.
		TableFormat copy = this instanceof OptionsTableFormat ? new OptionsTableFormat() : new TableFormat();
    Enumeration<String> keys = columns.keys();
    while (keys.hasMoreElements()){

      String key = keys.nextElement();
      ColumnFormat copiedColumn = (ColumnFormat)((ColumnFormat)columns.get(key)).clone();
      copy.columns.put(key,copiedColumn );
    }
		// Copying element by element gives the copy its own order list, so reordering one list
		// does not affect the other.
		for (int i = 0; i < columnsName.size(); i++){
			copy.columnsName.add((String)columnsName.get(i));
		}
		for (int i = 0; i < columnGroups.size(); i++){
			copy.addColumnGroups((ColumnGroupsFormat)columnGroups.elementAt(i));
		}
		for (int i = 0; i < footerCells.size(); i++){
			copy.addFooterCell((CellFormat) footerCells.elementAt(i));
		}
		for (int i = 0; i < headerCells.size(); i++){
			copy.addHeaderCell((CellFormat)headerCells.elementAt(i));
		}
		copy.alwaysVisibleName.addAll(alwaysVisibleName);
		copy.setVersion(getVersion());
		copy.setFooterCount(getFooterCount());
		copy.setHeaderCount(getHeaderCount());
		copy.setFreezeColumn(getFreezeColumn());
		copy.setTableFormatName(getTableFormatName());

		return copy;
	}
}
