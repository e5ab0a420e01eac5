package com.evtatix.client.util;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Provides useful routines for using the XML interface. Note that the default
 * {@link Exception} thrown from the XMLStreamReader methods are of type
 * {@link XMLStreamException}.
 */
public final class XMLUtils {
	private XMLUtils() { }

    /**
     * Preconditions: This method should be called immediately following
     * an XMLStreamConstants.START_ELEMENT event, before any subsequent event has been
     * returned.
     * 
     * Postconditions: XML stream reader will be at the END_ELEMENT
     * event matching that START_ELEMENT.
     * 
     * This method ignores nested XML elements. It is used for skipping tags that we
     * don't understand. 
	 * 
     * @param in current {@link XMLStreamReader} instance.
     * @throws XMLStreamException if a problem is encountered turning to end of message.
     */
	public static void skipToEnd(XMLStreamReader in) throws XMLStreamException {
		// Text, comments and other events inside the element are passed over too.
		int event;
		while ((event = in.next()) != XMLStreamConstants.END_ELEMENT) {
			if (event == XMLStreamConstants.START_ELEMENT)
				skipToEnd(in);
		}
	}
	
	/**
	 * Closes the {@link XMLStreamReader}, ignoring any resulting 
	 * {@link XMLStreamException}. 
	 * 
	 * @param reader reader to close.
	 */
	public static void close(XMLStreamReader reader) {
		try { 
			reader.close(); 
		}
		catch (XMLStreamException ex) { }
	}

	/**
	 * Closes the {@link XMLStreamWriter}, ignoring any resulting
	 * {@link XMLStreamException}.
	 * 
	 * @param writer writer to close.
	 */
	public static void close(XMLStreamWriter writer) {
		try {
			writer.close();
		}
		catch (XMLStreamException ex) { }
	}
}
