package com.evtatix.client.session;

/**
 * The client used to handle communication for particular services, such as
 * the laboratory camera. The appearance of the client's gui is not important.
 * The class is responsible for controlling the remote service under the
 * guidelines of the service, eg. the instrument server.
 */
public interface ServiceClient {
    /**
     * This is called to initialise the client with a connection reference.
     * @param context The client context.
     */
    void init( ServiceClientContext context );

    /**
     * Processes a service message directed to this client.
     * This method is guarenteed to be invoked by the AWT EventDispatch
     * Thread.
     * @param header The service message header.
     * @param message The text message body.
     */
    void processMessage( String header, String message );

    /**
     * A remote user has gone online.
     */
    void remoteUserOnline( EvtaTixUser user );

    /**
     * A remote user has gone offline.
     */
    void remoteUserOffline( EvtaTixUser user );
}
