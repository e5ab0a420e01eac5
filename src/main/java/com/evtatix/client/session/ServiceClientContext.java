package com.evtatix.client.session;

/**
 * A service client needs to access the remote user details and session
 * services, such as the ability to send messages.
 */
public interface ServiceClientContext {
    /**
     * The user with the given ID in the network session.
     * @return The user or null if there is no user with that ID.
     */
    EvtaTixUser getUser( int id );
    /**
     * Return a list of all connected users.
     * @return The requested list.
     */
    EvtaTixUser[] getAllUsers();

    /**
     * The local user information.
     * @return The local user.
     */
    EvtaTixUser getLocalUser();

    /**
     * Transmits a message to the user's session service. The client's name
     * is used as the message target.
     * @param header The message header.
     * @param body Text content of the message body.
     */
    void sendMessage( String header, String body );
}
