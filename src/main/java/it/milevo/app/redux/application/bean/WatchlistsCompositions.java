package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.StringComparer;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps, per watchlist name, the instrument id array, table format, table graphics and template
 * name, plus the ordered list of visible watchlists. It also keeps the order entry monitor
 * instruments and the order entry bar component names.
 */
public class WatchlistsCompositions implements OrderEntryBarInfo {
	
	public static String OE_MONITOR_NAME = "OrderEntryMonitor";

	protected Hashtable<String, String[]> composition;
	protected Hashtable<String, TableGraphics> tableGraphics;
	protected Hashtable<String, ClientTableFormat> tableFormats;
	// template to use for each watchlist
	protected Hashtable<String, String> templatesName;
	protected String version;
	protected Vector<String> visible;
	protected String country;
	protected String fontColorVersion = null; // version of the font and color set
	protected String[] oeMonitorComposition;
	protected String[] oemBarComposition = new String[] { "SymbField", "QtyField", "PzoField", "PzoCombo",
			"AccountCombo", "BuyBtn", "SellBtn" };

	protected NumberFormat numberFormat;

	public WatchlistsCompositions(NumberFormat nf) {
		super();
		composition = new Hashtable<String, String[]>();
		tableGraphics = new Hashtable<String, TableGraphics>();
		tableFormats = new Hashtable<String, ClientTableFormat>();
		templatesName = new Hashtable<String, String>();
		numberFormat = nf;
		visible = new Vector<String>();
	}

	/**
	 * Sets the composition of a watchlist from a "|" separated list of
	 * instrument ids; tokens that the number format cannot parse are skipped.
	 * 
	 * @param watchlistName
	 *            java.lang.String
	 * @param param
	 *            java.lang.String
	 */
	public void setInstrumentsIs(String watchlistName, String param) {

		// StringTokenizer drops empty tokens, so "12||34" yields two tokens. NumberFormat.parse
		// only has to read a number at the start of a token, so a token like "12x" is kept, and it
		// is stored as written. "12|abc|34" gives {"12","34"}.
		StringTokenizer st = new StringTokenizer(param, "|");
		Vector<String> vector = new Vector<String>();

		int i = 0;
		boolean cond;
		String element = null;
		while (st.hasMoreElements()) {
			cond = true;
			element = (String) st.nextToken();

			if (element != null) {
				try {
					numberFormat.parse(element);
				} catch (Exception e) {
					cond = false;
				}
				if (cond)
					vector.add(element);
			}

			i++;
		}
		String[] array = new String[vector.size()];

		for (int j = 0; j < vector.size(); j++)
			array[j] = vector.elementAt(j);

		// Any earlier composition under this name is replaced; visibility and table settings are
		// left as they were.
		composition.put(watchlistName, array);

	}

	/**
	 * Sets the order entry monitor composition from a "|" separated list of
	 * instrument ids; tokens that the number format cannot parse are skipped.
	 * 
	 * @param param
	 */
	public void setOEMInstrumentsIs(String param) {

		StringTokenizer st = new StringTokenizer(param, "|");
		Vector<String> vector = new Vector<String>();

		int i = 0;
		boolean cond;
		String element = null;
		while (st.hasMoreElements()) {
			cond = true;
			element = (String) st.nextToken();

			if (element != null) {
				try {
					numberFormat.parse(element);
				} catch (Exception e) {
					cond = false;
				}
				if (cond)
					vector.add(element);
			}

			i++;
		}
		// An empty param leaves an empty array, not null, and replaces any earlier monitor
		// composition.
		oeMonitorComposition = new String[vector.size()];

		for (int j = 0; j < vector.size(); j++)
			oeMonitorComposition[j] = vector.elementAt(j);
	}

	/**
	 * @param composition
	 */
	public void setOEMInstrumentsIs(String[] composition) {
		// The caller's array is stored without copying, so later changes to it show up here.
		oeMonitorComposition = composition;
	}

