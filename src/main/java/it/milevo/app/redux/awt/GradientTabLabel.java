/*
 * Draws a tab-style label whose UI is a GradientLabelUI. On top of that UI, paintComponent strokes
 * a border in one of three shapes, chosen by noRound and isUpTab, and coloured by the selected
 * flag. Through GradientComponent it reports a gradient that runs up from the bottom edge to the
 * top-left origin. The bottom colour is lighter unless the tab is selected, and the top colour is
 * the plain background. Neither setSelected nor setNoRound repaints, so a new state shows only at
 * the next paint.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.GradientLabelUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class GradientTabLabel extends JLabel implements GradientComponent
{
    protected boolean selected = false;
    protected boolean isUpTab = true;
    protected Color borderColor;
    protected Color lightBackground;
    protected Color selectedBorderColor;
    /**
     * When true it takes precedence over isUpTab, and the border becomes straight lines with no
     * rounded corners.
     */
    boolean noRound = false;

    Point p1 = new Point(0, 0);
    Point p2;

    public GradientTabLabel(String text, boolean up, Color borderColor, Color selectedBorderColor)
    {
        super(text);
        isUpTab = up;
        this.borderColor = borderColor;
        this.selectedBorderColor = selectedBorderColor;
        setOpaque(true);
        setUI(GradientLabelUI.createUI(this));
    }


    /**
     * Imposta il colore del bordo del tab
     * @param borderColor
     */
    public void setBorderColor(Color borderColor)
    {
        this.borderColor = borderColor;
        setUI(GradientLabelUI.createUI(this));
    }


    public void setSelected(boolean flag)
    {
        selected = flag;
    }


    public boolean isSelected()
    {
        return selected;
    }


    protected void paintComponent(Graphics g)
    {

        super.paintComponent(g);

        int height = getHeight();
        int width = getWidth();


        if (noRound)
        {

            if (selected)
            {
                g.setColor(selectedBorderColor);
            }
            else
            {
                g.setColor(borderColor);
            }
            // Only the left, top and right edges are drawn; the bottom edge is left open.
            g.drawLine(0, 0, 0, height);
            g.drawLine(0, 0, width, 0);
            g.drawLine(width - 1, 0, width - 1, height);
        }
        else if (isUpTab)
        {
            if (selected)
            {
                g.setColor(selectedBorderColor);
            }
            else
            {
                g.setColor(borderColor);
            }


            Graphics2D g2 = (Graphics2D) g;
            // Antialiasing is on only while the edges and arcs are drawn, and it is switched off
            // again at the end because the same Graphics goes on to paint the border and children.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


            g2.drawLine(0, 3, 0, height);

            // Each corner is a quarter of a 6x6 circle, a radius of 3, so the straight edges start
            // 3 pixels in; the arc from 90 to 180 degrees is the top-left corner.
            g2.drawArc(0, 0, 6, 6, 90, 90);

            g2.drawLine(3, 0, width - 4, 0);

            // The right corner box starts at width - 7 so that its right side lands on width - 1,
            // the last pixel column; for example, width 50 puts the arc at x 43 to 49.
            g2.drawArc(width - 7, 0, 6, 6, 0, 90);

            g2.drawLine(width - 1, 3, width - 1, height);

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        else
        {

            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            if (selected)
            {
                g2.setColor(selectedBorderColor);
            }
            else
            {
                g2.setColor(borderColor);
            }
            // This mirrors the upper tab: the bottom corners are rounded with arcs starting at 180
            // and 270 degrees, and the top edge is left open.
            g2.drawLine(0, 0, 0, height - 4);

            g2.drawArc(0, height - 7, 6, 6, 180, 90);

            g2.drawLine(3, height - 1, width - 4, height - 1);

            g2.drawArc(width - 7, height - 7, 6, 6, 270, 90);
            g2.drawLine(width - 1, 0, width - 1, height - 4);

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        }
    }


    /* (non-Javadoc)
     * @see GradientComponent#getColor1()
     */
    public Color getColor1()
    {

        if (selected)
        {
            return this.getBackground();
        }
        else
        {
            // An unselected tab starts from a lighter colour: lightBackground if it is set,
            // otherwise a colour derived from the background by GraphicUtil.getLightColor.
            return lightBackground == null ? GraphicUtil.getLightColor(getBackground(), 90) : lightBackground;
        }
    }


    /* (non-Javadoc)
     * @see GradientComponent#getColor2()
     */
    public Color getColor2()
    {
        return this.getBackground();
    }


    /* (non-Javadoc)
     * @see GradientComponent#getPoint1()
     */
    public Point getPoint1()
    {
        return new Point(0, getHeight());
    }


    /* (non-Javadoc)
     * @see GradientComponent#getPoint2()
     */
    public Point getPoint2()
    {
        // Returns the p1 field, fixed at the origin (0, 0), so the gradient runs vertically from
        // the bottom edge given by getPoint1 to the top.
        return p1;
    }


    /**
     * Getter of the property <tt>noRound</tt>
     * @return Returns the noRound.
     * @uml.property name="noRound"
     */
    public boolean isNoRound()
    {
        return noRound;
    }


    /**
     * Setter of the property <tt>noRound</tt>
     * @param noRound
     *            The noRound to set.
     * @uml.property name="noRound"
     */
    public void setNoRound(boolean noRound)
    {
        this.noRound = noRound;
    }

}
