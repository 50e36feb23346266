/*
 * Presents an internal frame where the user lists, adds, removes and edits personal clock alarms
 * and manages the sounds those alarms can play. The inner panel builds a form for hour, minute,
 * message, sound and loop, a list whose rows read "HH.MM: message", and OK, Apply and Cancel
 * buttons. Alarm changes go straight to the shared advise object while holding a lock on it, and
 * the text before the first colon of a list row serves as the alarm key. Sound names and files
 * live in allSoundMap, which the combo box, its listeners and submit all share; submit hands the
 * map to the user setup and writes that setup.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.ClockConfiguration;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.PersonalAllarm;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.manager.ClockManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.awt.ui.RoundTextFieldUI;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.ReduxFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.ScrollBarUI;

/**
 * Sits on the desktop's palette layer and reports its iconified state to the application itself,
 * because iconifying hides the frame instead of leaving a desktop icon.
 */
public class ClockAllarmsOptionsWindow extends JInternalFrame implements AbstractConfigurationWindow{
	
	protected Application appl;
	/**
	 * bgColor1 starts equal to bgColor and is used for the outer panels and the OK/Apply/Cancel
	 * bar.
	 */
	protected Color bgColor, bgColor1;
	protected Color fgColor;
	protected Font font;
	protected Font bold;
	protected ClockManager clockManager;
	protected String dateFormat, hourFormat;
	/**
	 * Same table object the clock manager returned at construction; the list rows and the
	 * sound-deletion check are both built from it.
	 */
	protected Hashtable<String, PersonalAllarm> personalAllarmsTable;
	ClockAllarmPanel allarmPanel;
	ClockConfiguration clockConf;
	
	/**
	 * Typed characters are refused once the message field holds this many, so the 81st keystroke
	 * is consumed.
	 */
	public static final int MAX_CHARS = 80;
	protected JCheckBox loopR;
	protected RoundTextField messageTxt;
	protected JTextField orarioH, orarioM;
	/**
	 * Compared with advise.size() in addAllarm, so a sixth alarm is rejected while five exist.
	 */
	private final int MAX_NUMBER_OF_ALLARMS = 5;
	
	protected ClockManager.AdviseWhenPersonalAllarmsChange advise;
	
	/**
	 * Insertion-ordered map from combo entry name to sound file; a non-null file marks a wav the
	 * user picked, a null file marks a name that testSoundListener passes to appl.testSound as a
	 * string.
	 */
	protected LinkedHashMap<String, File> allSoundMap = new LinkedHashMap<String, File>();
	
	public ClockAllarmsOptionsWindow(Application appl,ClockManager clockManager, ClockManager.AdviseWhenPersonalAllarmsChange advise) {
		this.appl = appl;
		this.bgColor = appl.getConfBackgroundColor();
		this.bgColor1 = bgColor;
		this.fgColor = appl.getConfForegroundColor();
		this.font = appl.getDefaultFont();
		bold = new Font(font.getName(), Font.BOLD, font.getSize());
		this.clockManager = clockManager;
		// Clock parameters come from the application's initialization info and are returned
		// unchanged by getClockInfo.
		clockConf = new ClockConfiguration(appl.getInitializationInfo().getClockInfo());
		this.advise = advise;
		setBackground(bgColor);
		setForeground(fgColor);
		setFrameIcon(appl.getImage("smallicon"));

		this.setTitle(appl.getResourceString("confPersonalAllarms"));

		// Must be read before ClockAllarmPanel is built, because createSaveOpenPanel enumerates
		// this table to fill the list.
		personalAllarmsTable = clockManager.getPersonalAllarms();
		
		allarmPanel = new ClockAllarmPanel();
		this.add(allarmPanel);
		this.getContentPane().setLayout(new BorderLayout(0,0));
		this.getContentPane().add("Center", allarmPanel);
		this.getContentPane().setBackground(bgColor);
		setLayer(JLayeredPane.PALETTE_LAYER);
		setSize(400, 380);
		show();
		this.setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// The transparent background is set after the round border so the border's corners show
		// through.
		this.setBackground( new Color(0, 0, 0, 0.0f)) ;
		setClosable(true);
		setIconifiable(true);
		setResizable(true);
		this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		
		// Iconify hides the frame and registers it with the application, deiconify unregisters it
		// and shows it again; on close the window unregisters only if it was iconified, then runs
		// close().
		addInternalFrameListener( new InternalFrameAdapter(){
			public void internalFrameClosed(InternalFrameEvent e){
				if (isIcon)	{
					ClockAllarmsOptionsWindow.this.appl.removeIconifiedWindow(ClockAllarmsOptionsWindow.this);	
				}
				close();
			}
			public void internalFrameIconified(InternalFrameEvent e) {
				ClockAllarmsOptionsWindow.this.appl.addIconifiedWindow(ClockAllarmsOptionsWindow.this);
				ClockAllarmsOptionsWindow.this.hide();
			}
			public void internalFrameDeiconified(InternalFrameEvent e) {
				ClockAllarmsOptionsWindow.this.appl.removeIconifiedWindow(ClockAllarmsOptionsWindow.this);
				ClockAllarmsOptionsWindow.this.show();
			}
		});
		
		// Hands this instance to the clock manager after the panel and list exist.
		clockManager.setClockAllarmsWindow(this);
	}
	
