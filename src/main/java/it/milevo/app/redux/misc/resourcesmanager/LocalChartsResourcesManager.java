/*
 * Serves chart definitions and templates as resources from a single XML file, which is loaded into
 * an IWChartInfo when the manager is built. Resource paths name a section (IWCHARTS, IWTEMPLATES
 * or DEFAULTS) and an entry; getPathElements turns a path into tokens that list, get, save and
 * remove dispatch on. Charts and templates are each kept as two parallel arrays, names and
 * serialized parameter strings, where index i of one belongs to index i of the other, so every
 * change must replace both together. With autoflush on, each successful change rewrites the whole
 * file; otherwise changes stay in memory until flush or setAutoflush(true).
 */
package it.milevo.app.redux.misc.resourcesmanager;

import it.milevo.app.redux.misc.ObjectToStringConverter;
import it.milevo.app.redux.table.tableformat.IWChartInfo;
import it.milevo.app.redux.table.tableformat.XMLIWChartInfoParser;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.resourcesmanager.Resource;
import it.milevo.util.resourcesmanager.ResourcesManager;

import java.io.File;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

public class LocalChartsResourcesManager implements ResourcesManager {

    XMLIWChartInfoParser xmlCP;
    /**
     * The whole store in memory; every read and write goes through it, and the constructor makes
     * sure its four name and param arrays are non-null.
     */
    IWChartInfo chartInfo;
    String chartsDbPath;
    /**
     * When true, save and remove write chartInfo to chartsDbPath right after changing it.
     */
    boolean autoflush = true;
    /**
     * Parent directory of chartsDbPath, computed once by checkRealPath.
     */
    File chartsDbPathFile;
    
    public LocalChartsResourcesManager(String chartsDbPath) throws IWException {
        this(chartsDbPath, true);
    }
    
    public LocalChartsResourcesManager(String chartsDbPath, boolean autoflush) throws IWException {
        this.autoflush = autoflush;
        this.chartsDbPath = chartsDbPath;
        xmlCP = new XMLIWChartInfoParser();
        try
        {            
            // A parse failure is tolerated only when the file does not exist yet, so a fresh
            // manager starts with an empty IWChartInfo and creates the file on its first write; a
            // parse failure on an existing file is rethrown.
            try {
                chartInfo = XMLIWChartInfoParser.parseIWChartInfo(chartsDbPath);
            } catch (SAXException e)  {
                if (new File(chartsDbPath).exists()) {
                    throw e;
                }
            }
                
            if (chartInfo == null) {
                chartInfo = new IWChartInfo();
            }

            /** protezione per il null */
            String[] dummy = new String[0];
            // Null arrays are replaced by an empty one so list, save and remove can take lengths
            // and loop without null checks.
            if (chartInfo.getPreferedIWChartsNames() == null) {
                chartInfo.setPreferedIWChartsNames(dummy);
            }
            if (chartInfo.getPreferedIWChartsParam() == null) {
                chartInfo.setPreferedIWChartsParam(dummy);
            }
            if (chartInfo.getTemplatesIWChartsNames() == null) {
                chartInfo.setTemplatesIWChartsNames(dummy);
            }
            if (chartInfo.getTemplatesIWChartsParam() == null) {
                chartInfo.setTemplatesIWChartsParam(dummy);
            }
            
        }
        catch (Exception e) {
        	// Any failure above, including the rethrown SAXException, reaches the caller as an
        	// IWException with code 111000 that carries the cause.
        	LoggingService.getDefaultLogger().logDebug(this, e);
            throw new IWException("Errore nel caricamento dei grafici da disco.", 111000, e);
        }        
    }
    
    

    /**
     * Estrae gli elementi del path all'interno del FS (contenente eventualmente degli spazi) facendone il token
     * @param resourcePath il path delle risoruce
     * @return array di elementi nel path
     */    
    private String[] getPathElements(String resourcePath) {
        // Returns null for null or blank input; otherwise the trimmed path is used from here on.
        if (resourcePath == null || (resourcePath = resourcePath.trim()).length() == 0) {
            return null;
        }
        // Backslashes become slashes so Windows-style paths split the same way.
        resourcePath = resourcePath.replace('\\', '/');
        // A relative path gets a fixed first segment, so callers can pass "IWCHARTS/name": it
        // becomes /IWCHARTINFO/IWCHARTS/name and splits into {IWCHARTINFO, IWCHARTS, name}. An
        // absolute path keeps its own first segment, which is never examined; the section is
        // always elements[1].
        if (resourcePath.charAt(0) != '/')
            resourcePath = "/IWCHARTINFO/" + resourcePath;

        // Consecutive slashes produce no empty tokens, so IWCHARTS//name splits like
        // IWCHARTS/name.
        StringTokenizer tokenizer = new StringTokenizer(resourcePath, "/", false);
        String[] elements = new String[tokenizer.countTokens()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = tokenizer.nextToken();
        }
        return elements;
    }
    
