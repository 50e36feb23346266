/*
 * Holds the settings of a clock display (position, date and hour formats and fonts, integer colors
 * and alpha values, digital sizes, analog appearance, flags and a time zone) and converts them to
 * and from one pipe-separated string. The String constructor tokenizes the text and hands it to
 * setArguments, which reads the values in a fixed order. If the text has too few tokens, or
 * parsing throws, a built-in default string is parsed instead. getParameters writes the values
 * back in that same order, so its output can be passed to the constructor to rebuild the
 * configuration.
 */
package it.milevo.app.redux.application.bean;

import java.util.StringTokenizer;

public class ClockConfiguration {

	
	/**
	 * Minimum token count: the 23 values read unconditionally by setArguments. The time zone is an
	 * optional 24th token and is not counted.
	 */
	private static final int numberOfArguments = 23;
	
	protected int 		positionX;
	protected int 		positionY;
    protected boolean 	viewData;
    protected String 	dateFormat;
    protected String 	dateFont;
    protected int 		fontSizeDate;
    protected String 	hourFormat;
    protected String 	amPmFormat;
    protected String 	hourFont;
    protected int 		fontSizeHour;
    protected int 		background;
    protected int 		foreground;
    protected int 		backAlpha;
    protected int 		digitalSizeX;
    protected int 		digitalSizeY;
    protected boolean 	borderActivated;
    protected String	timeZone;
    
    protected boolean 	digitalClock;
    protected int 		analogBackground;
    protected int 		analogForeground;
    protected int 		analogAlpha;
    protected int		analogDimension;
    protected boolean 	resizable;
    protected boolean 	fixedPosition;
	
	/**
	 * Leaves every field at its Java default (0, false or null). getTimeZone still reports
	 * Europe/Rome.
	 */
	public ClockConfiguration() {
	}
	
    /**
     * A null configuration is treated like the no-argument constructor: nothing is parsed and all
     * fields keep their defaults.
     */
    public ClockConfiguration( String configuration ) {
    	if( configuration != null ) {
	    	StringTokenizer tok = new StringTokenizer( configuration, "|" );
	    	// Short input is discarded whole, not merged. For example, "10|20|true" has 3 tokens,
	    	// fewer than 23, so no value from it is kept and the default string is parsed instead.
	    	if( tok.countTokens() < numberOfArguments ) {
	    		tok = new StringTokenizer( "0|0|true|dd/MM/yy|Verdana|10|HH mm ss|H24|Broadway|18|-16777216|-1|150|120|50|false|true|-16777216|-1|150|2|false|false|Europe/Rome", "|" );
	    	}
	    	// If a token fails to parse, for example "abc" in a numeric slot, the fields set
	    	// before the failure are overwritten because the default string supplies all 24
	    	// values. The configuration then matches the default exactly.
	    	try {
	    		setArguments( tok );
	    	}
	    	catch( Exception e ) {
	    		try {
	    			setArguments( new StringTokenizer( "0|0|true|dd/MM/yy|Verdana|10|HH mm ss|H24|Broadway|18|-16777216|-1|150|120|50|false|true|-16777216|-1|150|2|false|false|Europe/Rome", "|" ) );
	    		}
	    		catch (Exception e1) {
	    			e1.printStackTrace();
	    		}
	    		// The original failure is printed after the fallback attempt, so its stack trace
	    		// follows any trace from the fallback.
	    		e.printStackTrace();
	    	}
    	}
    }
	
    /**
     * Precondition: tok yields at least 23 tokens in the order getParameters writes them,
     * otherwise nextToken throws NoSuchElementException. Integer slots throw NumberFormatException
     * on non-numeric text. Boolean slots never throw: any text other than "true", in any case,
     * becomes false. Fields are assigned one by one, so a failure leaves the earlier fields
     * already changed.
     */
    public void setArguments( StringTokenizer tok ) throws Exception {
        
    	setPositionX( new Integer( tok.nextToken() ).intValue() );
    	setPositionY( new Integer( tok.nextToken() ).intValue() );
    	
        setViewData( new Boolean( tok.nextToken() ).booleanValue() );
        setDateFormat( tok.nextToken() );
        setDateFont( tok.nextToken() );
        setFontSizeDate( new Integer( tok.nextToken() ).intValue() );
        setHourFormat( tok.nextToken() );
        setAmPmFormat( tok.nextToken() );
        setHourFont( tok.nextToken() );
        setFontSizeHour( new Integer( tok.nextToken() ).intValue() );
        setBackground( new Integer( tok.nextToken() ).intValue() );
        setForeground( new Integer( tok.nextToken() ).intValue() );
        setBackAlpha( new Integer( tok.nextToken() ).intValue() );
        setDigitalSizeX( new Integer( tok.nextToken() ).intValue() );
        setDigitalSizeY( new Integer( tok.nextToken() ).intValue() );
        setBorderActivated( new Boolean( tok.nextToken() ).booleanValue() );
        
        setDigitalClock( new Boolean( tok.nextToken() ).booleanValue() );
        setAnalogBackground( new Integer( tok.nextToken() ).intValue() );
        setAnalogForeground( new Integer( tok.nextToken() ).intValue() );
        setAnalogAlpha( new Integer( tok.nextToken() ).intValue() );
        setAnalogDimension( new Integer( tok.nextToken() ).intValue() );
        setResizable( new Boolean( tok.nextToken() ).booleanValue() );
        setFixedPosition( new Boolean( tok.nextToken() ).booleanValue() );
        
        
        // The 24th token is optional. When it is absent, timeZone keeps its previous value. The
        // literal text "null", which getParameters emits for a null time zone, maps back to
        // Europe/Rome. Any tokens after the 24th are ignored.
        if( tok.hasMoreTokens() ) { 
        	String tmp = new String( tok.nextToken() );
        	if( tmp != null && !tmp.equals( "null" ) )
        		setTimeZone( tmp );
        	else
        		setTimeZone( "Europe/Rome" );
        }
        	
        	
    }

