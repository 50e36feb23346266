/*
 * Describes one table column: name, visibility, value class, preferred and minimum widths in
 * pixels or characters, source field and data table, renderer, change-highlighting and edit flags,
 * and expressions for header and cell values, tooltips and colors. The constructor derives which
 * width unit is in use and a numeric renderer code; setColumnWidth later switches units, and clone
 * rebuilds a copy through the same constructor.
 */
package it.milevo.app.redux.table.tableformat;

import java.io.Serializable;

/**
 * This class keeps all the information necessary for rendering each single column.
 */
public class ColumnFormat implements Serializable, Cloneable{

  /**
   * Width type codes; -1 in widthType or minWidthType means no width of that kind was given.
   */
  public static final int CHAR_WIDTH= 0;
  public static final int PIXEL_WIDTH= 1;

  protected Integer columnPixelWidth;
  protected Integer columnCharWidth;
  protected Integer colMinPixelWidth;
  protected Integer colMinCharWidth;
  protected String columnName;
  protected Integer fieldNid;
  protected String dataTableName;
  protected int widthType;
  protected int minWidthType;

  protected boolean highlightDataChanges;
  protected boolean updatable;
  protected boolean editable;

  protected String rendererName;
  protected Integer rendererNum;
  /**
   * Zero means hidden and any other value means visible, as isVisible() tests.
   */
  protected int isVisible;
  protected String className;
  /**
   * Loaded lazily from className by getColumnClass and then reused.
   */
  protected Class columnClass;

  protected Expression headerValueExp;
  protected Expression headerTooltipExp;
  protected Expression cellValueExp;
  protected Expression cellTooltipExp;
  protected Expression commandExp;
  protected Expression bgColorExp;
  protected Expression fgColorExp;
/**
* This constructor is used for the visible&unvisible columns
*/
  public ColumnFormat(String columnName, int isVisible, String className,
                      Integer columnPixelWidth, Integer columnCharWidth,
                      Integer colMinPixelWidth, Integer colMinCharWidth,
                      boolean highlightDataChanges, boolean updatable, boolean editable,
                      String rendererClassName, Integer fieldNid, String dataTableName,
                      Expression headerTooltip, Expression headerValue,
                      Expression cellTooltip, Expression cellValue,
                      Expression fgColor, Expression bgColor) {
  	this.columnName= columnName;
  	this.isVisible= isVisible;
  	this.className= className;
  	this.columnPixelWidth= columnPixelWidth;
  	this.columnCharWidth= columnCharWidth;
      this.colMinPixelWidth = colMinPixelWidth;
      this.colMinCharWidth = colMinCharWidth;
  	this.fieldNid= fieldNid;
  	this.dataTableName= dataTableName;
    rendererName= rendererClassName;

    // Converts the renderer name into a RenderConstantList code once, so callers can compare
    // numbers instead of strings.
    assignRendererNum(rendererName);

  	headerTooltipExp= headerTooltip;
  	headerValueExp= headerValue;

  	cellTooltipExp= cellTooltip;
  	cellValueExp= cellValue;

  	bgColorExp= bgColor;
  	fgColorExp= fgColor;
  	// Pixel width takes precedence: if both widths are given, widthType is PIXEL_WIDTH although
  	// columnCharWidth is still stored; if neither is given it stays -1.
  	widthType= -1;
  	if(columnPixelWidth != null)
  	  widthType= PIXEL_WIDTH;
  	else if (columnCharWidth != null)
  	  widthType= CHAR_WIDTH;
  	
  	// The minimum width type follows the same rule, preferring pixel width over character width.
  	minWidthType = -1;
    if(colMinPixelWidth != null)
        minWidthType= PIXEL_WIDTH;
    else if (colMinCharWidth != null) 
        minWidthType= CHAR_WIDTH;
  	
  	this.highlightDataChanges= highlightDataChanges;
  	this.updatable= updatable;
  	this.editable= editable;
  }

  public boolean isVisible() {return isVisible!=0;}
  public int getVisibility() {return isVisible;}

  public String getClassName() {return className;}
  public Class getColumnClass() {
      // A failed load leaves columnClass null, so the next call tries Class.forName again; a null
      // className always yields null.
      if(columnClass == null && className != null)
      {
          try
          {
              columnClass = Class.forName(className);
          }
          catch(Exception e)
          {
              e.printStackTrace();
              columnClass = null;
          }
      }
      return columnClass;
  }

  public String getColumnName() {return columnName;}

