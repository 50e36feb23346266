/*
 * Adds a market filter combo and a 4Trader checkbox above the inherited watchlist source and
 * target lists, and an export action. The combo is filled once from watchMkt.xml. Picking an entry
 * rebuilds both lists so that only that market's watchlists appear, with visible ones on the
 * target side. Export copies the target list's watchlists into a new composition whose version is
 * one hundredth above the current one. It writes that composition to one of two files in the
 * settings folder, chosen by the checkbox.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.StrutturaWL;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.application.bean.xml.XMLMktParser;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class WatchlistConfigurationPlusWindow extends
	WatchlistConfigurationWindow {

    protected RoundComboBox combo;

    protected JCheckBox is4Trader;

    /**
     * Market entries parsed from watchMkt.xml, empty when the file is absent; entry i backs combo
     * index i+1 because index 0 is "Tutte".
     */
    protected Vector watchM = new Vector();

    protected DecimalFormat decimalFormat;

    public static final String file = "WatchlistWI.xml";

    public static final String file4T = "WatchlistWI4T.xml";

    public WatchlistConfigurationPlusWindow(Application application) {
	super(application);
	add(BorderLayout.NORTH, createCombo());

	decimalFormat = new DecimalFormat("######.##");
	// Italian symbols use a comma as decimal separator, so the dot is forced to make versions such
	// as "1.05" parse and format with a dot; the pattern keeps at most two decimals and no
	// grouping.
	DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ITALIAN);
	dfs.setDecimalSeparator('.');
	decimalFormat.setDecimalFormatSymbols(dfs);

	setTitle(application.getResourceString("newWLLabel") + " - Debug");

    }

    protected JPanel createCombo() {

	is4Trader = new JCheckBox("4Trader");
	is4Trader.setFont(df);
	is4Trader.setBackground(bg);
	is4Trader.setForeground(fg);

	combo = new RoundComboBox(bg);

	combo.setBorder(BorderFactory.createEtchedBorder(1));

	// Read once when the panel is built, from the user's settings folder (none there: only
	// "Tutte"); each entry adds one combo item after "Tutte", in file order.
	File mkt = new File(application.getConfigurationDataloader().getClientFinalPath() + "watchMkt.xml");
	if (mkt.exists())
	    watchM = XMLMktParser.parse(mkt.toURI().toString());

	combo.addItem("Tutte");

	for (int i = 0; i < watchM.size(); i++) {
	    StrutturaWL strutt = (StrutturaWL) watchM.elementAt(i);
	    combo.addItem(strutt.getCountry());
	}

	combo.setPreferredSize(new Dimension(
		combo.getPreferredSize().width + 3, 17));

	combo.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {

		String visible[] = wlc.getVisibleWatchlistName();
		String watch[] = wlc.getWatchlistsNames();

		Vector vettore = new Vector();

		int sel = combo.getSelectedIndex();

		// Index 0 ("Tutte") selects every watchlist name; any other index reads the market entry
		// one below it, e.g. index 2 reads watchM element 1.
		if (sel > 0) {
		    StrutturaWL strutt = (StrutturaWL) watchM.elementAt(sel - 1);
		    vettore = strutt.getWatchNames();
		} else {
		    for (int i = 0; i < watch.length; i++) {
			vettore.addElement(watch[i]);
		    }
		}

		Vector nonVisibleVec = new Vector();

		Vector visibleVec = new Vector();
		for (int i = 0; i < visible.length; i++) {
		    visibleVec.addElement(visible[i]);
		}

		for (int i = 0; i < watch.length; i++) {
		    if (!visibleVec.contains(watch[i])) {
			nonVisibleVec.addElement(watch[i]);
		    }
		}

		// Visible names that belong to the selection, kept in visible order; a name present twice
		// in vettore is added twice.
		Vector vec = new Vector();
		for (int i = 0; i < visible.length; i++) {
		    for (int j = 0; j < vettore.size(); j++) {
			if (visible[i].equals(vettore.elementAt(j))) {
			    vec.addElement(visible[i]);
			}
		    }
		}

		// Hidden names that belong to the selection, kept in the order of the full watchlist list.
		Vector vec2 = new Vector();
		for (int i = 0; i < nonVisibleVec.size(); i++) {
		    for (int j = 0; j < vettore.size(); j++) {
			if (nonVisibleVec.elementAt(i).equals(
				vettore.elementAt(j))) {
			    vec2.addElement(nonVisibleVec.elementAt(i));
			}
		    }
		}

		// Svuota target
		targetModel.removeAllElements();
		targetList.internalItem.removeAllElements();

		// Carica le loro (visible e watch equals)
		for (int i = 0; i < vec.size(); i++) {
		    // Each list's model and its internalItem vector are filled together so they hold the
		    // same items; export reads the target's internalItem.
		    targetModel.addElement(vec.elementAt(i));
		    targetList.internalItem.addElement(vec.elementAt(i));
		}

		// Svuota source
		sourceModel.removeAllElements();
		sourceList.internalItem.removeAllElements();

		// Carica le loro (visible and watch not equals)
		for (int i = 0; i < vec2.size(); i++) {
		    sourceModel.addElement(vec2.elementAt(i));
		    sourceList.internalItem.addElement(vec2.elementAt(i));
		}
	    }
	});

	JPanel comboPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();

	comboPanel.setLayout(gbl);
	comboPanel.setBackground(bg);

	gbc.insets = new Insets(4, 2, 4, 2);
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.WEST;

	gbc.weightx = 1;
	gbc.weighty = 0;

	GraphicUtil.gblAdd(comboPanel, combo, gbc, 0, 1, 1, 1);
	GraphicUtil.gblAdd(comboPanel, is4Trader, gbc, 1, 1, 1, 1);

	ImageIcon image = application.getImage("horizontalLine");
	comboPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));

	return comboPanel;
    }

    /**
     * Returns a panel with no components, only the background colour.
     */
    public JPanel createButtonPanel() {
	JPanel panel = new JPanel();
	panel.setBackground(bg);
	return panel;
    }

    public void actionExportWatchlist() {
	// Exports exactly what the target list holds, in its order, whatever filter produced it.
	Object objs[] = targetList.internalItem.toArray();

	String country = null;
	// With "Tutte" selected the exported composition has a null country.
	if (combo.getSelectedIndex() > 0) {
	    country = (String) combo.getSelectedItem();
	} else {
	    country = null;
	}

	// An empty target list exports nothing.
	if ((objs != null) && (objs.length > 0)) {
	    WatchlistsCompositions wlc2 = new WatchlistsCompositions(null);

	    String version = wlc.getVersion();
	    Number num = null;
	    try {
		// If the current version does not parse, the stack trace is printed and no file is
		// written.
		num = decimalFormat.parse(version);
	    } catch (Exception e) {
		e.printStackTrace();
		return;
	    }

	    wlc2.setCountry(country);
	    // The version rises by one hundredth and is re-formatted to two decimals, e.g. "1.05" is
	    // written as "1.06".
	    wlc2.setVersion(decimalFormat.format(num.doubleValue() + .01));

	    for (int i = 0; i < objs.length; i++) {
		String wlname = (String) objs[i];
		// Each name's composition is copied from the current set into the new one, passing true.
		wlc2.setWhatcListComposition(wlname, wlc.getComposition(wlname),
			true);
	    }
	    File f;
	    // The checkbox only decides which of the two files of the settings folder receives the export.
	    String folder = application.getConfigurationDataloader().getClientFinalPath();
	    if (is4Trader.isSelected()) {
		f = new File(folder + file4T);
	    } else {
		f = new File(folder + file);
	    }
	    application.exportWatchlistCompositions(f, wlc2);
	}
    }
}
