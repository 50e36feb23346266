/*
 * Stores groups of adjacent columns as five parallel Vectors indexed by group position: first and
 * last column index, header tooltip and value expressions, and a group id. Groups are only
 * appended, so addColumnGroupsLimit fixes each group's index, while pixelWidth and id describe the
 * whole set of groups.
 */
package it.milevo.app.redux.table.tableformat;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class keeps all the information necessary for rendering and handling a group of columns.
 */
public class ColumnGroupsFormat implements Serializable{

  protected Vector firstColumns= new Vector();
  protected Vector lastColumns= new Vector();
  protected Vector tooltipsHeader= new Vector();
  protected Vector valuesHeader= new Vector();
  protected Vector ids= new Vector();
  
  protected int pixelWidth;

  protected String id;

  public int getColumnGroupCount() {return firstColumns.size();}

  /**
   * The index arguments must not be null, since the getters unbox them with intValue.
   */
  public void addColumnGroupsLimit(Integer firstColIndex, Integer lastColIndex, Expression tooltip, Expression value, String id) {
    firstColumns.addElement(firstColIndex);
    lastColumns.addElement(lastColIndex);
    tooltipsHeader.addElement(tooltip);
    valuesHeader.addElement(value);
    ids.addElement(id);
  }
  
  public int getFirstColumnIndex(int columnGroupsIndex) {return ((Integer)firstColumns.elementAt(columnGroupsIndex)).intValue();}  
  
  public int getLastColumnIndex(int columnGroupsIndex) {return ((Integer)lastColumns.elementAt(columnGroupsIndex)).intValue();}
  
  public Expression getTooltipHeader(int columnGroupsIndex) { return (Expression)tooltipsHeader.elementAt(columnGroupsIndex); }
  
  public Expression getValueHeader(int columnGroupsIndex) { return (Expression)valuesHeader.elementAt(columnGroupsIndex); }
  
  public String getId(int columnGroupsIndex) { return (String)ids.elementAt(columnGroupsIndex); }
  
  /**
   * Both limits are inclusive: a group from column 2 to 4 has 4 - 2 + 1 = 3 columns.
   */
  public int getColumnCount(int columnGroupsIndex) {return getLastColumnIndex(columnGroupsIndex)-getFirstColumnIndex(columnGroupsIndex)+1;}
  
  public void setPixelWidth(int pixelWidth) {this.pixelWidth= pixelWidth;}
  
  public void setId(String id) {this.id= id;}
  public String getId() {return id;}
  
  /**
   * Linear search returning the first group whose id matches, or -1 if none does; id must not be
   * null because equals is called on it.
   */
  public int getColumnGroupIndex(String id) {
  	int i;
  	for(i=0; i<getColumnGroupCount();i++) {
  		if(id.equals(getId(i))) break;
  	}
  	
  	return (i<getColumnGroupCount()) ? i : -1;
  }
  
  public int getPixelWidth() {return pixelWidth;}
}
