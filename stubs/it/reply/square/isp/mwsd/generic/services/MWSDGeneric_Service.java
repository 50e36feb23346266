// Stand-in for it.reply.square.isp.mwsd.generic.services.MWSDGeneric_Service (Reply "MWSD"
// document service client, not served by any registry): the JAX-WS service read from the WSDL at
// the given address, handed on to the served JAX-WS implementation (CXF).
package it.reply.square.isp.mwsd.generic.services;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public class MWSDGeneric_Service extends Service {

	public MWSDGeneric_Service(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public MWSDGeneric getMWSDGeneric() {
		return getPort(MWSDGeneric.class);
	}
}
