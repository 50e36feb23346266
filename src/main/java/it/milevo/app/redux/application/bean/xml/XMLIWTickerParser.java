/*
 * Reads and writes ticker display settings as XML: a root IWTickerInfos element holding one
 * IWTickerInfo element per ticker, each with type and enable attributes and Colors, Fonts and
 * Content children. Both parse overloads run a validating Xerces DOMParser and pass the root
 * element to createIWTickerInfos, which picks createIWTickerInfoPrice or createIWTickerInfoNews by
 * the type attribute and gathers the results into an array. writeIWTickerInfo does the reverse,
 * turning each IWTickerInfoPrice or IWTickerInfoNews back into the same element layout and
 * serializing it to a file. Reading passes raw attribute strings to the bean setters, while
 * writing stores colors as getRGB integers and font sizes as numbers, so a written file reads back
 * only if the setters accept those forms. Parser and file errors are caught inside each method and
 * surface as null or a printed stack trace.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.IWTickerInfo;
import it.milevo.app.redux.application.bean.IWTickerInfoNews;
import it.milevo.app.redux.application.bean.IWTickerInfoPrice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XMLIWTickerParser {

  /**
   * Element and attribute names shared by the reader and the writer; renaming one on only one side
   * leaves the other unable to find the value.
   */
  protected static final String IWTICKER_TAG = "IWTickerInfo";
  protected static final String IWTICKERS_TAG = "IWTickerInfos";
  protected static final String COLORS_TAG = "Colors";
  protected static final String FONTS_TAG = "Fonts";
  protected static final String CONTENT_TAG = "Content";
  protected static final String CBG_ATTR = "CBG";
  protected static final String CFG_ATTR = "CFG";
  protected static final String FONT_CONTENT_NAME_ATTR = "CFName";
  protected static final String FONT_CONTENT_SIZE_ATTR = "CFsize";
  protected static final String CONTENT_WATCHLIST_ATTR = "watchlist";
  protected static final String CONTENT_NUM_NEWS_ATTR = "numeroNews";
  protected static final String TYPE_ATTR = "type";
  protected static final String ENABLE_ATTR = "enable";

  /**
   * Values of the type attribute: P selects a price ticker and N is written for news, although the
   * reader treats any other present type as news.
   */
  protected static final String PRICE = "P";
  protected static final String NEWS = "N";

  /**
     * This method parses the XML configuration document
     * @param fileName The configuration file
     */
    public static IWTickerInfo[] parse(String fileName) {
      Document document = null;
      DOMParser parser = new DOMParser();

      try {
        // When a feature cannot be set, null is returned without parsing.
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
        // Any exception during parsing, such as a file that cannot be read, yields null without
        // printing.
        parser.parse(fileName);
      }
      catch (Exception e) {
        return null;
      }

      document = parser.getDocument();

      if (document != null) {
        try {
          // endDocument is called after the tree has been taken; its failure is printed and the
          // tickers are still built.
          parser.endDocument(null);
        }

        catch (Exception e) {
          e.printStackTrace();
        }

        return createIWTickerInfos(document.getDocumentElement());
      }

      return null;
    }

    public static IWTickerInfo[] parse(InputStream inputStream) {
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
        // Here a parse failure prints its stack trace before returning null.
        parser.parse(new InputSource(inputStream));
      }
      catch (Exception e) {
        e.printStackTrace();
        return null;
      }

      IWTickerInfo[] IWTInfo = null;
      document = parser.getDocument();

      if (document != null) {
        IWTInfo = createIWTickerInfos(document.getDocumentElement());
      }

      try {
        parser.endDocument(null);
        // The stream supplied by the caller is closed once the tickers are built.
        inputStream.close();
      }

      catch (Exception e) {
        e.printStackTrace();
      }

      return IWTInfo;
    }

    /**
     * Visits each direct child element of the root in order, whatever its tag. Type P builds a
     * price ticker, any other present type builds a news ticker, and a child with no type
     * attribute is skipped. For example, children typed P, N and none give a two-element array
     * holding a price ticker then a news ticker. Unlike the basket filter reader, an input with no
     * tickers gives an empty array, not null.
     */
    public static IWTickerInfo[] createIWTickerInfos(Element element) {
      NodeList childElements = element.getChildNodes();
      Node child;
      Element childElement;
      Vector vect = new Vector();
      for (int i = 0; i < childElements.getLength(); i++) {
        child = childElements.item(i);
        if ((child instanceof Element)) {
          childElement = (Element) child;
          IWTickerInfo iwt = null;
          String type = getAttributeValue(childElement, TYPE_ATTR);
          if (type != null && type.equals(PRICE)) {
            iwt = createIWTickerInfoPrice(childElement);
          } else {
            if (type != null) {
              iwt = createIWTickerInfoNews(childElement);
            }
          }
          if (iwt != null) {
            vect.add(iwt);
          }
        }
      }

      // The raw Vector is copied into a typed array of exactly its size, keeping document order.
      IWTickerInfo[] iwtArray = new IWTickerInfo[vect.size()];
      for (int i = 0; i < vect.size(); i++) {
        iwtArray[i] = (IWTickerInfo) vect.elementAt( i);
      }
      return iwtArray;
    }

    /**
     * Reads enable from the ticker element itself, then scans its direct children: Colors gives
     * background and foreground, Fonts gives name and size passed together in one call, and
     * Content gives the watchlist. A repeated child overwrites the earlier values, and any missing
     * attribute reaches its setter as null.
     */
    private static IWTickerInfo createIWTickerInfoPrice(Element element) {
      IWTickerInfoPrice iwt = new IWTickerInfoPrice();
      iwt.setEnable(getAttributeValue(element, ENABLE_ATTR));
      NodeList children = element.getChildNodes();
      for (int e = 0; e < children.getLength(); e++) {
        Node child = children.item(e);
        if ((child instanceof Element)) {
          Element childElement = (Element) child;

          String name = childElement.getTagName();
          if (name.equals(COLORS_TAG)) {
              iwt.setCBG(getAttributeValue(childElement, CBG_ATTR));
              iwt.setCFG(getAttributeValue(childElement, CFG_ATTR));
          } else if (name.equals(FONTS_TAG)) {
              String fontName = getAttributeValue(childElement, FONT_CONTENT_NAME_ATTR);
              String fontSize = getAttributeValue(childElement, FONT_CONTENT_SIZE_ATTR);
              iwt.setCFont(fontName, fontSize);
          } else if (name.equals(CONTENT_TAG)) {
              iwt.setWatchlist(getAttributeValue(childElement, CONTENT_WATCHLIST_ATTR));
          }
        }
      }

      return iwt;
    }

    /**
     * Mirrors createIWTickerInfoPrice, except that the Content child supplies the number of news
     * items instead of a watchlist.
     */
    private static IWTickerInfo createIWTickerInfoNews(Element element) {
      IWTickerInfoNews iwt = new IWTickerInfoNews();
      iwt.setEnable(getAttributeValue(element, ENABLE_ATTR));
      NodeList children = element.getChildNodes();
      for (int e = 0; e < children.getLength(); e++) {
        Node child = children.item(e);
        if ((child instanceof Element)) {
          Element childElement = (Element) child;
          String name = childElement.getTagName();
          if (name.equals(COLORS_TAG)) {
              iwt.setCBG(getAttributeValue(childElement, CBG_ATTR));
              iwt.setCFG(getAttributeValue(childElement, CFG_ATTR));
          } else if (name.equals(FONTS_TAG)) {
              String fontName = getAttributeValue(childElement, FONT_CONTENT_NAME_ATTR);
              String fontSize = getAttributeValue(childElement, FONT_CONTENT_SIZE_ATTR);
              iwt.setCFont(fontName, fontSize);
          } else if (name.equals(CONTENT_TAG)) {
              iwt.setNumeroNews(getAttributeValue(childElement, CONTENT_NUM_NEWS_ATTR));
          }
        }
      }

      return iwt;
    }

    /**
     * Returns null when the attribute is absent, which createIWTickerInfos relies on to skip
     * elements without a type.
     */
    private static String getAttributeValue(Element element, String name) {
      String value = null;
      Attr attr = element.getAttributeNode(name);
      if (attr != null) {
        value = attr.getValue();
      }
      return value;
    }

    /**
      * Writes the IWTicker configuration
      * @param clientIWTickerInfosName
      */
     public static void writeIWTickerInfo(String configFolderPath, String clientIWTickerInfosName, IWTickerInfo[] iwt) {
       try {
         Document docIn = new DocumentImpl();
         Element e = docIn.createElement(IWTICKERS_TAG);

         for (int i = 0; iwt != null && i < iwt.length; i++) {
           // Any element that is not an IWTickerInfoPrice is cast to IWTickerInfoNews and written
           // with type N.
           if (iwt[i] instanceof IWTickerInfoPrice) {
             IWTickerInfoPrice price = (IWTickerInfoPrice) iwt[i];
             Element iwtNode = docIn.createElement(IWTICKER_TAG);
             iwtNode.setAttribute(TYPE_ATTR, PRICE);
             iwtNode.setAttribute(ENABLE_ATTR, String.valueOf(price.isEnable()));
             Element colorNode = docIn.createElement(COLORS_TAG);
             Element fontNode = docIn.createElement(FONTS_TAG);
             Element contentNode = docIn.createElement(CONTENT_TAG);
             // Each color is stored as the decimal text of its getRGB value, and the font as its
             // name and its size.
             colorNode.setAttribute(CBG_ATTR, "" + price.getCBG().getRGB());
             colorNode.setAttribute(CFG_ATTR, "" + price.getCFG().getRGB());
             fontNode.setAttribute(FONT_CONTENT_NAME_ATTR, price.getCFont().getName());
             fontNode.setAttribute(FONT_CONTENT_SIZE_ATTR, "" + price.getCFont().getSize());
             // The price ticker's Content stores getReferenceName under the watchlist attribute,
             // the one the reader passes to setWatchlist.
             contentNode.setAttribute(CONTENT_WATCHLIST_ATTR, price.getReferenceName());
             iwtNode.appendChild(colorNode);
             iwtNode.appendChild(fontNode);
             iwtNode.appendChild(contentNode);
             e.appendChild(iwtNode);
           } else {
         	  IWTickerInfoNews news = (IWTickerInfoNews) iwt[i];
        	  Element iwtNode = docIn.createElement(IWTICKER_TAG);
        	  iwtNode.setAttribute(TYPE_ATTR, NEWS);
        	  iwtNode.setAttribute(ENABLE_ATTR, String.valueOf(news.isEnable()));
        	  Element colorNode = docIn.createElement(COLORS_TAG);
        	  Element fontNode = docIn.createElement(FONTS_TAG);
        	  Element contentNode = docIn.createElement(CONTENT_TAG);
        	  colorNode.setAttribute(CBG_ATTR, "" + news.getCBG().getRGB());
        	  colorNode.setAttribute(CFG_ATTR, "" + news.getCFG().getRGB());
        	  fontNode.setAttribute(FONT_CONTENT_NAME_ATTR, news.getCFont().getName());
        	  fontNode.setAttribute(FONT_CONTENT_SIZE_ATTR, "" + news.getCFont().getSize());
        	  // News tickers store numeroNews in Content instead of watchlist; the reader chooses
        	  // which attribute to read from the type, so the two must stay matched.
        	  contentNode.setAttribute(CONTENT_NUM_NEWS_ATTR, String.valueOf(news.getNumeroNews()));
        	  iwtNode.appendChild(colorNode);
        	  iwtNode.appendChild(fontNode);
        	  iwtNode.appendChild(contentNode);
        	  e.appendChild(iwtNode);
           }
         }

         docIn.appendChild(e);

         // prepare le fichier en sortie
         FileOutputStream output = null;
         try {
           // A missing folder makes this open fail; the folder is then created and the open
           // retried once, with a second failure going to the outer catch.
           output = new FileOutputStream(clientIWTickerInfosName);
         } catch (FileNotFoundException ex) {
           File temp = new File(configFolderPath);
           temp.mkdirs();
           output = new FileOutputStream(clientIWTickerInfosName);
         }
         try {
           // Default output settings are used; the finally block closes the file even if
           // serialization throws.
           XMLSerializer ser = new XMLSerializer(output, null);

           ser.serialize(docIn);
         } finally {
           output.close();
         }
       }

       catch (Exception e) {
         // Errors are only printed, so the caller learns nothing of a failed or partial write.
         e.printStackTrace();
       }

     }

   }
