package it.milevo.app.redux.util;

import it.milevo.awt.ToolTip;

import java.awt.Component;
import java.awt.Frame;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This file implements word wrapping on top of the tooltip.
 */
public class WordWrapToolTip extends ToolTip
{
	/** cut lines at up to 79 chars followed by a separator. */
	private static final Pattern wrapRE = Pattern.compile(".{0,79}([ $|\\s$]|$)");

	/**
	 * Create a ToolTip.
	 * 
	 * @param mainFrame
	 *            is the application main frame
	 * @param comp
	 *            is the component to show tool tip
	 */
	public WordWrapToolTip(Frame mainFrame, Component comp)
	{
		super(mainFrame, comp);
	}

	protected String[] getLines(String text)
	{
		// Tooltip lines come from wordWrap, so they obey its 79-character and line-count limits.
		return wordWrap(text);
	}

	/**
	 * This is the intelligent wordwrap method which breaks the given string at n
	 * characters, breaking at word boundaries where possible
	 */
	public static String[] wordWrap(String str)
	{
		List list = new LinkedList();
		// A null str throws here. Because . excludes line terminators, existing newlines also end
		// a line.
		Matcher m = wrapRE.matcher(str);
		// Each match is up to 79 characters ending at a space, '$', '|', whitespace or end of
		// text.
		while (m.find())
		{
			String line = m.group();
			// ignore blank lines
			if (line == null || line.trim().length() == 0)
				continue;

			// at most 42 lines plus a trailing "..."
			if (list.size() > 42)
				break;

			// Keeps 42 lines, turns the 43rd non-blank match into "...", and stops at the next
			// one.
			if (list.size() < 42)
				list.add(m.group());
			else
				list.add("...");
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
}
