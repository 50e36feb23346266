/*
 * Saves the current interactive chart's parameters under a name, or deletes a saved entry, in one
 * of two pairs of parallel name/parameter arrays held by the Application: preferred charts or
 * templates. setTemplates picks the pair from a Boolean and has to run before the other methods,
 * because isPrefered is assigned only there. The owner is an IWChartWindow or, failing that, is
 * treated as an IWChartPanel; it supplies the parameters and keeps a last-preferred chart name.
 * Each stored or removed entry is followed by flushIWChartInfo, which pushes the arrays into the
 * Application and asks it to flush them.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.IWChartWindow;
import it.milevo.app.redux.application.panel.IWChartPanel;

import java.awt.Dimension;

import javax.swing.JComponent;

public class PreferedIWChartsDialog extends TemplateAddRemoveDialog { 
   
	protected String[] iwChartsName;
	protected String[] iwChartsParams;
	/**
	 * Set only by setTemplates: true selects the preferred-chart arrays, false the template
	 * arrays.
	 */
	private Boolean isPrefered;
	
	/**
	 * Creates the dialog.
	 * 
	 * @param appl the application object
	 * @param chartWindow the window which has called the dialog
	 * @param prefered true for the preferred charts, false for the templates
	 */
	public PreferedIWChartsDialog(Application appl, JComponent chartWindow, Boolean prefered) {
		super(appl, chartWindow, prefered);
	}
	
	/**
	 * Add the current displayed graphic to the preferred charts (or to the templates).
	 */
	protected void addToTemplate() {
		String name = newNameField.getText();
		// The word inserted into every warning message, so the text matches the mode.
		String temp = isPrefered.booleanValue()? "chart":"template";

		if ( name != null && name.length() != 0) {
			if (name.length() <= 20) {
				int i = 0;
				boolean found = false;
				
				// Stops at the first null slot or at a matching name; i ending at the array length
				// means every slot holds another name.
				while (i < iwChartsName.length && iwChartsName[i] != null) {
					if ((iwChartsName[i]).equals(name)) {
						found = true;
						break;
					}
					i++;
				}

				if (i >= iwChartsName.length) {
					// The warning gets the array length as the capacity, along with the mode word.
					application.showMessageDialog(application.getResourceStringMultiParameter("CHART3_WARNING",new Object[]{new Integer(iwChartsName.length), temp}), null, new Dimension(210, 70));
					return;
				} else {
					if (found) {
						boolean flag = application.showOptionDialog(this,application.getResourceStringParameter("CHART4_WARNING", temp), null, new Dimension(210, 70));
						if (flag) {
							iwChartsName[i] = name;
							// The owner supplies the parameters, and only in preferred mode is the
							// saved name recorded as its last preferred chart.
							if(ownerWindow instanceof IWChartWindow) {
								iwChartsParams[i] = ((IWChartWindow)ownerWindow).getParameters();
								setVisible(false);
								if (isPrefered) 
									((IWChartWindow)ownerWindow).setLastPreferedIWChartName(name);
							} else {
								iwChartsParams[i] = ((IWChartPanel)ownerWindow).getParameters();
								setVisible(false);
								if (isPrefered) 
									((IWChartPanel)ownerWindow).setLastPreferedIWChartName(name);							
							}
							flushIWChartInfo();
						}
						return;
					} else {
						iwChartsName[i] = name;
						if(ownerWindow instanceof IWChartWindow) {
							iwChartsParams[i] = ((IWChartWindow)ownerWindow).getParameters();
							setVisible(false);
							if (isPrefered) 
								((IWChartWindow)ownerWindow).setLastPreferedIWChartName(name);
						} else {
							iwChartsParams[i] = ((IWChartPanel)ownerWindow).getParameters();
							setVisible(false);
							if (isPrefered) 
								((IWChartPanel)ownerWindow).setLastPreferedIWChartName(name);						
						}
						flushIWChartInfo();
					}
				}
				
			} else {
				application.showMessageDialog(application.getResourceStringMultiParameter("TOO_LONG_NAME_WARNING", new Object[]{temp, new Integer(20)}));
				return;
			} 
		 } else {
			 application.showMessageDialog(application.getResourceStringParameter("CHART1_WARNING", temp));
			 return;
		 }
	}

	/**
	 * Remove the selected graphic from preferred chart (or from the templates).
	 */
	protected void removeFromTemplate() {
		// With no row selected the method returns and changes nothing.
		int selectedIndex = list.getSelectedIndex();
		if (selectedIndex < 0) return;
			
		String name = (String)listModel.getElementAt(selectedIndex);
		// The name is read from the list model before the row is removed, because it drives the
		// array update.
		removeFromPrefered(name);
		listModel.remove(selectedIndex);
	}

	protected void removeFromPrefered(String name) {
		// Compacts both arrays: the slot holding name is dropped and later slots move down one,
		// leaving the last slot null; e.g. {"x","y","z",null} without "y" gives
		// {"x","z",null,null}, and a name that is absent yields a plain copy.
		String[] tempNames = new String[iwChartsName.length];
		String[] tempParam = new String[iwChartsParams.length];

		boolean found = false;
		for (int i = 0; i < iwChartsName.length; i++) {
			if (name.equals(iwChartsName[i])) {
				found = true;
			} else if (!found) {
					tempNames[i] = iwChartsName[i];
					tempParam[i] = iwChartsParams[i];
			} else if (found) {
					tempNames[i - 1] = iwChartsName[i];
					tempParam[i - 1] = iwChartsParams[i];
			}
		}
		String chartName = null;
		// Clears the owner's last-preferred name when it is the one just removed, but only in
		// preferred mode.
		if(ownerWindow instanceof IWChartWindow) {
			chartName = ((IWChartWindow)ownerWindow).getLastPreferedIWChartName();
			if(isPrefered && chartName != null && chartName.equals(name))
				((IWChartWindow)ownerWindow).setLastPreferedIWChartName(null);
		} else {
			chartName = ((IWChartPanel)ownerWindow).getLastPreferedIWChartName();
			if(isPrefered && chartName != null && chartName.equals(name))
				((IWChartPanel)ownerWindow).setLastPreferedIWChartName(null);
		}
		iwChartsName = tempNames;
		iwChartsParams = tempParam;

		flushIWChartInfo();
	} 


	public void flushIWChartInfo() {
		// Picks the Application setters that match the mode before the Application's own flush.
		if(isPrefered) {
			application.setPreferedIWChartsName(iwChartsName);
			application.setPreferedIWChartsParam(iwChartsParams);
		} else {
			application.setTemplatesIWChartsName(iwChartsName);
			application.setTemplatesIWChartsParam(iwChartsParams);
		}
		application.flushIWChartInfo();
	}

	protected void setTemplates(Object param) {
		isPrefered = (Boolean)param;
		if(isPrefered) {
			iwChartsName = application.getPreferedIWChartsName();
			iwChartsParams = application.getPreferedIWChartsParam();
		} else {
			iwChartsName = application.getTemplatesIWChartsName();
			iwChartsParams = application.getTemplatesIWChartsParam();
		}
	}

	protected String getTitleName() {
		if (isPrefered)
			return "Charts";
		return "Templates";
	}
	
	/**
	 * Returns the field's array itself; after a removal the field points to a new array.
	 */
	protected String[] getListNames() {
		return iwChartsName; 
	}

	protected String getListTitle() {
		return application.getResourceString("SAVE_REMOVE_LABEL");
	}
}