	/**
	 * Keeps the custom frame look: any UI other than QtInternalFrameUI, such as one installed by
	 * the look and feel on updateUI, is replaced with a new QtInternalFrameUI for this frame.
	 */
	public void setUI(InternalFrameUI ui) {
		 if (ui instanceof QtInternalFrameUI) {
			 super.setUI(ui);
		 } else {
			 super.setUI(new QtInternalFrameUI(this));
		 }
	}
	
		
	public boolean checkInitialization(String initKey) {
		return false;
	}
	
	
	public void configureTableFormat(String tableName, TableFormat tableFormat) {
		
	}
	
	public void confirm() {
		
	}
	
	
	/**
	 * setClosed can throw a veto exception; it and any failure from the windows manager are
	 * printed and swallowed, so callers never see an error.
	 */
	public void close(){
		try{
			setClosed (true);
			appl.getWindowsManager().close( this);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Delegates to the clock manager, which turns its alarm table into strings.
	 */
	public String [] getPersonalAllarmsInfo() {
		return clockManager.fromTableToArrayString();
	}
	
	public String getClockInfo() {
		return clockConf.getParameters();
	}
	
	public void reloadAllGraphic(TableGraphics tableGraphics,BookTableGraphic btg, PFTableGraphic pfTg, DatiMacroTableGraphic dmTg) {
		
	}
	
	public void reloadGraphic(String tableName, String graphicName) {
		
	}
	
	public Application getApplication(){
		return null;
	}
	
	public Hashtable getOrderStatusColor() {
		return null;
	}
	
	public void setOrderStatusColor(Hashtable orderStatusColor) {
		
	}
	
	public String[] getQTColors() {
		return null;
	}
	
	public InternalWindow getPreview(){
		return null;
	}
	
	/**
	 * Only the sound map is saved here; alarms were already written to advise when added or
	 * removed, so Cancel does not undo them.
	 */
	public void submit() {
				
		appl.getUserSetup().setSoundMap(allSoundMap);
		
		// Putting each key back with its own value replaces existing entries only, which keeps the
		// LinkedHashMap order and does not disturb the iterator.
		Iterator it1 = allSoundMap.keySet().iterator();
		while (it1.hasNext()) {
			String k = (String) it1.next();
			allSoundMap.put(k, (File) allSoundMap.get(k));
		}	
		
		appl.writeUserSetup(appl.getUserSetup());
		appl.getUserSetup().setSoundMap(allSoundMap);
		
	}
	
	/**
	 * Returns the list index that was removed, or -1 when no row starts with the key.
	 */
	public int removeAllarmFromList(String key){
		return allarmPanel.removeAllarm(key);
	}
	
	public void refreshList(){
		allarmPanel.refreshList();
	}
	
	/**
	 * Builds the whole form and owns the list model; addAllarm, removeAllarm and getAllarm read
	 * the fields assigned by allarmHourPanel and createSaveOpenPanel.
	 */
	public class ClockAllarmPanel extends JPanel {
		
		protected ClockOptionsWindow window;
		protected RoundComboBox soundCombo;
		protected UserSetup userSetup;
		protected JPanel centralAllarmPanel, saveOpenPanel;
		JScrollPane listScrollPane;
		protected JList dataList;
		private DefaultListModel listModel;
		
		/**
		 * allarmHourPanel must run first because it creates soundCombo and the input fields.
		 */
		public ClockAllarmPanel() {
			userSetup = appl.getUserSetup();
			setLayout(new BorderLayout(0,0));
			
			
			JPanel mainPanel = new JPanel(new BorderLayout());
			centralAllarmPanel = new JPanel(new BorderLayout());
			centralAllarmPanel.add("Center", allarmHourPanel());
			saveOpenPanel = createSaveOpenPanel();
			centralAllarmPanel.add("South", saveOpenPanel);
			mainPanel.add("Center", centralAllarmPanel);
			mainPanel.add("South", buttonPanel());
			mainPanel.setBackground(bgColor);
			mainPanel.setForeground(fgColor);
			centralAllarmPanel.setBackground(bgColor);
			centralAllarmPanel.setForeground(fgColor);
			this.setBackground(bgColor);
			setBackground(bgColor);
			// Overrides the stored sound chosen in allarmHourPanel; the test listener returns
			// early on "none", so nothing plays.
			soundCombo.setSelectedItem("none");
			
			
			this.add(mainPanel);
		}
		
		/**
		 * Swaps in a freshly built list panel, which also replaces listModel and dataList with
		 * ones read again from personalAllarmsTable; revalidate and repaint are needed because the
		 * component tree changes after display.
		 */
		public void refreshList(){
			centralAllarmPanel.remove(saveOpenPanel);
			saveOpenPanel = createSaveOpenPanel();
			centralAllarmPanel.add("South", saveOpenPanel);
			centralAllarmPanel.revalidate();
			centralAllarmPanel.repaint();
			}
		
		/**
		 * Each call creates a new listModel and dataList and assigns them to the fields, so the
		 * Add, Remove and Modify listeners always act on the latest list.
		 */
		public JPanel createSaveOpenPanel(){
			
			final JPanel allarmBigPanel = GraphicUtil.createPanelWithInsets(
				new Insets(10, 10, 10, 10)
			);
			
			allarmBigPanel.setLayout(new BorderLayout());
			final JPanel allarmPanel = new JPanel(new BorderLayout());
			allarmPanel.setBackground(ClockAllarmsOptionsWindow.this.bgColor);
			allarmPanel.setBackground(ClockAllarmsOptionsWindow.this.bgColor);

			allarmPanel.setBorder(new LineBorder(java.awt.Color.WHITE, 1));
			
						
			/* Pulsanti */
			JPanel eastButtonPanel = GraphicUtil.createPanelWithInsets(
					new Insets(3, 0, 3, 5)
			);
			eastButtonPanel.setBackground(ClockAllarmsOptionsWindow.this.bgColor);

			JButton btnAdd =(JButton)GraphicUtil.createGradientTextButton(
					font,
					appl.getResourceString("ADD_LABEL"),
					ClockAllarmsOptionsWindow.this.bgColor
			);
			// Width grows with the application font size, e.g. 73 + 12 = 85 pixels for size 12.
			btnAdd.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
			
			btnAdd.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Passing listModel.size() as the index appends the new row at the end of
						// the list.
						addAllarm(orarioH.getText(), orarioM.getText(), messageTxt.getText(),
								(String)soundCombo.getSelectedItem(),loopR.isSelected(),listModel.size());
					}
				}
			);

			
			JButton btnRemove =(JButton)GraphicUtil.createGradientTextButton(
					font,
					appl.getResourceString("REMOVE_LABEL"),
					bgColor
			);
			btnRemove.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
			
			btnRemove.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						removeAllarm(null);
					}
				}
			);
			
			JButton btnModify =(JButton)GraphicUtil.createGradientTextButton(
					font,
					appl.getResourceString("MODIFY_LABEL"),
					ClockAllarmsOptionsWindow.this.bgColor
			);
			btnModify.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
			
			btnModify.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Nothing happens when no row is selected; otherwise the selected alarm,
						// the advise object and its hour and minute go to a
						// SmallPersonalAllarmSetupWindow opened 20 pixels right of and below this
						// frame.
						PersonalAllarm pa = getAllarm(null);
						SmallPersonalAllarmSetupWindow temp = null;
						if (pa != null) {
							Point p2 = ClockAllarmsOptionsWindow.this.getLocation(); 
							DetachInternalWindowAction detachAction = new DetachInternalWindowAction("modifyAllarm",						appl, SmallPersonalAllarmSetupWindow.class,
										  new Class[] {Application.class,
													   ClockAllarmsOptionsWindow.class,
													   Object[].class}
							);
							detachAction.setConstructorParameters(new Object[]{														  	
									  appl, 
									  ClockAllarmsOptionsWindow.this,
									  new Object[] {ClockAllarmPanel.this, pa,advise,getAllarm(null).getHour(), getAllarm(null).getMinute()}});
							detachAction.setPoint(new Point(
									p2.x + 20, p2.y + 20
							));
							detachAction.actionPerformed(null);
						}
						
					}
				}
			);
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			
			eastButtonPanel.setLayout(gbl);
			gbc.insets = new Insets(0, 0, 3, 0);
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.weightx = 0.0d;
			GraphicUtil.gblAdd(eastButtonPanel, btnAdd, gbc, 
				0, 0, 1, 1
			);
			GraphicUtil.gblAdd(eastButtonPanel, btnRemove, gbc, 
				0, 1, 1, 1
			);
			gbc.insets = new Insets(0, 0, 0, 0);
			GraphicUtil.gblAdd(eastButtonPanel, btnModify, gbc, 
				0, 2, 1, 1
			);
			
			listModel = new DefaultListModel();
			// Hashtable enumeration order is unspecified, so rows are not sorted by time; each row
			// is "hour.minute: message", and the part before the first colon is the advise key.
			for (Enumeration en = personalAllarmsTable.elements(); en.hasMoreElements();) {				
				PersonalAllarm pA = (PersonalAllarm)en.nextElement();					
				listModel.addElement(pA.getHour()+"."+pA.getMinute()+": "+pA.getMessage());
			}
			dataList = new JList(listModel);			
			listScrollPane = new JScrollPane(dataList);		
			listScrollPane.setVerticalScrollBarPolicy(listScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
			listScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(listScrollPane.getVerticalScrollBar(),bgColor));
			listScrollPane.setBackground(bgColor);
			listScrollPane.setPreferredSize(new Dimension(380,160));
			listScrollPane.setSize(new Dimension(380,160));
			listScrollPane.setBorder(new CompoundBorder(new LineBorder(bgColor, 9),new LineBorder(new Color(150,150,150), 1)));
			
			allarmPanel.add("Center", listScrollPane);
			allarmPanel.add("East", eastButtonPanel);
			allarmPanel.setPreferredSize(new Dimension(allarmPanel.getWidth(),105));
			
			final JLabel saveOpenLabel = new JLabel(appl.getResourceString("SAVE-OPEN_LABEL"));
			saveOpenLabel.setFont(bold);
			saveOpenLabel.setForeground(fgColor);
			
			allarmBigPanel.add("North", saveOpenLabel);
			allarmBigPanel.add("South", allarmPanel);
			allarmBigPanel.setBackground(bgColor1);
						
			return allarmBigPanel;
		}
		
