/*
 * Shows an internal frame in which the user types a semicolon-separated list of forex symbols to
 * merge into the current forex watchlist. The constructor turns the given instrument ids into
 * symbols through the forex anag manager and pre-fills the text area with them. It also builds the
 * OK/Apply/Cancel buttons and links iconify and close events to the application's window
 * bookkeeping. On OK or Apply, submit joins the typed text with the symbols already in the
 * watchlist and maps each symbol back to an instrument id. It rejects unknown symbols or a list
 * above the user's limit, and otherwise passes the ids to the application.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.ForexWatchlistComposition;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;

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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.ScrollBarUI;

/**
 * Editor per l'aggiunta di strumenti a una forex-watchlist
 */
public class ForexWatchlistEditor extends JInternalFrame {



	protected Application application;
	protected ForexWatchlistComposition fwlc;
	protected JTextArea textArea;
	protected String[] oldIsId;
	/**
	 * Filled alongside symbols in the constructor, so index i of one vector matches index i of the
	 * other.
	 */
	protected Vector instruments = new Vector(); 
	protected Vector symbols = new Vector(); 
	protected JPanel buttonPanel;
	protected Color bg;
	protected Color bg1;
	protected Color bg2;
	protected Color fg;
	protected Font df;



	/**
	 * @param appl 			la reference ad Application
	 * @param instrumentsId l'array degli instrument_id da proporre nell'editor
	 */
	public ForexWatchlistEditor(Application appl, String[] instrumentsId) {
		
		application = appl;
		fwlc = application.getForexWatchlistComposition();
		oldIsId = null;

		bg = application.getConfBackgroundColor();
		// Both secondary backgrounds take the configured background; bg1 colours the inner panels
		// and the scroll bar.
		bg1 = bg;
		bg2 = bg;
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();

		// Row i of the result is paired with instrumentsId[i], and field 1 of that row is taken as
		// the symbol, so rows are expected in the same order as the ids. The loop stops at the row
		// count, and a null result leaves both vectors empty and the editor blank.
		TableDataI data = application.getForexAnagManager().getForexAnagFromInstrumentIds(instrumentsId);
		for (int i=0; data!=null && i<data.getRowCount(); i++) {

			instruments.add(instrumentsId[i]);
			symbols.add(data.getRowData(i).getFieldValue(1));

		}

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setTitle(application.getResourceString("ADD_TO_LABEL")+" Forex-Watchlist");
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		InternalFrameAdapter internalFrameAdapter = new InternalFrameAdapter() {

			public void internalFrameClosed(InternalFrameEvent e) { 

				// An iconified frame was registered with the application in
				// internalFrameIconified, so it is unregistered before the window manager closes
				// it.
				if (isIcon)
					application.removeIconifiedWindow(ForexWatchlistEditor.this);
				ForexWatchlistEditor.this.close();

			} 

			// Iconifying registers the frame with the application and hides it; deiconifying
			// undoes both steps.
			public void internalFrameIconified(InternalFrameEvent e) {
				application.addIconifiedWindow(ForexWatchlistEditor.this);
				ForexWatchlistEditor.this.hide();
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {
				application.removeIconifiedWindow(ForexWatchlistEditor.this);
				ForexWatchlistEditor.this.show();
			}



		};

		addInternalFrameListener(internalFrameAdapter);

		getContentPane().setLayout(new BorderLayout(3,0));
		getContentPane().setBackground(bg);

		// Must run before the South slot is filled below, because this call is what assigns the
		// buttonPanel field; its return value is not used here.
		createButtonPanel();

		JLabel label = new JLabel(application.getResourceString("ADD_ITEM_WARNING"));
		label.setForeground(fg);
		Font f = new Font(df.getName(), Font.BOLD, df.getSize());
		label.setFont(f);

		JPanel labelPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 5, 3, 5));
		labelPanel.setBackground(bg1);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		labelPanel.setLayout(gbl);
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.fill = gbc.NONE;
		gbc.weightx = 0; 
		gbc.anchor = gbc.WEST;
		// The warning label sits at column 0, row 0, spanning three columns, anchored left with no
		// stretch.
		GraphicUtil.gblAdd(labelPanel, label, gbc, 0, 0, 3, 1);


