/*
 * Builds a TableFormat model from a validating DOM parse of an XML file or stream. Both parse
 * methods set up a Xerces DOMParser, parse the input, then hand the root element to
 * createTableFormat, which walks its ColumnFormat, FooterFormat and ExtraHeaderFormat children.
 * Columns are built by createColumnFormat, and footer and header cells by createCellFormat. Both
 * turn nested Tooltip, Value, Command and color elements into Expression trees through the
 * recursive parseExpression. All methods are static and keep no state between calls, each working
 * only on the element passed in.
 */
package it.milevo.app.redux.table.tableformat;

import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * <code>XMLTableFormatParser</code> e' la classe usata per creare una rappresentazione 
 * di un tableFormat dedotto da un file xml.
 */
public class XMLTableFormatParser {

  /**
   * Attribute names read through getAttributeValue or Element.getAttribute; the DOM matches them
   * exactly, case included.
   */
  protected static final String COMMAND_ATTR = "Command";
  protected static final String COLUMN_NAME = "Name";
  protected static final String ALIGNMENT_ATTR = "Alignment";
  protected static final String COLUMN_PIXEL_WIDTH_ATTR = "ColumnPixelWidth";
  protected static final String COLUMN_MIN_PIXEL_WIDTH_ATTR = "ColMinPixelWidth";
  protected static final String COLUMN_CHAR_WIDTH_ATTR = "ColumnCharWidth";
  protected static final String COLUMN_MIN_CHAR_WIDTH_ATTR = "ColMinCharWidth";
  protected static final String FIELD_NID = "Nid";
  protected static final String DATA_TABLE_NAME = "DataTableName";
  protected static final String HIGHLIGHT_DATA_CHANGES_ATTR = "HighlightDataChanges";
  protected static final String UPDATABLE_ATTR = "updatable";
  protected static final String EDITABLE_ATTR = "Editable";
  protected static final String ROW_COUNT_ATTR = "RowCount";
  protected static final String GROUPS_PIXEL_WIDTH_ATTR = "PixelWidth";
  protected static final String FOOTER_START_ROW_ATTR = "StartRow";
  protected static final String FOOTER_END_ROW_ATTR = "EndRow";
  protected static final String FOOTER_START_COL_ATTR = "StartCol";
  protected static final String FOOTER_END_COL_ATTR = "EndCol";
  protected static final String FOOTER_BG_COLOR = "BgColor";
  protected static final String FOOTER_TXT_COLOR = "TxtColor";
  protected static final String VALUE_ATTR = "Value";
  protected static final String CLASSNAME_ATTR = "ClassName";
  protected static final String ID_ATTR = "Id";
  protected static final String EMPTY_VALUE_ATTR = "EmptyValue";
  protected static final String VISIBLE_ATTR = "Visible";
  protected static final String CLASS_ATTR = "Class";
  protected static final String VERSION_ATTR = "Version";

  /**
   * Child element names, compared with String.equals in the walkers below, so an element spelled
   * with different case is silently skipped.
   */
  private static final String HEADER_TAG = "Header";
  private static final String CELL_TAG = "Cell";
  private static final String TOOLTIP_TAG = "Tooltip";
  private static final String VALUE_TAG = "Value";
  private static final String COMMAND_TAG = "Command";
  private static final String RENDERER_TAG = "Renderer";
  private static final String CONSTANT_TAG = "Constant";
  private static final String ATTRIBUTE_TAG = "Attribute";
  private static final String FUNCTION_TAG = "Function";
  /**
   * Despite the ATTR suffix, these two are matched against child element tag names, not
   * attributes, in parseRenderer and parseExpression.
   */
  private static final String CONSTUCTOR_PARAM_ATTR = "ConstructorParameters";
  private static final String PARAM_ATTR = "Parameters";
  private static final String BG_COLOR_TAG = "BgColor";
  private static final String FG_COLOR_TAG = "FgColor";
  private static final String COLUMN_FORMAT_TAG = "ColumnFormat";
  private static final String COLUMN_GROUP_FORMAT_TAG = "ColumnGroups";
  private static final String ROWS_GROUP_FORMAT_TAG = "RowsGroup";
  private static final String ROWS_GROUP_SUM_FORMAT_TAG = "RowsGroupSummary";
  private static final String ROWS_GROUP_HEADER_FORMAT_TAG = "RowsGroupHeader";
  private static final String ROWS_GROUP_FOOTER_FORMAT_TAG = "RowsGroupFooter";
  private static final String FOOTER_FORMAT_TAG = "FooterFormat";
  private static final String HEADER_FORMAT_TAG = "ExtraHeaderFormat";

