/*
 * Unchecked exception for message text that breaks the expected format.
 */
package com.evtatix.client.session;

public class EvtaTixMessageFormatException extends RuntimeException
{

	public EvtaTixMessageFormatException()
	{
		super();
	}

	public EvtaTixMessageFormatException(String s)
	{
		super(s);
	}
}
