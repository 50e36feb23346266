/*
 * Text field with the rounded outer-border look. Every constructor passes its text, columns or
 * document to JTextField, stores the colour and then runs init, which creates and installs a
 * RoundTextFieldUI and sets 5 pixels of side padding.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.RoundTextFieldUI;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.TextUI;
import javax.swing.text.Document;

public class RoundTextField extends JTextField {

	private Color outBorderColor; 					  // Colore bordo attorno alla TextField
	/**
	 * Only setRoundRight forwards this value to the delegate.
	 */
	private boolean roundRight = true;
	
	
	public RoundTextField( Color outborderColor) {
		super();
		this.outBorderColor = outborderColor;
		init();
	}	 

	
	public RoundTextField( String text, Color outborderColor) {
		super(text);
		this.outBorderColor = outborderColor;
		init();
	}	 
	
	public RoundTextField( int columns, Color outborderColor) {
		super(columns);
		this.outBorderColor = outborderColor;
		init();
	}	 

	
	public RoundTextField( String text, int columns, Color outborderColor) {
		super(text,columns);
		this.outBorderColor = outborderColor;
		init();
	}	
	
	public RoundTextField( Document doc, String text, int columns, Color outborderColor) {
		super(doc,text,columns);
		this.outBorderColor = outborderColor;
		init();
	}	
	
	
	private void init() {
		RoundTextFieldUI textFieldUI = (RoundTextFieldUI)RoundTextFieldUI.createUI(this);
		textFieldUI.setOutBorderColor(outBorderColor);
		this.setUI(textFieldUI);
		this.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}
	
	public boolean isRoundRight() {
		return this.roundRight;
	}

	/**
	 * Updates the current delegate in place; if another kind of UI is installed, only the field
	 * keeps the value.
	 */
	public void setRoundRight(boolean roundRight) {
		this.roundRight = roundRight;
		TextUI ui = this.getUI();
		if (ui instanceof RoundTextFieldUI) 
			((RoundTextFieldUI)this.getUI()).setRoundRight(roundRight);
	}
	
	/**
	 * Drops any border that is not an EmptyBorder, null included.
	 */
	public void setBorder(Border border) {
		if (border instanceof EmptyBorder) super.setBorder(border);
	}

	/**
	 * Reruns init, so a new delegate replaces the old one instead of the old one being updated.
	 */
	public void setOutBorderColor( Color outBorderColor) { 
		this.outBorderColor=outBorderColor;
		init();
	}
	

}
