/*
 * Panel laying out one button per visible hot key, left to right with 2-pixel gaps. reloadLayout
 * rebuilds everything from the application's HotKeysInfos on every call, so it must be called
 * again after hot keys or colours change. The owning HotKeyI supplies each button's action
 * listener.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.util.HotKeyI;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Barra dei tasti rapidi di una finestra di order entry: un bottone per ogni hot key visibile
 * (HotKeysInfos), con nome, colori e font del tasto; l'azione e' quella fornita dalla finestra
 * proprietaria (HotKeyI.getHotKeyActionListener).
 */
@SuppressWarnings("serial")
public class HotKeyExternalPanel extends JPanel {

	protected Application application;
	protected HotKeyI owner;
	protected int rows;

	public HotKeyExternalPanel(Application application, HotKeyI owner, int rows) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 2));
		this.application = application;
		this.owner = owner;
		this.rows = rows;
		reloadLayout();
	}

	/**
	 * Ricostruisce i bottoni dalle hot key visibili correnti.
	 */
	public void reloadLayout() {
		// Old buttons are dropped first, so repeated reloads do not duplicate them.
		removeAll();
		Color bg = application.getBackground1Color();
		setBackground(bg);
		HotKeysInfos infos = application.getHotKeysInfos();
		Vector names = infos != null ? infos.getVisibleHotKeysNames() : null;
		for (int i = 0; names != null && i < names.size(); i++) {
			// Names without a HotKey entry are skipped.
			HotKey hotKey = infos.getHotKey((String) names.elementAt(i));
			if (hotKey == null)
				continue;
			// A custom font name is used bold at the key's own size; otherwise the application
			// default font applies.
			Font f = hotKey.getButtonFont() != null
					? new Font(hotKey.getButtonFont(), Font.BOLD, hotKey.getButtonFontSize())
					: application.getDefaultFont();
			// A key without its own background takes the panel's background colour.
			Color buttonBg = hotKey.getButtonBg() != null ? hotKey.getButtonBg() : bg;
			JButton b = GraphicUtil.createGradientTextButton(f, hotKey.getButtonName(), buttonBg);
			if (hotKey.getButtonFg() != null)
				b.setForeground(hotKey.getButtonFg());
			ActionListener l = owner.getHotKeyActionListener(hotKey);
			if (l != null)
				b.addActionListener(l);
			// Buttons are not focusable, so clicking one leaves keyboard focus where it was.
			b.setFocusable(false);
			add(b);
		}
		// Required because the buttons are added after the panel may already be displayed.
		revalidate();
		repaint();
	}
}
