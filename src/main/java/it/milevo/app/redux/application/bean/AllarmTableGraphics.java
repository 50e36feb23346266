/*
 * Adds two price colors, defaulting to 0xCC3300 and 0x009900, to the table graphics settings. Its
 * clone gives the copy its own Color and Font objects.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;

public class AllarmTableGraphics extends TableGraphics 
{
	protected Color maxPriceColor = Color.decode("0xCC3300");
	protected Color minPriceColor = Color.decode("0x009900");

	/**
	 * The string is parsed as a decimal RGB integer, not hex; for example, "13382400" gives
	 * 0xCC3300. A null string keeps the current color.
	 */
	public void setMaxPriceColor(String p)
	{
		if (p != null) 
			maxPriceColor = new Color(Integer.parseInt(p));
	}

	public void setMaxPriceColor(Color p)
   {
      if (p != null) 
         maxPriceColor = p ;
   }
	
	public void setMinPriceColor(String p)
	{
		if (p != null) 
		minPriceColor = new Color(Integer.parseInt(p));
	}

	public void setMinPriceColor(Color p)
   {
      if (p != null) 
         minPriceColor = p ;
   }

	public Color getMaxPriceColor() { return maxPriceColor; }
	public Color getMinPriceColor() { return minPriceColor; }

	public Object clone()
	{
		// After super.clone, the copy gets fresh Color objects built from each RGB value, so the
		// two instances never share a Color.
		AllarmTableGraphics tg = (AllarmTableGraphics) super.clone();
		tg.setCBG(CBG == null ? null : new Color(CBG.getRGB()));
		tg.setCFG(CFG == null ? null : new Color(CFG.getRGB()));
		tg.setHBG(HBG == null ? null : new Color(HBG.getRGB()));
		tg.setHFG(HFG == null ? null : new Color(HFG.getRGB()));
		tg.setMaxPriceColor(maxPriceColor == null ? null : new Color(maxPriceColor.getRGB()));
		tg.setMinPriceColor(minPriceColor == null ? null : new Color(minPriceColor.getRGB()));

		// I font vengono ricreati a partire da nome e dimensione
		if (cFont != null)
			tg.setCFont(cFont.getName(), "" + cFont.getSize());
		if (hFont != null)
			tg.setHFont(hFont.getName(), "" + hFont.getSize());

		return tg;
	}
}
