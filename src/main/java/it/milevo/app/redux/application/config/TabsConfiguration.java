/*
 * Lets the user choose whether an internal window shows tabs and, if so, whether they sit on the
 * upper or bottom edge. The constructor reads colours and font from the Application, titles the
 * frame by the target window's type, and builds the content through createMainPanel, which in turn
 * calls createButtonPanel. The radio buttons start from the tab status code passed in (0 none, 1
 * upper, 2 bottom). OK and Apply run confirm, which turns the selection back into a code and hands
 * it to the window's changeTabStatus. Closing and iconifying go through the application's window
 * bookkeeping.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ForexWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.PortafoglioWindow;
import it.milevo.app.redux.application.SimulatedPortfolioWindow;
import it.milevo.app.redux.application.WatchlistWindow;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

public class TabsConfiguration extends JInternalFrame {
	
	/**
	 * Codes compared with the incoming tab status and sent to changeTabStatus; the window must
	 * read them with the same meaning.
	 */
	private int TAB_NONE = 0;
	private int TAB_UP = 1;   	
	private int TAB_LOW = 2;


	protected Application application;
	protected InternalWindow window;
	
	protected JRadioButton enableTabRB;
	protected JRadioButton disableTabRB;
	protected JRadioButton upTabRB;
	protected JRadioButton lowTabRB;

	/**
	 * Seeded by the constructor and overwritten by confirm, so after an Apply it holds the last
	 * code sent to the window.
	 */
	protected int TAB_STATUS;
	protected Color bg;
	protected Color bg1;
	protected Color bg2;
	protected Color fg;
	protected Font df;

	public TabsConfiguration(Application appl, InternalWindow w, int tabStatus) {
		super();
		this.application = appl;
		this.window = w;
		this.TAB_STATUS = tabStatus;
		// Colours and font must be set before createMainPanel runs, since every button and panel
		// built there reads them.
		bg = application.getConfBackgroundColor();
		bg1 = bg;
		bg2 = bg;
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setFrameIcon(application.getImage("smallicon"));
		String tabSetupStr = application.getResourceString("TAB_LABEL");
		// The first matching runtime type decides the title prefix; any other window type gets
		// only the tab label.
		if (window instanceof PortafoglioWindow) {                    
                    String pfNameStr = application.getResourceString("portafoglioLabel");
                    setName(pfNameStr + " - " + tabSetupStr);
                    setTitle(pfNameStr + " - " + tabSetupStr);
                } else if (window instanceof WatchlistWindow) {
                    String wlNameStr = application.getResourceString("watchlistLabel");
                    setName(wlNameStr + " - " + tabSetupStr);
                    setTitle(wlNameStr + " - " + tabSetupStr);
                } else if (window instanceof ForexWindow) {
                    String wlNameStr = application.getResourceString("forexPorfolioLabel");
                    setName(wlNameStr + " - " + tabSetupStr);
                    setTitle(wlNameStr + " - " + tabSetupStr);
                } else if (window instanceof SimulatedPortfolioWindow) {
                    String wlNameStr = application.getResourceString("portafoglioSimLabel");
                    setName(wlNameStr + " - " + tabSetupStr);
                    setTitle(wlNameStr + " - " + tabSetupStr);
                } else {
                    setName(tabSetupStr);
                    setTitle(tabSetupStr);
                }	
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Keeps the application's list of iconified windows in step with this frame: iconifying
		// adds it and hides it, deiconifying removes it and shows it again.
		addInternalFrameListener(
				new InternalFrameAdapter() {
					@Override
					public void internalFrameClosed(InternalFrameEvent e) {
						// isIcon is the inherited JInternalFrame flag; the entry is removed only
						// if the frame was closed while iconified.
						if (isIcon) {
							application.removeIconifiedWindow(TabsConfiguration.this);
						}
						close();
					}
					@Override
					public void internalFrameIconified(InternalFrameEvent e) {
						application.addIconifiedWindow(TabsConfiguration.this);
						hide();
					}
					@Override
					public void internalFrameDeiconified(InternalFrameEvent e) {
						application.removeIconifiedWindow(TabsConfiguration.this);
						show();
					}
				}
				);
		// The content is added before pack so the frame is sized to fit the built panel.
		getContentPane().add(createMainPanel());
		getContentPane().setBackground(bg1);
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		setBackground(bg1);
		pack();
	}

	@Override
	public void setUI(InternalFrameUI ui) {
		if (ui instanceof QtInternalFrameUI) {
			super.setUI(ui);
		} else {
			super.setUI(new QtInternalFrameUI(this));
		}
	}

	protected JPanel createMainPanel() {
		enableTabRB = new JRadioButton(application.getResourceString("SHOW_TABS_LABEL"));
		// Status 1 or 2 selects Show and status 0 selects Hide; any other code leaves both
		// unselected.
		enableTabRB.setSelected(TAB_STATUS == TAB_LOW || TAB_STATUS == TAB_UP);
		enableTabRB.setFont(df);
		enableTabRB.setBackground(bg1);
		enableTabRB.setForeground(fg);
		disableTabRB = new JRadioButton(application.getResourceString("HIDE_TABS_LABEL"));
		disableTabRB.setFont(df);
		disableTabRB.setBackground(bg1);
		disableTabRB.setForeground(fg);
		disableTabRB.setSelected(TAB_STATUS == TAB_NONE);
		// Reacts when Hide changes state. Selecting Hide disables the position buttons;
		// deselecting it, which happens when Show is chosen, enables them. If no position is
		// selected yet, Upper is picked, so starting from status 0 and clicking Show yields Upper.
		// That default can also fire while Hide becomes selected, but confirm checks Hide first,
		// so the result is still 0.
		disableTabRB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				final boolean flag = ((JRadioButton) e.getItem()).isEnabled();
				if (flag) {
					final boolean b = e.getStateChange() == ItemEvent.SELECTED ? false : true;
					upTabRB.setEnabled(b);
					lowTabRB.setEnabled(b);
					if (!upTabRB.isSelected() && !lowTabRB.isSelected()) {
						upTabRB.setSelected(true);
					}
				}
			}
		});
		// Makes Show and Hide exclusive; a second group does the same for Upper and Bottom.
		final ButtonGroup group = new ButtonGroup();
		group.add(enableTabRB);
		group.add(disableTabRB);
		upTabRB = new JRadioButton(application.getResourceString("UPPER_TABS_LABEL"));
		upTabRB.setSelected(TAB_STATUS == TAB_UP);
		upTabRB.setBackground(bg1);
		upTabRB.setFont(df);
		upTabRB.setForeground(fg);
		lowTabRB = new JRadioButton(application.getResourceString("BOTTOM_TABS_LABEL"));
		lowTabRB.setSelected(TAB_STATUS == TAB_LOW);
		lowTabRB.setBackground(bg1);
		lowTabRB.setForeground(fg);
		lowTabRB.setFont(df);
		// The listener fires only on changes, so the starting enabled state of the position
		// buttons is set here from Show.
		upTabRB.setEnabled(enableTabRB.isSelected());
		lowTabRB.setEnabled(enableTabRB.isSelected());
		final ButtonGroup group2 = new ButtonGroup();
		group2.add(upTabRB);
		group2.add(lowTabRB);
		final JPanel upPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 5, 0, 10));
		upPanel.setLayout(new BorderLayout(3,3));
		upPanel.setBackground(bg1);
		upPanel.add(BorderLayout.NORTH, disableTabRB);
		upPanel.add(BorderLayout.CENTER, enableTabRB);	
		// The left inset of 40 indents the position choices beneath the Show option they depend
		// on.
		final JPanel downPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 40, 3, 10));
		downPanel.setBackground(bg1);
		downPanel.setLayout(new BorderLayout(5,2));
		downPanel.add(BorderLayout.NORTH, upTabRB);
		downPanel.add(BorderLayout.CENTER, lowTabRB);	
		final JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 20));
		panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)));
		panel.setLayout(new BorderLayout(0,0));
		panel.setBackground(bg1);
		panel.add(BorderLayout.CENTER, upPanel);
		panel.add(BorderLayout.SOUTH, downPanel);
		// Options sit in the centre and the OK, Apply and Cancel row along the bottom.
		final JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setLayout(new BorderLayout(0,0));
		mainPanel.add(BorderLayout.CENTER, panel);
		mainPanel.add(BorderLayout.SOUTH, createButtonPanel());
		mainPanel.setBackground(bg);
		return mainPanel;
	}

	protected JPanel createButtonPanel() {
		final JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg);
		// Button width grows with the font size, for example 73 + 12 = 85 pixels at size 12, with
		// a fixed height of 18.
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnOk.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						// OK applies the choice and then closes; Apply applies and leaves the
						// frame open.
						confirm();
						close();
					}
				}
		);        
		final JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg);
		btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnApply.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						confirm();
					}
				}
		);        
		final JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Cancel closes without calling confirm, so selections made since the last
						// Apply never reach the window.
						close();
					}
				}
		);        
		final JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(6, 0, 0, 0));
		final GridBagLayout gbl = new GridBagLayout();
		final GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg);
		gbc.insets = new Insets(0, 3, 5, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		// The empty label takes all spare width (weightx 1), pushing the three buttons in columns
		// 1 to 3 to the right.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		return buttonPanel;
	}

	public void confirm() {
		// Hide is checked first, so a position button left selected beneath it does not count. If
		// nothing is selected, which can happen only when the starting code was not 0, 1 or 2 and
		// nothing was touched, TAB_STATUS keeps its earlier value and that value is sent.
		if (disableTabRB.isSelected()) {
			TAB_STATUS = TAB_NONE;
		} else if (upTabRB.isSelected()) {
			TAB_STATUS = TAB_UP;
		} else if (lowTabRB.isSelected()) {
			TAB_STATUS = TAB_LOW;
		}
		window.changeTabStatus(TAB_STATUS);
	}

	public void close() {
		// Closing goes through the application's windows manager instead of calling dispose
		// directly; the closed listener also ends up here.
		application.getWindowsManager().close(this);
	}



}
