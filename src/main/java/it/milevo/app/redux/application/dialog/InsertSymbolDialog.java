/*
 * Shows a small modal, fixed-size dialog with a label, a rounded text field and a search button in
 * one row. Pressing Enter in the field hides the dialog and, when a suggestion list exists, stores
 * the selected suggestion as the instrument id; getText and getInstrumentId return the typed text
 * and that id. When the user setup enables Lucene search and optimized search is active, a
 * ListTooltip follows the typing. Its results come either from a ClientLuceneSearcher, at the
 * client search level, or from a background LastRequestConsumer thread feeding a
 * LuceneSearchWorker. The search button opens the search window, clears the field and hides the
 * dialog.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InsertSymbolDialog extends JDialog {
	protected Application application;
	protected RoundTextField textField;
	protected ListTooltip listTooltip;
	/**
	 * Created lazily on the first keystroke that needs a worker search; its thread is started only
	 * at that point.
	 */
	private LastRequestConsumer consumer;
	protected ClientLuceneSearcher searcher;
	protected JLabel label;
	protected JPanel panel;
	protected ActionTemplate searchAction;
	private Color bgColor;
	private Color fgColor;

	/**
	 * Stays null unless Enter is pressed while a suggestion list exists.
	 */
	protected String instrumentId = null;

	public InsertSymbolDialog(Application appl, Frame source, final JInternalFrame frame) {

		super(source, appl.getResourceString("INSERT_SYMBOL_LABEL"), true);
		application = appl;

		this.bgColor = appl.getConfBackgroundColor();
		this.fgColor = appl.getConfForegroundColor();

		setResizable(false);

		this.setBackground(bgColor);
		// Disposing on close makes windowClosed fire, so onClose closes the suggestion list.
		// Hiding through Enter or the search button does not dispose, which is why the search
		// action closes the list itself.
		setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				onClose();
			}
		});

		// After the inherited action runs, the field is cleared, any suggestion list is closed and
		// the dialog is hidden.
		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"), application, SearchTabsWindow.class, new Class[] { Application.class }) {
			public void actionPerformed(ActionEvent e) {

				super.actionPerformed(e);
				textField.setText("");
				if (listTooltip != null)
					listTooltip.close();

				InsertSymbolDialog.this.setVisible(false);
			}
		};

		((DetachInternalWindowAction) searchAction).setConstructorParameters(new Object[] { application });

		label = new JLabel(application.getResourceString("SYMBOL_LABEL"));
		label.setBackground(this.bgColor);
		label.setForeground(this.fgColor);
		label.setOpaque(true);
		textField = new RoundTextField(10, this.bgColor);
		// Keeps the width that comes from ten columns but fixes the height at 17.
		textField.setPreferredSize(new Dimension(textField.getPreferredSize().width, 17));
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (listTooltip != null) {
					// Takes whatever datum the list has selected; without a list, only the typed
					// text is available to callers.
					instrumentId = listTooltip.getSelectedDatum();
					listTooltip.setVisible(false);
				}
				setVisible(false);
			}
		});
		if(appl.getUserSetup().isLuceneSearchIsSelected() && appl.getStockAnagManager().isOptSearchActive() ) {
			int luceneSearchLevel = appl.getStockAnagManager().getLuceneSearchLevel();
			if(listTooltip != null)
				listTooltip.close();
			listTooltip = new ListTooltip(appl.getExternalFrame(), appl,  textField);
			listTooltip.setInternalFrame(frame);
			// At any other search level, searcher stays null and keyReleased falls back to the
			// background worker.
			if(luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH)
				searcher = new ClientLuceneSearcher(listTooltip, appl.getStockAnagManager().getIndexPath(), "instrumentid",  appl.getUserManager().getLocalMarkets(), appl.getUserManager().getBlockedMarkets(), appl.getUserSetup() );
			textField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						// Any key press shows the list if it is hidden, but the setup flag is
						// checked again at event time so a later change to it takes effect.
						if(!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
							listTooltip.updateToolTip(0, 0);
							listTooltip.setVisible(true);
						}
					}
					public void keyReleased(KeyEvent e) {
						// An empty or blank field hides the list, the down and up arrows move the
						// selection, and any other key runs a search with the current text.
						if(textField.getText() == null || textField.getText().trim().length() == 0) {
							if( listTooltip.isVisible() )
								listTooltip.setVisible(false);
						} else if( e.getKeyCode() == KeyEvent.VK_DOWN )
							listTooltip.selectionDown();
						  else if( e.getKeyCode() == KeyEvent.VK_UP)
							listTooltip.selectionUp();
						  else if( application.getUserSetup().isLuceneSearchIsSelected() ) {
							if(searcher != null)
								searcher.optimazeSearch(textField.getText());
							else {
								// A single consumer thread serves the whole dialog; each request
								// passes the current text together with the field name
								// "instrumentid".
								if( consumer == null) {
									consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
									new Thread(consumer).start();
								}
								consumer.add(new String[]{textField.getText(), "instrumentid"});
							}
						}
					}
				});
			}

		JButton button = new JButton(application.getImage("lenteSmall"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setActionCommand("search");
		button.addActionListener(searchAction);
		button.setBackground(this.bgColor);

		panel = new JPanel();
		panel.setBackground(this.bgColor);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;

		gbc.insets = new Insets(3, 1, 3, 2);
		// The label, field and button go into grid columns 1 to 3 of row 0, anchored to the west
		// with small insets.
		GraphicUtil.gblAdd(panel, label, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, textField, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panel, button, gbc, 3, 0, 1, 1);

		add("North", panel);
	}
	
	/**
	 * Closes the suggestion list when one was created; it is a no-op when Lucene search was not
	 * enabled.
	 */
	public void onClose() {
		if (listTooltip != null)
			listTooltip.close();
	}

	public String getText() {
		return textField.getText();
	}
	
	public String getInstrumentId() {
		return instrumentId;
	}
}