/**
 * Builds the new-alarm form and assigns orarioH, orarioM, soundCombo, loopR and messageTxt, which
 * addAllarm reads and clears.
 */
public JPanel allarmHourPanel() {
			
			final JPanel northBigPanel = GraphicUtil.createPanelWithInsets(
				new Insets(10, 10, 10, 10)
			);
			northBigPanel.setLayout(new BorderLayout());
			northBigPanel.setBackground(bgColor1);
			
			final JPanel northPanel = new JPanel(new BorderLayout());
			northPanel.setBackground(bgColor);
			
			final JPanel allarmHourPanel = GraphicUtil.createPanelWithInsets(
					new Insets(4, 4, 4, 4)
			);
			
			allarmHourPanel.setLayout(new BorderLayout());
			allarmHourPanel.setBackground(bgColor);

			// GridLayout replaces the BorderLayout, so the "West" and "East" names used below are
			// ignored and the two panels fill the two cells in the order they are added.
			allarmHourPanel.setLayout(new GridLayout(1, 2));
			
			JPanel westSide = new JPanel();
			JPanel eastSide = new JPanel();
			westSide.setBackground(bgColor);
			eastSide.setBackground(bgColor);
			
			GridBagLayout gbl1 = new GridBagLayout();		
			GridBagConstraints constraints = new GridBagConstraints();
			westSide.setLayout(gbl1);
			eastSide.setLayout(gbl1);
			
			orarioH = new JTextField(2);
			RoundTextFieldUI ui = (RoundTextFieldUI) RoundTextFieldUI.createUI(orarioH);
			ui.setOutBorderColor(bgColor);
			orarioH.setUI(ui);
			orarioH.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			orarioH.setPreferredSize(new Dimension(30, 14));
			
			orarioM = new JTextField(2);
			RoundTextFieldUI ui1 = (RoundTextFieldUI) RoundTextFieldUI.createUI(orarioM);
			ui1.setOutBorderColor(bgColor);
			orarioM.setUI(ui1);
			orarioM.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			orarioM.setPreferredSize(new Dimension(30, 14));
			
			JLabel orarioL = new JLabel(appl.getResourceString("HOUR_LABEL"));
			orarioL.setForeground(fgColor);
			JLabel duePunti = new JLabel(":");
			duePunti.setForeground(fgColor);
			duePunti.setFont(bold);
			
			
			JPanel orarioP = new JPanel(); orarioP.setBackground(bgColor);
			orarioP.add(orarioL);
			orarioP.add(orarioH);
			orarioP.add(duePunti);
			orarioP.add(orarioM);
			orarioP.setBorder(new LineBorder(bgColor,10));
			eastSide.setBorder(new LineBorder(bgColor,10));
			JPanel orarioPextern = new JPanel(); orarioPextern.setBackground(bgColor);
			orarioPextern.setLayout(new BorderLayout());
			orarioPextern.add("North", orarioP);
			JLabel label = new JLabel(appl.getResourceString("ROME_TIME"), JLabel.CENTER);
			label.setForeground(fgColor);
			orarioPextern.setAlignmentX(CENTER_ALIGNMENT);
			
			orarioPextern.add("Center", label);
			allarmHourPanel.add("West", orarioPextern );
			allarmHourPanel.add("East", eastSide);
			
			constraints.anchor = GridBagConstraints.WEST;
			soundCombo = new RoundComboBox(bgColor);
			// Needs soundCombo to exist already, because createWavsInSoundCombo does nothing when
			// it is null.
			createWavsInSoundCombo();
			soundCombo.setFont(font);
			soundCombo.setSelectedItem(appl.getUserSetup().getExecutedWavName());
			soundCombo.setPreferredSize(new Dimension(140,17));
			

			// The test listener is attached after the initial selection so building the form plays
			// no sound.
			soundCombo.addActionListener(new testSoundListener(soundCombo));			
			JButton openSound = new JButton(appl.getImage("apri"));
			openSound.setMargin(new Insets(0, 20, 0, 20));
			openSound.setForeground(fgColor);
			openSound.setBorder(BorderFactory.createEmptyBorder());
			openSound.setBackground(bgColor);
			JButton deleteSound = new JButton(appl.getImage("deleteOrder"));
			deleteSound.setMargin(new Insets(0, 20, 0, 20));
			deleteSound.setForeground(fgColor);
			deleteSound.setBorder(BorderFactory.createEmptyBorder());
			deleteSound.setBackground(bgColor);
			deleteSound.addActionListener(new DeleteSoundListener(soundCombo));
			loopR = new JCheckBox("Loop");
			loopR.setBackground(bgColor);
			loopR.setForeground(fgColor);
			GridBagConstraints soundConstrains = new GridBagConstraints();
			soundConstrains.insets = new Insets(0, 4, 0, 4);
			GraphicUtil.gblAdd(eastSide, soundCombo, soundConstrains,
				0, 0, 3, 1
			);
			GraphicUtil.gblAdd(eastSide, openSound, soundConstrains,
				0, 1, 1, 1
			);
			GraphicUtil.gblAdd(eastSide, deleteSound, soundConstrains,
				1, 1, 1, 1
			);
			GraphicUtil.gblAdd(eastSide, loopR, soundConstrains,
				2, 1, 1, 1
			);
			
			openSound.addActionListener(new openSoundListener(soundCombo));

			final JPanel textPanel = GraphicUtil.createPanelWithInsets(
				new Insets(4, 4, 4, 4)
			);
			textPanel.setBackground(bgColor);
			final JLabel messageLbl = new JLabel(appl.getResourceString("MSG_LABEL") + ":");
			messageLbl.setForeground(fgColor);
			messageTxt = new RoundTextField(appl.getResourceString("ALLARM_LABEL"), bgColor); 
			// Only typed keys are checked: once the text is MAX_CHARS long each further character
			// is consumed.
			messageTxt.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent ke) {
					String taContent = messageTxt.getText();
						if (taContent != null) {
					if (taContent.length() >= MAX_CHARS)
							ke.consume();
					}
				}
			});
			messageTxt.setPreferredSize(new Dimension(350, 23));
			textPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
			textPanel.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
		
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			
			textPanel.setLayout(gbl);
			gbc.insets = new Insets(5, 0, 5, 0);
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0.0d;
			
			GraphicUtil.gblAdd(textPanel, messageLbl, gbc, 
				0, 0, 1, 1
			);
			gbc.insets = new Insets(5, 0, 15, 0);
			GraphicUtil.gblAdd(textPanel, messageTxt, gbc, 
				0, 1, 1, 1
			);
			northPanel.add("North",allarmHourPanel);
			northPanel.add("Center",textPanel);
			northPanel.setBorder(new LineBorder(java.awt.Color.WHITE, 1));
			
			final JLabel setupLabel = new JLabel(appl.getResourceString("NEW_ALLARM"));
			setupLabel.setForeground(fgColor);
			setupLabel.setFont(bold);
			
			northBigPanel.add("North", setupLabel);
			northBigPanel.add("Center", northPanel);
			
			return northBigPanel;
		}
		
		/**
		 * Merges "none", the user setup's saved map and the names in the WAVS_NAME resource (split
		 * on ';', each with a null file) into allSoundMap, then orders the combo as "none", the
		 * entries with files, then the remaining null-file names. Resource names are put last, so
		 * a saved entry with the same name ends up with a null file. Example: saved {a.wav=file},
		 * WAVS_NAME "bell;chime" gives none, a.wav, bell, chime.
		 */
		public void createWavsInSoundCombo(){
			
			if (soundCombo != null) {
			allSoundMap.put("none", null);
			if(appl.getUserSetup().getSoundMap() != null)
				allSoundMap.putAll(appl.getUserSetup().getSoundMap());
			
			String names = appl.getResourceString("WAVS_NAME");
			StringTokenizer st = new StringTokenizer(names, ";");
			while (st.hasMoreElements()) {
				allSoundMap.put(st.nextToken(), null);
			}
			Object [] wavs = new Object [allSoundMap.keySet().size()];
			int cont = 0 ;
			Object[] key = (Object[])allSoundMap.keySet().toArray();
			wavs[cont++]="none";
			for (int i = 0; i < key.length; i++) {
				if(allSoundMap.get(key[i]) != null)
					wavs[cont++]= key[i];
			}
			for (int i = 0; i < key.length; i++) {
				if(allSoundMap.get(key[i]) == null && ! key[i].equals("none"))
					wavs[cont++]= key[i];
			}
			
			soundCombo.removeAllItems();
			for (int i = 0; i < wavs.length; i++) {
				soundCombo.addItem(wavs[i]);
			}

			}
		}
		
		/**
		 * OK submits and closes, Apply only submits, and Cancel only closes.
		 */
		public JPanel buttonPanel() {
			JPanel buttonPanel = new JPanel();
			buttonPanel.setBackground(bgColor1);
			JButton btnCancel = (JButton) GraphicUtil.createGradientTextButton(
					font,
					appl.getResourceString("CANCEL_BTN_LABEL"),
					bgColor1
			);
			btnCancel.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
			
			JButton btnOk = (JButton) GraphicUtil.createGradientTextButton(
					font,
					appl.getResourceString("OK_BTN_LABEL"),
					bgColor1
			);
			btnOk.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));

			JButton btnApply = (JButton) GraphicUtil.createGradientTextButton(
					font,
					appl.getResourceString("APPLY_BTN_LABEL"),
					bgColor1
			);
			btnApply.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
			
			buttonPanel.add(btnOk);
			buttonPanel.add(btnApply);
			buttonPanel.add(btnCancel);
			buttonPanel.setBackground(bgColor);
			buttonPanel.setForeground(fgColor);
			
			btnCancel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						close();
					}
				}
			);
			
			btnApply.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						submit();
					}
				}
			);
			btnOk.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						submit();
						close();
					}
				}
			);
			buttonPanel.setBackground(bgColor1);
			return buttonPanel;
		}
		
			
