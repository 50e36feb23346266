/*
 * Lets the user keep one master alarm condition per slave dossier, each pairing a sound with a
 * popup flag, and writes that set back into the application's initialization info. The constructor
 * parses the stored conditions into mACHashT, builds allSoundMap and collects slave dossier names
 * before createAlarmPanel runs, because the panel fills its combos and its list from those three.
 * The Add and Remove buttons keep the visible list model and mACHashT in step. Close calls submit,
 * which serializes mACHashT and flushes it, and then close stores allSoundMap in the user setup.
 * The three nested listeners load, delete and preview sounds against allSoundMap and the sound
 * combo.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.MasterAlarmCondition;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.util.ReduxFileFilter;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * Internal configuration window placed on the palette layer; the static parameter methods at the
 * end supply the single Application argument its constructor takes.
 */
public class MasterAlarmWindow extends InternalWindow {

	/**
	 * Both labels appear as the middle part of each list entry built by getAlarmText.
	 */
	public static final String POPUP_ON = "Popup on";
	public static final String POPUP_OFF = "Popup off";
	
	/** Reference to the user setup */
	protected UserSetup userSetup;
	/** background color */
	protected Color bgColor;
	/** background color1 */
    protected Color bgColor1;
	/** background color2 */
	protected Color bgColor2;
	/** foreground color */
	protected Color fgColor;
	/** default font */
	protected Font df;
	/** bold font */
	protected Font bold;
	/** scroll pane for alarms */
	protected JScrollPane alarmsScrollPane;
	/** Container panel for the alarms scroll pane */
	protected JPanel scrollContainer;
	/** Panel for Alarms */
    protected JPanel alarmPanel;
    /** Panel for dossier selection */
    protected JPanel dossierPanel;
    /** Panel */
    protected JPanel panel1;
    /** Panel */
    protected JPanel panel2;
    /** Panel for Close button */
    protected JPanel okBtnPanel;
    /** Panel for Remove button */
    protected JPanel removeBtnPanel;
    /** Label for Alarms Panel */
	protected JLabel executionLab;
	/** Label for Alarms Panel */
	protected JLabel execLab;
	/** Label for Alarms Panel */
	protected JLabel notifyLbl;
	/** Label for Alarms Panel */
	protected JLabel dossierLbl;
	/** Button for Alarms Panel */
	protected JButton btnAdd;
	/** Button for Alarms Panel */
	protected JButton btnRemove;
	/** Button for Closing Alrm WIndow Panel */
	protected JButton btnOk;
	/**ListModel degli allarmi Master configurati */
	private DefaultListModel listModel;
	/**Lista degli allarmi Master configurati*/
	private JList list;
	/**Lista degli allarmi Master configurati*/
	private Hashtable<String,MasterAlarmCondition> mACHashT;
	/** vector containing the slave dossiers */
	private Vector<String> slaveDossier = new Vector<String>();
	/**combo contenente i suoni di temini esecuzione ordine*/
	protected RoundComboBox alarmSound;
    /**combo contenente i dossier slave*/
    protected RoundComboBox dossierCombo;
	/**mappa di tutti i wav inseriti e di quelli di default*/
    protected LinkedHashMap<String, File> allSoundMap = new LinkedHashMap<String,File>();
    /**checkbox di attivazione pop-up*/
    protected JCheckBox popupCheck;
    
