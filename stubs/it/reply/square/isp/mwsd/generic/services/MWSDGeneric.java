// Stand-in for it.reply.square.isp.mwsd.generic.services.MWSDGeneric (Reply "MWSD" document
// service client, not served by any registry): the service's port, called through JAX-WS (CXF).
package it.reply.square.isp.mwsd.generic.services;

import it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentInParams;
import it.reply.square.isp.schema.mwsd.generic.services.SearchExternalContentOutParams;

import javax.jws.WebService;

@WebService(targetNamespace = "http://services.generic.mwsd.isp.square.reply.it", name = "MWSDGeneric")
public interface MWSDGeneric {

	SearchExternalContentOutParams searchExternalContentDocumento(SearchExternalContentInParams in);
}
