/*
 * Filters a file chooser by extension: addExtension fills a lower-case set that both accept() and
 * getDescription() read, so an extension added later shows at once in both.
 */
package it.milevo.app.redux.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro dei file per i JFileChooser: accetta le cartelle e i file con una delle estensioni
 * aggiunte (senza distinguere maiuscole). La descrizione mostrata e' quella impostata seguita
 * dall'elenco delle estensioni, es. "WAVE (*.wav)".
 */
public class ReduxFileFilter extends FileFilter {

	/**
	 * Used as a set: keys are lower-case extensions without the dot, values are only this filter;
	 * adding "WAV" and "wav" keeps one entry.
	 */
	protected Hashtable filters = new Hashtable();

	protected String description;

	public ReduxFileFilter() {
	}

	public void addExtension(String extension) {
		// Give the extension without the dot, since getExtension returns only the text after the
		// last dot.
		filters.put(extension.toLowerCase(), this);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean accept(File f) {
		if (f == null)
			return false;
		if (f.isDirectory())
			return true;
		String extension = getExtension(f);
		return extension != null && filters.get(extension) != null;
	}

	protected static String getExtension(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		// Requires a dot that is neither first nor last: "Song.WAV" gives "wav", while ".wav" and
		// "song." give null and are refused.
		if (i > 0 && i < name.length() - 1)
			return name.substring(i + 1).toLowerCase();
		return null;
	}

	public String getDescription() {
		StringBuffer full = new StringBuffer(description == null ? "" : description);
		if (!filters.isEmpty()) {
			full.append(full.length() > 0 ? " (" : "(");
			// Keys come in Hashtable order, not the order they were added.
			Enumeration e = filters.keys();
			while (e.hasMoreElements()) {
				full.append("*.").append(e.nextElement());
				if (e.hasMoreElements())
					full.append(", ");
			}
			full.append(")");
		}
		return full.toString();
	}
}