	public boolean isViewData() {
		return viewData;
	}

	public void setViewData(boolean viewData) {
		this.viewData = viewData;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getDateFont() {
		return dateFont;
	}

	public void setDateFont(String dateFont) {
		this.dateFont = dateFont;
	}

	public int getFontSizeDate() {
		return fontSizeDate;
	}

	public void setFontSizeDate(int fontSizeDate) {
		this.fontSizeDate = fontSizeDate;
	}

	public String getHourFormat() {
		return hourFormat;
	}

	public void setHourFormat(String hourFormat) {
		this.hourFormat = hourFormat;
	}

	public String getAmPmFormat() {
		return amPmFormat;
	}

	public void setAmPmFormat(String amPmFormat) {
		this.amPmFormat = amPmFormat;
	}

	public String getHourFont() {
		return hourFont;
	}
	

	public void setHourFont(String hourFont) {
		this.hourFont = hourFont;
	}

	public int getFontSizeHour() {
		return fontSizeHour;
	}

	public void setFontSizeHour(int fontSizeHour) {
		this.fontSizeHour = fontSizeHour;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public int getForeground() {
		return foreground;
	}

	public void setForeground(int foreground) {
		this.foreground = foreground;
	}

	public int getBackAlpha() {
		return backAlpha;
	}

	public void setBackAlpha(int backAlpha) {
		this.backAlpha = backAlpha;
	}
	
	public boolean getBorderActivated() {
		return this.borderActivated;
	}

	public void setBorderActivated(boolean borderActivated) {
		this.borderActivated = borderActivated;
	}

	/**
	 * Writes the 23 values plus the time zone, separated by "|", in the order setArguments reads
	 * them. It reads the timeZone field directly, so a time zone never read through getTimeZone
	 * appears as "null". For the round trip to line up, string values must be non-empty and must
	 * not contain "|": StringTokenizer skips empty tokens, which would shift every later value.
	 */
	public String getParameters() {
		StringBuffer sb = new StringBuffer();
		sb.append( this.positionX );
		sb.append( "|" );
		sb.append(this.positionY);
		sb.append( "|" );
		sb.append(this.viewData);
		sb.append( "|" );
		sb.append(this.dateFormat);
		sb.append( "|" );
		sb.append(this.dateFont);
		sb.append( "|" );
		sb.append(this.fontSizeDate);
		sb.append( "|" );
		sb.append(this.hourFormat);
		sb.append( "|" );
		sb.append(this.amPmFormat);
		sb.append( "|" );
		sb.append(this.hourFont);
		sb.append( "|" );
		sb.append(this.fontSizeHour);
		sb.append( "|" );
		sb.append(this.background);
		sb.append( "|" );
		sb.append(this.foreground);
		sb.append( "|" );
		sb.append(this.backAlpha);
		sb.append( "|" );
		sb.append(this.digitalSizeX);
		sb.append( "|" );
		sb.append(this.digitalSizeY);
		sb.append( "|" );
		sb.append(this.borderActivated);
		sb.append( "|" );
		sb.append(this.digitalClock);
		sb.append( "|" );
		sb.append(this.analogBackground);
		sb.append( "|" );
		sb.append(this.analogForeground);
		sb.append( "|" );
		sb.append(this.analogAlpha);
		sb.append( "|" );
		sb.append(this.analogDimension);
		sb.append( "|" );
		sb.append(this.resizable);
		sb.append( "|" );
		sb.append(this.fixedPosition );
		sb.append( "|" );
		sb.append(this.timeZone );
		
		return sb.toString();
	}

	public boolean isDigitalClock() {
		return digitalClock;
	}

	public void setDigitalClock(boolean digitalClock) {
		this.digitalClock = digitalClock;
	}

	public int getAnalogBackground() {
		return analogBackground;
	}

	public void setAnalogBackground(int analogBackground) {
		this.analogBackground = analogBackground;
	}

	public int getAnalogForeground() {
		return analogForeground;
	}

	public void setAnalogForeground(int analogForeground) {
		this.analogForeground = analogForeground;
	}

	public int getAnalogAlpha() {
		return analogAlpha;
	}

	public void setAnalogAlpha(int analogAlpha) {
		this.analogAlpha = analogAlpha;
	}

	public int getAnalogDimension() {
		return analogDimension;
	}

	public void setAnalogDimension(int analogDimension) {
		this.analogDimension = analogDimension;
	}
	

	public int getDigitalSizeX() {
		return digitalSizeX;
	}

	public void setDigitalSizeX(int digitalSizeX) {
		this.digitalSizeX = digitalSizeX;
	}

	public int getDigitalSizeY() {
		return digitalSizeY;
	}

	public void setDigitalSizeY(int digitalSizeY) {
		this.digitalSizeY = digitalSizeY;
	}

	public int getPositionX() {
		return positionX;
	}

	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public boolean isFixedPosition() {
		return fixedPosition;
	}

	public void setFixedPosition(boolean fixedPosition) {
		this.fixedPosition = fixedPosition;
	}

	/**
	 * Stores the default into the field on the first read of a null time zone, so a later
	 * getParameters emits Europe/Rome instead of "null".
	 */
	public String getTimeZone() {
		if( this.timeZone == null )
			this.timeZone = "Europe/Rome";
		return this.timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	
}
