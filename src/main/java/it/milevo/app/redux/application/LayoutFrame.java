/*
 * Builds the main window: a menubar on top, then a panel with a toolbar above a scroll pane whose
 * viewport holds a desktop pane with a centred logo label. Menus, items and toolbar buttons come
 * from tokenized key lists that the Application returns, and a "-" token becomes a separator. The
 * create methods read the shared bgColor field, so the constructor decodes it before building
 * anything. Later calls can recolour every part or rebuild the toolbar with another button type
 * while the menubar and scroller stay in place.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;

public class LayoutFrame extends JFrame {
	
	protected Application application;

	protected JPanel panel;
	protected JToolBar toolbar;
	protected JMenuBar menubar;
	protected JScrollPane scroller;
	protected JDesktopPane desktopPane;
	protected Color bgColor;
	protected JLabel logoLabel;
	
	public LayoutFrame(Application appl, int iconsType, String layoutStyle, ImageIcon backgroundGifIconSelected){

		application = appl;
		// Must come first: createMenubarMirror and createToolbarMirror read bgColor for their
		// backgrounds.
		bgColor = Color.decode(application.getGraphicString("ColorBg_"+layoutStyle));

		setTitle("Quick Trade Preview");
		
		getContentPane().setLayout(new BorderLayout());
		this.setIconImage(application.getImage("smallicon").getImage());

		scroller = new JScrollPane();
		scroller.setBorder(BorderFactory.createEmptyBorder());
		JViewport port = scroller.getViewport();
		desktopPane = new JDesktopPane();
		desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		desktopPane.setBorder(BorderFactory.createEmptyBorder());
		port.add(desktopPane);
		port.setBackingStoreEnabled(false);

		menubar = createMenubarMirror();
		menubar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.decode("0xA5A3A3")));
		getContentPane().add("North", menubar);

		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		// createToolbarMirror also assigns the toolbar field; the cast is needed because it
		// returns a Component.
		toolbar = (JToolBar) createToolbarMirror(0);
		panel.add("North", toolbar);
		panel.add("Center", scroller);
		
		getContentPane().add("Center", panel);			

		logoLabel = new JLabel(backgroundGifIconSelected);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dim = logoLabel.getPreferredSize();
		// Takes the smaller of the centring offsets on the screen and in externalFrame, e.g.
		// screen 1920, frame 1200, logo 400 wide gives min(760, 400) = 400; externalFrame must
		// already exist and be sized.
		int x =  Math.min((int)(screenSize.width - dim.getWidth()) / 2, (int)(application.externalFrame.getWidth() - dim.getWidth()) / 2);
		int y =  Math.min((int)(screenSize.height - dim.getHeight()) /2, (int)(application.externalFrame.getHeight() - dim.getHeight())/2);
		// y is raised by the toolbar height because the desktop pane sits below the toolbar, so
		// the toolbar must be built before this line.
		logoLabel.setBounds(x, y-toolbar.getPreferredSize().height, (int)dim.getWidth(), (int)dim.getHeight());
		// Added on layer 0 of the desktop pane at position 0 within that layer.
		desktopPane.add(logoLabel, new Integer(0), 0);
		
		setBackground(bgColor);
		port.setBackground(bgColor);
		// The desktop uses bgColor darkened by 50, the same rule changeBackgroundColor applies.
		desktopPane.setBackground(GraphicUtil.getDarkColor(bgColor, 50));
	}

	/**
	 * Creates and return the menubar.
	 */
	protected JMenuBar createMenubarMirror() {
		JMenuBar mb = new JMenuBar();
		mb.setBackground(bgColor);
		mb.setBorder(BorderFactory.createEmptyBorder());
		mb.setForeground(application.outFgColor);
		// An anonymous FlowLayout subclass whose initializer sets left alignment and zero gaps, so
		// menus pack from the left edge.
		mb.setLayout(new FlowLayout(){{setAlignment(FlowLayout.LEFT);setHgap(0);setVgap(0);}});
		
		// Each token is a menu key; its items are listed under that key's own graphic string.
		String menuKeys[] = application.tokenize(application.getGraphicString("menubar"));
		for(int i=0; i < menuKeys.length; i++) {
			JMenu m = createMenuMirror(menuKeys[i]);
            if (m != null) {
            	m.setForeground(application.outFgColor);
        		mb.add(m);
            }
        }
		return mb;
    }
	
	/**
	 * Creates and return a menu.
	 */
	protected JMenu createMenuMirror(String key) {
		String[] itemKeys = application.tokenize(application.getGraphicString(key));
		// The menu title is the resource string for key + "Label"; items use the same suffix.
		String str = application.getResourceString(key+"Label");
		
		JMenu menu = new JMenu(str);
		menu.setBackground(bgColor);
		menu.setForeground(application.outFgColor);
		
		for(int i=0; i < itemKeys.length; i++){
			if( itemKeys[i].equals("-") ){
				menu.addSeparator();
			}else {
				JMenuItem mi = new JMenuItem(application.getResourceString(itemKeys[i]+"Label"));
				mi.setBackground(bgColor);
				mi.setForeground(application.outFgColor);
				menu.add(mi);
			}
		}
		return menu;
    }

	/**
	 * Creates and return the toolbar.
	 */
	protected Component createToolbarMirror(int type) {
		toolbar = new JToolBar();
		toolbar.add(Box.createHorizontalStrut(5));
		
		String toolKeys[] = application.tokenize(application.getGraphicString("toolbar"));
		for (int i=0; i < toolKeys.length; i++) {
			if(toolKeys[i].equals("-")) {
				// A "-" gives a separator with a 5-pixel strut on each side.
				toolbar.add(Box.createHorizontalStrut(5));
				toolbar.addSeparator();
				toolbar.add(Box.createHorizontalStrut(5));
			}else
				toolbar.add(createToolbarButtonMirror(toolKeys[i], type));
		}
		// Glue takes up the leftover width, keeping the buttons at the left.
		toolbar.add(Box.createHorizontalGlue());
		toolbar.setMargin(new Insets(2,2,0,2));
		toolbar.setBackground(bgColor);
		// A 12-pixel left border painted with the "toolbarVert" image.
		toolbar.setBorder(BorderFactory.createMatteBorder(0, 12, 0, 0, application.getImage("toolbarVert")));
		toolbar.setFloatable(false);
		
		return toolbar;
	}
	
	/**
	 * Creates a toolbar button.
	 * 
	 * @param key
	 *            the key in the resource bundle
	 */
	protected JButton createToolbarButtonMirror(String key, int type) {
		JButton b=null;
		// Icon keys are key + "_toolbar" + type, e.g. "save" with type 0 gives "save_toolbar0";
		// only type 0 also loads the "_over_" and "_down_" icons for mouse feedback and uses a
		// zero margin.
		if(type==0){
			ImageIcon imgIcon = application.loadGraphicImageIcon(key+"_toolbar"+type, true);
			// Alignment Y of 0.5 centres each button vertically in the toolbar.
			b = new JButton(imgIcon){public float getAlignmentY(){return 0.5f;}};
			application.addMouseOverListener(imgIcon,application.loadGraphicImageIcon(key+"_over_toolbar"+type, true),application.loadGraphicImageIcon(key+"_down_toolbar"+type, true), b);
			b.setBorderPainted(false);
			b.setRequestFocusEnabled(false);
			b.setMargin(new Insets(0,0,0,0));
			b.setBackground(bgColor);
		}
		else{
			ImageIcon imgIcon = application.loadGraphicImageIcon(key+"_toolbar"+type, true);
			b = new JButton(imgIcon){public float getAlignmentY(){return 0.5f;}};
			b.setBorderPainted(false);
			b.setRequestFocusEnabled(false);
			b.setMargin(new Insets(1,1,1,1));
			b.setBackground(bgColor);
		}
		String tip = application.getResourceString(key + "Tooltip");
		// The tooltip is set only when the resource lookup returns a value.
		if (tip != null) {
			b.setToolTipText(tip);
		}
		return b;
	}
	
	public void changeBackgroundColor(final Color c) {
		// Updating the field makes toolbars built later by changeToolbar use the new colour.
		bgColor = c;
		int menuCount = menubar.getMenuCount();
		for (int i = 0; i < menuCount; i++) {
			JMenu m = menubar.getMenu(i);
			if (m == null) {
				continue;
			}
			int itemCount = m.getItemCount();
			for (int j = 0; j < itemCount; j++) {
				JMenuItem mi = m.getItem(j);
				// JMenu.getItem returns null for separators, so those are skipped.
				if (mi == null)
					continue;
				mi.setBackground(bgColor);
			}
			m.setBackground(bgColor);
		}
		menubar.setBackground(bgColor);
		
		toolbar.setBackground(bgColor);
		int tCount = toolbar.getComponentCount();
		// Every toolbar component is recoloured, struts and separators included.
		for (int s = 0; s < tCount; s++) {
			Component component = toolbar.getComponentAtIndex(s);
			if (component == null) {
				continue;
			}
			component.setBackground(bgColor);
		}
		
		desktopPane.setBackground(GraphicUtil.getDarkColor(bgColor, 50));
	}
	
	public void changeToolbar(int type){

		// Clears the content pane, then re-adds the same menubar and a new panel; the scroller is
		// reused, so the desktop pane and its contents stay.
		getContentPane().removeAll();
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		toolbar = (JToolBar) createToolbarMirror(type);
		panel.add("North", toolbar);
		panel.add("Center", scroller);
		
		getContentPane().add("North", menubar);
		getContentPane().add("Center", panel);			
		
		// validate lays out the replaced components; the logo position is not recomputed here.
		validate();
		
	}
	
	public void setLogoLabelIcon(ImageIcon imageIcon){
		logoLabel.setIcon(imageIcon);

		// Repeats the constructor's centring because the new icon may have a different size.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dim = logoLabel.getPreferredSize();
		int x = Math.min((int)(screenSize.width - dim.getWidth()) / 2, (int)(application.externalFrame.getWidth() - dim.getWidth()) / 2);
		int y = Math.min((int)(screenSize.height - dim.getHeight()) / 2, (int)(application.externalFrame.getHeight() - dim.getHeight()) / 2);
		logoLabel.setBounds(x, y-toolbar.getPreferredSize().height, (int)dim.getWidth(), (int)dim.getHeight());

	}

}
