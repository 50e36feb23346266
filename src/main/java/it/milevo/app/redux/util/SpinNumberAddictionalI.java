/*
 * Supplies, per row and column, an extra spinner number and its DynamicTickDecoder.
 */
package it.milevo.app.redux.util;

public interface SpinNumberAddictionalI {
	public Number getSpinAddictionalNumber(int row, int col);

	public DynamicTickDecoder getDynamicTickDecoder(int row, int col);
}
