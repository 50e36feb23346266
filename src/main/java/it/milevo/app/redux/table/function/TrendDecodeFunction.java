/*
 * Maps a trend sign to an icon loaded through the application and cached: "+" to trendUp, "-" to
 * trendDown, "=" or "0" to trendInv, and any other string to an EmptyValue.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

import java.awt.MediaTracker;

import javax.swing.ImageIcon;

public class TrendDecodeFunction extends Function {

 /**
  * Each icon is stored only once its load status is COMPLETE, so an incomplete load is tried again
  * on the next call.
  */
 protected Object imageUp;
 protected Object imageDown;
 protected Object imageInv;

  public TrendDecodeFunction() {
  }
 
  public Object execute(Object arguments)  {
	if (arguments==null)
	  return new EmptyValue(" --");
	Object arg= ((Object[])arguments)[0];
	if (arg instanceof EmptyValue) return arg;
	if (arg==null) return new EmptyValue(" --");
	String trend= (String)arg;
	ImageIcon temp;
	if (trend.equals("+")) {
	  if (imageUp==null) {
	    temp = getApplication().getImage("trendUp"); 
	    // When loading is not complete, imageUp stays null and this call returns null.
	    if (temp.getImageLoadStatus()==MediaTracker.COMPLETE)
	      imageUp= temp;
	      return imageUp;
	  }
	  return imageUp;
	}
	else if (trend.equals("-")) {
	  if (imageDown==null) {
	    temp = getApplication().getImage("trendDown");
	    if (temp.getImageLoadStatus()==MediaTracker.COMPLETE)
	      imageDown= temp;
		return imageDown;
	  }
	  return imageDown;
	}  
	else if (trend.equals("=") || trend.equals("0")) {
	  if (imageInv==null) {
		temp = getApplication().getImage("trendInv");
		if (temp.getImageLoadStatus()==MediaTracker.COMPLETE) {
		  imageInv= temp;
		}
	  }
	  return imageInv;  
	}
	return new EmptyValue(" --");
  }
}