/**
 * Pads each part to two digits and cuts longer ones in range to their last two characters, e.g.
 * "7" and "5" become "07.05" and "007" becomes "07". A key already in advise shows
 * BAD_HOUR_WARNING. Non-numeric text throws, and so does a value outside 0-23 or 0-59; both show
 * BAD_FORMAT_WARNING. An empty field pads only to "0", which parses as 0 and passes.
 */
public boolean checkAllarm(String chiavePerConfrontoH, String chiavePerConfrontoM){
	
	try{
			
		if(chiavePerConfrontoH.length() < 2)
			chiavePerConfrontoH = "0" + chiavePerConfrontoH;
		if(chiavePerConfrontoM.length() < 2)
			chiavePerConfrontoM = "0" + chiavePerConfrontoM;
		if (chiavePerConfrontoH.length() > 2)
			if((new Integer(chiavePerConfrontoH)).intValue() <= 23 )
				chiavePerConfrontoH = chiavePerConfrontoH.substring(chiavePerConfrontoH.length()-2);
		if (chiavePerConfrontoM.length() > 2)
			if((new Integer(chiavePerConfrontoM)).intValue() <= 59 )
				chiavePerConfrontoM = chiavePerConfrontoM.substring(chiavePerConfrontoM.length()-2);
		if(advise.contains(chiavePerConfrontoH+"."+chiavePerConfrontoM)){
			appl.showMessageDialog(appl.getResourceString("BAD_HOUR_WARNING"));
			return false;
		}             
		
		int h = new Integer(chiavePerConfrontoH.trim()).intValue();
		int m = new Integer(chiavePerConfrontoM.trim()).intValue();
		if (h < 0 || h > 23 || m < 0 || m > 59)
			throw new Exception();
		else
			return true;
	} catch (Exception e) {					
		appl.showMessageDialog(appl.getResourceStringParameter("BAD_FORMAT_WARNING", 
			appl.getResourceString("HOUR_LABEL")
			));
		return false;
	}
}
/**
 * Holding the lock on advise makes the count check, the duplicate check and the write one step
 * against removeAllarm and getAllarm. Any non-blank message passes, including the placeholder
 * text.
 */
