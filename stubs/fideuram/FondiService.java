// Stand-in for the bank's Fondi document search (the archive's generic MWSD service, a SOAP service of another
// machine): the operation searchExternalContentDocumento that FondiHome calls through a CXF client built from the
// service's WSDL (HelperClient.prepareCXFClient). A Dynamo servlet component mounted by the host at /fideuram/fondi/*
// in which the served CXF publishes the service's port (MWSDGeneric) and its WSDL, at /fideuram/fondi/MWSDGeneric?wsdl
// (the address fondiSoapAddress). A search by ISIN answers the archive's documents of that instrument (TB_KID_DOCUMENT
// of the database stand-in, with the search's code): their keys (externalId, the ones RudService serves) and the
// attributes asked for, in one Documenti (empty when there are none).
package fideuram;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import it.milevo.app.redux.fideuram.client.rud.Attributi;
import it.milevo.app.redux.fideuram.client.rud.Attributo;
import it.milevo.app.redux.fideuram.client.rud.Documenti;
import it.milevo.app.redux.fideuram.client.rud.Documento;
import it.milevo.app.redux.fideuram.client.rud.NomeAttributo;
import it.reply.square.isp.mwsd.generic.services.MWSDGeneric;
import it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentInParams;
import it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentOutParams;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.sql.DataSource;
import javax.xml.namespace.QName;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.common.util.ClassHelper;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

public class FondiService extends DynamoServlet implements MWSDGeneric {

	private DataSource dataSource;
	private CXFNonSpringServlet cxf;

	public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		synchronized (this) {
			if (cxf == null) {
				final ServletContext context = pRequest.getServletContext();
				CXFNonSpringServlet servlet = new CXFNonSpringServlet();
				Bus bus = BusFactory.newInstance().createBus();
				// the classes as they are (CXF's Spring helpers don't fit the older Spring on the classpath)
				bus.setProperty(ClassHelper.USE_DEFAULT_CLASS_HELPER, Boolean.TRUE);
				servlet.setBus(bus);
				servlet.init(new ServletConfig() {
					public String getServletName() {
						return "FondiService";
					}

					public ServletContext getServletContext() {
						return context;
					}

					public String getInitParameter(String pName) {
						return null;
					}

					public Enumeration<String> getInitParameterNames() {
						return Collections.emptyEnumeration();
					}
				});
				JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
				factory.setBus(servlet.getBus());
				factory.setServiceClass(MWSDGeneric.class);
				factory.setServiceName(new QName("http://services.generic.mwsd.isp.square.reply.it", "MWSDGeneric"));
				factory.setAddress("/MWSDGeneric");
				factory.setServiceBean(this);
				factory.create();
				cxf = servlet;
			}
		}
		cxf.service(pRequest, pResponse);
	}

	public SearchExternalContentOutParams searchExternalContentDocumento(SearchExternalContentInParams pIn) {
		String isin = null;
		for (Attributo a : pIn.getAttributiIn().getAttributo())
			if ("ISIN".equals(a.getNome()))
				isin = a.getValore();
		logInfo("searchExternalContentDocumento " + pIn.getCodice() + " ISIN=" + isin);
		SearchExternalContentOutParams out = new SearchExternalContentOutParams();
		Documenti documenti = new Documenti();
		try (Connection c = dataSource.getConnection(); PreparedStatement st = c.prepareStatement(
				"SELECT CHIAVE, ISINCODE AS ISIN, VERSIONE FROM TB_KID_DOCUMENT WHERE ISINCODE = ? AND CODICE = ?")) {
			st.setString(1, isin);
			st.setString(2, pIn.getCodice());
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					Map<String, String> riga = KidDocuments.riga(rs);
					Documento documento = new Documento();
					documento.setExternalId(riga.get("CHIAVE"));
					documento.setAttributi(new Attributi());
					for (NomeAttributo nome : pIn.getNomiAttributi().getNomeAttributo()) {
						Attributo attributo = new Attributo();
						attributo.setNome(nome.getNome());
						attributo.setValore(riga.get(nome.getNome().toUpperCase()));
						documento.getAttributi().getAttributo().add(attributo);
					}
					documenti.getDocumento().add(documento);
				}
			}
		} catch (SQLException e) {
			logError(e);
			out.setEsito(1);
			return out;
		}
		out.getDocumenti().add(documenti);
		out.setEsito(0);
		return out;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource pDataSource) {
		dataSource = pDataSource;
	}
}
