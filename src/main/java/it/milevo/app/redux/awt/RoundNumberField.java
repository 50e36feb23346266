/*
 * Number input field with the same rounded delegate as the date field, plus a roundRight flag that
 * is passed to the delegate. init builds a new delegate from both fields, so the constructors must
 * set them first. setOutBorderColor, which reruns init, keeps the current roundRight.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.RoundTextFieldUI;

import java.awt.Color;
import java.text.NumberFormat;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.TextUI;

public class RoundNumberField extends NumberField {

	public Color outBorderColor = Color.black;					  						// Colore bordo attorno alla TextField
	public boolean roundRight = false;
	
	
	public RoundNumberField( NumberFormat formatter,int size, String acceptableChars, Color outborderColor, boolean roundRight) {
		super(formatter,size,acceptableChars);
		this.outBorderColor = outborderColor;
		this.roundRight = roundRight;
		init();
	}
	
	
	public RoundNumberField( NumberFormat formatter,int size,  Number number, String acceptableChars, Color outborderColor, boolean roundRight) {
		super(formatter,size,number,acceptableChars);
		this.outBorderColor = outborderColor;
		this.roundRight = roundRight;
		init();
	}	

	
	private void init() {
		RoundTextFieldUI numberFieldUI = (RoundTextFieldUI)RoundTextFieldUI.createUI(this);
		numberFieldUI.setOutBorderColor(outBorderColor);
		numberFieldUI.setRoundRight(roundRight);
		setUI(numberFieldUI);
		setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}

	/**
	 * Rejects every border that is not an EmptyBorder, null included.
	 */
	public void setBorder(Border border) {
		if (border instanceof EmptyBorder) super.setBorder(border);
	}

	public boolean isRoundRight() {
		return this.roundRight;
	}

	/**
	 * Updates the installed delegate in place instead of rebuilding it. If the UI has been
	 * replaced by another type, only the field changes, and the next init applies it.
	 */
	public void setRoundRight(boolean roundRight) {
		this.roundRight = roundRight;
		TextUI ui = this.getUI();
		if (ui instanceof RoundTextFieldUI) 
			((RoundTextFieldUI)this.getUI()).setRoundRight(roundRight);
	}
	
	public void setOutBorderColor( Color outBorderColor) { 
		this.outBorderColor=outBorderColor;
		init();
	}
}
