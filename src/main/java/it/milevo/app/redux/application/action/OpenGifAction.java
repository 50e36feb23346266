/*
 * Picks a GIF for a layout background. actionPerformed hands the path field and combo box to
 * Application.actionOpenGif and passes the result to the layout setup window. The three setters
 * wire these components in before the action fires.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.config.LayoutSetupWindow;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class OpenGifAction extends ActionTemplate {

	protected String absolutePath = null;
	
	protected JTextField gifBrowsePath = null;
	
	protected JComboBox backgroundGifCombo = null;
	
	protected LayoutSetupWindow layoutSetupWindow;
	
	public OpenGifAction(String libelle, Application appl) {
		super(libelle, appl);

	}

	public OpenGifAction(String name, String path, Application appl) {
		super(name, appl);
		absolutePath = path;
	}

	/**
	 * Precondition: setLayotSetupWindow must have been called first, because a null window throws
	 * NullPointerException on this line. The text field and combo box are passed as they stand,
	 * even when they were never set.
	 */
	public void actionPerformed(ActionEvent event) {

		layoutSetupWindow.setBackgroundGifIconSelected(application.actionOpenGif(gifBrowsePath, backgroundGifCombo));

	}

	public JTextField getGifBrowsePath() {
		return gifBrowsePath;
	}

	public void setGifBrowsePath(JTextField gifBrowsePath) {
		this.gifBrowsePath = gifBrowsePath;
	}

	public JComboBox getBackgroundGifCombo() {
		return backgroundGifCombo;
	}

	public void setBackgroundGifCombo(JComboBox backgroundGifCombo) {
		this.backgroundGifCombo = backgroundGifCombo;
	}

	public LayoutSetupWindow getLayoutSetupWindow() {
		return layoutSetupWindow;
	}

	public void setLayotSetupWindow(LayoutSetupWindow layoutSetupWindow) {
		this.layoutSetupWindow = layoutSetupWindow;
	}

	
}
