/*
 * Internal window where the user turns four book price values on or off and sets each one:
 * trigger, execution, take profit and stop loss. The constructor takes the UserSetup from the
 * Application. createComponents seeds each checkbox and number field from the stored value, where
 * null means off. createMainPanel then lays the components out above a row of OK, Apply and Cancel
 * buttons. On OK or Apply, submit validates each checked field, writes it back into the same
 * UserSetup (or null for an unchecked one), and persists it with writeUserSetup. Component
 * creation must come before the panel builders, because they add the fields and spinners created
 * there.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.SpinNumberField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class BookPriceFieldsConfWindow extends InternalWindow {
	
	
  /**
   * Read once at construction; the four getters seed the initial state, and submit changes this
   * same object in place before writing it back.
   */
  private UserSetup      us;
  /**
   * The constructor sets bgColor1 to the same Color as bgColor, so both backgrounds always match.
   */
  private Color          bgColor, fgColor,bgColor1;
  private Font           df, bold;

  /**
   * Each RoundNumberField holds one value and is wrapped by the SpinNumberField below it; the
   * wrapper, not the bare field, goes into the layout and is what the checkbox enables.
   */
  private RoundNumberField triggerPriceField;
  private SpinNumberField snfTrig;
  private RoundNumberField executionPriceField;
  private SpinNumberField snfExec;

  private RoundNumberField takeProfitField;
  private SpinNumberField snfTp;

  private RoundNumberField stopLossField;
  private SpinNumberField snfSl;


	public BookPriceFieldsConfWindow(Application appl)
  {
    // The window title joins two resource strings with " - "; the other arguments go to
    // InternalWindow unchanged.
    super(appl, "BookPriceFields", "", appl.getResourceString("BOOK_MOUSE_FOCUS_SETUP") + " - " + appl.getResourceString("BOOK_LABEL"), true, true, true, true);
    
    us = application.getUserSetup();
		bgColor = application.getConfBackgroundColor();
    bgColor1 = bgColor;
    df = application.getDefaultFont();
    bold = new Font(df.getName(), Font.BOLD, df.getSize());
    fgColor = application.getConfForegroundColor();

    // Must run before createMainPanel, since the layout code adds the checkboxes and spinners
    // built here; without it, the panel builders would hit null fields.
    createComponents();

    getContentPane().setLayout(new BorderLayout(0,0));
    getContentPane().setBackground(bgColor1);
 		getContentPane().add("Center", createMainPanel());

    // PALETTE_LAYER sits above JLayeredPane's default layer, so the window stays over ordinary
    // internal frames; pack sizes it from the preferred sizes set on the components.
    setLayer(JLayeredPane.PALETTE_LAYER);
    pack();
  }
	
	/**
	 * For each of the four values, a stored null gives an unticked checkbox and a disabled field
	 * showing 0; a stored number gives a ticked checkbox and an enabled field showing that number.
	 */
	protected void createComponents() {

    //pulsanti trigger-execution-tp-sl
    
    Number  triggerPrice=us.getTriggerPriceField();
    triggerPriceCheck = new JCheckBox(application.getResourceString("TRIG_PRICE_LABEL"), triggerPrice!=null);
    triggerPriceCheck.setFont(bold);
    triggerPriceCheck.setBackground(bgColor);
    triggerPriceCheck.setForeground(fgColor);
    // The listener refers to snfTrig, which is only assigned further down; this works because
    // events fire only after the constructor has finished. Ticking changes only the spinner's
    // enabled state.
    triggerPriceCheck.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e)  {
				boolean flag = triggerPriceCheck.isSelected();
				snfTrig.setEnabled(flag);
		  }
		});

    
    Number  executionPrice=us.getExecutionPriceField();
    executionPriceCheck = new JCheckBox(application.getResourceString("EXEC_PRICE_LABEL"), executionPrice!=null);
    executionPriceCheck.setFont(bold);
    executionPriceCheck.setBackground(bgColor);
    executionPriceCheck.setForeground(fgColor);
    executionPriceCheck.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e)  {
				boolean flag = executionPriceCheck.isSelected();
				snfExec.setEnabled(flag);
		  }
		});


    Number  takeProfit=us.getTakeProfitField();
    takeProfitCheck = new JCheckBox(application.getResourceString("TP_PRICE_LABEL"), takeProfit!=null);
    takeProfitCheck.setFont(bold);
    takeProfitCheck.setBackground(bgColor);
    takeProfitCheck.setForeground(fgColor);
    takeProfitCheck.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e)  {
				boolean flag = takeProfitCheck.isSelected();
				snfTp.setEnabled(flag);
		  }
		});

    Number  stopLoss=us.getStopLossField();
    stopLossCheck = new JCheckBox(application.getResourceString("SL_PRICE_LABEL"), stopLoss!=null);
    stopLossCheck.setFont(bold);
    stopLossCheck.setBackground(bgColor);
    stopLossCheck.setForeground(fgColor);
    stopLossCheck.addActionListener(new ActionListener() {
		  public void actionPerformed(ActionEvent e)  {
				boolean flag = stopLossCheck.isSelected();
				snfSl.setEnabled(flag);
		  }
		});

    //campi trigger-execution-tp-sl
    triggerPriceField = new RoundNumberField(application.getDecimal2digitFormat(), 4, "0123456789", 
                            bgColor1, true);
    // Keeps the computed preferred width but fixes the height at 17 pixels, so all four rows come
    // out the same height.
    triggerPriceField.setPreferredSize(new Dimension(triggerPriceField.getPreferredSize().width, 17));
    triggerPriceField.setName("Trigger Price");
    triggerPriceField.setFont(df);
    // Empty input is not allowed, so a value that was stored as null is shown as 0.0 rather than a
    // blank field.
    triggerPriceField.setAllowEmpty(false);
    triggerPriceField.setNumber(triggerPrice!=null ? triggerPrice : new Double(0.));
    triggerPriceField.setEnabled( triggerPrice!=null);

    // The checkbox listener and the layout both use this wrapper, so it must exist before
    // createConfigurationPanel runs.
    snfTrig=new SpinNumberField(triggerPriceField,  Integer.valueOf(1),  Color.lightGray,  4,bgColor);
	
    

    executionPriceField = new RoundNumberField(application.getDecimal2digitFormat(), 4, "0123456789", 
                                bgColor1, true);
    executionPriceField.setPreferredSize(new Dimension(executionPriceField.getPreferredSize().width, 17));
    executionPriceField.setName("Execution Price");
    executionPriceField.setFont(df);
    executionPriceField.setAllowEmpty(false);
    executionPriceField.setNumber(executionPrice!=null ? executionPrice: new Double(0.));
    executionPriceField.setEnabled(executionPrice!=null);
    snfExec=new SpinNumberField(executionPriceField, Integer.valueOf(1),  Color.lightGray,  4,bgColor);
    
    
    
    takeProfitField = new RoundNumberField(application.getDecimal2digitFormat(), 4, "0123456789", 
                             bgColor1, true);
    takeProfitField.setPreferredSize(new Dimension(takeProfitField.getPreferredSize().width, 17));
    takeProfitField.setName("Take Profit");
    takeProfitField.setFont(df);
    takeProfitField.setAllowEmpty(false);
    takeProfitField.setNumber(takeProfit!=null ? takeProfit :new Double(0.));
    takeProfitField.setEnabled(takeProfit!=null);

    snfTp=new SpinNumberField(takeProfitField,  Integer.valueOf(1),  Color.lightGray,  4,bgColor);
    
    stopLossField = new RoundNumberField(application.getDecimal2digitFormat(), 4, "0123456789", 
                               bgColor1, true);
    stopLossField.setPreferredSize(new Dimension(stopLossField.getPreferredSize().width, 17));
    stopLossField.setName("Stop Loss");
    stopLossField.setFont(df);
    stopLossField.setAllowEmpty(false);
    stopLossField.setNumber(stopLoss!=null ? stopLoss : new Double(0.));
    stopLossField.setEnabled(stopLoss!=null);

    snfSl=new SpinNumberField(stopLossField,  Integer.valueOf(1),  Color.lightGray,  4,bgColor);

  }

	/**
	 * Builds a grid with one row per value and five columns: checkbox, a stretching empty label,
	 * the adjustment label, the spinner, and a " tick" label. The rows are ordered trigger,
	 * execution, stop loss, take profit, which differs from the order of creation.
	 */
	private JPanel   createConfigurationPanel() {

    String correzione=application.getResourceString("ADJUSTATMENT_LABEL");
    JLabel triggerLab = new JLabel(correzione);
    triggerLab.setBackground(bgColor1);
    triggerLab.setForeground(fgColor);
    triggerLab.setFont(df);

    JLabel execLab = new JLabel(correzione);
    execLab.setBackground(bgColor1);
    execLab.setForeground(fgColor);
    execLab.setFont(df);

    JLabel tpLab = new JLabel(correzione);
    tpLab.setBackground(bgColor1);
    tpLab.setForeground(fgColor);
    tpLab.setFont(df);

    JLabel slLab = new JLabel(correzione);
    slLab.setBackground(bgColor1);
    slLab.setForeground(fgColor);
    slLab.setFont(df);

    JLabel tickTriggerLab = new JLabel(" tick");
    tickTriggerLab.setBackground(bgColor1);
    tickTriggerLab.setForeground(fgColor);
    tickTriggerLab.setFont(df);

    JLabel tickExecLab = new JLabel(" tick");
    tickExecLab.setBackground(bgColor1);
    tickExecLab.setForeground(fgColor);
    tickExecLab.setFont(df);

    JLabel tickTpLab = new JLabel(" tick");
    tickTpLab.setBackground(bgColor1);
    tickTpLab.setForeground(fgColor);
    tickTpLab.setFont(df);

    JLabel tickSlLab = new JLabel(" tick");
    tickSlLab.setBackground(bgColor1);
    tickSlLab.setForeground(fgColor);
    tickSlLab.setFont(df);

		JPanel configPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 5, 10, 10));
    configPanel.setBackground(bgColor);
    // Two nested one-pixel LineBorders, in the two line colours from Application, frame the grid.
    configPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), 
                                                             new LineBorder(application.getConfLine2Color(), 1)));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
    configPanel.setLayout(gbl);

    gbc.anchor = GridBagConstraints.WEST;
    // The checkbox gets no extra width; the empty label in column 1 has weightx 1, so it takes up
    // all spare width and pushes columns 2 to 4 to the right edge.
    gbc.weightx = 0;
    GraphicUtil.gblAdd(configPanel, triggerPriceCheck, gbc, 0,0,1,1);
    gbc.weightx = 1;
    GraphicUtil.gblAdd(configPanel, new JLabel(), gbc, 1,0,1,1);

    gbc.weightx = 0;
    // The same gbc is reused for every row, so anchor and weightx are reset at the start of each
    // row and again before the right-hand group.
    gbc.anchor = GridBagConstraints.EAST;
    GraphicUtil.gblAdd(configPanel, triggerLab, gbc, 2,0,1,1);
    GraphicUtil.gblAdd(configPanel, snfTrig, gbc, 3,0,1,1);
    GraphicUtil.gblAdd(configPanel, tickTriggerLab, gbc, 4,0,1,1);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0;
		GraphicUtil.gblAdd(configPanel, executionPriceCheck, gbc, 0,1,1,1);
    gbc.weightx = 1;
    GraphicUtil.gblAdd(configPanel, new JLabel(), gbc, 1,1,1,1);

    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.EAST;
    GraphicUtil.gblAdd(configPanel, execLab, gbc, 2,1,1,1);
    GraphicUtil.gblAdd(configPanel, snfExec, gbc, 3,1,1,1);
    GraphicUtil.gblAdd(configPanel, tickExecLab, gbc, 4,1,1,1);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0;
		GraphicUtil.gblAdd(configPanel, stopLossCheck, gbc, 0,2,1,1);
    gbc.weightx = 1;
    GraphicUtil.gblAdd(configPanel, new JLabel(), gbc, 1,2,1,1);

    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.EAST;
    GraphicUtil.gblAdd(configPanel, slLab, gbc, 2,2,1,1);
    GraphicUtil.gblAdd(configPanel, snfSl, gbc, 3,2,1,1);
    GraphicUtil.gblAdd(configPanel, tickSlLab, gbc, 4,2,1,1);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0;
    GraphicUtil.gblAdd(configPanel, takeProfitCheck, gbc, 0,3,1,1);
    gbc.weightx = 1;
    GraphicUtil.gblAdd(configPanel, new JLabel(), gbc, 1,3,1,1);

    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.EAST;
    GraphicUtil.gblAdd(configPanel, tpLab, gbc, 2,3,1,1);
    GraphicUtil.gblAdd(configPanel, snfTp, gbc, 3,3,1,1);
    GraphicUtil.gblAdd(configPanel, tickTpLab, gbc, 4,3,1,1);

		return configPanel;
	}

  /**
   * Declared here but assigned in createComponents; the listeners and submit read them later.
   */
  private JCheckBox triggerPriceCheck;
  private JCheckBox executionPriceCheck;
  private JCheckBox takeProfitCheck;
  private JCheckBox stopLossCheck;

	/**
	 * Places the bold title in the north, the value grid in the centre and the button row in the
	 * south, with a 10-pixel gap.
	 */
	protected JPanel createMainPanel() {

    JLabel quotesTitle = new JLabel(application.getResourceString("SELECT_FIELDS_LABEL")+":");
    quotesTitle.setBackground(bgColor1);
    quotesTitle.setForeground(fgColor);
    quotesTitle.setFont(bold);

		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 10, 10, 10));
    mainPanel.setLayout(new BorderLayout(10, 10));
    mainPanel.setBackground(bgColor1);

    mainPanel.add("North",   quotesTitle);
    mainPanel.add("Center",  createConfigurationPanel());
    mainPanel.add("South",   createButtonPanel());

    return mainPanel;
	}

  public JPanel createButtonPanel() {
    JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bgColor1);
    // Button width grows with the font size; for example, font size 12 gives 73 + 12 = 85 by 18
    // pixels. The same rule applies to all three buttons.
    btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
    btnOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The wait cursor covers the validation and the setup write; the window closes only if
        // submit returns true, so bad input leaves it open for correction.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean submit = submit();
        setCursor(Cursor.getDefaultCursor());
        if (submit) close();
      }
    });

    JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bgColor1);
    btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });

    JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bgColor1);
    btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
    btnApply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Apply ignores submit's result; the window stays open whether or not validation failed.
        submit();
      }
    });

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(10, 10, 0, 0));
    panel.setBackground(bgColor1);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
    panel.setLayout(gbl);

    gbc.anchor = GridBagConstraints.EAST;
    // All three buttons share these insets and sit in columns 0 to 2 of one row: OK, Apply,
    // Cancel.
    gbc.insets = new Insets(5, 5, 3, 5);
    gbc.weightx = 0;

		GraphicUtil.gblAdd(panel, btnOk,        gbc,  0,0,1,1);
    GraphicUtil.gblAdd(panel, btnApply,    gbc,1,0,1,1);
		GraphicUtil.gblAdd(panel, btnCancel,    gbc,  2,0,1,1);



		return panel;
  }

  // returns false if any selected field holds an invalid value
  public boolean submit()
  {
	  
	 // The four blocks run one after another and do not stop early; a failure in one only clears
	 // the flag, so the other fields are still saved. A field that fails check() keeps its earlier
	 // UserSetup value, because its setter comes after check(). An unticked field is saved as
	 // null.
	 boolean submit=true;
     if(triggerPriceCheck.isSelected() ){
      try{
    		  triggerPriceField.check();
    		  Number num=triggerPriceField.getNumber();
    		  us.setTriggerPriceField(num);
      }catch(ApplicationException e){ 	        
    	  submit=false;
      	  String text = null;
    	  // A warning dialog appears only for these three error codes, and its text uses the first
    	  // error parameter. Any other ApplicationException still makes submit return false, but
    	  // shows nothing.
    	  if ((e.getErrorCode() == 666908L) 
    			  ||(e.getErrorCode() == 666907L)
    			  ||(e.getErrorCode() == 666903L))
		  {

           text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
           application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));    			  
		  }	    	  
      }//catch
    } else  us.setTriggerPriceField(null);
        
    if ( executionPriceCheck.isSelected())
           {
        	  try{
          		  executionPriceField.check();
          		  Number num=executionPriceField.getNumber();
          		  us.setExecutionPriceField(num);
            }catch(ApplicationException e){ 	        
          	  submit=false;
            	  String text = null;
          	  if ((e.getErrorCode() == 666908L) 
          			  ||(e.getErrorCode() == 666907L)
          			  ||(e.getErrorCode() == 666903L))
      		  {

                 text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                 application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));		  	  
      		  }          	  
            }//catch
    }else  us.setExecutionPriceField(null);
    
    if (takeProfitCheck.isSelected())
          {
         	  try{
          		  takeProfitField.check();
    		  Number num=takeProfitField.getNumber();
    		  us.setTakeProfitField(num);
             }catch(ApplicationException e){ 	        
           	  submit=false;
             	  String text = null;
           	  if ((e.getErrorCode() == 666908L) 
           			  ||(e.getErrorCode() == 666907L)
           			  ||(e.getErrorCode() == 666903L))
       		  {
                  text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                  application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));		  	  
       		  }          	  
             }//catch
    } else us.setTakeProfitField(null);
    // Same pattern as the blocks above, except that the stored value goes through setStopLoss.
    if ( stopLossCheck.isSelected())
           {
          	  try{
            		  stopLossField.check();
            		  Number numb=stopLossField.getNumber();
            		  us.setStopLoss(numb);
               }catch(ApplicationException e){
            	
             	  submit=false;
               	  String text = null;
             	  if ((e.getErrorCode() == 666908L) 
             			  ||(e.getErrorCode() == 666907L)
             			  ||(e.getErrorCode() == 666903L))
         		  {
                    text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                    application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));		  	  
         		  }          	  
               }//catch
    } else us.setStopLoss(null);
    
            
    // The setup is persisted even when submit is false, so the valid and unticked fields are saved
    // next to any failed field's old value.
    application.writeUserSetup(us);
	    
    return submit;

  }

  /**
   * Closes the window by calling setClosed(true); any exception from it is printed and swallowed,
   * so the OK and Cancel handlers never see it.
   */
  public void close() 
  {
    try {
      setClosed(true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

	/**
	 * These three static methods match the single constructor: one Application parameter class, a
	 * one-element default array holding null, and saved parameters made of just the supplied appl,
	 * with windowInfo unused.
	 */
	public static Object[] getDefaultParameters()
  {
     return new Object[]
           {
           	null            
           };
  }

  public static Class[] getConstructorParamClasses()
  {
    return new Class[] { Application.class };
  }

  public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
  {
    return new Object[] { appl };
  }

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.InternalWindow#getHelpName()
	 */
	public String getHelpName() {
		// No help name is given; the InternalWindow hooks below have empty bodies, so closing,
		// graphics reloads and highlighter changes leave the colours and fonts read in the
		// constructor untouched.
		return null;
	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.InternalWindow#onClose()
	 */
	public void onClose() {
	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.InternalWindow#reloadGraphics()
	 */
	public void reloadGraphics() {
	}

	/* (non-Javadoc)
	 * @see it.milevo.app.redux.application.InternalWindow#setHighlighterEnabled(boolean, boolean)
	 */
	public void setHighlighterEnabled(boolean focus,boolean book) {
	}
}
