/*
 * Builds a settings panel with six text fields, one per chart benchmark, filled from the user
 * setup, and a row of OK, Apply, Reset and Default buttons. The constructor caches the setup, the
 * background color and the font before it calls the two panel builders, because both builders read
 * them. Apply and OK pass the field texts to confirm. confirm looks up each code through the
 * application's stock manager and saves a symbol/Isg pair for each benchmark. Reset and Default
 * only refill the fields from a stored array, and nothing is persisted until confirm runs again.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.DataI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Provee to user option for select code for comparison 
 *
 */
public class ChartOptions extends GraphicUtil.JPanelWithInsets
{
	/**
	 * Configuration window
	 */
	protected ConfigurationWindow configuration;
	/**
	 * Source of the benchmark arrays; confirm writes the validated array back into it and persists
	 * it through the application.
	 */
	protected UserSetup           userSetup;
	/**
	 * Benchmarck
	 */
	protected String[][] benchmarks;
	/**
	 * Holds the array reference read at construction and is never reassigned, so reset goes back
	 * to the values shown when the panel opened, not to what Apply last saved.
	 */
	protected String[][] oldBc;
	/**
	 * Fields code1 to code6 map to rows 0 to 5 of the benchmark array and show only column 0, the
	 * symbol.
	 */
	protected JTextField code1;
	protected JTextField code2;
	protected JTextField code3;
	protected JTextField code4;
	protected JTextField code5;
	protected JTextField code6;
	/**
	 * Background color and default font shared by every component the builders create.
	 */
	protected Color      bg;
	protected Font       df;
	
	public ChartOptions(ConfigurationWindow configurationWindow) 
	{
		super();
		configuration = configurationWindow;
		userSetup = configuration.getApplication().getUserSetup();
		benchmarks = userSetup.getChartBenchmarks();
		oldBc = benchmarks;
		bg = configuration.getApplication().getBackgroundColor();
		df = configuration.getApplication().getDefaultFont();
		// Both builders run only after bg, df and benchmarks are set, because they read all three.
		JPanel mainPanel = createMainPanel();
		JPanel buttonPanel = createButtonPanel();
		setInsets(new Insets(0,0,0,0));
		setBackground(bg);
		// Fields take the center and the buttons sit at the bottom; the 5 px gap is horizontal
		// only.
		setLayout(new BorderLayout(5,0));
		add("Center", mainPanel);
		add("South", buttonPanel);
	}
	
