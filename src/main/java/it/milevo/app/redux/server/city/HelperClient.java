/*
 * Builds a CXF client for the MWSDGeneric SOAP service and maps between the application's JSON
 * request and response objects and the service's generated types. prepareCXFClient reads the WSDL
 * location from the fondiSoapAddress system property. prepareRequest copies an incoming request
 * into the service input params, and prepareResponseServiceMT copies the service output back into
 * the JSON response. All methods are static and hold no state.
 */
package it.milevo.app.redux.server.city;

import it.reply.square.isp.mwsd.generic.services.MWSDGeneric;
import it.reply.square.isp.mwsd.generic.services.MWSDGeneric_Service;
import it.milevo.app.redux.fideuram.client.rud.Attributi;
import it.milevo.app.redux.fideuram.client.rud.NomeAttributo;
import it.milevo.app.redux.fideuram.client.rud.NomiAttributi;
import it.milevo.app.redux.fideuram.client.rud.Documenti;
import it.milevo.app.redux.fideuram.client.rud.InfoOperazione;
import it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentInParams;
import it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentOutParams;
import it.ubi.nim.util.facility.EsitoFacility;
import it.milevo.app.redux.server.jsonobjects.Attributo;
import it.milevo.app.redux.server.jsonobjects.DocumentiRUD;
import it.milevo.app.redux.server.jsonobjects.Documento;
import it.milevo.app.redux.server.jsonobjects.SearchExternalContentDocumentoRequest;
import it.milevo.app.redux.server.jsonobjects.SearchExternalContentDocumentoResponse;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;

public class HelperClient{
	/**
	 * Creates the generated service from the WSDL URL and the service QName, takes its port, and
	 * returns the CXF Client underlying that port.
	 */
	public static Client prepareCXFClient() throws IOException{
		URL wsdlURL = new URL(getEndPointFromResourceFile());
		// The namespace and local name must match a service declared in the WSDL, since JAX-WS
		// rejects a service name it cannot find there.
		final QName SERVICE_NAME = new QName("http://services.generic.mwsd.isp.square.reply.it",  "MWSDGeneric");
		final MWSDGeneric_Service service = new MWSDGeneric_Service(wsdlURL,  SERVICE_NAME);
		final MWSDGeneric searchClient = service.getMWSDGeneric();
		Client client = ClientProxy.getClient(searchClient);
		// the port destroys its client once collected: the client holds it while it is in use
		client.getRequestContext().put(MWSDGeneric.class.getName(), searchClient);
		
		return client;
	}
	
	/**
	 * System.getProperty returns null when fondiSoapAddress is unset, and the catch prints any
	 * exception and also leaves null. A null URL then makes new URL in prepareCXFClient throw
	 * MalformedURLException.
	 */
	private static String getEndPointFromResourceFile() throws IOException{
		String endPointUrl=null;
		
		try{
			endPointUrl = System.getProperty("fondiSoapAddress");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return endPointUrl;
	}
	/**
	 * Rebuilds the nested structure level by level, keeping the order at every level. Each
	 * Documenti becomes a DocumentiRUD, and each generated Documento becomes a JSON Documento
	 * whose chiaveDocumentum is its external id. Every attribute's name and value are copied. The
	 * request argument is not read.
	 */
	public static void prepareResponseServiceMT(SearchExternalContentDocumentoRequest request,
			SearchExternalContentDocumentoResponse response,SearchExternalContentOutParams responseClient){
		List<DocumentiRUD> listaDocumentiRUD = new ArrayList<DocumentiRUD>();
		List<Documenti> docs = responseClient.getDocumenti();
		for(Documenti documenti:docs){
			DocumentiRUD documentiRUD = new DocumentiRUD();
			List<Documento> listaDocumento = new ArrayList<Documento>();
			for(it.milevo.app.redux.fideuram.client.rud.Documento documento:documenti.getDocumento()){
				Documento documentoF = new Documento();
				documentoF.setChiaveDocumentum(documento.getExternalId());
				List<Attributo> listaAttributi = new ArrayList<Attributo>();
				for(it.milevo.app.redux.fideuram.client.rud.Attributo attributo:documento.getAttributi().getAttributo()){
					Attributo attributoF = new Attributo();
					attributoF.setNome(attributo.getNome());
					attributoF.setValore(attributo.getValore());
					listaAttributi.add(attributoF);
				}
				documentoF.setAttributi(listaAttributi);
				listaDocumento.add(documentoF);
			}
			documentiRUD.setDocumento(listaDocumento);
			listaDocumentiRUD.add(documentiRUD);
		}
		response.setDocumenti(listaDocumentiRUD);
		// The outcome set here is always the positive one, carrying the service esito converted to
		// text with String.valueOf.
		response.setEsito(EsitoFacility.getEsitoPositivo(String.valueOf(responseClient.getEsito()),
				"Invocazione del servizio terminata correttamente"));
		
	}
	
	/**
	 * Copies the channel code, matricola id and archive from infoOperazione, then the codice, each
	 * input attribute's name and value, and each requested attribute name, keeping list order.
	 * getInfoOperazione, getAttributiIn and getNomeAttributi must not return null, or a
	 * NullPointerException is thrown.
	 */
	public static void prepareRequest(SearchExternalContentDocumentoRequest request,SearchExternalContentInParams requestClient){
		InfoOperazione infoOperazione = new InfoOperazione();
		infoOperazione.setCodiceCanale(request.getInfoOperazione().getCodiceCanale());
		infoOperazione.setIdMatricola(request.getInfoOperazione().getIdMatricola());
		infoOperazione.setArchivio(request.getInfoOperazione().getArchivio());
		requestClient.setInfoOperazione(infoOperazione);
		requestClient.setCodice(request.getCodice());
		Attributi attributiIn = new Attributi();
		for(int i=0;i<request.getAttributiIn().size();i++){
			it.milevo.app.redux.fideuram.client.rud.Attributo attributoIn = new it.milevo.app.redux.fideuram.client.rud.Attributo();
			attributoIn.setNome(request.getAttributiIn().get(i).getNome()); 
			attributoIn.setValore(request.getAttributiIn().get(i).getValore()); 
			attributiIn.getAttributo().add(attributoIn);
		}
		requestClient.setAttributiIn(attributiIn);
		NomiAttributi nomiAttributi = new NomiAttributi();
		for(int j=0;j<request.getNomeAttributi().size();j++){
			NomeAttributo nomeAttributo = new NomeAttributo();
			nomeAttributo.setNome(request.getNomeAttributi().get(j).getNome()); 
			nomiAttributi.getNomeAttributo().add(nomeAttributo);
		}
		requestClient.setNomiAttributi(nomiAttributi);
	}
}