  /**
   * Visible compares "no" and "always" ignoring case, while Editable, updatable and
   * HighlightDataChanges compare "true" or "no" exactly.
   */
  private static final String NO_VALUE = "no";
  private static final String ALWAYS_VALUE = "always";
  private static final String TRUE_VALUE = "true";
  private static final String FALSE_VALUE = "false";

  /**
   * Alignment given to a cell whose element has no Alignment attribute.
   */
  private static final Integer LEFT_ALIGNMENT = new Integer(0);

  /**
   * Parses the file named by a system identifier with validation on and returns the resulting
   * TableFormat, or null if the parser yields no document.
   */
  public static TableFormat parse(String fileName) throws SAXException, IOException {
    // Only this overload logs the input name, and only when debug logging is enabled.
    if (LoggingService.getDefaultLogger().isLoggingDebug())
      LoggingService.getDefaultLogger().logDebug(XMLTableFormatParser.class, fileName);
  	
  Document document = null;
  DOMParser parser = new DOMParser(); 
  try {
    
    // Both features share one try block, so if the first call throws, the second is never
    // attempted; either failure is swallowed and parsing goes on with the parser's defaults.
    parser.setFeature("http://xml.org/sax/features/validation", true);
    // Le entita' esterne generali non vengono incluse nel documento
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
  }
  catch(SAXNotRecognizedException e) {
    // skip error
  }
  catch(SAXNotSupportedException e) {
    // skip error
  }
  TableFormat tf = null;
  // Any SAXException or IOException from the parse propagates to the caller before any TableFormat
  // is built.
  parser.parse(fileName);
  document = parser.getDocument();
  if (document != null) {
    try {
      // A failure here is only printed to standard error; the table format is still built from the
      // already parsed document.
      parser.endDocument(null);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Here endDocument runs before the tree walk, whereas the stream overload walks the tree
    // first.
    tf = createTableFormat(document.getDocumentElement());
  }      
  return tf;
  }

  /**
   * Same flow as the file overload, but it reads from the given stream and writes no debug log. On
   * success the stream is closed after the table format is built, so callers must not read it
   * again.
   */
  public static TableFormat parse(InputStream inputStream) throws SAXException, IOException {
  	
  Document document = null;
  DOMParser parser = new DOMParser(); 
  try {
    
    parser.setFeature("http://xml.org/sax/features/validation", true);
    // Le entita' esterne generali non vengono incluse nel documento
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
  }
  catch(SAXNotRecognizedException e) {
    // skip error
  }
  catch(SAXNotSupportedException e) {
    // skip error
  }
  TableFormat tf = null;
  parser.parse(new InputSource(inputStream));
  document = parser.getDocument();
  if (document != null) {
    tf = createTableFormat(document.getDocumentElement());
  }      
  // endDocument and close share one try; an exception from either is printed and the already built
  // tf is still returned.
  try {
    parser.endDocument(null);
    inputStream.close();
  }
  catch (Exception e) {
    e.printStackTrace();
  }
  return tf;
  }

  /**
   * Picks the TableFormat subtype from the root Name attribute, then fills it from the root's
   * direct element children in document order; other tags are ignored.
   */
  private static TableFormat createTableFormat(Element element) {
    TableFormat tableFormat = null;
    // getAttribute returns an empty string, not null, when Name is absent, so a root without Name
    // yields a plain TableFormat; Version is passed on the same way.
    String tableName = element.getAttribute(COLUMN_NAME);
    
    // Matching ignores case: Name="Options" or "OPTIONS" both select OptionsTableFormat.
    if (tableName != null && tableName.equalsIgnoreCase("options")) {
      tableFormat = new OptionsTableFormat();
    }
    else {
      tableFormat = new TableFormat();
    }
    tableFormat.setVersion(element.getAttribute(VERSION_ATTR));
    
    // Considero i nodi di tipo column format, footer format ed extra header format
    NodeList children = element.getChildNodes(); 
    for ( int e = 0; e < children.getLength(); e++ ) {
      Node child = children.item(e);
      // Text, whitespace and comment nodes fail the Element check and are skipped.
      if ( !(child instanceof Element ) ) {
        continue;
      }
      Element childElement = (Element) child;
      String name = childElement.getTagName();       
      // Each ColumnFormat adds one column as it is met, so column order follows the XML.
      if ( name.equals(COLUMN_FORMAT_TAG) ) {								
        ColumnFormat column = createColumnFormat(childElement);
        tableFormat.addColumn(column);
      }			
      else if ( name.equals(FOOTER_FORMAT_TAG) ) {
        // RowCount must be a decimal integer. An absent attribute gives an empty string, so
        // Integer.valueOf throws NumberFormatException, which is unchecked and ends the whole
        // parse.
        String rowCountS = childElement.getAttribute(XMLTableFormatParser.ROW_COUNT_ATTR);
        tableFormat.setFooterCount(Integer.valueOf(rowCountS));

        NodeList footerChildren = childElement.getChildNodes();
        // Every element child is read as a cell whatever its tag, so each cell's position values
        // come from its own StartRow, EndRow, StartCol and EndCol attributes rather than from
        // nesting.
        for ( int fe = 0; fe < footerChildren.getLength(); fe++ ) {
          Node footerChild = footerChildren.item(fe);
          if ( !(footerChild instanceof Element ) ) {
            continue;
          }
          Element footerChildElement = (Element) footerChild;
          CellFormat footerCell = createCellFormat(footerChildElement);
          tableFormat.addFooterCell(footerCell);          
        }
      }
      else if ( name.equals(HEADER_FORMAT_TAG) ) {
        // Same RowCount rule as the footer: a missing or non-numeric value throws
        // NumberFormatException.
        String rowCountS = childElement.getAttribute(XMLTableFormatParser.ROW_COUNT_ATTR);
        tableFormat.setHeaderCount(Integer.valueOf(rowCountS));

        NodeList headerChildren = childElement.getChildNodes();
        for ( int fe = 0; fe < headerChildren.getLength(); fe++ ) {
          Node headerChild = headerChildren.item(fe);
          if ( !(headerChild instanceof Element ) ) {
            continue;
          }
          Element headerChildElement = (Element) headerChild;
          CellFormat headerCell = createCellFormat(headerChildElement);
          tableFormat.addHeaderCell(headerCell);          
        }
      }
    }

    return tableFormat;
  }

  /**
   * Reads plain column settings from attributes, then scans Header, Cell and Renderer children for
   * expressions and passes everything to the ColumnFormat constructor. Numeric attributes stay
   * null when absent but throw NumberFormatException when present and not an integer, e.g.
   * ColumnPixelWidth="80px".
   */
  protected static ColumnFormat createColumnFormat(Element element) {

    // getAttributeValue is used rather than getAttribute so that an absent attribute becomes null
    // and the optional widths can be passed as null.
    String columnName =  getAttributeValue(element, COLUMN_NAME);
    String columnPixelWidth = getAttributeValue(element, COLUMN_PIXEL_WIDTH_ATTR);
    String columnCharWidth = getAttributeValue(element, COLUMN_CHAR_WIDTH_ATTR);
    String columnFieldNid = getAttributeValue(element, FIELD_NID);
    String dataTableName = getAttributeValue(element, DATA_TABLE_NAME);
    String colMinPixelWidth = getAttributeValue(element, COLUMN_MIN_PIXEL_WIDTH_ATTR);
    String colMinCharWidth = getAttributeValue(element, COLUMN_MIN_CHAR_WIDTH_ATTR);
    String visible = getAttributeValue(element, VISIBLE_ATTR);
    String className = getAttributeValue(element, CLASS_ATTR);
    // 0 = non visibile, 1 = visibile, 2 = sempre visibile
    int isVisible = 1;
    // Any other value, or no attribute, keeps the default 1: Visible="NO" gives 0,
    // Visible="Always" gives 2, and Visible="yes" gives 1.
    if (visible != null && visible.equalsIgnoreCase(NO_VALUE)) {
      isVisible = 0;
    }
    else if (visible != null && visible.equalsIgnoreCase(ALWAYS_VALUE)) {
      isVisible = 2;
    }

    String editableS = getAttributeValue(element, EDITABLE_ATTR);						
    // Only the exact lowercase string "true" enables editing; a missing value, "True" or "yes" all
    // give false.
    boolean editable = editableS != null && editableS.equals(TRUE_VALUE) ? (true) : (false);

    // Updatable defaults to true when the attribute is absent, but a present value other than
    // exactly "true", such as "TRUE", turns it off.
    String updatableS = getAttributeValue(element, UPDATABLE_ATTR);
    //Default per la colonna updatable = true
    boolean updatable = updatableS == null || updatableS.equals(TRUE_VALUE) ? (true) : (false);

    String highlightDataChangesS = getAttributeValue(element, HIGHLIGHT_DATA_CHANGES_ATTR);						
    // Any present value except exactly "no" turns highlighting on, so "false" or "No" both give
    // true.
    boolean highlightDataChanges = highlightDataChangesS != null && !highlightDataChangesS.equals(NO_VALUE) ? (true) : (false);

    String renderClassName = null;

    // Each stays null unless the matching child element holds an element to parse.
    Expression headerTooltipExp = null;
    Expression headerValueExp = null;
    Expression cellTooltipExp = null;
    Expression cellValueExp = null;
    Expression bgColorExp = null;
    Expression fgColorExp = null;

    NodeList children = element.getChildNodes();
    // Later children overwrite earlier ones: with two Header elements, the expressions of the
    // second are kept.
    for ( int e = 0; e < children.getLength(); e++ ) {
      Node child = children.item(e);
      if ( !(child instanceof Element ) ) {
        continue;
						}
						Element childElement = (Element) child;
						String name = childElement.getTagName(); 
						// Header accepts Tooltip and Value children. Each keeps the expression of
						// its last element child, so in <Tooltip><Constant/><Attribute/></Tooltip>
						// the Attribute wins.
						if ( name.equals(HEADER_TAG) ) {			
							NodeList headerChildren = childElement.getChildNodes();
							for ( int i = 0; i < headerChildren.getLength(); i++ ) {								
								Node headerChild = headerChildren.item(i);
								if ( !(headerChild instanceof Element) ) {
									continue;
								}
								Element headerChildElement = (Element) headerChild;
				String headerChildName = headerChildElement.getTagName(); 									
								if ( headerChildName.equals(TOOLTIP_TAG) ) {
				  NodeList tooltipChildren = headerChildElement.getChildNodes();
				  for ( int s = 0; s < tooltipChildren.getLength(); s++ ) {
					Node tooltipChild = tooltipChildren.item(s);
					if ( !(tooltipChild instanceof Element) ) {
					  continue;
					}
					Element tooltipChildElement = (Element) tooltipChild;
					// parseExpression returns null for an unrecognised tag, so an unknown element
					// after a valid one resets the expression to null.
					headerTooltipExp = parseExpression(tooltipChildElement);
									}
								}
								else if ( headerChildName.equals(VALUE_TAG) ) {
									NodeList valueChildren = headerChildElement.getChildNodes();
									for ( int j = 0; j < valueChildren.getLength(); j++ ) {
										Node valueChild = valueChildren.item(j);
										if ( !(valueChild instanceof Element) ) {
											continue;
										}
										Element valueChildElement = (Element) valueChild;
					headerValueExp = parseExpression(valueChildElement);
										// Without a Name attribute, the column takes its name from
										// the Value attribute of the first header value element
										// that has one; e.g. <Header><Value><Attribute
										// Value="price"/></Value></Header> names the column price.
										if ( columnName == null ) {
											columnName = getAttributeValue(valueChildElement, VALUE_ATTR);
										}
									}
								}								
							}
						}
						else if ( name.equals(CELL_TAG) ) {									
							// Cell children give the per-row tooltip, value, foreground and
							// background expressions, and the last element child wins in each.
							NodeList cellChildren = childElement.getChildNodes();
							for ( int i = 0; i < cellChildren.getLength(); i++ ) {
								Node cellChild = cellChildren.item(i);
								if ( !(cellChild instanceof Element) ) {
									continue;
								}
								Element cellChildElement = (Element) cellChild;
				String cellChildName = cellChildElement.getTagName(); 									
							if ( cellChildName.equals(TOOLTIP_TAG) ) {
					NodeList tooltipChildren = cellChildElement.getChildNodes();
					for ( int s = 0; s < tooltipChildren.getLength(); s++ ) {
					  Node tooltipChild = tooltipChildren.item(s);
					  if ( !(tooltipChild instanceof Element) ) {
						continue;
					  }
					  Element tooltipChildElement = (Element) tooltipChild;
					  cellTooltipExp = parseExpression(tooltipChildElement);
									}
								}
					else if ( cellChildName.equals(VALUE_TAG) ) {
									  NodeList valueChildren = cellChildElement.getChildNodes();
									  for ( int t = 0; t < valueChildren.getLength(); t++ ) {
						Node valueChild = valueChildren.item(t);
										if ( !(valueChild instanceof Element) ) {
						  continue;
										}
										Element valueChildElement = (Element) valueChild;
						cellValueExp = parseExpression(valueChildElement);
									  }
					}
					else if ( cellChildName.equals(FG_COLOR_TAG) ) {
					  NodeList fgColorChildren = cellChildElement.getChildNodes();
					  for ( int t = 0; t < fgColorChildren.getLength(); t++ ) {
						Node fgColorChild = fgColorChildren.item(t);
										if ( !(fgColorChild instanceof Element) ) {
						  continue;
										}
										Element fgColorChildElement = (Element) fgColorChild;
						fgColorExp = parseExpression(fgColorChildElement);
									  }
					}
					else if ( cellChildName.equals(BG_COLOR_TAG) ) {
					  NodeList bgColorChildren = cellChildElement.getChildNodes();
					  for ( int t = 0; t < bgColorChildren.getLength(); t++ ) {
						Node bgColorChild = bgColorChildren.item(t);
						if ( !(bgColorChild instanceof Element) ) {
						  continue;
						}
						Element bgColorChildElement = (Element) bgColorChild;
						bgColorExp = parseExpression(bgColorChildElement);
					  }
					}
							}
						}
						else if ( name.equals(RENDERER_TAG) ) {
							// Here Renderer only supplies the class name; constructor parameters
							// are read only for cells, in createCellFormat.
							renderClassName = getAttributeValue(childElement, CLASSNAME_ATTR);
						}
					}

					// Numeric strings are converted only here, so a bad number fails after all
					// children have been scanned; the field Nid is converted the same way.
					ColumnFormat columnFormat = new ColumnFormat(columnName, isVisible, className,
																 columnPixelWidth == null ? (null) : (Integer.valueOf(columnPixelWidth)), 				
																 columnCharWidth == null ? (null) : (Integer.valueOf(columnCharWidth)),	 
					colMinPixelWidth == null ? (null) : (Integer.valueOf(colMinPixelWidth)),																		
					colMinCharWidth == null ? (null) : (Integer.valueOf(colMinCharWidth)),																		
					highlightDataChanges, updatable, editable, renderClassName,
					columnFieldNid == null ? (null) : (Integer.valueOf(columnFieldNid)),
					dataTableName,					
					headerTooltipExp, headerValueExp,										
					cellTooltipExp, cellValueExp,
					fgColorExp, bgColorExp
							);
        return columnFormat;
				}
				
				/**
				 * Builds one footer or header cell: span and colors from attributes, Tooltip,
				 * Value and Command expressions from children, and renderer class plus constructor
				 * parameters from a Renderer child. The text and background colors are passed on
				 * as raw strings.
				 */
				protected static CellFormat createCellFormat(Element element) {
        
					// Alignment must be an integer when present; when absent it falls back to
					// LEFT_ALIGNMENT.
					String alignment = getAttributeValue(element, ALIGNMENT_ATTR);
					
					String startCol = getAttributeValue(element, FOOTER_START_COL_ATTR);
					String startRow = getAttributeValue(element, FOOTER_START_ROW_ATTR);
					String endCol = getAttributeValue(element, FOOTER_END_COL_ATTR);
					String endRow = getAttributeValue(element, FOOTER_END_ROW_ATTR);					
					String bgColor = getAttributeValue(element, FOOTER_BG_COLOR); 
					String txtColor = getAttributeValue(element, FOOTER_TXT_COLOR); 
        
					String renderClassName = null;
					
					Expression tooltipExpr = null;
					Expression valueExpr = null;
					Expression commandExpr = null;
					Expression rendererExpr = null;
					Expression[] rendererConstParams = null;
					
					NodeList children = element.getChildNodes();
					// As with columns, repeated children overwrite, so the last Tooltip, Value,
					// Command or Renderer element decides.
					for ( int e = 0; e < children.getLength(); e++ ) {
						Node child = children.item(e);
						if ( !(child instanceof Element ) ) {
							continue;
						}
						Element childElement = (Element) child;
        String name = childElement.getTagName(); 
						if ( name.equals(TOOLTIP_TAG) ) {
							NodeList tooltipChildren = childElement.getChildNodes();
							for ( int s = 0; s < tooltipChildren.getLength(); s++ ) {
								Node tooltipChild = tooltipChildren.item(s);
								if ( !(tooltipChild instanceof Element) ) {
									continue;
					}
								Element tooltipChildElement = (Element) tooltipChild;
								tooltipExpr = parseExpression(tooltipChildElement);
							}
						}
						else if ( name.equals(VALUE_TAG) ) {
							NodeList valueChildren = childElement.getChildNodes();
							for ( int j = 0; j < valueChildren.getLength(); j++ ) {
								Node valueChild = valueChildren.item(j);
								if ( !(valueChild instanceof Element) ) {
									continue;
								}
								Element valueChildElement = (Element) valueChild;
								valueExpr = parseExpression(valueChildElement);
							}
						}
						else if ( name.equals(COMMAND_TAG) ) {
							// Only cells read a Command; createColumnFormat has no branch for it.
							NodeList commandChildren = childElement.getChildNodes();
							for ( int y = 0; y < commandChildren.getLength(); y++ ) {
								Node commandChild = commandChildren.item(y);
								if ( !(commandChild instanceof Element) ) {
									continue;
								}
								Element commandChildElement = (Element) commandChild;
								commandExpr = parseExpression(commandChildElement);
							}
						}
						else if ( name.equals(RENDERER_TAG) ) {
							renderClassName = getAttributeValue(childElement, CLASSNAME_ATTR);
						  // rendererConstParams is null rather than an empty array when the
						  // Renderer has no constructor parameters.
						  rendererConstParams = parseRenderer(childElement);
						}
					}
					
					// e.g. StartRow="0" EndRow="0" StartCol="1" EndCol="3" gives Integers 0, 0, 1
					// and 3; any missing one is passed as null.
					CellFormat cellFormat = new CellFormat(startCol == null ? (null) : (Integer.valueOf(startCol)), 
					   									   startRow == null ? (null) : (Integer.valueOf(startRow)),
					   									   endCol == null ? (null) : (Integer.valueOf(endCol)), 
					   									   endRow == null ? (null) : (Integer.valueOf(endRow)), 												 
														   alignment == null ? (LEFT_ALIGNMENT) : (Integer.valueOf(alignment)), 
														   txtColor, bgColor, renderClassName, rendererConstParams, 
														   tooltipExpr, valueExpr, commandExpr);
					return cellFormat;
	}


  private static String[] getAttributeValues(Element element, String name) {
    String valuesS = element.getAttribute(name);
    StringTokenizer st = new StringTokenizer(valuesS);
    int i = 0;
    String[] values = new String[st.countTokens()];
    while ( st.hasMoreElements() ) {
      values[i] = ((String )st.nextElement()).replace('`', ' ');
      i++;
    }
    return values;
  }


	/**
	 * Returns the attribute's value, or null when the element has no such attribute node, unlike
	 * Element.getAttribute, which returns an empty string. Callers rely on this null to apply
	 * their defaults.
	 */
	private static String getAttributeValue(Element element, String name) {
					String value = null;
				  Attr attr = element.getAttributeNode(name);
					if ( attr != null ) {
						value = attr.getValue();
					}
				  return value;
	}


  // Legge i parametri del costruttore del renderer
	private static Expression[] parseRenderer(Element element) {
				
				int length;
				Expression[] constructParameters = null; 
	  Vector constParams = new Vector();
				getAttributeValue(element, CLASSNAME_ATTR);	
				NodeList children = element.getChildNodes();
				for ( int j = 0; j < children.getLength(); j++ ) {
					Node child = children.item(j);
					if ( !(child instanceof Element) ) {
						continue;
					}
					Element childElement = (Element) child;
					String childName = childElement.getTagName();
					if ( childName.equals(CONSTUCTOR_PARAM_ATTR) ) {										
						NodeList constrParamChildren = childElement.getChildNodes();
						for ( int x = 0; x < constrParamChildren.getLength(); x++ ) {
							Node constrParamChild = constrParamChildren.item(x);
							if ( !(constrParamChild instanceof Element) ) {
								continue;
							}
							Element constrParamChildElement = (Element) constrParamChild;
							// A null from parseExpression for an unknown tag is still added, so
							// the array can hold null entries.
							constParams.addElement(parseExpression(constrParamChildElement));
						}
					}
				}
				
				// Copying the raw Vector into a typed array gives the Expression[] that CellFormat
				// takes.
				length = constParams.size();				 
				if ( length > 0 ) {					
					constructParameters = new Expression[length];
					for ( int i = 0; i < length; i++ ) {			
						constructParameters[i] = (Expression) constParams.elementAt(i);
					}
				}
			
			return constructParameters;
			}
			
			/**
			 * Turns one element into an Expression. Constant and Attribute read their attributes,
			 * Function recurses into its parameter lists, and any other tag yields null. Recursion
			 * depth follows XML nesting, so a Function may take Functions as parameters.
			 */
			private static Expression parseExpression(Element element) {
											String childName = element.getTagName();
	  if ( childName.equals(CONSTANT_TAG) ) {
		// Constant takes Value and ClassName, either of which is null when absent.
		String value = getAttributeValue(element, VALUE_ATTR);
			  String className = getAttributeValue(element, CLASSNAME_ATTR);
		return new ConstantExpression(value, className);
		}
		 else if ( childName.equals(ATTRIBUTE_TAG) ) {
		// Attribute takes its Value and EmptyValue attributes, both null when absent.
		String attribute = getAttributeValue(element, VALUE_ATTR);
			  String emptyValue = getAttributeValue(element, EMPTY_VALUE_ATTR);
		return new AttributeExpression(attribute, emptyValue);
		}
		 else if ( childName.equals(FUNCTION_TAG) ) {
		Vector constParams = new Vector();
		Vector params = new Vector();
		int length;
		String funcName = getAttributeValue(element, CLASSNAME_ATTR);
		NodeList funcChildren = element.getChildNodes();
		for ( int j = 0; j < funcChildren.getLength(); j++ ) {
					  Node funcChild = funcChildren.item(j);
					  if ( !(funcChild instanceof Element) ) {
			continue;
					  }
		  Element funcChildElement = (Element) funcChild;
		  String funcChildName = funcChildElement.getTagName();
		  // ConstructorParameters and Parameters blocks may repeat; entries from every block of
		  // one kind are appended in order.
		  if ( funcChildName.equals(CONSTUCTOR_PARAM_ATTR) ) {										
			NodeList constrParamChildren = funcChildElement.getChildNodes();
			for ( int x = 0; x < constrParamChildren.getLength(); x++ ) {
								Node constrParamChild = constrParamChildren.item(x);
								if ( !(constrParamChild instanceof Element) ) {
				  continue;
								}
				Element constrParamChildElement = (Element) constrParamChild;
	
				constParams.addElement(parseExpression(constrParamChildElement));
			}
		  }
		  else if ( funcChildName.equals(PARAM_ATTR) ) {										
			NodeList paramChildren = funcChildElement.getChildNodes();
			for ( int y = 0; y < paramChildren.getLength(); y++ ) {
								Node paramChild = paramChildren.item(y);
								if ( !(paramChild instanceof Element) ) {
				  continue;
								}
				Element paramChildElement = (Element) paramChild;
	
				params.addElement(parseExpression(paramChildElement));
			}
		  }
		}
		
		Expression[] constructParameters = null;
		Expression[] parameters = null;
		// Each list becomes an array only when non-empty, so an empty or missing block is passed
		// as null.
		length = params.size();		
		if ( length > 0 ) {
			parameters = new Expression[length];
			for ( int z = 0; z < params.size(); z++ ) {			
				parameters[z] = (Expression) params.elementAt(z);
			}
		}
		length = constParams.size();		
		if ( length > 0 ) {
			constructParameters = new Expression[length];
			for ( int s = 0; s < constParams.size(); s++ ) {			
				constructParameters[s] = (Expression) constParams.elementAt(s);
			}
		}
			
					return new FunctionExpression(constructParameters, parameters, funcName);																
			}
		  else {
				// Callers assign this result directly, so an unknown tag leaves the expression
				// slot null.
				return null;
			}

	}
	
	public static void main(String[] args)
	{				
	}	
}
