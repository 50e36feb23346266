/*
 * Extends OrderEntry with orders status for a DataI, per-row values, colours and bid/ask border
 * flags, and last, min and max price strings.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.data.DataI;

import java.awt.Color;

public interface VerticalOEntry extends OrderEntry {
	public String getOrdersStatus(DataI data);
	public Number getPlRowValue(int row);
	public String getLastPriceString();
	public String getMinPriceString();
	public String getMaxPriceString();
	public Color getPositionBackground(int row);
	public Boolean getBidPriceBorderFlag(int row);
	public Boolean getAskPriceBorderFlag(int row);

}