    /**
     * Set to true in the constructor only when the application language is exactly "IT"; otherwise
     * it stays false.
     */
    protected boolean smsEnabled = false;
    /**
     * Sentinel meaning no sound: put first into allSoundMap mapped to null, placed at index 0 of
     * the sound combo, and skipped by the preview listener.
     */
    public static final String NONE = "none";
    
    
    public MasterAlarmWindow(Application appl) {
        super(appl, "alarmSetup", "", appl.getResourceString("alertMasterLabel"), true, true, true, true);
        userSetup=application.getUserSetup();
//        Hashtable contiene i Master Allarm delle informazioni di inizializzazione
        Hashtable<String,String> masterAllarmsInfo = appl.getInitializationInfo().getMasterAllarmsInfo();
        //each master dossier has an alarm condition object representing
        //its alarm parameters
        Enumeration<String> keys = masterAllarmsInfo.keys();
        
        // Keyed by dossier name, each value built from the stored parameter string via
        // setParameters; submit serializes this same map back, so Add and Remove only need to
        // change this map and the list model.
        mACHashT = new Hashtable<String,MasterAlarmCondition>();
        while (keys.hasMoreElements()) {
        	String dossier = (String) keys.nextElement();
        	MasterAlarmCondition condition = new MasterAlarmCondition();
        	condition.setParameters((String) masterAllarmsInfo.get(dossier));
        	mACHashT.put(dossier, condition);
        }
        // The null check comes before the comparison, so a missing language leaves smsEnabled
        // false.
        if((application.getLanguage() != null) && (application.getLanguage().equals("IT")) ) smsEnabled = true;
        // put all sounds in a map to insert in the Alarm Panel combobox
        createWavsName();
//		get colors & font from application
		bgColor = appl.getConfBackgroundColor();
		// Both secondary colors start equal to the configuration background; only reloadLayout
		// later gives them separate values.
		bgColor1 = bgColor;
		bgColor2 = bgColor;

        df = application.getDefaultFont();
        // Bold variant keeps the default font's family and size and is used for the section
        // labels.
        bold = new Font(df.getName(), Font.BOLD, df.getSize());

        fgColor = application.getConfForegroundColor();
        Hashtable[] slaves = null;
        // If loading fails the trace is printed and slaves stays null, so slaveDossier stays empty
        // and the dossier combo is built with no items.
        try {
			slaves = (Hashtable[]) appl.getUserManager().loadSlaves();
		} catch (IWException e) {
			e.printStackTrace();
		}
		if (slaves != null && slaves.length > 0) {
			//collect the dossier name of each slave
			for (int i = 0; i < slaves.length; i++) {
				Hashtable slaveHash=slaves[i];
				// Only the DOSSIER value of each slave record is kept, in the order the array
				// returns them.
				slaveDossier.add((String)slaveHash.get("DOSSIER"));
				
			}
		}

		Container cp = getContentPane();

		cp.setLayout(new BorderLayout(0,0));

		cp.setBackground(bgColor1);

		// createAlarmPanel must run after createWavsName and the slave loop above, since it reads
		// allSoundMap and slaveDossier.
		cp.add("Center", createAlarmPanel());

		setLayer(JLayeredPane.PALETTE_LAYER);

		setSize(550, 250);

    }

