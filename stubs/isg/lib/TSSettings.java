// Stand-in for isg.lib.TSSettings (ISG times-and-sales library, not served by any registry): the
// look of a times-and-sales list.
package isg.lib;

import java.awt.Color;
import java.awt.Font;

public class TSSettings {

	public Color[] GridBGColors;
	public Color GridFGColors;
	public Font GridTextFont;
	public Color GridLineColor;
	public int RowHeaderHeight;
	public int RowHeight;
}
