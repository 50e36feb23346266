/*
 * Calls the remote operation searchExternalContentDocumento through a dynamic CXF client built by
 * HelperClient. The request is first mapped into SearchExternalContentInParams, and only an
 * SearchExternalContentOutParams result with esito 0 is mapped back into the response. Other esito
 * values give a negative esito with that code, and exceptions during the call give a negative
 * esito with a generic message.
 */
package it.milevo.app.redux.server.city;

import it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentInParams;
import it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentOutParams;
import it.ubi.nim.util.facility.EsitoFacility;
import it.ubi.nim.util.messages.BaseMessageBundle;
import it.ubi.services.fondi.dto.FondiESicavServiceException;
import it.milevo.app.redux.server.jsonobjects.SearchExternalContentDocumentoRequest;
import it.milevo.app.redux.server.jsonobjects.SearchExternalContentDocumentoResponse;
import it.ubi.services.fondi.utils.messagebundle.FondiMessageBundle;

import org.apache.cxf.endpoint.Client;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FondiHome {
	
	private Logger logger = LoggerFactory.getLogger( FondiHome.class );

	public SearchExternalContentDocumentoResponse searchExternalContentDocumento ( SearchExternalContentDocumentoRequest request ) throws FondiESicavServiceException{

        SearchExternalContentDocumentoResponse response = new SearchExternalContentDocumentoResponse();    
        
            SearchExternalContentInParams requestSrt = new SearchExternalContentInParams();
            // Runs before the try block, so an exception while mapping the request reaches the
            // caller instead of becoming a negative esito.
            HelperClient.prepareRequest(request, requestSrt);
            
            SearchExternalContentOutParams srtResponse = null;
            try
            {
                Client proxy = HelperClient.prepareCXFClient();        

                // invocazione dinamica del servizio tramite client CXF
                Object[] result = proxy.invoke("searchExternalContentDocumento", new Object[] {requestSrt});
                // Only the first returned element is used, and only when it has the expected type;
                // anything else leaves srtResponse null.
                if ( result!=null && result.length>0 && result[0]!=null ) {
                    Object temp = result[0];
                    if ( temp instanceof SearchExternalContentOutParams ) {
                        srtResponse = (SearchExternalContentOutParams) temp;
                    }
                }
                
                
                if ( srtResponse!=null && srtResponse.getEsito().intValue()==0 ) {
                    HelperClient.prepareResponseServiceMT(request, response, srtResponse);
                }
                else {
                    // The negative esito carries the remote code as a string, e.g. esito 3 gives
                    // "3", with a fixed message.
                    response.setEsito ( EsitoFacility.getEsitoNegativo(String.valueOf(srtResponse.getEsito()), "Anomalia nell'invocazione del servizio") );
                }
            }
            catch (Exception e)
            {
                // The same localized message, naming the operation, is both logged with the
                // exception and set as the negative esito.
                logger.error( BaseMessageBundle.getMessage(FondiMessageBundle.ERR_ANOMALIA_INVOCAZIONE_MSG, new Object[] {"searchExternalContentDocumento"}), e );
                response.setEsito( EsitoFacility.getEsitoNegativo(
                		BaseMessageBundle.getMessage(FondiMessageBundle.ERR_ANOMALIA_INVOCAZIONE_MSG, new Object[] {"searchExternalContentDocumento"})));
            }        
            
            return response;
            
        }

}