public boolean addAllarm(String chiavePerConfrontoH, String chiavePerConfrontoM, String message, String sound, boolean loop,int index){
	
	/* Operazioni preliminari obbligatorie */
	synchronized (advise) {
		
		if(advise.size() >= MAX_NUMBER_OF_ALLARMS)
		{
			appl.showMessageDialog(appl.getResourceString("MAX_ALLARMS_ADDED_WARNING"));
			return false;
		}
		
		if(!checkAllarm(chiavePerConfrontoH, chiavePerConfrontoM))
			return false;
		
		if (message.trim().length() < 1) {
			appl.showMessageDialog(appl.getResourceString("INSERT_A_MESSAGE_WARNING"));
			return false;
		}
		
		PersonalAllarm persAllarm = new PersonalAllarm();
		
			
			// Sets the past date to the current time minus 86,400,000 ms, which is 24 hours.
			persAllarm.setPastDate(new Date().getTime() - 86_400_000L);
			// Repeats checkAllarm's padding and trimming on trimmed input so the stored hour and
			// minute match the key format "HH.MM".
			String hour = chiavePerConfrontoH.trim();
			String minute = chiavePerConfrontoM.trim();
			if(hour.length() < 2)
				hour = "0" + hour;
			if(minute.length() < 2)
				minute = "0" + minute;
			if (hour.length() > 2)
				if((new Integer(hour)).intValue() <= 23 )
					hour = hour.substring(hour.length()-2);
			if (minute.length() > 2)
				if((new Integer(minute)).intValue() <= 59 )
					minute = minute.substring(minute.length()-2);
			persAllarm.setHour(hour);
			persAllarm.setMinute(minute);
			
			persAllarm.setLoop(loop);
			
			persAllarm.setMessage(message);
			
			persAllarm.setSound(sound);
			listScrollPane.setEnabled(true);
			// The row must keep the "HH.MM: " prefix because removeAllarm, getAllarm and indexOfPA
			// cut or match the key from it.
			listModel.insertElementAt(hour+"."+minute+": "+message, index);
			
			advise.write(persAllarm.getParameters());
		
			// Resets the form so the next Add starts from empty time fields, the placeholder
			// message, no loop and "none".
			orarioM.setText("");
			orarioH.setText("");
			messageTxt.setText(appl.getResourceString("ALLARM_LABEL"));
			loopR.setSelected(false);
			soundCombo.setSelectedItem("none");
			return true;
		
	}	
}	

