/*
 * Non-instantiable holder of Swing helpers. The nested panels and the date-range manager keep
 * their own state, while the static methods are stateless. Buttons from createGradientTextButton
 * all start from BUTTON_BACKGROUND with a RoundButtonUI. The colour helpers clamp percent to 0 to
 * 100, and the layout helpers expect, or install, the matching layout manager on the container.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.application.sharedobject.ApplicationException;


import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Metodi statici di utilita' grafica usati dalle finestre del client: pannelli con insets e con
 * sfondo sfumato, GridBagLayout, colori chiari/scuri, centratura, stampa di un componente.
 */
public class GraphicUtil {

	/** Colore di partenza della sfumatura dei bottoni creati da createGradientTextButton. */
	public static final Color BUTTON_BACKGROUND = Color.decode("0x969696");

	/**
	 * Private constructor: only the static members are meant to be used.
	 */
	private GraphicUtil() {
	}

	/**
	 * Un JPanel i cui insets sono impostati dall'esterno (di default nessuno).
	 */
	public static class JPanelWithInsets extends JPanel {
		/**
		 * Extra space added on top of the border's insets; null means the border's insets alone.
		 */
		protected Insets insets;

		public JPanelWithInsets() {
			this(new Insets(0, 0, 0, 0));
		}

		public JPanelWithInsets(Insets insets) {
			super();
			this.insets = insets;
		}

		public void setInsets(Insets insets) {
			this.insets = insets;
			// revalidate makes the layout pick up the new padding.
			revalidate();
		}

		public Insets getInsets() {
			Insets b = super.getInsets();
			if (insets == null)
				return b;
			// Sum of border and extra insets; for example, a 1-pixel border plus Insets(5, 5, 5,
			// 5) gives 6 on every side. A new object is returned on each call, so callers cannot
			// alter the field through it.
			return new Insets(b.top + insets.top, b.left + insets.left, b.bottom + insets.bottom, b.right + insets.right);
		}
	}

	/**
	 * Pannello con sfondo sfumato da color1 a color2; con orientation SwingConstants.HORIZONTAL la
	 * sfumatura va da sinistra a destra, altrimenti dall'alto in basso.
	 */
	public static class GradientPanel extends JPanelWithInsets implements GradientComponent {
		protected Color color1, color2;
		protected int orientation;
		/** la sfumatura arriva a color2 a factor volte la larghezza (o altezza) del pannello */
		protected double factor = 1.0;

		public GradientPanel(Color color1, Color color2, int orientation) {
			super();
			this.color1 = color1;
			this.color2 = color2;
			this.orientation = orientation;
		}

		public void setColor1(Color color1) {
			this.color1 = color1;
			repaint();
		}

		public void setColor2(Color color2) {
			this.color2 = color2;
			repaint();
		}

		public void setFactor(double factor) {
			this.factor = factor;
			repaint();
		}

		public Color getColor1() {
			return color1;
		}

		public Color getColor2() {
			return color2;
		}

		public Point getPoint1() {
			return new Point(0, 0);
		}

		/**
		 * With factor 0.5 on a 200-pixel-wide horizontal panel, the gradient reaches color2 at x =
		 * 100 and the rest is filled with plain color2.
		 */
		public Point getPoint2() {
			if (orientation == SwingConstants.HORIZONTAL)
				return new Point((int) (getWidth() * factor), 0);
			return new Point(0, (int) (getHeight() * factor));
		}

		protected void paintComponent(Graphics g) {
			// A transparent panel or a missing colour falls back to normal JPanel painting.
			if (!isOpaque() || color1 == null || color2 == null) {
				super.paintComponent(g);
				return;
			}
			Graphics2D g2 = (Graphics2D) g;
			Point p1 = getPoint1();
			Point p2 = getPoint2();
			g2.setPaint(new GradientPaint(p1.x, p1.y, color1, p2.x, p2.y, color2));
			// The gradient covers the whole component, so the default background is not painted
			// first.
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Lega due campi data "da" e "a": la data minima del secondo segue il primo e la massima del
	 * primo segue il secondo. getFromDate da' l'inizio del giorno "da", getToDate la fine del
	 * giorno "a" (per le query con estremi inclusi).
	 */
	public static class FromToDatesContraintsManager {
		protected RoundDateField fromField;
		protected RoundDateField toField;
		/**
		 * Maximum of toField at construction; it becomes the upper limit of fromField whenever
		 * toField is empty.
		 */
		protected Date toMaximumDate;

		public FromToDatesContraintsManager(RoundDateField fromField, RoundDateField toField) {
			this.fromField = fromField;
			this.toField = toField;
			this.toMaximumDate = toField.getMaximumDate();
			FocusAdapter fa = new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					updateConstraints();
				}
			};
			fromField.addFocusListener(fa);
			toField.addFocusListener(fa);
			// Applies the limits immediately, not only after the first loss of focus.
			updateConstraints();
		}

