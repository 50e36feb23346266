/*
 * Rounded variant of NumberFieldSpecialized, which also takes a NumberTransformerI. It is set up
 * like the plain rounded number field, but the delegate setup is written out in the constructor
 * and again in setOutBorderColor.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.RoundTextFieldUI;
import it.milevo.app.redux.util.NumberTransformerI;

import java.awt.Color;
import java.text.NumberFormat;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.TextUI;

public class RoundNumberFieldSpecialized  extends NumberFieldSpecialized {
	
	public Color outBorderColor = Color.black;					  						// Colore bordo attorno alla TextField
	public boolean roundRight = false;
	
	public RoundNumberFieldSpecialized( NumberFormat formatter, int size,Number n, String acceptableChars, NumberTransformerI numberTransformer, Color outborderColor, boolean roundRight) {
		super(formatter,size,n,acceptableChars,numberTransformer);
		this.outBorderColor = outborderColor;
		this.roundRight = roundRight;
		// Colour and roundRight are set on the new delegate before setUI, so it already holds them
		// when it is installed.
		RoundTextFieldUI numberFieldUI = (RoundTextFieldUI)RoundTextFieldUI.createUI(this);
		numberFieldUI.setOutBorderColor(outBorderColor);
		numberFieldUI.setRoundRight(roundRight);
		setUI(numberFieldUI);
		setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}

	public void setBorder(Border border) {
		if (border instanceof EmptyBorder) super.setBorder(border);
	}
	
	public Color getOutBorderColor() {
		return outBorderColor;
	}

	/**
	 * Builds a fresh delegate that carries the current roundRight. The empty padding border set by
	 * the constructor stays on the component, so it is not applied again here.
	 */
	public void setOutBorderColor(Color outBorderColor) {
		this.outBorderColor = outBorderColor;
		RoundTextFieldUI numberFieldUI = (RoundTextFieldUI)RoundTextFieldUI.createUI(this);
		numberFieldUI.setOutBorderColor(outBorderColor);
		numberFieldUI.setRoundRight(roundRight);
		setUI(numberFieldUI);
	}
	public boolean isRoundRight() {
		return this.roundRight;
	}

	/**
	 * Changes the existing delegate only when it is a RoundTextFieldUI; otherwise only the field
	 * is updated.
	 */
	public void setRoundRight(boolean roundRight) {
		this.roundRight = roundRight;
		TextUI ui = this.getUI();
		if (ui instanceof RoundTextFieldUI) 
			((RoundTextFieldUI)this.getUI()).setRoundRight(roundRight);
	}
}
