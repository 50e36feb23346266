// Stand-in for org.krm.tg.live.HintSettings (OpenThunderGraph, not served by any registry): how the hint of a plot
// reads (template with {n} placeholders, a format per value, font). Hints are not shown.
package org.krm.tg.live;

import java.awt.Font;
import java.text.Format;
import java.util.Hashtable;

public class HintSettings {

	private String template;
	private final Hashtable formats = new Hashtable();
	private Font font;

	public void setTemplate(String template) {
		this.template = template;
	}

	public void setFormat(int index, Format format) {
		formats.put(Integer.valueOf(index), format);
	}

	public void setFont(Font font) {
		this.font = font;
	}
}
