/*
 * Keeps one ServiceClient per service id, built through ServiceClientFactory when the constructor
 * registers the five fixed services, together with their display names and an ordered id list.
 * EvtaTixSession creates it, calls init() once the configuration has been parsed, and routes every
 * non-EVTATIX message here by source id, along with remote user online and offline events. Each
 * client gets a context that reads users from the session and sends messages with the client's id
 * as the target.
 */
package com.evtatix.client.session;

import com.evtatix.client.camera.CameraClient;
import com.evtatix.client.chat.ChatClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the collection of active service clients and provides access to other
 * support classes.
 */
public class ServiceClientManager {
    /**
     * register inserts at the head, so ids come out newest first: CRO54624A, FG33120A, DMM34401A,
     * CHAT, CAMERA.
     */
    private List<String> clientIDList = new LinkedList<String>();
    private Map<String,ServiceClient> clients = Collections.synchronizedMap(new HashMap<String,ServiceClient>());
    private Map<String,String> displayNames = new HashMap<String,String>();
    private EvtaTixSession session;

    public ServiceClientManager( EvtaTixSession session ) {
        if( session == null )
            throw new NullPointerException("EvtaTixSession was null.");
        this.session = session;
        register( "CAMERA", "CAMERA", "Laboratory Camera" );
        register( "CHAT", "CHAT", "Chat Room" );
        register( "DMM34401A", "DMM34401A", "Digital Multimeter" );
        register( "FG33120A", "FG33120A", "Function Generator" );
        register( "CRO54624A", "CRO54624A", "Oscilloscope" );
    }

    /**
     * Return the display name that is associated with a particular service.
     */
    public String getDisplayName( String clientID ) {
        return displayNames.get( clientID );
    }

    public String[] getClientIDs() {
        return clientIDList.toArray( new String[ clientIDList.size() ] );
    }

    /**
     * The cast holds because the constructor registers CAMERA with the CAMERA type, which the
     * factory maps to CameraClient.
     */
    public CameraClient getCameraClient() {
        return (CameraClient)getClient("CAMERA");
    }

    public ChatClient getChatClient() {
        return (ChatClient)getClient( "CHAT" );
    }

    /**
     * Returns the service client associated with the specified identifier.
     * @param id The client identifier.
     * @return The service client.
     */
    public ServiceClient getClient( String id ) {
        // The lookup upper-cases the id, so a message from source "chat" reaches CHAT. A null id
        // throws, and an id registered in lower case is never found.
        return clients.get( id.toUpperCase() );
    }

    void dispatchMessage( String id, String header, String message ) {
        ServiceClient client = getClient( id );
        // Messages for an id with no client are dropped silently.
        if( client != null )
            client.processMessage( header, message );
    }

    void register( String id, String type, String displayName ) {
        if( id == null || type == null || displayName == null )
            throw new NullPointerException("Null Argument.");

        ServiceClientFactory factory = ServiceClientFactory.getInstance();
        ServiceClient client = factory.createServiceClient( type );
        if( client == null )
            throw new IllegalArgumentException("Unrecognised Service Client Type: " + type);
        // Registering an id twice adds it twice to the list, while the map and the display names
        // keep only the last client.
        clientIDList.add( 0, id );
        clients.put( id, client );
        displayNames.put( id, displayName );
    }
    
    /**
     * Each call gives every client a fresh context. The session calls this on every transition to
     * online, so clients can be initialised again for a new connection.
     */
    public void init() {
        for( Map.Entry<String,ServiceClient> e : clients.entrySet() ) {
            String id = e.getKey();
            ServiceClient c = e.getValue();
            c.init( new ServiceClientContextImpl( id ) );
        }
    }

    public void remoteUserOnline( EvtaTixUser user ) {
        for( ServiceClient c : clients.values() )
            c.remoteUserOnline( user );
    }

    public void remoteUserOffline( EvtaTixUser user ) {
        for( ServiceClient c : clients.values() )
            c.remoteUserOffline( user );
    }

    private class ServiceClientContextImpl implements ServiceClientContext {
        private String id;

        private ServiceClientContextImpl( String id ) {
            this.id = id;
        }

        public EvtaTixUser getUser( int id ) {
            return session.getUser( id );
        }

        public EvtaTixUser[] getAllUsers() {
            return session.getAllUsers();
        }

        public EvtaTixUser getLocalUser() {
            return session.getLocalUser();
        }

        public void sendMessage( String header, String body ) {
            // The context's own id becomes the message target, so the camera client's messages go
            // out to "CAMERA".
            session.sendMessage( id, header, body );
        }
    }
}
