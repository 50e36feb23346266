/*
 * Builds a modal declaration dialog that shows a CIBailInPanel above a column of checkbox-and-text
 * declarations and an OK/Cancel button row, and keeps the user there until they accept or quit.
 * The constructor reads the costs system property and the Consob flag first, because
 * createCheckPanel uses both to decide which rows appear. The button panel is built after the
 * check panel and creates btnSubmit. Every checkbox calls enableBtnSubmit, which enables OK only
 * when each shown box is ticked. OK saves the acceptance through the user manager and hides the
 * dialog; Cancel or closing the window asks to log out and ends the JVM on yes.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.panel.CIBailInPanel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.util.IWException;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConflittoInteressiDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	protected Application application;
	protected CIBailInPanel cIBailInPanel;
	/**
	 * Inner panel size: width grows 70 px per font point above 11, height is the screen height
	 * less 110.
	 */
	protected Dimension dimension;
	/**
	 * Dialog size: the inner panel size plus deltaWidth and deltaHeight.
	 */
	protected Dimension dimensionExt;
	static final int deltaWidth = 30;
	static final int deltaHeight = 45;
	private Color bgColor;
	private Color fgColor;
	private Font font;
	
	protected JCheckBox checkConfl;
	protected JCheckBox checkKiid;
	protected JCheckBox checkPir;
	protected JCheckBox checkConsob;
	
	protected JButton btnSubmit;
	protected JButton btnCancel;
	
	/**
	 * Non-null only when the redux.costiMifid system property is set to non-blank text; it
	 * switches the check panel to the longer layout.
	 */
	String costiMifid;	
	
	/**
	 * Read once in the constructor; it matters only when costiMifid is non-null, since only then
	 * can the Consob row be built.
	 */
	protected boolean flagDeliberaConsob;
	
	public ConflittoInteressiDialog(Application appl, String title, Frame source) {
		
		// Modal, so a caller's setVisible(true) blocks until actionSubmit hides the dialog or
		// actionCancel exits.
		super(source,title,true );
		application = appl;
    bgColor = application.getInitDeskColor();
    fgColor = application.getInitFgColor();
    font = application.getDefaultFont();
    
    
		String osName = System.getProperty("os.name").toLowerCase();
		
		// Example: font size 13 gives width 770 + (13 - 11) * 70 = 910; font size 11 gives 770.
		dimension = new Dimension(770 + (application.getFontSize().intValue() - 11) * 70,Toolkit.getDefaultToolkit().getScreenSize().height - 110);
		
		String costiProp = System.getProperty("redux.costiMifid");
		// Blank or whitespace-only values count as unset, so later code only needs a null check.
		costiMifid = costiProp!=null && !costiProp.trim().equals("") ? costiProp : null;
		
		flagDeliberaConsob = application.isDeliberaConsobActive();
    cIBailInPanel = new CIBailInPanel(application, true);
		
    // Routes the window close button through the same logout confirmation as Cancel.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) { // Add listener for closing
        actionCancel();
      }
    });
    
    JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(bgColor);
		panel.add("Center", cIBailInPanel);
		panel.add("South", createSouthPanel());
		
		// The panel's size is set explicitly so panel.getWidth() and getHeight() below return the
		// dimension values before any layout pass.
		panel.setSize(dimension);
		panel.setPreferredSize(dimension);
		
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("North", scrollPane);
		
		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", scrollPane);
		
		// Example: a 910 px wide panel gives a 940 px wide dialog; the height is the panel height
		// plus 45.
		dimensionExt = new Dimension(panel.getWidth() + deltaWidth,panel.getHeight() + deltaHeight);

		this.setSize(dimensionExt);
		this.setPreferredSize(dimensionExt);
		
		GraphicUtil.centerInsideScreen(this);
  }
	
	protected JPanel createCheckPanel(){
		// The first declaration text changes with costiMifid: the costs wording when it is set,
		// the basic wording otherwise.
		String textAreaContent = null;
		if (costiMifid!=null){
			
			textAreaContent = application.getResourceString("DICH_CONFL_LABEL_COSTI");
		}else{
			textAreaContent = application.getResourceString("DICH_CONFL_LABEL_1");
		}
		JTextArea textArea = new JTextArea(textAreaContent);
		textArea.setFont(font);
		textArea.setForeground(fgColor);
		textArea.setBackground(bgColor);
		textArea.setEditable(false);
		checkConfl = new JCheckBox();
		checkConfl.setFont(font);
		checkConfl.setSelected(false);
		checkConfl.setBackground(bgColor);
		checkConfl.setForeground(fgColor);
		checkConfl.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					enableBtnSubmit();
				}
			}
		);
		
		String textAreaKiidContent = null;
		textAreaKiidContent = application.getResourceString("DICH_KIID_LABEL");
		 JTextArea textAreaKiid = new JTextArea(textAreaKiidContent);
		 textAreaKiid.setFont(font);
		 textAreaKiid.setForeground(fgColor);
		 textAreaKiid.setBackground(bgColor);
		 textAreaKiid.setEditable(false);
		// Created even when it is not added to the panel, so enableBtnSubmit can always call
		// isSelected on it.
		checkKiid = new JCheckBox();
		checkKiid.setFont(font);
		checkKiid.setSelected(false);
		checkKiid.setBackground(bgColor);
		checkKiid.setForeground(fgColor);
		checkKiid.addActionListener(
			    new ActionListener(){
			      public void actionPerformed(ActionEvent e){
			        enableBtnSubmit();
			      }
			    }
			  );
		
		String textAreaPirContent = null;
		textAreaPirContent = application.getResourceString("DICH_PIR_LABEL");
		 JTextArea textAreaPir = new JTextArea(textAreaPirContent);
		 textAreaPir.setFont(font);
		 textAreaPir.setForeground(fgColor);
		 textAreaPir.setBackground(bgColor);
		 textAreaPir.setEditable(false);
		 checkPir = new JCheckBox();
		 checkPir.setFont(font);
		 checkPir.setSelected(false);
		 checkPir.setBackground(bgColor);
		 checkPir.setForeground(fgColor);
		 checkPir.addActionListener(
				 new ActionListener(){
					 public void actionPerformed(ActionEvent e){
						 enableBtnSubmit();
					 }
				 }
				 );
		 
		// One GridBagConstraints object is reused for every add, so each weight and inset set here
		// carries over to later adds until changed again.
		GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		 gbc.insets = new Insets(0, 5, 0, 0);
		 gbc.weightx = 0.0;
		 JPanel checkBoxPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		 checkBoxPanel.setBackground(bgColor);
		 checkBoxPanel.setLayout(gbl);
		 gbc.insets = new Insets(0, 2, 2, 0);
		 gbc.anchor = GridBagConstraints.WEST;
		 gbc.weighty = 1.0;
		 // GraphicUtil.gblAdd receives the grid x, y, width and height; the text spans four
		 // columns and four rows to the right of its checkbox.
		 GraphicUtil.gblAdd(checkBoxPanel,checkConfl,gbc, 0,0,1,1);
		 gbc.weightx = 1.0;
		 GraphicUtil.gblAdd(checkBoxPanel,textArea,gbc, 1,0,4,4);
    // With costs set, the rows are conflict (y 0), KIID (y 5), PIR (y 10) and, with the Consob
    // flag, the Consob block from y 15; without costs, only conflict and PIR (y 5) are shown.
    if (costiMifid!=null){
    	gbc.weighty = 1.0;
    	GraphicUtil.gblAdd(checkBoxPanel,checkKiid,gbc, 0,5,1,1);
	    gbc.weightx = 1.0;
	    GraphicUtil.gblAdd(checkBoxPanel,textAreaKiid, gbc,1,5,4,4);
	    gbc.weighty = 1.0;
	    GraphicUtil.gblAdd(checkBoxPanel,checkPir,gbc,0,10,1,1);
	    gbc.weightx = 1.0;
	    GraphicUtil.gblAdd(checkBoxPanel,textAreaPir, gbc,1,10,4,4);
	    gbc.weighty = 1.0;
	    // The negative bottom inset is kept for every Consob add that does not set its own insets,
	    // starting with the checkbox at y 16.
	    gbc.insets = new Insets(0, 2, -2, 0);
	    if( flagDeliberaConsob ) {
  	    
  	    String textAreaConsob1Content = null;
  	  	textAreaConsob1Content = application.getResourceString("DICH_CONSOB_LABEL");
  	  	JTextArea textArea1Consob = new JTextArea(textAreaConsob1Content);
  	  	textArea1Consob.setFont(font);
  	  	textArea1Consob.setForeground(fgColor);
  	  	textArea1Consob.setBackground(bgColor);
  	  	textArea1Consob.setEditable(false);
  	  	
  	  	String textAreaConsob2Content = null;
  	  	textAreaConsob2Content = application.getResourceString("DICH_CONSOB_1A_LABEL");
  		JTextArea textArea2Consob = new JTextArea(textAreaConsob2Content);
  		textArea2Consob.setFont(font);
  		textArea2Consob.setForeground(fgColor);
  		textArea2Consob.setBackground(bgColor);
  		textArea2Consob.setEditable(false);
  		  
		JLabel lblInfo1Text = new JLabel();
		lblInfo1Text.setBackground(bgColor);
		lblInfo1Text.setForeground(fgColor);
	    lblInfo1Text.setFont(font);
	    lblInfo1Text.setText(application.getResourceString("DICH_CONSOB_1A_LABEL"));
	    final String deliberaUrl = application.getGraphicString("consob_21303_delibera");
	    		
	    // DICH_CONSOB_1B_LABEL
	    JLabel lblInfoText = new JLabel();
    	lblInfoText.setBackground(bgColor);
    	lblInfoText.setForeground(fgColor);
	    lblInfoText.setFont(font);
	    lblInfoText.setText(application.getResourceString("DICH_CONSOB_1B_LABEL"));
	    lblInfoText.addMouseListener(
	        new MouseAdapter() {
	          public void mouseReleased(MouseEvent e) {
	             try{
	            	 // JNLPUtil.showURL is tried first; BrowserLauncher is used only when it
	            	 // returns false. Both failure paths show the same error message and log the
	            	 // exception, with the anonymous listener as the logging source.
	            	 if(!JNLPUtil.showURL(deliberaUrl)) {
	            		 try {
		 	            	  BrowserLauncher.openURL(deliberaUrl);
		 	             } catch (Exception ioe){
		 	            	 application.showMessageDialog("Impossibile avviare il browser: \n" + deliberaUrl, "Errore!");
		 	            	 LoggingService.getDefaultLogger().logError(this, ioe);
		 	             }
	            	 }
	             } catch (MalformedURLException me) {
	            	 application.showMessageDialog("Impossibile avviare il browser: \n" + deliberaUrl, "Errore!");
	            	 LoggingService.getDefaultLogger().logError(this, me);
	             }
	            
	          }
	        }
	    );
	    
	    // DICH_CONSOB_1D_LABEL
		JLabel lblInfo3Text = new JLabel();
		lblInfo3Text.setBackground(bgColor);
		lblInfo3Text.setForeground(fgColor);
	    lblInfo3Text.setFont(font);
	    lblInfo3Text.setText(application.getResourceString("DICH_CONSOB_1D_LABEL"));
	    final String faqUrl = application.getGraphicString("consob_21303_faq");
	    // Same open-and-fallback handling as the previous label, for the FAQ page.
	    lblInfo3Text.addMouseListener(
	        new MouseAdapter() {
	          public void mouseReleased(MouseEvent e) {
	             try{
	            	 if(!JNLPUtil.showURL(faqUrl)) {
	            		 try {
		 	            	  BrowserLauncher.openURL(faqUrl);
		 	             } catch (Exception ioe){
		 	            	 application.showMessageDialog("Impossibile avviare il browser: \n" + faqUrl, "Errore!");
		 	            	 LoggingService.getDefaultLogger().logError(this, ioe);
		 	             }
	            	 }
	             } catch (MalformedURLException me) {
	            	 application.showMessageDialog("Impossibile avviare il browser: \n" + faqUrl, "Errore!");
	            	 LoggingService.getDefaultLogger().logError(this, me);
	             }
	            
	          }
	        }
	    );
	    
	    // DICH_CONSOB_1E_LABEL
		JLabel lblInfo4Text = new JLabel();
		lblInfo4Text.setBackground(bgColor);
		lblInfo4Text.setForeground(fgColor);
	    lblInfo4Text.setFont(font);
	    lblInfo4Text.setText(application.getResourceString("DICH_CONSOB_1E_LABEL"));
	    
	    
	    String textAreaConsobContent = null;
		textAreaConsobContent = application.getResourceString("DICH_CONSOB_TEXT_LABEL");
		JTextArea textAreaConsob = new JTextArea(textAreaConsobContent);
		textAreaConsob.setFont(font);
		textAreaConsob.setForeground(fgColor);
		textAreaConsob.setBackground(bgColor);
		textAreaConsob.setEditable(false);
		
		// Created only in this branch, so enableBtnSubmit must not read it unless costiMifid is
		// set and the Consob flag is true.
		checkConsob = new JCheckBox();
		checkConsob.setFont(font);
		checkConsob.setSelected(false);
		checkConsob.setBackground(bgColor);
		checkConsob.setForeground(fgColor);
		checkConsob.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					enableBtnSubmit();
				}
			}
		);
		
		GraphicUtil.gblAdd(checkBoxPanel,checkConsob,gbc,0,16,1,1);
		// Zero horizontal weight keeps the Consob text pieces at their preferred widths.
		gbc.weightx = 0.0;
	    GraphicUtil.gblAdd(checkBoxPanel,textArea1Consob, gbc,1,15,1,1);
	    
	    // Negative top and bottom insets pull this text into the checkbox row it shares.
	    gbc.insets = new Insets(-10, 2, -10, 0);
	    GraphicUtil.gblAdd(checkBoxPanel,textArea2Consob, gbc,1,16,1,1);
	    
	    gbc.insets = new Insets(5, 2, -10, 0);
	    GraphicUtil.gblAdd(checkBoxPanel,lblInfoText, gbc,2,16,1,1);
	    GraphicUtil.gblAdd(checkBoxPanel,lblInfo3Text, gbc,3,16,1,1);
	    
	    gbc.insets = new Insets(-10, 2, -10, 0);
	    GraphicUtil.gblAdd(checkBoxPanel,lblInfo4Text, gbc,4,16,1,1);
	    gbc.weightx = 1.0;
	    // An empty label with the only horizontal weight in row 16 takes the spare width, so the
	    // text and link labels stay packed to the left.
	    GraphicUtil.gblAdd(checkBoxPanel,new JLabel(), gbc,5,16,1,1);

		gbc.insets = new Insets(-4, 2, 2, 0);
	    // The long Consob text sits under the row, spanning the same four columns as the other
	    // declarations.
	    GraphicUtil.gblAdd(checkBoxPanel,textAreaConsob, gbc,1,17,4,4);
		
	  }

    }else{
    	gbc.weighty = 1.0;
		 // Without costs, PIR moves up to y 5 right under the conflict text, and neither the KIID
		 // nor the Consob rows are added.
		 GraphicUtil.gblAdd(checkBoxPanel,checkPir,gbc,0,5,1,1);
	    gbc.weightx = 1.0;
	    GraphicUtil.gblAdd(checkBoxPanel,textAreaPir, gbc,1,5,4,4);
	    
    }
	    
	    return  checkBoxPanel;
	}

	  /**
	   * Runs on every checkbox click; it needs btnSubmit, which exists only after
	   * createButtonPanel has run.
	   */
	  private void enableBtnSubmit() {
		  boolean enableConfl = checkConfl.isSelected();
			boolean enableKiid = checkKiid.isSelected();
			boolean enablePir = checkPir.isSelected();
			// the KIID checkbox is only shown when costs are configured
			boolean enableConsob = costiMifid == null || !flagDeliberaConsob || checkConsob.isSelected();
			// Example: with costs set and Consob off, OK needs conflict, KIID and PIR ticked;
			// without costs, conflict and PIR are enough.
			if (enableConfl && (costiMifid == null || enableKiid) && enablePir && enableConsob) {
	      btnSubmit.setEnabled(true);
	    }
	    else {
	      btnSubmit.setEnabled(false);
	    }
	  }
	  
	  protected JPanel createButtonPanel() {
		  // Falls back to an 11-point plain SansSerif font when the application gives none.
		  Font f = application.getDefaultFont() != null ? application.getDefaultFont() : Font.decode("SansSerif-PLAIN-11");
		  
			btnSubmit = GraphicUtil.createGradientTextButton(f, application.getResourceString("OK_BTN_LABEL"), bgColor);
			
			// Starts disabled; only enableBtnSubmit turns it on.
			btnSubmit.setEnabled(false);
			// Width is 73 px plus the font size, e.g. 84 x 18 at size 11.
			btnSubmit.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		    btnSubmit.addActionListener(
		      new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		          actionSubmit();
		        }
		      }
		    );
		    
		    btnCancel = GraphicUtil.createGradientTextButton(f, application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
		    btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		    btnCancel.addActionListener(
			      new ActionListener() {
			        public void actionPerformed(ActionEvent e) {
			          actionCancel();
			        }
			      }
			    );
		    
		    JPanel buttonPanel =  GraphicUtil.createPanelWithInsets(new Insets(5,0,5,0));
		    GridBagLayout gbl2 = new GridBagLayout();
		    GridBagConstraints gbc2 = new GridBagConstraints();
		    buttonPanel.setLayout(gbl2);
		    buttonPanel.setBackground(bgColor);

		    gbc2.insets = new Insets(0, 3, 3, 0);
		    gbc2.fill = GridBagConstraints.NONE;
		    gbc2.anchor = GridBagConstraints.CENTER;
		    gbc2.weightx = 0.0;
		    GraphicUtil.gblAdd(buttonPanel, btnSubmit, gbc2, 0,0,1,1);
		    // The 20 px left inset separates Cancel from OK.
		    gbc2.insets = new Insets(0, 20, 3, 3);
		    GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc2, 1,0,1,1);
		    
		    
		    return buttonPanel;
	  }
	  
	  protected JPanel createSouthPanel() {
		    JPanel southPanel = new JPanel();
		    southPanel.setBackground(bgColor);
		    southPanel.setLayout(new BorderLayout());
		    // The check panel is built before the button panel; its checkbox listeners only reach
		    // btnSubmit on later user clicks.
		    southPanel.add("Center", createCheckPanel());
		    southPanel.add("South", createButtonPanel());
		    return southPanel;
		  }
	  public void actionSubmit(){
		  try{
			 // The dialog is hidden only when the save succeeds; on IWException the stack trace is
			 // printed and the dialog stays open.
			 application.getUserManager().saveAccConflInt();
			 this.setVisible(false);	
		  }
		  catch(IWException e){
			  e.printStackTrace();
		  }
	  }
	  
	  public void actionCancel(){
		  // A true answer ends the whole JVM at once.
		  boolean result = application.showOptionDialog(null, application.getResourceString("LOGOUT1_WARNING"), "Logout");
			  if(result){
				  System.exit(0);
			  }
			  else{
			  	// Window listeners run before JDialog applies its close operation, so setting this
			  	// while the close event is being handled keeps the dialog from hiding when the
			  	// user declines.
			  	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			  }
		 
	  }
}
