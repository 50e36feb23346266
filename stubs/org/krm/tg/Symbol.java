// Stand-in for org.krm.tg.Symbol (OpenThunderGraph, not served by any registry): a mark drawn at a point.
package org.krm.tg;

import java.awt.Graphics;

public abstract class Symbol {

	public abstract void draw(Graphics g, int x, int y, boolean simulate);
}