	/**
	 * Sets the composition of a watchlist and adds it to or removes it from
	 * the visible watchlists.
	 */
	public void setWhatcListComposition(String wlName, String[] array, boolean isVisible) {
		// A null name or array changes nothing, visibility included.
		if (wlName != null && array != null) {
			composition.put(wlName, array);
			if (isVisible && !visible.contains(wlName))
				visible.add(wlName);
			else if (!isVisible && visible.contains(wlName))
				visible.remove(wlName);
		}
	}

	/**
	 * Appends an instrument to a watchlist.
	 * 
	 * @param watchlistName
	 *            java.lang.String
	 * @param instrumentId
	 *            java.lang.String
	 * @return false if the instrument was already in the watchlist
	 */
	public boolean setInstrumentId(String watchlistName, String instrumentId) {
		Object obj = composition.get(watchlistName);
		boolean found = false;
		if (obj != null) {
			String[] array1 = (String[]) obj;
			for (int i = 0; i < array1.length; i++) {
				if (instrumentId.equals(array1[i])) {
					found = true;
					break;
				}
			}
			if (!found) {
				// A new array replaces the stored one, so arrays already handed out by
				// getComposition keep the old content.
				String[] array2 = new String[array1.length + 1];
				System.arraycopy(array1, 0, array2, 0, array1.length);
				array2[array1.length] = instrumentId;
				composition.put(watchlistName, array2);
			}
		}
		return !found;
	}

	/**
	 * Appends an instrument to the order entry monitor composition.
	 * 
	 * @param instrumentId
	 * @return the index reached by the search for the instrument
	 */
	public int setOEMInstrumentId(String instrumentId) {
		int index = -1;
		if (oeMonitorComposition != null) {
			boolean found = false;
			int i = 0;
			for (i = 0; !found && i < oeMonitorComposition.length; i++) {
				if (instrumentId.equals(oeMonitorComposition[i])) {
					found = true;
					break;
				}
			}

			index = i;
			if (!found) {

				String[] array2 = new String[oeMonitorComposition.length + 1];
				System.arraycopy(oeMonitorComposition, 0, array2, 0, oeMonitorComposition.length);
				array2[oeMonitorComposition.length] = instrumentId;
				oeMonitorComposition = array2;
			}
		} else {
			// The first instrument of an unset monitor composition goes in at index 0.
			index = 0;
			oeMonitorComposition = new String[] { instrumentId };
		}
		return index;
	}

	/**
	 * Removes the first occurrence of an instrument from a watchlist.
	 * 
	 * @param watchlistName
	 *            java.lang.String
	 * @param instrumentId
	 *            java.lang.String
	 * @return the position of the removed instrument, or -1
	 */
	public int removeInstrumentId(String watchlistName, String instrumentId) {
		int pos = -1;
		Object obj = composition.get(watchlistName);
		if (obj != null) {
			String[] array1 = (String[]) obj;
			// nothing to remove when the instrument is not in the watchlist
			if (!Arrays.asList(array1).contains(instrumentId))
				return pos;
			// The contains check above guarantees a match, so exactly one element is skipped and
			// array2, one shorter, is filled completely. Only the first occurrence goes: removing
			// "a" from {"a","b","a"} gives {"b","a"} and returns 0.
			String[] array2 = new String[array1.length - 1];
			int j = 0;
			boolean found = false;
			for (int i = 0; i < array1.length; i++)
				if ((array1[i].equals(instrumentId))&&!found) {
					found = true;
					pos = i;
				} else {
					array2[j] = array1[i];
					j++;
				}

			composition.put(watchlistName, array2);

		}
		return pos;
	}

