package it.milevo.app.redux.util;

import it.milevo.util.IWException;

import java.util.Map;

/**
 * Checks a client software signature against the server's, and converts packed version numbers
 * into four parts or dotted text.
 */
public interface AppVersionChecker {
    
    /**
     * Same check as checkIt, but the server signature text is first read from the file at the
     * given path.
     */
    public String checkItWithFilePath(String pServerSwSigFilePath,
                                         String pClientSwSigContent,
                                         String pLang,
                                         String pHost,
                                         String pComment,
                                         Map pOthers);
            
    /**
     * Both signatures are passed as text and parsed with mapSwSig before their versions are
     * compared.
     */
    public String checkIt(String pServerSwSigMap,
                                         String pClientSwSigContent,
                                         String pLang,
                                         String pHost,
                                         String pComment,
                                         Map pOthers);
    
    
    /**
   * Map a swSig file
   * 
   * @param pSwSig the swSig file content
   * @return a %Map% for the swSig file. Returns null if %pSwSig% is null.
   */
  public Map mapSwSig(String pSwSig) throws IWException;

  /**
   * Get the %long[]% representing a version number.
   * 
   * @param pVersion the version number
   * @return the %long[]% representing the version number
   */
  public long[] getVersions(long pVersion);

  /**
   * Get the %long[]% representing a version number.
   * 
   * @param pVersion the version number as %String%
   * @return the %long[]% representing the version number
   */
  public long[] getVersions(String pVersion);

  /**
   * Get the version number represented by a version string.
   * 
   * @param pVersion the version as %String%
   * @return the version number
   */
  public long getVersionNumber(String pVersion) throws NumberFormatException;
  
  /**
   * Get the version as a string.
   * 
   * @param pVersion the version as string
   * @return the version as string representation
   */
  public String getVersionStringRepresentation(String pVersion);
  
  /**
   * Get the version as a string.
   * 
   * @param pVersion the version number
   * @return the version as string representation
   */
  public String getVersionStringRepresentation(long pVersion);

}
