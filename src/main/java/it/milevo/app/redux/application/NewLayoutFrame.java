/*
 * Builds a preview main window: a menu bar, a toolbar and a desktop pane inside a scroll pane. The
 * layout comes from keys in the application's graphic strings, and the colours from a background
 * chosen by the version argument. Menu items and buttons get labels, icons and tooltips but no
 * action listeners here. The menu bar and toolbar builders read application and bgColor, so the
 * constructor sets both before calling them.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.MyBasicToolBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;

public class NewLayoutFrame extends JFrame{

	protected Application application;
	protected JPanel panel;
	protected JToolBar toolbar;
	protected JMenuBar menubar;
	protected JScrollPane scroller;
	protected JDesktopPane desktopPane;
	protected Color bgColor;
	

	public NewLayoutFrame(Application appl, String version) {
		application = appl;
		System.out.println("version="+version);
		// The graphic string for "ColorBackground_" plus version must be a number Color.decode
		// accepts; otherwise a NumberFormatException stops construction.
		this.bgColor = Color.decode(application.getGraphicString("ColorBackground_"+version));
		this.setTitle("Quick Trade Preview");
		getContentPane().setLayout(new BorderLayout());
		setIconImage(application.getImage("smallicon").getImage());

		scroller = new JScrollPane();
		scroller.setBorder(BorderFactory.createEmptyBorder());
		JViewport port = scroller.getViewport();
		
		desktopPane = new JDesktopPane();
		desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		desktopPane.setBorder(BorderFactory.createEmptyBorder());
		port.add(desktopPane);
		port.setBackingStoreEnabled(false);

		menubar = createMenubarMirror();
		menubar.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.decode("0xA5A3A3")));

		getContentPane().add("North", menubar);

		panel = new JPanel();
		panel.setLayout(new BorderLayout());

		// createToolbarMirror also stores the toolbar in the field; the cast restores the JToolBar
		// type from its Component return.
		toolbar = (JToolBar) createToolbarMirror();

		panel.add("North", toolbar);
		panel.add("Center", scroller);

		getContentPane().add("Center", panel);

		Toolkit.getDefaultToolkit().getScreenSize();
		setBackground(bgColor);
		port.setBackground(bgColor);
		// The desktop uses a darker shade of bgColor from GraphicUtil.getDarkColor with an amount
		// of 50.
		desktopPane.setBackground(GraphicUtil.getDarkColor(bgColor, 50));
	}

	/**
	 * One menu per token of the "menubar" graphic string, in token order, on a left-aligned
	 * FlowLayout with zero gaps so the menus sit flush side by side.
	 */
	protected JMenuBar createMenubarMirror() {
		JMenuBar mb = new JMenuBar();
		mb.setBackground(application.confBgColor);
		mb.setBorder(BorderFactory.createEmptyBorder());
		mb.setForeground(application.confFgColor);
		mb.setLayout(new FlowLayout(){{
			setAlignment(FlowLayout.LEFT);
			setHgap(0);
			setVgap(0);
		}});
		String[] menuKeys = application.tokenize(application.getGraphicString("menubar"));
		for (int i=0;i<menuKeys.length;i++) {
			JMenu m = createMenuMirror(menuKeys[i]);
			if (m != null) {
				m.setForeground(application.confFgColor);
				mb.add(m);
			}
		}
		return mb;
	}

	/**
	 * The key's graphic string lists item keys: "-" adds a separator, and any other token becomes
	 * an item labelled by the resource for that token plus "Label". Example: item keys open, -,
	 * exit give openLabel, a separator, exitLabel. The menu title uses key plus "Label", in bold
	 * at the default font's name and size.
	 */
	protected JMenu createMenuMirror(String key) {
		String[] itemKeys = application.tokenize(application.getGraphicString(key));
		String str = application.getResourceString(key+"Label");
		JMenu menu = new JMenu(str);
		menu.setBackground(application.confBgColor);
		menu.setForeground(application.confFgColor);
		Font df = application.getDefaultFont();
		menu.setFont(new Font(df.getFontName(),Font.BOLD,df.getSize()));
		for (int i=0;i<itemKeys.length;i++) {
			if (itemKeys[i].equals("-")) {
				menu.addSeparator();
			} else {
				JMenuItem mi = new JMenuItem(application.getResourceString(itemKeys[i]+"Label"));
				mi.setBackground(application.confBgColor);
				mi.setForeground(application.confFgColor);
				menu.add(mi);
			}
		}
		return menu;
	}

	/**
	 * Each "-" token adds a separator with 5-pixel struts on both sides, and other tokens add
	 * buttons; trailing glue takes the leftover width so buttons stay at the left. The margin set
	 * at the start is replaced by the final 2,2,0,2 one, and the 12-pixel left matte border is
	 * painted with the toolbarVert image.
	 */
	protected Component createToolbarMirror() {
		toolbar = new JToolBar();
		toolbar.setMargin(new Insets(0,0,0,0));
		toolbar.setUI(new MyBasicToolBarUI(application, "Quick Trade", "smallicon", true, true, application.getBackground2Color()));
		toolbar.setBackground(bgColor);
		toolbar.add(Box.createHorizontalStrut(5));
		String[] toolKeys = application.tokenize(application.getGraphicString("toolbar"));
		for (int i=0;i<toolKeys.length;i++) {
			if (toolKeys[i].equals("-")) {
				toolbar.add(Box.createHorizontalStrut(5));
				toolbar.addSeparator();
				toolbar.add(Box.createHorizontalStrut(5));
			} else {
				toolbar.add(createToolbarButtonMirror(toolKeys[i]));
			}
		}
		toolbar.add(Box.createHorizontalGlue());
		toolbar.setMargin(new Insets(2, 2, 0, 2));
		toolbar.setBorder(BorderFactory.createMatteBorder(0,12,0,0,application.getImage("toolbarVert")));
		toolbar.setFloatable(false);
		return toolbar;
	}

	/**
	 * Loads normal, over and down icons from key plus "_toolbar1", "_over_toolbar1" and
	 * "_down_toolbar1", and hands all three with the button to addMouseOverListener. An alignment
	 * of 0.5 keeps the button vertically centred among the toolbar's components. A tooltip is set
	 * only when key plus "Tooltip" resolves to a non-null string.
	 */
	protected JButton createToolbarButtonMirror(String key) {
		JButton b = null;
		ImageIcon imgIcon = application.loadGraphicImageIcon(key+"_toolbar1",true);
		b = new JButton(imgIcon){
			public float getAlignmentY() { return 0.5f; }
		};
		application.addMouseOverListener(imgIcon, application.loadGraphicImageIcon(key+"_over_toolbar1",true), application.loadGraphicImageIcon(key+"_down_toolbar1",true),b);
		b.setBorderPainted(false);
		b.setRequestFocusEnabled(false);
		b.setMargin(new Insets(0,0,0,0));
		b.setBackground(bgColor);
		b.setOpaque(false);
		String tip = application.getResourceString(key+"Tooltip");
		if (tip != null) b.setToolTipText(tip);
		return b;
	}
}
