/*
 * Reads and writes a basket filter stored as XML: a root IWTickerMaxMinFilter element with one
 * Basket child per basket, each carrying its identifier in an Id attribute. Both parse overloads
 * run a validating Xerces DOMParser and pass the root element to createIWTickerMaxMinFilter, which
 * turns the Id values into a String array. writeIWTickerMaxMiknFilter builds the same structure
 * from an array and serializes it to a file, creating the folder when needed. Parser and file
 * errors are caught inside each method and surface as null or a printed stack trace.
 */
package it.milevo.app.redux.application.bean.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XMLIWTickerMaxMinParser {

    /**
     * Tag and attribute names shared by reading and writing; the reader looks only at the Id
     * attribute, never at the tag names.
     */
    protected static final String IWTICKERMAXMINFILTER_TAG = "IWTickerMaxMinFilter";
    protected static final String IWTICKERMAXMINBASKET_TAG = "Basket";
    protected static final String IWTICKERMAXMINBASKETID_TAG = "Id";

    /**
     * This method parses the XML configuration document
     * @param fileName The configuration file
     */
    public static String[] parse(String fileName) {
      Document document = null;
      DOMParser parser = new DOMParser();

      try {
        // If a feature is not recognized or not supported, null is returned before any parsing.
        parser.setFeature("http://xml.org/sax/features/validation", true);
        // external entities are not resolved
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXNotRecognizedException nre) {
        return null;
      } catch (SAXNotSupportedException nse) {
        return null;
      }

      try // Parsing of the file...
      {
        // Any exception while parsing yields null without printing; the InputStream overload
        // prints it first.
        parser.parse(fileName);
      }
      catch (Exception e) {
        return null;
      }

      document = parser.getDocument();

      if (document != null) {
        try {
          // Called once the tree has been taken; a failure here is printed and the filter is still
          // built.
          parser.endDocument(null);
        }

        catch (Exception e) {
          e.printStackTrace();
        }

        return createIWTickerMaxMinFilter(document.getDocumentElement());
      }

      return null;
    }

    public static String[] parse(InputStream inputStream) {
      Document document = null;
      DOMParser parser = new DOMParser();

      try {
        parser.setFeature("http://xml.org/sax/features/validation", true);
        // external entities are not resolved
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXNotRecognizedException nre) {
        return null;
      } catch (SAXNotSupportedException nse) {
        return null;
      }

      try // Parsing of the file...
      {
        parser.parse(new InputSource(inputStream));
      }
      catch (Exception e) {
        e.printStackTrace();
        return null;
      }

      String[] tickerMaxMinFilter = null;
      document = parser.getDocument();

      if (document != null) {
        tickerMaxMinFilter = createIWTickerMaxMinFilter(document.getDocumentElement());
      }

      try {
        parser.endDocument(null);
        // The stream passed in is closed here after conversion.
        inputStream.close();
      }

      catch (Exception e) {
        e.printStackTrace();
      }

      return tickerMaxMinFilter;
    }

    /**
     * Collects the Id attribute of every direct child element, whatever its tag, in document
     * order, skipping children whose Id is empty or absent, since DOM getAttribute gives an empty
     * string for a missing attribute. For example, children with Id A, no Id, and Id B give {A,
     * B}. Repeated ids are kept. When nothing is collected the method returns null rather than an
     * empty array, so callers must check for null.
     */
    public static String[] createIWTickerMaxMinFilter(Element element) {
      NodeList childElements = element.getChildNodes();
      Node child;
      Element childElement;
      Vector<String> vect = new Vector<String>(0);

      for (int i = 0; i < childElements.getLength(); i++) {
        child = childElements.item(i);

        if ((child instanceof Element)) {
          childElement = (Element) child;
          if (childElement != null) {
            String iwt = childElement.getAttribute(IWTICKERMAXMINBASKETID_TAG);
            if (iwt != null && iwt.length() > 0) {
              vect.add(iwt);
            }
          }
        }
      }

      // Copies the Vector into a plain array of exactly its size, keeping document order.
      String[] iwtMmFilter = new String[vect.size()];

      for (int i = 0; i < vect.size(); i++) {
        iwtMmFilter[i] = (String) vect.elementAt( i);
      }

      return iwtMmFilter.length == 0 ? null : iwtMmFilter;
    }

    /**
      * Writes the IWTicker maxmin configuration
      * @param clientIWTickerInfosName
      */
     public static void writeIWTickerMaxMiknFilter(String configFolderPath, String clientIWTickerInfosName, String[] filter) {
       try {
         Document docIn = new DocumentImpl();
         Element e = docIn.createElement(IWTICKERMAXMINFILTER_TAG);

         for (int i = 0; filter != null && i < filter.length; i++) {
           Element iwtNode = docIn.createElement(IWTICKERMAXMINBASKET_TAG);
           iwtNode.setAttribute(IWTICKERMAXMINBASKETID_TAG, filter[i]);
           e.appendChild(iwtNode);
         }

         docIn.appendChild(e);

         // prepare le fichier en sortie
         FileOutputStream output = null;
         try {
           // When the folder of the target file is missing the open fails, the folder is created
           // with mkdirs and the open retried once; a second failure goes to the outer catch.
           output = new FileOutputStream(clientIWTickerInfosName);
         } catch (FileNotFoundException ex) {
           File temp = new File(configFolderPath);
           temp.mkdirs();
           output = new FileOutputStream(clientIWTickerInfosName);
         }
         // The serializer uses its default output settings; the finally block closes the file even
         // if serialization fails.
         XMLSerializer ser = new XMLSerializer(output, null);

         try {
           ser.serialize(docIn);
         } finally {
           output.close();
         }
       }

       catch (Exception e) {
         // Errors are only printed, so the caller cannot tell whether the file was written.
         e.printStackTrace();
       }

     }

   }
