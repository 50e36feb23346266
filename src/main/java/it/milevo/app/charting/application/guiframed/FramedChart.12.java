package it.milevo.app.charting.application.guiframed;
import ilog.views.chart.event.AxisListener;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.app.charting.util.RelativeBottomBorder;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FramedChart extends AbstractChartExample implements ChartComponent,ActionListener, AxisListener, StockColors,NeedUpdateCheck {
	
	 protected GraphicInterface graphicComponent;
	 
	private JTextPane createIndicatorInfoTextPane(String titolo) {
		JTextPane textPane = new JTextPane();
		URL htmlUrl = null;
		String t = null;
		if (titolo != null) {
			// These titles map to fixed file names. Any other title has its spaces replaced by
			// underscores: "Moving Average" becomes "Moving_Average.htm".
			if (titolo.startsWith(" Zig Zag"))
				t = "Zig_Zag";
			else if (titolo.startsWith(" Williams A/D"))
				t = "Williams_AD";
			else if (titolo.startsWith("Williams %R"))
				t = "Williams_R";
			else if (titolo.startsWith("%b"))
				t = "PercB";
			else
				t = titolo.replace(' ', '_');
		}

		String name = t + ".htm";
		try {
			htmlUrl = getResource(name);
			textPane.setPage(htmlUrl);
		} catch (Exception e) {
			// A load failure is only logged, and the empty pane is still returned.
			e.printStackTrace();
			System.err.println("Attempted to read a bad URL: " + htmlUrl);

		}
		textPane.setEditable(false);
		return textPane;
	}

	 public class ShowInfoAction extends AbstractAction {
		 String indName = null;

		 public ShowInfoAction(String name) {
			 super(name);
			 indName = name;
		 }

		 public void actionPerformed(ActionEvent event) {

			 // The action name is used as the indicator title.
			 detachIndicatorInfoFrame(indName);

		 }
	 }
	 
	 public class ChartMenuListener implements MenuListener {
		 public void menuSelected(MenuEvent e) {

			 JMenu m = (JMenu) e.getSource();
			 m.setIcon(StockUtil.loadIcon("helpIndicator_over.gif"));
		 }

		 public void menuDeselected(MenuEvent e) {

			 JMenu m = (JMenu) e.getSource();
			 m.setIcon(StockUtil.loadIcon("helpIndicator.gif"));
		 }

		 public void menuCanceled(MenuEvent e) {

		 }

	 }
	 
	 
	 // Menu in cui un clic sull'area dell'icona apre la finestra di info dell'indicatore
	 public class ImageMenuItem extends JMenu {

		 public void processMouseEvent(
				 MouseEvent e, MenuElement[] path, MenuSelectionManager manager) {

			 if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				 // Only a release with x strictly between 15 and the icon width plus 15 opens the
				 // info frame. With a 16-pixel icon, that is 15 < x < 31. The super call still
				 // runs, so normal menu handling continues.
				 if (e.getPoint().getX() < (this.getIcon().getIconWidth() + 15)
						 && e.getPoint().getX() > 15) {

					 detachIndicatorInfoFrame(this.getText());
				 }
			 }
			 super.processMouseEvent(e, path, manager);

		 }

		 public Insets getInsets() {
			 return new Insets(0, 0, 0, 0);
		 }

	 }
	 public GraphicInterface getGraphicComponent() {
			return graphicComponent;
		}

		public void setGraphicComponent(GraphicInterface graphicComponent) {
			this.graphicComponent = graphicComponent;
		}
	 
	 public class JFrameWithHyperlink extends JFrame {
		 
		
			
			private JEditorPane htmlPane;
			Color color1=Color.decode("#444444");
			Color color2=Color.decode("#1c1c1c");
			Color color3=Color.decode("#373737");
			protected JScrollPane scroll;
			protected JPanel upToolbar;
			protected Hashtable<String,FlagAndLabel> tabs;
			protected JComponent selectedTab;
			protected String title;
			
			 /**
			  * languages and flagIcons are parallel arrays and must keep the same length and
			  * order.
			  */
			 final String languages[] = {
					"ITA", "ENG", "FRA", "GER","ESP"
				};
				
				final String flagIcons[] = {
					"itFlag.gif", "ukFlag.gif", "frFlag.gif", "deFlag.gif","esFlag.gif"
					
				};

				FlagAndLabel[] flagAndLabel = new FlagAndLabel[languages.length];
			
			public JFrameWithHyperlink(String title) {
				super("Info - " + title);
				tabs = new Hashtable<String,FlagAndLabel>();
				this.title=title;
				getContentPane().setLayout(
					new BorderLayout(0,0));
				JPanel p= new JPanel(new BorderLayout());
				p.setBorder(new LineBorder(color1, 15));
				p.setBackground(Color.BLUE);
				// The scroll pane must exist before createUpToolbar runs. Every FlagAndLabel keeps
				// this reference and swaps its viewport view when it is selected.
				scroll=new JScrollPane(createTextPane(title,languages[0]));
				scroll.getViewport().setBackground(color2);
				scroll.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(0,1,1,1,Color.white),new LineBorder(color2, 10)));
				p.add("Center",scroll);
				p.add("North",createUpToolbar());
				getContentPane().add("Center",p);
				setSize(500, 350);
				setVisible(true);
				// Selecting tab 0 rebuilds the text pane in the viewport. This replaces the pane
				// created above.
				flagAndLabel[0].setSelected(true);
				for(int i=1;i<flagAndLabel.length;i++)
					((FlagAndLabel)flagAndLabel[i]).setSelected(false);
				
			}
			
			
			
			protected JPanel createUpToolbar(){
				
				upToolbar = new JPanel();
				upToolbar.setLayout(new BoxLayout(upToolbar, BoxLayout.X_AXIS));
				upToolbar.setBackground(color1);
				
				MouseAdapter tabSelectionListener = new MouseAdapter() {
					public void mouseReleased(MouseEvent e) {
						if (SwingUtilities.isLeftMouseButton(e)) {
						
							JComponent b = (JComponent) e.getSource();
							// A click on the tab already selected does nothing, so its text pane
							// is not rebuilt.
							if (b != null && b != selectedTab) {
									for(int i=0;i<flagAndLabel.length;i++)
										((FlagAndLabel)flagAndLabel[i]).setSelected(false);
									((FlagAndLabel)b).setSelected(true);
									b.setForeground(Color.RED);
									if (selectedTab != null) {
										selectedTab.setForeground(Color.YELLOW);
									}
									selectedTab = b;
			
									// The border takes selectedTab when it is built, so it must be
									// recreated after selectedTab changes.
									createRelativeBorder(upToolbar);
									
								}
							}
						}
					};
			
					for (int i=0; i<languages.length; i++) {
						JComponent t = createToolbarButton(languages[i],flagIcons[i]);
						// Slot i matches languages[i], so slot 0 is the tab selected by default.
						flagAndLabel[i]=((FlagAndLabel)t);
						upToolbar.add(t);    
						if (i<languages.length-1) {
							upToolbar.add(new JToolBar.Separator(new Dimension(3, 0)));
						}
						t.addMouseListener(tabSelectionListener);
					}
					
					flagAndLabel[0].setSelected(true);
					selectedTab = (JComponent)flagAndLabel[0];
					createRelativeBorder(upToolbar);
			
					return upToolbar;
				
			}
			
			
			
			protected JComponent createToolbarButton(String tabName,String flagName){
				String name2=null;
				// Names longer than 7 characters become their first 6 characters plus "...". For
				// example, "ENGLISH1" becomes "ENGLIS...". The shown language codes have 3
				// characters, so none of them is cut.
				if(tabName.length()>7)
					name2=tabName.substring(0,6)+"...";
				else
					name2=tabName;
				// The displayed, possibly shortened name becomes titleTab. setSelected later uses
				// it as the language part of the resource key.
				FlagAndLabel b = new FlagAndLabel(title,name2,(ImageIcon)StockUtil.loadIcon(flagName),color1,color2,color3,scroll);
				
				b.setOpaque(true);
				b.setBackground(color2);
				if(!name2.equals(tabName))
					b.setToolTipText(tabName);
				b.setName(tabName);
				tabs.put(tabName, b);
				return b;
			}
	
			protected void createRelativeBorder(JComponent c) {
				RelativeBottomBorder border =
						new RelativeBottomBorder(
							0,
							1,
							0,
							Color.white,
							selectedTab,
							color2);
							
				c.setBorder(border);
			}
	
			
		}
		
	 public class FlagAndLabel extends JPanel {
		 	protected Color color1;
			protected Color color2;
			protected Color color3;
			protected String titleTab;
			protected String title;
			protected JScrollPane scroll;
			protected JLabel stringLabel;
			protected JLabel imageLabel;
			
			 public FlagAndLabel(String title,String titleTab,ImageIcon image,Color color1,Color color2,Color color3,JScrollPane scroll) {
		            
		            this.color1=color1;	
		            this.color2=color2;
		            this.color3=color3;
		            this.scroll=scroll;
		            this.titleTab=titleTab;
		            this.title=title;
		            imageLabel = new JLabel(image);
		            stringLabel = new JLabel("  "+titleTab+"  ");
		            stringLabel.setForeground(Color.GRAY);
		            this.setLayout(new FlowLayout(FlowLayout.CENTER));
		            this.add(imageLabel);
		            this.add(stringLabel);
		            this.setBackground(color3);
		            this.setPreferredSize(new Dimension(50,20));
		            this.setBorder(
		      			      BorderFactory.createMatteBorder(
		      			         1,1,0,1,Color.GRAY));
		            stringLabel.setForeground(Color.GRAY);
		            
		            
		           
		        }
			 
			 public void setSelected(boolean selected){
				 if(selected){
					 this.setBorder(BorderFactory.createMatteBorder(1,1,0,1,Color.white));
					 this.setBackground(color2);
					 scroll.setViewportView(createTextPane(title,titleTab));
					 stringLabel.setForeground(Color.WHITE);
					 imageLabel.setEnabled(true);
				 }else{
					 this.setBorder(BorderFactory.createMatteBorder(1,1,0,1,Color.GRAY));
					 this.setBackground(color3);
					 stringLabel.setForeground(Color.GRAY);
					 imageLabel.setEnabled(false);
				 }
					
			 }
			 
		}

			
	 /**
	  * Returns null when the resource is not found.
	  */
	 public synchronized ImageIcon getImage(String iconName) {
			URL url = getResource(iconName);
			if(url!=null){
				ImageIcon image = new ImageIcon( url );
				return image;
			}
			else
				return null;
	 }
	 
	 public JTextPane createTextPane(String title,String language) {
			JTextPane textPane =  new JTextPane();
			Document doc=textPane.getDocument();
			// The resource key is the title with spaces turned into underscores, then "_" and the
			// language. For example, "Moving Average" with "ENG" gives "Moving_Average_ENG". When
			// the key has no string, only the title is shown.
			String text=(getResourceString(title.replace(" ", "_")+"_"+language)!=null)?("\n\n"+getResourceString(title.replace(" ", "_")+"_"+language)):("");
			String titolo = title;
			try {
				// Both inserts go at offset 0, so the title inserted next lands before this body.
				// The body's two leading newlines put a blank line between them. Swapping the two
				// inserts would put the title after the body.
				doc.insertString ( 0 , text , textPane.getStyle ( "bold" ) ) ; 
				doc.insertString ( 0 , titolo , textPane.getStyle ( "bold" ) ) ; 
			} catch (Exception e) {
				e.printStackTrace();
			}
			textPane.setBackground(Color.decode("#1c1c1c"));
			textPane.setForeground(Color.WHITE);
			textPane.setEditable(false);
			// The caret is set to 0 so the scroll view opens at the top of the text.
			textPane.setCaretPosition ( 0 );
			SimpleAttributeSet sa = new SimpleAttributeSet();
			StyleConstants.setAlignment(sa,StyleConstants.ALIGN_JUSTIFIED);
			// Only paragraphs that overlap the first 1000 characters get justified alignment.
			textPane.getStyledDocument().setParagraphAttributes(0,1000,sa,false);
			textPane.setFocusable(false);
			return textPane;

		}
	 
	 
	 
}
