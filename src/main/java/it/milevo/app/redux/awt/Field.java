/*
 * Text field that drops typed characters outside acceptableChars by consuming their KEY_TYPED
 * events, while control characters always pass.
 */
package it.milevo.app.redux.awt;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Campo di testo con maschera: da tastiera accetta solo i caratteri contenuti in
 * acceptableChars (null = tutti). Il testo impostato da programma (setText) non e' filtrato.
 * Base di DateField e NumberField.
 */
public class Field extends JTextField {

	protected String acceptableChars;

	public Field(int size, String acceptableChars) {
		super(size);
		this.acceptableChars = acceptableChars;
	}

	/**
	 * @return true se il campo non contiene testo (spazi esclusi).
	 */
	public boolean isEmpty() {
		String text = getText();
		return text == null || text.trim().length() == 0;
	}

	protected boolean isAcceptable(char c) {
		// ISO control characters such as backspace are always accepted, so editing keys keep
		// working; for example, with "0123456789" typing 'a' is ignored.
		return acceptableChars == null || Character.isISOControl(c) || acceptableChars.indexOf(c) >= 0;
	}

	/**
	 * Mai piu' stretto di quanto preferisce (come i campi arrotondati, RoundTextFieldUI): un grid
	 * bag senza spazio dispone ogni componente alla misura minima, per un campo di testo quasi zero.
	 */
	public Dimension getMinimumSize() {
		return isMinimumSizeSet() ? super.getMinimumSize() : getPreferredSize();
	}

	protected void processKeyEvent(KeyEvent e) {
		// Only KEY_TYPED is filtered; pressed and released events still reach super, so shortcuts
		// and arrow keys are unaffected.
		if (e.getID() == KeyEvent.KEY_TYPED && !isAcceptable(e.getKeyChar())) {
			e.consume();
			return;
		}
		super.processKeyEvent(e);
	}
}
