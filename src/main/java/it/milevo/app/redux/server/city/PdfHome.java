/*
 * Serves a PDF download for the security named by the ISIN request parameter, or redirects to an
 * error page. handlePdf first asks the stock agent whether the security takes the risk-sheet path.
 * If it does not, it builds a search request with createSecdRequest, sends it through FondiHome,
 * and fetches bytes by the document key of the first result. Both paths end by streaming the bytes
 * as an attachment or redirecting to errorUrl, optionally prefixed with the caller's host. The
 * configuration strings and both agents are set through setters before handlePdf runs; the other
 * private helpers build request objects, run an HTTP POST and map JSON replies.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.fideuram.client.rud.GetOutParams;
import it.milevo.app.redux.server.agents.FideuramAgent;
import it.milevo.app.redux.server.agents.StockAnagAgent;
import it.milevo.app.redux.server.jsonobjects.Context;
import it.milevo.app.redux.server.jsonobjects.PdfUrlBean;
import it.milevo.app.redux.server.jsonobjects.ProspettoParam;
import it.milevo.app.redux.server.jsonobjects.ProspettoResponse;
import it.milevo.app.redux.server.jsonobjects.Attributo;
import it.milevo.app.redux.server.jsonobjects.DocumentiRUD;
import it.milevo.app.redux.server.jsonobjects.Documento;
import it.ubi.services.fondi.dto.FondiESicavServiceException;
import it.milevo.app.redux.server.jsonobjects.InfoOperazione;
import it.milevo.app.redux.server.jsonobjects.NomeAttributo;
import it.milevo.app.redux.server.jsonobjects.SearchExternalContentDocumentoRequest;
import it.milevo.app.redux.server.jsonobjects.SearchExternalContentDocumentoResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Classe abilitata al recupero dei PDF
 *
 */
public class PdfHome extends GenericService {


    /**
     * Used twice by createProspettoParam: as the AbiMatricola context value and as the abi field
     * of the request.
     */
    private String abiMatricola;
    private String matricola;
    private String codApplicazione;
    /**
     * Copied unchanged into the richiesta field of every request built by createProspettoParam.
     */
    private String richiesta;
    private String user;
    private String canale;
    private String uri;
    /**
     * Error path that handlePdf appends either to the caller's reduxHost or to an empty string, so
     * it must work both as a relative path and after a full host prefix.
     */
    private String errorUrl;
    private String urlMtSecd;
    /**
     * Endpoint passed to getSchedaSpecificaIwb on the risk-sheet path; handlePdf never overwrites
     * it, unlike urlWebServiceRud.
     */
    private String urlWebServiceSrt;
    /**
     * handlePdf overwrites this on every call, first from the fondiSoapAddress system property and
     * then, before the document fetch, from fondiSoapAddressGetDocumento, so a value set through
     * the setter only lasts until the next call.
     */
    private String urlWebServiceRud;
    /**
     * Must be set before handlePdf; if it is null, the NullPointerException from verificaPriips is
     * caught and the flow falls through to the document search path.
     */
    private StockAnagAgent stockAnagAgent;
    /**
     * Supplies both byte sources: getSchedaSpecificaIwb for the risk-sheet path and getSchedaRud
     * for a document key found by the search.
     */
    private FideuramAgent fideuramAgent;