/**
 * With a null key the selected row is used, otherwise the first row starting with the key; -1 (no
 * selection or no match) changes nothing and is returned as is.
 */
public int removeAllarm(String key){
	
	PersonalAllarm result = null;
	int index ;
	synchronized (advise) {
		if(key == null)
			index = dataList.getSelectedIndex();
		else 
			index = indexOfPA(key);
		if(index >= 0){
			String tmp = (String)listModel.getElementAt(index);
			// Text up to the first colon, e.g. "07.30" from "07.30: Wake", is the key advise
			// stores the alarm under.
			tmp = tmp.substring(0, tmp.indexOf(":"));
			result = (PersonalAllarm)advise.delete(tmp);
			listModel.removeElementAt(index);
		}
	}
	return index;
}	
/**
 * Prefix match, so a key of "07.3" also finds "07.30: ..."; returns -1 when the loop runs past the
 * last row.
 */
public int indexOfPA(String key ){
	Enumeration en = listModel.elements();
	int i = 0;
	while(en.hasMoreElements()){
		String s = (String)en.nextElement();
		if(s.startsWith(key))
			break;
		else
			i++;
	}
	if(i >= listModel.size())
		i = -1;
	return i;
}
	
	/**
	 * Unlike removeAllarm, a non-null key goes through listModel.indexOf, which needs the whole
	 * row text, not just the "HH.MM" prefix.
	 */
	public PersonalAllarm getAllarm(String key){
			
		PersonalAllarm result = null;
		int index ;
		synchronized (advise) {
			if(key == null)
				index = dataList.getSelectedIndex();
			else
				index = listModel.indexOf(key);
			if(index >= 0){
				String tmp = (String)listModel.getElementAt(index);
				tmp = tmp.substring(0, tmp.indexOf(":"));
				result = advise.getPersonalAllarm(tmp);
			}
		}
		return result;
	}
		
