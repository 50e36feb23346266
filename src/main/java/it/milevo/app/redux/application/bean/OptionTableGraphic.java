/*
 * Adds two foreground colours, inMoneyFG and outMoneyFG, to the inherited table colours and fonts.
 * Each can be set from decimal RGB text or from a Color, and clone builds a copy of all of them.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;

public class OptionTableGraphic extends TableGraphics {
	protected Color inMoneyFG;
	protected Color outMoneyFG;

	public OptionTableGraphic() {
	}

	/**
	 * Parses decimal text such as 16711680 into an opaque colour with red 255, green 0 and blue 0.
	 * Non-numeric text throws NumberFormatException, and null keeps the current colour.
	 */
	public void setInMoneyFG(String color) {
		if (color != null) {
			inMoneyFG = new Color(Integer.parseInt(color));
		}
	}

	public void setOutMoneyFG(String color) {
		if (color != null) {
			outMoneyFG = new Color(Integer.parseInt(color));
		}
	}

	public void setInMoneyFG(Color color) {
		inMoneyFG = color;
	}

	public void setOutMoneyFG(Color color) {
		outMoneyFG = color;
	}

	public Color getInMoneyFG() {
		return inMoneyFG;
	}

	public Color getOutMoneyFG() {
		return outMoneyFG;
	}
	
	/**
	 * new Color(getRGB()) keeps only the red, green and blue bits, so every copied colour is
	 * opaque.
	 */
	public Object clone() {
		OptionTableGraphic copy = new OptionTableGraphic();
		copy.setCBG(CBG == null? null : new Color(CBG.getRGB()));
		copy.setOddBG(OddBG == null? null : new Color(OddBG.getRGB()));
		copy.setCFG(CFG == null? null : new Color(CFG.getRGB()));
		copy.setHBG(HBG == null? null : new Color(HBG.getRGB()));
		copy.setMiddleHBG(middleHBG == null? null : new Color(middleHBG.getRGB()));
		copy.setHFG(HFG == null? null : new Color(HFG.getRGB()));
		if (cFont != null) {
			copy.setCFont(cFont.getName(), cFont.getSize() + "");
		}
		if (hFont != null) {
			copy.setHFont(hFont.getName(), hFont.getSize() + "");
		}
		// The conditional has type Color, so setInMoneyFG(Color) is chosen and a null colour is
		// copied as null rather than ignored.
		copy.setInMoneyFG(inMoneyFG == null? null : new Color(inMoneyFG.getRGB()));
		copy.setOutMoneyFG(outMoneyFG == null? null : new Color(outMoneyFG.getRGB()));
		return copy;
	}
}
