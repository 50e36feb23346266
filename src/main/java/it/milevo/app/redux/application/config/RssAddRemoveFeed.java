/*
 * Internal window that edits the user's RSS feed list and refresh interval. The constructor copies
 * UserSetup.getRssUrls into a list model and fills the minutes field. Add and Remove change only
 * that model, so nothing is saved until OK is pressed. confirm then reads the model and the
 * minutes, writes them to UserSetup, persists it, passes the timer to the news manager and
 * restarts its RSS thread. It finally refreshes the news window and disposes this window.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.NewsWindow;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Gestione dei feed RSS delle news: elenco degli indirizzi (UserSetup.getRssUrls), aggiunta,
 * rimozione e minuti tra due aggiornamenti. La conferma salva la configurazione utente e riavvia
 * la lettura dei feed nel NewsManager.
 */
@SuppressWarnings("serial")
public class RssAddRemoveFeed extends InternalWindow {

	/** Minuti tra due letture dei feed quando l'utente non li ha impostati. */
	public static final int RSS_DEFAULT_REFRESH_MINUTES = 5;

	/**
	 * News window to refresh after confirm; it may be null, in which case confirm skips the
	 * refresh.
	 */
	protected NewsWindow newsWindow;
	/**
	 * Working copy of the feed URLs; it stays unsaved until confirm copies it into a new Vector.
	 */
	protected DefaultListModel<String> listModel = new DefaultListModel<String>();
	protected JList<String> list;
	protected RoundTextField urlField;
	protected RoundTextField timerField;
	protected Color bg;
	protected Color fg;
	protected Font df;

	public RssAddRemoveFeed(Application application, NewsWindow newsWindow) {
		super(application, "RssAddRemoveFeed", "", application.getResourceString("RSS_SETUP"), true, true, false, true);
		this.newsWindow = newsWindow;
		bg = application.getConfBackgroundColor();
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();

		UserSetup us = application.getUserSetup();
		// A missing UserSetup or URL vector leaves the list empty rather than failing.
		Vector<String> urls = us != null ? us.getRssUrls() : null;
		for (int i = 0; urls != null && i < urls.size(); i++)
			listModel.addElement(urls.elementAt(i));
		list = new JList<String>(listModel);
		list.setFont(df);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(360, 120));

		urlField = new RoundTextField(24, bg);
		urlField.setFont(df);
		timerField = new RoundTextField(4, bg);
		timerField.setFont(df);
		// A stored timer of zero or less counts as unset, so a stored 0 is shown as 5.
		int timer = us != null && us.getRssTimer() > 0 ? us.getRssTimer() : RSS_DEFAULT_REFRESH_MINUTES;
		timerField.setText(String.valueOf(timer));

		JButton btnAdd = button("ADD_LABEL", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addFeed();
			}
		});
		JButton btnRemove = button("REMOVE_LABEL", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeFeed();
			}
		});
		JButton btnOk = button("OK_BTN_LABEL", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});

		JPanel controls = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		controls.setBackground(bg);
		controls.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(controls, urlField, gbc, 0, 0, 2, 1);
		GraphicUtil.gblAdd(controls, btnAdd, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(controls, btnRemove, gbc, 3, 0, 1, 1);
		JLabel lblTimer = new JLabel(application.getResourceString("RSS_TIMER_LABEL"));
		lblTimer.setFont(df);
		lblTimer.setForeground(fg);
		GraphicUtil.gblAdd(controls, lblTimer, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(controls, timerField, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(controls, btnOk, gbc, 3, 1, 1, 1);

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel.setBackground(bg);
		panel.setLayout(new BorderLayout(0, 4));
		panel.setBorder(BorderFactory.createEmptyBorder());
		panel.add(BorderLayout.CENTER, scroll);
		panel.add(BorderLayout.SOUTH, controls);
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, panel);
		setLayer(JLayeredPane.PALETTE_LAYER);
		pack();
	}

	/**
	 * Builds a gradient button labelled with the resource string for key; its preferred width
	 * grows with the application font size, while the height stays at 18.
	 */
	protected JButton button(String key, ActionListener l) {
		JButton b = GraphicUtil.createGradientTextButton(df, application.getResourceString(key), bg);
		b.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		b.addActionListener(l);
		return b;
	}

	protected void addFeed() {
		// Blank input and URLs already in the list are ignored. The field is cleared only when a
		// URL was actually added, so a rejected duplicate stays visible.
		String url = urlField.getText().trim();
		if (url.length() > 0 && !listModel.contains(url)) {
			listModel.addElement(url);
			urlField.setText("");
		}
	}

	protected void removeFeed() {
		// With no selection getSelectedIndex returns -1 and nothing is removed.
		int i = list.getSelectedIndex();
		if (i >= 0)
			listModel.remove(i);
	}

	/**
	 * Salva feed e intervallo nella configurazione utente e riavvia la lettura.
	 */
	protected void confirm() {
		// Non-numeric text and values of zero or less both fall back to the default; for example
		// "abc" and "-3" both save 5.
		int timer;
		try {
			timer = Integer.parseInt(timerField.getText().trim());
		} catch (NumberFormatException e) {
			timer = RSS_DEFAULT_REFRESH_MINUTES;
		}
		if (timer <= 0)
			timer = RSS_DEFAULT_REFRESH_MINUTES;
		// A fresh Vector in list order replaces the stored URLs, so removals made in this window
		// are persisted as well as additions.
		Vector<String> urls = new Vector<String>();
		for (int i = 0; i < listModel.size(); i++)
			urls.add(listModel.getElementAt(i));
		UserSetup us = application.getUserSetup();
		us.setRssUrls(urls);
		us.setRssTimer(timer);
		// The setup is written even when there is no news manager; the running reader is only
		// updated when one exists.
		application.writeUserSetup(us);
		if (application.getNewsManager() != null) {
			// The manager receives the new timer before its RSS thread is initialized again.
			application.getNewsManager().setRssTimer(timer);
			application.getNewsManager().initializeRssThread();
		}
		if (newsWindow != null)
			newsWindow.refresh();
		dispose();
	}

	/**
	 * Returns no help name; onClose, reloadGraphics and setHighlighterEnabled below do nothing for
	 * this window.
	 */
	public String getHelpName() {
		return null;
	}

	public void onClose() {
	}

	public void reloadGraphics() {
	}

	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}
}
