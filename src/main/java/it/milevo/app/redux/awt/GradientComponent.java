/*
 * Supplies two colours and two points that describe a gradient for painting.
 */
package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.Point;

public interface GradientComponent
{
    public Color getColor1();
    public Color getColor2();
    public Point getPoint1();
    public Point getPoint2();
}
