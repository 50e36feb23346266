/*
 * Shows a modal dialog for saving the chart shown in an ExternalChartPanel under a short name, or
 * for deleting a saved one. Names and parameter strings live in two parallel arrays read from the
 * Application at construction, where slot i of one belongs to slot i of the other. Adding writes
 * into the first empty slot, or into a slot with the same name once the user confirms, and then
 * hides the dialog. Removing builds compacted copies and hands them back to the Application. Both
 * keep filled slots packed at the front as long as the arrays start packed, so a name's position
 * in the combo matches its array slot.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.panel.ExternalChartPanel;
import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class PreferedChartsDialog extends JDialog { 
   
	/**
	 * Styling read once from the application configuration and applied to the widgets built in
	 * createAddRemovePanel.
	 */
	private Color bgColor, fgColor;
	private Font df;
	
	protected Application application;
	/**
	 * Parallel to chartsName: chartsParams[i] holds the parameters saved under chartsName[i], a
	 * null marks an empty slot, and the array length is the capacity.
	 */
	protected String[] chartsName;
	protected String[] chartsParams;
	
	protected ExternalChartPanel chart;
	
	protected JComboBox combo;
	protected JTextField field;

	
	
	/**
	 * Creates the dialog.
	 * 
	 * @param appl the application object
	 * @param chartPanel the chart whose parameters are saved
	 */
	public PreferedChartsDialog(Application appl, ExternalChartPanel chartPanel) {
		// The dialog is modal and owned by the application's external frame, so that frame gets no
		// input while the dialog is shown.
		super(appl.getExternalFrame(), true);

		application = appl;

		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		
		chartsName = appl.getPreferedChartsName();
		chartsParams = appl.getPreferedChartsParam();

		chart = chartPanel;
		
		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(5, 5));

		getContentPane().setBackground(bgColor);
		mainPanel.setBackground(bgColor);

		mainPanel.add("Center", createAddRemovePanel());
		
		getContentPane().add(mainPanel);

		setTitle("Grafici preferiti");
		// pack sizes the dialog to its content before centering, so the centering uses the final
		// dimensions.
		pack();
		GraphicUtil.centerInsideScreen(this);
	}

	/**
	 * Builds two label-over-input pairs: the add label over the text field with the add button to
	 * its right, then the remove label over the combo with the remove button to its right.
	 */
	protected JPanel createAddRemovePanel() {
		
		JLabel removeLabel = new JLabel("Rimuovi :");
		removeLabel.setBackground(bgColor);
		removeLabel.setForeground(fgColor);
		Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
		removeLabel.setFont(bold);

		JLabel addLabel = new JLabel("Aggiungi a preferiti :");
		addLabel.setBackground(bgColor);
		addLabel.setForeground(fgColor);
		addLabel.setFont(bold);
		
		field = new JTextField(12);
		field.setFont(df);
		field.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		combo = new JComboBox();
		combo.setFont(df);
		combo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		int i = 0;
		// Only non-null names become combo items, in array order; a null chartsName array leaves
		// the combo empty.
		while (chartsName != null && i < chartsName.length) {
			if (chartsName[i] != null)
				combo.addItem(chartsName[i]);
			i++;
		}
		// A placeholder item keeps the combo from being empty when no chart is saved.
		if (combo.getItemCount() == 0) {
			combo.addItem("none");
		}
		
		JButton btnAdd = GraphicUtil.createGradientTextButton(df, application.getResourceString("ADD_LABEL"), bgColor);
		// Width grows with the configured font size; for example, size 12 gives an 85 by 18 pixel
		// button.
		btnAdd.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnAdd.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					addToPrefered();
				}
		});

		JButton btnRemove = GraphicUtil.createGradientTextButton(df, application.getResourceString("REMOVE_LABEL"), bgColor);
		btnRemove.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnRemove.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				removeFromPrefered();
			}
		});
	
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel.setBackground(bgColor);
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);

		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, addLabel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, field, gbc, 0, 1, 1, 1);

		// weightx 1 gives the button column all spare width, and EAST anchoring pushes the button
		// to the right edge of that column.
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(panel, btnAdd, gbc, 1, 1, 1, 1);

		// Reset to zero so the remove label and combo keep their natural width, like the add row.
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, removeLabel, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(panel, combo, gbc, 0, 3, 1, 1);

		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(panel, btnRemove, gbc, 1, 3, 1, 1);
		
		return panel;
	}
	
	/**
	 * Add the current displayed graphic to the preferred chart.
	 */
	protected void addToPrefered() {
		// Validation order: the name must be non-empty and at most 12 characters, and only then is
		// a slot looked up.
		String name = field.getText();

		if ( name != null && name.length() != 0) {
			if (name.length() <= 12) {
				
				int i = 0;
				boolean found = false;
				
				// Stops at the first null slot or at a name match, so i ends at the slot to write;
				// e.g. names {"a","b",null,null,null} with "c" leave i=2 and not found, while "b"
				// leaves i=1 and found.
				while (i < chartsName.length && chartsName[i] != null) {
					if ((chartsName[i]).equals(name)) {
						found = true;
						break;
					}
					i++;
				}

				// i reaches the length only when every slot is filled and none matches, so there
				// is no free slot.
				if (i >= chartsName.length) {
					application.showMessageDialog("Non \u00c3\u00a8 possibile salvare pi\u00c3\u00b9 di 5 grafici. Rimuoverne uno gi\u00c3\u00a0 salvato.", "ATTENZIONE", new Dimension(210, 70));
					return;
				} else {
					if (found) {
						boolean flag = application.showOptionDialog(this, "Esiste gi\u00c3\u00a0 un grafico salvato con questo nome. Vuoi sovrasciverlo?", "ATTENZIONE", new Dimension(210, 70));
						if (flag) {
							// The slot is overwritten only if the user confirms; the method
							// returns either way.
							chartsName[i] = name;
							chartsParams[i] = chart.getParameters();
							setVisible(false);
						}
						return;
					} else {
						// The new name takes the first empty slot, and hiding the dialog ends the
						// modal wait of the caller that showed it.
						chartsName[i] = name;
						chartsParams[i] = chart.getParameters();
						setVisible(false);
					}
				}
				
			} else {
				application.showMessageDialog("Il nome del grafico non deve superare i 12 caratteri." , "ATTENZIONE");
				return;
			} 
		 } else {
			 application.showMessageDialog("Specificare un nome per salvare il grafico" , "ATTENZIONE");
			 return;
		 }
	}

	/**
	 * Remove the selected graphic from preferred chart.
	 */
	protected void removeFromPrefered() {
		String name = (String)combo.getSelectedItem();
		// index of the removed entry, read before the combo changes its selection
		int index = combo.getSelectedIndex();
		
		combo.removeItem(name);
		if (combo.getItemCount() == 0) {
			combo.addItem("none");
		}

		// Builds compacted copies: entries before index are copied in place, entries after it move
		// down one slot, and the last slot stays null; e.g. {"a","b","c",null,null} with index 1
		// gives {"a","c",null,null,null}.
		String[] tempNames = new String[chartsName.length];
		String[] tempParam = new String[chartsParams.length];

		boolean found = false;
		for (int i = 0; i < chartsName.length; i++) {
			// With no selection the index is -1, so no slot is skipped and the arrays are copied
			// unchanged.
			if (!(i == index)) {
				if (!found) {
					tempNames[i] = chartsName[i];
					tempParam[i] = chartsParams[i];
				} else if (found) {
					tempNames[i - 1] = chartsName[i];
					tempParam[i - 1] = chartsParams[i];
				}
			} else if (i == index) {
				found = true;
			} 
		}

		chartsName = tempNames;
		chartsParams = tempParam;
		// The compacted arrays are new objects, so they are handed to the Application explicitly.
		application.setPreferedChartsName(chartsName);
		application.setPreferedChartsParam(chartsParams);
	} 


}
