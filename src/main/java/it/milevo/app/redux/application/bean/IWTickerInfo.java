/*
 * Abstract base for ticker settings: background and foreground colour, a font whose style is
 * always plain, and an enabled flag. Each can be set from config strings or from typed values, and
 * subclasses supply the reference name.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;
import java.awt.Font;

public abstract class IWTickerInfo
{
  protected Color CBG;
  protected Color CFG;
  protected Font cFont;
  protected boolean enable;

  protected final int STYLE = Font.PLAIN;

  /**
   * Parses a decimal RGB int, e.g. "16711680" (0xFF0000) gives opaque red; null keeps the old
   * colour, and a non-number throws NumberFormatException.
   */
  public void setCBG( String cbg )
  {
    if ( cbg != null ) {
      CBG = new Color( Integer.parseInt( cbg ) );
    }
  }

  public void setCFG( String cfg )
  {
    if ( cfg != null ) {
      CFG = new Color( Integer.parseInt( cfg ) );
    }
  }

  public void setCBG( Color cbg )
  {
    if ( cbg != null ) {
      CBG = cbg;
    }
  }

  public void setCFG( Color cfg )
  {
    if ( cfg != null ) {
      CFG = cfg;
    }
  }

  public Color getCBG()
  {
    return CBG;
  }

  public Color getCFG()
  {
    return CFG;
  }

  public void setCFont( final String name, final String size )
  {
    // lo stile e' costante
    cFont = new Font( name, STYLE, Integer.parseInt( size ) );
  }

  public void setCFont( Font font )
  {
    cFont = font;
  }

  public Font getCFont()
  {
    return cFont;
  }

  public abstract String getReferenceName();

  public boolean isEnable()
  {
    return enable;
  }

  public void setEnable( boolean enable )
  {
    this.enable = enable;
  }

  /**
   * Only "true", in any letter case, yields true; null keeps the old value.
   */
  public void setEnable( String enable )
  {
    if ( enable != null ) {
      this.enable = new Boolean( enable ).booleanValue();
    }
  }

}