    /**
     * Implementazione di list su FS
     */    
    @Override
    public String[] list(String resourcePath) {
        if (resourcePath == null) return null;
        
        /** intercetta solo i path resoluti IWCHARTS, IWTEMPLATES o DEFAULTS */
        String[] elements = getPathElements(resourcePath);
        // Only a section (two elements) or a section plus an entry (three elements) is accepted;
        // anything else gives null.
        if (elements.length < 2 || elements.length > 3)
            return null;
                        
        if (elements[1] == null) return null;
        if (elements.length == 3 && elements[2] == null) return null;
        
        // Section names match case-insensitively, entry names exactly.
        if (elements[1].equalsIgnoreCase("IWCHARTS")) {
            if (elements.length == 2)
                /** restituisce tutti gli iwcharts definiti nel xml */
                return chartInfo.getPreferedIWChartsNames();
            else {
                // With an entry, the result is a one-element array if that name exists; otherwise
                // the method falls through to null.
                String[] names = chartInfo.getPreferedIWChartsNames();
                for (int i = 0; i < names.length; i++) {
                    if (names[i] != null && names[i].equals(elements[2])) {
                        return new String[] {names[i]}; 
                    }
                }
            }
        }
        else if (elements[1].equalsIgnoreCase("IWTEMPLATES")) {
            if (elements.length == 2)
                /** restituisce tutti gli iwtemplates definiti nel xml */
                return chartInfo.getTemplatesIWChartsNames();
            else {
                String[] names = chartInfo.getTemplatesIWChartsNames();
                for (int i = 0; i < names.length; i++) {
                    if (names[i] != null && names[i].equals(elements[2])) {
                        return new String[] {names[i]}; 
                    }
                }
            }
        }
        else if (elements[1].equalsIgnoreCase("DEFAULTS")) {
        	// DEFAULTS holds at most the single entry IWDEFAULTTEMPLATE, listed only when a
        	// default template is set; a third path element is ignored here.
        	if (chartInfo.getDefaultTemplate() != null)
        		return new String[] {"IWDEFAULTTEMPLATE"};
        }
        return null;
    }
    
    /**
     * Folders are not supported because the sections are fixed, so both directory calls always
     * throw.
     */
    public boolean makeDir(String resourceFolderPath) throws IWException {
    	throw new IWException("Non applicabile!", 111000);
    }

    public boolean removeDir(String resourceFolderPath) throws IWException {
    	throw new IWException("Non applicabile!", 111000);
    }

    /**
     * Builds an in-memory Resource with no content; this method writes nothing.
     */
    public Resource createNew(String resourcePath) throws IWException {
        return new Resource(this, resourcePath, null, true, true, 0, 0);
    }