	/**
	 * Requires benchmarks to have at least six rows with at least one column each, or the field
	 * construction throws. It also assigns code1 to code6, which reset, resetDefault and confirm
	 * use afterwards.
	 */
	public JPanel createMainPanel()
	{
		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		mainPanel.setBackground(bg);
		JLabel lblCode1 = new JLabel("Benchmarck 1");
		lblCode1.setBackground(bg);
		// Bold variant of the default font with the same family and size, shared by all six
		// labels.
		Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
		lblCode1.setFont(bold);
		JLabel lblCode2 = new JLabel("Benchmarck 2");
		lblCode2.setBackground(bg);
		lblCode2.setFont(bold);
		JLabel lblCode3 = new JLabel("Benchmarck 3");
		lblCode3.setBackground(bg);
		lblCode3.setFont(bold);
		JLabel lblCode4 = new JLabel("Benchmarck 4");
		lblCode4.setBackground(bg);
		lblCode4.setFont(bold);
		JLabel lblCode5 = new JLabel("Benchmarck 5");
		lblCode5.setBackground(bg);
		lblCode5.setFont(bold);
		JLabel lblCode6 = new JLabel("Benchmarck 6");
		lblCode6.setBackground(bg);
		lblCode6.setFont(bold);
		// The column count 6 only sets the preferred width to about six characters; it does not
		// limit how much text can be typed.
		code1= new JTextField(benchmarks[0][0],6);
		code1.setFont(df);
		code1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		code2= new JTextField(benchmarks[1][0],6);
		code2.setFont(df);
		code2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		code3= new JTextField(benchmarks[2][0],6);
		code3.setFont(df);
		code3.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		code4= new JTextField(benchmarks[3][0],6);
		code4.setFont(df);
		code4.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		code5= new JTextField(benchmarks[4][0],6);
		code5.setFont(df);
		code5.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		code6= new JTextField(benchmarks[5][0],6);
		code6.setFont(df);
		code6.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		mainPanel.setLayout(gbl);
		// 5 px above each cell and 3 px on the left and right; nothing below, so the rows sit
		// close together.
		gbc.insets = new Insets(5,3,0,3); 
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0; gbc.weighty = 0.0; 
		GraphicUtil.gblAdd(mainPanel,lblCode1,  gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(mainPanel,code1,  gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(mainPanel,lblCode2,  gbc, 2, 0, 1, 1);
		// Only column 3 gets horizontal weight, so spare width goes there. With fill NONE and
		// anchor WEST, the fields keep their preferred size and the grid stays packed to the left.
		gbc.weightx = 1.0; 
		GraphicUtil.gblAdd(mainPanel,code2,  gbc, 3, 0, 1, 1);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(mainPanel,lblCode3,  gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(mainPanel,code3,  gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(mainPanel,lblCode4,  gbc, 2, 1, 1, 1);
		gbc.weightx = 1.0; 
		GraphicUtil.gblAdd(mainPanel,code4,  gbc, 3, 1, 1, 1);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(mainPanel,lblCode5,  gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(mainPanel,code5,  gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(mainPanel,lblCode6,  gbc, 2, 2, 1, 1);
		gbc.weightx = 1.0; 
		GraphicUtil.gblAdd(mainPanel,code6,  gbc, 3, 2, 1, 1);
		return mainPanel;
	}
	
	/**
	 * All four buttons share the same font, background and size. Each button only dispatches to
	 * reset, resetDefault, confirm or close.
	 */
	protected JPanel createButtonPanel()
	{
 		JButton btnReset = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("RESET_BTN_LABEL"), bg);
 		// Width grows with the font size: a font size of 12 gives an 85 by 18 button.
 		btnReset.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize(),18));
 		btnReset.addActionListener(new ActionListener()
 		{
 			public void actionPerformed(ActionEvent e)
 			{
 				reset();		
 			}
 		});
 		JButton btnResetDefault = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("DEFAULT_BTN_LABEL"), bg);
 		btnResetDefault.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize(),18));
 		btnResetDefault.addActionListener(new ActionListener()
 		{
 			public void actionPerformed(ActionEvent e)
 			{
 				resetDefault();		
 			}
 		});
 	
 		JButton btnOk = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("OK_BTN_LABEL"), bg);
 		btnOk.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize(),18));
 		btnOk.addActionListener(new ActionListener()
 		{
 			public void actionPerformed(ActionEvent e)
 			{
 				// confirm shows its own error dialog and returns normally, so close runs after it
 				// in every case.
 				confirm();
 				close();
 			}
 		});
 		JButton btnApply = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("APPLY_BTN_LABEL"), bg);
 		btnApply.setPreferredSize(new Dimension(73+configuration.getApplication().getFontSize(),18));
 		btnApply.addActionListener(new ActionListener()
 		{
 			public void actionPerformed(ActionEvent e)
 			{
 				confirm();		
 			}
 		});


		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10,0,10,0));
		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		buttonPanel.setLayout(gbl2);
		buttonPanel.setBackground(bg);
		gbc2.insets = new Insets(0,3,5,3); 
		gbc2.fill = GridBagConstraints.NONE;
		gbc2.weightx = 1.0;			
		gbc2.anchor = GridBagConstraints.EAST;
		// An empty label with weight 1 in column 0 takes all the spare width. This pushes the
		// buttons to the right edge in the order OK, Apply, Reset, Default.
		GraphicUtil.gblAdd(buttonPanel,new JLabel(""),  gbc2, 0, 0, 1, 1);
		gbc2.anchor = GridBagConstraints.WEST;
		gbc2.weightx = 0.0;
		GraphicUtil.gblAdd(buttonPanel,btnOk,  gbc2, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel,btnApply,  gbc2, 2, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel,btnReset,  gbc2, 3, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel,btnResetDefault,  gbc2, 4, 0, 1, 1);

 		return buttonPanel;
	}
	
	
	/**
	 * Only restores the fields and the benchmarks reference; the user setup is not written.
	 */
	public void reset()
	{
		benchmarks = oldBc;
		code1.setText(oldBc[0][0]);
		code2.setText(oldBc[1][0]);
		code3.setText(oldBc[2][0]);
		code4.setText(oldBc[3][0]);
		code5.setText(oldBc[4][0]);
		code6.setText(oldBc[5][0]);
	}
	public void resetDefault()
	{
		// Defaults must also have at least six rows. They replace benchmarks in memory only; they
		// are saved only if confirm then succeeds.
		benchmarks = userSetup.getDefaultBenchmarcks();
		code1.setText(benchmarks[0][0]);
		code2.setText(benchmarks[1][0]);
		code3.setText(benchmarks[2][0]);
		code4.setText(benchmarks[3][0]);
		code5.setText(benchmarks[4][0]);
		code6.setText(benchmarks[5][0]);
	}
	
	public void close()
	{
		configuration.close();
	}
	/**
	 * Checks the six fields in order and stops at the first one that is empty or unknown. Each
	 * failed check sets errorText and then throws, so the catch knows which message to show.
	 */
	public void confirm()
	{
		Application app = configuration.getApplication();
		String errorText = null;
		try
		{
		  // Filled into a fresh array, so a failed check leaves benchmarks and the user setup
		  // unchanged. Fields already resolved keep their rewritten text.
		  String newBenchmarks[][] = new String[6][2];

		  String code = code1.getText();
		  if (code==null || code.length()==0) 
		  {
			  errorText = "Il campo \"Benchmark 1\" non puÃ² essere vuoto";
			  throw new Exception("EMPTY");
		  }

		  // The lookup uses the trimmed, upper-cased text: " abc " is searched as "ABC". The error
		  // message quotes the text as it was typed.
		  DataI d = app.getStockAnagManager().getRowAnagFromSymbol(code.trim().toUpperCase());
		  if (d==null) 
		  {
			  errorText = "Il codice "+code+" non esiste";
			  throw new Exception("CODE");
		  }
		  // Field 1 of the found row is taken as the canonical symbol and written back into the
		  // text field, replacing what the user typed.
		  String symb = (String)d.getFieldValue(1);
		  code1.setText(symb);
		  newBenchmarks[0][0] = symb;                                // Symbol
		  // Column 1 holds the Isg symbol derived from the same row; the other five blocks repeat
		  // this pair for rows 1 to 5.
		  newBenchmarks[0][1] = app.isin2IsgSymbol(d, false);         // Isg

		  code = code2.getText();
		  if (code==null || code.length()==0) 
		  {
			  errorText = "Il campo \"Benchmark 2\" non puÃ² essere vuoto";
			  throw new Exception("EMPTY");
		  }
		  DataI d1 = app.getStockAnagManager().getRowAnagFromSymbol(code.trim().toUpperCase());
		  if (d1==null) 
		  {
			  errorText = "Il codice "+code+" non esiste";
			  throw new Exception("CODE");
		  }
		  String symb1 = (String)d1.getFieldValue(1);
		  code2.setText(symb1);
		  newBenchmarks[1][0] = symb1;                                // Symbol
		  newBenchmarks[1][1] = app.isin2IsgSymbol(d1, false);         // Isg

		  
		  code = code3.getText();
		  if (code==null || code.length()==0) 
		  {
			  errorText = "Il campo \"Benchmark 3\" non puÃ² essere vuoto";
			  throw new Exception("EMPTY");
		  }
		  DataI d2 = app.getStockAnagManager().getRowAnagFromSymbol(code.trim().toUpperCase());
		  if (d2==null) 
		  {
			  errorText = "Il codice "+code+" non esiste";
			  throw new Exception("CODE");
		  }
		  String symb2 = (String)d2.getFieldValue(1);
		  code3.setText(symb2);
		  newBenchmarks[2][0] = symb2;                                // Symbol
		  newBenchmarks[2][1] = app.isin2IsgSymbol(d2, false);         // Isg
		  
		  code = code4.getText();
		  if (code==null || code.length()==0) 
		  {
			  errorText = "Il campo \"Benchmark 4\" non puÃ² essere vuoto";
			  throw new Exception("EMPTY");
		  }
		  DataI d3 = app.getStockAnagManager().getRowAnagFromSymbol(code.trim().toUpperCase());
		  if (d3==null) 
		  {
			  errorText = "Il codice "+code+" non esiste";
			  throw new Exception("CODE");
		  }
		  String symb3 = (String)d3.getFieldValue(1);
		  code4.setText(symb3);
		  newBenchmarks[3][0] = symb3;                                // Symbol
		  newBenchmarks[3][1] = app.isin2IsgSymbol(d3, false);         // Isg

		  
		  code = code5.getText();
		  if (code==null || code.length()==0) 
		  {
			  errorText = "Il campo \"Benchmark 5\" non puÃ² essere vuoto";
			  throw new Exception("EMPTY");
		  }
		  DataI d4 = app.getStockAnagManager().getRowAnagFromSymbol(code.trim().toUpperCase());
		  if (d4==null) 
		  {
			  errorText = "Il codice "+code+" non esiste";
			  throw new Exception("CODE");
		  }
		  String symb4 = (String)d4.getFieldValue(1);
		  code5.setText(symb4);
		  newBenchmarks[4][0] = symb4;                                // Symbol
		  newBenchmarks[4][1] = app.isin2IsgSymbol(d4, false);         // Isg

		  
		  code = code6.getText();
		  if (code==null || code.length()==0) 
		  {
			  errorText = "Il campo \"Benchmark 6\" non puÃ² essere vuoto";
			  throw new Exception("EMPTY");
		  }
		  DataI d5 = app.getStockAnagManager().getRowAnagFromSymbol(code.trim().toUpperCase());
		  if (d5==null) 
		  {
			  errorText = "Il codice "+code+" non esiste";
			  throw new Exception("CODE");
		  }
		  String symb5 = (String)d5.getFieldValue(1);
		  code6.setText(symb5);
		  newBenchmarks[5][0] = symb5;                                // Symbol
		  newBenchmarks[5][1] = app.isin2IsgSymbol(d5, false);         // Isg
		  
		  
		  // Reached only after all six fields pass, so the in-memory array, the setup and the
		  // persisted copy are updated together.
		  benchmarks = newBenchmarks;
		  userSetup.setChartBenchmarks(newBenchmarks);
		  app.writeUserSetup(userSetup);
		}
		catch (Exception e)
		{
			// Exceptions not raised by the checks, for example from the lookup or the save, leave
			// errorText null and produce no dialog.
			if (errorText!=null) 
			  app.showMessageDialog(errorText, "ATTENZIONE");
		}
	}
}
