package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Result of a TokenRSARisk verification inside a VerificaCodiceDispositivoResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenRSARiskResult {
}
