/*
 * A Swing text pane for typing semicolon-separated instrument symbols, with suggestions shown in a
 * list tooltip. Key bindings, key, mouse and document listeners only set flags; the caret listener
 * reads them and schedules a delayed task. That task takes the text typed since the last ';' and
 * passes it to showSuggestions, which queues a search request on the consumer. Picking a
 * suggestion calls addItem, which inserts the rest of the symbol and a separator. When the caret
 * moves by arrows, shift-selection or single click, doStuff swaps the red highlight markup on and
 * off the symbols around the caret. appendString and render build highlighted content in batches.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JInternalFrame;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;

/**
 * The content type is HTML, so getText returns the kit's markup while caret offsets and
 * Document.getText refer to the plain document text; the methods below use both views.
 */
public class SmartJTextPane extends JTextPane {

	private static final long serialVersionUID = 5470606864101589932L;

	/** list menu tipo tooltip utilizzato per il suggerimento delle stringhe **/
	private ListTooltip listTooltip;

	/**
	 * Receives pairs of the searched text and the field name "instrumentid" through add; its
	 * worker is bound to listTooltip.
	 */
	private LastRequestConsumer consumer;

	/**
	 * Thread that runs consumer; it is first started in initToolTip.
	 */
	private Thread consumerThread;

	/** classe in grado di effettuare la ricerca su apposito indice **/
	protected ClientLuceneSearcher searcher;

	/** lo strumento da cercare **/
	private String searchedSymbol;

	/** riferimento all'applicazione **/
	private Application application;

	/** internalFrame padre **/
	private JInternalFrame frameOwner;

	/**
	 * Set by left/right key presses, single left clicks, the up/down fallbacks and the
	 * shift-selection actions; the caret listener runs doStuff once when it sees it true, then
	 * clears it.
	 */
	private boolean caretListenerFiredByDirectionKeysOrMouse;

	/**
	 * Set by every document insert or remove; it makes the caret listener wait 650 ms instead of
	 * 350 ms, and it is cleared by the timer task or by a shift-selection action.
	 */
	private boolean caretListenerFiredByUserTyping;

	/**
	 * Makes hasToSearch return true whatever key character was released; keyReleased clears it at
	 * the end of each release.
	 */
	private boolean directionalKeysPressed;

	/**
	 * When true, the next typing-triggered timer task skips the lookup and resets the flag.
	 */
	private boolean spaceKeyFired;

	/**
	 * At most one timer and task are pending: each caret update cancels the previous pair, so only
	 * the last caret move within the delay reaches showSuggestions.
	 */
	private Timer timer;

	private TimerTask timerTask;

	/**
	 * Kept so the custom actions can still call the default actions by name, such as "caret-up" or
	 * "selection-forward", after their keys are rebound.
	 */
	private ActionMap textAreaActionMap;

	private InputMap textAreaInputMap;

	/** rappresenta la lista degli strumenti che si trovano immediatamente attorno al cursore **/
	private ArrayList<String> actualInstrumentAroundCaret;

	/**
	 * Symbols around the previous selection, recomputed by each doStuff call from
	 * oldSelectionStart and oldSelectionEnd.
	 */
	private ArrayList<String> oldInstrumentAroundCaret;

	/** rappresenta tutti gli strumenti che in questo momento sono attaccati al cursore e che quindi hanno perso la formattazione **/
	private ArrayList<String> oldWrongInstrsAroundCaret;

	/**
	 * -1 means no earlier selection; getInstrumentAroundCaret returns an empty list for negative
	 * bounds, so the first doStuff compares against an empty list.
	 */
	private int oldSelectionStart = -1;

	private int oldSelectionEnd = -1;

	/** questo buffer viene usato per costruire la stringa 'sbBuffer' da inserire nella tab **/
	private StringBuilder sbBuffer;

	public SmartJTextPane(Application application, JInternalFrame frameOwner) {
		super();
		this.application = application;
		this.frameOwner = frameOwner;
		sbBuffer = new StringBuilder();
		oldWrongInstrsAroundCaret = new ArrayList<String>();

		// The content type is set before the listeners and the filter are attached, because
		// setting it installs the HTML document that getDocument returns from then on.
		setContentType("text/html");
		manageKeyBindings();

		addFocusListener(textAreaFocusListener);
		addMouseListener(mouseListener);
		addKeyListener(textAreaKeyListener);
		addCaretListener(caretListener);
		getDocument().addDocumentListener(textAreaDocumentListener);

		((AbstractDocument) getDocument()).setDocumentFilter(new CustomDocumentListener());

		// Needs application and frameOwner, which are assigned above.
		initToolTip();
	}

