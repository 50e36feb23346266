/*
 * Extends TableGraphics with two extra colors, todayBG and todayFG. Each can be set from a decimal
 * integer string or from a Color. clone copies these two colors along with the inherited colors
 * and fonts.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;

public class DatiMacroTableGraphic extends TableGraphics {

	protected Color todayBG;
	protected Color todayFG;
	
	/**
	 * The string is parsed with Integer.parseInt, so non-numeric text throws
	 * NumberFormatException. Color(int) uses the low 24 bits as RGB and makes the color opaque. A
	 * null argument leaves the current color unchanged; the same rules apply to setTodayFG.
	 */
	public void setTodayBG(String todayC) {
		if( todayC != null ) 
			this.todayBG = new Color( Integer.parseInt( todayC ) );
	}
	
	public void setTodayBG(Color todayC) {
		if( todayC != null ) 
			this.todayBG = todayC;
	}
	
	public Color getTodayBG() {
		return this.todayBG;
	}

	public void setTodayFG( String todayC ) {
		if( todayC != null ) 
			this.todayFG = new Color( Integer.parseInt( todayC ) );
	}
	
	public void setTodayFG( Color todayC ) {
		if( todayC != null ) 
			this.todayFG = todayC;
	}
	
	public Color getTodayFG() {
		return this.todayFG;
	}

	/**
	 * Builds a new instance instead of calling super.clone. Each color is rebuilt from getRGB, so
	 * the copy shares no Color objects with this one, and null colors stay null. Fonts are
	 * re-created from their name and size.
	 */
	public Object clone() {
		DatiMacroTableGraphic tg = new DatiMacroTableGraphic();
		tg.setCBG( this.CBG == null ? null : new Color( this.CBG.getRGB() ) );
		tg.setOddBG( this.OddBG == null ? null : new Color( this.OddBG.getRGB() ) );
		tg.setCFG( this.CFG == null ? null : new Color( this.CFG.getRGB() ) );
		tg.setOddFG( this.OddFG == null ? null : new Color( this.OddFG.getRGB() ) );
		tg.setHBG( this.HBG == null ? null : new Color( this.HBG.getRGB() ) );
		tg.setMiddleHBG( this.middleHBG == null ? null : new Color( this.middleHBG.getRGB() ) );
		tg.setHFG( this.HFG == null ? null : new Color( this.HFG.getRGB() ) );
		if( this.cFont != null ) 
			tg.setCFont( this.cFont.getName(), "" + this.cFont.getSize() );
		if( this.hFont != null ) 
			tg.setHFont( this.hFont.getName(), "" + this.hFont.getSize() );
		tg.setTodayBG( this.todayBG == null ? null : new Color( this.todayBG.getRGB() ) );
		tg.setTodayFG( this.todayFG == null ? null : new Color( this.todayFG.getRGB() ) );
		return tg;
	}

}
