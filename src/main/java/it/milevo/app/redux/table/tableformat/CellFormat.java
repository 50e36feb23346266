/*
 * Holds the rendering settings for a block of cells bounded by start and end column and row:
 * alignment, text and background colors, a renderer class name with its constructor parameter
 * expressions, and expressions for tooltip, value and command. The class sets every field in its
 * constructor and exposes only getters.
 */
package it.milevo.app.redux.table.tableformat;

import java.io.Serializable;

public class CellFormat implements Serializable{
  
  protected int startCol;
  protected int startRow;
  protected int endCol;
  protected int endRow;
  protected Integer alignment;
  protected String bgColor;
  protected String txtColor;
  protected String rendererClassName;
  protected Expression[] rendereConstParams;
  protected Expression tooltipExpression;
  protected Expression valueExpression;
  protected Expression commandExpression;
    
  public CellFormat(Integer startCol, Integer startRow, Integer endCol, 
               Integer endRow, Integer alignment, 
               String txtColor, String bgColor, String rendererClassName, Expression[] rendererConstParams,
                Expression tooltipExpression, Expression valueExpression, Expression commandExpression) {    
    // The four bounds are unboxed here, so a null bound throws NullPointerException, while
    // alignment stays an Integer and may be null.
    this.startCol = startCol.intValue();
    this.startRow = startRow.intValue();
    this.endCol = endCol.intValue();
    this.endRow = endRow.intValue();
    this.txtColor= txtColor;
    this.bgColor= bgColor;
    this.rendererClassName= rendererClassName; 
    this.alignment= alignment;
    this.rendereConstParams= rendererConstParams;
    
    this.tooltipExpression = tooltipExpression;
    this.valueExpression = valueExpression;
    this.commandExpression = commandExpression;
  }
    
  public int getStartCol() {return startCol;}
  public int getStartRow() {return startRow;}
  public int getEndCol() {return endCol;}
  public int getEndRow() {return endRow;}
  
  public Integer getAlignment() {return alignment;}
  
  public String getTxtColor() {return txtColor;}
  public String getBgColor() {return bgColor;}
  
  public String getRendererClassName() {return rendererClassName;}
  
  public Expression getTooltipExpression() {return tooltipExpression;}
  public Expression getValueExpression() {return valueExpression;}
  public Expression getCommandExpression() {return commandExpression;}
  
  public Expression[] getRendererConstParams() {return rendereConstParams;}
  
  
}
