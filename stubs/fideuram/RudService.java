// Stand-in for the bank's RUD archive (the MWSD document service, a SOAP service of another machine): answers the
// document/literal call getDocumento that the project's Axis client (fideuram.client.rud, called by
// FideuramAgent.getSchedaRud) sends. A Dynamo servlet component mounted by the host at /fideuram/rud (the address
// fondiSoapAddressGetDocumento). The document of that key (chiaveDocumentum) is a KID of the archive's table
// TB_KID_DOCUMENT in the database stand-in, made as a PDF from its instrument's data; an unknown key gets esito 1
// and no content.
package fideuram;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;

import javax.servlet.ServletException;
import javax.sql.DataSource;

import org.w3c.dom.Element;

public class RudService extends DynamoServlet {

	private DataSource dataSource;

	protected void doPost(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		Element chiamata = KidDocuments.chiamata(pRequest.getInputStream());
		if (!"getInParams".equals(chiamata.getLocalName()))
			throw new ServletException("operazione non disponibile: " + chiamata.getLocalName());
		Element chiave = (Element) chiamata.getElementsByTagNameNS("*", "chiaveDocumentum").item(0);
		String chiaveDocumentum = chiave == null ? null : KidDocuments.testo(chiave, "valore");
		logInfo("getDocumento chiaveDocumentum=" + chiaveDocumentum);
		Map<String, String> titolo = null;
		String versione = null;
		try (Connection c = dataSource.getConnection();
				PreparedStatement st = c.prepareStatement("SELECT ID_INSTRUMENT, VERSIONE FROM TB_KID_DOCUMENT WHERE CHIAVE = ?")) {
			st.setString(1, chiaveDocumentum);
			try (ResultSet rs = st.executeQuery()) {
				if (rs.next()) {
					versione = rs.getString(2);
					titolo = KidDocuments.titolo(dataSource, rs.getLong(1), null);
				}
			}
		} catch (SQLException e) {
			throw new ServletException(e);
		}
		StringBuilder esito = new StringBuilder("<getOutParams xmlns=\"http://mwsd.schema.isp.square.reply.it\">");
		if (titolo == null) {
			esito.append("<esito>1</esito>").append(KidDocuments.elemento("descrizioneErrore", "Documento non trovato"));
		} else {
			titolo.put("Versione", versione);
			titolo.put("Documento", chiaveDocumentum);
			byte[] pdf = KidDocuments.pdf(KidDocuments.TITOLO_KID, titolo);
			esito.append("<esito>0</esito>").append(KidDocuments.elemento("content", Base64.getEncoder().encodeToString(pdf)));
		}
		KidDocuments.rispondi(pResponse, esito.append("</getOutParams>").toString());
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource pDataSource) {
		dataSource = pDataSource;
	}
}
