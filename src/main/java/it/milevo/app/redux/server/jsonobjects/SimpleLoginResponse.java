package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Login reply of the middle tier; its outcome is the Esito of Response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleLoginResponse extends Response {
}
