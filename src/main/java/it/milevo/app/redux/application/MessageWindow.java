/*
 * Shows a read-only message in an internal window. The text is either written into a new JTextPane
 * or taken from a pane the caller supplies, then recoloured, made non-editable and wrapped in a
 * bordered scroll pane inside two inset panels. Closing re-shows the window given as
 * nextFocusWindow. The static helpers describe the four-argument String constructor: its parameter
 * classes, default arguments and arguments rebuilt from saved window info. setUI keeps the custom
 * internal frame UI whatever UI is requested.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.text.Document;

/**
 *
 * Internal window showing a read-only message.
 *
 */
public class MessageWindow extends InternalWindow{

	/**
	 * Window re-shown by onClose; null means nothing is re-shown.
	 */
	protected JInternalFrame nextFocusWindow = null;
	protected String text;
	protected JTextPane textPane;
	protected JPanel panel1;
	protected Color bgColor, bg1;
	/**
	 * These initializers read the inherited application field, so they rely on the superclass
	 * constructor having set it, since initializers run after super().
	 */
	protected Color fgColor = application.outFgColor;
	private Color tbBgColor = application.confBgColor;

	public MessageWindow(Application application, String text, String title, JInternalFrame nextFocusWindow) {
		super(application, "Mesaggio", "", title, true, true, false, true);
		// The fallback constants apply when the application defines no background colours.
		this.bgColor = application.getBackgroundColor() != null ? application.getBackgroundColor(): Color.decode("0x1C1C1D");
		this.bg1 = application.getBackground1Color() != null ? application.getBackground1Color(): Color.decode("0x323232");
		this.nextFocusWindow = nextFocusWindow;
		this.text = text;
		Color gray = bg1;
		JLabel emptyLbl = new JLabel("");
		emptyLbl.setBackground(gray);
		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 6,6, 6));
		panel1.setBackground(gray);
		panel1.setLayout(new BorderLayout(0,0));
		// text is assigned before createMessageFrame runs, because that method writes it into the
		// new pane.
		panel1.add("Center", createMessageFrame());
		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(2, 2,2, 2));
		panel2.setLayout(new BorderLayout(0,0));
		panel2.setBackground(gray);
		panel2.add("Center", panel1);
		getContentPane().add(panel2);
	}

	public MessageWindow(Application application, JTextPane textPane, String title, JInternalFrame nextFocusWindow) {
		super(application, "Mesaggio", "", title, true, true, false, true);
		this.bgColor = application.getBackgroundColor() != null ? application.getBackgroundColor(): Color.decode("0x1C1C1D");
		this.bg1 = application.getBackground1Color() != null ? application.getBackground1Color(): Color.decode("0x323232");
		this.nextFocusWindow = nextFocusWindow;
		// Assigning the caller's pane before createMessageFrame makes that method reuse it instead
		// of creating one; the caller's pane itself is recoloured and made read-only.
		this.textPane = textPane;
		Color gray = bg1;
		JLabel emptyLbl = new JLabel("");
		emptyLbl.setBackground(gray);
		panel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 6,6, 6));
		panel1.setBackground(gray);
		panel1.setLayout(new BorderLayout(0,0));
		panel1.add("Center", createMessageFrame());
		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(2, 2,2, 2));
		panel2.setLayout(new BorderLayout(0,0));
		panel2.setBackground(gray);
		panel2.add("Center", panel1);
		getContentPane().add(panel2);
	}

	public MessageWindow(Application application, String text, String title, JInternalFrame nextFocusWindow, boolean moveToFront) {
		this(application,text,title,nextFocusWindow);
		if (moveToFront) {
			// PALETTE_LAYER lies above JLayeredPane's default layer, so the message stays above
			// ordinary internal frames on the desktop.
			setLayer(JLayeredPane.PALETTE_LAYER);
			moveToFront();
		}
	}

	/**
	 * Creates a pane only when none was supplied, inserting text at offset 0 with the pane's
	 * "bold" style. An insertion failure is printed, and the pane keeps whatever it holds. The
	 * caret is set to 0 so the view opens at the top of the message.
	 */
	protected JScrollPane createMessageFrame() {
		if (textPane == null) {
			textPane = new JTextPane();
			Document doc = textPane.getDocument();
			try {
				doc.insertString(0,text, textPane.getStyle("bold"));
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		textPane.setBackground(bgColor);
		textPane.setForeground(fgColor);
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setPreferredSize(new Dimension(280,80));
		scrollPane.setBorder(
				BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(),1))
		);
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), tbBgColor));
		textPane.setEditable(false);
		textPane.setCaretPosition(0);
		return scrollPane;
	}

	public String getHelpName() {
		return null;
	}

	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	public void reloadGraphics() {
	}

	public void onClose() {
		if (nextFocusWindow != null) {
			nextFocusWindow.show();
		}
	}

	/**
	 * Matches getConstructorParamClasses position by position: no application, empty text and
	 * title, no window to refocus.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[]{null,"","",null};
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[]{Application.class,String.class, String.class, JInternalFrame.class};
	}

	/**
	 * windowInfo is not read; a restored message gets the application with empty text and title.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		return new Object[]{appl, "", "",null};
	}

	/**
	 * Any UI other than QtInternalFrameUI, such as one installed by a look-and-feel update, is
	 * replaced with a new QtInternalFrameUI for this frame.
	 */
	public void setUI(InternalFrameUI ui) {
		if (ui instanceof QtInternalFrameUI) {
			super.setUI(ui);
		} else {
			super.setUI(new QtInternalFrameUI(this));
		}
	}
	
}
