/*
 * Shows one clock face per time zone inside a desktop internal frame, either digital or analog,
 * and keeps its settings in a ClockConfiguration. After each user change, storeConfiguration
 * writes those settings back to the InitializationInfo. The constructor parses the configuration
 * string and applies it through setAllClocksConfiguration, whose rebuild recreates every face from
 * the current fields; only then does it register the window with the ClockManager. updateLabels
 * receives each time value, keeps it in lastTime and pushes it to all faces on the event thread,
 * so a rebuilt face shows the last known time at once. Most setters only change fields, which
 * reach the faces at the next rebuild or repaint.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.ClockConfiguration;
import it.milevo.app.redux.application.config.ClockOptionsWindow;
import it.milevo.app.redux.application.config.InternationalClocksWindow;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Orologio del desktop, digitale ("D") o analogico ("A"), con un quadrante per ogni fuso orario
 * scelto (orologi internazionali). L'ora e' quella del server, fornita dal ClockManager tramite
 * updateLabels. La configurazione (ClockConfiguration) e' conservata in InitializationInfo.
 */
@SuppressWarnings("serial")
public class ClockWindow extends JInternalFrame {

	protected Application application;
	protected ClockConfiguration conf;
	/**
	 * Element 0 is the zone stored in the configuration and the rest are the international clocks.
	 * rebuild makes one face per element, from left to right.
	 */
	protected Vector<String> timeZones = new Vector<String>();
	/**
	 * "D" means digital and "A" means analog; rebuild picks the face class from this value.
	 */
	protected String mode = "D";
	/**
	 * The last time pushed by updateLabels. rebuild and the format setters replay it, so new or
	 * reformatted faces are filled at once instead of staying blank until the next tick.
	 */
	protected long lastTime = System.currentTimeMillis();

	protected Color foregroundColor = Color.black;
	protected Color backgroundColor = Color.white;
	protected Color analogForeground = Color.black;
	protected Color analogBackground = Color.white;
	/** Dimensione del quadrante analogico, da 1 (piccolo) a 3 (grande). */
	protected int analogDimension = 2;
	protected Font hourFont = new Font("SansSerif", Font.BOLD, 18);
	protected Font dateFont = new Font("SansSerif", Font.PLAIN, 10);
	protected String hourPattern = "HH:mm:ss";
	protected String datePattern = "dd/MM/yy";
	protected boolean dateVisible = true;

	protected JPanel clocksPanel = new JPanel();
	/**
	 * Mirrors the components of clocksPanel and is cleared and refilled by every rebuild.
	 */
	protected Vector<Face> faces = new Vector<Face>();
	protected JPopupMenu popup = new JPopupMenu();
	protected MouseListener popupListener;
	protected ClockOptionsWindow clockOptionsWindow;

	/** Passa da digitale ad analogico e viceversa. */
	public Action switchModeAction = new AbstractAction("Digitale/Analogico") {
		public void actionPerformed(ActionEvent e) {
			// Toggles the mode, writes it into the configuration and persists it before
			// rebuilding, so the stored string already holds the new mode when the faces change.
			mode = mode.equals("D") ? "A" : "D";
			conf.setDigitalClock(mode.equals("D"));
			storeConfiguration();
			rebuild();
		}
	};

	public ClockWindow(Application application, String clockInfo) {
		super("", true, true, false, true);
		this.application = application;
		setFrameIcon(application.getImage("smallicon"));
		// A null configuration string is parsed as an empty one.
		conf = new ClockConfiguration(clockInfo != null ? clockInfo : "");
		// Seeds the zone list with the configured zone or, when there is none, with the JVM
		// default zone id.
		timeZones.add(conf.getTimeZone() != null ? conf.getTimeZone() : TimeZone.getDefault().getID());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, clocksPanel);
		// The palette layer keeps the clock above frames on the default layer.
		setLayer(JLayeredPane.PALETTE_LAYER);

