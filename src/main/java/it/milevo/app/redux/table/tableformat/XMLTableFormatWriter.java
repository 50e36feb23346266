/*
 * Reads and writes table column layouts as XML. writeTableFormat builds a TableFormat root element
 * with Version and Freeze attributes and one ColumnFormat child per column, then serializes it to
 * a file. createClientTableFormatElement fills a caller-supplied element the same way from a
 * ClientTableFormat. parse loads a file into a DOM and hands the root to parseClientTableFormat,
 * which rebuilds a ClientTableFormat from those same attributes and children. The shared name
 * constants keep the writers and the reader in step.
 */
package it.milevo.app.redux.table.tableformat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XMLTableFormatWriter {
	/**
	 * The writers and parseClientTableFormat both use these names, so a file is only read back by
	 * code that uses the same names.
	 */
	protected static final String COLUMN_FORMAT_TAG = "ColumnFormat";
	protected static final String COLUMN_PIXEL_WIDTH = "ColumnPixelWidth";
	protected static final String COLUMN_NAME = "Name";
	protected static final String VERSION_ATTR = "Version";


  public static ClientTableFormat parse(String fileName)
      throws SAXException, IOException {
		Document document = null;
		DOMParser parser = new DOMParser();
		// Any setFeature failure is swallowed, so a parser that lacks a feature still parses, with
		// that feature at its default.
		try {
			// Perform Validation on document using their DTD
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// Do not resolve external general entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch (SAXNotRecognizedException e) {
		}
		catch (SAXNotSupportedException e) {
		}


		// Now tell the parser to parse XML document
		parser.parse(fileName);
		document = parser.getDocument();
		// A null document yields null rather than an exception; errors during parsing itself
		// propagate as SAXException or IOException.
		if (document != null) {
			try {
				// Any exception from endDocument is only printed, so the result is still built
				// from the document already obtained.
				parser.endDocument(null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

      // The root's tag name is not checked, so any root element is read as a table format.
      return parseClientTableFormat(document.getDocumentElement());
		}
    return null;
	}

  /**
   * Every exception, including I/O errors, is printed and swallowed, so callers get no signal that
   * the file was not written.
   */
  public static void writeTableFormat(String configFolderPath, String fileName, TableFormat tableFormat) {
    try{

      Document docIn = new DocumentImpl();
      Element e = (Element)docIn.createElement("TableFormat");
      e.setAttribute(XMLTableFormatWriter.VERSION_ATTR,tableFormat.getVersion());
      // Freeze is stored as "1" or "0", which is what parseClientTableFormat compares against.
      e.setAttribute("Freeze", tableFormat.getFreezeColumn()? "1":"0");

      for (int i = 0; i < tableFormat.getColumnCount(); i++) {
        ColumnFormat column = tableFormat.getColumn(i);
        Element columnNode = (Element)docIn.createElement(XMLTableFormatWriter.COLUMN_FORMAT_TAG);
        columnNode.setAttribute(XMLTableFormatWriter.COLUMN_NAME,column.getColumnName());
        // width type 1: pixel width
        if(column.getWidthType() == 1){
          // Columns of any other width type get no ColumnPixelWidth attribute, and
          // parseClientTableFormat reads them back with width -1.
          columnNode.setAttribute(XMLTableFormatWriter.COLUMN_PIXEL_WIDTH,column.getColumnPixelWidth().toString());
        }
        e.appendChild(columnNode);
      }
      docIn.appendChild(e);
      FileOutputStream output=null;
      try{
      output = new FileOutputStream(fileName);
      } catch (FileNotFoundException ex){
        // If the file cannot be opened, the folder is created and the open is retried once; this
        // only helps when fileName lies inside configFolderPath, otherwise the second open throws
        // to the outer catch.
        File temp = new File(configFolderPath);
        temp.mkdirs();
        output = new FileOutputStream(fileName);
      }
      XMLSerializer ser = new XMLSerializer(output,null);
      ser.serialize(docIn);
      output.close();
    } catch (Exception e ){
      e.printStackTrace();
    }

	}

  /**
   * Names and widths come from two lists read at the same index, so the width list must hold at
   * least as many entries as the name list, and every width is written, even -1.
   */
  public static void createClientTableFormatElement(Document docIn, Element e, ClientTableFormat ctf) {
    e.setAttribute(XMLTableFormatWriter.VERSION_ATTR,ctf.getVersion());
    e.setAttribute("Freeze", ctf.getFreezeColumn()? "1":"0");

    for (int i = 0; i < ctf.getVisibleColumns().size(); i++) {
      Element columnNode = (Element)docIn.createElement(XMLTableFormatWriter.COLUMN_FORMAT_TAG);
      columnNode.setAttribute(XMLTableFormatWriter.COLUMN_NAME, (String) ctf.getVisibleColumns().get(i));
      columnNode.setAttribute(XMLTableFormatWriter.COLUMN_PIXEL_WIDTH, ((Integer)ctf.getVisibleColumnsWitdh().get(i)).toString());
      e.appendChild(columnNode);
    }

  }


  public static ClientTableFormat parseClientTableFormat(Element element) {
    String name = null;

    ClientTableFormat clientTF = new ClientTableFormat();
    clientTF.setVersion(element.getAttribute(XMLTableFormatWriter.VERSION_ATTR));
    String freeze = element.getAttribute("Freeze");
    // getAttribute returns an empty string for a missing attribute, so an absent Freeze reads as
    // false.
    clientTF.setFreezeColumn((freeze != null) && freeze.equals("1"));


    NodeList children = element.getChildNodes();
    for (int e = 0; e < children.getLength(); e++) {
      Node child = children.item(e);
      // Text and comment nodes are skipped, and elements with other tag names are ignored.
      if (! (child instanceof Element)) {
        continue;
      }
      Element childElement = (Element) child;
      name = childElement.getTagName();
      if (name.equals(XMLTableFormatWriter.COLUMN_FORMAT_TAG)) {
        String columnName = getAttributeValue(childElement, COLUMN_NAME);
        String width = getAttributeValue(childElement, COLUMN_PIXEL_WIDTH);
        // -1 marks a column with no stored width, so <ColumnFormat Name="Qty"/> gives ("Qty", -1);
        // a non-numeric width makes parseInt throw NumberFormatException out of this method.
        int w = -1;
        if (width != null){
          w = Integer.parseInt(width);
        }
       // Columns named modMktOrder are dropped on reading, so they never reach the
       // ClientTableFormat even when the file lists them.
       if(!columnName.equals("modMktOrder"))
    	   clientTF.setVisibleColumnInfo(columnName,w);
      }
    }

    return clientTF;
  }
  

  /**
   * Uses the attribute node rather than getAttribute, so a missing attribute gives null instead of
   * an empty string.
   */
  private static String getAttributeValue(Element element, String name) {
    String value = null;
    Attr attr = element.getAttributeNode(name);
    if (attr != null)  value = attr.getValue();
    return value;
  }

  
}
