/*
 * Serializable response contract exposing a readable and writable return code and message.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.io.Serializable;

public interface AlfabetoResponse extends Serializable {

	String getReturnCode();

	String getMessage();

	void setReturnCode(String returnCode);

	void setMessage(String message);
}