		JMenuItem options = new JMenuItem(new AbstractAction(label("confClock", "Opzioni")) {
			public void actionPerformed(ActionEvent e) {
				ClockOptionsWindow w = new ClockOptionsWindow(ClockWindow.this.application, ClockWindow.this);
				ClockWindow.this.application.locateOnCenterInternalWindow(w);
			}
		});
		JMenuItem international = new JMenuItem(new AbstractAction(label("INT_CLOCKS_LABEL", "Orologi internazionali")) {
			public void actionPerformed(ActionEvent e) {
				InternationalClocksWindow w = new InternationalClocksWindow(ClockWindow.this.application, ClockWindow.this);
				ClockWindow.this.application.locateOnCenterInternalWindow(w);
			}
		});
		popup.add(options);
		popup.add(international);
		popup.add(new JMenuItem(switchModeAction));
		// One listener handles both press and release, because the popup trigger comes on press on
		// some platforms and on release on others.
		popupListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { show(e); }
			public void mouseReleased(MouseEvent e) { show(e); }
			private void show(MouseEvent e) {
				if (e.isPopupTrigger())
					popup.show(e.getComponent(), e.getX(), e.getY());
			}
		};
		// The face list is still empty here, so this hooks only the frame itself; rebuild adds the
		// listener to each face it creates.
		addRemovePopupListener(true);

		// On close the window leaves the ClockManager and the stored clock info is set to null.
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				if (ClockWindow.this.application.getClockManager() != null)
					ClockWindow.this.application.getClockManager().removeClockWindow(ClockWindow.this);
				ClockWindow.this.application.getInitializationInfo().setClockInfo(null);
			}
		});
		// Applying the configuration runs rebuild, which attaches popupListener to the faces, so
		// the listener must already exist at this point.
		setAllClocksConfiguration(conf);
		setLocation(conf.getPositionX(), conf.getPositionY());
		if (application.getClockManager() != null)
			application.getClockManager().addClockWindow(this);
		// Writes the parsed configuration back at once, so the stored string matches what the
		// window shows.
		storeConfiguration();
	}

	/**
	 * Returns the localised label, or the given fallback text when the resource lookup returns
	 * null.
	 */
	private String label(String key, String def) {
		String s = application.getResourceString(key);
		return s != null ? s : def;
	}

	/** Salva la configurazione corrente dell'orologio. */
	protected void storeConfiguration() {
		// Without an InitializationInfo the change is kept only in memory.
		if (application.getInitializationInfo() != null)
			application.getInitializationInfo().setClockInfo(conf.getParameters());
	}

	/** Applica una configurazione completa: formati, font, colori, bordo e modalita'. */
	public void setAllClocksConfiguration(ClockConfiguration c) {
		conf = c;
		mode = c.isDigitalClock() ? "D" : "A";
		if (c.getDateFormat() != null)
			datePattern = c.getDateFormat();
		dateVisible = c.isViewData();
		if (c.getDateFont() != null)
			dateFont = new Font(c.getDateFont(), Font.PLAIN, c.getFontSizeDate() > 0 ? c.getFontSizeDate() : 10);
		if (c.getHourFont() != null)
			hourFont = new Font(c.getHourFont(), Font.BOLD, c.getFontSizeHour() > 0 ? c.getFontSizeHour() : 18);
		// Seconds are shown when the stored hour format is null or contains "ss"; the 12-hour form
		// is used only when the stored value is exactly "AM/PM".
		setHourFormat(c.getHourFormat() == null || c.getHourFormat().indexOf("ss") >= 0, "AM/PM".equals(c.getAmPmFormat()));
		foregroundColor = new Color(c.getForeground());
		// Keeps the stored RGB and puts the stored alpha, expected in 0..255, into the top byte.
		// For example, background 0x336699 with alpha 128 gives 0x80336699, and alpha 0 makes the
		// digital faces non-opaque.
		backgroundColor = new Color((c.getBackground() & 0xFFFFFF) | (c.getBackAlpha() << 24), true);
		analogForeground = new Color(c.getAnalogForeground());
		analogBackground = new Color((c.getAnalogBackground() & 0xFFFFFF) | (c.getAnalogAlpha() << 24), true);
		if (c.getAnalogDimension() > 0)
			analogDimension = c.getAnalogDimension();
		// Only element 0 is replaced, so the international zones survive a new configuration.
		if (c.getTimeZone() != null && !timeZones.isEmpty())
			timeZones.set(0, c.getTimeZone());
		// The line border is drawn in foregroundColor, so this must run after that field is set
		// above.
		hideBorder(c.getBorderActivated());
		rebuild();
		// The stored digital size is per face and overrides the size that pack chose in rebuild.
		// For example, 120 by 40 with three zones gives a 360 by 40 frame.
		if (mode.equals("D") && c.getDigitalSizeX() > 0 && c.getDigitalSizeY() > 0)
			setSize(c.getDigitalSizeX() * timeZones.size(), c.getDigitalSizeY());
	}

	protected void rebuild() {
		clocksPanel.removeAll();
		faces.clear();
		// One row, with one column per zone.
		clocksPanel.setLayout(new GridLayout(1, timeZones.size()));
		// Transparent, so each face's own background and alpha decide what shows through.
		clocksPanel.setOpaque(false);
		for (int i = 0; i < timeZones.size(); i++) {
			Face face = mode.equals("D") ? new DigitalFace(timeZones.elementAt(i)) : new AnalogFace(timeZones.elementAt(i));
			faces.add(face);
			clocksPanel.add((JComponent) face);
			((JComponent) face).addMouseListener(popupListener);
		}
		// A single clock shows its zone id as the title; several clocks show no title.
		setTitle(timeZones.size() == 1 ? timeZones.elementAt(0) : "");
		// Replays the last time so the new faces hold text before pack measures them.
		updateLabels(lastTime);
		pack();
	}

	/** Chiamato dal ClockManager con l'ora del server. */
	public void updateLabels(final long time) {
		// Stored before scheduling, so a rebuild that runs while the update waits replays this
		// value.
		lastTime = time;
		// The faces are Swing components, so they are updated on the event thread: directly when
		// already on it, otherwise queued with invokeLater.
		Runnable r = new Runnable() {
			public void run() {
				for (int i = 0; i < faces.size(); i++)
					faces.elementAt(i).setTime(time);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	public void refresh() {
		rebuild();
	}

	public void addRemovePopupListener(boolean add) {
		for (int i = 0; i < faces.size(); i++) {
			JComponent c = (JComponent) faces.elementAt(i);
			// Removing first means repeated calls with true never register the listener twice on
			// the same component.
			c.removeMouseListener(popupListener);
			if (add)
				c.addMouseListener(popupListener);
		}
		removeMouseListener(popupListener);
		if (add)
			addMouseListener(popupListener);
	}

	public String getMode() { return mode; }

	/**
	 * Falls back to the JVM default zone when the list is empty.
	 */
	public String getTimeZone() { return timeZones.isEmpty() ? TimeZone.getDefault().getID() : timeZones.elementAt(0); }

	/**
	 * Returns a copy; changes must go through setNewClocks.
	 */
	public Vector<String> getTimeZones() { return new Vector<String>(timeZones); }

	/** Nuovi fusi orari (orologi internazionali); il primo resta quello della configurazione. */
	public void setNewClocks(Vector<String> zones) {
		// Copies the caller's vector, which must hold at least one id: element 0 becomes the
		// configured zone, and an empty vector makes elementAt throw
		// ArrayIndexOutOfBoundsException.
		timeZones = new Vector<String>(zones);
		conf.setTimeZone(timeZones.elementAt(0));
		storeConfiguration();
		rebuild();
	}

	public void hideBorder(boolean borderActivated) {
		setBorder(borderActivated ? BorderFactory.createLineBorder(foregroundColor) : BorderFactory.createEmptyBorder());
	}

	public void hideDateLabel(boolean visible) {
		// The flag is stored as given and the faces are rebuilt; DigitalFace adds the date label
		// only when it is true.
		dateVisible = visible;
		refresh();
	}

	public void setClockOptionsWindow(ClockOptionsWindow w) { clockOptionsWindow = w; }
	/**
	 * AnalogFace reads the analog colours at every paint, so they show at the next repaint. The
	 * digital colours and fonts below are read only when a DigitalFace is built, so they show
	 * after refresh.
	 */
	public void setAnalogBackground(Color c) { analogBackground = c; }
	public void setAnalogForeground(Color c) { analogForeground = c; }
	/**
	 * A rebuild is needed because AnalogFace reads the dimension only in its constructor.
	 */
	public void setAnalogDimension(int d) { analogDimension = d; refresh(); }
	public void setBackgroundColor(Color c) { backgroundColor = c; }
	public void setForegroundColor(Color c) { foregroundColor = c; }
	public void setDateForegroundFontName(String name) { dateFont = new Font(name, dateFont.getStyle(), dateFont.getSize()); }
	/**
	 * deriveFont keeps the font's name and style and changes only its size.
	 */
	public void setDateForegroundFontSize(Integer size) { dateFont = dateFont.deriveFont((float) size.intValue()); }
	public void setHourForegroundFontName(String name) { hourFont = new Font(name, hourFont.getStyle(), hourFont.getSize()); }
	public void setHourForegroundFontSize(Integer size) { hourFont = hourFont.deriveFont((float) size.intValue()); }
	public void setDateFormat(String pattern) { datePattern = pattern; updateLabels(lastTime); }

	/**
	 * @param seconds mostra i secondi
	 * @param amPm formato a 12 ore con AM/PM
	 */
	public void setHourFormat(boolean seconds, boolean amPm) {
		// Builds the SimpleDateFormat pattern. For example, seconds with 24-hour time give
		// "HH:mm:ss", and no seconds with AM/PM give "hh:mm a".
		hourPattern = (amPm ? "hh" : "HH") + ":mm" + (seconds ? ":ss" : "") + (amPm ? " a" : "");
		updateLabels(lastTime);
	}

	interface Face {
		/**
		 * The one call through which updateLabels drives digital and analog faces alike.
		 */
		void setTime(long time);
	}

	/** Quadrante digitale: ora e data nel fuso orario. */
	class DigitalFace extends JPanel implements Face {
		JLabel hour = new JLabel("", SwingConstants.CENTER);
		JLabel date = new JLabel("", SwingConstants.CENTER);
		TimeZone zone;

		DigitalFace(String zoneId) {
			super(new BorderLayout());
			zone = TimeZone.getTimeZone(zoneId);
			setBackground(backgroundColor);
			// A fully transparent background makes the panel non-opaque, so the frame behind it
			// shows.
			setOpaque(backgroundColor.getAlpha() > 0);
			hour.setFont(hourFont);
			hour.setForeground(foregroundColor);
			date.setFont(dateFont);
			date.setForeground(foregroundColor);
			add(BorderLayout.CENTER, hour);
			// The date label is added only when visible, so a hidden date also gives up its row in
			// the BorderLayout.
			if (dateVisible)
				add(BorderLayout.SOUTH, date);
			setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		}

		public void setTime(long time) {
			// Formatters are built on every call, so a changed pattern applies at the next update;
			// each one is set to this face's zone rather than the default zone.
			SimpleDateFormat h = new SimpleDateFormat(hourPattern);
			h.setTimeZone(zone);
			hour.setText(h.format(new Date(time)));
			// Only the date pattern is guarded, because it comes as free text through
			// setDateFormat or the configuration. An invalid pattern makes SimpleDateFormat throw
			// IllegalArgumentException, and the date is then left blank.
			try {
				SimpleDateFormat d = new SimpleDateFormat(datePattern);
				d.setTimeZone(zone);
				date.setText(d.format(new Date(time)));
			} catch (IllegalArgumentException e) {
				date.setText("");
			}
		}
	}

	/** Quadrante analogico con lancette di ore, minuti e secondi. */
	class AnalogFace extends JComponent implements Face {
		Calendar calendar;

		AnalogFace(String zoneId) {
			// Each face keeps its own Calendar in its own zone, so the hands read local fields for
			// that zone.
			calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneId));
			// The side in pixels is 100, 150 or 200 for dimension 1, 2 or 3.
			int side = 50 + 50 * analogDimension;
			setPreferredSize(new Dimension(side, side));
		}

		public void setTime(long time) {
			calendar.setTimeInMillis(time);
			repaint();
		}

		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The dial fits the shorter side, leaving a 2-pixel margin on each side.
			int size = Math.min(getWidth(), getHeight()) - 4;
			int cx = getWidth() / 2, cy = getHeight() / 2, r = size / 2;
			g2.setColor(analogBackground);
			g2.fillOval(cx - r, cy - r, size, size);
			g2.setColor(analogForeground);
			g2.drawOval(cx - r, cy - r, size, size);
			// Twelve hour ticks, each drawn from 85% of the radius out to the rim.
			for (int i = 0; i < 12; i++) {
				double a = Math.PI * 2 * i / 12;
				g2.drawLine(cx + (int) (Math.sin(a) * r * 0.85), cy - (int) (Math.cos(a) * r * 0.85),
						cx + (int) (Math.sin(a) * r), cy - (int) (Math.cos(a) * r));
			}
			double sec = calendar.get(Calendar.SECOND);
			// Fractions let the hands move between marks. At 3:30:00, min is 30 and hour is 3.5,
			// and since HOUR runs 0 to 11, twelve o'clock reads as 0.
			double min = calendar.get(Calendar.MINUTE) + sec / 60;
			double hour = calendar.get(Calendar.HOUR) + min / 60;
			hand(g2, cx, cy, r * 0.5, hour / 12, 3f);
			hand(g2, cx, cy, r * 0.75, min / 60, 2f);
			hand(g2, cx, cy, r * 0.85, sec / 60, 1f);
		}

		private void hand(Graphics2D g2, int cx, int cy, double len, double fraction, float width) {
			// The angle runs clockwise from twelve: sin gives x and minus cos gives y, because
			// screen y grows downward. A fraction of 0.25 points to three.
			double a = Math.PI * 2 * fraction;
			g2.setStroke(new BasicStroke(width));
			g2.drawLine(cx, cy, cx + (int) (Math.sin(a) * len), cy - (int) (Math.cos(a) * len));
		}
	}
}
