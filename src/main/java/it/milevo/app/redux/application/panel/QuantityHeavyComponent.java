/*
 * Draws a horizontal bar split in proportion to the total bid and total ask quantities of an order
 * book, with a gray divider at the split. Bid quantities per level are kept in bidQuantity and ask
 * quantities in askQuantity. Each update replaces one level's value and adjusts the running total
 * by the difference, so totals stay equal to the array sums without re-summing. update(TableDataI)
 * applies every row and repaints once. update(DataI) applies one record and repaints.
 * getToolTipText and paintComponent compute the split the same way.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 * Quantity heavy Class.
 */
public class QuantityHeavyComponent extends JPanel  {
	protected Color bid = null;
	protected Color lightbid = null;
	protected Color ask = null;
	protected Color lightask = null;
	protected Color centralGray = null;
	
	protected long[] bidQuantity;
	protected long[] askQuantity;

	protected long totalBid = 0;
	protected long totalAsk = 0;
	
	protected int bookLevelsNum;
	protected NumberFormat nf;

	/**
	 * Used as the preferred height, while the width comes from the layout.
	 */
	protected int componentHeight = 2;

	public QuantityHeavyComponent(int bottom, Color bidColor, Color askColor,
	                        Color gray, int bookLevels, NumberFormat numberFormat) {
		this.bid = bidColor;
		this.ask = askColor;
		this.lightbid = GraphicUtil.getLightColor(bid, 50);
		this.lightask = GraphicUtil.getLightColor(ask, 50);
		this.bookLevelsNum = bookLevels;
		this.bidQuantity = new long[bookLevelsNum];
		this.askQuantity = new long[bookLevelsNum];
		this.centralGray = gray;
		this.componentHeight = bottom;
		this.nf=numberFormat;
		// Setting a non-null tooltip registers the component with the tooltip manager, so
		// getToolTipText(MouseEvent) gets called. Without a format, no tooltip is registered.
		if (nf != null)
			this.setToolTipText("0");
	}

	public void setColors(Color bidColor, Color askColor) {
		this.bid = bidColor;
		this.ask = askColor;
		this.lightbid = GraphicUtil.getLightColor(bid, 50);
		this.lightask = GraphicUtil.getLightColor(ask, 50);
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		return new Dimension(dim.width, componentHeight);
	}

	public String getToolTipText(MouseEvent event) {
		Point point = event.getPoint();
		String result = "";
		int w = getWidth();
		int wBid = 0, wAsk = 0;
		// For example, with w=200, totalBid=300 and totalAsk=100, wBid is 150 and wAsk is 50. With
		// both totals zero, each side gets half. The product is computed in long.
		long total = totalBid + totalAsk;
		if (total != 0) {
			wBid = (int) ((w * totalBid) / total);
			wAsk = w - wBid;
		}
		else
			wBid = wAsk = w / 2;
		// With wBid=150, x from 0 to 149 shows the bid total, x from 150 to 152 shows both, and x
		// of 153 or more shows the ask total.
		if (point.x < wBid)
			result = "Tot bid: " + nf.format(totalBid);
		else if (point.x > wBid+2)
			result = "Tot ask: " + nf.format(totalAsk);
		else
			result = "Tot: " + nf.format(totalBid) + " - "
			         + nf.format(totalAsk);
		return result;
	}

	protected void paintComponent(Graphics g) {
		int h = getHeight();
		int w = getWidth();
		int wBid = 0, wAsk = 0;
		long total = totalBid + totalAsk;
		if (total != 0) {
			wBid = (int) ((w * totalBid) / total);
			wAsk = w - wBid;
		}
		else
			wBid = wAsk = w / 2;
		Graphics2D g2 = (Graphics2D) g;
		// Bid fades from its light shade at the left edge to full color at the divider. Ask starts
		// at full color after the divider and fades to light toward the right.
		GradientPaint whiteToRed = new GradientPaint(0, 0, lightbid,
		                wBid - 2.0f, h, bid);
		GradientPaint greenToWhite = new GradientPaint(wBid + 2.0f, 0, ask,
		                wBid + 2.0f + wAsk, h, lightask);
		g2.setPaint(whiteToRed);
		g2.fillRect(0, 0, wBid - 2, h);
		g2.setColor(centralGray);
		// The divider is 4 pixels wide, spanning from wBid-2 to wBid+2, and the two fills stop at
		// its edges.
		g2.fillRect(wBid - 2, 0, 4, h);
		g2.setPaint(greenToWhite);
		g2.fillRect(wBid + 2, 0, wAsk - 2, h);
		g2.setColor(getBackground());
	}

	public void setCentralGray(Color gray) {
		centralGray = gray;
	}

	/**
	 * Imposta i valori relative alle quntità della dimensione.
	 * 
	 * @param data
	 *            The new data value.
	 */
	public void update(TableDataI data) {
		// A null table clears every level and both totals. A non-null table does not clear
		// anything first; its rows overwrite the levels they name.
		if (data == null) {
			bidQuantity = new long[bookLevelsNum];
			askQuantity = new long[bookLevelsNum];
			totalAsk = 0;
			totalBid = 0;
		}
		// Passing internal=true suppresses a repaint per row, leaving a single repaint after the
		// loop.
		for (int i = 0; data != null && i < data.getRowCount(); i++)
			update(data.getRowData(i), true);
		repaint();
	}

	/**
	 * Imposta i valori relative alle quntità della dimensione.
	 * 
	 * @param data
	 *            The new data value.
	 */
	public void update(DataI data) {
		System.out.println(" update DataI");
		update(data, false);
	}

	/**
	 * Level numbers start at 1, so level 3 maps to index 2. A level above bookLevelsNum or below 1
	 * throws an index exception. For example, if totalBid is 500 and the level previously held
	 * 100, a new value of 150 makes the total 550.
	 */
	protected void update(DataI data, boolean internal) {
		// campo 2: quantità bid, campo 5: quantità ask, campo 1: livello del book (da 1)
		Object bidQty= data.getFieldValue(2);
		Object askQty= data.getFieldValue(5);
		// When neither quantity is present, the level field is not read and nothing changes.
		if (bidQty != null || askQty != null) {
			int row = ((Number)data.getFieldValue(1)).intValue()-1;
			if (bidQty != null) {
				long temp = ((Number) bidQty).longValue();
				totalBid = totalBid - bidQuantity[row] + temp;
				bidQuantity[row] = temp;
			}
			if (askQty != null) {
				long temp = ((Number) askQty).longValue();
				totalAsk = totalAsk - askQuantity[row] + temp;
				askQuantity[row] = temp;
			}
			// External single updates repaint immediately. Table-driven updates leave the repaint
			// to the caller's loop.
			if (!internal)
				repaint();
		}
	}

	
}
