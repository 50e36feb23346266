/*
 * Reads and writes a user's book layout settings as XML through the Xerces DOM parser and
 * serializer. Two layouts are handled. The first is a Templates root carrying a Version and
 * holding named Template elements, each with Parameters flags, a Bar, a Dimension and optional
 * table-format children; createBookFcTemplates reads it into BookFcTemplates and
 * writeBookFcTemplates writes it. The second is a single Template with Parameters and Bar, read by
 * createBookVerticalInfo and written by writeBookVerticalInfo. The parse overloads set up the
 * parser, load the XML and pass the root element to one of the create methods, returning null when
 * setup or parsing fails. Readers and writers share the tag and attribute constants, and table
 * formats are delegated to XMLTableFormatWriter.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.BookFcTemplates;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.XMLTableFormatWriter;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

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

/**
 * Classe che effettua il parser del file XML contenente le template del book fc dell'utente.
 * In particolare vengono recuperati tutti i parametri necessari per ricreare il layout fra le sessioni del client.
 * Gli attributi sono i seguenti:
 *		ShowContract	: mostra o meno il contract;
 *		ShowStockPF		: mostra o meno lo stock portfolio;
 *		ShowBookHeader	: mostra o meno l'header del book;
 *		ShowContractHeader: mostra o meno l'header del contract;
 *		ShowStockPFHeader	: mostra o meno l'header del portfolio;
 *		ShowBookHeader	: mostra o meno l'header del book;
 *		ShowOeBar		: mostra o meno la toolbar per l'OE;
 *		showHeavyQuantity : mostra o meno le quantitù evidenziate sulle pazze;
 *		showOrdersLine		: dice se mostrare le righe degli ordini sul book
 *		showAllLevels	: disce se mostrare l'intero book di offerta o no
 */
public class XMLBookFcTemplatesParser {
	/**
	 * Element and attribute names shared by the readers and writers below. Saved files are matched
	 * against these exact strings, so renaming one makes existing files lose that setting on load.
	 */
	protected static final String VERSION_TAG = "Version";
	protected static final String TEMPLATES_TAG = "Templates";
	protected static final String TEMPLATE_TAG = "Template";
	protected static final String PARAMETERS_TAG = "Parameters";
	
	protected static final String STOCK_PF_TABLEFORMAT_TAG = "StockPFTableFormat";
	protected static final String BOOK_FC_TABLEFORMAT_TAG = "BookFCTableFormat";
	protected static final String CONTRACT_TABLEFORMAT_TAG = "ContractTableFormat";
	
	protected static final String CONTRACT_COLUMNS_NAME_TAG = "ContractColumns";
	protected static final String CONTRACT_COLUMNS_SIZE_TAG = "ContractColumnsSize";
	
	protected static final String BAR_TAG = "Bar";
	protected static final String DIMENSION_TAG = "Dimension";
	
	protected static final String NAME_ATTR = "Name";
	protected static final String VALUE_ATTR = "Value";
	/**
	 * Attribute names on the Parameters element. The first six are read unconditionally and become
	 * false when absent; most of the others are read only when present.
	 */
	protected static final String CTR_ATTR = "ShowContract";
	protected static final String CTR_HEADER_ATTR = "ShowContractHeader";
	protected static final String STKPF_ATTR = "ShowStockPF";
	protected static final String STKPF_HEADER_ATTR = "ShowStockPFHeader";
	protected static final String BOOK_HEADER_ATTR = "ShowBookHeader";
	protected static final String OE_BAR_ATTR = "ShowOeBar";
	protected static final String HEAVY_QTY_ATTR = "showHeavyQuantity";
	protected static final String ORDER_LINE_ATTR = "showOrdersLine";
	protected static final String ALL_LEVELS_ATTR = "showAllLevels";
	protected static final String HOT_KEYS_ATTR = "showHotKeys";
	protected static final String USE_MOUSE_TRD_ATTR = "UseMouseTrading";
	protected static final String MKT_STOP_ON_ATTR = "mktStopOn";
	protected static final String ROW_NUM_ATTR = "rowNum";
	protected static final String MOUSE_DX_CONF = "mouseDxConf";
	protected static final String MAX_MIN_ATTR = "ShowMaxMin";
	
	/**
	 * Attributes of the Dimension element. The template size pair is applied only when both are
	 * present, while ContractWidth is parsed on every Dimension element.
	 */
	protected static final String TEMPLATE_WIDTH_ATTR = "TemplateWidth";
	protected static final String TEMPLATE_HIGHT_ATTR = "TemplateHeight";
	protected static final String CONTRACT_WIDTH_ATTR = "ContractWidth";
	
