/*
 * Compares a client's software signature text with the server's and reports compatibility as a
 * bracketed result string. mapSwSig parses signature text (a header line RDX0.0 followed by a
 * ClientVersion=<number> line) into a map. checkIt maps both signatures, splits each version into
 * four parts with getVersions and compares them part by part. checkItWithFilePath and
 * handleVersionCheck first load the server signature from a file and then call checkIt. A version
 * number packs four parts as groups of decimal digits; getVersions unpacks them and
 * getVersionStringRepresentation joins them with dots.
 */
package it.milevo.app.redux.util;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AppVersionCheckerImpl implements AppVersionChecker {

    /**
     * Shared instance handed out by getInstance; it is created on the first request and never
     * reset.
     */
    static AppVersionChecker instanceV;
    
    /**
     * The server's signature file, which the versionCheck page checks the clients against.
     */
    private String serverSwSigFilePath;

    public AppVersionCheckerImpl() {
      super();
    }

    /**
     * handleVersionCheck reads this path, so it must be set before that method runs; checkIt and
     * checkItWithFilePath take the server signature or its path as arguments instead.
     */
    public void setServerSwSigFilePath(String pServerSwSigFilePath) {
        serverSwSigFilePath = pServerSwSigFilePath;
    }

    /**
     * The versionCheck.jhtml page: the client's signature (parameter swSig) checked against the
     * server's, then both versions, e.g. "[RESULT:OK]...[CLIENT_VERSION:1.1.0.0][SERVER_VERSION:1.1.0.0]".
     */
    public void handleVersionCheck(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws IOException {
        // A missing swSig parameter gives null, which checkIt turns into the "Application
        // signature is null" error.
        String clientSwSig = pRequest.getParameter("swSig");
        // The whole server file is read on every request and decoded as ISO-8859-1. An I/O failure
        // here propagates as IOException instead of becoming a [RESULT:ERROR] string.
        String serverSwSig = new String(Files.readAllBytes(Paths.get(serverSwSigFilePath)), "ISO-8859-1");
        String result = checkIt(serverSwSig, clientSwSig, pRequest.getParameter("language"), pRequest.getRemoteHost(),
                pRequest.getParameter("clientType"), null);
        pResponse.setContentType("text/plain");
        // Both versions are appended even when the check failed; versionOf yields an empty string
        // for a signature it cannot parse.
        pResponse.getWriter().write(result + "[CLIENT_VERSION:" + versionOf(clientSwSig) + "][SERVER_VERSION:"
                + versionOf(serverSwSig) + "]");
    }

    private String versionOf(String pSwSig) {
        try {
            Map swSig = mapSwSig(pSwSig);
            Long version = swSig == null ? null : (Long) swSig.get("ClientVersion");
            return version == null ? "" : getVersionStringRepresentation(version.longValue());
        } catch (IWException e) {
            return "";
        }
    }
    
    public String checkItWithFilePath(String pServerSwSigFilePath,
                                         String pClientSwSigContent,
                                         String pLang,
                                         String pHost,
                                         String pComment,
                                         Map pOthers) {
        FileInputStream fis = null;
        try {
            // Only what one read call returns is used, at most 2048 bytes, decoded with the
            // platform default charset.
            fis = new FileInputStream(pServerSwSigFilePath);
            byte[] bs = new byte[2048];
            int l = fis.read(bs);
            String serverSwSig = new String(bs, 0, l);
            return this.checkIt(serverSwSig, pClientSwSigContent, pLang, pHost, pComment, pOthers);
        }
        catch (FileNotFoundException e) {
            LoggingService.getDefaultLogger().logError(this, e);
            // A missing file gives error text ending "- 1" and any other I/O failure gives "- 2";
            // both are logged first.
            return "[RESULT:ERROR]" +
                   "[ERR_CODE:-1]" +
                   "[ERR_TEXT:Invalid server sig file - 1]";
        }
        catch (IOException e) {
            LoggingService.getDefaultLogger().logError(this, e);
            return "[RESULT:ERROR]" +
                   "[ERR_CODE:-1]" +
                   "[ERR_TEXT:Invalid server sig file - 2]";
        } finally {
            // The close runs on every path. A failure to close is only logged as a warning and
            // never changes the returned result.
            try {
                if(fis != null) {
                    fis.close();
                }
            } catch(IOException ex2) {
                LoggingService.getDefaultLogger().logWarning(this, ex2);
            }
        } 
    }
    
            
    /**
     * The result is one of ERROR (a signature is unusable), NOK (incompatible), WOK or OK. The
     * parts are compared in the order generation, major, minor, minor-minor, and the first
     * difference decides.
     */
    public String checkIt(String pServerSwSig,
                                         String pClientSwSig,
                                         String pLang,
                                         String pHost,
                                         String pComment,
                                         Map pOthers) {
        Map clientSwSigMap;
        
        // The client signature is checked before the server's, so when both are bad only the
        // client error is reported.
        if(pClientSwSig == null) {
            return "[RESULT:ERROR]" +
                   "[ERR_CODE:-1]" +
                   "[ERR_TEXT:Application signature is null]";
        }
        
        try {
            // mapSwSig returns null only for null input; throwing here routes that case into the
            // same error as a bad header.
            clientSwSigMap = mapSwSig(pClientSwSig);
            if(clientSwSigMap == null) {
                throw new IWException("");
            }
        }
        catch (IWException e) {
            return "[RESULT:ERROR]" +
                   "[ERR_CODE:-1]" +
                   "[ERR_TEXT:Invalid client application signature - 1]";
        }
        
        Map serverSwSigMap;
        try {
            serverSwSigMap = mapSwSig(pServerSwSig);
            if(serverSwSigMap == null) {
                throw new IWException("");
            }
        }
        catch (IWException e) {
            return "[RESULT:ERROR]" +
                   "[ERR_CODE:-1]" +
                   "[ERR_TEXT:Invalid server application signature - 1]";
        }
        
        // The map has this entry only if a ClientVersion= line was present. A signature with only
        // the header line has none and fails here with "- 2".
        long[] clientVersions = (long[])clientSwSigMap.get("ClientVersions");

        if(clientVersions == null || clientVersions.length != 4) {
            return "[RESULT:ERROR]" +
                   "[ERR_CODE:-1]" +
                   "[ERR_TEXT:Invalid client application signature - 2]";
        }
        
        long[] serverVersions = (long[])serverSwSigMap.get("ClientVersions");

        if(serverVersions == null || serverVersions.length != 4) {
            return "[RESULT:ERROR]" +
                   "[ERR_CODE:-1]" +
                   "[ERR_TEXT:Invalid server application signature - 2]";
        }

        // Generation and major must match exactly. A generation mismatch shares ERR_CODE -1 with
        // the error cases, so only the RESULT value tells them apart.
        if(clientVersions[0] != serverVersions[0]) {
            return "[RESULT:NOK]" +
                   "[ERR_CODE:-1]" +
                   "[ERR_TEXT: Client is not compatible - Generation]";
        }
        
        if(clientVersions[1] != serverVersions[1]) {
            return "[RESULT:NOK]" +
                   "[ERR_CODE:-2]" +
                   "[ERR_TEXT: Client is not compatible - Major]";
        }
 
        if(clientVersions[2] < serverVersions[2]) {
            return "[RESULT:WOK]" +
                   "[ERR_CODE:-3]" +
                   "[ERR_TEXT: Client is compatible but not up to date - Minor]";
        }
 
        if(clientVersions[2] > serverVersions[2]) {
            return "[RESULT:NOK]" +
                   "[ERR_CODE:-4]" +
                   "[ERR_TEXT: Client is ahead and not compatible  - Minor]";
        }
 
        if(clientVersions[3] != serverVersions[3]) {
            return "[RESULT:OK]" +
                   "[ERR_CODE:-5]" +
                   "[ERR_TEXT: Client is compatible but not up to date - Minor minor]";
        }
        
        return "[RESULT:OK]" +
               "[ERR_CODE:0]" +
               "[ERR_TEXT: Client is compatible]";
    }
    
    
    /**
     * Fills the keys SwSigVersion, ClientVersion (a Long) and ClientVersions (a long[4]). Lines
     * are trimmed, blank lines are skipped and unrelated lines are ignored. Empty or blank-only
     * text returns an empty map, not null.
     */
    public Map mapSwSig(String pSwSig) throws IWException {
        if(pSwSig == null) {
            return null;
        }
        BufferedReader r = new BufferedReader(new StringReader(pSwSig));
        String dummy;
        String swSigFileVersion = null;
        Map result = new HashMap();
        try {
            while((dummy =  r.readLine()) != null) {
                dummy = dummy.trim();
                if(dummy.length() > 0) {
                    // The first non-blank line must be exactly RDX0.0; any other header throws
                    // IWException before any version is read.
                    if(swSigFileVersion == null) {
                        if(!dummy.equals("RDX0.0")) {
                            String msg = "Unknown version [" + dummy + "]";
                            LoggingService.getDefaultLogger().logWarning(this, msg);
                            throw new IWException(msg);
                        }
                        swSigFileVersion = dummy;
                        result.put("SwSigVersion", swSigFileVersion);
                    }
                    
                    // Several ClientVersion= lines may appear; each one overwrites the previous
                    // values, so the last one wins.
                    if(dummy.startsWith("ClientVersion=")) {
                        try {
                            long version = this.getVersionNumber(dummy.substring("ClientVersion=".length()).trim());
                            long[] versions = this.getVersions(version);
                            result.put("ClientVersion", new Long(version));
                            result.put("ClientVersions", versions);
                        }
                        catch (NumberFormatException e) {
                            String msg = "Bad version number [" + dummy + "]";
                            LoggingService.getDefaultLogger().logWarning(this, msg);
                            throw new IWException(msg);
                        }
                    }
                }
            }
        }
        catch (IOException e1) {
            LoggingService.getDefaultLogger().logError(this, e1);
        }
        return result;
    }
    
    /**
     * Get the %long[]% representing a version number.
     * 
     * @param pVersion the version number
     * @return the %long[]% representing the version number
     */
    public long[] getVersions(String pVersion) {
      // Parses the text first and then splits it, so a non-numeric string throws
      // NumberFormatException.
      return this.getVersions(this.getVersionNumber(pVersion));
    }
    
    
    /**
     * Get the %long[]% representing a version number.
     * 
     * @param pVersion the version number
     * @return the %long[]% representing the version number
     */
    public long[] getVersions(long pVersion) {
      // Splits into decimal digit groups from the right: the last four digits are minor-minor, the
      // next four minor, the next four major, and the rest generation. For example, 1000100020003
      // gives {1, 1, 2, 3}. A part wider than four digits would spill into the next group.
      return new long[] {
                         pVersion / 1000000000000L,
                         pVersion / 100000000L % 10000L,
                         pVersion / 10000L % 10000L,
                         pVersion % 10000L
                        };
    }
    
   
    /**
     * Get the version number represented by a version string.
     * 
     * @param pVersion the version as %String%
     * @return the version number
     */
    public long getVersionNumber(String pVersion) throws NumberFormatException {
        // Null raises NumberFormatException like any unparsable text. Surrounding blanks are
        // trimmed before parsing.
        if(pVersion == null) {
            throw new NumberFormatException("Invalid number [null]");
        }
        return Long.parseLong(pVersion.trim());
    }
    
    
    /**
     * Get the version as a string.
     * 
     * @param pVersion the version as string
     * @return the version as string representation
     */
    public String getVersionStringRepresentation(String pVersion) {
        return this.getVersionStringRepresentation(this.getVersionNumber(pVersion));
    }
    
    
    /**
     * Get the version as a string.
     * 
     * @param pVersion the version number
     * @return the version as string representation
     */
    public String getVersionStringRepresentation(long pVersion) {
        long[] versions = this.getVersions(pVersion);
        String versionVar = "";
        for (int i = 0; i < versions.length; i++) {
            versionVar += versions[i] + ((i == versions.length-1) ? "" : ".");
        }
        return versionVar;
    }


    
    
    
    /**
     * Get an instance of this service.
     * 
     * @return an instance of this service.
     */
    public static AppVersionChecker getInstance() {
      // The instance is created lazily on the first call, and later calls return the same object.
      // Its server file path is left unset.
      if (AppVersionCheckerImpl.instanceV == null) {
        AppVersionCheckerImpl.instanceV = new AppVersionCheckerImpl();
      }
      return AppVersionCheckerImpl.instanceV;
    }
    
    
    
    public static void main(String[] args) throws Exception {
        long version = 1234567890123L;
        version = 7000100010001L;
        long[] versions = new long[] {
                        version / 1000000000000L,
                        version / 100000000L % 10000L,
                        version / 10000L % 10000L,
                        version % 10000L
                       };
        System.out.println(DataTools.arrayToString(versions));
    
        
        String fPath = "D:\\shared\\projects\\misc_projs_prod\\REDUX\\resources\\it\\imiweb\\app\\redux\\application\\resources\\SwSig.txt";
        String fPath2 = "D:\\temp\\SwSig.txt";
        FileInputStream fis = new FileInputStream(fPath);
        new FileInputStream(fPath2);
        
        byte[] bs = new byte[2048];
        int l = fis.read(bs);
        String s = new String(bs, 0, l);
        
        System.out.println("==>" + (new AppVersionCheckerImpl()).checkItWithFilePath(fPath2, s, null, null, null, null));
        
        String dummy = "/appl/iwdata/htdocs/internal/redux/dummy.jhtml";
        int ll = dummy.lastIndexOf('/');
        System.out.println(dummy.substring(0, ll + 1) + "SwSig.txt");
        
        System.out.println(new AppVersionCheckerImpl().getVersionStringRepresentation("" + version));


        File file = new File("d://temp//boh123//baubau/ciao2.txt");        
        System.out.println(file.getParent());        
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(new byte[126]);
        fos.close();
        
    }


}