	/**
	 * Removes all the given instruments from a watchlist.
	 * 
	 * @param watchlistName
	 *            java.lang.String
	 * @param instrumentIds
	 *            java.lang.String[]
	 * @return the number of removed items
	 */
	public int removeInstrumentIds(String watchlistName, String[] instrumentIds) {
		int removedItem = 0;
		Object obj = composition.get(watchlistName);
		if (obj != null) {
			String[] array1 = (String[]) obj;
			Vector<String> temp = new Vector<String>();
			int j = 0;
			boolean found = false;
			// Every occurrence of each id is dropped, and duplicates count separately. Removing
			// {"a"} from {"a","b","a"} gives {"b"} and returns 2.
			for (int i = 0; i < array1.length; i++) {
				for (j = 0; !found && j < instrumentIds.length; j++)
					if (array1[i].equals(instrumentIds[j])) {
						found = true;
					}
				if (!found) {
					temp.addElement(array1[i]);
				}
				// Reset for the next element; without it, every element after the first match
				// would also be dropped.
				found = false;
			}
			String[] array2 = new String[temp.size()];
			for (int i = 0; i < array2.length; i++)
				array2[i] = temp.elementAt(i);
			removedItem = array1.length - array2.length;
			composition.put(watchlistName, array2);

		}
		return removedItem;
	}

	/**
	 * @return java.lang.String[] the instruments of the watchlist, never null
	 * @param watchlistName
	 *            java.lang.String
	 */
	public String[] getComposition(String watchlistName) {
		Object obj = composition.get(watchlistName);
		// The stored array itself is returned, so writing into it alters the watchlist.
		return obj == null ? new String[0] : (String[]) obj;
	}

	/**
	 * @param watchlistName
	 *            String
	 * @return boolean
	 */
	public boolean containsWatchlist(String watchlistName) {
		return composition.containsKey(watchlistName);
	}

	/**
	 * @return the order entry monitor composition, never null
	 */
	public String[] getOEMComposition() {
		// Callers get an empty array while no monitor composition has been set.
		return oeMonitorComposition == null ? new String[0] : oeMonitorComposition;
	}

	@Override
	public String[] getAllOeBarComponent() {
		return new String[] { "QtyField", "PzoField", "PzoCombo", "AccountCombo", "BuyBtn", "SellBtn", "CancBtn",
				"CamBtn", "CapBtn", "CondBtn", "SearchBtn", "SymbField" };
	}

	@Override
	public String[] getOeBarComposition() {
		return oemBarComposition;
	}

	@Override
	public void setOeBarComposition(String[] oeBar) {
		this.oemBarComposition = oeBar;
	}

	@Override
	public String getOeBarCompositionStr() {
		StringBuffer sb = new StringBuffer();
		// A null bar composition yields "". {"QtyField","BuyBtn"} yields "QtyField|BuyBtn", with
		// no trailing separator.
		for (int i = 0; oemBarComposition != null && i < oemBarComposition.length; i++) {
			sb.append(oemBarComposition[i]);
			if (i != oemBarComposition.length - 1)
				sb.append("|");
		}
		return sb.toString();
	}

	@Override
	public void setOeBarComposition(String oeBar) {
		StringTokenizer st = new StringTokenizer(oeBar, "|");
		int count = st.countTokens();
		// An empty or separator-only string allocates nothing and the loop never runs, so the
		// previous bar composition stays.
		if (st.countTokens() != 0)
			oemBarComposition = new String[count];
		int i = 0;
		while (st.hasMoreTokens()) {
			oemBarComposition[i] = st.nextToken().trim();
			i++;
		}
	}

	/**
	 * @param watchlistName
	 *            String
	 * @return boolean
	 */
	public boolean containsWL(String watchlistName) {
		Object obj = composition.get(watchlistName);
		return obj != null;
	}

	/**
	 * Removes the watchlist together with its table format and graphics.
	 * 
	 * @param watchlistName
	 *            String
	 * @return true if the watchlist existed
	 */
	public boolean removeWatchlist(String watchlistName) {
		// The format, graphics and visibility entries are dropped even when no composition exists,
		// but only the composition decides the result.
		tableFormats.remove(watchlistName);
		tableGraphics.remove(watchlistName);
		visible.remove(watchlistName);
		return composition.remove(watchlistName) != null;
	}