	/**
	 * Loads a templates file by path: it turns validation on, turns external entity resolution
	 * off, parses the file and converts the root through createBookFcTemplates. It returns null
	 * when a feature can't be set, when parsing throws (silently, with no trace printed) or when
	 * no document results. An exception from createBookFcTemplates, such as a missing
	 * ContractWidth, is not caught here and reaches the caller.
	 */
	public static BookFcTemplates parse(String fileName) {
		Document document = null;
		
		DOMParser parser = new DOMParser();
		try {
			// setFeature throws for a feature name or value this parser doesn't handle, and either
			// case returns null before any file access.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// Disabilita la risoluzione delle entità esterne
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		}
		catch( SAXNotSupportedException nse ) {
			return null;
		}
	
		try {
			parser.parse(fileName);
		}
		catch( Exception e ) {
			return null;
		}
		document = parser.getDocument(); 
		
		if( document != null ) {
			// A failure in endDocument is only printed; the document already obtained is still
			// converted.
			try { parser.endDocument(null); }
			catch( Exception e ) {
				e.printStackTrace();
			}
			return createBookFcTemplates( document.getDocumentElement() ); 
		}
		return null;
	}
	/**
	 * Works like the path overload but reads from a stream and prints the stack trace when parsing
	 * fails. On that failure it returns before the close below, so the stream is closed here only
	 * after a successful parse. A null document still reaches the close step and yields null.
	 */
	public static BookFcTemplates parse(InputStream inputStream) {
		Document document = null;
		
		DOMParser parser = new DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// Disabilita la risoluzione delle entità esterne
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		}
		catch( SAXNotSupportedException nse ) {
			return null;
		}
		BookFcTemplates bfct=null;
		try {
			parser.parse(new InputSource(inputStream));
		}
		catch( Exception e ) {
			e.printStackTrace();
			return null;
		}
		document = parser.getDocument(); 
		
		if( document != null ) {			
			// Conversion happens before endDocument and close, so a failure in either step is
			// printed and the templates already built are still returned.
			bfct=createBookFcTemplates( document.getDocumentElement() ); 
		}						
		try { 
			parser.endDocument(null);			
			inputStream.close();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		return bfct;
	}

	/**
	 * Viene invocato per ottenere le informazioni relative all'orientamento "verticale" del book.
	 * @param fileName					: Path con il nome del file.
	 * @param isVertical				: non utilizzato.
	 * @return BookVerticalInfo 	: Le informazioni riguardanti lo stato del book verticale.
	 */

	public static BookVerticalInfo parse(String fileName, boolean isVertical) {
		Document document = null;

		DOMParser parser = new DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// Disabilita la risoluzione delle entità esterne
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		} catch( SAXNotSupportedException nse ) {
			return null;
		}

		try {
			parser.parse(fileName);
		} catch( Exception e ) {
			return null;
		}

		BookVerticalInfo bvi=null;
		document = parser.getDocument(); 
		document = parser.getDocument(); 