		final JPanel internalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		internalPanel.setLayout(new BorderLayout());
		internalPanel.add("North", labelPanel);

		internalPanel.add("Center", createEditor());
		internalPanel.setBackground(bg1);
		internalPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));

		JPanel externalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		externalPanel.setLayout(new BorderLayout());
		externalPanel.add("Center", internalPanel);
		externalPanel.setBackground(bg);


		getContentPane().add("Center",externalPanel);
		getContentPane().add("South",buttonPanel);

		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// Alpha 0 makes the frame background fully transparent, so the visible colour comes from
		// the rounded border and the content panels.
		setBackground(new Color(0f, 0f, 0f, 0f));

		// Packing before showing sizes the frame to its children's preferred sizes, including the
		// 200x150 text area.
		pack();

		setVisible(true);
		setFrameIcon(application.getImage("forex_smallicon"));

	}


	/**
	 * Se è un QtInternalFrameUI riusa la stessa altrimenti ne crea una nuova di tale tipo
	 *
	 * @param ui 
	 */
	public void setUI(InternalFrameUI ui) {

		// JInternalFrame installs its UI delegate through this method, so any delegate that is not
		// a QtInternalFrameUI is replaced by a new one bound to this frame.
		if (ui instanceof QtInternalFrameUI) {

			super.setUI(ui);

		} else {

			super.setUI(new QtInternalFrameUI(this));

		}

	}




	/**
	 * Crea un JScrollPane (e un JTextArea interno) con i simboli degli strumenti da aggiungere,
	 * separati da ';'
	 *
	 * @return il JScrollPane contenente il JTextArea
	 */
	protected JScrollPane createEditor() {


		StringBuffer sb = new StringBuffer();
		fwlc.getComposition();
		// Every symbol is followed by "; ". Two symbols give "A; B; ", and submit drops the
		// trailing blank token.
		for (int i=0; i<symbols.size();i++) {

			sb.append(symbols.get(i));
			sb.append("; ");

		}

		textArea = new JTextArea(sb.toString());
		// Long lists wrap at word boundaries instead of scrolling sideways.
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setFont(df);
		textArea.setForeground(fg);
		

		JScrollPane areaScrollPane = new JScrollPane(textArea);
		areaScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		areaScrollPane.getVerticalScrollBar().setUI( (ScrollBarUI) GradientScrollBarUI.createUI(areaScrollPane.getVerticalScrollBar(),bg1));
		areaScrollPane.setBackground(bg1);
		areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS); 
		areaScrollPane.setPreferredSize(new Dimension(200,150));
		return areaScrollPane;

	}





	/**
	 * Crea il pannello con i bottoni "Cancel", "OK" e "Apply"
	 *
	 * @return il JPanel contenente i bottoni
	 */
	protected JPanel createButtonPanel() {

		JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
		// Width grows with the application font size: at size 12 the button is 73+12 = 85 by 18
		// pixels. The same rule applies to all three buttons.
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));

		btnCancel.addActionListener(new ActionListener() 
				{ 
			public void actionPerformed(ActionEvent e) 
			{ 
				close();
			} 


				}
				);

		JButton btnOk = GraphicUtil.createGradientTextButton(df,application.getResourceString("OK_BTN_LABEL"), bg);
		btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() 
				{ 
			public void actionPerformed(ActionEvent e)
			{
				// The editor closes only when submit succeeds, so a rejected list stays in the
				// text area for correction.
				if(submit())
					close();

			} 


				}
				);

		JButton btnApply = GraphicUtil.createGradientTextButton(df,application.getResourceString("APPLY_BTN_LABEL"), bg);
		btnApply.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		btnApply.addActionListener(new ActionListener() 
				{ 
			public void actionPerformed(ActionEvent e) 
			{ 
				// Apply submits but always leaves the editor open.
				submit();
			} 


				}
				);

		buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 5, 0));
		buttonPanel.setBackground(bg);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);

		// OK and Apply get a 15-pixel right gap; Cancel, in the last column, gets none.
		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = gbc.NONE;
		gbc.anchor = gbc.CENTER;
		gbc.weightx = 0; 
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc,1,0,1,1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc,2,0,1,1);
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc,3,0,1,1);

		return buttonPanel;

	}




	/**
	 * Chiude la finestra dell'editor tramite il WindowsManager
	 */
	public void close() {

		application.getWindowsManager().close(this);

	}



	/**
	 * Processa il contenuto del campo di testo effettuando le seguenti verifiche e operazioni:
	 * 1) Verifica che tutti i simboli siano validi
	 * 2) Verifica che il numero totale di simboli non superi il limite consentito
	 * 3) Se le verifiche sono superate, richiama application.changeForexWatchlistItems(String[]) 
	 *    per applicare le modifiche alla forex-watchlist,
	 *    altrimenti solleva opportuni messaggi di allerta
	 *
	 * @return true se il submit del contenuto del JTextArea è andato a buon fine, false altrimenti
	 */
	protected boolean submit() {

		// The wait cursor is restored in the finally block on every path, including early returns
		// and exceptions.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));  
		int lenght = textArea.getDocument().getLength();	

		try {


			//compongo la stringa con i simboli già presenti nella forex-watchlist
			StringBuffer sb = new StringBuffer();
			// The symbols already in the watchlist are appended after the typed text, so the
			// submitted list is the union of both. For example, typed "A; B; " plus existing A
			// gives ids for A and B.
			String[] strumenti = fwlc.getComposition();
			for (int i=0; i<strumenti.length;i++) { 

				String symbol = (String)application.getForexAnagManager().getRowAnagFromInstrumentId(strumenti[i]).getFieldValue(1);				
				sb.append(symbol);
				sb.append("; ");

			}	

			// The document length is read before the try, so the whole text area content is taken
			// from offset 0.
			String str = textArea.getDocument().getText(0, lenght)+sb;
			StringTokenizer st = new StringTokenizer(str,";");	
			Vector good = new Vector();
			StringBuffer bad = new StringBuffer();
			while (st.hasMoreElements()) {

				// Tokens are trimmed, so blank tokens such as the trailing one after the last ';'
				// are skipped, neither matched nor reported.
				String symbol = st.nextToken().trim();
				DataI data = null;
				if (symbol!=null && symbol.length()!=0)
					data = application.getForexAnagManager().getRowAnagFromSymbol(symbol.trim().toUpperCase());
				if (data!=null) {

					// Field 0 of the matched row is the instrument id. The contains check keeps
					// only the first occurrence, so a symbol typed twice or already present counts
					// once, in first-seen order.
					String temp = (String)data.getFieldValue(0);
					if (!good.contains(temp)) 
						good.addElement(temp);

				} else if (symbol!=null && symbol.length()!=0) { 

					// Unknown symbols are collected as typed, not upper-cased, separated by spaces
					// for the warning text.
					bad.append(symbol+" ");

				}
			}

			String badSymbols = bad.toString();
			// A single unknown symbol rejects the whole submit, and even the valid symbols are not
			// applied.
			if (badSymbols.length()!=0) {

				application.showMessageDialog(application.getResourceStringParameter("CODE3_WARNING", badSymbols), application.getResourceString("WARNING_LABEL"));
				return false;

			}
			String[] newInstruments = new String[good.size()];

			for (int j=0; j<good.size(); j++) {

				newInstruments[j] = (String)good.get(j);

			}

			int num = application.getUserManager().getMaxNumberOfItemsForForexWL();
			// The limit applies to distinct ids after merging: with a limit of 10, 8 existing
			// items plus 3 new ones give 11 and are refused.
			if (newInstruments.length>num) {

				application.showMessageDialog(application.getResourceStringParameter("TOO_MUCH_ITEMS_WARNING", new Integer(num)), application.getResourceString("WARNING_LABEL"));
				return false;

			}

			// The full merged id array replaces the watchlist content through the application.
			application.changeForexWatchlistItems(newInstruments);
			return true;

		} catch (Exception e)
		{

			// Any exception, including from the registry lookups, is printed and reported as false
			// without showing a dialog.
			e.printStackTrace();
			return false;

		} finally {

			setCursor(Cursor.getDefaultCursor());

		}

	}



}
