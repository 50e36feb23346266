/*
 * Shows a non-modal alarm window for one AllarmCondition. The window holds a read-only text pane
 * on the condition's colour and has three buttons: submit, cancel and suspend. If the condition
 * names a wav file and asks for looping sound, the constructor starts the clip, and each action
 * stops it again. Cancel removes the condition from the owning AllarmConditionWindow. Suspend
 * removes it, marks it suspended and puts it back at the same index. Submit only clears the
 * suspended flag. After each button's action, the button listener clears the condition's
 * dialog-shown flag.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.AllarmConditionWindow;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.AllarmCondition;
import it.milevo.app.redux.awt.GraphicUtil;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;

public class AllarmDialog extends JDialog {

	protected Application application;

	protected boolean result;

	protected JButton btnSubmit;

	protected JButton btnCancel;
	
	protected JButton btnSusp;
	
	protected JTextPane textPane;

	protected String  submitText;
	
	protected String  cancelText;
	
	protected String  suspText;
	
	protected Dimension dimension;
	
	protected AllarmConditionWindow window;
	
	/**
	 * The condition being shown. It supplies the pane colour, the sound name and loop flag, and
	 * the flags that the actions change.
	 */
	protected AllarmCondition allarmCodition;
	
	// audio clip to play in repeat mode
	protected AudioClip audioClip;
	
	// allarm sound
	protected LinkedHashMap<String,File> allAllarmSoundMap;
	
	private Color bgColor1;
	private Color bgColor2;
	private Color fgColor;
	private Color fgConfColor;
	
	/**
	 * The super argument false makes the dialog non-modal, so the caller keeps running while it is
	 * open. dim may be null, in which case the scroll pane uses 180x70.
	 */
	public AllarmDialog(Application appl,AllarmConditionWindow allarmConditionWindow,
			            Frame source,JTextPane textPane,
			            String title,String submitText,String cancelText,String suspText,
			            AllarmCondition allarmCondition,Dimension dim,LinkedHashMap<String,File> allAllarmSoundMap)
	{
		super(source, title, false);
		application = appl;
		window=allarmConditionWindow;
		allarmCodition=allarmCondition;
		bgColor1 = application.getConfBackgroundColor();
		bgColor2 = allarmCodition.getColor();
		fgColor = application.getConfForegroundColor();
		fgConfColor = application.getConfForegroundColor();
		setFont(application.getDefaultFont());
		
		this.textPane=textPane;

		this.submitText = submitText;
		this.cancelText = cancelText;
		this.dimension=dim;
		this.suspText=suspText;
		this.allAllarmSoundMap=allAllarmSoundMap;

		// Closing from the title bar goes through actionCancel, so the sound stops and the
		// condition is removed from the window, as with the cancel button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel();
			}
			public void windowOpened(WindowEvent e) {
				btnSubmit.requestFocus();
			}
		});
		// Any time the dialog gains focus, the focus is passed to the submit button, so the
		// keyboard lands on submit first.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				btnSubmit.requestFocus();
			}
		});

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		p.setBackground(bgColor1);
		p.setLayout(new BorderLayout(5, 5));
		p.add("Center", createMessagePanel());
		p.add("South", createButtonsPanel());

		getContentPane().setBackground(bgColor1);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", p);

		pack();

		GraphicUtil.centerInsideScreen(this);
		
		// Sound is set up only when a wav name is present and looping is on. The actions stop the
		// clip under the same loop-flag test.
		if(allarmCodition.getWavName()!= null && allarmCodition.isLoopSound()){
			String name= allarmCodition.getWavName();
			try
	    	{   
		  	  // Lookup order: an application resource with this name first, then a File with the
		  	  // same key in the sound map. If the key is absent, f is null and f.toURL() throws;
		  	  // the catch prints it, audioClip stays null and the dialog stays silent.
		  	  URL url=appl.getResource(name);
		      if(url==null)
		      {
		    	  File f=allAllarmSoundMap.get(name);
		    	  url=f.toURL();
		      }
		      audioClip = Applet.newAudioClip(url);
		    }catch (Exception ex)
		    {
		        ex.printStackTrace();
		    }

		    if(audioClip!=null)
		    {
		    	audioClip.loop();
		    }
		}
		
	}

	protected JPanel createMessagePanel() {
		// The pane takes the condition's own colour as its background, while the border and the
		// outer panel use the configured colours.
		textPane.setBackground(bgColor2);
		textPane.setForeground(fgConfColor);
		textPane.setEditable(false);
		// The caret is set to 0 so the scroll pane opens at the start of the message.
		textPane.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		if(dimension==null)scrollPane.setPreferredSize(new Dimension(180,70));
		else scrollPane.setPreferredSize(dimension);
		scrollPane.setMinimumSize(new Dimension(10, 10));

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		p.setBackground(bgColor1);
		p.setBorder(BorderFactory.createLineBorder(fgColor));
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", scrollPane);

		return p;
	}

	protected JPanel createButtonsPanel() {
		btnSubmit = GraphicUtil.createGradientTextButton(application.getDefaultFont(), submitText,
				bgColor1);
		// Button width grows with the font size. For example, font size 12 gives 73 + 12 = 85 px,
		// at a fixed height of 18.
		btnSubmit.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(), cancelText,
				bgColor1);
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnSusp = GraphicUtil.createGradientTextButton(application.getDefaultFont(), suspText,
				bgColor1);
		btnSusp.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		// Each of the three listeners runs its action first and then clears dialog-shown on the
		// condition.
		btnSusp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSuspend();
				allarmCodition.setDialogShown(false);
			}
		});
		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSubmit();
				allarmCodition.setDialogShown(false);
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
				allarmCodition.setDialogShown(false);
			}
		});
		btnSubmit.requestFocus();

		JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);

        // Adding with weightx 0 and fill NONE places the buttons one after another in a single row
        // at their preferred sizes, each with a 5 px left inset.
        gbc.fill = GridBagConstraints.NONE;
        double weightxL=0; 
        double weightxR=0;
        gbc.insets=new Insets(0,5,0,0);
        weightxL=1;
        weightxR=0;
        gbc.weightx =0;
        panel.setBackground(bgColor1);
		panel.add(btnSubmit,gbc);
		panel.add(btnCancel,gbc);
		panel.add(btnSusp,gbc);
		
		return panel;
	}

	/**
	 * Stops a looping clip, drops the condition from the window and hides the dialog. The dialog
	 * is only hidden, not disposed.
	 */
	public void actionCancel() {
		if(audioClip!=null && allarmCodition.isLoopSound()){
			audioClip.stop();
		}
		window.removeAllarm(allarmCodition);
		setVisible(false);
	}

	/**
	 * Leaves the condition listed in the window and only clears its suspended flag.
	 */
	public void actionSubmit() {
		if(audioClip!=null && allarmCodition.isLoopSound()){
			audioClip.stop();
		}
		allarmCodition.setSuspended(false);
		setVisible(false);
	}
	
	public void actionSuspend() {
		// removeAllarm returns the condition's position. The condition is marked suspended before
		// addAllarm re-inserts it at that index, so it keeps its place in the list while the
		// window sees the new state.
		int index =window.removeAllarm(allarmCodition);
		allarmCodition.setSuspended(true);
		if(audioClip!=null && allarmCodition.isLoopSound()){
			audioClip.stop();
		}
		window.addAllarm(allarmCodition,index);
		setVisible(false);
	}

}
