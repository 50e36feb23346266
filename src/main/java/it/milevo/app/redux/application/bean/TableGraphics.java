/*
 * Holds the colours and fonts used to paint a table: normal and odd-row cell background and
 * foreground, header background, middle header background, header foreground, and cell and header
 * fonts. Colours can be set from Color objects or from decimal RGB strings, and null arguments are
 * ignored so they never clear a value already set. The odd-row colours fall back to the normal
 * cell colours when they are unset. clone rebuilds every colour and font as a new object.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;
import java.awt.Font;

public class TableGraphics implements Cloneable{
	protected Color CBG;
	protected Color OddBG;
	protected Color CFG;
	protected Color OddFG;
	protected Color HBG;
	protected Color middleHBG;
	protected Color HFG;
	protected Font cFont;
	protected Font hFont;
	/**
	 * Style passed to every Font built from a name and size; 0 is Font.PLAIN.
	 */
	protected final int STYLE = 0;
	
	/**
	 * The string is parsed as a decimal integer RGB value: "16711680" is 0xFF0000, which gives
	 * red, and text that is not a number throws NumberFormatException.
	 */
	public void setCBG(String cbg){
		if(cbg!=null)
			CBG = new Color(Integer.parseInt(cbg));
	}
	
	public void setOddBG(String oddbg){		
		if(oddbg!=null)
			OddBG = new Color(Integer.parseInt(oddbg));
	}
	
	public void setCFG(String cfg){
		if(cfg!=null)
			CFG = new Color(Integer.parseInt(cfg));
	}
	
	public void setOddFG(String oddfg){
		if(oddfg!=null)
			OddFG = new Color(Integer.parseInt(oddfg));
	}
	
	public void setHBG(String hbg){
		if(hbg!=null)
			HBG = new Color(Integer.parseInt(hbg));
	}
	
	public void setMiddleHBG(String middleHbg){
		if(middleHbg!=null)
			middleHBG = new Color(Integer.parseInt(middleHbg));
	}
	
	public void setHFG(String hfg){
		if(hfg!=null)
			HFG = new Color(Integer.parseInt(hfg));
	}
	
	/**
	 * Null is ignored here, so once a colour is set it cannot be cleared through these setters.
	 */
	public void setCBG(Color cbg){
		if(cbg!=null)
			CBG = cbg;
	}
	
	public void setOddBG(Color oddbg){		
		if(oddbg!=null)
			OddBG = oddbg;
	}
	
	public void setCFG(Color cfg){
		if(cfg!=null)
			CFG = cfg;
	}
	
	public void setOddFG(Color oddfg){
		if(oddfg!=null)
			OddFG = oddfg;
	}
	
	public void setHBG(Color hbg){
		if(hbg!=null)
			HBG = hbg;
	}
	
	public void setMiddleHBG(Color middleHbg){
		if(middleHbg!=null)
			middleHBG = middleHbg;
	}
	
	public void setHFG(Color hfg){
		if(hfg!=null)
			HFG = hfg;
	}
	
	public Color getCBG(){
		return CBG;
	}
	
	/**
	 * When no odd-row background is set, the cell background is returned and stored, so later
	 * changes to CBG no longer reach it; if CBG is also null the setter ignores it and the field
	 * stays null.
	 */
	public Color getOddBG(){
		if(OddBG!=null)return OddBG;
		Color oddBg = getCBG();
		setOddBG(oddBg);
		return oddBg;
	}
	
	public Color getOddFG(){
		if(OddFG!=null)return OddFG;
		Color oddfg = getCFG();
		setOddFG(oddfg);
		return oddfg;
	}
	
	public Color getCFG(){
		return CFG;
	}
	
	public Color getHBG(){
		return HBG;
	}
	
	public Color getMiddleHBG(){
		return middleHBG;
	}
	
	public Color getHFG(){
		return HFG;
	}
	/**
	 * The font is built only when both name and size are given; size is parsed as a decimal
	 * integer.
	 */
	public void setCFont(String name, String size){
		if(name!=null && size!=null)cFont = new Font(name,STYLE, Integer.parseInt(size));
	}
	public void setHFont(String name, String size){
		if(name!=null && size!=null)hFont = new Font(name,STYLE, Integer.parseInt(size));
	}
	
	/**
	 * Unlike the colour setters, these accept null and clear the font.
	 */
	public void setCFont(Font f){
		cFont = f;
	}
	public void setHFont(Font f){
		hFont = f;
	}	
	
	public Font getCFont(){
		return cFont;
	}
	public Font getHFont(){
		return hFont;
	}
	
	/**
	 * Colours are rebuilt from getRGB through the one-argument Color constructor, which makes them
	 * opaque, and fonts are rebuilt from name and size only, so any font style or other font
	 * attributes are not copied.
	 */
	public Object clone(){
		TableGraphics tg = new TableGraphics();
		tg.setCBG(CBG==null ? null : new Color(CBG.getRGB()));
		tg.setOddBG(OddBG==null ? null : new Color(OddBG.getRGB()));
		tg.setCFG(CFG==null ? null : new Color(CFG.getRGB()));
		tg.setOddFG(OddFG==null ? null : new Color(OddFG.getRGB()));
		tg.setHBG(HBG==null ? null : new Color(HBG.getRGB()));
		tg.setMiddleHBG(middleHBG==null ? null : new Color(middleHBG.getRGB()));
		tg.setHFG(HFG==null ? null : new Color(HFG.getRGB()));
		if(cFont!=null)tg.setCFont(cFont.getName(), ""+cFont.getSize());
		if(hFont!=null)tg.setHFont(hFont.getName(), ""+hFont.getSize());
		return tg;
	}
	
	/**
	 * Goes through getOddBG and getOddFG, so printing can store the fallback odd-row colours in
	 * this object.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("TableGraphics :\n");
		sb.append("CBG = "+getCBG()+"\n");
		sb.append("OddBG = "+getOddBG()+"\n");
		sb.append("CFG = "+getCFG()+"\n");
		sb.append("OddFG = "+getOddFG()+"\n");
		sb.append("HBG = "+getHBG()+"\n");
		sb.append("middleHBG = "+getMiddleHBG()+"\n");
		sb.append("HFG = "+getHFG()+"\n");
		sb.append("CFont = "+getCFont()+"\n");
		sb.append("HFont = "+getHFont()+"\n");
		
		return sb.toString();
	}
}