	/**
	 * Adds an empty watchlist if no watchlist with that name exists.
	 */
	public void setEmptyWatchlist(String watchlistName) {
		// An existing watchlist keeps its instruments.
		if (!composition.containsKey(watchlistName)) {
			composition.put(watchlistName, new String[0]);
		}
	}

	/**
	 * @return java.lang.String[] the visible watchlist names
	 */
	public String[] getVisibleWatchlistName() {
		// A copy, so callers cannot reorder or edit the visible list through it.
		String[] keys = new String[visible.size()];
		for (int i = 0; i < visible.size(); i++) {
			keys[i] = visible.elementAt(i);
		}
		return keys;
	}

	/**
	 * Sorts the visible watchlist names.
	 */
	public void sortVisibleWatchlist() {
		String[] keys = new String[visible.size()];
		for (int i = 0; i < visible.size(); i++) {
			keys[i] = visible.elementAt(i);
		}
		int[] indeces = new int[keys.length];

		QuickSort orderSort = new QuickSort();
		orderSort.sort((Object[]) keys, 0, keys.length - 1, keys.length, new StringComparer(), indeces);
		Vector<String> newKeys = new Vector<String>();
		for (int j = 0; j < indeces.length; j++)
			newKeys.add(keys[indeces[j]]);
		// A new Vector replaces the field, so a Vector obtained earlier from getVisibleWL keeps
		// the old order.
		visible = newKeys;
	}

	/**
	 * @return java.lang.String[] all the watchlist names, sorted
	 */
	public String[] getWatchlistsNames() {
		// Hashtable key order is unspecified; sorting gives callers a stable name order.
		Enumeration<String> e = composition.keys();
		String[] keys = new String[composition.size()];
		int i = 0;
		while (e.hasMoreElements()) {
			keys[i] = e.nextElement();
			i++;
		}
		// indeces receives the sorted order of keys,
		// so keys[indeces[1]] is the second element in sorted order.
		int[] indeces = new int[keys.length];

		QuickSort orderSort = new QuickSort();
		orderSort.sort((Object[]) keys, 0, keys.length - 1, keys.length, new StringComparer(), indeces);
		String[] newKeys = new String[keys.length];
		for (int j = 0; j < indeces.length; j++)
			newKeys[j] = keys[indeces[j]];

		return newKeys;
	}

	/**
	 * @return it.milevo.app.redux.table.tableformat.ClientTableFormat
	 * @param wlName
	 *            java.lang.String
	 */
	public ClientTableFormat getClientWLTableFormat(String wlName) {
		return (ClientTableFormat) tableFormats.get(wlName);
	}

	/**
	 * @return it.milevo.app.redux.application.bean.TableGraphics
	 * @param wlName
	 *            java.lang.String
	 */
	public TableGraphics getWLTableGraphics(String wlName) {
		return tableGraphics.get(wlName);
	}

	/**
	 * @return java.lang.String the template name of the watchlist
	 * @param wlName
	 *            java.lang.String
	 */
	public String getWLTemplatesName(String wlName) {
		return templatesName.get(wlName);
	}

	/**
	 * @param wlName
	 *            java.lang.String
	 * @param ctf
	 *            it.milevo.app.redux.table.tableformat.ClientTableFormat
	 */
	public void setClientWLTableFormat(String wlName, ClientTableFormat ctf) {
		tableFormats.put(wlName, ctf);
	}

	/**
	 * @param wlName
	 *            java.lang.String
	 * @param fc
	 *            it.milevo.app.redux.application.bean.TableGraphics
	 */
	public void setWLTableGraphics(String wlName, TableGraphics fc) {
		tableGraphics.put(wlName, fc);
	}

