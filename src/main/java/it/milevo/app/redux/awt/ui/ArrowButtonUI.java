/*
 * Draws a small button whose face is a filled triangle pointing up, down, left or right, as the
 * painting strategy for a TextButton. getDefaultMargin picks the insets and the arrow's pixel size
 * from the orientation and border type. It must run before paintText, getWidth or getHeight,
 * because only it sets arrowSize. paintBorders fills the background and draws a bevel, an outline
 * or, for the ROUND type, a gradient half-ellipse sized from the attached component. paintText
 * then scan-fills the triangle centred in the inner rectangle.
 */
package it.milevo.app.redux.awt.ui;

import it.milevo.app.redux.awt.TextButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 *	User interface for an arrow button.
 *	The arrow buttons are small buttons with an arrow
 *	pointing in a particular direction.
 */
public 	class	ArrowButtonUI
		implements TextButtonUI
	{
    	/**
    	 * Orientation values. getDefaultMargin sends every value other than UP and DOWN to the
    	 * horizontal sizes, and paintText fills row by row only for 0 and 1.
    	 */
    	public static final int UP = 0;
    	public static final int DOWN = 1;
    	public static final int LEFT = 2;
    	public static final int RIGHT = 3;
	protected int	orientation;
    protected Color bgColor;
	/**
	 * Width and height of the arrow triangle in pixels; it stays null until getDefaultMargin has
	 * run.
	 */
	protected Dimension arrowSize;
    /**
     * Supplies the width and height for ROUND painting in paintBorders, so it must be set through
     * setComponent before a ROUND button paints.
     */
    protected JComponent component;
    /**
     * Fills the left half of a ROUND button before the gradient arc is drawn over it.
     */
    protected Color leftOutBorderColor = Color.black;
	/**
	 * Defaults to UP, which in turn means a NORMAL border on a light gray background.
	 */
	public ArrowButtonUI()
		{
        this(0);
		}
	public 				ArrowButtonUI(int orientation)
		{
        this(orientation ,2, Color.lightGray);
		}
    public void setOrientation(int orientation){
        this.orientation = orientation;
    }
    public void setBorderType(int borderType){
        this.borderType = borderType;
    }
    public void setBgColor(Color bgColor){
        this.bgColor = bgColor;
    }
    /**
     * The settings go through the setters, so a subclass that overrides them also sees the
     * constructor's values.
     */
    public    ArrowButtonUI(int orientation,int borderType, Color bgColor)
       {
        setOrientation(orientation);
        setBorderType(borderType);
        setBgColor(bgColor);
       }
        /**
         * Holds one of NONE, THIN, NORMAL, NO_INSETS or ROUND; the code compares it against the
         * literals 1 and 4 as well as the names.
         */
        protected int borderType;
        public static final int NONE = 0;
        public static final int THIN = 1;
        public static final int NORMAL = 2;
        public static final int NO_INSETS = 3;
        public static final int ROUND = 4;


    @Override
    public Insets	getDefaultMargin()
		{
		// Vertical arrows get a 7x4 arrow, and horizontal ones get 5x8 for ROUND and 4x7
		// otherwise; THIN and NONE share the NORMAL insets. For example, UP with NORMAL gives top
		// 3, left 4, bottom 3 and right 5.
		Insets	insets	= null;
		switch (orientation)
			{
            case UP:
            case DOWN:
		            if (borderType == NORMAL)
		    			insets	= new Insets(3,4,3,5);
	    	    	else if (borderType == NO_INSETS)
		    		    insets	= new Insets(1,2,1,2);
                    else if (borderType == ROUND)
                        insets = new Insets(2, 4, 2, 5);
                    else
    		    		insets	= new Insets(3,4,3,5);
                    arrowSize = new Dimension(7,4);
                break;
            default:
                if(borderType==4){
                    insets = new Insets(4, 2, 4, 2);
                    arrowSize = new Dimension(5,8);
                }
                else{
                    insets	= new Insets(2,3,3,3);
                    arrowSize = new Dimension(4,7);
                }
		    	break;
			}
		return insets;
		}
    /**
     * Hover changes report false, while enable, press and release report true; none of the
     * painting here depends on mouseOver.
     */
    @Override
    public boolean mouseEntered(TextButton button)
		{
		return false;
		}
    @Override
    public boolean mouseExited(TextButton button)
		{
		return false;
		}
    @Override
    public boolean setEnabled(TextButton button)
		{
		return true;
		}
    @Override
    public boolean mousePressed(TextButton button)
		{
		return true;
		}
    @Override
    public boolean mouseReleased(TextButton button)
		{
		return true;
		}
    @Override
    public void paintBorders(TextButton button, Graphics gc, boolean enabled, boolean pressed, boolean mouseOver, int xIn1, int yIn1, int xIn2, int yIn2)
		{
        // ROUND uses the component's full size rather than the inner rectangle, so the arc reaches
        // the component's edges. Each fillArc takes a bounding box twice as large as the component
        // along the pointing axis and draws the half that faces the arrow. For UP, the box
        // 0,0,w,2h swept from 0 to 180 degrees gives the top half-ellipse, which fills the whole
        // component. The gradient runs from bgColor at the centre to dark gray at the bottom-right
        // corner.
        if(borderType==4){
            int h = component.getHeight();
            int w = component.getWidth();
            Graphics2D g2 = (Graphics2D)gc;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(leftOutBorderColor);
            g2.fillRect(0, 0, w/2, h);
            GradientPaint whiteToRed = new GradientPaint(w/2, h/2, bgColor, w, h,
                                                     Color.DARK_GRAY);
            g2.setPaint(whiteToRed);
            if(orientation==UP)
                g2.fillArc(0, 0, w, h*2, 0, 180);
            else if(orientation==DOWN)
                g2.fillArc(0, -h, w, h*2, 180, 180);
            else if(orientation== RIGHT)
                g2.fillArc(-w, 0, w*2, h, -90, 180);

            else if(orientation== LEFT)
                g2.fillArc(0, 0, w*2, h, 90, 180);
            // Antialiasing is turned off again so that the later straight lines on the same
            // Graphics are not smoothed.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        else{
		    gc.setColor(bgColor);
		    // The coordinates are inclusive, hence the +1: an inner span from 2 to 9 fills 8
		    // pixels.
		    gc.fillRect(xIn1, yIn1, xIn2 - xIn1 + 1, yIn2 - yIn1 + 1);
        }
		if (pressed)
			{
            // When pressed, non-ROUND types get a one-pixel outline in the darker background
            // colour. ROUND instead repaints the half-ellipse flat in bgColor, replacing the
            // gradient, and draws a black line along its flat side.
            gc.setColor(bgColor.darker());
            if(borderType==4){
                int h = component.getHeight();
                int w = component.getWidth();
                Graphics2D g2 = (Graphics2D)gc;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(bgColor);
                if(orientation==UP) {
                    g2.fillArc(0, 0, w, h*2, 0, 180);
                    g2.setColor(Color.black);
                    g2.drawLine(0, h,  h, w);
                    g2.setColor(Color.black);
                    g2.drawLine(0, h-1, w, h-1);
                  }
                else if(orientation==DOWN)  {
                    g2.fillArc(0, 0, w, h*2, 0, -180);
                    g2.setColor(Color.black);
                    g2.drawLine(0, 0, w, 0);
                }
                else if(orientation== RIGHT){
                    g2.fillArc(-w, 0, w*2, h, -90, 180);
                    g2.setColor(Color.black);
                    g2.drawLine(0, 0, 0, h);
                }
                else if(orientation== LEFT){
                    g2.fillArc(0, 0, w*2, h, 90, 180);
                    g2.setColor(Color.black);
                    g2.drawLine(w, 0, w,h);
                }
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            else
                gc.drawRect(xIn1, yIn1, xIn2 - xIn1, yIn2 - yIn1);
			}
		else
			{
			// Unpressed THIN draws a one-pixel bevel: bright top and left, black bottom and right.
			// NONE, NO_INSETS and ROUND draw no edge here.
			if (borderType == 1)
				{
				// THIN button
				gc.setColor(bgColor.brighter());
				gc.drawLine(xIn1, yIn1, xIn2 - 1, yIn1);
				gc.drawLine(xIn1, yIn1 + 1, xIn1, yIn2 - 1);
				gc.setColor(Color.black);
				gc.drawLine(xIn1, yIn2, xIn2, yIn2);
				gc.drawLine(xIn2, yIn1, xIn2, yIn2 - 1);
				}
			else if (borderType == NORMAL)
				{
				// Default button
				gc.drawLine(xIn1, yIn1, xIn2 - 1, yIn1);	    // top
				// The outer top and left edges use the colour still current from the fill,
				// bgColor. Only the dark bottom-right edges and the inner bright and dark lines
				// form the visible raised bevel.
				gc.drawLine(xIn1, yIn1 + 1, xIn1, yIn2 - 1);   // left
				gc.setColor(bgColor.darker().darker());
				gc.drawLine(xIn1, yIn2, xIn2, yIn2);	    // bottom
				gc.drawLine(xIn2, yIn1, xIn2, yIn2 - 1);	    // right
				gc.setColor(bgColor.darker());
				gc.drawLine(xIn1 + 1, yIn2 - 1, xIn2 - 1, yIn2 - 1);   // inside bottom
				gc.drawLine(xIn2 - 1, yIn1 + 1, xIn2 - 1, yIn2 - 2);   // inside right
				gc.setColor(bgColor.brighter());
				gc.drawLine(xIn1 + 1, yIn1 + 1, xIn2 - 2, yIn1 + 1);   // inside top
				gc.drawLine(xIn1 + 1, yIn1 + 2, xIn1 + 1, yIn2 - 2);   // inside left
				}
			}
		}
    @Override
    public void paintText(TextButton button, Graphics gc, boolean enabled, boolean pressed, boolean mouseOver, int xIn1, int yIn1, int xIn2, int yIn2)
	{
		// The arrow is black unless disabled; the pressed offset is applied only after the vertex
		// coordinates are computed.
		gc.setColor(Color.black);
		int	x[]	= new int[3];
		int y[] = new int[3];
		// The rectangle is one pixel wider than the inclusive inner span xIn2-xIn1+1, while its
		// height is exact. For example, an inner span from 0 to 15 gives r.width 17.
		Rectangle r = new Rectangle(xIn1, yIn1, xIn2-xIn1+2, yIn2-yIn1+1);
		switch (orientation)
			{
        // Vertex 0 is the tip and vertices 1 and 2 end the base, each relative to the arrow box.
        // For example, a 7x4 UP arrow has its tip at (3,0) and its base ends at (0,3) and (6,3).
        case UP: {
                x[0] = arrowSize.width/2; y[0] = 0;
                x[1] = 0; y[1] = arrowSize.height - 1;
                x[2] = arrowSize.width - 1; y[2] = arrowSize.height - 1;
        }
                break;
        case DOWN: {
                x[0] = arrowSize.width/2; y[0] = arrowSize.height - 1;
                x[1] = 0; x[2] = arrowSize.width - 1;
                y[2] = y[1] = 0;
        }
            break;
        case LEFT: {
                y[0] = arrowSize.height/2; x[0] = 0;
                y[1] = 0; y[2] = arrowSize.height-1;
                x[1] = x[2] = arrowSize.width-1;
        }
                    break;
        case RIGHT: {
                x[0] = arrowSize.width-1; y[0] = arrowSize.height/2;
                x[2] = 0; x[1] = 0;
                y[1] = 0; y[2] = arrowSize.height-1;
        }
            break;
			}
		// Centres the arrow box in r: with r at 17x10 and a 7x4 arrow, the offsets are 5 and 3.
		int x_offset = (r.width - arrowSize.width)/2;
		int y_offset = (r.height - arrowSize.height)/2;
		for (int i=0;i<3;i++) {
			x[i] += r.x + x_offset;
			y[i] += r.y + y_offset;
		}
		// A pressed arrow shifts one pixel to the right, and the shift is undone after drawing.
		if (pressed) gc.translate(1, 0);
		// Disegna la freccia
		if (!enabled)
			{
			gc.setColor(Color.lightGray.darker());
			}
        int xa,ya,xb;
        int yb;
        
        double dxa,dxb,dya,dyb;
        
        // Vertical arrows are filled with one horizontal line per row from the tip to the base,
        // with the line ends interpolated along the two sides. For the 7x4 UP arrow the slopes are
        // -1 and 1, giving rows 1, 3, 5 and 7 pixels wide before ya passes the base row and the
        // loop ends.
        if(orientation==0 || orientation==1){
            xa = x[0]; xb = x[0]; ya = y[0];
            // A side with no vertical extent gets slope 0, so the division is never by zero.
            dxa = (y[1]==y[0])?0:(double)(x[1]-x[0])/(y[1]-y[0]);
            dxb = (y[2]==y[0])?0:(double)(x[2]-x[0])/(y[2]-y[0]);
            while(true){
                gc.drawLine(xa,ya,xb,ya);
                if(y[1]>y[0]){
                    ya++;
                    if (ya > y[1])
                        break;
                }
                else{
                    ya--;
                    if (ya < y[1])
                        break;
                }
                xa = (int)((ya-y[0])*dxa+x[0]);
                xb = (int)((ya-y[0])*dxb+x[0]);
            }
        }
        else{
            // Horizontal arrows are filled column by column from the tip to the base with
            // antialiasing on. For a 4x7 RIGHT arrow the tip is (3,3) and the slopes are 1 and -1.
            // The columns at x 3, 2, 1 and 0 then span rows 3 to 3, 2 to 4, 1 to 5 and 0 to 6,
            // relative to the box.
            xa = x[0]; yb = y[0]; ya = y[0];
            dya = (x[1]==x[0])?0:(double)(y[1]-y[0])/(x[1]-x[0]);
            dyb = (x[2]==x[0])?0:(double)(y[2]-y[0])/(x[2]-x[0]);
            Graphics2D g2 = (Graphics2D)gc;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            int previousYb = 0;
            while(true){
                // A column whose lower end equals the previous column's is lengthened by one
                // pixel; previousYb starts at 0.
                if (yb == previousYb)
                    yb++; // per anti alias
                g2.drawLine(xa, ya, xa, yb);
                previousYb = yb;
                if(x[1]>x[0]){
                    xa++;
                    if (xa > x[1]) {
                        // Antialiasing is cleared on each exit path before the loop breaks.
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                        break;
                    }
                }
                else{
                    xa--;
                    if (xa < x[1]) {
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                        break;
                    }
                }
                ya = (int)((xa-x[0])*dya+y[0]);
                yb = (int)((xa-x[0])*dyb+y[0]);
            }
        }
		if (pressed) gc.translate(-1, 0);
	}
    @Override
    public boolean needsRepaint(int event, int x, int y)
		{
		// Every event except a plain mouse move asks for a repaint.
		return (event != MouseEvent.MOUSE_MOVED);
		}
    @Override
    public int getWidth(TextButton button)
		{
		// The width is the button's own margins plus the arrow width, so getDefaultMargin must
		// already have set arrowSize. With margins left 4 and right 5 and a 7-wide arrow, the
		// width is 16.
		Insets margins = button.getMargin();
		return margins.left + margins.right + arrowSize.width;
		}
    @Override
    public int getHeight(TextButton button)
		{
		// For example, margins top 3 and bottom 3 with a 4-high arrow give a height of 10.
		Insets margins = button.getMargin();
		return margins.top + margins.bottom + arrowSize.height;
		}
    @Override
    public  String  getActionCommand(TextButton button, int xIn, int yIn)
		{
		return button.getActionCommand();
		}
    public JComponent getComponent() {
        return component;
    }

    public void setComponent(JComponent component) {
        this.component = component;
    }

    public Color getLeftOutBorderColor() {
        return leftOutBorderColor;
    }

    public void setLeftOutBorderColor(Color leftOutBorderColor) {
        this.leftOutBorderColor = leftOutBorderColor;
    }

}
