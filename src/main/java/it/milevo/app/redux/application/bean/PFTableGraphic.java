/*
 * Extends TableGraphics with background colors for short and long rows, settable as Color objects
 * or as decimal integer strings, and copied by clone.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;

public class PFTableGraphic extends TableGraphics {

	protected Color shortBG;
	protected Color longBG;

	public PFTableGraphic() {
		super();
	}

	public void setShortBG(String shortC) {
		// Null keeps the current color; otherwise the text is a decimal RGB integer, e.g. "255"
		// gives (0,0,255), and non-numeric text throws NumberFormatException.
		if (shortC != null)
			this.shortBG = new Color(Integer.parseInt(shortC));
	}

	public void setLongBG(String longC) {
		if (longC != null)
			this.longBG = new Color(Integer.parseInt(longC));
	}

	public void setShortBG(Color shortC) {
		this.shortBG = shortC;
	}

	public void setLongBG(Color longC) {
		this.longBG = longC;
	}

	public Color getShortBG() {
		return this.shortBG;
	}

	public Color getLongBG() {
		return this.longBG;
	}

	public Object clone() {
		// Each color is rebuilt from getRGB and each font from its name and size.
		PFTableGraphic tg = new PFTableGraphic();
		tg.setCBG(CBG == null ? null : new Color(CBG.getRGB()));
		tg.setOddBG(OddBG == null ? null : new Color(OddBG.getRGB()));
		tg.setCFG(CFG == null ? null : new Color(CFG.getRGB()));
		tg.setHBG(HBG == null ? null : new Color(HBG.getRGB()));
		tg.setMiddleHBG(middleHBG == null ? null : new Color(middleHBG.getRGB()));
		tg.setHFG(HFG == null ? null : new Color(HFG.getRGB()));
		if (cFont != null) {
			tg.setCFont(cFont.getName(), "" + cFont.getSize());
		}
		if (hFont != null) {
			tg.setHFont(hFont.getName(), "" + hFont.getSize());
		}
		// The conditional has type Color, so a null goes to the Color overload and clears the
		// field instead of being skipped as in the String overload.
		tg.setShortBG(shortBG == null ? null : new Color(shortBG.getRGB()));
		tg.setLongBG(longBG == null ? null : new Color(longBG.getRGB()));
		return tg;
	}

}