  public int getWidthType() {return widthType;}
  /**
   * Setting one unit clears the other, so afterwards exactly one of the two widths is non-null; a
   * wType other than PIXEL_WIDTH or CHAR_WIDTH changes nothing. It is synchronized together with
   * both width getters so readers see a consistent pair.
   */
  public synchronized void setColumnWidth(int wType, int w) {
      Integer W = new Integer(w);
  	if(wType == PIXEL_WIDTH) {
      widthType= PIXEL_WIDTH;
  	  columnPixelWidth= W;
      columnCharWidth= null;
    }
  	else if (wType == CHAR_WIDTH){
  	  widthType= CHAR_WIDTH;
      columnCharWidth= W;
      columnPixelWidth= null;
  	}
  	
  }
  public synchronized Integer getColumnPixelWidth() {return columnPixelWidth;}
  public synchronized Integer getColumnCharWidth() {return columnCharWidth;}

  public boolean getHighlightDataChanges() {return highlightDataChanges;}
  public boolean getUpdatable() {return updatable;}
  public boolean isEditable() {return editable;}

  public Expression getHeaderValueExp() {return headerValueExp;}
  public Expression getHeaderTooltipExp() {return headerTooltipExp;}

  public Expression getCellValueExp() {return cellValueExp;}
  public Expression getCellTooltipExp() {return cellTooltipExp;}

  public Expression getCommandExp() {return commandExp;}

  public Expression getBgColorExp() {return bgColorExp;}
  public Expression getFgColorExp() {return fgColorExp;}


  public String getRendererName() {return rendererName;}
  public Integer getRendererNum() {return rendererNum;}

  public Integer getFieldNid() {return fieldNid;}
  public String getDataTableName() {return dataTableName;}

  private void assignRendererNum(String name) {
    // A null name maps to -1; a name matching none of the listed constants leaves rendererNum
    // null.
    if(name == null ) rendererNum= new Integer(-1);
    else if (name.equals(RenderConstantList.DATE_RENDERER_NAME) )
      rendererNum= RenderConstantList.DATE_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.INTEGER_RENDERER_NAME) )
      rendererNum= RenderConstantList.INTEGER_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.DOUBLE_RENDERER_NAME) )
      rendererNum= RenderConstantList.DOUBLE_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.DOUBLE_MIN_DIGIT_RENDERER_NAME) )
      rendererNum= RenderConstantList.DOUBLE_MIN_DIGIT_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.DOUBLE_4DIGIT_RENDERER_NAME) )
      rendererNum= RenderConstantList.DOUBLE_4DIGIT_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.DOUBLE_5DIGIT_RENDERER_NAME) )
      rendererNum= RenderConstantList.DOUBLE_5DIGIT_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.LONG_TIME_RENDERER_NAME) )
      rendererNum= RenderConstantList.LONG_TIME_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.SHORT_TIME_RENDERER_NAME) )
      rendererNum= RenderConstantList.SHORT_TIME_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.DATE_TIME_RENDERER_NAME) )
      rendererNum= RenderConstantList.DATE_TIME_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.DATE_LONGTIME_RENDERER_NAME) )
      rendererNum= RenderConstantList.DATE_LONGTIME_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.IMAGE_RENDERER_NAME) )
      rendererNum= RenderConstantList.IMAGE_RENDERER_NUM ;
    else if (name.equals(RenderConstantList.STRING_RENDERER_NAME) )
      rendererNum= RenderConstantList.STRING_RENDERER_NUM ;
   }

   /**
    * The constructor recomputes the width types from the current values, so a copy taken after
    * setColumnWidth keeps the new unit; the Expression objects are shared with the original, not
    * copied.
    */
   public Object clone(){
	  ColumnFormat cf2;

      cf2= new ColumnFormat(columnName,isVisible, className,columnPixelWidth,
                             columnCharWidth,colMinPixelWidth, colMinCharWidth,highlightDataChanges,updatable,
                           editable, rendererName, fieldNid, dataTableName,headerTooltipExp, headerValueExp,
                           cellTooltipExp, cellValueExp, fgColorExp, bgColorExp);
      
      return cf2;
	}

  public Integer getColMinPixelWidth() {
      return colMinPixelWidth;
  }

  /**
   * The minimum-width setters change only the stored value; minWidthType keeps what the
   * constructor computed until a clone recomputes it.
   */
  public void setColMinPixelWidth(Integer colMinPixelWidth) {
      this.colMinPixelWidth = colMinPixelWidth;
  }

  public Integer getColMinCharWidth() {
      return colMinCharWidth;
  }

  public void setColMinCharWidth(Integer colMinCharWidth) {
      this.colMinCharWidth = colMinCharWidth;
  }

  public int getMinWidthType() {
      return minWidthType;
  }

}
