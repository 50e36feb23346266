package it.milevo.app.redux.application.agents;

import it.milevo.util.IWException;

import java.util.Dictionary;

public class NewsAgent {
  /**
   * News calls use getIWDynamoProxy, not the charting proxy used for history requests.
   */
  static final String NEWSHOME_COMPONENT_PATH = "/it/milevo/app/redux/city/NewsHome";
  static final String GET_NEWS_CONTENT = "getNewsContent";
  static final String GET_NEWS_CONTENTS = "getNewsContents";
  static final String GET_NEWS_PROVIDERS = "getAllowedNewsProviders";
  static final String GET_SETTORI_MARKET_INSIGHT = "getSettoriMarketInsight";
  static final String GET_SEGMENTI_MARKET_INSIGHT = "getSegmentiMarketInsight";

  AgentsMap agentsMap = null;

  public NewsAgent(AgentsMap agentsMap){
    this.agentsMap = agentsMap;
  }

  /*
   * Restituisce il contenuto di una news
   */
  public String getNewsContent(String tableName)
      throws IWException {

    // A remote result that is not a String makes this cast throw ClassCastException. A null result
    // is returned as null.
    Object obj = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(NEWSHOME_COMPONENT_PATH,GET_NEWS_CONTENT, new Object[] {tableName});
    return (String)obj;
  }

  /*
  * Restituisce il contenuto di una array di news
  */
  public String[] getNewsContents(String[] tableNames)
      throws IWException {

    // tableNames is wrapped so the whole array travels as a single argument, not spread over
    // several.
    Object obj = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(NEWSHOME_COMPONENT_PATH,GET_NEWS_CONTENTS, new Object[] {tableNames});
    return (String[])obj;
  }

  /*
   * Restituisce tutti i providers di news dei quali l'utente ha diritto di vedere
   * le news
   */
  public Dictionary getNewsProviders()
      throws IWException {

    // No-argument remote methods get null as the argument list, not an empty array.
    Object obj = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(NEWSHOME_COMPONENT_PATH,GET_NEWS_PROVIDERS, null);
    return (Dictionary)obj;
  }


  /*
   * Restituisce i settori delle market insight
   */
  public String[] getSettoriMarketInsight()
      throws IWException {

    Object obj = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(NEWSHOME_COMPONENT_PATH,GET_SETTORI_MARKET_INSIGHT, null);
    return (String[])obj;
  }

  /*
   * Restituisce i segmenti delle market insight
   */
  public String[] getSegmentiMarketInsight()
      throws IWException {

    Object obj = agentsMap.getTelecomAgent().getIWDynamoProxy().callRemoteMethod(NEWSHOME_COMPONENT_PATH,GET_SEGMENTI_MARKET_INSIGHT, null);
    return (String[])obj;
  }



}
