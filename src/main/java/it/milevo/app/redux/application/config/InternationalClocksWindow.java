/*
 * Shows a small configuration frame where the user chooses which time zones a clock window
 * displays. The constructor splits two pipe-separated resource strings, one of display names and
 * one of zone ids, and pairs them by position into parallel arrays with one check box per name.
 * Boxes whose zone id is already in the clock window's list start selected. OK runs submit, which
 * passes the checked zone ids to the clock window and then closes. Closing calls the clock
 * window's addRemovePopupListener(true) and hands the frame to the windows manager; most of the
 * other configuration-interface methods are empty or return fixed values.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ClockWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

public class InternationalClocksWindow extends JInternalFrame implements AbstractConfigurationWindow{

	protected Application appl;
	protected Color bgColor;
	protected Color bgColor1;
	protected Color bgColor2;
	protected Color fgColor;
	protected Font font;
	protected Font bold;
	/**
	 * The source of the initial selection and the target that submit sends the new zone list to.
	 */
	protected ClockWindow clockWindow;
	/**
	 * Parallel arrays: checkBoxList[i] shows timeZoneNames[i], and when checked it stands for
	 * timeZone[i].
	 */
	protected JCheckBox[] checkBoxList;
	protected String[] timeZone;
	protected String[] timeZoneNames;
	
	public InternationalClocksWindow(Application appl, ClockWindow clockWindow){
		this.appl=appl;		
		this.bgColor=appl.getConfBackgroundColor();
		this.bgColor1=bgColor;
		this.bgColor2=bgColor;
		this.fgColor=appl.getConfForegroundColor();
		this.font = appl.getDefaultFont();
		this.bold = new Font(font.getName(),Font.BOLD, font.getSize()); 
		this.clockWindow=clockWindow;
		
		String timeZoneNamesStr=appl.getResourceString("INT_TIMEFRAMES_NAMES");
		StringTokenizer nameTokens = new StringTokenizer(timeZoneNamesStr,"|");
		timeZoneNamesStr=appl.getResourceString("INT_TIMEFRAMES");
		StringTokenizer zoneTokens = new StringTokenizer(timeZoneNamesStr,"|");
		// The sizes come from the count of names. The zone string must have at least as many
		// tokens, otherwise nextToken in the loop below throws NoSuchElementException.
		checkBoxList=new JCheckBox[nameTokens.countTokens()];
		timeZoneNames=new String[nameTokens.countTokens()];
		timeZone=new String[nameTokens.countTokens()];
		
		int i=0;
		while(nameTokens.hasMoreTokens()){
			timeZoneNames[i] = nameTokens.nextToken();
			checkBoxList[i] = new JCheckBox(timeZoneNames[i]);
			checkBoxList[i].setBackground(bgColor);
			checkBoxList[i].setForeground(fgColor);
			timeZone[i] = zoneTokens.nextToken();
			i++;
		}
		
		
		// Preselection is an exact string match of zone ids against the clock window's current
		// list. Ids in that list but absent from the resource are ignored.
		Vector<String> selectedItems = clockWindow.getTimeZones();
		for(int j=0;j<timeZoneNames.length;j++){
			if (selectedItems.contains(timeZone[j])) checkBoxList[j].setSelected(true);
		}
		
		// Rebuilds timeZone from the whole zone string, so its length is the zone token count and
		// may exceed the check box count. Submit only reads the first checkBoxList.length entries.
		String timeZones = appl.getResourceString("INT_TIMEFRAMES");
		StringTokenizer zoneTokenizer =  new StringTokenizer(timeZones,"|");
		timeZone = new String[zoneTokenizer.countTokens()];
		i=0;
		while(zoneTokenizer.hasMoreTokens()){
			timeZone[i++] = zoneTokenizer.nextToken();
		}
		
		setBackground(bgColor1);
		setForeground(fgColor);
		setFrameIcon(appl.getImage("smallicon"));
		setTitle(appl.getResourceString("INTERNATIONAL_CLOCKS"));
		
		GridBagLayout mainLayout = new GridBagLayout();
		GridBagConstraints mainConstraints = new GridBagConstraints();

		mainConstraints.insets = new Insets(5,10,5,10);	
		mainConstraints.weightx = 1.0;
		mainConstraints.fill = GridBagConstraints.BOTH;
		mainConstraints.weighty = 1.0;
		
		JPanel mainP = new JPanel();		
		mainP.setBackground(bgColor1);
		mainP.setForeground(fgColor);
		
		mainP.setLayout(mainLayout);
		JPanel checkPanel = createCheckPanel(); 
		GraphicUtil.gblAdd(mainP,checkPanel, mainConstraints, 0, 0, 1, 1);
		
		getContentPane().add(BorderLayout.CENTER,mainP);
		getContentPane().add(BorderLayout.SOUTH,buttonPanel());
		

		// The palette layer keeps this frame above frames on the default layer.
		setLayer(JLayeredPane.PALETTE_LAYER);
		setSize(250,200);
		setPreferredSize(new Dimension(250,200));
		show();
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// Replaces the earlier background with a fully transparent colour once the rounded border
		// is in place.
		setBackground(new Color(0.0f,0.0f,0.0f,0.0f));
		setClosable(true);
		setIconifiable(true);
		setResizable(true);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Iconifying registers the frame with the application and hides it, and deiconifying
		// reverses both. A close while iconified first unregisters it, then runs close().
		addInternalFrameListener(new InternalFrameAdapter(){
			public void internalFrameClosed(InternalFrameEvent e){
				if (isIcon)
					appl.removeIconifiedWindow(InternationalClocksWindow.this);
				close();
			}
			public void internalFrameIconified(InternalFrameEvent e){
				appl.addIconifiedWindow(InternationalClocksWindow.this);
				hide();
			}
			public void internalFrameDeiconified(InternalFrameEvent e){
				appl.removeIconifiedWindow(InternationalClocksWindow.this);
				show();		
			}
		});

	
		
	}
	/**
	 * Any other UI delegate, for example one installed by a look-and-feel update, is swapped for a
	 * new QtInternalFrameUI.
	 */
	public void setUI(InternalFrameUI ui) {
		if (ui instanceof QtInternalFrameUI) super.setUI(ui);		
		else super.setUI(new QtInternalFrameUI(this));
	}

	@Override
	public boolean checkInitialization(String codeLocation) {
		
		// Always reports false, whatever the location.
		return false;
	}

	@Override
	public void close() {
		clockWindow.addRemovePopupListener(true);
		// JInternalFrame.setClosed returns at once if the frame is already closed, so close() is
		// harmless when reached again from internalFrameClosed. Any exception, such as a veto, is
		// printed and swallowed.
		try {
			setClosed(true);																	
			appl.getWindowsManager().close(this);			
		} catch (Exception e) {			
			e.printStackTrace();		
		}
	}

	/**
	 * The selection is applied by submit from the OK button, not here.
	 */
	@Override
	public void confirm() {
		
	}

	@Override
	public Application getApplication() {
		// Returns null, not the appl field.
		return null;
	}

	@Override
	public Hashtable getOrderStatusColor() {
		return null;
	}

	@Override
	public InternalWindow getPreview() {
		return null;
	}

	@Override
	public String[] getQTColors() {
		return null;
	}

	@Override
	public void reloadAllGraphic(TableGraphics newTg, BookTableGraphic newBtg,
			PFTableGraphic newPfTg, DatiMacroTableGraphic dmTg) {
		
	}

	@Override
	public void reloadGraphic(String newTableGraphicsFile, String newColorFile) {
		
	}

	@Override
	public void setOrderStatusColor(Hashtable orderStatusColor) {
		
	}
	
	public JPanel buttonPanel(){
		JPanel buttonPanel = new JPanel();		
		JButton btnCancel = GraphicUtil.createGradientTextButton(font, appl.getResourceString("CANCEL_BTN_LABEL"), bgColor1);
		// The width grows with the font size; a size of 12 gives 85 by 18 pixels.
		btnCancel.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
		JButton btnOk = GraphicUtil.createGradientTextButton(font, appl.getResourceString("OK_BTN_LABEL"), bgColor1);
		btnOk.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);		
		buttonPanel.setBackground(bgColor1);
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				close();				
			}
		});
		btnOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				submit();				
			}
		});
		return buttonPanel;
	}
	
	public void submit(){
		Vector<String> newTimeZones  = new Vector<String>();
		for(int i=0;i<checkBoxList.length;i++){
			if(checkBoxList[i].isSelected()) 
				newTimeZones.add(timeZone[i]);
		}
		// With no box checked a warning is shown and the frame stays open, so the clock window
		// never receives an empty list.
		if(newTimeZones.size()< 1) appl.showMessageDialog(appl.getResourceString("ONE_CITY_ALMOST_WARNING"));
		else{
			clockWindow.setNewClocks(newTimeZones);
			close();
		}
	}
	
	public JPanel createCheckPanel(){
		
		JPanel checkP = GraphicUtil.createPanelWithInsets(new Insets(15,10,15,10));
		checkP.setBorder(new LineBorder(Color.WHITE, 1));
		GridBagLayout checkLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();	
	
		checkP.setLayout(checkLayout);
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets=new Insets(3,1,0,1);
		// The check boxes below go into column j%2 and row (j-j%2)/2; for example j=5 lands in
		// column 1, row 2.
		constraints.anchor=GridBagConstraints.WEST;
		
		
		
		// two check boxes per row
		for(int j=0;j<checkBoxList.length;j++)
		GraphicUtil.gblAdd(checkP,checkBoxList[j], constraints, j%2, (j-j%2)/2, 1, 1);
		
		checkP.setBackground(this.bgColor);
		checkP.setForeground(this.fgColor);
		return checkP;
	}
	/**
	 * A no-op; this frame has no table formats.
	 */
	@Override
	public void configureTableFormat(String key, TableFormat tf) {
		
	}

	
	
	
}