	/**
	 * @param wlName
	 *            java.lang.String
	 * @param templName
	 *            java.lang.String
	 */
	public void setWLTemplatesName(String wlName, String templName) {
		templatesName.put(wlName, templName);
	}

	/**
	 * Gives every watchlist that already has graphics a copy of the given one.
	 * 
	 * @param fc
	 *            it.milevo.app.redux.application.bean.TableGraphics
	 */
	public void setAllWLTableGraphics(TableGraphics fc) {
		Enumeration<String> e = tableGraphics.keys();
		while (e.hasMoreElements()) {
			String wlName = (String) e.nextElement();
			// Only watchlists that already have graphics are updated, each with its own clone
			// instead of one shared instance.
			tableGraphics.put(wlName, (TableGraphics) fc.clone());
		}
	}

	public void removeAllWLTableGraphics() {
		tableGraphics.clear();
	}

	/**
	 * @return java.lang.String
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            java.lang.String
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public double getVersionNumber() {
		// A non-numeric version gives 0 after the stack trace is printed; a null version is not
		// caught here, since parseDouble throws NullPointerException for it.
		double versionNumber = 0;
		try {
			versionNumber = Double.parseDouble(version);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return versionNumber;
	}

	public void addToVisible(String wlname) {
		if (!visible.contains(wlname))
			visible.add(wlname);
	}

	public void removeFromVisible(String wlname) {

		visible.remove(wlname);

	}

	public boolean isVisible(String wlname) {
		return visible.contains(wlname);
	}

	public Vector<String> getVisibleWL() {
		// The live Vector is returned, so callers' changes alter visibility directly.
		return visible;
	}

	/**
	 * Sets visible watchlists.
	 * <p>
	 * If param is a non-empty string, each "|" separated watchlist name is
	 * added to the visible list.
	 * <p>
	 * If param is null or an empty string, all watchlist names are added to
	 * the visible list.
	 * 
	 * @param allVisibleWL
	 */
	public void setVisibleWL(String allVisibleWL) {
		if (allVisibleWL != null && allVisibleWL.trim().length() > 0) {
			StringTokenizer st = new StringTokenizer(allVisibleWL, "|");
			int i = 0;
			String element = null;
			while (st.hasMoreElements()) {
				// Names are appended without clearing the list or checking for duplicates, and
				// they need not have a composition.
				element = (String) st.nextToken();
				if (element != null)
					visible.add(element);
				i++;
			}
		} else {
			String[] array = getWatchlistsNames();
			for (int i = 0; i < array.length; i++) {
				visible.add(array[i]);
			}
		}
	}

	public void merge(WatchlistsCompositions wlc) {
		String[] newNames = wlc.getWatchlistsNames();
		for (int i = 0; newNames != null && i < newNames.length; i++) {
			boolean isVisible = wlc.isVisible(newNames[i]);
			// A watchlist that exists here and is hidden here stays hidden; otherwise it takes
			// wlc's visibility. Its instruments are replaced by wlc's array, and local watchlists
			// missing from wlc are kept.
			if (containsWL(newNames[i]) && !isVisible(newNames[i])) {
				isVisible = false;
			}
			setWhatcListComposition(newNames[i], wlc.getComposition(newNames[i]), isVisible);
		}
		// The version is taken from wlc even when it is null.
		setVersion(wlc.getVersion());
	}

	/**
	 * @return java.lang.String
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country
	 *            java.lang.String
	 */
	public void setCountry(String country) {
		this.country = country;
	}
	
	/**
	 * Get a string with the font color version if is set.
	 * @return null or the version string
	 */
	public String getFontColorVersion() {
		return fontColorVersion;
	}

	/**
	 * Set the font/color version.
	 * @param fontColorVersion null or string
	 */
	public void setFontColorVersion(String fontColorVersion) {
		this.fontColorVersion = fontColorVersion;
	}

}
