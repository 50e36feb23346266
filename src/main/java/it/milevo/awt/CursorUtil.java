/*
 * Builds a 32x32 custom cursor whose image is text drawn by a LabelPlus fitted to the whole image,
 * with a small square at the top-left corner marking the hot spot. The image is then registered
 * with the default Toolkit. The two short overloads pass null for every optional color and font
 * and ask for an unfilled background.
 */
package it.milevo.awt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class CursorUtil {
  public static Cursor createLabelCursor (String cursorText,String cursorName) {
    return createLabelCursor(cursorText, cursorName, null, null, null, true,null);
  }
  public static Cursor createLabelCursor (String cursorText,String cursorName,Color labelColor) {
    return createLabelCursor(cursorText, cursorName, labelColor, null, null, true,null);
  }
  public static Cursor createLabelCursor (String cursorText,String cursorName,Color labelColor,Color backGround,Color hotSpotColor,boolean transparent,Font font) {
    BufferedImage buf = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = buf.createGraphics(); 
    LabelPlus plus = new LabelPlus(cursorText, 32, 32);
    if(labelColor!=null)
     plus.setForeground(labelColor);
    if(backGround!=null)
      plus.setBackground(backGround);
    if(font!=null)
      plus.setFont(font);
    // Forcing the font calculation scales the text to 32x32. Passing transparent as
    // disableBackClearing skips the background fill, so the ARGB image stays see-through behind
    // the text.
    plus.paint(g2,true,transparent);
    if(hotSpotColor==null&&labelColor!=null)
    	hotSpotColor=labelColor;
    if(hotSpotColor!=null)
    		g2.setColor(hotSpotColor);
    // The 4x4 marker uses the hot-spot color, else the label color, else whatever color g2 already
    // holds. The hot spot at (2,2) lies inside it.
    g2.fill3DRect(0, 0, 4, 4,true);
    
    Point hotSpot = new Point(2,2);	    
    return Toolkit.getDefaultToolkit().createCustomCursor(buf,hotSpot,cursorName);
  }
}
