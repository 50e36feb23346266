package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the prospetto service; its outcome is the Esito of Response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProspettoResponse extends Response {
}
