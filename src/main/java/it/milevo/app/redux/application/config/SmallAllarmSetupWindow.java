/*
 * Edit dialog for one existing alarm, opened from an AllarmConditionWindow with the alarm's
 * current settings passed in a positional Object array. The constructor reads that array and
 * builds a form whose symbol, type, comparison, reference value, sound, loop, colour and suspended
 * controls are all seeded from it. Pressing the modify button resolves the symbol to a stock or
 * forex instrument in a worker, has the parent window validate the edit, then removes the old
 * alarm and re-adds the edited one at the index removeAllarm returns. Sounds live in a
 * name-to-file map shared with the user setup. Built-in sounds map to null and play by name, while
 * user-picked WAV files map to their File.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.AllarmConditionWindow;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.AllarmCondition;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.ReduxFileFilter;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class SmallAllarmSetupWindow extends InternalWindow {

	protected Color bgColor, bgColor1 , fg, compFg;
	protected Font font;
	protected Application application;
	protected JButton btnCancel, btnOk;
	protected JPanel listPanel, panel, buttonPanel, southPanel, mainPanel;
	protected UserSetup userSetup;
	protected RoundTextField symbolField;
	protected RoundComboBox typeCombo, condCombo;
	protected RoundNumberField numberField;
	protected RoundComboBox soundCombo;
	protected JButton openSound;
	protected JButton deleteSound;
	protected RoundComboBox colorCombo;
	protected JCheckBox suspendedCheck;
	protected JCheckBox loopSound;
	protected JPanel searchPanel, conditionPanel, soundPanel, colorPanel, iconeApriCancella, lastPanel;
	protected JButton searchButton;
	protected DecimalFormat decimal4DigitFormat;
	/**
	 * Localised labels for the type combo, in the order prcStr, varPerStr, volStr, bidStr, askStr,
	 * which fixes type indices 0 to 4 as stored in the alarm and in params[1].
	 */
	protected String prcStr, varPerStr, volStr, bidStr, askStr;
	/**
	 * Positional snapshot of the alarm being edited: 0 symbol, 1 type index, 2 comparison index, 3
	 * reference value text, 4 sound name or null, 5 colour index, 6 loop flag, 7 suspended flag, 8
	 * list position, 9 the AllarmCondition itself. Elements 0 to 3 are later compared with the
	 * form to tell an edit of the condition from a change of settings only.
	 */
	protected Object[] params;
	protected int listPosition;
	/**
	 * The alarm under edit; okAction removes it from the parent and puts it back at the same index
	 * if adding the replacement is refused.
	 */
	protected AllarmCondition ac;
	protected final int buttonsPanelHight = 40;
	protected AllarmConditionWindow allarmConditionWindow;
	/**
	 * Insertion-ordered map from sound name to file; a null file marks NONE or a built-in sound, a
	 * non-null file a user-added WAV, which is the only kind the delete button removes.
	 */
	protected LinkedHashMap<String, File> allAllarmSoundMap = new LinkedHashMap<String, File>();
	public static final  String NONE = "none";

	public SmallAllarmSetupWindow(Application application, AllarmConditionWindow allarmConditionWindow, Object[] params) {
		super(application, "SmallAllarmSetup", "", application.getResourceString("MODIFY_ALLARM"), true, true, false, true);
		this.application = application;
		bgColor = application.getBackgroundColor();
		bgColor1 = application.getBackground1Color();
		fg = application.getForegroundColor();
		font = application.getDefaultFont();
		compFg = application.getComponentsForegroundColor();
		decimal4DigitFormat = application.getDecimal4digitFormat();
		this.allarmConditionWindow = allarmConditionWindow;
		userSetup = application.getUserSetup();
		this.params = params;
		// The casts unbox params[9] and params[8], so a shorter array or wrong element types throw
		// here, before any component is built.
		ac = (AllarmCondition) params[9];
		listPosition = (Integer) params[8];
		prcStr = application.getResourceString("LONG_PZO_LABEL"); 
		varPerStr = application.getResourceString("VAR_PERC_LABEL"); 
		volStr = application.getResourceString("CC_volume"); 
		askStr = application.getResourceString("PZO_ASK");
		bidStr = application.getResourceString("PZO_BID");
		getContentPane().add(createConditionPanel());
		pack();
		// setSize after pack overrides the packed size, so the window opens at 325 by 250 whatever
		// the components prefer.
		setSize(325, 250);
	}

	/**
	 * Lays out a five-row grid: symbol with search button, type/comparison/value, sound label with
	 * combo, the open/delete/loop row under the combo, then colour with the suspended flag; the
	 * modify/cancel row sits below.
	 */
	protected JPanel createConditionPanel() {

		JPanel eastPanel = GraphicUtil.createPanelWithInsets(new Insets(7, 7, 0, 7));
		eastPanel.setLayout(new BorderLayout());
		eastPanel.setBackground(bgColor1);
		JPanel panel;
		// Must run before the grid is filled: it creates searchPanel, conditionPanel, soundPanel,
		// iconeApriCancella, colorPanel and lastPanel, which are null until then.
		createConditionComponents();
		panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		panel.setBackground(bgColor);
		panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 2, 3, 2);


		JLabel symbolLabel = new JLabel(application.getResourceString("SYMBOL_LABEL") + ":");
		symbolLabel.setFont(font);
		symbolLabel.setForeground(fg);
		GraphicUtil.gblAdd(panel, symbolLabel, gbc, 0, 0, 1, 1);
		symbolLabel.setOpaque(false);

		GraphicUtil.gblAdd(panel, searchPanel, gbc, 1, 0, 1, 1);

		JLabel paramLabel = new JLabel(application.getResourceString("PRAMETERS_LABEL") + ":");
		paramLabel.setForeground(fg);
		paramLabel.setFont(font);
		GraphicUtil.gblAdd(panel, paramLabel, gbc, 0, 1, 1, 1);
		paramLabel.setOpaque(false);

		GraphicUtil.gblAdd(panel, conditionPanel, gbc, 1, 1, 1, 1);

		// The sound row gets no bottom inset and the icon row below it no top inset, so the icons
		// sit directly under the sound combo.
		gbc.insets = new Insets(3, 2, 0, 2);
		GraphicUtil.gblAdd(panel, soundPanel, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(panel, soundCombo, gbc, 1, 2, 1, 1);


		gbc.insets = new Insets(0, 2, 3, 2);
		GraphicUtil.gblAdd(panel, iconeApriCancella, gbc, 1, 3, 1, 1);



		gbc.insets = new Insets(3, 2, 3, 2);
		GraphicUtil.gblAdd(panel, colorPanel, gbc, 0, 4, 1, 1);

		GraphicUtil.gblAdd(panel, lastPanel, gbc, 1, 4, 1, 1);

		panel.setPreferredSize(new Dimension(280, 180));
		eastPanel.add(BorderLayout.CENTER, panel);
		eastPanel.add(BorderLayout.SOUTH, createButtonPanel());
		return eastPanel;
	}

	/**
	 * Hides the window, deregisters it from the windows manager, then closes the internal frame; a
	 * vetoed close is only printed, leaving the window hidden but not closed.
	 */
	public void close() {
		setVisible(false);
		application.getWindowsManager().close(this);
		try {
			setClosed(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private JPanel createButtonPanel() {
		btnOk = GraphicUtil.createGradientTextButton(font, application.getResourceString("MODIFY_LABEL"), bgColor1);
		// Button width grows with the font size: 73 plus getFontSize(), height fixed at 18.
		btnOk.setPreferredSize(new Dimension(73+application.getFontSize(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});

		btnCancel = GraphicUtil.createGradientTextButton(font, application.getResourceString("CANCEL_BTN_LABEL"), bgColor1);
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize(), 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel leaves the parent's alarm list untouched.
				close();
			}
		});

		southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		southPanel.setBackground(bgColor1);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		southPanel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 5, 0, 5);
		gbc.weightx = 0;
		GraphicUtil.gblAdd(southPanel, btnOk, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(southPanel, btnCancel, gbc, 1, 0, 1, 1);
		// Only the 40 pixel height is set deliberately; the width is read before the panel has
		// been laid out.
		southPanel.setPreferredSize(new Dimension(southPanel.getWidth(), buttonsPanelHight));
		return southPanel;
	}

	@Override
	public void setHighlighterEnabled(boolean enable, boolean includeAllChildren) {		}

	@Override
	public void reloadGraphics() {

	}

	@Override
	public String getHelpName() {
		return null;
	}

	@Override
	public void onClose() {
		
	}
	
	/**
	 * The symbol lookup runs in the worker's background step and every decision in doAfter, which
	 * reads the form fields again after the lookup rather than using values captured at click
	 * time.
	 */
	protected void okAction(){

		InternalWindowSwingWorker<String, Object> app = new InternalWindowSwingWorker<String, Object>() {

			// Set by doInBackground and read by doAfter on the same worker instance; isForex
			// becomes true only when the stock manager did not know the symbol and the forex
			// manager did.
			DataI anagrafica = null;
			boolean isForex = false;
			
			@Override
			protected String doInBackground() throws Exception {
				
				// Stock instruments are tried first, so a symbol known to both managers resolves
				// as a stock; when neither knows it the worker returns null.
				String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbolField.getText().trim().trim());
				if(instId != null) {
					anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
				} else {
					instId =  application.getForexAnagManager().getInstrumentIdFromSymbol(symbolField.getText().trim().trim());
					if(instId != null) {
						anagrafica = application.getForexAnagManager().getRowAnagFromInstrumentId(instId);
						isForex = true;
					}
				}		
				return instId;
			}
			
			@Override
			protected void doAfter() {
				
				// If the lookup failed with an exception, instId stays null and the flow continues
				// as for an unknown symbol, leaving the verdict to isAValidNewAllarm.
				String instId = null;
				try {
					instId = get();
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} catch (ExecutionException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				}
				
				if(allarmConditionWindow.isAValidNewAllarm(symbolField.getText(), typeCombo.getSelectedIndex(), numberField, instId, isForex)) {
					
					// Starts true, so any exception while reading or formatting the number counts
					// as a value change. The comparison is on formatted text: if params[3] equals
					// the text decimal4DigitFormat gives for 1.25 and the field yields 1.25,
					// valueChanged is false even when the user retyped the value differently.
					boolean valueChanged = true;

					try {
						valueChanged = !((String)params[3]).equals(decimal4DigitFormat.format(numberField.getNumber().doubleValue()));
					} catch (Exception e) {
					}

					// True when symbol, type, comparison or value differs from the snapshot, and
					// then a duplicate check runs first. When all four match, only sound, loop,
					// colour or suspended changed, and the else branch swaps the alarm without
					// that check.
					if(!(
							(params[0]).equals(symbolField.getText().trim()) &&
							((Integer)params[1]).intValue()==typeCombo.getSelectedIndex() &&
							((Integer)params[2]).intValue()==condCombo.getSelectedIndex() &&
							!valueChanged	
							) 
							){

						// Probe holding instrument id, type, sign and reference value, used only
						// to search the parent's list through allarmIndexOf; an unresolved symbol
						// is stored as an empty id.
						AllarmCondition temp = new AllarmCondition(null, null, null, null, null);
						if(instId == null) instId = "";
						temp.setInstrumentId(instId);
						temp.setTypeCondition(typeCombo.getSelectedIndex());
						temp.setSignCondition(condCombo.getSelectedIndex());
						boolean badFormat = false; 
						try {
							temp.setReferenceValue((numberField.getNumber()).doubleValue());
						} catch (Exception e2) {
							badFormat = true;
						}

						int i;

						// An unparseable value skips the duplicate search; i = -1 sends it on to
						// addAllarm, which receives the raw numberField.
						if(!badFormat) {
							i = allarmConditionWindow.allarmIndexOf(temp);
						} else i = -1;  
						
						if(i<0) {
							// Removing first yields k, the index passed to both adds, so the
							// replacement, or the restored original when addAllarm refuses, lands
							// where the old alarm was; only a successful add closes the dialog.
							int k = allarmConditionWindow.removeAllarm(ac);
							boolean addOk = allarmConditionWindow.addAllarm(symbolField.getText(), typeCombo.getSelectedIndex(), condCombo.getSelectedIndex(), numberField, soundCombo.getSelectedIndex(), loopSound.isSelected(), colorCombo.getSelectedIndex(), suspendedCheck.isSelected(), k, instId, anagrafica, isForex);
							if(!addOk) {
								allarmConditionWindow.addAllarm(ac, k);
							} else close();
						} else {
							// i >= 0 means an equal alarm already sits at index i, which the
							// warning reports; nothing is removed and the dialog stays open.
							application.showMessageDialog(application.getResourceStringParameter("ALERT_WARNING", new Integer(i)), application.getResourceString("WARNING_LABEL"), new Dimension(200, 80));
						}
					} else {

						// Settings-only edit: the window closes first, then the alarm is swapped
						// at the index removeAllarm returns; here instId is passed as found,
						// possibly null, not replaced by an empty string.
						close();
						int i = allarmConditionWindow.removeAllarm(ac);
						allarmConditionWindow.addAllarm(symbolField.getText(), typeCombo.getSelectedIndex(), condCombo.getSelectedIndex(), numberField, soundCombo.getSelectedIndex(), loopSound.isSelected(), colorCombo.getSelectedIndex(), suspendedCheck.isSelected(), i, instId, anagrafica, isForex);
					}
				}
			}
		};
		app.executeEhanced(this);
	}

	/**
	 * Builds every form control and seeds it from params; listeners that react to selection are
	 * attached only after the initial values are set.
	 */
	private void createConditionComponents(){

		symbolField = new RoundTextField(10, bgColor);
		symbolField.setFont(font);
		symbolField.setForeground(compFg);
		symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
		symbolField.setName(application.getResourceString("SYMBOL_LABEL"));

		symbolField.setText((String)params[0]);

		searchButton = new JButton(application.getImage("lenteSmall"));
		searchButton.setMargin(new Insets(0, 0, 0, 0));
		searchButton.setBorder(BorderFactory.createEmptyBorder());
		searchButton.setActionCommand("search");
		searchButton.setFocusPainted(false);
		// The search button opens a SearchTabsWindow through DetachInternalWindowAction, given an
		// Application constructor parameter type and the application as its value.
		DetachInternalWindowAction searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"), application, SearchTabsWindow.class, new Class[] { Application.class });
		searchAction.setConstructorParameters(new Object[] { application });
		searchButton.setBackground(bgColor);
		searchButton.addActionListener(searchAction);

		searchPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		searchPanel.setLayout(new BorderLayout(0, 0));
		searchPanel.add(BorderLayout.CENTER, symbolField);
		searchPanel.add(BorderLayout.EAST, searchButton);
		searchPanel.setBackground(bgColor);

		typeCombo = new RoundComboBox(new String[]{prcStr, varPerStr, volStr, bidStr, askStr}, bgColor);
		typeCombo.setFont(font);
		typeCombo.setForeground(compFg);				
		typeCombo.setPreferredSize(new Dimension(typeCombo.getPreferredSize().width+3, 17));

		// Comparison index 0 is ">=" and 1 is "<=", the same indices params[2] holds and okAction
		// stores as the sign.
		condCombo = new RoundComboBox(new String[]{">=", "<="}, bgColor);
		condCombo.setFont(font);
		condCombo.setForeground(compFg);				
		condCombo.setPreferredSize(new Dimension(condCombo.getPreferredSize().width+3, 17));
		condCombo.setSelectedIndex(((Integer)params[2]).intValue());

		typeCombo.setOpaque(false);
		typeCombo.setSelectedIndex(((Integer)params[1]).intValue());

		// Typed characters are limited to digits, comma, dot and minus, and the field is set not
		// to allow an empty value; formatting uses decimal4DigitFormat.
		numberField = new RoundNumberField(decimal4DigitFormat, 8, "0123456789,.-", bgColor, true);
		numberField.setName(application.getResourceString("PRAMETERS_LABEL"));
		numberField.setFont(font);
		numberField.setForeground(compFg);
		numberField.setPreferredSize(new Dimension(numberField.getPreferredSize().width, 17));
		numberField.setAllowEmpty(false); 

		// The raw text of params[3] is shown as given; okAction compares that same text with the
		// reformatted number.
		numberField.setText((String)params[3]); 

		conditionPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		conditionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
		
		conditionPanel.setBackground(bgColor);
		
		conditionPanel.add(typeCombo);
		
		conditionPanel.add(condCombo);
		
		conditionPanel.add(numberField);

		openSound = new JButton(application.getImage("apri"));
		openSound.setMargin(new Insets(0, 0, 0, 0));
		openSound.setForeground(fg);
		openSound.setBorder(BorderFactory.createEmptyBorder());
		openSound.setOpaque(false);
		openSound.setFocusPainted(false);

		deleteSound = new JButton(application.getImage("deleteOrder"));
		deleteSound.setMargin(new Insets(0, 0, 0, 0));
		deleteSound.setForeground(fg);
		deleteSound.setBorder(BorderFactory.createEmptyBorder());
		deleteSound.setOpaque(false);
		deleteSound.setFocusPainted(false);

		iconeApriCancella = new JPanel(new FlowLayout(FlowLayout.LEFT));
		iconeApriCancella.setForeground(fg);
		iconeApriCancella.setBorder(BorderFactory.createEmptyBorder());
		iconeApriCancella.add(openSound);
		iconeApriCancella.add(deleteSound);
		iconeApriCancella.setOpaque(false);

		soundCombo = new RoundComboBox(bgColor);
		// soundCombo must already exist here, because createWavsName does nothing while it is
		// null.
		createWavsName();

		soundCombo.setPreferredSize(new Dimension(140,17));
		soundCombo.setFont(font);
		soundCombo.setForeground(compFg);
		// A null sound selects "none"; a name no longer in the list leaves the selection as it is,
		// since the combo is not editable.
		soundCombo.setSelectedItem(params[4] == null ? "none" : params[4]); 
		// Listeners are added only after the initial fill and selection: JComboBox fires action
		// events on selection changes, and the test listener plays whatever is selected, so
		// earlier registration would play a sound while the form is built.
		soundCombo.addActionListener(new testSoundListener(soundCombo));
		deleteSound.addActionListener(new deleteSoundListener(soundCombo));
		openSound.addActionListener(new openSoundListener(soundCombo));
		soundCombo.setOpaque(false);
		openSound.setOpaque(false);

		loopSound = new JCheckBox("Loop", false);
		loopSound.setFont(font);
		loopSound.setForeground(fg);
		loopSound.setBackground(bgColor1);
		loopSound.setOpaque(false);
		loopSound.setSelected(((Boolean)params[6]).booleanValue());
		
		JLabel soundLabel = new JLabel(application.getResourceString("SOUND_LABEL")+":");

		soundLabel.setFont(font);
		soundLabel.setBackground(bgColor1);
		soundLabel.setForeground(fg);
		soundPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		soundPanel.setOpaque(false);
		
		// The loop check joins the open/delete icon row under the sound combo rather than
		// soundPanel, which holds only the label.
		iconeApriCancella.add(loopSound); // aggiungo il check di loop 
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		soundPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(soundPanel, soundLabel, gbc, 0, 0, 1, 1);
		colorCombo = new RoundComboBox(new String[]{
				application.getResourceString("RED_LABEL"), 
				application.getResourceString("WHITE_LABEL"), 
				application.getResourceString("GREEN_LABEL"), 
				application.getResourceString("YELLOW_LABEL"), 
				application.getResourceString("BLU_LABEL"), 
				application.getResourceString("PINK_LABEL")
		}, bgColor);
		colorCombo.setFont(font);
		colorCombo.setForeground(compFg);
		colorCombo.setPreferredSize(new Dimension(colorCombo.getPreferredSize().width, 17));
		colorPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		colorPanel.setLayout(new BorderLayout(5, 0));
		colorPanel.setOpaque(false);
		// Colour indices 0 to 5 follow the label order above and match params[5].
		colorCombo.setSelectedIndex(((Integer)params[5]).intValue());
		JLabel colorLabel = new JLabel(application.getResourceString("COLOR_LABEL")+":");
		colorLabel.setFont(font);
		
		colorLabel.setOpaque(false);
		colorLabel.setForeground(fg);
		colorPanel.add(BorderLayout.WEST, colorLabel);
		suspendedCheck = new JCheckBox(application.getResourceString("suspendedCheckLbl"), false);
		suspendedCheck.setForeground(fg);
		suspendedCheck.setOpaque(false);
		suspendedCheck.setSelected(((Boolean)params[7]).booleanValue());
		lastPanel = new JPanel(new FlowLayout());
		lastPanel.setOpaque(false);
		lastPanel.add(colorCombo);
		lastPanel.add(suspendedCheck);
	}

	/**
	 * Fills the map with none first, then the user setup's files, then the semicolon-separated
	 * built-in names from the WAVS_NAME resource, each with a null file; a key put again keeps its
	 * first position in the LinkedHashMap but takes the newer value.
	 */
	public void createWavsName() {
		
		if(soundCombo != null) {
			allAllarmSoundMap.put(NONE, null);
			if(application.getUserSetup().getSoundMap() != null)
				allAllarmSoundMap.putAll(application.getUserSetup().getSoundMap());

			String names = application.getResourceString("WAVS_NAME");
			StringTokenizer st = new StringTokenizer(names,";");
			while(st.hasMoreElements())
				allAllarmSoundMap.put(st.nextToken(), null);

			// The array size equals the key count, and the three passes fill it exactly: NONE
			// once, then each key with a file, then each null-file key other than NONE. Example:
			// keys none, alarm.wav (file), beep, ring give none, alarm.wav, beep, ring, so user
			// files always start at index 1.
			Object[] wavs = new Object[allAllarmSoundMap.keySet().size()];
			int cont = 0;

			Object[] key = (Object[]) allAllarmSoundMap.keySet().toArray();
		

			wavs[cont++] = NONE;

			for(int i = 0; i<key.length; i++) 
				if(allAllarmSoundMap.get(key[i]) != null) 
					wavs[cont++] = key[i];

			for(int i = 0; i<key.length; i++) 
				if(allAllarmSoundMap.get(key[i]) == null && !key[i].equals(NONE))
					wavs[cont++] = key[i];

			// removeAllItems clears the selection, so after the refill the first added item, none,
			// is selected.
			soundCombo.removeAllItems();


			for(int i = 0; i<wavs.length; i++) {
				soundCombo.addItem(wavs[i]);

			}
		}

	}

	/**
	 * Adds a WAV file chosen by the user; the file name, not the path, becomes the combo entry and
	 * map key.
	 */
	public class openSoundListener implements ActionListener{

		JComboBox jComboBox;
		public openSoundListener(JComboBox jComboBox) {
			this.jComboBox = jComboBox;
		}

		public void actionPerformed(ActionEvent e) {

			JFileChooser chooser = new JFileChooser();
			ReduxFileFilter filter = new ReduxFileFilter();
			filter.addExtension("wav");
			filter.setDescription("WAVE");
			chooser.setFileFilter(filter);
			int option = chooser.showOpenDialog(allarmConditionWindow);

			if(option == JFileChooser.APPROVE_OPTION) {

				File file = chooser.getSelectedFile();
				// Case-sensitive test on the trimmed name, so a file named ALARM.WAV is refused
				// with the wave-only warning.
				if(file.getName().trim().endsWith(".wav")) {

					String nameInCombo = null;
					nameInCombo = file.getName();

					// Only a name already bound to a file is refused; a name mapped to null, such
					// as a built-in, passes and gets the file.
					if(allAllarmSoundMap.get(nameInCombo) != null) {
						application.showMessageDialog(application.getResourceString("SOUND_NAME_ALREADY_WARNING"));
					}
					else {
						// Index 1 is the slot right after none, where createWavsName also puts
						// user files; selecting it fires the test listener, so the new sound plays
						// once.
						soundCombo.insertItemAt(nameInCombo, 1);
						File f = chooser.getSelectedFile();
						allAllarmSoundMap.put(nameInCombo, f);
						jComboBox.setSelectedIndex(1);
						// The whole map, none and null-file built-ins included, goes to the user
						// setup, and the parent window rebuilds its own list from it.
						application.getUserSetup().setSoundMap(allAllarmSoundMap);
						allarmConditionWindow.createWavsName();
					}
				}else {
					application.showMessageDialog(application.getResourceString("ONLY_WAVE_ALLOWED_WARNING"));
				}
			}
		}
	}

	public class deleteSoundListener implements ActionListener{

		JComboBox jComboBox;
		public deleteSoundListener(JComboBox jComboBox) {
			this.jComboBox = jComboBox;
		}

		public void actionPerformed(ActionEvent e) {

			// Only entries with a file can be removed; none and built-ins get the default-sound
			// warning instead.
			if(allAllarmSoundMap.get((String)jComboBox.getSelectedItem()) != null){

				String toDelete =  (String)jComboBox.getSelectedItem();
				// The parent decides, given the sound to delete and this alarm's original sound
				// from params[4]; if it refuses, nothing changes.
				if(allarmConditionWindow.isAnErasableSound(toDelete,(String)params[4])) {
					// Selecting none first matters: removing the selected item would make the
					// combo model select a neighbour, firing the test listener and playing that
					// sound, while none plays nothing.
					if(((String)soundCombo.getSelectedItem()).equals(toDelete)) {
						soundCombo.setSelectedIndex(0);
					}
					soundCombo.removeItem(toDelete);
					allAllarmSoundMap.remove(toDelete);
					// The parent holds its own map, so the entry is removed there as well before
					// the user setup is updated and the parent's list rebuilt.
					allarmConditionWindow.allAllarmSoundMap.remove(toDelete);
					application.getUserSetup().setSoundMap(allAllarmSoundMap);
					allarmConditionWindow.createWavsName();
				}else
					application.showMessageDialog(application.getResourceString("ALLARMS_WARNING"));
			}
			else
				application.showMessageDialog(application.getResourceString("DEFAULT_SOUND_WARNING"));
		}
	}

	/**
	 * Runs on every selection change after construction, including those made by code in the open
	 * and delete listeners.
	 */
	public class testSoundListener implements ActionListener{

		JComboBox jComboBox;
		public testSoundListener(JComboBox jComboBox) {
			this.jComboBox = jComboBox;
		}

		public void actionPerformed(ActionEvent e) {
			if(!jComboBox.getSelectedItem().equals(NONE)){

				// A file entry is played from its URL after checking the file still exists; a null
				// entry is a built-in, played by name through testSound(String).
				File f = allAllarmSoundMap.get((String)jComboBox.getSelectedItem());
				if(f != null) {
					try {
						if(f.exists())
							application.testSound(f.toURL());
						else
							application.showMessageDialog(application.getResourceString("NO_SOUND_FILE_WARNING"));

					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}					
				}else
					application.testSound((String)jComboBox.getSelectedItem());
			}
		}
	}

}