	/**
	 * Ritorna tutti gli elementi contenuti in questa jtextpane splittati e ripuliti da spazi e altro.
	 * 
	 * @return
	 */
	public String[] getStrings() {
		// Returns null rather than an empty array when the pane holds no symbol; for "aa; b c;" it
		// returns AA, B and C.
		return getValidatedSymbols();
	}

	@Override
	public void setText(String t) {
		// Callers pass body content only; getText afterwards returns the markup produced by the
		// HTML kit, not this exact string.
		super.setText("<html>" + "<head>" + "</head>" + "<body style=\"font-family: sans-serif; font-size: 9px;\">" + t + "</body>" + "</html>");
	}

	public void appendString(String s) {
		// Nothing is shown until render; each symbol is wrapped in the red highlight and followed
		// by "; ".
		sbBuffer.append(addRedHighlight(s)).append("; ");
	}

	public void render() {
		// Replaces the whole content with the buffered symbols and starts an empty buffer, so
		// calling render with nothing appended clears the pane.
		setText(sbBuffer.toString());
		sbBuffer = new StringBuilder();
	}

	/**
	 * Rebinds keys in the pane's own input map; the default action names stay in the action map,
	 * which the custom actions fall back on.
	 */
	private void manageKeyBindings() {
		textAreaInputMap = getInputMap();
		textAreaActionMap = getActionMap();

		// context features
		textAreaInputMap.put(KeyStroke.getKeyStroke("ENTER"), "enterAction");
		textAreaActionMap.put("enterAction", customEnterEvent);

		textAreaInputMap.put(KeyStroke.getKeyStroke("UP"), "upAction");
		textAreaActionMap.put("upAction", customUPEvent);

		textAreaInputMap.put(KeyStroke.getKeyStroke("DOWN"), "downAction");
		textAreaActionMap.put("downAction", customDownEvent);

		// Ctrl+Space only shows the tooltip; plain space is bound to customSpaceEvent, which adds
		// a ';' after a symbol.
		textAreaInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "spaceCntrlAction");
		textAreaActionMap.put("spaceCntrlAction", customSpaceCntrlEvent);

