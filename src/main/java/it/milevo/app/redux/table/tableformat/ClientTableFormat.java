/*
 * Records which columns a client shows and their widths as two parallel Vectors sharing positions,
 * so the name at index i goes with the width at index i; freezeColumn and version are plain
 * settings that clone carries over.
 */
package it.milevo.app.redux.table.tableformat;

import java.util.Vector;

public class ClientTableFormat implements Cloneable{
  
  protected Vector<String> visibleColumns;
  protected Vector<Integer> visibleColumnsWidth;

  protected boolean freezeColumn = false;
  protected String version;
    
  public ClientTableFormat() {    
    visibleColumns= new Vector<String>();
    visibleColumnsWidth= new Vector<Integer>();}
   
  public void setVisibleColumnInfo(String name, int width) {
    visibleColumns.addElement(name); 
    visibleColumnsWidth.addElement(new Integer(width)); }
  
  /**
   * Writing past the end grows both vectors to pos+1, leaving null gaps at skipped positions, so
   * the two keep the same size.
   */
  public void setVisibleColumnInfo(String name, int width, int pos) {
    if (visibleColumns.size()<=pos) {
      visibleColumns.setSize(pos+1);
      visibleColumnsWidth.setSize(pos+1);
    }    
    visibleColumns.setElementAt(name,pos); 
    visibleColumnsWidth.setElementAt(new Integer(width),pos);
  }

  public Vector<String> getVisibleColumns()
   {return visibleColumns;}  

  public Vector<Integer> getVisibleColumnsWitdh()
   {return visibleColumnsWidth;}  
   
  public boolean getFreezeColumn()
    {return freezeColumn;}
  public void setFreezeColumn(boolean flag)  
    {freezeColumn=flag;}

   public String getVersion()
     {return version;}
   
   public void setVersion(String version)
   {this.version=version;}

  /**
   * The Vector clones are new lists holding the same element references, so adding or replacing
   * columns in the copy leaves this object's lists unchanged.
   */
  public Object clone(){
	  ClientTableFormat ctf= new ClientTableFormat();
	  ctf.visibleColumns= (Vector)visibleColumns.clone(); 
      ctf.visibleColumnsWidth = (Vector<Integer>) visibleColumnsWidth.clone();
      ctf.setFreezeColumn(getFreezeColumn());
      ctf.setVersion(getVersion());
	  return ctf;}
}
