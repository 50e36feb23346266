/*
 * Paints a filled bar with fully rounded ends, either horizontal or vertical, inset by padding on
 * each side and drawn in the foreground colour.
 */
package it.milevo.app.redux.awt;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class Line extends JComponent
{
    protected int size;
    protected int leftPadding, rightPadding;
    protected int topPadding, bottomPadding;
    protected boolean horizontal;

    public Line(int horizPadding, int vertPadding, int size)
    {
        this(horizPadding, vertPadding, size, true);
    }


    public Line(int horizPadding, int vertPadding, int size, boolean horizontal)
    {
        this(horizPadding, horizPadding, vertPadding, vertPadding, size, horizontal);
    }


    public Line(int leftPadding, int rightPadding, int topPadding, int bottomPadding, int size, boolean horizontal)
    {
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.size = size;
        this.horizontal = horizontal;
    }


    public Dimension getPreferredSize()
    {
        // Only the thickness is fixed, and the length is the padding plus 1, which leaves the
        // layout to stretch it. For example, padding 5/5/2/2 with size 3 gives 11 x 7 when
        // horizontal and 13 x 5 when vertical.
        return horizontal ? new Dimension(leftPadding + rightPadding + 1, topPadding + bottomPadding + size) : new Dimension(leftPadding
                + rightPadding + size, topPadding + bottomPadding + 1);
    }


    public void paint(Graphics g)
    {
        super.paint(g);

        g.setColor(getForeground());
        if (horizontal)
        {
            // The arc width and height both equal the thickness, so the ends are semicircles; the
            // length is the current width minus both side paddings.
            g.fillRoundRect(leftPadding, topPadding, getSize().width - leftPadding - rightPadding, size, size, size);
        }
        else
        {
            g.fillRoundRect(leftPadding, topPadding, size, getSize().height - topPadding - bottomPadding, size, size);

        }
    }
}
