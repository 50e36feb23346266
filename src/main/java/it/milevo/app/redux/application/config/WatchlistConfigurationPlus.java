/*
 * Extends the watchlist configuration panel with a market filter and an export action. The combo
 * box lists "Tutte" and then each market read from the market XML file. Choosing an entry rebuilds
 * the inherited target (visible) and source (hidden) lists so that they show only that market's
 * watchlists. actionExportWatchlist writes the watchlists in the target list to one of two fixed
 * files chosen by the 4Trader checkbox, together with the selected market and a version 0.01 above
 * the current one.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.StrutturaWL;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.application.bean.xml.XMLMktParser;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;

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
import javax.swing.border.EtchedBorder;

public class WatchlistConfigurationPlus extends WatchlistConfiguration
{	
	protected RoundComboBox combo;
	protected JCheckBox is4Trader;
	/**
	 * Market structures parsed from the XML file; entry i matches combo index i+1, because index 0
	 * is the "Tutte" entry.
	 */
	protected Vector watchM = new Vector();
	protected DecimalFormat decimalFormat;

	public static final String file = "C:\\Milevo\\WatchlistWI.xml";
	public static final String file4T = "C:\\Milevo\\WatchlistWI4T.xml";
		
	public WatchlistConfigurationPlus( ConfigurationWindow configurationWindow, FontsColorsChooser fcc, ColumnsChooser cc)
	{
		super(configurationWindow, fcc, cc);
		add("North", createCombo());
		// Format used to read and raise the version string; the decimal separator is set to '.' so
		// a version written as 1.05 parses as 1.05.
		decimalFormat = new DecimalFormat("######.##");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols( Locale.ITALIAN);
		dfs.setDecimalSeparator('.');
		decimalFormat.setDecimalFormatSymbols(dfs);
	}

	protected JPanel createCombo()
	{		
		is4Trader = new JCheckBox("4Trader");
		is4Trader.setFont(df);
		is4Trader.setBackground(bg);
		
		combo = new RoundComboBox(bg);		
		combo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		watchM = XMLMktParser.parse("C:\\Milevo\\watchMkt.xml");
		combo.addItem("Tutte");
		for(int i = 0; i < watchM.size(); i++)
		{
			StrutturaWL strutt = (StrutturaWL) watchM.elementAt(i);
		
			combo.addItem(strutt.getCountry());
		}
		
		combo.setPreferredSize(new Dimension(combo.getPreferredSize().width + 3, 17));
		
		combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{				
				// Rebuilds both lists from the current state: watchlists already visible stay in
				// the target list and the rest go to the source list, each keeping only the names
				// in the selected market, or every name for Tutte.
				String[]		visible = 	wlc.getVisibleWatchlistName();
				String[] 		watch = 	wlc.getWatchlistsNames();				
				Vector 			vettore1 = new Vector();
				StrutturaWL		strutt;
				//controllo se ho effettuato una scelta 
				int sel = combo.getSelectedIndex();
				// ho effettuato una scelta
				if(sel > 0)
				{					
					//prende la lista di wl di un market 
					strutt = (StrutturaWL) watchM.elementAt(sel-1);					
					vettore1 = strutt.getWatchNames();	
				}
				else
				// come scelta uso tutte Tutte
				{
					for(int i = 0; i < watch.length; i++)
						vettore1.addElement(watch[i]);
				}
				
				Vector nonVisibleVec = new Vector();
				Vector visibleVec = new Vector();
				for(int i = 0; i < visible.length; i++)		
					visibleVec.addElement(visible[i]);
				for(int i = 0; i < watch.length; i++)		
					if (!visibleVec.contains(watch[i]))
						nonVisibleVec.addElement(watch[i]);
						
				// Names keep the order of the visible array; a name listed twice in the market
				// vector would be added twice.
				Vector vec = new Vector();
				for(int i = 0; i < visible.length; i++)		
				{
					for(int j = 0; j < vettore1.size(); j++)
					{
						if(visible[i].equals(vettore1.elementAt(j)))
						{
							vec.addElement(visible[i]);
						}
					}
				}
			
				Vector vec2 = new Vector();
				for(int i = 0; i < nonVisibleVec.size(); i++)		
				{
					for(int j = 0; j < vettore1.size(); j++)
					{						
						if(nonVisibleVec.elementAt(i).equals(vettore1.elementAt(j)))
						{
							vec2.addElement(nonVisibleVec.elementAt(i));
						}
					}
				}		
				// Each list model and its internalItem vector are cleared and filled together so
				// that they hold the same names.
				targetModel.removeAllElements();
				targetList.internalItem.removeAllElements();
				for(int i = 0; i < vec.size(); i++)		
				{
					targetModel.addElement(vec.elementAt(i));			
					targetList.internalItem.addElement(vec.elementAt(i));				
				}
				
				sourceModel.removeAllElements();
				sourceList.internalItem.removeAllElements();
				
				for(int i = 0; i < vec2.size(); i++)		
				{
					sourceModel.addElement(vec2.elementAt(i));
					sourceList.internalItem.addElement(vec2.elementAt(i));
				}
			}		
		});
		
		JPanel comboPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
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

		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		comboPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
				
		return comboPanel;
	}	

	/**
	 * Returns an empty panel in the background colour instead of building buttons.
	 */
	public JPanel createButtonPanel()
	{
		JPanel panel = new JPanel();
		panel.setBackground(bg);
		return panel;
	}

	/**
	 * Does nothing when the target list is empty.
	 */
	public void actionExportWatchlist()
	{
		Object[] objs = targetList.internalItem.toArray();
		String 	country = null;
		// Index 0 is Tutte, which is exported with a null country.
		if (combo.getSelectedIndex() > 0)
		{
			country= (String) combo.getSelectedItem();
		}
		else
			country = null;
		if (objs != null && objs.length > 0)
		{		
			WatchlistsCompositions wlc2 = new WatchlistsCompositions(null);
			
			String 	version = wlc.getVersion();
			Number 	num = null;
			try{
			 	// If the version cannot be parsed, the error is printed and nothing is exported.
			 	num = decimalFormat.parse(version);  
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
			wlc2.setCountry(country);
			// The version rises by 0.01 and is formatted with at most two decimals, e.g. 1.05
			// becomes 1.06 and 2 becomes 2.01.
			wlc2.setVersion(decimalFormat.format(num.doubleValue() + 0.01));
			for (int i = 0; i < objs.length; i++)
			{
				String wlname = (String) objs[i];
				wlc2.setWhatcListComposition(wlname, wlc.getComposition(wlname), true);
			}
			File f;
			// The 4Trader checkbox selects the alternative output file.
			if(is4Trader.isSelected())
				f = new File(file4T);
			else
				f = new File(file);
			configuration.getApplication().exportWatchlistCompositions(f, wlc2);
		}
	}
}
