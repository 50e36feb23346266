/*
 * Reads one or more DTD-validated XML files into a Hashtable mapping each list id to a Properties
 * of element id to label text in one chosen language. loadAllLists parses each path given to
 * setXmlPaths in order; parse opens the file and runs the Xerces DOM parser with this object as
 * error handler, and loadLists walks the resulting tree recursively. A list's Properties is
 * created when its list element is visited, before its children, so element entries find their
 * group. A file that fails is logged and skipped while the others still load.
 */
package it.milevo.util;

import it.milevo.dynamo.service.MilevoLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Carica da file xml una lista di matrici di coppie <codice-descrizione>
 * corrispondenti a elementi <list> e <element>
 */
public class EasyListsLoader implements ErrorHandler {
    /**
     * Language keys are matched against the tag names of an element's children; EasyListsWriter
     * writes labels under ITA, so files it produces are read with IT_LANGUAGE.
     */
    public static final String IT_LANGUAGE = "ITA";
    public static final String ENG_LANGUAGE = "EN";

    private String[] xmlPaths;


    /**
     * setXmlPaths must be called first, since xmlPaths starts null. A later file whose list id
     * repeats an earlier one replaces that list with a fresh Properties, so the last file wins;
     * each parse result is ignored.
     */
    public Hashtable loadAllLists(String lang){
        Hashtable resultLists = new Hashtable();

        for (int i=0; i<xmlPaths.length; i++){
            parse (xmlPaths[i], resultLists, lang);
        }

        return resultLists;
    }

    /**
         * parse
         */
    protected boolean parse(String xmlPath, Hashtable resultLists, String lang) {

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(xmlPath);
        } catch (FileNotFoundException fx) {
            MilevoLog.logError(this, "File not found: " + fx.getMessage());
            return false;
        }
        catch (Exception e){
            MilevoLog.logError(this, e.getMessage());
            return false;
        }

        try {

			java.io.BufferedReader rd = new java.io.BufferedReader(new java.io.InputStreamReader(fis));
            DOMParser parser = new DOMParser();
            parser.setErrorHandler(this);
            // Namespace processing is off and DTD validation is on, so a document must declare a
            // DTD; validity errors reach error(), which rethrows and makes parse return false.
            parser.setFeature("http://xml.org/sax/features/namespaces", false);
            parser.setFeature("http://xml.org/sax/features/validation", true);

            InputSource inputSource = new InputSource(rd);
            parser.parse (inputSource);
            MilevoLog.logDebug(this, "Parsing XML file: " + xmlPath);
            loadLists(parser.getDocument(), resultLists, lang);
            fis.close();
            return true;
        } catch (SAXException e) {
            MilevoLog.logError(this, "Error on file: " + xmlPath);
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            MilevoLog.logError(this, "Error on file: " + xmlPath);
            t.printStackTrace();
            return false;
        }
    }

    /**
         * loadLists
         */
    protected void loadLists(Node node, Hashtable resultLists, String lang) {
        Element root;
        String groupName, idElement;
        String langKey;
        String langValue;

        switch(node.getNodeType()) {
            case Node.DOCUMENT_NODE:
                Document doc = (Document)node;
                root = doc.getDocumentElement();
                NodeList childs1 = root.getChildNodes();
                // The bound includes getLength(), for which item returns null, so the null check
                // skips that extra index.
                for(int i=0;i<=childs1.getLength();i++) {
                    if (childs1.item(i) != null) {
                        loadLists (childs1.item(i), resultLists, lang);
                    }
                }
                break;

            case Node.ELEMENT_NODE:
                if (node.getNodeName().equals("list")){
                    // A list without an id attribute makes getNamedItem return null and throws a
                    // NullPointerException, caught by parse's Throwable handler; lists already
                    // loaded stay in resultLists.
                    groupName = ((node).getAttributes().getNamedItem("id")).getNodeValue();

                    resultLists.put(groupName, new Properties());

                    NodeList childs2 = ((node).getChildNodes());
                    for(int i=0;i<=childs2.getLength();i++) {
                        if (childs2.item(i) != null) {
                            loadLists(childs2.item(i), resultLists, lang);
                        }
                    }
                    break;
                }

                if (node.getNodeName().equals("element")){
                    // The group id comes from the direct parent, so an element must sit directly
                    // inside a list whose id is already in resultLists.
                    groupName = ((node).getParentNode().getAttributes().getNamedItem("id")).getNodeValue();
                    idElement = ((node).getAttributes().getNamedItem("id")).getNodeValue();

                    NodeList childs3 = ((node).getChildNodes());
                    for(int i=0;i<=childs3.getLength();i++) {
                        if (childs3.item(i) != null && childs3.item(i).getNodeType() == Node.ELEMENT_NODE) {
                            langKey = childs3.item(i).getNodeName();
                            langValue = "";

                            // Only the first child element whose tag equals lang and that has
                            // content is stored, as the value of its first child (text or CDATA);
                            // the break then ends the scan. An element with no such child adds no
                            // entry.
                            if (langKey.equals(lang) && childs3.item(i).getFirstChild() != null){
                                langValue = childs3.item(i).getFirstChild().getNodeValue();
                                ((Properties)resultLists.get(groupName)).put(idElement, langValue);
                                break;
                            }

                        }
                    }

                }
                break;

            default:
                break;
        }

    }


    /**
     * Rethrowing turns every recoverable parse error, validity errors included, into a failure of
     * the whole file.
     */
    public void error(SAXParseException exception) throws SAXException {
        MilevoLog.logError(this, "** Errore di analisi >> Riga: " +
                exception.getLineNumber() + "\n>> Messaggio: " +
                exception.getMessage());
        throw new SAXException(exception);
    }

    public void warning(SAXParseException exception) throws SAXException {
        MilevoLog.logWarning(this, "** Warning di analisi >> Riga: " + exception.getLineNumber() + "\n>> Messaggio: " + exception.getMessage());
    }

    /**
         * @param exception
         * @throws SAXException
         */
    public void fatalError(SAXParseException exception) throws SAXException {
        // Logs the fatal error twice, at error and at warning level, and throws nothing itself.
        MilevoLog.logError(this, "fatalError: " + exception.getMessage());
        MilevoLog.logWarning(this, "** Errore fatale di analisi >> Riga: " +
                exception.getLineNumber() + "\n>> Messaggio: " +
                exception.getMessage());
    }


    /**
	* Gets the xmlPaths
	*/
    public String[] getXmlPaths() {
        return xmlPaths;
    }



    /**
	* Sets the xmlPaths
	* @param xmlPaths a String[] containing xml-file paths to get Lists from
	*/
    public void setXmlPaths(String[] xmlPaths) {
        this.xmlPaths = xmlPaths;
    }



    public static void main (String argv[]){

        EasyListsLoader listLoader = new EasyListsLoader();

        listLoader.setXmlPaths(new String[]{"D:\\javaProjects\\Watchlist\\xml\\WLMessaggiLocal.xml"});
        System.out.println(listLoader.loadAllLists(IT_LANGUAGE));

    }
}