		public void updateConstraints() {
			Date from = fromField.getDate();
			Date to = toField.getDate();
			toField.setMinimumDate(from);
			Date max = to;
			if (max == null)
				max = toMaximumDate;
			fromField.setMaximumDate(max);
		}

		public Date getFromDate() throws ApplicationException {
			// check runs before the date is read, and its ApplicationException reaches the caller.
			fromField.check();
			return fromField.getDate();
		}

		public Date getToDate() throws ApplicationException {
			toField.check();
			Date to = toField.getDate();
			if (to == null)
				return null;
			// Moves to the last millisecond of the same day in the default time zone, so midnight
			// becomes 23:59:59.999.
			Calendar c = Calendar.getInstance();
			c.setTime(to);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 999);
			return c.getTime();
		}
	}

	public static JPanelWithInsets createPanelWithInsets() {
		return new JPanelWithInsets();
	}

	public static JPanelWithInsets createPanelWithInsets(Insets insets) {
		return new JPanelWithInsets(insets);
	}

	public static GradientPanel createGradientPanel(Color color1, Color color2, int orientation) {
		return new GradientPanel(color1, color2, orientation);
	}

	public static FromToDatesContraintsManager createFromToDateConstraints(RoundDateField from, RoundDateField to) {
		return new FromToDatesContraintsManager(from, to);
	}

	/**
	 * Aggiunge comp al container con il GridBagConstraints dato, posizionato in (x, y) su w x h
	 * celle. Il container deve avere un GridBagLayout.
	 */
	public static void gblAdd(Container container, Component comp, GridBagConstraints gbc, int x, int y, int w, int h) {
		// Only the position fields of gbc are overwritten; settings such as insets and anchor
		// carry over. GridBagLayout copies the constraints on add, so one gbc can be reused for
		// successive components.
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		container.add(comp, gbc);
	}

	/**
	 * Bottone arrotondato (RoundButtonUI) con il testo e il font dati; outBorderColor e' il colore
	 * attorno agli angoli arrotondati, di solito lo sfondo del pannello.
	 */
	public static JButton createGradientTextButton(Font font, String text, Color outBorderColor) {
		JButton button = new JButton(text);
		button.setFont(font);
		button.setBackground(BUTTON_BACKGROUND);
		// The cast gives access to the outer-border and middle colours, which are set before the
		// UI is installed.
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(button);
		ui.setOutBorderColor(outBorderColor);
		ui.setMidleColor(Color.white);
		button.setUI(ui);
		button.setFocusPainted(false);
		button.setMargin(new Insets(1, 6, 1, 6));
		return button;
	}

	public static JLabel createLabelWithLineBorder(String text, int alignment, Color borderColor) {
		JLabel label = new JLabel(text, alignment);
		label.setOpaque(true);
		label.setBorder(BorderFactory.createLineBorder(borderColor, 1));
		return label;
	}

	/**
	 * Schiarisce il colore: percent e' la parte del colore che resta, il resto va verso il
	 * bianco. getLightColor(c, 100) == c, getLightColor(c, 0) == bianco.
	 */
	public static Color getLightColor(Color color, int percent) {
		return new Color(lighter(color.getRed(), percent), lighter(color.getGreen(), percent),
				lighter(color.getBlue(), percent), color.getAlpha());
	}

	/**
	 * Scurisce il colore: percent e' la parte del colore che resta, il resto va verso il nero.
	 * getDarkColor(c, 100) == c, getDarkColor(c, 0) == nero.
	 */
	public static Color getDarkColor(Color color, int percent) {
		return new Color(darker(color.getRed(), percent), darker(color.getGreen(), percent),
				darker(color.getBlue(), percent), color.getAlpha());
	}

	/**
	 * Schiarisce il colore nello spazio HSB: la luminosita' sale e la saturazione scende di
	 * (100 - percent)%, mantenendo la tinta.
	 */
	public static Color getLightColorNew(Color color, int percent) {
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float keep = clampPercent(percent) / 100f;
		float s = hsb[1] * keep;
		// Brightness keeps percent of its distance from full; for example, b = 0.4 at percent 50
		// becomes 1 - 0.6 * 0.5 = 0.7. The Color(int) constructor makes the result opaque whatever
		// the input alpha.
		float b = 1f - (1f - hsb[2]) * keep;
		return new Color(Color.HSBtoRGB(hsb[0], s, b));
	}

	private static int clampPercent(int percent) {
		return Math.max(0, Math.min(100, percent));
	}

	private static int lighter(int c, int percent) {
		// Moves the channel toward 255 with integer division; for example, c = 100 at percent 60
		// gives 255 - 155 * 60 / 100 = 255 - 93 = 162.
		return 255 - (255 - c) * clampPercent(percent) / 100;
	}

	private static int darker(int c, int percent) {
		// For example, c = 200 at percent 25 gives 50.
		return c * clampPercent(percent) / 100;
	}

	public static void centerInsideScreen(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		// Clamped at 0, so a window larger than the screen keeps its top-left corner visible.
		int x = Math.max(0, (screen.width - size.width) / 2);
		int y = Math.max(0, (screen.height - size.height) / 2);
		window.setLocation(x, y);
	}

	public static Window getWindowForComponent(Component component) {
		if (component == null)
			return null;
		if (component instanceof Window)
			return (Window) component;
		// Null when the component is not inside any window.
		return SwingUtilities.getWindowAncestor(component);
	}

	/**
	 * Spezza il testo in righe di al massimo width caratteri, andando a capo sugli spazi (una
	 * parola piu' lunga di width resta intera) e rispettando gli a capo del testo.
	 */
	public static String[] wordWrap(String text, int width) {
		Vector lines = new Vector();
		if (text == null)
			return new String[0];
		// Newlines come back as tokens, so consecutive ones can be detected.
		StringTokenizer paragraphs = new StringTokenizer(text, "\n", true);
		boolean lastWasNewLine = true;
		while (paragraphs.hasMoreTokens()) {
			String paragraph = paragraphs.nextToken();
			if (paragraph.equals("\n")) {
				// A newline adds an empty line only after another newline or at the start; for
				// example, "a\n\nb" gives "a", "", "b".
				if (lastWasNewLine)
					lines.addElement("");
				lastWasNewLine = true;
				continue;
			}
			lastWasNewLine = false;
			StringBuffer line = new StringBuffer();
			StringTokenizer words = new StringTokenizer(paragraph, " \t\r");
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				// A word that does not fit starts a new line and stays whole. For example, width
				// 10 with "aaa bbbb cc" gives "aaa bbbb" (8 characters) and "cc", since 8 + 1 + 2
				// = 11 > 10.
				if (line.length() > 0 && line.length() + 1 + word.length() > width) {
					lines.addElement(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0)
					line.append(' ');
				line.append(word);
			}
			// A paragraph made only of spaces still adds one empty line.
			lines.addElement(line.toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Stampa il componente, ridotto se serve alla larghezza della pagina, dopo il dialogo di
	 * stampa. parent e' il componente su cui mostrare un eventuale errore.
	 */
	public static void print(final Component parent, final Component component) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new Printable() {
			public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
				// Only one page exists: the component is printed whole and scaled down, never
				// split across pages.
				if (pageIndex > 0)
					return NO_SUCH_PAGE;
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(pf.getImageableX(), pf.getImageableY());
				double scale = 1.0;
				// The scale only shrinks: first to fit the width, then further if the scaled
				// height still overflows. For example, a 1000x2000 component on a 500x700 area
				// gives 0.5, then 0.35.
				if (component.getWidth() > pf.getImageableWidth())
					scale = pf.getImageableWidth() / component.getWidth();
				if (component.getHeight() * scale > pf.getImageableHeight())
					scale = pf.getImageableHeight() / component.getHeight();
				g2.scale(scale, scale);
				component.printAll(g2);
				return PAGE_EXISTS;
			}
		});
		// Nothing is printed if the dialog is cancelled; print errors are shown in a message box
		// rather than thrown.
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				JOptionPane.showMessageDialog(parent, e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Dispone i primi rows * cols figli del container (che deve usare uno SpringLayout) in una
	 * griglia: ogni colonna larga quanto il suo figlio piu' largo e ogni riga alta quanto il suo
	 * figlio piu' alto, a partire da (initialX, initialY) con xPad/yPad di spazio.
	 */
	public static void makeSpringCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
			int yPad) {
		if (!(parent.getLayout() instanceof SpringLayout))
			parent.setLayout(new SpringLayout());
		SpringLayout layout = (SpringLayout) parent.getLayout();
		// Components beyond rows * cols, and cells missing from a short last row, are left alone.
		int n = Math.min(rows * cols, parent.getComponentCount());

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				// Children are taken in row-major order; for example, with 3 columns the child at
				// index 4 is row 1, column 1.
				int i = r * cols + c;
				if (i < n)
					width = Spring.max(width, layout.getConstraints(parent.getComponent(i)).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				int i = r * cols + c;
				if (i < n) {
					SpringLayout.Constraints cons = layout.getConstraints(parent.getComponent(i));
					cons.setX(x);
					cons.setWidth(width);
				}
			}
			// The next column starts after this column's width plus xPad.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				int i = r * cols + c;
				if (i < n)
					height = Spring.max(height, layout.getConstraints(parent.getComponent(i)).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				int i = r * cols + c;
				if (i < n) {
					SpringLayout.Constraints cons = layout.getConstraints(parent.getComponent(i));
					cons.setY(y);
					cons.setHeight(height);
				}
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		// The container's size ends after the last row and column, each including one trailing
		// pad.
		pCons.setConstraint(SpringLayout.SOUTH, y);
		pCons.setConstraint(SpringLayout.EAST, x);
	}
}
