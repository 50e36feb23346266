/*
 * Holds display settings for a book table: bid, ask and empty-cell colours, bid and ask fonts,
 * five row colours, boolean display flags, a vertical row count and a template name. Cell and
 * header colours and fonts come from the parent TableGraphics. The String setters turn text from
 * stored settings into objects, and the Color setters ignore null. clone builds a fully separate
 * copy, and toString writes the settings out as text.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;
import java.awt.Font;

public class BookTableGraphic extends TableGraphics{
	/**
	 * Template name used until setTemplateNane is called.
	 */
	public static final String DEFAULT_NAME = "Default";
	boolean liveOrdersFlag = false;
	boolean pexOrdersFlag = false;
	boolean dimension = true;
	boolean color = false;
	boolean heavyQuantity = true;
	boolean heavyQuantityRelative = true;
	boolean contractColor = true;
	boolean verticalColomnColor = true;
	boolean vLastPrice = true;
	boolean vMaxMin = true;
	boolean vLevelColor = true;
	boolean vIntestaz = true;

	protected Color bidBG;
	protected Color askBG;
	protected Color bidFG;
	protected Color askFG;
	protected Color emptyBg = Color.white;

	protected Font askFont;
	protected Font bidFont;

	/**
	 * Five slots; clone and toString read them by index.
	 */
	protected Color[] rowColors = new Color[5];

	protected String templateName = DEFAULT_NAME;

	/**
	 * Default vertical row count. setVerticalRowsNum applies no range check.
	 */
	protected int verticalRowsNum=20;

	public BookTableGraphic(){
		super();
	}

	public void setTemplateNane(String name){
		this.templateName = name;
	}
	public String getTemplateName(){
		return templateName;
	}

	public void setBidBG(String b){
		if (b != null){
			// The text is parsed as a decimal int of packed RGB, e.g. "16711680" becomes
			// (255,0,0). Non-numeric text throws NumberFormatException.
			bidBG = new Color( Integer.parseInt(b));
		}

	}
	public void setAskBG(String a){
		if (a != null){
			askBG = new Color( Integer.parseInt(a));
		}	}

	public void setBidFG(String b){
		if (b != null){
			bidFG = new Color( Integer.parseInt(b));
		}	}

	public void setAskFG(String a){
		if (a != null){
			askFG = new Color( Integer.parseInt(a));
		}	}

	/**
	 * A null colour leaves the old value. clone depends on this: a null source field leaves the
	 * copy's default.
	 */
	public void setBidBG(Color b){
		if (b != null){
			bidBG = b;
		}	}

	public void setAskBG(Color a){
		if (a != null){
			askBG = a;
		}		}

	public void setBidFG(Color b){
		if (b != null){
			bidFG = b;
		}		}

	public void setAskFG(Color a){
		if (a != null){
			askFG = a;
		}		}

	public void setEmptyBg(Color a) {
		if (a != null){
			emptyBg = a;
		}
	}
	/**
	 * emptyBg starts white and no setter accepts null, so it never becomes null through these
	 * methods.
	 */
	public void setEmptyBg(String a) {
		if (a != null){
			emptyBg = new Color( Integer.parseInt(a));
		}
	}




	/**
	 * The array is stored without a copy and null is accepted; clone then skips row colours.
	 */
	public void setRowColors(Color[] colors){
		rowColors = colors;
	}
	public void setColorFlag(boolean flag){
		color = flag;
	}

	public void setDimensionFlag(boolean flag){
		dimension = flag;
	}

	public void setHeavyQuantity(boolean flag){
		heavyQuantity = flag;
	}
	public void setHeavyQuantityRelative(boolean flag){
		heavyQuantityRelative = flag;
	}
	public void setContractColor(boolean flag){
		contractColor = flag;
	}

	public void setVerticalColomnColor(boolean flag){
		verticalColomnColor = flag;
	}
	public void setVerticalRowsNum(int num){
		verticalRowsNum = num;
	}
	public void setVLastPrice(boolean param){
		vLastPrice = param;
	}
	public void setVMaxMin(boolean param){
		vMaxMin = param;
	}
	public void setVLevelColor(boolean param){
		vLevelColor = param;

	}

	public void setLiveOrdersFlag(boolean flag){
		liveOrdersFlag = flag;
	}
	public void setPexOrdersFlag(boolean flag){
		pexOrdersFlag = flag;
	}


	public Color getBidBG(){
		return bidBG;
	}

	public Color getAskBG(){
		return askBG;
	}

	public Color getBidFG(){
		return bidFG;
	}

	public Color getAskFG(){
		return askFG;
	}

	public Color getEmptyBg() {
		return emptyBg;
	}



	/**
	 * Style is always PLAIN and size is parsed as whole points; if either argument is null,
	 * nothing changes.
	 */
	public void setBidFont(String name, String size){
		if (name != null && size != null){
			bidFont = new Font(name, Font.PLAIN,Integer.parseInt(size));
		}

	}
	public void setAskFont(String name, String size){
		if (name != null && size != null){
			askFont = new Font(name, Font.PLAIN,Integer.parseInt(size));
		}

	}

	/**
	 * Unlike the String version, null is stored here and clears the font.
	 */
	public void setBidFont(Font f){
		bidFont = f;

	}
	public void setAskFont(Font f){
		askFont = f;
	}

	public Font getBidFont(){
		return bidFont;
	}
	public Font getAskFont(){
		return askFont;
	}


	/**
	 * Returns the stored array itself, so changes to its entries affect this object.
	 */
	public Color[] getRowColors(){
		return rowColors;
	}

	public boolean getColorFlag(){
		return color;
	}
	public boolean getDimensionFlag(){
		return dimension;
	}

	public boolean getHeavyQuantity(){
		return heavyQuantity;
	}
	public boolean getHeavyQuantityRelative(){
		return heavyQuantityRelative;
	}
	public boolean getContractColor(){
		return contractColor;
	}
	public boolean getVerticalColomnColor(){
		return verticalColomnColor;
	}
	public int getVerticalRowsNum(){
		return verticalRowsNum;
	}

	public boolean getVLastPrice(){
		return vLastPrice;
	}
	public boolean getVMaxMin(){
		return vMaxMin;
	}

	public boolean getVLevelColor(){
		return vLevelColor;
	}

	public boolean getLiveOrdersFlag(){
		return liveOrdersFlag;
	}

	public boolean getPexOrdersFlag(){
		return pexOrdersFlag;
	}

	public boolean isVIntestaz() {
		return vIntestaz;
	}
	public void setVIntestaz(boolean intestaz) {
		this.vIntestaz = intestaz;
	}



	public Object clone(){
		BookTableGraphic tg = new BookTableGraphic();
		// Each Color is rebuilt from getRGB, so the copy shares no objects. Color(int) ignores the
		// alpha bits, so copies are opaque.
		tg.setCBG(CBG == null ? null : new Color(CBG.getRGB()));
		tg.setCFG(CFG == null ? null : new Color(CFG.getRGB()));
		tg.setHBG(HBG == null ? null : new Color(HBG.getRGB()));
		tg.setHFG(HFG == null ? null : new Color(HFG.getRGB()));

		tg.setBidBG(bidBG == null ? null : new Color(bidBG.getRGB()));
		tg.setBidFG(bidFG == null ? null : new Color(bidFG.getRGB()));
		tg.setAskBG(askBG == null ? null : new Color(askBG.getRGB()));
		tg.setAskFG(askFG == null ? null : new Color(askFG.getRGB()));
		tg.setEmptyBg(emptyBg == null ? null : new Color(emptyBg.getRGB()));

		Color[] rc = getRowColors();
		if (rc != null){
			// Exactly entries 0 to 4 are copied; an array shorter than five would throw
			// ArrayIndexOutOfBoundsException.
			tg.setRowColors(new Color[]{rc[0] == null ? null : new Color(rc[0].getRGB()),
									rc[1] == null ? null : new Color(rc[1].getRGB()),
									rc[2] == null ? null : new Color(rc[2].getRGB()),
									rc[3] == null ? null : new Color(rc[3].getRGB()),
									rc[4] == null ? null : new Color(rc[4].getRGB())});
		}

		// All flags and the template name are copied.
		tg.setTemplateNane(templateName);
		tg.setHeavyQuantityRelative(heavyQuantityRelative);
		tg.setContractColor(contractColor);
		tg.setVLevelColor(vLevelColor);
		tg.setVIntestaz(vIntestaz);
		tg.setVerticalRowsNum(verticalRowsNum);

		tg.setColorFlag(color);
		tg.setDimensionFlag(dimension);
		tg.setHeavyQuantity(heavyQuantity);
		tg.setVerticalColomnColor(verticalColomnColor);
		tg.setVLastPrice(vLastPrice);
		tg.setVMaxMin(vMaxMin);
		tg.setLiveOrdersFlag(liveOrdersFlag);
		tg.setPexOrdersFlag(pexOrdersFlag);
		if (cFont != null){
			// Inherited fonts are passed only as name and size text, while ask and bid fonts below
			// also keep their style.
			tg.setCFont(cFont.getName(),""+ cFont.getSize());
		}
		if (hFont != null){
			tg.setHFont(hFont.getName(),""+ hFont.getSize());
		}
		if (askFont != null){
			tg.setAskFont(new Font(askFont.getName(),askFont.getStyle(), askFont.getSize()));
		}
		if (bidFont != null){
			tg.setBidFont(new Font(bidFont.getName(),bidFont.getStyle(), bidFont.getSize()));
		}

		return tg;
	}


	/**
	 * Own colours are written as packed RGB ints, while inherited values use their own toString.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("TableGraphics :\n");
		sb.append("CBG = "+getCBG()+"\n");
		sb.append("CFG = "+getCFG()+"\n");
		sb.append("HBG = "+getHBG()+"\n");
		sb.append("HFG = "+getHFG()+"\n");
		sb.append("bidB = "+(bidBG != null ? ""+bidBG.getRGB() : "null ")+"\n");
		sb.append("askBG = "+(askBG != null ? ""+askBG.getRGB() : "null")+"\n");
		sb.append("bidFG = "+(bidFG != null ? ""+bidFG.getRGB() : "null")+"\n");
		sb.append("askFG = "+(askFG != null ? ""+askFG.getRGB() : "null")+"\n");
		sb.append("emptyBg = "+emptyBg.getRGB()+"\n");
		Color[] rc =  getRowColors();
		StringBuffer sb0 = null;
		// Only the first entry is checked before all entries are joined with "|", e.g. three
		// colours print as a|b|c.
		if (rc != null && rc[0] != null){
			sb0 = new StringBuffer();
			for(int i=0;i<rc.length;i++){
				sb0.append(rc[i].getRGB());
				if (i!=rc.length-1){
					sb0.append("|");
				}
			}
		}
		sb.append("RowColors = "+(sb0 != null ? sb0.toString() : "null")+"\n");
		sb.append("verticalRowsNum = "+verticalRowsNum+"\n");
		sb.append("ColorFlag = "+color+"\n");
		sb.append("DimensionFlag = "+dimension+"\n");
		sb.append("HeavyQuantity = "+heavyQuantity+"\n");
		sb.append("tVerticalColomnColor = "+verticalColomnColor+"\n");
		sb.append("LiveOrdersFlag = "+liveOrdersFlag+"\n");
		sb.append("PexOrdersFlag = "+pexOrdersFlag+"\n");
		sb.append("CFont = "+getCFont()+"\n");
		sb.append("HFont = "+getHFont()+"\n");

		if (askFont != null ){
			sb.append("askFont = "+askFont.getSize()+"\n");
		}else{
			sb.append("askFont = null");
		}

		if (bidFont != null ){
			sb.append("bidFont = "+bidFont.getSize()+"\n");
		}else{
			sb.append("bidFont = null");
		}
		if (cFont != null ){
			sb.append("cFont = "+cFont.getSize()+"\n");
		}else{
			sb.append("cFont = null");
		}
		if (hFont != null ){
			sb.append("hFont = "+hFont.getSize()+"\n");
		}else{
			sb.append("hFont = null");
		}
		return sb.toString();
	}
}
