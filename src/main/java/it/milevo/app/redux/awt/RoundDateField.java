/*
 * Date input field painted by a RoundTextFieldUI delegate, with a coloured outer border and 5
 * pixels of empty padding on the left and right. Each constructor stores the colour before it
 * calls init, because init reads that field to configure a freshly created delegate.
 * setOutBorderColor runs init again, so it replaces the delegate.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.RoundTextFieldUI;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class RoundDateField extends DateField {

	/**
	 * The field is public, but assigning it directly changes nothing on screen; only init passes
	 * it to the delegate.
	 */
	public Color outBorderColor = Color.black;					  								// Colore bordo attorno alla TextField
	
	public RoundDateField( DateFormat formatter, int size, String acceptableChars, Color outborderColor) {
		super(formatter,size,acceptableChars);
		this.outBorderColor = outborderColor;
		init();
	}	
	
	public RoundDateField( DateFormat formatter,int size, String acceptableChars, String stringFormat, Color outborderColor) {
		super(formatter,size,acceptableChars,stringFormat);
		this.outBorderColor = outborderColor;
		init();
	}	

	public RoundDateField( DateFormat formatter,int size, Date date, String acceptableChars, Color outborderColor) {
		super(formatter,size,date,acceptableChars);
		this.outBorderColor = outborderColor;
		init();
	}
	
	public RoundDateField( DateFormat formatter,int size, Date date, String acceptableChars, String stringFormat, Color outborderColor) {
		super(formatter,size,date,acceptableChars,stringFormat);
		this.outBorderColor = outborderColor;
		init();
	}
	
	private void init() {
		RoundTextFieldUI numberFieldUI = (RoundTextFieldUI)RoundTextFieldUI.createUI(this);
		numberFieldUI.setOutBorderColor(outBorderColor);
		setUI(numberFieldUI);
		setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}
	
	public void setOutBorderColor(Color outBorderColor) {
		this.outBorderColor=outBorderColor;
		init();
	}
	
	/**
	 * Only EmptyBorder instances get through; any other border, and null, is silently dropped.
	 */
	public void setBorder(Border border) {
		if (border instanceof EmptyBorder) super.setBorder(border);
	}
}
