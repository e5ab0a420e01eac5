package com.evtatix.client.session;

/**
 * Listens for notifications of changes in EvtaTix network connections.
 * @see EvtaTixSession
 */
public interface EvtaTixSessionListener {
    /**
     * The client is attempting to connect to the server.
     */
    int STATUS_CONNECTING = 0;
    /**
     * The client is attempting to authenticate.
     */
    int STATUS_LOGGING_IN = 1;
    /**
     * The client is parsing the configuration data.
     */
    int STATUS_CONFIGURING = 2;
    /**
     * The entered user credentials were incorrect.
     */
    int STATUS_AUTHENTICATION_FAILED = 3;
    /**
     * The user does not have a current session booking.
     */
    int STATUS_NOT_BOOKED = 4;
    /**
     * The connection was refused.
     */
    int STATUS_CONNECTION_REFUSED = 5;
    /**
     * The host cannot be reached.
     */
    int STATUS_NO_ROUTE_TO_HOST = 6;
    /**
     * The connection attempt timed out.
     */
    int STATUS_TIMEOUT = 7;
    /**
     * The user entered invalid server information.
     */
    int STATUS_HOST_NOT_FOUND = 8;
    /**
     * The client cannot establish a connection for an unknown reason.
     */
    int STATUS_CONNECT_FAILURE = 9;
    /**
     * The user canceled the connection attempt.
     */
    int STATUS_CONNECTION_CANCELED = 10;
    /**
     * The connection has been lost.
     */
    int STATUS_CONNECTION_LOST = 11;

    /**
     * The connection was closed normally (silently).
     */
    int OFFLINE_CONNECTION_CLOSED = 12;
    /**
     * The connection was lost without notice.
     */
    int OFFLINE_CONNECTION_LOST = 13;
    /**
     * The connection was terminated due to invalid response.
     */
    int OFFLINE_INVALID_RESPONSE = 14;
    /**
     * The connection was terminated because the server kicked the user
     * as the session is over.
     */
    int OFFLINE_KICKED_SESSION_OVER = 15;
    /**
     * The connection was terminated because the server kicked the user.
     */
    int OFFLINE_KICKED_ADMIN_REQUEST = 16;

    /**
     * The connection was terminated because the server was closing.
     */
    int OFFLINE_KICKED_SERVER_CLOSING = 17;
    /**
     * The connection was terminated, but no valid reason was provided.
     */
    int OFFLINE_KICKED_UNKNOWN_REASON = 18;
    
    /**
     * Notification that the network connection has changed to target state.
     * @see #STATUS_CONNECTING
     * @see #STATUS_LOGGING_IN
     * @see #STATUS_CONFIGURING
     * @see #STATUS_AUTHENTICATION_FAILED
     * @see #STATUS_CONNECTION_REFUSED
     * @see #STATUS_NO_ROUTE_TO_HOST
     * @see #STATUS_TIMEOUT
     * @see #STATUS_HOST_NOT_FOUND
     * @see #STATUS_CONNECTION_CANCELED
     * @see #STATUS_CONNECTION_LOST
     */
    void connectionStatusChanged( EvtaTixSession session, int status );
    /**
     * The client connection is now active.
     */
    void online( EvtaTixSession session );
    /**
     * The client connection has been closed.
     */
    void offline( EvtaTixSession session, int reason );
    /**
     * A new remote client is connected to the session.
     */
    void remoteUserOnline( EvtaTixSession session, EvtaTixUser user );
    /**
     * A remote client has disconnected from the session.
     * @see #OFFLINE_CONNECTION_CLOSED
     * @see #OFFLINE_CONNECTION_LOST
     * @see #OFFLINE_INVALID_RESPONSE
     * @see #OFFLINE_KICKED_SESSION_OVER
     * @see #OFFLINE_KICKED_ADMIN_REQUEST
     * @see #OFFLINE_KICKED_SERVER_CLOSING
     * @see #OFFLINE_KICKED_UNKNOWN_REASON
     */
    void remoteUserOffline( EvtaTixSession session, EvtaTixUser user, int reason );
    /**
     * The current session status has changed. This may be a new user, or
     * some other non-error notification from the server.
     */
    void notificationMessage( EvtaTixSession session, String message );

    /**
     * Fired on the EDT after getCircuit() already returns the circuit sent in a CIRCUIT message.
     * It is not fired for the circuit in the initial configuration.
     */
    void circuitChanged(EvtaTixSession session);

    /**
     * The recent circuit change request failed, the reason is included.
     */
    void circuitChangeFailed(EvtaTixSession session, String body);
}
