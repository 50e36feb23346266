package it.milevo.app.redux.awt;

import it.milevo.app.redux.application.sharedobject.ApplicationException;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.plaf.basic.BasicTextUI;

/**
 * NumberField sta alla classe JTextField come la classe astratta NumberFormat sta alla classe java.text.SimpleDateFormat <br>
 * ovvero si tratta di un "formattatore" applicato al componente JTextField standard java!
 * 
 */
public class NumberField extends Field implements FocusListener {

	/**
	 * Used both to parse the text and to rewrite it in canonical form.
	 */
	protected NumberFormat formatter;

	protected DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols(Locale.ITALIAN);

	/**
	 * minimumNumber trattasi del numero minimo consentito da inserire
	 */
	protected Number minimumNumber = null;
	
	/**
	 * maximumNumber trattasi del numero massimo consentito da inserire
	 */
	protected Number maximumNumber = null;

	/**
	 * invalidColor è il colore da utilizzare in caso di valore non valido
	 */
	protected Color invalidColor;
	
	/**
	 * color è il colore da ripristinare quando il numero torna valido
	 */
	protected Color color;
	
	/**
	 * invalid trattasi di un semaforo su cui decidere se usare il colore invalidColor
	 */
	protected boolean invalid;
	
	/**
	 * allowEmpty se impostato a true ammette il campo vuoto
	 */
	protected boolean allowEmpty = false;
	
	/**
	 * allowMinimumNumber se impostato a true ammette il valore pari a minimumNumber nel check
	 */
	protected boolean allowMinimumNumber = true;
	
	/**
	 * allowMaximumNumber se impostato a true ammette il valore pari a maximumNumber nel check
	 */
	protected boolean allowMaximumNumber = true;
	
	/**
	 * updateable trattasi di un semaforo impostabile dall'esterno
	 */
	protected boolean updateable = false;
	
	public NumberField(NumberFormat formatter, int size, String chars) {
		super(size, chars);
		this.formatter = formatter;
		addFocusListener(this);
	}

	public NumberField(NumberFormat formatter, int size, Number number, String chars){
		super(size, chars);
		this.formatter = formatter;
		// Fills the text only if the field is enabled, which a new component is by default.
		setNumber(number);
		addFocusListener(this);
		Object[] listener = listenerList.getListenerList();
		for (int i=0;i<listener.length;i++){
			System.out.println("listener["+i+"] = "+listener[i]);
		}
		
	}
	
	public void setUI(BasicTextUI ui){
		super.setUI(ui);
	}
	
	public void setUpdateable(boolean updateable) {
		this.updateable = updateable;
	}

	/**
	 * ritorna il valore del semaforo updateable
	 */
	public boolean isUpdateable() {
		return this.updateable;
	}
	
	
	/**
	 *  imposta il numero nel campo solo se il campo è abilitato
	 * 
	 */
	public void setNumber(Number number){
		// A disabled field keeps its current text. A null number clears the text to "".
		if (this.isEnabled()){
			String numberS = number!=null ? formatter.format(number) : "";
			super.setText(numberS);
		}
	}
	
	/**
	 * questo metodo restituisce il numero inserito riformattando il testo del campo
	 * NB] se il risultato non soddisfa il parser viene restituito null
	 */
	public Number getNumber(){
		Number number = null;
		try{
			ParsePosition parsPos = new ParsePosition(0);
			
			// getText here is the overridden one, so '*' is already expanded to "000".
			number = formatter.parse(this.getText(), parsPos);
			
			// The whole text must be consumed. "12abc" stops at index 2 and yields null. Empty
			// text parses to null, format(null) throws, and the catch leaves null.
			if (parsPos.getIndex() != this.getText().length()) {
				number = null;
			} else {
				// A successful read rewrites the field in canonical format, so calling getNumber
				// changes what the user sees.
				this.setText(formatter.format(number));
			}
		}catch(Exception e){
		}
		return number;
	}
	
	/**
	 * restituisce il testo del campo sostituendo ogni '*' con "000"
	 */
	public String getText(){
		// Each '*' becomes "000": "5*" reads as "5000" and "1**" as "1000000".
		String text = super.getText();
		StringBuffer result = new StringBuffer();
		int i=-1; int j = text.indexOf('*');
		while (j>=0){
			result.append(text.substring(i+1,j)).append("000");
			i=j;
			j=text.indexOf('*',j+1);
		}
		result.append(text.substring(i+1,text.length()));
		return result.toString();
	}
	
	public void setDateNumber(Number number){
		// Unlike setNumber, this ignores the enabled state and passes null through for a null
		// number.
		String numberS = number!=null ? formatter.format(number) : null;
		super.setText(numberS);
	}

	public void setMinimumNumber(Number minimumNumber){
		this.minimumNumber = minimumNumber;
	}
	
	public Number getMinimumNumber(){
		return this.minimumNumber;
	}
	
	public void setMaximumNumber(Number maximumNumber){
		this.maximumNumber = maximumNumber;
	}
	public void setInvalidColor(Color invalidColor){
		this.invalidColor = invalidColor;
	}
	
	public void setAllowEmpty(boolean allowEmpty){
		this.allowEmpty = allowEmpty;
	}
	
	public void setAllowMinimumNumber(boolean allowMinimumNumber){
		this.allowMinimumNumber = allowMinimumNumber;
	}
	
	public void setAllowMaximumNumber(boolean allowMaximumNumber){
		this.allowMaximumNumber = allowMaximumNumber;
	}
	
	/**
	 * Checks run in order: empty, unparseable, maximum, minimum; the first failure wins. Bounds
	 * compare as doubles. With max 100 and allowMaximumNumber true, 100 passes and 100.5 fails;
	 * with it false, 100 fails too.
	 */
	public void check() throws ApplicationException{
		ApplicationException exception = null;
		// Called before isEmpty, and it may already have reformatted the text.
		Number number = getNumber();
		if (isEmpty()){
			if (!allowEmpty)
				exception = new ApplicationException(666908L, new Object[]{getName()});
		}else if (number == null){
			exception = new ApplicationException(666903L, new Object[]{getName()});
		}else if (maximumNumber != null && allowMaximumNumber && number.doubleValue() > maximumNumber.doubleValue()){
			exception = new ApplicationException(666904L, new Object[]{getName(), formatter.format(maximumNumber)});
		}else if (maximumNumber != null && !allowMaximumNumber && number.doubleValue() >= maximumNumber.doubleValue()){
			exception = new ApplicationException(666906L, new Object[]{getName(), formatter.format(maximumNumber)});
		}else if (minimumNumber != null && allowMinimumNumber && number.doubleValue() < minimumNumber.doubleValue()){
			exception = new ApplicationException(666905L, new Object[]{getName(), formatter.format(minimumNumber)});
		}else if (minimumNumber != null && !allowMinimumNumber && number.doubleValue() <= minimumNumber.doubleValue()){
			exception = new ApplicationException(666907L, new Object[]{getName(), formatter.format(minimumNumber)});
		}
		if (exception != null){
			// The original foreground is saved only on the switch to invalid, so repeated failures
			// do not overwrite it. An empty field is never recoloured.
			if (!invalid && !isEmpty()){
				invalid = true;
				color = this.getForeground();
				setForeground(invalidColor);
			}
			throw exception;
		}
		else if (invalid){
			invalid = false;
			setForeground(color);
		}
	}
	
	public void focusGained(FocusEvent e) {
	}

	/**
	 * Validation on focus loss only drives the colour; the error itself is dropped.
	 */
	public void focusLost(FocusEvent e) {
		try{
			check();
		}catch(ApplicationException ae){
		}
	}

}