    /**
     * Builds the whole content: an east column with the alarm editor (dossier, sound row with load
     * and delete buttons, popup checkbox, Add) above the Close button, and a center area with the
     * list of existing conditions above the Remove button. It also assigns the fields that
     * reloadLayout later recolors.
     */
    protected JPanel createAlarmPanel() {

		executionLab = new JLabel(application.getResourceString("ORDER_SOUND_LABEL"));
		executionLab.setBackground(bgColor1);
		executionLab.setForeground(fgColor);
		executionLab.setFont(bold);

		execLab = new JLabel(application.getResourceString("SOUND_LABEL"));
		execLab.setBackground(bgColor1);
		execLab.setForeground(fgColor);
		execLab.setFont(bold);

		JButton openSound1 = new JButton(application.getImage("apri"));
		openSound1.setMargin(new Insets(0, 0, 0, 0));
		openSound1.setForeground(fgColor);
		openSound1.setBorder(BorderFactory.createEmptyBorder());
		openSound1.setOpaque(false);
		
		JButton deleteSound1 = new JButton(application.getImage("deleteOrder"));
		deleteSound1.setMargin(new Insets(0, 0, 0, 0));
		deleteSound1.setForeground(fgColor);
		deleteSound1.setBorder(BorderFactory.createEmptyBorder());
		deleteSound1.setOpaque(false);

		popupCheck = new JCheckBox(application.getResourceString("POPUP_LBL"));
		popupCheck.setFont(df);
		popupCheck.setBackground(bgColor);
		popupCheck.setForeground(fgColor);
		notifyLbl = new JLabel(application.getResourceString("NOTIFY_ALSO_LBL"));
		notifyLbl.setFont(df);
		notifyLbl.setBackground(bgColor);
		notifyLbl.setForeground(fgColor);

		
		
		//acquisisco i wav di default + quelli caricati
		//aggiungo none in prima posizione, poi i wav caricati, poi quelli di default
		Object[] wavs = new Object[allSoundMap.keySet().size()];

		// The array has one slot per map key: NONE first, then every key bound to a loaded File,
		// then every other key bound to null. For a map of none, my.wav (File), beep, ding this
		// yields none, my.wav, beep, ding, the order openSoundListener relies on when it inserts
		// new files at index 1.
		int cont = 0;
		Object[] key = (Object[])allSoundMap.keySet().toArray();
		wavs[cont++] = NONE;
		for(int i = 0; i<key.length; i++){
			if(allSoundMap.get(key[i]) != null) wavs[cont++] = key[i];
		}
		for(int i = 0; i<key.length; i++){
			if(allSoundMap.get(key[i]) == null && !key[i].equals(NONE)) wavs[cont++] = key[i];
		}
	
		alarmSound = new RoundComboBox(wavs, bgColor1);
		alarmSound.setFont(df);
		// Preselects the sound name saved in the user setup.
		alarmSound.setSelectedItem(userSetup.getExecutedWavName());
	    alarmSound.setPreferredSize(new Dimension(140,17));
	    alarmSound.setOpaque(false);
	    
	    // All three sound listeners work on this same combo; the preview listener runs on each
	    // action event the combo fires.
	    openSound1.addActionListener(new openSoundListener(alarmSound));
	    
	    deleteSound1.addActionListener(new deleteSoundListener(alarmSound));
	    
	    alarmSound.addActionListener(new testSoundListener(alarmSound));
	   
	    alarmPanel = GraphicUtil.createPanelWithInsets(new Insets(10,12,10,10));
	    alarmPanel.setBackground(bgColor);
	    alarmPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1), new LineBorder(application.getConfLine2Color(),1)));
      
	    JPanel panelSound1 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));

	    JPanel popupPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,10,0));
	    

	    // Button ADD
        btnAdd = GraphicUtil.createGradientTextButton(df,"< " + application.getResourceString("ADD_LABEL"), bgColor);
        // Width grows with the application font size, for example 73 + 12 = 85 pixels at size 12;
        // Remove and Close are sized by the same rule.
        btnAdd.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnAdd.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ev) {
        	   // Enforces one condition per dossier: if the selected dossier already has a
        	   // condition in mACHashT, a warning is shown instead of adding a second entry.
        	   if (mACHashT.get((String)dossierCombo.getSelectedItem()) == null){
	        	   MasterAlarmCondition mAC = new MasterAlarmCondition((String)dossierCombo.getSelectedItem(), (String)alarmSound.getSelectedItem(), popupCheck.isSelected());
	        	   // The new text is appended and selected, and the condition is stored under the
	        	   // same dossier key that Remove later parses back out of that text.
	        	   listModel.insertElementAt(getAlarmText(mAC), listModel.size());
	        	   list.setSelectedIndex(listModel.size()-1);
	        	   mACHashT.put((String)dossierCombo.getSelectedItem(),mAC);
        	   }
        	   else application.showMessageDialog(application.getResourceString("ONE_ALARM_PER_DOSS_WRN"),application.getResourceString("WARNING_LABEL"));
        	}
		});

        popupPanel.setOpaque(false);
	    panelSound1.setOpaque(false);

	    panelSound1.add(execLab);
	    panelSound1.add(alarmSound);
	    panelSound1.add(openSound1);
	    panelSound1.add(deleteSound1);
	    popupPanel.add(notifyLbl);
	    popupPanel.add(popupCheck);
	    
	    dossierPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
	    

		// -- layout del pannello degli allarmi

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		alarmPanel.setLayout(gbl);

		// Rows 0 to 4 of the editor hold the title, dossier selector, sound row, popup row and Add
		// button; only the first two rows get the wider left inset and horizontal weight, and only
		// Add is anchored west.
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0,3,0,10);
		gbc.weightx = 1.0;

		GraphicUtil.gblAdd(alarmPanel, executionLab, gbc, 0, 0, 1, 1); // Label suono esecuzione ordine

		GraphicUtil.gblAdd(alarmPanel, dossierPanel, gbc, 0, 1, 1, 1); // Dossiers
		
		gbc.insets = new Insets(0,0,0,3);
		gbc.weightx = 0.0;
		
		GraphicUtil.gblAdd(alarmPanel, panelSound1, gbc, 0, 2, 1, 1); // Pannello label suono + combo + bottoni
		
		GraphicUtil.gblAdd(alarmPanel, popupPanel, gbc, 0, 3, 1, 1); // Check pop-up
		
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(alarmPanel, btnAdd, gbc, 0, 4, 1, 1); // Bottone ADD

		dossierLbl = new JLabel(application.getResourceString("DOSSIER_LBL"));
		dossierLbl.setFont(bold);
		dossierLbl.setForeground(fgColor);
	    
	    dossierCombo = new RoundComboBox(bgColor);
	    dossierCombo.setPreferredSize(new Dimension(90,17));
	    dossierCombo.setFont(df);
	    
	    // With no slaves the combo stays empty and nothing is preselected; otherwise the first
	    // slave dossier is selected.
	    if (slaveDossier.size() > 0) {
		    Enumeration dossiers = slaveDossier.elements();
		    while(dossiers.hasMoreElements()){
		    	dossierCombo.addItem(dossiers.nextElement());
		    }
		    
		    dossierCombo.setSelectedItem(slaveDossier.firstElement());
	    }
	    dossierPanel.setBackground(bgColor);
		
	    dossierPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
	    dossierPanel.add(dossierLbl);
	    dossierPanel.add(dossierCombo);
		
		//lista delle condizioni di allarme esistenti
		listModel = new DefaultListModel();
		// Entries follow the Hashtable's enumeration order, not the order in which the conditions
		// were stored.
		int i=0;
		Enumeration en = mACHashT.elements();
		while(en.hasMoreElements()){
			MasterAlarmCondition mA = (MasterAlarmCondition)en.nextElement();
			listModel.add(i++, getAlarmText(mA));
		}
	    list = new JList(listModel);
		alarmsScrollPane = new JScrollPane(list);
		// The vertical bar is always shown and uses the gradient UI tinted with bgColor1, which
		// reloadLayout reapplies after colors change.
		alarmsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		alarmsScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(alarmsScrollPane.getVerticalScrollBar(), bgColor1));
		alarmsScrollPane.setBackground(bgColor1);
		
		scrollContainer = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 7));
		scrollContainer.setBackground(bgColor1);

		scrollContainer.setLayout(new BorderLayout());
		
		scrollContainer.add("Center", alarmsScrollPane);

		panel2 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel2.setLayout(new BorderLayout(0, 0));
		panel2.setBackground(bgColor1);
		
		JPanel eastPanel2 = new JPanel(new BorderLayout());
		eastPanel2.add("Center", alarmPanel);
		eastPanel2.add("South", createButtonPanel());
		
		JPanel westPanel = new JPanel(new BorderLayout());
		westPanel.add("Center", scrollContainer);
		westPanel.add("South", createButton2Panel());
		
		// The editor column sits east at its preferred width, while the list panel in the center
		// takes the remaining space.
		panel2.add("East", eastPanel2);
		panel2.add("Center", westPanel);

		panel1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));

		panel1.setBackground(bgColor1);
		panel1.setLayout(new GridLayout(1, 1));
		panel1.add(panel2);

		return panel1;
    }
    
    /**
     * Builds the Remove button row shown under the list of conditions.
     */
    public JPanel createButton2Panel() {
		// -- bottone remove
        btnRemove = GraphicUtil.createGradientTextButton(df, application.getResourceString("REMOVE_LABEL"), bgColor1);
        btnRemove.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnRemove.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent ev) {
        	   // Does nothing when the list is empty or nothing is selected.
        	   if (listModel.size() > 0 && list.getSelectedIndex() >= 0) {
	    		   // il dossier e' il testo prima del primo spazio
	    		   mACHashT.remove(((String)list.getSelectedValue()).substring(0,((String)list.getSelectedValue()).indexOf(" ")));
						// The dossier key was taken from the text before the first space, matching
						// getAlarmText's "dossier - ..." format; after removing entry i the
						// selection moves to i-1, or to 0 when the first entry was removed.
						int index = list.getSelectedIndex();
          	       	listModel.remove(index);
						list.setSelectedIndex((index-1>=0)?(index-1):0);
        	   }
           }
		});

        removeBtnPanel = GraphicUtil.createPanelWithInsets(new Insets(10,10,0,0));
		
        removeBtnPanel.setBackground(bgColor1);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		removeBtnPanel.setLayout(gbl);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5,5,3,5);
		gbc.weightx = 0.0;

		GraphicUtil.gblAdd(removeBtnPanel, btnRemove, gbc, 1, 0, 1, 1);
		
		return removeBtnPanel;
	}

    /**
     * Builds the Close row; Close submits the conditions and closes the window only when submit
     * returns true.
     */
    public JPanel createButtonPanel() {
	    
	    btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("CLOSE_LABEL"), bgColor1);
        btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
	    btnOk.addActionListener(new ActionListener() {
	    	   public void actionPerformed(ActionEvent ev) {
	    		    // The wait cursor stays up while submit writes and flushes the initialization
	    		    // info.
	    		    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					boolean submit = submit();
					setCursor(Cursor.getDefaultCursor());

					// se non ha dato errori in fase di inserimento

					if (submit == true) {
						close();
					}
	    	   }
	    });

	    okBtnPanel = GraphicUtil.createPanelWithInsets(new Insets(10,10,0,0));
	    
	    okBtnPanel.setBackground(bgColor1);

	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints gbc = new GridBagConstraints();

		okBtnPanel.setLayout(gbl);
		
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5,5,3,5);
		gbc.weightx = 0.0;

        GraphicUtil.gblAdd(okBtnPanel, btnOk, gbc, 0, 0, 1, 1);

	    return okBtnPanel;
    }

    /**
     * Removes the selected sound from allSoundMap and from the combo, but only if it maps to a
     * loaded file; built-in names and NONE map to null and get a warning instead.
     */
    public class deleteSoundListener implements ActionListener{
    	
    	//variabili
    	RoundComboBox roundComboBox;
    	
    	//costruttore
    	public deleteSoundListener(RoundComboBox roundComboBox){
    		this.roundComboBox = roundComboBox;
    	}
    	
		public void actionPerformed(ActionEvent arg0) {
			String toDelete;
			int toDeleteInt;
			if(allSoundMap.get((String)roundComboBox.getSelectedItem()) !=null){
				toDelete = (String) roundComboBox.getSelectedItem();
				toDeleteInt = roundComboBox.getSelectedIndex();
				allSoundMap.remove(toDelete);
				alarmSound.removeItemAt(toDeleteInt);
				// Index 0 holds NONE as built in createAlarmPanel, so after a deletion the combo
				// falls back to no sound.
				alarmSound.setSelectedIndex(0);
			} else {
				application.showMessageDialog(application.getResourceString("DEFAULT_SOUND_WARNING"));
			}
		}
    }

    /**
     * Lets the user pick a file and accepts only names ending in lowercase ".wav"; an accepted
     * name is inserted at index 1, right after NONE, stored in allSoundMap with its File, and
     * selected.
     */
    public class openSoundListener implements ActionListener{
    	
    	//variabili
    	RoundComboBox roundComboBox;
    	
    	//costruttore
    	public openSoundListener(RoundComboBox roundComboBox){
    		this.roundComboBox = roundComboBox;
    	}
    	
		public void actionPerformed(ActionEvent arg0) {
			JFileChooser chooser = new JFileChooser();
		    ReduxFileFilter filter = new ReduxFileFilter();
		    filter.addExtension("wav");
		    filter.setDescription("WAVE");
		    chooser.setFileFilter(filter);

		    int option = chooser.showOpenDialog(MasterAlarmWindow.this);
		    if(option == JFileChooser.APPROVE_OPTION) {
		      File file = chooser.getSelectedFile();
		      // se non è un file .wav
		      if(!(file.getName().trim().endsWith(".wav")))
		    	  application.showMessageDialog(application.getResourceString("ONLY_WAVE_ALLOWED_WARNING"));
		      else {
		    	  String nameInCombo = null;
		    	  nameInCombo = file.getName();
		    	  //Check if a file with the same name is yet present in the map
		    	  if (allSoundMap.get(nameInCombo) !=null){
		    		  application.showMessageDialog(application.getResourceString("SOUND_NAME_ALREADY_WARNING"));
		    	  } else {
		    		  alarmSound.insertItemAt(nameInCombo, 1);
		    		  File f = chooser.getSelectedFile();
		    		  allSoundMap.put(nameInCombo, f);
		    		  roundComboBox.setSelectedIndex(1);
		    	  }
		      }
		    }
		}
    }
    
    /**
     * Previews the selected sound. An entry with a File is played from its URL if the file still
     * exists, and otherwise a warning is shown; an entry mapped to null is a built-in sound played
     * by name; NONE plays nothing.
     */
    public class testSoundListener implements ActionListener{
    	
    	//variabili
    	RoundComboBox roundComboBox;
    	
    	//costruttore
    	public testSoundListener(RoundComboBox roundComboBox){
    		this.roundComboBox = roundComboBox;
    	}
    	
		public void actionPerformed(ActionEvent arg0) {
			if(!(roundComboBox.getSelectedItem().equals(NONE))) {
				File f = (File)allSoundMap.get((String)roundComboBox.getSelectedItem());
				if(f != null){
					try{
						if(f.exists()) application.testSound(f.toURL());
						else application.showMessageDialog(application.getResourceString("NO_SOUND_FILE_WARNING"));
					} catch(MalformedURLException e){
						// A malformed URL is only printed, so nothing is played in that case.
						e.printStackTrace();
					}
				} else application.testSound((String)roundComboBox.getSelectedItem());
			}
				
		}
    	
    }

    /**
     * Fills allSoundMap in the order the combo depends on: NONE first, then the sounds saved in
     * the user setup with their files, then the built-in names from the semicolon-separated
     * WAVS_NAME resource, each mapped to null. A key put twice keeps its first position in the
     * LinkedHashMap but takes the later value.
     */
    protected void createWavsName() {
		String names = application.getResourceString("WAVS_NAME");

		// -- inizializzo il tokenizer -----------

		StringTokenizer nameTokens = new StringTokenizer(names, ";");
		
		//Colleziono le suonerie precedenti
		LinkedHashMap<String, File> userSetupAllSoundMap = userSetup.getAllarmSoundMap();

		//Inserisco la voce di deafault none come primo elemento della mappa
		allSoundMap.put(NONE, null);
		// A user setup without saved sounds leaves only NONE and the built-in names in the map.
		if(userSetupAllSoundMap != null){
			Iterator soundNames = userSetupAllSoundMap.keySet().iterator();
			while(soundNames.hasNext()){
				String soundName = (String)soundNames.next();
				allSoundMap.put(soundName, userSetupAllSoundMap.get(soundName));
			}
		}

		while (nameTokens.hasMoreElements()) {
			allSoundMap.put(nameTokens.nextToken(), null);
		}
    }

    
    /**
     * Rebuilds the stored master alarm table from mACHashT, mapping each condition's dossier to
     * its parameter string, replaces the initialization info with that table and flushes it; the
     * shown code always returns true.
     */
    public boolean submit() {

		boolean submit = true;

		Runnable runnable = new Runnable() {
			public void run() {
			}
		};

		Thread t = new Thread(runnable);
		t.start();
		
		Enumeration<MasterAlarmCondition> en = mACHashT.elements();
		Hashtable<String,String> masterAlarms = new Hashtable<String,String>();
		MasterAlarmCondition mac = null;
		int i=0;
		while(en.hasMoreElements()){
			mac = en.nextElement();
			//each master dossier has an alarm condition object representing
	        //its alarm parameters
			masterAlarms.put(mac.getDossier(),mac.getParameters());
		}
		// The whole table is replaced, so dossiers removed in this window also disappear from the
		// stored info.
		application.getInitializationInfo().setMasterAllarmsInfo(masterAlarms);
		
		application.flushInitializationInfo();
		
		return submit;
    }
    
    /**
     * Closes the window, tells the windows manager, then saves allSoundMap into the user setup and
     * writes it. Any exception stops the remaining steps and is only printed, so sounds loaded in
     * this session are saved only when the earlier steps succeed.
     */
    public void close() {
		try {
				setClosed(true);

				application.getWindowsManager().close(this);

			userSetup.setAllarmSoundMap(allSoundMap);
				application.writeUserSetup();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    /**
	 * Reloads the colors from the application
	 */
	public void reloadLayout() {
		// After the superclass reload, the colors are taken from the application's general colors
		// rather than the configuration colors used at construction, and every themed component
		// built in createAlarmPanel is recolored, so those fields must already exist.
		super.reloadLayout();

		this.bgColor = application.getBackgroundColor();
		this.bgColor1 = application.getBackground1Color();
		this.bgColor2 = application.getBackground2Color();

		this.fgColor = application.getForegroundColor();
		
		alarmsScrollPane.setBackground(bgColor1);
		alarmsScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(alarmsScrollPane.getVerticalScrollBar(), bgColor1));
		scrollContainer.setBackground(bgColor1);
		alarmPanel.setBackground(bgColor);
	    alarmPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1), new LineBorder(application.getConfLine2Color(),1)));
		dossierPanel.setBackground(bgColor);
		panel1.setBackground(bgColor1);
		panel2.setBackground(bgColor1);
		removeBtnPanel.setBackground(bgColor1);
		okBtnPanel.setBackground(bgColor1);
		executionLab.setForeground(fgColor);
		execLab.setForeground(fgColor);
		notifyLbl.setForeground(fgColor);
		popupCheck.setBackground(bgColor);
		popupCheck.setForeground(fgColor);
		dossierLbl.setForeground(fgColor);
		dossierCombo.setOutlineBackground(bgColor);
		alarmSound.setOutlineBackground(bgColor1);
		// Button UIs are recreated rather than adjusted, each with a white middle color and an
		// outer border matching its panel: bgColor1 for Close and Remove, bgColor for Add.
		RoundButtonUI okUi = (RoundButtonUI) RoundButtonUI.createUI(btnOk);
    	okUi.setOutBorderColor(bgColor1);
    	okUi.setMidleColor(Color.white);
        btnOk.setUI(okUi);
        RoundButtonUI removeUi = (RoundButtonUI) RoundButtonUI.createUI(btnRemove);
    	removeUi.setOutBorderColor(bgColor1);
    	removeUi.setMidleColor(Color.white);
        btnRemove.setUI(removeUi);
        RoundButtonUI addUi = (RoundButtonUI) RoundButtonUI.createUI(btnAdd);
    	addUi.setOutBorderColor(bgColor);
    	addUi.setMidleColor(Color.white);
    	btnAdd.setUI(addUi);
	}
    /**
     * Returns a one-element array holding null, one slot for the constructor's single Application
     * parameter declared below.
     */
    public static Object[] getDefaultParameters() {
		return new Object[1];
	}
    
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class };
	}

	/**
	 * The saved window info is ignored; the window is rebuilt from the application alone.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
    	return new Object[] { appl };
	}

	/**
	 * For dossier D1, popup on and sound beep this returns "D1 - Popup on - beep"; Remove depends
	 * on the dossier coming first, followed by a space.
	 */
	public String getAlarmText(MasterAlarmCondition mAC){
		return mAC.getDossier()+" - "+ ((mAC.isPopup())?POPUP_ON:POPUP_OFF)+" - "+mAC.getSound();
	}
	@Override
	public String getHelpName() {
		return null;
	}


	@Override
	public void onClose() {		
	}

	@Override
	public void reloadGraphics() {		
	}

	@Override
	public void setHighlighterEnabled(boolean awtHighLighted,
			boolean highLighted) {
	}

}
