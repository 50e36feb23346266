/*
 * Implements GraphicInterface by building Swing controls with the package's custom look: rounded
 * combo boxes, gradient text buttons and scroll bars drawn by a GradientScrollBarUI. Each scroll
 * bar gets a one-pixel matte border on its top edge when horizontal, or on its left edge when
 * vertical. The two recolouring methods act only on controls of the types this class creates,
 * which they detect with instanceof.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.plaf.ScrollBarUI;

public class GraphicComponentUtil implements GraphicInterface
{
    public JComboBox createCombo(Color outLineBg, Object[] items)
    {
        RoundComboBox combo = new RoundComboBox(items, outLineBg);

        Dimension dim = combo.getPreferredSize();
        // Keeps the natural width but pins both the preferred and the maximum height to 17 pixels,
        // so layouts that honour maximum size cannot stretch the combo vertically.
        combo.setPreferredSize(new Dimension(dim.width, 17));
        combo.setMaximumSize(new Dimension(dim.width, 17));


        return combo;
    }


    public void setComboColor(JComboBox combo, Color bgColor)
    {
        // Combo boxes of any other type are left unchanged.
        if (combo instanceof RoundComboBox)
        {
            ((RoundComboBox) combo).setOutlineBackground(bgColor);

        }
    }


    public JButton createButton(Font font, String text, Color outBorderColor)
    {
        return GraphicUtil.createGradientTextButton(font, text, outBorderColor);
    }


    public JScrollBar createScrollBar(Color bgColor, Color borderColor, int orientation)
    {
        JScrollBar sb = new JScrollBar(orientation);

        sb.setUI((ScrollBarUI) GradientScrollBarUI.createUI(sb, bgColor));

        // JScrollBar rejects any other orientation with an IllegalArgumentException, so one of
        // these two branches always runs.
        if (orientation == JScrollBar.HORIZONTAL)
        {
            sb.setBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, borderColor ) );
        }
        else if (orientation == JScrollBar.VERTICAL)
        {
            sb.setBorder( BorderFactory.createMatteBorder( 0, 1, 0, 0, borderColor ) );
        }
        return sb;
    }


    /**
     * crea una scrollBar.
     *
     * @param value
     *            . the position of the thumb.
     * @param extent
     *            . the size of the thumb.
     * @param min
     *            . the minimum value of the scrollbar.
     * @param max
     *            . the maximum value of the scrollbar.
     */
    public JScrollBar createScrollBar(Color bgColor, Color borderColor, int orientation, int value, int extent, int min, int max)
    {
        // The range model requires min <= value and value + extent <= max, and throws
        // IllegalArgumentException otherwise; for example, value 90 with extent 20 and max 100
        // fails because 110 exceeds 100.
        JScrollBar sb = new JScrollBar(orientation, value, extent, min, max);

        sb.setUI((ScrollBarUI) GradientScrollBarUI.createUI(sb, bgColor));
        if (orientation == JScrollBar.HORIZONTAL)
        {
            sb.setBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, borderColor ) );
        }
        else if (orientation == JScrollBar.VERTICAL)
        {
            sb.setBorder( BorderFactory.createMatteBorder( 0, 1, 0, 0, borderColor ) );
        }
        return sb;
    }


    public void changeColor(JScrollBar sb, Color bgColor, Color borderColor)
    {
        ScrollBarUI ui = sb.getUI();
        // A scroll bar with any other UI keeps both its colour and its border.
        if (ui instanceof GradientScrollBarUI)
        {
            ((GradientScrollBarUI) ui).setColor(bgColor);
            if (sb.getOrientation() == JScrollBar.HORIZONTAL)
            {
                sb.setBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, borderColor ) );
            }
            else if (sb.getOrientation() == JScrollBar.VERTICAL)
            {
                sb.setBorder( BorderFactory.createMatteBorder( 0, 1, 0, 0, borderColor ) );
            }
            sb.repaint();
        }
    }

}
