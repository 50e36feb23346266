/*
 * Exercises FideuramAgent's two SOAP reads against a LocalHttpService that returns a canned
 * envelope and keeps the last request body. Each test sets the status and answer before calling
 * the agent, then checks both the parsed result and the text of the request that was sent. A fault
 * status or an endpoint with nothing answering must come back as an error outcome, never as a
 * thrown exception.
 */
package it.milevo.app.redux.server.agents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.fideuram.client.rud.GetOutParams;
import it.milevo.app.redux.fideuram.client.tempuri.EsitoPDF;

import it.milevo.app.redux.server.LocalHttpService;

import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The document services behind PdfHome: FideuramAgent reads a document from RUD (getDocumento)
 * and a risk sheet from SRT (getSchedaSpecificaIWB) over SOAP.
 */
public class FideuramAgentTest {

	/**
	 * Sent Base64-encoded inside the answers; the tests compare the decoded content with these
	 * bytes one by one.
	 */
	private static final byte[] PDF = "%PDF-1.4 test".getBytes();

	private LocalHttpService service;
	private String url;

	@Before
	public void setUp() throws Exception {
		service = new LocalHttpService();
		// Set once for all tests, since every answer in this class is a SOAP envelope.
		service.contentType = "text/xml; charset=utf-8";
		url = service.url("/");
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/**
	 * Wraps a body element in a SOAP 1.1 envelope with an XML declaration, giving a complete
	 * response document.
	 */
	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
			+ body + "</soapenv:Body></soapenv:Envelope>";
	}

	@Test
	public void rudDocumentIsReadByItsDocumentumKey() {
		service.answer = envelope("<ns:getOutParams xmlns:ns=\"http://mwsd.schema.isp.square.reply.it\">"
			+ "<esito>0</esito><descrizioneErrore>OK</descrizioneErrore>"
			+ "<content>" + Base64.getEncoder().encodeToString(PDF) + "</content></ns:getOutParams>");

		// The key must appear in the request three ways: as is, as the document name with .pdf
		// appended, and beside an ALL field, as the three checks below require.
		GetOutParams gop = new FideuramAgent().getSchedaRud(url + "MWSD/MWSD", "0902-2021-PRIIPS");

		assertEquals(0, gop.getEsito());
		assertArrayEquals(PDF, gop.getContent());
		assertTrue(service.request, service.request.contains(">0902-2021-PRIIPS<"));
		assertTrue(service.request, service.request.contains("0902-2021-PRIIPS.pdf"));
		assertTrue(service.request, service.request.contains(">ALL<"));
	}

	@Test
	public void rudFaultGivesAnErrorOutcome() {
		// A 500 status with a Fault body must map to ERR_NUMBER_POLLING and GENERIC_ERROR in the
		// returned object.
		service.status = 500;
		service.answer = envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>documento assente</faultstring></soapenv:Fault>");

		GetOutParams gop = new FideuramAgent().getSchedaRud(url + "MWSD/MWSD", "X");

		assertEquals(FideuramUtil.ERR_NUMBER_POLLING, gop.getEsito());
		assertEquals(FideuramUtil.GENERIC_ERROR, gop.getDescrizioneErrore());
	}

	@Test
	public void srtRiskSheetIsReadByIsin() {
		service.answer = envelope("<getSchedaSpecificaIWBResponse xmlns=\"http://tempuri.org/\"><getSchedaSpecificaIWBResult>"
			+ "<returnCode>0</returnCode><descrizione>OK</descrizione>"
			+ "<bytePDF>" + Base64.getEncoder().encodeToString(PDF) + "</bytePDF>"
			+ "</getSchedaSpecificaIWBResult></getSchedaSpecificaIWBResponse>");

		// The third argument has spaces around it and the request must carry it trimmed (>123<);
		// the fourth is null here and "S" in the unreachable case.
		EsitoPDF esito = new FideuramAgent().getSchedaSpecificaIwb(url + "WSSchedeSpecifica.asmx", "IT0003132476", " 123 ", null, "AZ");

		assertTrue(FideuramUtil.validaResponseSrt(esito));
		assertArrayEquals(PDF, esito.getBytePDF());
		assertTrue(service.request, service.request.contains(">IT0003132476<"));
		assertTrue(service.request, service.request.contains(">123<"));
	}

	@Test
	public void srtUnreachableGivesAnErrorOutcome() {
		// Stopping the service before the call leaves nothing answering at the URL, so the agent's
		// connection fails.
		service.stop();

		EsitoPDF esito = new FideuramAgent().getSchedaSpecificaIwb(url + "WSSchedeSpecifica.asmx", "IT0003132476", null, "S", "AZ");

		assertFalse(FideuramUtil.validaResponseSrt(esito));
		// On a connection failure the outcome carries RETURN_CODE_ERROR, which validaResponseSrt
		// rejects.
		assertEquals(FideuramUtil.RETURN_CODE_ERROR, esito.getReturnCode());
	}
}
