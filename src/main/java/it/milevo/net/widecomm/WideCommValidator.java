/*
 * Checks one WideComm message from its channel and content, returning a boolean or failing with
 * IWException.
 */
package it.milevo.net.widecomm;

import it.milevo.util.IWException;

/**
 * interface of a validator of WideComm messages.
 * validate is invoked for a message with its channel and content (Object);
 * it may return a result or throw IWException.
 */
public interface WideCommValidator {
	public boolean validate(int channel, Object message) throws IWException;
}