    /**
     * Metodo per il recupero del pdf
     * Se il titolo è nella scheda rischio titoli ottiene il pdf tramite il web service Srt
     * Altrimenti ne verifica l'esistenza tramite il service Micro Text e lo recupera tramite il web service Rud
     * @param request
     * @param response
     */
    public void handlePdf(DynamoHttpServletRequest request, DynamoHttpServletResponse response) {
        logInfo("PdfHome - handlePdf");
        
        // Stays null when the risk-sheet path is taken or when the search throws; the later
        // condition treats null as "no document" and redirects.
        SearchExternalContentDocumentoResponse responseMT = null;

        // recupero parametri
        final String isin = request.getParameter("ISIN");
        // Servlet getParameter returns null for absent parameters; these values are logged and
        // passed on unchanged, with no validation.
        final String codiceTitolo = request.getParameter("COD_TITOLO");
        final String codiceTab = request.getParameter("COD_TAB");
        final String flgDeriv = request.getParameter("FLG_DER");
        final String flgPriips = request.getParameter("FLG_PRIIPS");
        final String tipologia = request.getParameter("TIPOLOGIA");

        //Recupero host della piattaforma e generazione della pagina di errore
        final String host = request.getParameter("reduxHost");
        // The reduxHost prefix is kept only when it parses as a URI whose host equals the serving
        // host, ignoring case; a null, unparsable or foreign host yields errorUrl alone as a
        // relative redirect.
        final String errorPage = (isSameHost(host, request.getServerName()) ? host : "") + errorUrl;

        logInfo(" handlePdf  ISIN: " + isin);
        logInfo(" handlePdf  errorPage: " + errorPage);
        logInfo(" handlePdf  COD_TITOLO: " + codiceTitolo);
        logInfo(" handlePdf  COD_TAB: " + codiceTab);
        logInfo(" handlePdf  FLG_DER: " + flgDeriv);
        logInfo(" handlePdf  FLG_PRIIPS: " + flgPriips);
        logInfo(" handlePdf  TIPOLOGIA: " + tipologia);

        // At this point the value is only logged; the address actually used for the document fetch
        // is read again from another property just before getSchedaRud.
        urlWebServiceRud = System.getProperty("fondiSoapAddress");
        logInfo(" handlePdf  urlWebServiceRud - method getChiave: " + urlWebServiceRud);

        // Defaults to false, so if verificaPriips throws, the code assumes the search path and
        // queries for the document instead of failing.
        boolean isSchedaRischioTitoli = false;
        // chiamata per capire se è nella scheda priips
        // se flag è false allora vuol dire che potrebbe essere su fondiramnet
        // percio va fatta la chiamata per verificare la sua esistenza tramite il service di Micro Text
        try {
            // The result is negated: verificaPriips returning false selects the risk-sheet path,
            // and returning true sends the request to the existence search.
            isSchedaRischioTitoli = !stockAnagAgent.verificaPriips(isin, codiceTab, flgDeriv);
        } catch (Exception e) {
            e.printStackTrace();
            logError("eccezione durante stockAnagAgent.verificaPriips");
        }

        if (!isSchedaRischioTitoli) {
            // chiamo il service Mt di esistenza
            final SearchExternalContentDocumentoRequest requestMT = createSecdRequest(isin);
            // A new FondiHome is created on every call instead of being injected like the two
            // agents.
            final FondiHome fondi = new FondiHome();
            try {
                // A service exception is only printed; responseMT then stays null and the outer
                // else branch redirects with "documento non trovato".
                responseMT = fondi.searchExternalContentDocumento(requestMT);
            } catch (FondiESicavServiceException e) {
                e.printStackTrace();
            }
        }

        // Goes ahead either on the risk-sheet path or when the search returned at least one
        // non-null first element; anything else skips straight to the redirect at the end.
        if (isSchedaRischioTitoli || 
                (responseMT != null && responseMT.getDocumenti() != null
                        && !responseMT.getDocumenti().isEmpty() && responseMT.getDocumenti().get(0) != null)) {

            byte[] flusso;
            ByteArrayInputStream bais = null;
            OutputStream outputStream = null;
            try {
                String suffissoFileName = ".pdf";

                // Starts as an empty array, so a branch that sets no bytes reaches the length
                // check below and takes the error redirect.
                flusso = new byte[0];
                GetOutParams gop = null;
                if (isSchedaRischioTitoli) {
                    // chiamo il ws SrtService -> getSchedaSpecificaIwb passando i valori in input
                    logInfo("isSchedaRischioTitoli = true - urlWebServiceSrt: " + urlWebServiceSrt);
                    // The PDF bytes come straight from the agent's result with no local check; a
                    // null result object throws and is handled by the catch below.
                    flusso = fideuramAgent.getSchedaSpecificaIwb(urlWebServiceSrt, isin, codiceTitolo, flgPriips, tipologia).getBytePDF();
                } else {
                    logInfo("isRud = true - recupero info");
                    // true effettuo il recupero dalla response del service Mt
                    if (responseMT.getDocumenti() != null && !responseMT.getDocumenti().isEmpty()) {
                        final DocumentiRUD documentiRUD = responseMT.getDocumenti().get(0);
                        // Only the first DocumentiRUD and its first Documento are considered, and
                        // the Documentum key must be non-empty; further results are ignored.
                        if (documentiRUD != null 
                                && documentiRUD.getDocumento() != null && !documentiRUD.getDocumento().isEmpty() 
                                && documentiRUD.getDocumento().get(0) != null 
                                && FideuramUtil.isStringNotNullEmpty(documentiRUD.getDocumento().get(0).getChiaveDocumentum())) {
                            final Documento doc = documentiRUD.getDocumento().get(0);
                            // chiamo il ws RudService -> getSchedaRud passando i valori in input
                            urlWebServiceRud = System.getProperty("fondiSoapAddressGetDocumento");
                            logInfo(" handlePdf  urlWebServiceRud - method getDocumento:" + urlWebServiceRud);
                            gop = fideuramAgent.getSchedaRud(urlWebServiceRud, doc.getChiaveDocumentum());
                            // The content of the returned GetOutParams becomes the bytes to
                            // stream; a null content falls through to the error redirect below.
                            flusso = gop.getContent();
                        } else {
                            logError("response.getDocumenti().getDocumento vuoto - non trovata corrispondeza");
                            response.sendRedirect(errorPage);
                        }
                    } else {
                        logError("response.getDocumenti() vuoto - non trovata corrispondeza");
                        response.sendRedirect(errorPage);
                    }
                }

                // Streams only non-empty content; null or zero-length bytes from either service
                // are treated as a system error and redirected.
                if (flusso != null && flusso.length > 0) {
                    // Built from the raw ISIN parameter: ISIN "ABC" gives "KID_ABC.pdf", and a
                    // missing ISIN gives "KID_null.pdf" through string concatenation.
                    final String filename = "KID_" + isin + ".pdf";

                    response.setContentType("application/pdf");
                    // The attachment disposition makes the browser save the file instead of
                    // showing it inline.
                    response.addHeader("Content-Disposition", "attachment; filename=" + filename);

                    outputStream = response.getOutputStream();
                    try {
                        // Writes the whole array in one call, then flushes and closes in the
                        // finally block so the bytes are sent even if the write fails partway.
                        outputStream.write(flusso);
                    } finally {
                        //adeguo il buffer per il flush
                        outputStream.flush();
                        outputStream.close();
                    }
                } else {
                    logError("Errore di sistema");
                    response.sendRedirect(errorPage);
                }
            } catch (Exception e) {
                final String errLog = "Failure during streaming of doc : "
                        + e.getMessage();
                e.printStackTrace();
                logError(errLog);
                // A redirect is tried only while the response is uncommitted, because once headers
                // or bytes have gone out a redirect can no longer change the response.
                if (!response.isCommitted()) {
                    try {
                        response.sendRedirect(errorPage);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            } finally {
                // ripulisco e chiudo flusso
                if (bais != null) {
                    try {
                        bais.close();
                        if (outputStream != null) {
                            //adeguo il buffer per il flush
                            outputStream.flush();
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Reached when the search threw, returned nothing, or returned an empty or null first
            // entry.
            logError("documento non trovato");
            try {
                response.sendRedirect(errorPage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a null host or server name, for an unparsable host, and for a relative
     * value such as "/app", whose getHost is null so equalsIgnoreCase fails.
     */
    private boolean isSameHost(String host, String serverName) {
        try {
            return host != null && serverName != null
                    && serverName.equalsIgnoreCase(new URI(host).getHost());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * metodo per recupero byte array dall'url passato
     * @param urlBean
     * @return
     */
    private byte[] getByteArrayByUrl2(PdfUrlBean urlBean) {
        // Opens the URL from the bean and copies the body into memory through a buffer sized to
        // the declared Content-Length; a body declared as 2048 bytes is read in 2048-byte chunks
        // until read returns -1.
        logInfo("GENERAZIONE PDF....");
        URLConnection connection = null;
        InputStream in = null;
        try {
            final URL url = new URL(urlBean.getUrl());
            connection = url.openConnection();
            in = connection.getInputStream();
        } catch (IOException e1) {
            logError("Errore nella connessione" + e1.getMessage());
        }
        final int contentLength = connection.getContentLength();
        // URLConnection reports -1 when the server declares no length; the method then returns
        // null instead of reading.
        if (contentLength != -1) {
            final ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(contentLength);
            final byte[] buf = new byte[contentLength];
            int len;
            try {
                while ((len = in.read(buf)) != -1) {
                    tmpOut.write(buf, 0, len);
                }
            } catch (IOException e) {
                logError("Errore nel recupero del Byte array" + e.getMessage());
            } finally {
                try {
                    in.close();
                    tmpOut.close();
                } catch (IOException e) {
                    logError("Errore chiusura connessione" + e.getMessage());
                }
            }
            // Logged after the copy even when reading failed partway, in which case the returned
            // array holds only the bytes read before the error.
            logInfo("PDF GENERATO CORRETTAMENTE.");
            return tmpOut.toByteArray();
        } else {
            logError("Impossibile creare il pdf");
            return null;
        }
    }
    /**
     * Costruisce il json in formato String dall'oggetto prospettoParamObj per i parametri della chiamata
     * 
     * @param mapper
     * @param prospettoParamObj
     * @return json in formato String (null in caso di errore)
     */
    private String createReqParam(ObjectMapper mapper, Object prospettoParamObj) {
        // Returns the serialized JSON, or null if Jackson fails to serialize; callers must check
        // for null before sending it.
        String prospettoParamString = null;
        try {
            prospettoParamString = mapper.writeValueAsString(prospettoParamObj);
        } catch (JsonGenerationException e1) {
            e1.printStackTrace();
        } catch (JsonMappingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return prospettoParamString;
    }
    /**
     * Conversione del json del servizio nell'oggetto ProspettoResponse
     * 
     * @param mapper
     * @param res
     * @return oggetto convertito (null in caso di errore)
     */
    private ProspettoResponse convertJsonResponse(ObjectMapper mapper, String res) {
        // Maps the reply to ProspettoResponse; any parse or mapping failure is printed and yields
        // null rather than an exception.
        ProspettoResponse response = null;
        try {
            response = mapper.readValue(res, ProspettoResponse.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Crea l'oggetto strutturato da inviare al servizio remoto
     * 
     * @return Oggetto strutturato della richiesta precompilato con tutti i
     *         parametri (anche quelli hardcoded)
     */
    private ProspettoParam createProspettoParam() {

        // Builds five context entries in a fixed order: timestamp, Matricola, AbiMatricola,
        // CodApplicazione and a GUID, followed by the abi, richiesta, user and canale fields from
        // this component's configuration.
        ProspettoParam prospettoParam = new ProspettoParam();
        final List<Context> list = new ArrayList<Context>();
        // The pattern yields local time with milliseconds and a numeric offset such as +0100, from
        // the Z letter; SimpleDateFormat is not thread-safe, so a new instance is made per call.
        final SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final Calendar calendar = Calendar.getInstance();
        calendar.getTime();
        final String data = formato.format(calendar.getTime());

        final Context timestampContext = new Context("TimestampClient", "java.util.Calendar", data);
        final Context matricolaContext = new Context("Matricola", "java.lang.String", this.getMatricola());
        final Context abiMatricolaContext = new Context("AbiMatricola", "java.lang.String", this.getAbiMatricola());
        final Context codApplicazioneContext = new Context("CodApplicazione", "java.lang.String", this.getCodApplicazione());
        // A fresh random UUID on every call gives each request its own GUID.
        final Context guidContext = new Context("GUID", "java.lang.String", UUID.randomUUID().toString());

        list.add(timestampContext);
        list.add(matricolaContext);
        list.add(abiMatricolaContext);
        list.add(codApplicazioneContext);
        list.add(guidContext);

        prospettoParam.setContext(list);
        // abi gets the same value as the AbiMatricola context entry.
        prospettoParam.setAbi(this.getAbiMatricola());
        prospettoParam.setRichiesta(richiesta);
        prospettoParam.setUser(this.getUser());
        prospettoParam.setCanale(this.getCanale());

        return prospettoParam;
    }


    /**
     * Metodo generico che esegue la chiamata HttpPost indicata e restituisce il contenuto della risposta
     * 
     * @param base E' l'oggetto HttpPost forito dal chiamatore
     * @return contenuto della risposta (null in caso di errore)
     */
    private String baseCall(HttpPost base) {
        // Runs the POST with a new client, reads the whole body, and returns it only for HTTP 200;
        // any other status, or any exception, is logged and yields null. The response and client
        // are closed on every path.
        CloseableHttpResponse httpResponse = null;
        StringBuffer response;
        String error = null;
        String errorBody = null;
        String content = null;
        final HttpClientBuilder builder = HttpClientBuilder.create();
        final CloseableHttpClient httpClient = builder.build();

        try {
            final long start = System.currentTimeMillis();
            httpResponse = httpClient.execute(base);

            if (this.isLoggingInfo()) {
                logInfo("--> Execution Time: " + (System.currentTimeMillis() - start));
            }
            // Uses the platform default charset because the reader is given none.
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(httpResponse.getEntity().getContent()));

            String inputLine;
            response = new StringBuffer();

            // readLine drops line terminators, so a multi-line body is joined without newlines;
            // JSON stays valid because newlines outside strings are only whitespace.
            while ((inputLine = reader.readLine()) != null) {
                response.append(inputLine);
            }
            reader.close();
            // The status is checked after the body is read, so the error branch can log the body
            // as well.
            final int httpStatus = httpResponse.getStatusLine().getStatusCode();
            logInfo("Received httpStatus " + httpStatus + " from service at address " + base.getURI());
            switch (httpStatus) {
                case HttpStatus.SC_OK:
                    content = response.toString();
                    logInfo("Received json: " + content);
                    break;
                default:
                    // The reason phrase also marks the error case for the extra log after the
                    // finally block.
                    error = httpResponse.getStatusLine().getReasonPhrase();
                    errorBody = response.toString();
                    logError("Error " + httpStatus + " " + error + " while calling " + base.getURI()
                    + ". Response message: " + errorBody);
                    break;
            }
        } catch (final ClientProtocolException ex) {
            String msg;
            this.logError("Error chiamando il servizio remoto", ex);
            msg = ex.getMessage();
            if ((msg == null) || (msg.trim().length() == 0)) {
                if (ex.getCause() != null) {
                    msg = ex.getCause().getMessage();
                }
            }
        } catch (final Exception ex) {
            this.logError("Error chiamando il servizio remoto", ex);
        } finally {
            // Each close is in its own try so a failure closing the response still lets the client
            // close, and close errors never replace the result.
            try {
                if (httpResponse != null) {
                    httpResponse.close();
                }
            } catch (final Exception e) {
                // do nothing
            }
            try {
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (final Exception e) {
                // do nothing
            }
        }
        // Set only for non-200 statuses, so an exception path does not log twice here.
        if (error != null) {
            this.logError("Error chiamando il servizio remoto" + errorBody);
        }
        return content;
    }


    /**
     * @return the abiMatricola
     */
    public String getAbiMatricola() {
        return abiMatricola;
    }


    /**
     * @param abiMatricola the abiMatricola to set
     */
    public void setAbiMatricola(String abiMatricola) {
        this.abiMatricola = abiMatricola;
    }


    /**
     * @return the matricola
     */
    public String getMatricola() {
        return matricola;
    }


    /**
     * @param matricola the matricola to set
     */
    public void setMatricola(String matricola) {
        this.matricola = matricola;
    }


    /**
     * @return the codApplicazione
     */
    public String getCodApplicazione() {
        return codApplicazione;
    }


    /**
     * @param codApplicazione the codApplicazione to set
     */
    public void setCodApplicazione(String codApplicazione) {
        this.codApplicazione = codApplicazione;
    }


    /**
     * @return the richiesta
     */
    public String getRichiesta() {
        return richiesta;
    }


    /**
     * @param richiesta the richiesta to set
     */
    public void setRichiesta(String richiesta) {
        this.richiesta = richiesta;
    }


    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }


    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }


    /**
     * @return the canale
     */
    public String getCanale() {
        return canale;
    }


    /**
     * @param canale the canale to set
     */
    public void setCanale(String canale) {
        this.canale = canale;
    }


    /**
     * @return the uri
     */
    public String getUri() {
        return uri;
    }


    /**
     * @param uri the uri to set
     */
    public void setUri(String uri) {
        this.uri = uri;
    }



    /**
     * @return the errorUrl
     */
    public String getErrorUrl() {
        return errorUrl;
    }



    /**
     * @param errorUrl the errorUrl to set
     */
    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }



    /**
     * @return the urlWebServiceSrt
     */
    public String getUrlWebServiceSrt() {
        return urlWebServiceSrt;
    }


    /**
     * @param urlWebServiceSrt the urlWebServiceSrt to set
     */
    public void setUrlWebServiceSrt(String urlWebServiceSrt) {
        this.urlWebServiceSrt = urlWebServiceSrt;
    }


    /**
     * @return the urlWebServiceRud
     */
    public String getUrlWebServiceRud() {
        return urlWebServiceRud;
    }

    /**
     * @param urlWebServiceRud the urlWebServiceRud to set
     */
    public void setUrlWebServiceRud(String urlWebServiceRud) {
        this.urlWebServiceRud = urlWebServiceRud;
    }


    /**
     * @return the urlMtSecd
     */
    public String getUrlMtSecd() {
        return urlMtSecd;
    }

    /**
     * @param urlMtSecd the urlMtSecd to set
     */
    public void setUrlMtSecd(String urlMtSecd) {
        this.urlMtSecd = urlMtSecd;
    }

    /**
     * @param stockAnagAgent the stockAnagAgent to set
     */
    public void setStockAnagAgent(StockAnagAgent stockAnagAgent) {
        // Injection point for the agent used by verificaPriips; must be set before handlePdf is
        // called.
        this.stockAnagAgent = stockAnagAgent;
    }

    /**
     * @param fideuramAgent the fideuramAgent to set
     */
    public void setFideuramAgent(FideuramAgent fideuramAgent) {
        // Injection point for the agent that supplies both PDF sources; a null agent makes
        // handlePdf throw inside its try and redirect to the error page.
        this.fideuramAgent = fideuramAgent;
    }

    /**
     * Crea l'oggetto strutturato da inviare al servizio remoto
     * 
     * @return Oggetto strutturato della richiesta precompilato con tutti i
     *         parametri (anche quelli hardcoded)
     */
    private SearchExternalContentDocumentoRequest createSecdRequest(String isin) {
        // Fills a search request with fixed code, archive, channel and matricola values, one ISIN
        // input attribute and one requested output attribute, Versione; a null ISIN is stored as
        // is.
        final SearchExternalContentDocumentoRequest request = new SearchExternalContentDocumentoRequest();
        request.setCodice("PRIIPS");

        final InfoOperazione io = new InfoOperazione();
        io.setArchivio("ArchivioUnico");
        io.setCodiceCanale("01");
        io.setIdMatricola("U0X0001");

        request.setInfoOperazione(io);

        final Attributo isinAttributo = new Attributo();
        isinAttributo.setNome("ISIN");
        isinAttributo.setValore(isin);
        List<Attributo> attributiIn = new ArrayList<Attributo>();
        // The list is set before adding because the attribute is added through the getter, which
        // must return this same list.
        request.setAttributiIn(attributiIn);
        request.getAttributiIn().add(isinAttributo);

        final NomeAttributo versioneAttributo = new NomeAttributo();
        versioneAttributo.setNome("Versione");
        List<NomeAttributo> nomeAttributo = new ArrayList<NomeAttributo>();
        // Same set-then-add order as the input attributes; the request asks for the Versione
        // attribute of each matching document.
        request.setNomeAttributi(nomeAttributo);
        request.getNomeAttributi().add(versioneAttributo);

        logDebug("concluso set req mt");

        return request;
    }

    /**
     * Conversione del json del servizio nell'oggetto SearchExternalContentDocumentoResponse
     * 
     * @param mapper
     * @param res
     * @return oggetto convertito (null in caso di errore)
     */
    private SearchExternalContentDocumentoResponse convertJsonResponseFideuram(ObjectMapper mapper, String res) {
        // Maps a JSON reply to SearchExternalContentDocumentoResponse, printing any Jackson
        // failure and returning null, so callers treat null as "no documents".
        SearchExternalContentDocumentoResponse response = null;
        try {
            response = mapper.readValue(res, SearchExternalContentDocumentoResponse.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
