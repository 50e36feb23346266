/*
 * Turns the macro-economic data XML into a DatiMacroAreaAll holding DatiMacroArea entries, each
 * with DatiMacro indicator records. Both parse overloads set up a validating Xerces DOMParser,
 * parse, and hand the document root to createDatiMacro, returning null if the features cannot be
 * set or parsing throws. createDatiMacro reads each "area" element's id, area_value, country and
 * inst children, converting inst fields into strings, doubles and dates, and takes the text of any
 * other root child as the send date. A "-" text means no value throughout, and "#"-prefixed text
 * is also ignored for numeric and date fields. The three date formats are static SimpleDateFormat
 * instances shared by all calls.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.DatiMacro;
import it.milevo.app.redux.application.bean.DatiMacroArea;
import it.milevo.app.redux.application.bean.DatiMacroAreaAll;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.xerces.dom.DeferredNode;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/** 
 * Parser dell'xml dei dati macroeconomici, suddivisi per area.
 */
public class XMLDatiMacroParser {
	/**
	 * The pattern has no year, so a parsed "dd-MMM" value falls in 1970; the "next" field replaces
	 * that year with the current one, "rifer" keeps it. US locale makes English month
	 * abbreviations parse.
	 */
	private static DateFormat monthFormat = new SimpleDateFormat("dd-MMM", Locale.US);
	
