/*
 * Combo box drawn by RoundComboBoxUI with an outline color and a RoundComboBoxRender renderer.
 * Every constructor ends in init, which installs the renderer and a fresh UI carrying the current
 * color. Changing the color reruns init and so replaces any custom renderer with a default one.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.RoundComboBoxUI;

import java.awt.Color;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class RoundComboBox extends JComboBox {

	private Color outlineBackground;
	public RoundComboBox(Object[] items, Color outlineBg) {
		super(items);
		this.outlineBackground = outlineBg;
		init(new RoundComboBoxRender());
	}
	public RoundComboBox(Vector<?> items, Color outlineBg) {
		super(items);
		this.outlineBackground = outlineBg;
		init(new RoundComboBoxRender());
	}
	public RoundComboBox(Color outlineBg) {
		super();
		this.outlineBackground = outlineBg;
		init(new RoundComboBoxRender());
	}
	public RoundComboBox(Object[] items, Color outlineBg,RoundComboBoxRender  render) {
		super(items);
		this.outlineBackground = outlineBg;
		init(render);
	}
	public RoundComboBox(Color outlineBg,RoundComboBoxRender render) {
		super();
		this.outlineBackground = outlineBg;
		init(render);
	}

	private void init(RoundComboBoxRender render) {
		setRenderer(render);
		RoundComboBoxUI ui = new RoundComboBoxUI();
		ui.setOutBackgroung(this.outlineBackground);
		// Goes through the override below, which keeps only top and bottom insets, here all zero.
		setBorder(BorderFactory.createEmptyBorder());
		setUI(ui);
	}
	public Color getOutlineBackground() {
		return outlineBackground;
	}
	public void setOutlineBackground(Color outlineBackground) {
		this.outlineBackground = outlineBackground;
		init(new RoundComboBoxRender());
	}
	public void setBorder(Border border) {
		// Any border that is not an EmptyBorder, including null, is ignored and the previous one
		// stays.
		if (border instanceof EmptyBorder){
			Insets insets = ((EmptyBorder) border).getBorderInsets();
			super.setBorder(BorderFactory.createEmptyBorder(insets.top,0,insets.bottom,0));
		}
	}
	
	/**
	 * Like setBorder but forces a 5-pixel left inset, e.g. an empty border 3,4,3,4 becomes
	 * 3,5,3,0.
	 */
	public void setBorderEditableCombo(Border border) {
		if (border instanceof EmptyBorder){
			Insets insets = ((EmptyBorder) border).getBorderInsets();
			super.setBorder(BorderFactory.createEmptyBorder(insets.top,5,insets.bottom,0));
		}
	}
}
