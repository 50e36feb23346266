/*
 * Edit dialog for one existing personal alarm. The constructor unpacks the panel, the alarm, a
 * change checker and the alarm's starting hour and minute from the params array, then builds a
 * form prefilled from the alarm. The form has time fields, a message field, a sound combo with
 * preview, add and delete buttons, and a loop flag. OK checks the new time, swaps the old list
 * entry for the edited one at the same index, and closes only on success. The add and delete sound
 * listeners update this window's sound map, the user setup and the panel's combo.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.PersonalAllarm;
import it.milevo.app.redux.application.manager.ClockManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.RoundTextFieldUI;
import it.milevo.app.redux.util.ReduxFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class SmallPersonalAllarmSetupWindow extends InternalWindow
{
	protected Application															application;
	protected Color																		bgColor;
	protected Color																		bgColor1;
	protected Color																		fg;
	protected Font																		font;
	protected Font																		bold;
	protected Color																		compFg;
	protected DecimalFormat														decimal4DigitFormat; 
	protected ClockAllarmsOptionsWindow								clockallarmsConditionWindow;
	protected JTextField															orarioH; 
	protected JTextField															orarioM; 
	protected RoundTextField													messageTxt;
	/**
	 * Combo name to sound file, in insertion order: "none" and names from the WAVS_NAME resource
	 * map to null, and sounds picked from disk map to their File. A non-null value is what marks a
	 * sound as user-added in the listeners below.
	 */
	protected LinkedHashMap<String, File>							allSoundMap	= new LinkedHashMap<String, File>();
	protected RoundComboBox													soundCombo;
	protected JCheckBox																loopR;
	protected JButton																	btnOk;
	protected JButton																	btnCancel;
	protected JPanel																	southPanel;
	protected PersonalAllarm													pa;
	protected ClockAllarmsOptionsWindow.ClockAllarmPanel	clockAllarmPanel;
	protected ClockManager.AdviseWhenPersonalAllarmsChange	advise;
	/**
	 * Time the alarm had when the window opened, kept apart from the fields so OK can find and
	 * remove the old "HH.MM" entry even after the user edits it.
	 */
	protected String 																	initialHour;
	protected String 																	initialMinute;


	
	/**
	 * params must hold, in this order, the ClockAllarmPanel, the PersonalAllarm, the
	 * AdviseWhenPersonalAllarmsChange, the hour String and the minute String. A wrong type throws
	 * ClassCastException, and fewer than five entries throws ArrayIndexOutOfBoundsException. All
	 * fields are assigned before allarmHourPanel runs because it reads pa and the colours.
	 */
	public SmallPersonalAllarmSetupWindow(Application application, ClockAllarmsOptionsWindow clockallarmsConditionWindow, Object[] params)
	{
		super(application, "SmallClockAllarmSetup", "", application.getResourceString("MODIFY_ALLARM"), true, true, false, true);
		this.application = application;
		bgColor = application.getConfBackgroundColor();
		bgColor1 = bgColor;
		fg = application.getConfForegroundColor();
		font = application.getDefaultFont();
		compFg = application.getComponentsForegroundColor();
		bold = new Font(font.getName(), Font.BOLD, font.getSize());
		clockAllarmPanel = (ClockAllarmsOptionsWindow.ClockAllarmPanel) params[0];
		pa = (PersonalAllarm) params[1];
		this.clockallarmsConditionWindow = clockallarmsConditionWindow;
		advise = (ClockManager.AdviseWhenPersonalAllarmsChange) params[2];
		initialHour = (String) params[3];
		initialMinute = (String) params[4];
		getContentPane().add("Center", allarmHourPanel());
		getContentPane().add("South", createButtonPanel());
		pack();
		this.setLayer(JLayeredPane.PALETTE_LAYER);
		// Runs after pack, so the window is always 400x240 whatever the packed size was.
		setSize(400, 240);
	}
	
	public JPanel allarmHourPanel()
	{
		JPanel northBigPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 10, 10, 10));
		northBigPanel.setLayout(new BorderLayout());
		northBigPanel.setBackground(bgColor1);

		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.setBackground(bgColor);

		JPanel allarmHourPanel = GraphicUtil.createPanelWithInsets(new Insets(4, 4, 4, 4));
		allarmHourPanel.setLayout(new BorderLayout());
		allarmHourPanel.setBackground(bgColor);
		// Replaces the BorderLayout set just above, so the "West"/"East" strings used when adding
		// are not used for placement: orarioP and eastSide take the two equal columns in the order
		// they are added.
		allarmHourPanel.setLayout(new GridLayout(1, 2));

		JPanel westSide = new JPanel();
		JPanel eastSide = new JPanel();

		westSide.setBackground(bgColor);
		eastSide.setBackground(bgColor);

		GridBagLayout sideLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		westSide.setLayout(sideLayout);
		eastSide.setLayout(sideLayout);

		orarioH = new JTextField(2);
		RoundTextFieldUI ui = (RoundTextFieldUI) RoundTextFieldUI.createUI(orarioH);
		ui.setOutBorderColor(bgColor);
		orarioH.setUI(ui);
		orarioH.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		orarioH.setPreferredSize(new Dimension(30, 14));

		orarioM = new JTextField(2);
		RoundTextFieldUI uiM = (RoundTextFieldUI) RoundTextFieldUI.createUI(orarioM);
		uiM.setOutBorderColor(bgColor);
		orarioM.setUI(uiM);
		orarioM.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		orarioM.setPreferredSize(new Dimension(30, 14));

		JLabel orarioL = new JLabel(application.getResourceString("HOUR_LABEL"));
		orarioL.setForeground(fg);
		JLabel duePunti = new JLabel(":");
		duePunti.setForeground(fg);
		duePunti.setFont(bold);
		JPanel orarioP = new JPanel();

		orarioP.setBackground(bgColor);

		orarioP.add(orarioL);
		orarioP.add(orarioH);
		orarioP.add(duePunti);
		orarioP.add(orarioM);
		orarioP.setBorder(new LineBorder(bgColor, 10));
		eastSide.setBorder(new LineBorder(bgColor, 10));
		allarmHourPanel.add("West", orarioP);
		allarmHourPanel.add("East", eastSide);

		// "none" goes in first so it stays the first key. Saved user sounds follow, then resource
		// names. A resource name that is already a key keeps its position, but its value becomes
		// null.
		allSoundMap.put("none", null);
		if (application.getUserSetup().getSoundMap() != null)
			allSoundMap.putAll(application.getUserSetup().getSoundMap());

		String names = application.getResourceString("WAVS_NAME");
		StringTokenizer st = new StringTokenizer(names, ";");

		constraints.anchor = GridBagConstraints.WEST;

		while (st.hasMoreElements())
			allSoundMap.put(st.nextToken(), null);

		// The combo order is "none", then sounds that have a File, then the remaining null-valued
		// names. For example, {none:null, a.wav:File, BELL:null} gives [none, a.wav, BELL]. The
		// array size equals the key count, and "none" is counted once, so every slot is filled.
		Object[] wavs = new Object[allSoundMap.keySet().size()];
		int cont = 0;
		Object[] key = (Object[]) allSoundMap.keySet().toArray();
		wavs[cont++] = "none";
		for (int i = 0; i < key.length; i++)
			if (allSoundMap.get(key[i]) != null)
				wavs[cont++] = key[i];
		for (int i = 0; i < key.length; i++)
			if ((allSoundMap.get(key[i]) == null) && (!key[i].equals("none")))
				wavs[cont++] = key[i];
		
		soundCombo = new RoundComboBox(wavs, bgColor);

		soundCombo.setFont(font);
		// Default selection from the user setup, replaced later by the alarm's own sound at 251.
		soundCombo.setSelectedItem(application.getUserSetup().getExecutedWavName());
		soundCombo.setPreferredSize(new Dimension(140, 17));
		soundCombo.addActionListener(new testSoundListener(soundCombo));

		// Opens a file chooser that adds a .wav to the list; its listener is attached at 206,
		// after layout.
		JButton openSound = new JButton(application.getImage("apri"));
		openSound.setMargin(new Insets(0, 20, 0, 20));
		openSound.setForeground(fg);
		openSound.setBorder(BorderFactory.createEmptyBorder());
		openSound.setBackground(bgColor);

		JButton deleteSound = new JButton(application.getImage("deleteOrder"));
		deleteSound.setMargin(new Insets(0, 20, 0, 20));
		deleteSound.setForeground(fg);
		deleteSound.setBorder(BorderFactory.createEmptyBorder());
		deleteSound.setBackground(bgColor);
		deleteSound.addActionListener(new DeleteSoundListener(soundCombo));

		loopR = new JCheckBox("Loop");
		loopR.setBackground(bgColor);
		loopR.setForeground(fg);

		GridBagConstraints soundConstrains = new GridBagConstraints();
		soundConstrains.insets = new Insets(0, 4, 0, 4);
		GraphicUtil.gblAdd(eastSide, soundCombo, soundConstrains, 0, 0, 3, 1);
		GraphicUtil.gblAdd(eastSide, openSound, soundConstrains, 0, 1, 1, 1);
		GraphicUtil.gblAdd(eastSide, deleteSound, soundConstrains, 1, 1, 1, 1);
		GraphicUtil.gblAdd(eastSide, loopR, soundConstrains, 2, 1, 1, 1);

		openSound.addActionListener(new openSoundListener(soundCombo));
		JPanel textPanel = GraphicUtil.createPanelWithInsets(new Insets(4, 4, 4, 4));
		textPanel.setBackground(bgColor);
		JLabel messageLbl = new JLabel(application.getResourceString("MSG_LABEL") + ":");
		messageLbl.setForeground(fg);
		messageTxt = new RoundTextField(application.getResourceString("ALLARM_LABEL"), bgColor);
		// Consumes typed characters once the text already has 80 or more. This limits typing only;
		// setText at 250 is not checked.
		messageTxt.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				String taContent = messageTxt.getText();
				if (taContent != null && taContent.length() >= 80)
				{
					ke.consume();
				}
			}
		});
		messageTxt.setPreferredSize(new Dimension(350, 23));
		textPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		textPanel.setAlignmentY(JPanel.BOTTOM_ALIGNMENT);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		textPanel.setLayout(gbl);
		gbc.insets = new Insets(5, 0, 5, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(textPanel, messageLbl, gbc, 0, 0, 1, 1);
		// Same constraints object reused with a larger bottom gap, so the text field gets 15 px
		// below it.
		gbc.insets = new Insets(5, 0, 15, 0);
		GraphicUtil.gblAdd(textPanel, messageTxt, gbc, 0, 1, 1, 1);

		northPanel.add("North", allarmHourPanel);
		northPanel.add("Center", textPanel);
		northPanel.setBorder(new LineBorder(Color.WHITE, 1));

		JLabel setupLabel = new JLabel(application.getResourceString("CLOCK_SETUP_LABEL"));
		setupLabel.setForeground(fg);
		setupLabel.setFont(bold);
		northBigPanel.add("North",setupLabel);
		northBigPanel.add("Center",northPanel);
		
		//fillo i campi con i dati settati dall'utente
			orarioH.setText(pa.getHour());
			// Fields are filled last, after every component and listener exists, so the window
			// opens showing the alarm's current values.
			orarioM.setText(pa.getMinute());
			messageTxt.setText(pa.getMessage());
			soundCombo.setSelectedItem(pa.getSound());
			loopR.setSelected(pa.isLoop());
		return northBigPanel;
	}
	
	/**
	 * Builds the OK/cancel row; OK holds all of the save logic.
	 */
	private JPanel createButtonPanel()
	{
		btnOk = GraphicUtil.createGradientTextButton(font, application.getResourceString("MODIFY_LABEL"), bgColor1);
		// Width grows with the font size: with size 12 the button is 85 px wide.
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Pads single-digit entries: "7" and "5" become "07" and "05", giving the key
				// "07.05". An empty entry becomes "0", and longer entries are left as typed.
				String hour = orarioH.getText().trim();
				if (hour.length() < 2) hour = "0" + hour;
				String minute = orarioM.getText().trim();
				if (minute.length() < 2) minute = "0" + minute;
				
				//controllo che l'orario non sia uguale ad un altro, a meno che non sia quello modificato
				if (advise.contains(hour + "." + minute) && !(hour + "." + minute).equals(initialHour + "." + initialMinute))
				{
					application.showMessageDialog(application.getResourceString("BAD_HOUR_WARNING"));
				} else if (clockAllarmPanel.checkAllarm(hour, minute))
				{
					//devo sostituire orario vecchio (initial) con il nuovo (hour.minute)
					int index = clockallarmsConditionWindow.removeAllarmFromList((initialHour + "." + initialMinute));
					boolean allarmModified = false;
					if (index >= 0)
					{
						// Inserting at the old index keeps the list order unchanged when only the
						// time or details change.
						allarmModified = clockAllarmPanel.addAllarm(hour, minute, messageTxt.getText(),
								((String) soundCombo.getSelectedItem()), loopR.isSelected(), index);
					}
					// Closes only when addAllarm reports success. Otherwise the old alarm is put
					// back at its index and the window stays open for correction.
					if (allarmModified) close();
					else if (index >= 0) clockAllarmPanel.addAllarm(initialHour, initialMinute, pa.getMessage(),
							pa.getSound(), pa.isLoop(), index);
				}
			}
		});

		btnCancel = GraphicUtil.createGradientTextButton(font, application.getResourceString("CANCEL_BTN_LABEL"), bgColor1);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Closes without touching the alarm list or the alarm.
				close();
			}
		});
		
		southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 5, 0));
		southPanel.setBackground(bgColor1);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		southPanel.setLayout(gbl);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 5, 0, 5);
		gbc.weightx = 0;
		GraphicUtil.gblAdd(southPanel, btnOk, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(southPanel, btnCancel, gbc, 1, 0, 1, 1);
		return southPanel;
	}

	/**
	 * No help page, close hook, graphics reload or highlighting for this window.
	 */
	public String getHelpName() { return null; }
	public void onClose() {}
	public void reloadGraphics() {}
	public void setHighlighterEnabled(boolean flag, boolean mono) {}
	
	/**
	 * Hides the window and unregisters it from the windows manager before closing. If
	 * setClosed(true) throws, the trace is printed and the window stays hidden.
	 */
	public void close()
	{
		setVisible(false);
		application.getWindowsManager().close(this);
		try
		{
			setClosed(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Preview on selection: "none" plays nothing. A name mapped to a File plays it if it still
	 * exists, otherwise a warning is shown. A name mapped to null is handed to
	 * application.testSound as a name.
	 */
	public class testSoundListener implements ActionListener
	{
		JComboBox jComboBox;

		public testSoundListener(JComboBox jComboBox)
		{
			this.jComboBox = jComboBox;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (!jComboBox.getSelectedItem().equals("none"))
			{
				File f = allSoundMap.get((String) jComboBox.getSelectedItem());
				if (f != null)
				{
					try
					{
						if (f.exists()) application.testSound(f.toURL());
						else application.showMessageDialog(application.getResourceString("NO_SOUND_FILE_WARNING"));
					}
					catch (MalformedURLException e1)
					{
						e1.printStackTrace();
					}
				} else
					application.testSound((String) jComboBox.getSelectedItem());
			}
		}
	}

	/**
	 * Adds a chosen .wav to the list. The check is on the trimmed file name and is case-sensitive,
	 * so "A.WAV" gets ONLY_WAVE_ALLOWED_WARNING.
	 */
	public class openSoundListener implements ActionListener
	{
		JComboBox jComboBox;

		public openSoundListener(JComboBox jComboBox)
		{
			this.jComboBox = jComboBox;
		}

		public void actionPerformed(ActionEvent e)
		{
			JFileChooser chooser = new JFileChooser();
			ReduxFileFilter filter = new ReduxFileFilter();
			filter.addExtension("wav");
			filter.setDescription("WAVE");
			chooser.setFileFilter(filter);
			int option = chooser.showOpenDialog(SmallPersonalAllarmSetupWindow.this);
			if (option == JFileChooser.APPROVE_OPTION)
			{
				File file = chooser.getSelectedFile();
				if (file.getName().trim().endsWith(".wav"))
				{
					String nameInCombo = null;
					nameInCombo = file.getName();
					// Only names already mapped to a File count as duplicates.
					if (allSoundMap.get(nameInCombo) != null)	application.showMessageDialog(application.getResourceString("SOUND_NAME_ALREADY_WARNING"));
					else
					{
						// Index 1 puts the new sound right after "none", matching the order built
						// in allarmHourPanel, and it is then selected.
						soundCombo.insertItemAt(nameInCombo, 1);
						File f = chooser.getSelectedFile();
						allSoundMap.put(nameInCombo, f);
						jComboBox.setSelectedIndex(1);
						// Saves the whole map, including "none" and null-valued names, to the user
						// setup. The panel's combo is then rebuilt so both windows list the new
						// sound.
						application.getUserSetup().setSoundMap(allSoundMap);
						clockAllarmPanel.createWavsInSoundCombo();
					}
				}
				else application.showMessageDialog(application.getResourceString("ONLY_WAVE_ALLOWED_WARNING"));
			}
		}
	}

	/**
	 * Deletes a user-added sound. Names mapped to null ("none" and resource sounds) get
	 * DEFAULT_SOUND_WARNING. isAnErasableSound, given this alarm's sound, decides whether removal
	 * is allowed.
	 */
	public class DeleteSoundListener implements ActionListener
	{
		JComboBox jComboBox;

		public DeleteSoundListener(JComboBox jComboBox)
		{
			this.jComboBox = jComboBox;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (allSoundMap.get((String) jComboBox.getSelectedItem()) != null)
			{
				String toDelete = (String) jComboBox.getSelectedItem();
				if (clockallarmsConditionWindow.isAnErasableSound(toDelete,pa.getSound()))
				{
					// Selects "none" before removing, so the deleted item is never left selected.
					soundCombo.setSelectedIndex(0);
					soundCombo.removeItem(toDelete);
					allSoundMap.remove(toDelete);
					// Also removed from the options window's own map, so it does not reappear
					// there.
					clockallarmsConditionWindow.allSoundMap.remove(toDelete);
					application.getUserSetup().setSoundMap(allSoundMap);
					clockAllarmPanel.createWavsInSoundCombo();
				}
				else application.showMessageDialog(application.getResourceString("ALLARMS_WARNING"));
			} 
			else application.showMessageDialog(application.getResourceString("DEFAULT_SOUND_WARNING"));
		}
	}
}