	/**
	 * Time-only pattern: "14:30" parses to 14:30 on the first day of 1970.
	 */
	private static DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ITALIAN);
	
	/**
	 * Full day/month/year pattern used only for the send date.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
	
	    
    /**
	 * Effettua il parsing del file indicato.
	 *
	 * @param fileName nome del file xml
	 *
	 * @return DatiMacroAreaAll, null in caso di errore
	 *
	 */
    public static DatiMacroAreaAll parse(String fileName) {
    	// Stays null on every early exit, so callers must check for null.
    	DatiMacroAreaAll values = null;
		
		Document document = null;
		DOMParser parser = new DOMParser();

		try {
			// Validation is turned on and external general entities are not expanded, so entity
			// references to external resources are not resolved into the DOM.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException nre) {
			// If the parser does not accept either feature, nothing is parsed and null is
			// returned.
			return values;
		} catch (SAXNotSupportedException nse) {
			return values;
		}

		try {
			// The string is passed as a system identifier; any parse exception returns null
			// without logging.
			parser.parse(fileName);
		} catch (Exception e) {
			return values;
		}

		document = parser.getDocument();
		if (document != null) {
			try {
				// A failure here is printed and ignored; the document already built is still
				// converted.
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			values = XMLDatiMacroParser.createDatiMacro(document.getDocumentElement());
        }
		
        return values;
    }
	
    
    
    
    /**
	 * Effettua il parsing dello stream indicato e lo chiude.
	 *
	 * @param inputStream stream contenente l'xml
	 *
	 * @return DatiMacroAreaAll, null in caso di errore
	 *
	 */
    public static DatiMacroAreaAll parse(InputStream inputStream) {
    	// The stream is closed after conversion; when parsing throws, the method returns before
    	// that point and leaves the stream with the caller.
    	DatiMacroAreaAll values = null;
		
		Document document = null;
		DOMParser parser = new DOMParser();

		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return values;
		} catch (SAXNotSupportedException nse) {
			return values;
		}

		try {
			InputSource is = new InputSource( inputStream );
			// InputSource lets the parser detect the encoding from the XML declaration in the
			// stream.
			parser.parse( is );
		} catch (Exception e) {
			e.printStackTrace();
			return values;
		}
		
		DatiMacroAreaAll dMacro = null;
		document = parser.getDocument();
		if (document != null) {
			// Conversion runs before endDocument and close so the DOM is complete when read.
			dMacro = XMLDatiMacroParser.createDatiMacro(document.getDocumentElement());
        }
		
		try {
			parser.endDocument(null);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return dMacro;
    }

    
    
    
    /**
	 * Costruisce i dati macro a partire dall'elemento radice del documento.
	 *
	 * @param element Element
	 *
	 * @return DatiMacroAreaAll
	 *
	 */
    public static DatiMacroAreaAll createDatiMacro( Element element ) {
        // Always returned non-null, even when the root has no children.
        DatiMacroAreaAll datiMacroAreaAll = new DatiMacroAreaAll();
        DatiMacroArea datiMacroArea   = null;
        
        Node child;
        NodeList children = element.getChildNodes();
        // The current year is taken once per call and applied to every "next" date in the
        // document.
        Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		int y = c.get(Calendar.YEAR);
				
        for (int e = 0; e < children.getLength(); e++) {
            child = children.item(e);
            
            if (child instanceof Element) {
                Element childElement = (Element) child;
                String tagName = childElement.getTagName();
                
                if (tagName.equals("area") ) {
                	datiMacroArea = new DatiMacroArea();
                            
                    String value = XMLDatiMacroParser.getAttributeValue(childElement,"id");
                    // A missing id or a "-" placeholder leaves the area name null.
                    datiMacroArea.setNomeArea(value != null && !value.equals("-") ? value : null );

                    //Continuo parsing nodi AREA
                    final NodeList childrens = childElement.getChildNodes();
                    for(int i = 0; i < childrens.getLength(); i++) {
                    	final Node childs = childrens.item(i);
                        
                    	if (childs instanceof Element) {
                        	final Element childsElement = (Element) childs;
                        	
                        	// Elements whose first child is null, such as an empty <inst/>, are
                        	// skipped entirely.
                        	final Text texNode = (Text)childsElement.getFirstChild();
                        	if(texNode != null) {
                        		final String names = childsElement.getTagName();
                            	final String tex = texNode.getData();

                            	if(names != null && names.equals("area_value")) {
                            		datiMacroArea.setAreaValue(
                            				tex != null && !tex.equals("-") ? tex : null );
                            	} else if (names != null && names.equals("country")) {
                            		datiMacroArea.setCountry(
                            				tex != null && !tex.equals("-") ? tex : null );
                            	} else if (names != null && names.equals("inst")) {
                            		DatiMacro dati = new DatiMacro();
                                    
                            		XMLDatiMacroParser.getAttributeValue(childsElement,"id");
                            		final NodeList childrenss = childsElement.getChildNodes();

                            		for(int j = 0; j < childrenss.getLength(); j++) {
                            			final Node childss = childrenss.item(j);

                            			if (childss instanceof Element) {
                                			final Element childssElement = (Element)childss;
                                			final Text textNode = (Text)childssElement.getFirstChild();
                                		    final String namess = childssElement.getTagName();
                                			// An empty field element gives null text, which every
                                			// branch below treats as no value.
                                			final String text = textNode != null ? textNode.getData() : null;

                                			if(namess != null && namess.equals("nome")) {
                                				dati.setNome(
                                						text != null && !text.equals("-") ? text : null );
                                			} else if(namess != null && namess.equals("freq")) {
                                				dati.setFreq(
                                						text != null && !text.equals("-") ? text : null);
                                			} else if(namess != null && namess.equals("rifer")) {
                                				// "-" and text starting with "#" leave the field
                                				// unset; a parse error is printed and also leaves it
                                				// unset.
                                				if (text != null && !text.equals("-") && !text.startsWith("#")) {
                                					try {
                                						Date d = monthFormat.parse(text);
                                						
                                						dati.setRifer( d );
                                					} catch (Exception ex) {
                                						ex.printStackTrace();
                                					}
                                				}
                                			} else if (namess != null && namess.equals("last")) {
                                				if (text != null && !text.equals("-") && !text.startsWith("#")) {
                                					try {
                                						// Double.valueOf accepts "1.5" but not "1,5", which
                                						// is printed and leaves the field unset.
                                						dati.setLast( Double.valueOf(text) );
                                					} catch (Exception ex) {
                                						ex.printStackTrace();
                                					}
                                				}
                                			} else if (namess != null && namess.equals("mese1")) {
                                				if (text != null && !text.equals("-") && !text.startsWith("#")) {
                                					try {
                                						dati.setMese1( Double.valueOf(text) );
                                					} catch (Exception ex) {
                                						ex.printStackTrace();
                                					}
                                				}
                                			} else if (namess != null && namess.equals("mesi3")) {
                                				if (text != null && !text.equals("-") && !text.startsWith("#")) {
                                					try {
                                						dati.setMesi3( Double.valueOf(text) );
                                					} catch (Exception ex) {
                                						ex.printStackTrace();
                                					}
                                				}
                                			} else if (namess != null && namess.equals("next")) {
                                				if (text != null && !text.equals("-") && !text.startsWith("#")) {
                                					try {
                                						// Parsed with the yearless pattern, then the year is
                                						// replaced by the current one, so a day and month
                                						// read during this call's year land in that year
                                						// instead of 1970.
                                						Date d = monthFormat.parse(text);
                                													
                                						// la data letta non ha l'anno: si usa quello corrente
                                						Calendar calendar = Calendar.getInstance();
                                						calendar.setTime(d);
                                						calendar.set(Calendar.YEAR, y);
                                						d = calendar.getTime();
														
														dati.setNext( d );
													} catch (Exception ex) {
														ex.printStackTrace();
													}
                                				}
                                			} else if (namess != null && namess.equals("ora")) {
                                				if (text != null && !text.equals("-") && !text.startsWith("#")) {
													try {
														// Stored as a time on the first day of 1970, since
														// no date part is parsed.
														dati.setOra( timeFormat.parse(text) );
													} catch (Exception ex) {
														ex.printStackTrace();
													}
                                				}
                                			} else if (namess != null && namess.equals("stima")) {
                                				// A numeric estimate is stored as a Double; any
                                				// other text, for example a note, is stored as the
                                				// raw String, so setStima receives either type.
                                				if (text != null && !text.equals("-") && !text.startsWith("#")) {
                                					Object stima = null;
													try {
														stima = Double.valueOf(text);
													} catch (Exception ex) { 
														ex.printStackTrace(); 
													}
													if (stima != null) {
														dati.setStima( stima );
													} else {
														dati.setStima( text );
													}
												}
                                			} else if (namess != null && namess.equals("macroeconomia")) {
                                				dati.setMacroeconomia( text != null && !text.equals("-") ? text : null );
                                			}
                            			}
                            		}
                            		// Only records with a usable "next" date are kept; one whose
                            		// next text was missing, "-", "#"-prefixed or unparseable is
                            		// dropped.
                            		if (dati.getNext() != null) datiMacroArea.addDatiMacro( dati );
                            	}
                        	}
                        }
                    }
                    // The area is added even when none of its inst records survived.
                    datiMacroAreaAll.addDatiMacroArea(datiMacroArea);
                } else {
                	NodeList children1 = childElement.getChildNodes();

                	for (int i = 0; i < children1.getLength(); i++) {
                		Node childs = children1.item(i);

                		// Only Xerces DeferredNode children are read; getNodeValue gives the text
                		// of text nodes and null for elements, which the null check skips.
                		if (childs instanceof DeferredNode) {
                			String date = childs.getNodeValue();
                			if (date != null && !date.equals("-")) {
                				try {
                					// Each successfully parsed text replaces the send date, so the
                					// last valid one wins; unparseable text is printed and
                					// ignored.
                					Date d = dateFormat.parse(date);
                					
                					datiMacroAreaAll.setDataInvio( d );
                				} catch (Exception ex) {
                					ex.printStackTrace();
                				}
                			}
                		}
                	}
                }
            }
        }
        
        return datiMacroAreaAll;
    }

    
    
    
    /**
	 * Ritorna il valore dell'attributo indicato, null se assente.
	 *
	 * @param element Element
	 * @param name String
	 *
	 * @return String 
	 *
	 */
    private static String getAttributeValue(Element element, String name) {
		String value = null;

		// getAttributeNode returns null when the attribute is absent, so this method can tell a
		// missing attribute from an empty one.
		Attr attr = element.getAttributeNode(name);
		if (attr != null) {
			value = attr.getValue();
		}
		
		return value;
	}

    
    
    
    /**
	 * Parsing di prova di un file locale.
	 *
	 * @param args args
	 *
	 */
    public static void main(String[] args) {
     	// Parses a fixed local file and discards the result.
     	XMLDatiMacroParser.parse("C:\\prova\\sample_indici_macro.xml");
    }
}
