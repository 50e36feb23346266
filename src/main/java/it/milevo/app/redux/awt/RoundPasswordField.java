/*
 * Password field painted by a RoundPasswordFieldUI with a coloured outer border and 5 pixels of
 * empty padding at the left and right; the colour is fixed at construction because there is no
 * setter.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.RoundPasswordFieldUI;

import java.awt.Color;

import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;


public class RoundPasswordField extends JPasswordField {

	private Color outBorderColor; 					  // Colore bordo attorno alla TextField
	
	public RoundPasswordField( Color outborderColor) {
		super();
		this.outBorderColor = outborderColor;
		init();
	}	 

	
	private void init() {
		RoundPasswordFieldUI textFieldUI = (RoundPasswordFieldUI)RoundPasswordFieldUI.createUI(this);
		textFieldUI.setOutBorderColor(outBorderColor);
		this.setUI(textFieldUI);
		this.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}
		
	/**
	 * Borders that are not EmptyBorder, null included, are ignored.
	 */
	public void setBorder(Border border) {
		if (border instanceof EmptyBorder) super.setBorder(border);
	}

		 
}
