/*
 * A checked exception that carries a code, a default message and a wrapped exception as plain
 * fields. Because super() gets no message or cause, getMessage and getCause stay null, and only
 * toString and the getters expose these values.
 */
package it.milevo.net.app;

import java.io.Serializable;

public class IWDynamoServletException extends Exception implements Serializable
{
	String code;
	String defaultMessage;
	Exception wrappedException;

	public IWDynamoServletException(String code, String defaultMessage, Exception wrappedException)
	{
		super();
		this.code = code;
		this.defaultMessage = defaultMessage;
		this.wrappedException = wrappedException;
	}

	/**
	 * The code property.
	 * @return String the code property value.
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * The defaultMessage property.
	 * @return String the defaultMessage property value.
	 */
	public String getDefaultMessage()
	{
		return defaultMessage;
	}

	/**
	 * The wrappedException property.
	 * @return Exception the wrappedException property value.
	 */
	public Exception getWrappedException()
	{
		return wrappedException;
	}

	@Override
	public String toString()
	{
		return "IWDynamoServletException: (Code: "+code+" )(Message: "+defaultMessage+" )(WrappedException: " + wrappedException + " )";
	}
}