    /**
     * Implementazione di remove su FS
     */    
    public boolean remove(String resourcePath) throws IWException {
        /** intercetta solo i path resoluti IWCHARTS, IWTEMPLATES o DEFAULTS */
        String[] elements = getPathElements(resourcePath);
        // Unlike save and get, remove reports a malformed path by returning false instead of
        // throwing.
        if (elements == null || elements.length != 3 ||
            elements[1] == null || elements[2] == null) {
            internalLogError("Path non valido: " + resourcePath);
            return false;
        }
        if (elements[1].equalsIgnoreCase("IWCHARTS")){
            String[] names = chartInfo.getPreferedIWChartsNames();
            String[] params = chartInfo.getPreferedIWChartsParam();
            if (names == null || names.length == 0) {
                internalLogError("Niente da cancellare!");
                return false;
            }
            // The new arrays are one shorter, and each entry that is kept moves down by the number
            // deleted so far. Removing b from {a, b, c}: a goes to index 0, b is skipped, c goes
            // to index 1, giving {a, c}.
            String[] newNames = new String[names.length - 1];
            String[] newParams = new String[params.length - 1];
            int deleted = 0;
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && names[i].equals(elements[2])) {
                    deleted ++;
                    continue;
                }
                else if (i - deleted < newNames.length) {
                    newNames[i - deleted] = names[i];
                    newParams[i - deleted] = params[i];
                }
            }
            if (deleted == 0){
                internalLogError("Risorsa non trovata: " + resourcePath);
                return false;
            }
            // Names and params are replaced together to keep the two arrays aligned.
            chartInfo.setPreferedIWChartsNames(newNames);
            chartInfo.setPreferedIWChartsParam(newParams);
            if (autoflush) {
                XMLIWChartInfoParser.writeIWChartInfo(chartsDbPath, chartInfo);
            }
            return true;
        }
        else if (elements[1].equalsIgnoreCase("IWTEMPLATES")){
            String[] names = chartInfo.getTemplatesIWChartsNames();
            String[] params = chartInfo.getTemplatesIWChartsParam();
            if (names == null || names.length == 0) {
                internalLogError("Niente da cancellare!");
                return false;
            }            
            // Same shift-down removal as for IWCHARTS, applied to the template arrays.
            String[] newNames = new String[names.length - 1];
            String[] newParams = new String[params.length - 1];
            int deleted = 0;
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && names[i].equals(elements[2])) {
                    deleted ++;
                    continue;
                }
                else if (i - deleted < newNames.length) {
                    newNames[i - deleted] = names[i];
                    newParams[i - deleted] = params[i];
                }
            }
            if (deleted == 0){
                internalLogError("Risorsa non trovata: " + resourcePath);
                return false;
            }
            chartInfo.setTemplatesIWChartsNames(newNames);
            chartInfo.setTemplatesIWChartsParam(newParams);
            if (autoflush) {
                XMLIWChartInfoParser.writeIWChartInfo(chartsDbPath, chartInfo);
            }
            return true;
        }
        else if (elements[1].equalsIgnoreCase("DEFAULTS")) {
        	// Removing the default template just clears it; any other DEFAULTS entry is refused
        	// below.
        	if (elements[2].equals("IWDEFAULTTEMPLATE")) {
        		chartInfo.setDefaultTemplate(null);
                if (autoflush) {
                    XMLIWChartInfoParser.writeIWChartInfo(chartsDbPath, chartInfo);
                }
                return true;
        	}
        }
        // An unknown section or DEFAULTS entry is refused with code 113540, logged and thrown.
        IWException iwe = new IWException("Accesso negato: " + resourcePath, 113540);
    	internalLogError(iwe.getMessage());
    	throw iwe;
    }
    
    /**
     * Creates the directory that will hold the XML file so the write after a save can succeed; a
     * failure is only logged as a warning.
     */
    private void checkRealPath() {
        try {
            if (chartsDbPathFile == null) {
                // The parent is resolved once and kept in chartsDbPathFile. For a bare file name
                // File.getParentFile returns null, and the resulting exception is caught below, so
                // the lookup is tried again on the next save.
                chartsDbPathFile = new File(chartsDbPath).getParentFile();
            }
            if (!chartsDbPathFile.exists()) {
                chartsDbPathFile.mkdirs();
            }
        }
        catch (Exception e) {
        	LoggingService.getDefaultLogger().logWarning(this, "Creazione cartella [" + chartsDbPath + "] non riuscita!");
        }
    }

    /**
     * Implementazione di save su FS
     */    
    public boolean save(String resourcePath, Resource resource) throws IWException {
        // Runs before path validation, so even a rejected save may create the directory.
        checkRealPath();
        /** intercetta solo i path resoluti IWCHARTS, IWTEMPLATES o DEFAULTS */
        String[] elements = getPathElements(resourcePath);
        if (elements == null || elements.length != 3 ||
            elements[1] == null || elements[2] == null) {
            IWException iwe = new IWException("Path non valido: " + resourcePath, 111000);
            internalLogError(iwe.getMessage());
            throw iwe;
        }
        
        if (elements[1].equalsIgnoreCase("IWCHARTS")) {
            String[] names = chartInfo.getPreferedIWChartsNames();
            String[] newNames = names;
            String[] params = chartInfo.getPreferedIWChartsParam();
            String[] newParams = params;
            // With no stored names, both arrays start empty, so the first save appends at index 0.
            if (names == null) {
                names = newNames = params = newParams = new String[0];
            }
            // Finds the existing slot for this name; if there is one, the content at that index is
            // overwritten in place.
            int resIndex = -1;
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && names[i].equals(elements[2])) {
                    resIndex = i;
                    break;
                }
            }
            // When the name is not found, both arrays grow by one and the entry is appended;
            // saving c into {a, b} gives resIndex 2 and {a, b, c}.
            if (resIndex < 0) {
                resIndex = names.length;
                newNames = new String[resIndex + 1];
                newParams = new String[resIndex + 1];
                System.arraycopy(names, 0, newNames, 0, names.length);
                System.arraycopy(params, 0, newParams, 0, params.length);
            }
            newNames[resIndex] = elements[2];
            // Content is serialized to a string through ObjectToStringConverter; because of the
            // cast, content that is not Serializable fails here with a ClassCastException before
            // anything is stored.
            newParams[resIndex] = ObjectToStringConverter.objectToString((Serializable)resource.getContent());
            chartInfo.setPreferedIWChartsNames(newNames);
            chartInfo.setPreferedIWChartsParam(newParams);
            if (autoflush) {
                XMLIWChartInfoParser.writeIWChartInfo(chartsDbPath, chartInfo);
            }
            return true;
        }
        else if (elements[1].equalsIgnoreCase("IWTEMPLATES")) {
            // Same replace-or-append logic as for IWCHARTS, on the template arrays.
            String[] names = chartInfo.getTemplatesIWChartsNames();
            String[] newNames = names;
            String[] params = chartInfo.getTemplatesIWChartsParam();
            String[] newParams = params;
            if (names == null) {
                names = newNames = params = newParams = new String[0];
            }
            int resIndex = -1;
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && names[i].equals(elements[2])) {
                    resIndex = i;
                    break;
                }
            }
            if (resIndex < 0) {
                resIndex = names.length;
                newNames = new String[resIndex + 1];
                newParams = new String[resIndex + 1];
                System.arraycopy(names, 0, newNames, 0, names.length);
                System.arraycopy(params, 0, newParams, 0, params.length);
            }
            newNames[resIndex] = elements[2];
            newParams[resIndex] = ObjectToStringConverter.objectToString((Serializable)resource.getContent());
            chartInfo.setTemplatesIWChartsNames(newNames);
            chartInfo.setTemplatesIWChartsParam(newParams);
            if (autoflush) {
                XMLIWChartInfoParser.writeIWChartInfo(chartsDbPath, chartInfo);
            }
            return true;
        }
        else if (elements[1].equalsIgnoreCase("DEFAULTS")) {
        	if (elements[2].equals("IWDEFAULTTEMPLATE")) {
                // Null content clears the default template instead of storing a serialized null.
                if (resource.getContent() == null)
                	chartInfo.setDefaultTemplate(null);
                else
                	chartInfo.setDefaultTemplate(ObjectToStringConverter.objectToString((Serializable)resource.getContent()));
        		if (autoflush) {
                    XMLIWChartInfoParser.writeIWChartInfo(chartsDbPath, chartInfo);
                }
                return true;
        	}
        }
        // Unknown sections and DEFAULTS entries other than IWDEFAULTTEMPLATE are refused with code
        // 113540.
        IWException iwe = new IWException("Accesso negato: " + resourcePath, 113540);
    	internalLogError(iwe.getMessage());
    	throw iwe;
    }

    /**
     * Implementazione di get su FS
     */    
    @Override
    public Resource get(String resourcePath) throws IWException {
        /** intercetta solo i path resoluti IWCHARTS, IWTEMPLATES o DEFAULTS */
        String[] elements = getPathElements(resourcePath);
        // Only full section/entry paths can be read; anything else throws with code 111000.
        if (elements == null || elements.length != 3 ||
            elements[1] == null || elements[2] == null) {
            IWException iwe = new IWException("Path non valido: " + resourcePath, 111000);
            internalLogError(iwe.getMessage());
            throw iwe;
        }
        
        if (elements[1].equalsIgnoreCase("IWCHARTS")) {
            String[] names = chartInfo.getPreferedIWChartsNames();
            String[] params = chartInfo.getPreferedIWChartsParam();
            // An empty section means the entry cannot exist, so null is returned at once.
            if (names == null || names.length == 0) return null;
            /** cerco il grafico desiderato */
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && names[i].equals(elements[2])) {
                    // The stored string is turned back into an object, the reverse of the
                    // conversion in save, and each call builds a new Resource around it.
                    Object content = ObjectToStringConverter.stringToObject(params[i]);
                    return new Resource(this, resourcePath, content, true, true, 0, 0);
                }
            }
        }
        else if (elements[1].equalsIgnoreCase("IWTEMPLATES")) {
            String[] names = chartInfo.getTemplatesIWChartsNames();
            String[] params = chartInfo.getTemplatesIWChartsParam();
            if (names == null || names.length == 0) return null;
            /** cerco il template desiderato */
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && names[i].equals(elements[2])) {
                    Object content = ObjectToStringConverter.stringToObject(params[i]);
                    return new Resource(this, resourcePath, content, true, true, 0, 0);
                }
            }
            // A missing template is logged as a warning, while a missing chart returns null
            // without logging.
            internalLogWarning("Risorsa non trovata: " + resourcePath);
        }
        else if (elements[1].equalsIgnoreCase("DEFAULTS")) {
        	if (elements[2].equals("IWDEFAULTTEMPLATE")) {
                // An empty string counts as no default template.
                if (chartInfo.getDefaultTemplate() == null || chartInfo.getDefaultTemplate().length() == 0) return null;
                Object content = ObjectToStringConverter.stringToObject(chartInfo.getDefaultTemplate());
                return new Resource(this, resourcePath, content, true, true, 0, 0);
        	}
        }
        // Reached for unknown entries and sections, which read as null rather than as an error.
        return null;
    }

    
    /**
     * Writes the complete in-memory state to chartsDbPath whatever autoflush is set to; this is
     * how buffered changes reach disk when autoflush is off.
     */
    public void flush() throws IWException {
        XMLIWChartInfoParser.writeIWChartInfo(chartsDbPath, chartInfo);        
    }
    
    /**
     * @return Returns the autoflush.
     */
    public boolean isAutoflush() {
        return autoflush;
    }
    /**
     * @param autoflush The autoflush to set.
     */
    public void setAutoflush(boolean autoflush) {
        this.autoflush = autoflush;
        // Switching autoflush on writes out changes made while it was off; a write failure is only
        // logged, and the new setting is kept.
        if (autoflush && chartInfo != null) {
            try {
                flush();
            }
            catch (IWException e) {
                internalLogWarning(e);
            }
        }
    }

    private void internalLogError(String msg) {
    	LoggingService.getDefaultLogger().logError(this, msg);
    }

    private void internalLogWarning(String msg) {
    	LoggingService.getDefaultLogger().logWarning(this, msg);
    }

    private void internalLogWarning(Exception e) {
    	LoggingService.getDefaultLogger().logWarning(this, e);
    }
    
    /**
     * Manual test: lists charts and templates from a fixed file, then for each chart reads its
     * content as a Dictionary, increments its BONGO_ID entry (setting 1 when it is missing) and
     * writes it back through Resource.save.
     */
    public static void main(String[] args) throws IWException {
        String resPath = "c:/milevo/imiwebconf/prova_4976IWChartInfo.xml";  
        ResourcesManager resMan = new LocalChartsResourcesManager(resPath);
        // Relative paths, expanded by getPathElements under /IWCHARTINFO, so list returns every
        // stored name in the section.
        String[] iwCharts = resMan.list("IWCHARTS");
        String[] iwTemplates = resMan.list("IWTEMPLATES");
        System.out.println(DataTools.arrayToString(iwCharts));
        System.out.println(DataTools.arrayToString(iwTemplates));
        // simulo qualche test
        for (int i = 0; i < iwCharts.length; i++) {
            Resource res = resMan.get("IWCHARTS/" + iwCharts[i]);
            Dictionary bongo = (Dictionary)res.getContent();
            Long bongoId = (Long)bongo.get("BONGO_ID");
            System.out.println(iwCharts[i] + "=>BONGO_ID: " + bongoId);
            if (bongoId == null)
                bongoId = new Long(1);
            else
                bongoId = new Long(bongoId.longValue() + 1);
            bongo.put("BONGO_ID", bongoId);
            res.save();
        }
    }
    

}