/**
 * Adds a user-chosen wav: the name must end in lowercase ".wav", and only a name already mapped to
 * a file counts as a duplicate. The new entry goes at position 1, just after "none", and selecting
 * it fires the test listener, which plays it.
 */
public class openSoundListener implements ActionListener{
			
			JComboBox jComboBox;
			
			public openSoundListener(JComboBox jComboBox){
				this.jComboBox = jComboBox;
			}
			
			public void actionPerformed(ActionEvent e) {
				
				JFileChooser chooser = new JFileChooser();
				ReduxFileFilter filter = new ReduxFileFilter();
				filter.addExtension("wav");
				filter.setDescription("WAVE");
				chooser.setFileFilter(filter);
				
				int option = chooser.showOpenDialog(ClockAllarmsOptionsWindow.this);
				if(option == JFileChooser.APPROVE_OPTION){
					File file = chooser.getSelectedFile();
					if(file.getName().trim().endsWith(".wav")){
						String nameInCombo = null;
						nameInCombo = file.getName();
						if(allSoundMap.get(nameInCombo) != null)
							appl.showMessageDialog((appl.getResourceString("SOUND_NAME_ALREADY_WARNING")));
						else{
							soundCombo.insertItemAt(nameInCombo, 1);
							File f = chooser.getSelectedFile();
							allSoundMap.put(nameInCombo, f);
							jComboBox.setSelectedIndex(1);
						    // Hands the updated map to the user setup now; it is written out only
						    // by submit.
						    appl.getUserSetup().setSoundMap(allSoundMap);
						}
					}else appl.showMessageDialog((appl.getResourceString("ONLY_WAVE_ALLOWED_WARNING")));
				}
			}	
		}
