// Stand-in for the bank's document services that can't be had here (stubs/fideuram: the SRT risk sheets, the
// Fondi document search, the RUD archive), their common part: an instrument's data read from the database
// stand-in, its sheet written as a PDF by the served iText, and the SOAP 1.1 envelopes that the project's Axis
// clients send and read.
package fideuram;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KidDocuments {

	public static final String TITOLO_KID = "Documento contenente le informazioni chiave (KID)";

	/** The sheet's lines: the label of each column of the instrument's query. */
	private static final String SQL_TITOLO = "SELECT A.NAME AS \"Denominazione\", A.ISINCODE AS \"Codice ISIN\","
			+ " A.ID_INSTRUMENT AS \"Codice titolo\", A.SYMBOL AS \"Simbolo\", M.DESCRIPTION AS \"Mercato\","
			+ " T.DESCRIPTION AS \"Tipologia\", A.CURRENCY AS \"Valuta\", A.ISSUER AS \"Emittente\","
			+ " A.UNDERLYING_NAME AS \"Sottostante\", A.EXPIRY_DATE AS \"Scadenza\", A.STRIKE_PRICE AS \"Strike\","
			+ " A.COEFF AS \"Multiplo\", A.LOT_SIZE AS \"Lotto minimo\", A.CLOSE_PRICE AS \"Prezzo di riferimento\""
			+ " FROM TB_STOCK_ANAG A LEFT JOIN TB_MARKET M ON M.ID = A.MARKET_ID"
			+ " LEFT JOIN TB_INSTRUMENT_TYPE T ON T.ID = A.STOCK_TYPE AND T.IS_SUBTYPE = '0'"
			+ " WHERE A.ID_INSTRUMENT = ? OR A.ISINCODE = ? ORDER BY CASE WHEN A.ID_INSTRUMENT = ? THEN 0 ELSE 1 END";

	/** The data of the instrument of that code, or else of that ISIN (label, value; empty values left out); null if none. */
	static Map<String, String> titolo(DataSource pDataSource, Long pCodice, String pIsin) throws SQLException {
		try (Connection c = pDataSource.getConnection(); PreparedStatement st = c.prepareStatement(SQL_TITOLO)) {
			st.setObject(1, pCodice);
			st.setString(2, pIsin);
			st.setObject(3, pCodice);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? riga(rs) : null;
			}
		}
	}

	/** The row (column label, value) of a result set, empty values left out. */
	static Map<String, String> riga(ResultSet pRs) throws SQLException {
		Map<String, String> riga = new LinkedHashMap<String, String>();
		ResultSetMetaData md = pRs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			Object value = pRs.getObject(i);
			if (value instanceof java.math.BigDecimal)
				value = ((java.math.BigDecimal) value).stripTrailingZeros().toPlainString();
			else if (value instanceof java.util.Date)
				value = new java.text.SimpleDateFormat("dd/MM/yyyy").format(value);
			if (value != null)
				riga.put(md.getColumnLabel(i), value.toString());
		}
		return riga;
	}

	/** The sheet as a PDF: the title, then a line for each piece of the instrument's data. */
	static byte[] pdf(String pTitolo, Map<String, String> pDati) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		try {
			PdfWriter.getInstance(document, out);
			document.open();
			document.add(new Paragraph(pTitolo, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
			document.add(new Paragraph(pDati.get("Denominazione"), FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD)));
			document.add(new Paragraph(" "));
			PdfPTable table = new PdfPTable(2);
			for (Map.Entry<String, String> e : pDati.entrySet()) {
				table.addCell(e.getKey());
				table.addCell(e.getValue());
			}
			document.add(table);
		} catch (DocumentException e) {
			throw new IllegalStateException(e);
		} finally {
			document.close();
		}
		return out.toByteArray();
	}

	/** The element the SOAP body of the request holds (the call, or the document of a document/literal call). */
	static Element chiamata(InputStream pIn) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList body = factory.newDocumentBuilder().parse(pIn)
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
			for (Node n = body.item(0).getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					return (Element) n;
			throw new IOException("SOAP body vuoto");
		} catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException | NullPointerException e) {
			throw new IOException("richiesta SOAP non valida: " + e, e);
		}
	}

	/** The text of the first element of that name under pElement, or null. */
	static String testo(Element pElement, String pNome) {
		NodeList list = pElement.getElementsByTagNameNS("*", pNome);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	/** Answers the SOAP envelope holding pBody. */
	static void rispondi(HttpServletResponse pResponse, String pBody) throws IOException {
		pResponse.setContentType("text/xml; charset=utf-8");
		pResponse.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + pBody
				+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	/** An element of that name and text (escaped). */
	static String elemento(String pNome, String pTesto) {
		return "<" + pNome + ">" + pTesto.replace("&", "&amp;").replace("<", "&lt;") + "</" + pNome + ">";
	}
}