		if( document != null ) {
			try { parser.endDocument(null); }
			catch( Exception e ) { 
				e.printStackTrace();
			}
			// The root element itself is handed over, so the file must keep Parameters and Bar as
			// direct children of the root, which is the shape writeBookVerticalInfo produces.
			bvi= createBookVerticalInfo(document.getDocumentElement());
		}
		return bvi;
	}

	/**
	 * Builds BookFcTemplates from a Templates root. The Version attribute is copied first; then
	 * each direct Template child becomes a BookFcInfo named by its Name attribute and filled from
	 * its own child elements, in whatever order they appear. The instanceof checks skip
	 * non-element nodes such as whitespace text, and elements with other tag names are ignored.
	 */
	public static BookFcTemplates createBookFcTemplates(Element element) {
		BookFcTemplates templates = new BookFcTemplates();
		NodeList children = element.getChildNodes();

		// Prelevo subito la versione delle template
		String version = element.getAttribute(VERSION_TAG);
		// getAttribute is used here rather than getAttributeValue, so a missing Version does not
		// produce null.
		templates.setVersion(version);
		
		for( int e = 0; e < children.getLength(); ++e ) {
			Node child = (Node)children.item(e);

			if( child instanceof Element ) {
				Element childElement = (Element)child;
				String name = childElement.getTagName();

				if( name.equals(TEMPLATE_TAG) ) {
					BookFcInfo bfc = new BookFcInfo();					
					bfc.setTemplateName(getAttributeValue(childElement, NAME_ATTR));

					NodeList childrenElement = childElement.getChildNodes();
					for( int e2 = 0; e2 < childrenElement.getLength(); ++e2 ) {
						Node child2 = (Node) childrenElement.item(e2);

						if( child2 instanceof Element ) {
							Element childElement2 = (Element) child2;
							String name2 = childElement2.getTagName();
							String str;
							if( name2.equals(PARAMETERS_TAG) ) {
								// new Boolean(String) is true only for a case-insensitive "true";
								// null, "yes" or "1" all give false. These six flags, and
								// UseMouseTrading further down, therefore become false whenever
								// the attribute is missing.
								Boolean b = new Boolean(getAttributeValue(childElement2, CTR_ATTR));
								bfc.setShowContract(b);

								b = new Boolean(getAttributeValue(childElement2, CTR_HEADER_ATTR));
								bfc.setShowContractHeader(b);

								b = new Boolean(getAttributeValue(childElement2, STKPF_ATTR));
								bfc.setShowStockPF(b);

								b = new Boolean(getAttributeValue(childElement2, STKPF_HEADER_ATTR));
								bfc.setShowStockPFHeader(b);

								b = new Boolean(getAttributeValue(childElement2, BOOK_HEADER_ATTR));
								bfc.setShowBookHeader(b);

								b = new Boolean(getAttributeValue(childElement2, OE_BAR_ATTR));
								bfc.setShowOeBar(b);

								// These flags are read only when the attribute exists, so a file
								// lacking them leaves whatever value bfc already holds.
								str = getAttributeValue(childElement2, HEAVY_QTY_ATTR);
								if (str != null) {
									b = new Boolean(str);
									bfc.setShowHeavyQuantity(b);
								}

								str = getAttributeValue(childElement2, ORDER_LINE_ATTR);
								if (str != null) {
									b = new Boolean(str);
									bfc.setShowOrdersLine(b);
								}

								str = getAttributeValue(childElement2, ALL_LEVELS_ATTR);
								if (str != null) {
									b = new Boolean(str);
									bfc.setShowAllLevels(b);
								}

								str = getAttributeValue(childElement2, HOT_KEYS_ATTR);
								if (str != null) {
									b = new Boolean(str);
									bfc.setShowHotKeys(b);
								}						

								b = new Boolean(getAttributeValue(childElement2, USE_MOUSE_TRD_ATTR));
								bfc.setUseMouseTrading(b);
								
								// mouseDxConf is copied as text with no conversion and is null
								// when the attribute is absent.
								bfc.setMouseType(getAttributeValue(childElement2, MOUSE_DX_CONF));								
								
								str = getAttributeValue(childElement2, MAX_MIN_ATTR);
								if (str != null) {
									b = new Boolean(str);
									bfc.setShowMaxMin(b);
								}
							} 

							// This is a separate if chain from the Parameters test. A Parameters
							// element matches none of its branches, so each child is handled by at
							// most one branch.
							if( name2.equals(BAR_TAG) ) {
								String bar = getAttributeValue(childElement2, VALUE_ATTR);								
								 
								bfc.setOeBarComposition(bar);
							}
							else if( name2.equals(STOCK_PF_TABLEFORMAT_TAG) ) {
								// Each of the three table formats is parsed from its own child
								// element by XMLTableFormatWriter, mirroring
								// createClientTableFormatElement in writeBookFcTemplates.
								bfc.setStockPFClientTableFormat(XMLTableFormatWriter.parseClientTableFormat(childElement2));
							}
							else if( name2.equals(BOOK_FC_TABLEFORMAT_TAG) ) {
								bfc.setBookFcClientTableFormat(XMLTableFormatWriter.parseClientTableFormat(childElement2));
							}
							else if( name2.equals(CONTRACT_TABLEFORMAT_TAG) ) {
								bfc.setContractFcClientTableFormat(XMLTableFormatWriter.parseClientTableFormat(childElement2));
							}
							else if( name2.equals(DIMENSION_TAG) ) {
								// Example: TemplateWidth="800", TemplateHeight="600" and
								// ContractWidth="200" set an 800x600 template and a contract width
								// of 200. If TemplateHeight is missing, the size is left unset.
								// ContractWidth must be present and numeric, or Integer.parseInt
								// throws NumberFormatException out of this method.
								String dim1 = getAttributeValue(childElement2, TEMPLATE_WIDTH_ATTR);
								String dim2 = getAttributeValue(childElement2, TEMPLATE_HIGHT_ATTR);
								if (dim1 != null && dim2 != null)
									bfc.setTemplateDimension( Integer.parseInt(dim1), Integer.parseInt(dim2) );
								
								dim1 = getAttributeValue(childElement2, CONTRACT_WIDTH_ATTR);
								bfc.setContractWidth(Integer.parseInt(dim1));
							}
						}
						templates.addTemplate(bfc);
					}
				}
			}
		}

		return templates;
	}

	/**
	 * Returns null when the element has no attribute of that name. This lets callers tell an
	 * absent attribute apart from one present with any value, which is why getAttributeNode is
	 * used.
	 */
	private static String getAttributeValue(Element element, String name) {
		String value = null;
		Attr attr = element.getAttributeNode(name);
		if( attr != null )
			value = attr.getValue();			
		return value;
	}
	/**
	 * Effettua il parser del file XML.
	 * @param element 	: L'elemento xml contenente i dati.
	 * @return BookVerticalInfo: token contenente le informazioni sul book..
	 */
	public static BookVerticalInfo createBookVerticalInfo(Element element) {
		// Unlike createBookFcTemplates, this reads Parameters and Bar directly under the given
		// element, with no Template wrapper. It ignores ShowMaxMin, mouseDxConf, Dimension and the
		// table formats. If several Parameters elements appear, each is applied in turn, in
		// document order.
		BookVerticalInfo bvi = new BookVerticalInfo();
		NodeList children = element.getChildNodes();

		for( int e = 0; e < children.getLength(); ++e ) {
			Node child = (Node)children.item(e);

			if( child instanceof Element ) {
				Element childElement = (Element)child;
				String name = childElement.getTagName();

				if( name.equals(PARAMETERS_TAG) ) {
					Boolean b = new Boolean(getAttributeValue(childElement, CTR_ATTR));
					bvi.setShowContract(b);

					b = new Boolean(getAttributeValue(childElement, CTR_HEADER_ATTR));
					bvi.setShowContractHeader(b);

					b = new Boolean(getAttributeValue(childElement, STKPF_ATTR));
					bvi.setShowStockPF(b);

					b = new Boolean(getAttributeValue(childElement, STKPF_HEADER_ATTR));
					bvi.setShowStockPFHeader(b);

					b = new Boolean(getAttributeValue(childElement, BOOK_HEADER_ATTR));
					bvi.setShowBookHeader(b);

					b = new Boolean(getAttributeValue(childElement, OE_BAR_ATTR));
					bvi.setShowOeBar(b);									

					// rowNum is parsed as a decimal int only when present. A value such as "ten"
					// throws NumberFormatException out of this method and, through parse(String,
					// boolean), to that method's caller.
					String str =getAttributeValue(childElement, ROW_NUM_ATTR);
					if (str != null){
						int num = Integer.parseInt(str);
						bvi.setRowNum(num);						
					}
					
					str = getAttributeValue(childElement, HEAVY_QTY_ATTR);
					if (str != null) {
						b = new Boolean(str);
						bvi.setShowHeavyQuantity(b);
					}

					str = getAttributeValue(childElement, ORDER_LINE_ATTR);
					if (str != null) {
						b = new Boolean(str);
						bvi.setShowOrdersLine(b);
					}
		
					str = getAttributeValue(childElement, ALL_LEVELS_ATTR);
					if (str != null) {
						b = new Boolean(str);
						bvi.setShowAllLevels(b);
					}

					str = getAttributeValue(childElement, HOT_KEYS_ATTR);
					if (str != null) {
						b = new Boolean(str);
						bvi.setShowHotKeys(b);
					}

					// UseMouseTrading is guarded here, whereas createBookFcTemplates always sets
					// it and turns a missing value into false.
					str = getAttributeValue(childElement, USE_MOUSE_TRD_ATTR);
					if (str != null) {
						b = new Boolean(str);
						bvi.setUseMouseTrading(b);
					}

					if( getAttributeValue(childElement, MKT_STOP_ON_ATTR)!= null){
						b = new Boolean(getAttributeValue(childElement, MKT_STOP_ON_ATTR));
						bvi.setMktStopOn(b);
					}
				} 

				if( name.equals(BAR_TAG) ) {
					String bar = getAttributeValue(childElement, VALUE_ATTR);								
					bvi.setOeBarComposition(bar);					 
				}			
			}
		}
		return bvi;		
	}

	
	/**
	 * Writes bvi as a single Template named BookVerticalInfo holding one Parameters element and
	 * one Bar element, the layout createBookVerticalInfo reads back. Values go through string
	 * concatenation, so booleans appear as "true" or "false" and rowNum in decimal, matching the
	 * Boolean and parseInt handling on load. Every exception is printed and swallowed, so the
	 * caller gets no signal that a save failed.
	 */
	public static void writeBookVerticalInfo(String configFolderPath, String clientFileName, BookVerticalInfo bvi) {
		try {
			Document docIn = new DocumentImpl();
						

			Element bt  = docIn.createElement(TEMPLATE_TAG);
			bt.setAttribute(NAME_ATTR, "BookVerticalInfo");
		
			Element parametersNode = docIn.createElement(PARAMETERS_TAG);
			parametersNode.setAttribute(CTR_ATTR, "" + bvi.getShowContract());
			parametersNode.setAttribute(CTR_HEADER_ATTR, "" + bvi.getShowContractHeader());
			parametersNode.setAttribute(STKPF_ATTR, "" + bvi.getShowStockPF());
			parametersNode.setAttribute(STKPF_HEADER_ATTR, "" + bvi.getShowStockPFHeader());
			parametersNode.setAttribute(BOOK_HEADER_ATTR, "" + bvi.getShowBookHeader() );
			parametersNode.setAttribute(OE_BAR_ATTR, "" + bvi.getShowOeBar());
			parametersNode.setAttribute(HEAVY_QTY_ATTR, "" + bvi.getShowHeavyQuantity());
			parametersNode.setAttribute(ORDER_LINE_ATTR, "" + bvi.getShowOrdersLine());
			parametersNode.setAttribute(ALL_LEVELS_ATTR, "" + bvi.getShowAllLevels());		
			parametersNode.setAttribute(HOT_KEYS_ATTR, "" + bvi.getShowHotKeys());			
			parametersNode.setAttribute(USE_MOUSE_TRD_ATTR, ""+ bvi.getUseMouseTrading());
			// rowNum is always written, and the reader parses it whenever it is present.
			parametersNode.setAttribute(ROW_NUM_ATTR, ""+ bvi.getRowNum());
			parametersNode.setAttribute(MKT_STOP_ON_ATTR, ""+bvi.getMktStopOn());			

			Element barNode = docIn.createElement(BAR_TAG);
			barNode.setAttribute(VALUE_ATTR, bvi.getOeBarCompositionStr());
		
			bt.appendChild(parametersNode);
			bt.appendChild(barNode);
			
			docIn.appendChild(bt);


			// The first open can fail when the folder doesn't exist; the folders of
			// configFolderPath are then created and the open is retried once. This helps only when
			// clientFileName lies inside configFolderPath. A second failure falls through to the
			// outer catch.
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(clientFileName);
			}
			catch(FileNotFoundException ex) {
				// Se la directory non esiste allora la creo ma ci pu'ao essere anche un file
				// con questo nome e riprovo
				File temp = new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientFileName);
			}

			// With a null format, XMLSerializer uses its default output format. Unlike the
			// templates file, this root carries no Version attribute.
			XMLSerializer ser = new XMLSerializer(output, null);
			ser.serialize(docIn);
			output.close();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Writes every template of bfcT under a Templates root that carries its Version: one Template
	 * per name from getTemplatesNames, each looked up by that name. A null names array yields an
	 * empty Templates element. Each Template gets Parameters, Bar and Dimension, then whichever of
	 * the three table formats are non-null; createBookFcTemplates reads these children in any
	 * order.
	 */
	public static void writeBookFcTemplates(String configFolderPath, String clientBookFcTemplateName, BookFcTemplates bfcT) {
		try {
			Document docIn = new DocumentImpl();

			Element e = docIn.createElement(TEMPLATES_TAG);
			e.setAttribute(VERSION_TAG, bfcT.getVersion());
			String names[] = bfcT.getTemplatesNames();
			for (int i = 0; names != null && i < names.length; i++) {
				
				Element bt  = docIn.createElement(TEMPLATE_TAG);
				bt.setAttribute(NAME_ATTR, names[i]);
				
				BookFcInfo bInfo = bfcT.getTemplate(names[i]);
				Element parametersNode = docIn.createElement(PARAMETERS_TAG);
				parametersNode.setAttribute(CTR_ATTR, "" + bInfo.getShowContract());
				parametersNode.setAttribute(CTR_HEADER_ATTR, "" + bInfo.getShowContractHeader());
				parametersNode.setAttribute(STKPF_ATTR, "" + bInfo.getShowStockPF());
				parametersNode.setAttribute(STKPF_HEADER_ATTR, "" + bInfo.getShowStockPFHeader());
						
				parametersNode.setAttribute(BOOK_HEADER_ATTR, "" + bInfo.getShowBookHeader() );
				parametersNode.setAttribute(OE_BAR_ATTR, "" + bInfo.getShowOeBar());
				parametersNode.setAttribute(HEAVY_QTY_ATTR, "" + bInfo.getShowHeavyQuantity());
				
				parametersNode.setAttribute(ORDER_LINE_ATTR, "" + bInfo.getShowOrdersLine());
				parametersNode.setAttribute(ALL_LEVELS_ATTR, "" + bInfo.getShowAllLevels());				
				parametersNode.setAttribute(HOT_KEYS_ATTR, "" + bInfo.getShowHotKeys());				
				parametersNode.setAttribute(USE_MOUSE_TRD_ATTR, "" + bInfo.getUseMouseTrading());
				
				// ShowMaxMin and mouseDxConf are written only in this layout;
				// writeBookVerticalInfo omits them.
				parametersNode.setAttribute(MAX_MIN_ATTR, "" + bInfo.isShowMaxMin());
				parametersNode.setAttribute(MOUSE_DX_CONF, bInfo.getMouseType());

				Element barNode = docIn.createElement(BAR_TAG);
				barNode.setAttribute(VALUE_ATTR, bInfo.getOeBarCompositionStr());

				// Table formats
				ClientTableFormat ctf = bInfo.getStockPFClientTableFormat();
				Element ctfStockPfNode = null;
				if (ctf != null) {
					ctfStockPfNode = docIn.createElement(STOCK_PF_TABLEFORMAT_TAG);
					XMLTableFormatWriter.createClientTableFormatElement(docIn, ctfStockPfNode, ctf);
				}

				ctf = bInfo.getBookFcClientTableFormat();
				Element ctfBookFcNode = null;
				if (ctf != null) {
					ctfBookFcNode = docIn.createElement(BOOK_FC_TABLEFORMAT_TAG);
					XMLTableFormatWriter.createClientTableFormatElement(docIn, ctfBookFcNode, ctf);
				}							

				ctf = bInfo.getContractFcClientTableFormat();
				Element ctfContractNode = null;
				if (ctf != null) {
					ctfContractNode = docIn.createElement(CONTRACT_TABLEFORMAT_TAG);
					XMLTableFormatWriter.createClientTableFormatElement(docIn, ctfContractNode, ctf);
				}

				// Dimensioni del componente
				Dimension d = bInfo.getTemplateDimension();
				int contactWidth = bInfo.getContractWidth();
								
				Element dimNode =null;
				dimNode = docIn.createElement(DIMENSION_TAG);
				if(d!=null){
					dimNode.setAttribute(TEMPLATE_WIDTH_ATTR, ""+d.width);
					dimNode.setAttribute(TEMPLATE_HIGHT_ATTR, ""+d.height);
				}
				dimNode.setAttribute(CONTRACT_WIDTH_ATTR, ""+contactWidth);
				
				bt.appendChild(parametersNode);
				bt.appendChild(barNode);
				bt.appendChild(dimNode);

				if(ctfStockPfNode != null)
					bt.appendChild(ctfStockPfNode);
				if(ctfBookFcNode != null)
					bt.appendChild(ctfBookFcNode);			
				if(ctfContractNode != null)
					bt.appendChild(ctfContractNode);				
				
				e.appendChild(bt);
			}
			docIn.appendChild(e);


			// Same create-the-folder-and-retry handling as in writeBookVerticalInfo; a second
			// failure ends in the outer catch, which prints it.
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(clientBookFcTemplateName);
			}
			catch(FileNotFoundException ex) {
				// Se la directory non esiste allora la creo ma ci pu'ao essere anche un file
				// con questo nome e riprovo
				File temp = new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientBookFcTemplateName);
			}

			XMLSerializer ser = new XMLSerializer(output, null);
			ser.serialize(docIn);
			output.close();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
