/*
 * Table graphics that add foreground colours for maximum and minimum values, settable from a Color
 * or from a numeric string, and copied along with the inherited colours and fonts by clone.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;

public class TickerMmTableGraphic extends TableGraphics {
    
    protected Color maxFG;
    protected Color minFG;

    /**
     * Integer.parseInt takes a decimal string; new Color(int) reads the low 24 bits as RGB, so
     * "16711680" (0xFF0000) gives opaque red, and a non-numeric string throws
     * NumberFormatException.
     */
    public void setMaxFG(String maxC) {
        if (maxC != null)
            maxFG = new Color(Integer.parseInt(maxC));
    }

    public void setMinFG(String minC) {
        if (minC != null)
            minFG = new Color(Integer.parseInt(minC));
    }

    public void setMaxFG(Color maxC) {
        this.maxFG = maxC;
    }

    public void setMinFG(Color minC) {
        this.minFG = minC;
    }

    public Color getMaxFG() {
        return maxFG;
    }

    public Color getMinFG() {
        return minFG;
    }

    /**
     * Each colour is rebuilt from getRGB through the int constructor, which makes it opaque; fonts
     * are re-created from name and size, the size passed as a string.
     */
    @Override
    public Object clone() {
        TickerMmTableGraphic tg = new TickerMmTableGraphic();
        tg.setCBG(CBG == null ? null : new Color(CBG.getRGB()));
        tg.setOddBG(OddBG == null ? null : new Color(OddBG.getRGB()));
        tg.setCFG(CFG == null ? null : new Color(CFG.getRGB()));
        tg.setHBG(HBG == null ? null : new Color(HBG.getRGB()));
        tg.setMiddleHBG(middleHBG == null ? null : new Color(middleHBG.getRGB()));
        tg.setHFG(HFG == null ? null : new Color(HFG.getRGB()));
        if (cFont != null)
            tg.setCFont(cFont.getName(), "" + cFont.getSize());
        if (hFont != null)
            tg.setHFont(hFont.getName(), "" + hFont.getSize());
        
        tg.setMaxFG(maxFG == null ? null : new Color(maxFG.getRGB()));
        tg.setMinFG(minFG == null ? null : new Color(minFG.getRGB()));
        return tg;
    }

}
