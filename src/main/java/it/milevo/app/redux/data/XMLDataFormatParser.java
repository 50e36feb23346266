/*
 * Builds a DataFormat from an XML stream. The stream is parsed into a DOM, the first element child
 * of the root is read for its id, nid, key and field list, and each field name is looked up in
 * MessageDictionary before the format is initialized. Null is returned when there is no document,
 * no element child, or no id or nid.
 */
package it.milevo.app.redux.data;

import it.milevo.app.redux.message.Field;
import it.milevo.app.redux.message.MessageDictionary;

import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDataFormatParser {
    protected final static String KEY_ATTR = "keyFieldName";
    protected final static String ID_ATTR = "id";
    protected final static String NID_ATTR = "nid";
    protected final static String FIELD_ATTR = "fields.";

    public XMLDataFormatParser() {
    }

    public static DataFormat parse(java.io.InputStream inputStream) throws org.xml.sax.SAXException, java.io.IOException {
        Document document = null;

        // create a instance of DOM Parser
        org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
        // set features
        try {
            // Validation is on and external general entities are not resolved; a parser that does
            // not know or support a feature keeps its default, since both exceptions are ignored.
            parser.setFeature("http://xml.org/sax/features/validation", true);
            // do not resolve external general entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (org.xml.sax.SAXNotRecognizedException e) {
        } catch (org.xml.sax.SAXNotSupportedException e) {
        }

        DataFormat df = null;
        parser.parse(new org.xml.sax.InputSource(inputStream));
        document = parser.getDocument();

        if (document != null) {
          df = createDataFormat(document.getDocumentElement());
        }

        // The stream is closed only after a successful parse; a failure while closing is printed
        // and does not hide the result.
        try {
            inputStream.close();
            parser.endDocument(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return df;
    }

    public static DataFormat createDataFormat(Element element) {

        NodeList children = element.getChildNodes();
        // parse the first child element as the data format
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            if (child instanceof Element) {
                Element e = (Element)child;
                // Only the first element child is used: text and comment nodes before it are
                // skipped, and any later elements are ignored.
                return parseObjectElement(e);
            }
        }
        return null;
    }

    private static String getAttributeValue(Element element, String name) {
        String value = null;

        Attr attr = element.getAttributeNode(name);
        if (attr != null) {
            value = attr.getValue();
        }

        return value;
    }

    protected static DataFormat parseObjectElement(Element element) {
        String id = getAttributeValue(element, ID_ATTR);
        String nid = getAttributeValue(element, NID_ATTR); 
        String key = getAttributeValue(element,KEY_ATTR);
        // The field list comes from the attribute named fields. with its dot, as
        // whitespace-separated names.
        String fields = getAttributeValue(element,FIELD_ATTR);
        
        if (id != null && nid != null) {
            DataFormat df = new DataFormat();
            df.setId(id);
            // nid must be a decimal integer, or the Integer constructor throws
            // NumberFormatException.
            df.setNid(new Integer(nid));
            df.setKeyFieldName(key);
            StringTokenizer st = new StringTokenizer(fields);
            // The array is sized from the token count first, so it holds one entry per name, in
            // the listed order.
            Field[] f = new Field[st.countTokens()];
            int i = 0;
            String temp = null; 
            while (st.hasMoreTokens()) {
              temp = st.nextToken();
              f[i] = MessageDictionary.getField(temp);
              i++;
            }
            df.setFields(f);
            df.init();
            return df;
        }
        return null;
    }
}