		// shift selection keys
		textAreaInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK), "leftCntrlAction");
		textAreaActionMap.put("leftCntrlAction", lShifthEvent);

		textAreaInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK), "rightCntrlAction");
		textAreaActionMap.put("rightCntrlAction", rShifthEvent);

		textAreaInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK), "upCntrlAction");
		textAreaActionMap.put("upCntrlAction", uShifthEvent);

		textAreaInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK), "downCntrlAction");
		textAreaActionMap.put("downCntrlAction", dShifthEvent);

		textAreaInputMap.put(KeyStroke.getKeyStroke("SPACE"), "spaceAction");
		textAreaActionMap.put("spaceAction", customSpaceEvent);

		textAreaInputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "escAction");
		textAreaActionMap.put("escAction", customEscEvent);
	}

	/**
	 * A ClientLuceneSearcher is built only when the search level equals LUCENE_CLIENT_SEARCH;
	 * otherwise searcher stays null and keyReleased sends its requests to the consumer instead.
	 */
	private void initToolTip() {
		listTooltip = new ListTooltip(application.getExternalFrame(), application, this);
		listTooltip.setInternalFrame(frameOwner);
		consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
		consumerThread = new Thread(consumer);
		consumerThread.start();

		int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();

		if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
			searcher = new ClientLuceneSearcher(listTooltip, application.getStockAnagManager().getIndexPath(), "instrumentid", application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(), application.getUserSetup());
		}

	}

	/**
	 * Ritorna la stringa attualmente presente dall'ultima occorrenza di ; al FINE LETTURA DEL CURSORE
	 * 
	 * @param document
	 * @return
	 */
	private String getTypedInstrument(Document document, int caretDot) {
		try {
			String documentPreCaret;
			int charsToTakeFromDocument = 0;
			documentPreCaret = document.getText(0, caretDot);

			// Start of the current symbol: one past the last ';' before the caret, or 0 when there
			// is none. For "AAA; BB" with the caret at 7, the ';' is at 3, so it reads 3
			// characters from 4 and returns " BB", which callers trim.
			int lastSeperatorIndex = documentPreCaret.lastIndexOf(";") + 1;

			charsToTakeFromDocument = caretDot - lastSeperatorIndex;
			charsToTakeFromDocument = charsToTakeFromDocument > 0 ? charsToTakeFromDocument : 0;

			return document.getText(lastSeperatorIndex, charsToTakeFromDocument);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * TORNA IL CARATTTERE CHE SI TROVA PRIMA DEL CURSORE
	 * 
	 * @param document
	 * @return stringa, tiene conto dell'eccezione se dot = 0 ad esempio situazione iniziale
	 */
	private String getCharPreCaret(Document document, int caretDot) {
		try {
			// At offset 0 there is no preceding character, so the character after the caret is
			// read instead; on failure it returns "", which the callers' separator pattern also
			// matches, so the tooltip is hidden.
			caretDot = caretDot > 0 ? caretDot - 1 : caretDot;
			return document.getText(caretDot, 1);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * TORNA IL CARATTTERE CHE SI TROVA SUCCESSIVAMENTE AL CURSORE
	 * 
	 * @param document
	 * @param caretDot
	 * @return il carattere dopo il cursore, null se non esiste
	 */
	private String getCharPostCaret(Document document, int caretDot) {
		try {
			// Returns null past the end of the document; addItem compares it with ";".equals, so
			// null just counts as no separator.
			return document.getText(caretDot, 1);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Ritorna gli strumenti compresi tra il separatore precedente e quello successivo alla selezione.
	 * 
	 * @param selectionsStart
	 * @param selectionEnd
	 * @return
	 */
	private ArrayList<String> getInstrumentAroundCaret(int selectionsStart, int selectionEnd) {
		// Negative bounds, such as the initial -1 values, give an empty list; the result is never
		// null.
		if (selectionsStart >= 0 && selectionEnd >= 0) {
			Document doc = getDocument();
			try {
				String textPreCaret = doc.getText(0, selectionsStart);
				int lastSeparatorIndex = textPreCaret.lastIndexOf(";");

				String textPostCaret = doc.getText(selectionEnd, doc.getLength() - selectionEnd);
				int separatorAfterCaretIndex = textPostCaret.indexOf(";");

				// With no ';' after the selection the range ends at selectionEnd. For document
				// text "AA; BB CC; DD" and a caret at 5, the last ';' before it is at 2 and the
				// next is at 9, so " BB CC;" is read and BB and CC are returned.
				separatorAfterCaretIndex = separatorAfterCaretIndex >= 0 ? separatorAfterCaretIndex : 0;

				int firstAfterCaretSeparatorIndex = selectionEnd + separatorAfterCaretIndex;
				
				String fullSelectedInstr = doc.getText(lastSeparatorIndex+1, firstAfterCaretSeparatorIndex-lastSeparatorIndex).trim();
				
				String[] strings = getValidatedSymbols(fullSelectedInstr);

				if (strings != null) {
					return new ArrayList<String>(Arrays.asList(strings));
				} else {
					return new ArrayList<String>();
				}
			} catch (BadLocationException ble) {
				return new ArrayList<String>();
			}
		}

		return new ArrayList<String>();
	}

	/**
	 * The uppercased text is kept in searchedSymbol, so addItem can strip what was typed, and
	 * keyReleased can repeat the search. A new selection callback is registered on every call.
	 * This method is reached from the Timer thread.
	 */
	private void showSuggestions(String symbol) {
		searchedSymbol = symbol.toUpperCase();
		listTooltip.addOnToolTipItemSelected(new OnToolTipItemSelected() {
			@Override
			public void addItem(String symbol, String instrumentId) {
				SmartJTextPane.this.addItem(instrumentId);
			}
		});

		listTooltip.setVisible(true);

		Point caretPoint = getCaret().getMagicCaretPosition();

		listTooltip.updateToolTip(caretPoint.x, caretPoint.y);

		if (consumer == null) {
			consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
			consumerThread = new Thread(consumer);
			consumerThread.start();
		} else if (consumerThread == null || !consumerThread.isAlive()) {
			System.out.println("ATTENZIONE consumerThread NOT ALIVE");
			consumerThread.start();
		}

		// The field name "instrumentid" is the same one given to ClientLuceneSearcher.
		consumer.add(new String[] { symbol, "instrumentid" });
	}

	/**
	 * Ritorna la lista di elementi ripuliti e preparati per essere spostati nella database view
	 * 
	 * @param docAsString
	 * @return
	 */
	private String[] getValidatedSymbols(String docAsString) {
		// Splits on ';', trims each token, then splits on single spaces, drops empty pieces and
		// uppercases. "aa; b  c;;" gives AA, B and C, because StringTokenizer skips empty tokens
		// and the empty piece between the two spaces is dropped. It returns null when no symbol is
		// left.
		ArrayList<String> validSymbolList = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(docAsString, ";");
		while (st.hasMoreElements()) {
			String symbol = ((String) st.nextToken()).trim();
			if (!symbol.isEmpty()) {
				if (symbol.contains(" ")) {
					String[] notWellFormattedSymbols = symbol.split(" ");
					for (String notWellFormattedSymbol : notWellFormattedSymbols) {
						if (!notWellFormattedSymbol.matches("[ ]*")) {
							validSymbolList.add(notWellFormattedSymbol.toUpperCase());
						}
					}
				} else {
					validSymbolList.add(symbol.toUpperCase());
				}
			}
		}
		if (validSymbolList.size() > 0) {
			String[] strings = new String[validSymbolList.size()];
			validSymbolList.toArray(strings);
			return strings;
		}
		return null;
	}

	/**
	 * 
	 * @return tutti i simboli contenuti nella tab, separati, ripuliti dagli spazi e in maiuscolo
	 */
	private String[] getValidatedSymbols() {
		// Reads the plain document text, not the HTML; if reading fails it falls back to "", which
		// yields null.
		String docAsString = "";
		try {
			docAsString = getDocument().getText(0, getDocument().getLength()).trim();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return getValidatedSymbols(docAsString);
	}

	public void addItem(String instrumentId) {
		String symbol = application.getStockAnagManager().getSymbolFromInstrumentId(instrumentId);
		if (symbol != null) {
			// Only searchedSymbol's length is used, so the chosen symbol is taken to start with
			// what was typed. For searchedSymbol "EN" and symbol "ENI", the remainder "I" is
			// inserted as "I; ".
			symbol = symbol.substring(searchedSymbol.length(), symbol.length());

			symbol = symbol.toUpperCase();
			// The typed text already is the whole symbol. If a ';' follows the caret, the caret
			// skips past it and one following space, and an empty string is inserted; otherwise a
			// lone ';' closes the symbol.
			if (symbol.length() == 0) {

				String postCaretChar = getCharPostCaret(getDocument(), getCaret().getDot());
				String twoCharsAfterCaretChar = getCharPostCaret(getDocument(), getCaret().getDot() + 1);

				int posToMove = 0;

				// se char dopo cursore ; e 2char ;+spazio sposto incrementando il valore 1 o 2
				if (";".equals(postCaretChar)) {
					posToMove = 1;
					if (" ".equals(twoCharsAfterCaretChar)) {
						posToMove = 2;
					}
					setCaretPosition(getCaretPosition() + posToMove);
				} else { // se ; non subito dopo il cursore aggiungo un ; dopo la parte ricercata
					symbol = ";";
				}
			} else {
				symbol = symbol + "; ";
			}

			Document doc = getDocument();
			try {
				if (getSelectedText() != null && !getSelectedText().isEmpty()) {
					// The removed range is the first occurrence of the selected text anywhere in
					// the document, found by indexOf.
					int start = doc.getText(0, doc.getLength()).indexOf(getSelectedText());
					doc.remove(start, getSelectedText().length());
				}
				doc.insertString(getCaretPosition(), symbol, null);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}

		}
		// Cleared so keyReleased stops resending searches until showSuggestions sets it again.
		searchedSymbol = "";
	}

	/**
	 * The same markup is rebuilt by restorePrevWrongInstrsAroundCaret to put the highlight back.
	 */
	private String addRedHighlight(String symbol) {
		return "<font color=\"white\" style=\"background-color: red;\">" + symbol + "</font>";
	}

	/**
	 * Quando cambiano gli strumenti attorno al cursore ripristina l'evidenziazione dei precedenti e la toglie agli attuali.
	 */
	private void doStuff() {

		// Runs on the event thread through invokeLater. When the symbols around the selection
		// differ from those around the previous one, it re-highlights the symbols unformatted
		// earlier and strips the highlight from the current ones.
		int pos = getCaretPosition();
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();

		boolean restoredPrev = false;

		boolean restoredActual = false;

		actualInstrumentAroundCaret = getInstrumentAroundCaret(getSelectionStart(), getSelectionEnd());

		oldInstrumentAroundCaret = getInstrumentAroundCaret(oldSelectionStart, oldSelectionEnd);

		if (!actualInstrumentAroundCaret.equals(oldInstrumentAroundCaret)) {
			System.out.println("TRUE");
			restoredPrev = restorePrevWrongInstrsAroundCaret();
			restoredActual = restoreActualAroundCaret();

			if (restoredPrev || restoredActual) {
				// setText resets the caret, so the selection is rebuilt keeping its direction. For
				// a selection 3..7 with the caret at 7, the dot goes to 3, then moves to 7, so the
				// anchor stays at 3.
				setCaretPosition((pos == selectionEnd) ? selectionStart : selectionEnd);
				moveCaretPosition((pos == selectionEnd) ? selectionEnd : selectionStart);
				requestFocus(true);
			}
		}

		// The tooltip is hidden when no symbol touches the caret.
		if (actualInstrumentAroundCaret.isEmpty()) {
			hideToolTip();
		}

		// Read after any setText above, so the stored bounds are the restored selection.
		oldSelectionStart = getSelectionStart();
		oldSelectionEnd = getSelectionEnd();
	}

	/**
	 * For each symbol stripped earlier, String.replace swaps every " SYM;" in the HTML for its
	 * highlighted form. It returns true whenever the list was non-empty, then clears the list.
	 */
	private boolean restorePrevWrongInstrsAroundCaret() {
		boolean highlightdBack = false;
		if (oldWrongInstrsAroundCaret != null && !oldWrongInstrsAroundCaret.isEmpty()) {
			for (String aWrongSymbol : oldWrongInstrsAroundCaret) {
				// Ri assicuro ,che quando viene fatto i replace di aWrongSymbol,
				// si
				// riferiscano alla stessa cosa che
				// fino ad ora sono stati slegati dalla formattazione grazie al
				// timer.
				String aWrongSymbolWithHiglight = " " + addRedHighlight(aWrongSymbol) + ";";

				String newText = getText().replace(" " + aWrongSymbol + ";", aWrongSymbolWithHiglight);
				setText(newText);
				highlightdBack = true;
			}

			oldWrongInstrsAroundCaret.clear();
		}
		return highlightdBack;
	}

	private boolean restoreActualAroundCaret() {
		System.out.println("restoreActualAroundCaret");
		// Newlines, tabs and runs of two or more spaces are removed from the HTML, so the fixed
		// offsets below line up with the markup.
		String fullTextWithHTML = getText().replaceAll("[\n\t]*", "").replaceAll("[ ]{2,}", "");
		boolean restored = false;

		for (String instrument : actualInstrumentAroundCaret) {

			// If the symbol is not found, indexOf gives -1, so instrStart is 0, htmlStart is -50
			// and the symbol is skipped.
			int instrStart = fullTextWithHTML.indexOf(">" + instrument + "<") + 1;
			int htmlStart = instrStart - 50;
			// The span runs from 50 characters before the symbol to 8 past its end. With the
			// symbol "AB" after a '>' at 100, instrStart is 101, the character at 51 must be '<',
			// and characters 51 to 110 are replaced by "AB;".
			if (htmlStart > 0 && fullTextWithHTML.charAt(htmlStart) == '<') {
				int htmlEnd = instrStart + instrument.length() + 1 + 7;
				String wholeInstrumentAroundCaret = "WRONG";
				try {
					wholeInstrumentAroundCaret = fullTextWithHTML.substring(htmlStart, htmlEnd);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				restored = true;
				setText(getText().replace(wholeInstrumentAroundCaret, instrument + ";"));
				oldWrongInstrsAroundCaret.add(instrument);

			}
		}
		return restored;
	}

	/**
	 * Nasconde il tooltip se visibile e se la ricerca lucene è attiva.
	 */
	private void hideToolTip() {
		// Hides only when lucene search is selected in the user setup; otherwise the tooltip stays
		// visible.
		if (listTooltip.isVisible()) {
			if (application.getUserSetup().isLuceneSearchIsSelected()) {
				listTooltip.setVisible(false);
			}
		}
	}

	/**
	 * Listeners ---------------------------------------------------------------------------------------------------------------------------------------------------
	 */

	private CaretListener caretListener = new CaretListener() {

		private int delay;

		@Override
		public void caretUpdate(final CaretEvent caretEvent) {
			// Typing waits longer than arrow or mouse moves before a lookup is made.
			delay = caretListenerFiredByUserTyping ? 650 : 350;
			// Timer.cancel ends the timer's thread, so a new Timer is built for each scheduled
			// lookup.
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}

			/**
			 * riformatta la stringa degli strumenti, STACCA ESPLETTAMENTE IL FORMATTING e torna la lista con gli strumenti all'esterno Quando il caret listener viene lanciato da frecce o da mause
			 * rimette la formattazione se c'era
			 */

			if (caretListenerFiredByDirectionKeysOrMouse) {
				Runnable doStuffRunnable = new Runnable() {
					@Override
					public void run() {
						doStuff();

					}
				};
				// Deferred to the event queue so it runs after this caret update; the flag is
				// cleared at once, so each arrow move or click triggers doStuff once.
				SwingUtilities.invokeLater(doStuffRunnable);
				caretListenerFiredByDirectionKeysOrMouse = false;
			}
			// mostro il tooltip solo se il carattere prima del cursore non è un ; o spazio
			String preCaret = getCharPreCaret(getDocument(), caretEvent.getDot());
			// No lookup follows a ';', a space, a tab, a newline or a failed read; the tooltip is
			// hidden instead.
			if (!preCaret.matches("[;\t\n ]*")) {

				timerTask = new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer thread and uses the dot captured when the caret update
						// fired.
						String typedInstrument = null;
						Document document = getDocument();
						if (caretListenerFiredByUserTyping) {
							caretListenerFiredByUserTyping = false;

							if (!spaceKeyFired) {
								typedInstrument = getTypedInstrument(document, caretEvent.getDot());
							} else {
								spaceKeyFired = false;
							}
						} else {
							typedInstrument = getTypedInstrument(document, caretEvent.getDot());
						}

						// Text made only of spaces is not searched.
						if (typedInstrument != null && !typedInstrument.matches("[ ]*")) {
							showSuggestions(typedInstrument.trim());
						}
					}
				};
				// temporizzo per evitare troppi accessi alla suggestion box

				timer = new Timer();
				timer.schedule(timerTask, delay);
			} else {
				hideToolTip();
			}
		}
	};

	/**
	 * Checks the single key character against letters, digits and '.', '/', '=', '_'. Arrow keys
	 * carry an undefined character that does not match, so they pass only through
	 * directionalKeysPressed; '-' gives false.
	 */
	private boolean hasToSearch(KeyEvent e) {
		Pattern regexCheck = Pattern.compile("[a-zA-Z0-9./=_]*");
		String typedKey = String.valueOf(e.getKeyChar());
		if (!regexCheck.matcher(typedKey).matches() && !directionalKeysPressed) {
			return false;
		} else {
			return true;
		}
	}

	private KeyListener textAreaKeyListener = new KeyListener() {

		@Override
		public void keyTyped(KeyEvent event) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
			boolean notSearched = true;
			// While a search is active, the stored searchedSymbol, not the current text, is sent
			// again to the searcher or the consumer.
			if (searchedSymbol != null && searchedSymbol.trim().length() != 0) {
				if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT) {

					directionalKeysPressed = true;
				}

				if (hasToSearch(e) && application.getUserSetup().isLuceneSearchIsSelected()) {
					notSearched = false;
					System.out.println("HELL");

					if (searcher != null) {
						searcher.optimazeSearch(searchedSymbol);
					} else {
						if (consumer == null) {
							consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
							consumerThread = new Thread(consumer);
							consumerThread.start();
						} else if (consumerThread == null || !consumerThread.isAlive()) {
							System.out.println("ATTENZIONE consumerThread NOT ALIVE");
							consumerThread.start();
						}

						consumer.add(new String[] { searchedSymbol, "instrumentid" });
					}
				}
			} else {
				hideToolTip();
			}

			if (notSearched) {
				System.out.println("OPS");
				System.out.println(hasToSearch(e));
			}
			// Reset on every release: when the caret cannot move, as with Left at offset 0, no
			// caret update consumes the flag, and a later typing update would otherwise run
			// doStuff.
			caretListenerFiredByDirectionKeysOrMouse = false;
			directionalKeysPressed = false;

		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Set on press, before the default action moves the caret, so the resulting caret
			// update sees it.
			if ((e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT)) {
				caretListenerFiredByDirectionKeysOrMouse = true;
			}
		}

	};

	private DocumentListener textAreaDocumentListener = new DocumentListener() {
		@Override
		public void removeUpdate(DocumentEvent event) {
			// Edits fire before the caret update they cause, so the caret listener sees this flag
			// and uses the longer delay.
			caretListenerFiredByUserTyping = true;
		}

		@Override
		public void insertUpdate(DocumentEvent event) {
			caretListenerFiredByUserTyping = true;
		}

		@Override
		public void changedUpdate(DocumentEvent arg0) {
		}
	};

	private FocusListener textAreaFocusListener = new FocusListener() {

		@Override
		public void focusLost(FocusEvent event) {
			hideToolTip();
		}

		@Override
		public void focusGained(FocusEvent arg0) {
		}
	};

	/**
	 * CUSTOM ACTIONS ---------------------------------------------------------------------------------------------------------------------------------------------
	 */

	private AbstractAction customEnterEvent = new AbstractAction() {

		private static final long serialVersionUID = -5216387524413562712L;

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// With a suggestion selected, Enter inserts it instead of a line break.
			if (listTooltip.getSelectedDatum() != null) {
				addItem(listTooltip.getSelectedDatum());
			} else {
				Document doc = getDocument();
				try {
					String stringToAdd = "";
					Element root = doc.getDefaultRootElement();

					int index = root.getElementIndex(getCaretPosition());
					Element element = root.getElement(index);

					String currentLine = doc.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
					int currentLineLenght = currentLine.replaceFirst("^[ \\t]+", "").length();
					int trimmedCurrentLineLenght = currentLine.trim().length();

					currentLine = currentLine.trim();
					// The trailing blanks are counted, less one for the element's final character.
					// For the line "AA  \n" with the caret after the spaces at 4, the counts are 5
					// and 2, so 2 blanks. ";\n" is inserted at 2, the caret shifts to 6, and the 2
					// spaces at 4 are removed, leaving "AA;\n\n".
					int nOfWhiteSpaces = currentLineLenght - trimmedCurrentLineLenght - 1;
					nOfWhiteSpaces = nOfWhiteSpaces > 0 ? nOfWhiteSpaces : 0;
					char lastChar = ' ';
					if (!currentLine.isEmpty()) {
						int lastCharIndex = trimmedCurrentLineLenght - 1;
						lastCharIndex = lastCharIndex >= 0 ? lastCharIndex : 0;
						lastChar = currentLine.charAt(lastCharIndex);
					}

					if (lastChar != ';' && !currentLine.isEmpty()) {
						stringToAdd = ";\n";
						doc.insertString(getCaretPosition() - nOfWhiteSpaces, stringToAdd, null);
						doc.remove(getCaretPosition() - nOfWhiteSpaces, nOfWhiteSpaces);
					} else {
						// An empty line, or one already ending in ';', gets a plain line break at
						// the caret.
						stringToAdd = "\n";
						doc.insertString(getCaretPosition(), stringToAdd, null);
					}

				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
			}
			hideToolTip();
		}
	};

	private class CustomDocumentListener extends DocumentFilter {
		/**
		 * Any inserted text with a character outside letters, digits, ';', space, '.', '/', '='
		 * and '_' is dropped whole, newline and tab included, except the line break inserted by
		 * Enter.
		 */
		private Pattern regexCheck = Pattern.compile("[a-zA-Z0-9; ./=_]*");

		@Override
		public void insertString(FilterBypass filterBypass, int offset, String text, AttributeSet attributes) throws BadLocationException {
			if (text == null) {
				return;
			}
			if (regexCheck.matcher(text).matches() || "\n".equals(text) || ";\n".equals(text)) {
				super.insertString(filterBypass, offset, text, attributes);
			}
		}

		@Override
		public void replace(FilterBypass filterBypass, int offset, int length, String text, AttributeSet attributes) throws BadLocationException {
			if (text == null) {
				return;
			}
			// Typed characters and replaced selections arrive here, and the "\n" exceptions of
			// insertString do not apply; text that fails the pattern is dropped without error.
			if (regexCheck.matcher(text).matches()) {
				super.replace(filterBypass, offset, length, text, attributes);
			}
		}
	}

	private AbstractAction customUPEvent = new AbstractAction() {

		private static final long serialVersionUID = 8386052784614009604L;

		@Override
		public void actionPerformed(ActionEvent event) {
			// Up moves within the list only when the tooltip is visible and focused; otherwise it
			// marks the move and runs the default caret-up.
			if (listTooltip.isVisible() && listTooltip.hasFocus()) {
				listTooltip.selectionUp();
			} else {
				directionalKeysPressed = true;
				caretListenerFiredByDirectionKeysOrMouse = true;
				textAreaActionMap.get("caret-up").actionPerformed(event);
			}
		}
	};

	private AbstractAction customDownEvent = new AbstractAction() {

		private static final long serialVersionUID = 8083957258044856632L;

		@Override
		public void actionPerformed(ActionEvent event) {
			// Down checks only visibility, so while the tooltip is shown it always moves the list
			// selection.
			if (listTooltip.isVisible()) {
				listTooltip.selectionDown();
			} else {
				directionalKeysPressed = true;
				caretListenerFiredByDirectionKeysOrMouse = true;
				textAreaActionMap.get("caret-down").actionPerformed(event);
			}
		}
	};

	private MouseListener mouseListener = new MouseListener() {

		@Override
		public void mouseReleased(MouseEvent event) {
		}

		@Override
		public void mousePressed(MouseEvent event) {
			// Odd click counts, such as single and triple clicks, set the flag; double clicks do
			// not.
			if (SwingUtilities.isLeftMouseButton(event) && (event.getClickCount() % 2) == 1) {
				caretListenerFiredByDirectionKeysOrMouse = true;
			}

		}

		@Override
		public void mouseExited(MouseEvent event) {
		}

		@Override
		public void mouseEntered(MouseEvent event) {
		}

		@Override
		public void mouseClicked(MouseEvent event) {
		}
	};

	private AbstractAction customSpaceEvent = new AbstractAction() {

		private static final long serialVersionUID = 4613081192767584502L;

		@Override
		public void actionPerformed(ActionEvent event) {
			Document doc = getDocument();
			String charPreCaret = getCharPreCaret(doc, getCaret().getDot());
			// A ';' is added only right after a symbol character: "AA|" becomes "AA;", while after
			// ';', a blank or at a failed read nothing is inserted.
			if (!charPreCaret.matches("[;\t\n ]*")) {
				try {
					doc.insertString(getCaretPosition(), ";", null);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		}

	};

	private AbstractAction customEscEvent = new AbstractAction() {

		private static final long serialVersionUID = 1212131130701739995L;

		@Override
		public void actionPerformed(ActionEvent event) {
			hideToolTip();
		}
	};

	private AbstractAction customSpaceCntrlEvent = new AbstractAction() {

		private static final long serialVersionUID = 8957415002968369973L;

		@Override
		public void actionPerformed(ActionEvent event) {
			// Shows the tooltip without starting a search or moving it.
			listTooltip.setVisible(true);
		}
	};

	private AbstractAction lShifthEvent = new AbstractAction() {

		private static final long serialVersionUID = 7349737591176006815L;

		@Override
		public void actionPerformed(ActionEvent event) {
			defultShiftEvent(event, "selection-backward");
		}
	};

	private AbstractAction rShifthEvent = new AbstractAction() {

		private static final long serialVersionUID = -1696439524992680096L;

		@Override
		public void actionPerformed(ActionEvent event) {
			defultShiftEvent(event, "selection-forward");
		}
	};

	private AbstractAction uShifthEvent = new AbstractAction() {

		private static final long serialVersionUID = -8343330337876412505L;

		@Override
		public void actionPerformed(ActionEvent event) {
			defultShiftEvent(event, "selection-up");
		}
	};

	private AbstractAction dShifthEvent = new AbstractAction() {

		private static final long serialVersionUID = 4863122523092481904L;

		@Override
		public void actionPerformed(ActionEvent event) {
			defultShiftEvent(event, "selection-down");
		}
	};

	/**
	 * Marks the move as navigation so the caret listener runs doStuff on the new selection with
	 * the short delay, then calls the named default selection action.
	 */
	private void defultShiftEvent(ActionEvent event, String actionName) {
		caretListenerFiredByDirectionKeysOrMouse = true;
		caretListenerFiredByUserTyping = false;
		textAreaActionMap.get(actionName).actionPerformed(event);
	}
}