/**
 * Only entries with a file can be deleted, and only while no personal alarm uses them; the default
 * names mapped to null show DEFAULT_SOUND_WARNING.
 */
public class DeleteSoundListener implements ActionListener {
	
	JComboBox jComboBox;
	
	public DeleteSoundListener(JComboBox jComboBox) {
		this.jComboBox = jComboBox;
	}

	public void actionPerformed(ActionEvent e) {
		if(allSoundMap.get((String) jComboBox.getSelectedItem()) != null) {
			
			String toDelete = (String) jComboBox.getSelectedItem();
			
			if(isAnErasableSound(toDelete, null)){
				// Moves the selection to "none" before removing the entry, so the combo is never
				// left on a removed item and the test listener plays nothing.
				soundCombo.setSelectedIndex(0);
				soundCombo.removeItem(toDelete);
				allSoundMap.remove(toDelete);			
			}else{
				appl.showMessageDialog((appl.getResourceString("ALLARMS_WARNING")));
			}
		}
		else
			appl.showMessageDialog((appl.getResourceString("DEFAULT_SOUND_WARNING")));
	}
}
/**
 * Plays the selected sound on every selection change, except for null or "none".
 */
public class testSoundListener implements ActionListener{
	
	JComboBox jComboBox;

	public testSoundListener(JComboBox jComboBox){
		this.jComboBox = jComboBox;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (jComboBox == null || jComboBox.getSelectedItem() == null
				|| ((String) jComboBox.getSelectedItem()).equals("none"))
			return;
		File f = allSoundMap.get((String) jComboBox.getSelectedItem());   
		// The try block is the body of this if; the else below belongs to it, so an entry with no
		// file is played by its name.
		if (f != null)
	    try {
		   if (f.exists())
			   appl.testSound(f.toURL());
		   else 
			   appl.showMessageDialog((appl.getResourceString("NO_SOUND_FILE_WARNING")));
	      } catch (MalformedURLException e1) {
		   e1.printStackTrace();
	      }
		  else{ 
			  	appl.testSound((String) jComboBox.getSelectedItem());
		  }
	}
}
}

	/**
	 * Returns false as soon as an alarm in the table uses toDelete, except that when wavOfThis
	 * equals toDelete the first such alarm is tolerated. Example: two alarms on "x.wav" with
	 * wavOfThis "x.wav" skip the first and return false on the second; with wavOfThis null one
	 * alarm is enough.
	 */
	public boolean isAnErasableSound(String toDelete, String wavOfThis){
		Enumeration en = personalAllarmsTable.elements();
		boolean firstTime = true;
		while( en.hasMoreElements()){
			PersonalAllarm pA = (PersonalAllarm)en.nextElement();
			if(toDelete.equals(pA.getSound()))
			{
				if(firstTime && toDelete.equals(wavOfThis)){
					firstTime = false;
				}else
					return false;
			}
		}
		return true;
	}

}
