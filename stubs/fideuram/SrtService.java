// Stand-in for the bank's SRT service (WSSchedeSpecifica: the instruments' sheets, a SOAP service of another
// machine): answers the call getSchedaSpecificaIWB that the project's Axis client (fideuram.client.tempuri, called by
// FideuramAgent.getSchedaSpecificaIwb) sends. A Dynamo servlet component mounted by the host at /fideuram/srt
// (PdfHome's urlWebServiceSrt). The sheet of the instrument of that code (or else of that ISIN) is made as a PDF from
// its data in the database stand-in: with PRIIPS=S its key information document, otherwise its product sheet. An
// instrument not found gets return code 1 (FideuramUtil.RETURN_CODE_NOT_FIND) and no PDF.
package fideuram;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;

import javax.servlet.ServletException;
import javax.sql.DataSource;

import org.w3c.dom.Element;

public class SrtService extends DynamoServlet {

	private DataSource dataSource;

	protected void doPost(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		Element chiamata = KidDocuments.chiamata(pRequest.getInputStream());
		String operazione = chiamata.getLocalName();
		String isin = KidDocuments.testo(chiamata, "ISIN");
		String codice = KidDocuments.testo(chiamata, "codiceTitolo");
		boolean priips = "S".equals(KidDocuments.testo(chiamata, "PRIIPS"));
		logInfo(operazione + " ISIN=" + isin + " codiceTitolo=" + codice + " PRIIPS=" + priips);
		Map<String, String> titolo;
		try {
			titolo = KidDocuments.titolo(dataSource, codice == null ? null : Long.valueOf(codice), isin);
		} catch (SQLException e) {
			throw new ServletException(e);
		}
		StringBuilder esito = new StringBuilder("<" + operazione + "Response xmlns=\"http://tempuri.org/\"><" + operazione + "Result>");
		if (titolo == null) {
			esito.append("<returnCode>1</returnCode>").append(KidDocuments.elemento("descrizione", "Titolo non trovato"));
		} else {
			byte[] pdf = KidDocuments.pdf(priips ? KidDocuments.TITOLO_KID : "Scheda prodotto", titolo);
			esito.append("<returnCode>0</returnCode><descrizione>OK</descrizione>")
					.append(KidDocuments.elemento("bytePDF", Base64.getEncoder().encodeToString(pdf)));
		}
		esito.append("</" + operazione + "Result></" + operazione + "Response>");
		KidDocuments.rispondi(pResponse, esito.toString());
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource pDataSource) {
		dataSource = pDataSource;
	}
}
