/*
 * Resolves a named attribute to a column index in a data format, then reads that column from each
 * row, substituting an EmptyValue when the value is absent. init must run before evaluate; until
 * then index holds -100.
 */
package it.milevo.app.redux.table.tableformat;

import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.FunctionsParametersI;

public class AttributeExpression extends Expression {

  public final static String EMPTY_VALUE= "  --";

  private String attribute;
  private String emptyValue;
  private int index= -100;

  public AttributeExpression(String attribute, String emptyVal) {
	this.attribute= attribute;
	// A null emptyVal falls back to EMPTY_VALUE, so emptyValue is never null.
	this.emptyValue= emptyVal !=null? emptyVal : EMPTY_VALUE;
  }
  public void init(Object localParameters, String dataFormatId) {
    index= ((FunctionsParametersI)localParameters).getDataFormat(dataFormatId).getIndex(attribute);
  }

  public Object evaluate(DataI rowData) {
    try {    
      Object objValue= rowData.getFieldValue(index);
      return objValue==null ? new EmptyValue(emptyValue) : objValue;
    }
    catch(Exception e) {
      e.printStackTrace();
      return new EmptyValue(emptyValue);
    }
  }
}
