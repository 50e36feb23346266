/*
 * Carries start-up settings: desk paths, preferred chart names and parameters, chart templates,
 * alarm lists, a master alarm table, a default template name, clock data and a listener slot for
 * personal alarm changes. It is filled all at once by the long constructor or field by field
 * through setters, and read back through getters. Arrays and the table are held by reference and
 * never copied, so a caller that changes a returned array changes this object's state.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.util.WriteAndDeleteI;

import java.util.Hashtable;

/**
 * Descrizione: Classe di supporto per la creazione di un bean di inizializzazione
 */
public class InitializationInfo
{
//---------------------------------------------------------------------------
// Variabili della classe
//---------------------------------------------------------------------------
  protected String[] lastDesksPaths;
  /**
   * Names and parameters are separate arrays; nothing here checks that a names array and its
   * parameter array have the same length.
   */
  protected String[] preferedDesksPaths;
  protected String[] preferedChartsNames;
  protected String[] preferedChartsParam;
  protected String[] preferedIWChartsNames;
  protected String[] preferedIWChartsParam;
  protected String[] templatesIWChartsNames;
  protected String[] templatesIWChartsParam;
  protected String[] allarmsInfo;
  protected String[] personalAllarmsInfo;
  /**
   * Reached through getMasterAllarmsInfo and setMasterAllarmsInfo.
   */
  protected Hashtable<String, String> masterAlarmsInfo;
  protected String defaultTemplate;
  protected String clockInfo;
  /**
   * Neither constructor sets it, so it is null until setAdviseWhenPersonalAllarmsChange runs; this
   * class only stores it, and setPersonalAllarmsInfo does not call it.
   */
  protected WriteAndDeleteI adviseWhenPersonalAllarmsChange;

//---------------------------------------------------------------------------
// Metodi public
//---------------------------------------------------------------------------
  public InitializationInfo()
  {
  }

  /**
   * The parameter order differs from the field order: defTemplate comes before allarms, and many
   * String[] parameters sit side by side, so swapping two of them compiles without error. The
   * listener field is not a parameter and stays null.
   */
  public InitializationInfo( final String[] deskPaths,
                             final String[] prefDesksPaths,
                             final String[] chartsName,
                             final String[] chartsParam,
                             final String[] iwChartsName,
                             final String[] iwChartsParam,
                             final String[] templIwChartsName,
                             final String[] templIwChartsParam,
                             final String defTemplate,
                             final String[] allarms,
                             final String[] personalAllarmsInfo,
                             final Hashtable<String, String> masterAlarmsInfo,
                             final String clockInfo )
  {
    lastDesksPaths        = deskPaths;
    preferedDesksPaths    = prefDesksPaths;
    preferedChartsNames   = chartsName;
    preferedChartsParam   = chartsParam;
    preferedIWChartsNames = iwChartsName;
    preferedIWChartsParam = iwChartsParam;
    templatesIWChartsNames = templIwChartsName;
    templatesIWChartsParam = templIwChartsParam;
    // Assigned directly, without the blank check in setDefaultTemplate, so the constructor can
    // store null or an all-space name.
    defaultTemplate       = defTemplate;
    allarmsInfo           = allarms;
    this.personalAllarmsInfo = personalAllarmsInfo;
    this.masterAlarmsInfo     = masterAlarmsInfo;
    this.clockInfo        = clockInfo;
  }


  public void setLastDesksPaths( String[] lastDesksPaths )
  {
    this.lastDesksPaths = lastDesksPaths;
  }

  public String[] getLastDesksPaths()
  {
    return lastDesksPaths;
  }

  public void setPreferedDesksPaths( String[] preferedDesksPaths )
  {
    this.preferedDesksPaths = preferedDesksPaths;
  }

  public String[] getPreferedDesksPaths()
  {
    return preferedDesksPaths;
  }

  public void setPreferedChartsNames( String[] preferedChartsNames )
  {
    this.preferedChartsNames = preferedChartsNames;
  }

  public String[] getPreferedChartsNames()
  {
    return preferedChartsNames;
  }

  public void setPreferedChartsParam( String[] preferedChartsParam )
  {
    this.preferedChartsParam = preferedChartsParam;
  }

  public String[] getPreferedChartsParam()
  {
    return preferedChartsParam;
  }

  public void setPreferedIWChartsNames( String[] preferedIWChartsNames )
  {
    this.preferedIWChartsNames = preferedIWChartsNames;
  }

  public String[] getPreferedIWChartsNames()
  {
    return preferedIWChartsNames;
  }

  public void setPreferedIWChartsParam( String[] preferedIWChartsParam )
  {
    this.preferedIWChartsParam = preferedIWChartsParam;
  }

  public String[] getPreferedIWChartsParam()
  {
    return preferedIWChartsParam;
  }
  public void setTemplatesIWChartsParam( String[] templatesIWChartsParam )
  {
    this.templatesIWChartsParam = templatesIWChartsParam;
  }

  public String[] getTemplatesIWChartsParam()
  {
    return templatesIWChartsParam;
  }

  public void setTemplatesIWChartsNames( String[] templatesIWChartsNames )
  {
    this.templatesIWChartsNames = templatesIWChartsNames;
  }

  public String[] getTemplatesIWChartsNames()
  {
    return templatesIWChartsNames;
  }

/**
 * Ignores null or whitespace-only input, so this setter can't clear a default once set:
 * setDefaultTemplate("  ") after setDefaultTemplate("base") leaves "base".
 */
public void setDefaultTemplate( final String defTemplate )
{
    if (defTemplate == null || defTemplate.trim().length() == 0) return;
    defaultTemplate = defTemplate;
}

  public String getDefaultTemplate()
  {
    return defaultTemplate;
  }

  public void setAllarmsInfo( String[] allarmsInfo )
  {
    this.allarmsInfo = allarmsInfo;
  }

  public String[] getAllarmsInfo()
  {
    return allarmsInfo;
  }

  public String[] getPersonalAllarmsInfo()
  {
    return personalAllarmsInfo;
  }

  /**
   * Replaces the array reference only; the stored listener is not notified.
   */
  public void setPersonalAllarmsInfo( String[] personalAllarmsInfo )
  {
    this.personalAllarmsInfo = personalAllarmsInfo;
  }

  public String getClockInfo()
  {
    return clockInfo;
  }

  public void setClockInfo( String clockInfo )
  {
    this.clockInfo = clockInfo;
  }

  public WriteAndDeleteI getAdviseWhenPersonalAllarmsChange()
  {
    return adviseWhenPersonalAllarmsChange;
  }

  public void setAdviseWhenPersonalAllarmsChange( final WriteAndDeleteI adviseWhenPersonalAllarmsChange )
  {
    this.adviseWhenPersonalAllarmsChange = adviseWhenPersonalAllarmsChange;
  }

  /**
   * Returns the stored table itself, which is null after the no-argument constructor until it is
   * set.
   */
  public Hashtable<String, String> getMasterAllarmsInfo()
  {
    return masterAlarmsInfo;
  }

  public void setMasterAllarmsInfo( final Hashtable<String, String> masterAlarmsInfo )
  {
    this.masterAlarmsInfo = masterAlarmsInfo;
  }
}
