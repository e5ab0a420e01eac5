package com.evtatix.client.session;

import com.evtatix.client.camera.CameraSettings;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.SavedCircuit;
import com.evtatix.client.monitor.BandwidthMonitor;
import com.evtatix.client.session.EvtaTixConnection.Message;
import com.evtatix.client.util.ParamRunnable;
import com.evtatix.client.util.ParameterMap;
import com.evtatix.client.util.URLEncoding;

import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Manages the connection to the remote EvtaTix server. Provides control over
 * the connection and access to remote and local connection details.
 * <p> To initiate a connection it is necessary to call the connect() method
 * with the appropriate arguments. Several asynchronous events will be fired
 * to listeners of this class to indicate changes in the status and state of
 * the session.  The status event simply informs listeners when connection
 * state changes, such as when the connection is being attempted. The online
 * and offline events indicate when the connection is established and closed.
 * <p> As the connection is asynchronous, connection parameters such as the
 * username are best accessed during the online event. Similarly, users and the
 * session end time should be queried during online and those details are
 * garaunteed to be available once the online event is fired.
 * <p> After the connection is established to the server, it is configured
 * with network details and session details. It is expected for other classes
 * to use this information to enact other connections, such as for video and
 * component communication.
 * <p> The disconnection is initiated by calling the disconnect() method.
 */
public class EvtaTixSession {
    // The listeners that will be informed of important events.
    private List<EvtaTixSessionListener> sessionListeners = new ArrayList<EvtaTixSessionListener>();
    // The hash table of remote users.
    private Map<Integer,EvtaTixUser> users = new HashMap<Integer,EvtaTixUser>();
    private EvtaTixUser localUser;
    private EvtaTixConnection connection;
    // This is true from client.connect() until the thread is terminated.
    // See below.
    private boolean started = false;
    // This is true from client.ConnectionThread thread's handleSessionOnline()
    // until the connection thread ends. This is different to
    // the connection thread being started. While the thread may be running,
    // the connection may not be confirmed OR may have been rejected, in which
    // case the thread will have ended.
    private boolean online = false;
    // Indicates whether the last disconnect() call was initiated by the user.
    // This is checked when the connection thread ends to
    // inform the reason for disconnection.
    private boolean disconnectedByUser = false;
    private long endTime = -1;
    private String serverName = "";
    private BandwidthMonitor bandwidthMonitor;
    private ServiceClientManager serviceClientManager;
    private EvtaTixGlobalListener globalListener = null;
    private Inventory inventory;
    private SavedCircuit circuit;
    private CameraSettings cameraSettings;
    
    public EvtaTixSession() {
        this( new BandwidthMonitor() );
    }

    public EvtaTixSession( BandwidthMonitor bandwidthMonitor ) {
        this.bandwidthMonitor = bandwidthMonitor;
        serviceClientManager = new ServiceClientManager( this );
    }

    public BandwidthMonitor getBandwidthMonitor() {
        return bandwidthMonitor;
    }

    public ServiceClientManager getServiceClientManager() {
        return serviceClientManager;
    }

    public void setGlobalListener( EvtaTixGlobalListener listener ) {
        this.globalListener = listener;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public SavedCircuit getCircuit() {
        return circuit;
    }

    public CameraSettings getCameraSettings() {
        return cameraSettings;
    }
    
    public EvtaTixUser getUser( int id ) {
        return isOnline() ? users.get(id) : null;
    }

    public EvtaTixUser[] getAllUsers() {
        return isOnline() ? users.values().toArray( new EvtaTixUser[users.size()] ) : null;
    }

    public EvtaTixUser getLocalUser() {
        return isOnline() ? localUser : null;
    }

    /**
     * The time that the current session will end.
     * @return The time in milliseconds of when the current session ends
     * (according to the Java System Calendar), or Long.MAX_VALUE if there is
     * no end time or -1 if offline.
     */
    public long getEndTime() {
        return isOnline() ? endTime : -1;
    }

    /**
     * Returns whether or not the network session is online.
     */
    public boolean isOnline() {
        return online;
    }

    public String getServerName() {
        return serverName;
    }
    
    /**
     * Adds a listener to be notified of the netwokr connection state.
     * This will have no effect if l is null. 
     */
    public void addEvtaTixSessionListener( EvtaTixSessionListener l ) {
        if( l != null )
            sessionListeners.add( l );
    }

    /**
     * Removes a listener waiting for EvtaTix events.
     */
    public void removeEvtaTixSessionListener( EvtaTixSessionListener l ) {
        sessionListeners.remove( l );
    }

    /**
     * Starts the connection to a EvtaTix server. This will disconnect any existing
     * connection. This method waits until that connection has been ended.
     */
    public synchronized void connect( String hostname, int port, String username, String password ) {
        // Runs with this monitor held. wait() releases it, so the old thread's finally block can
        // take the lock, clear started and call notifyAll() to wake this loop. Interrupts are
        // ignored and the loop keeps waiting.
        if( started ) {
            disconnect();
            Thread.yield();
            while( started ) {
                try { wait(); }
                catch( InterruptedException e ) { }
            }
        }

        // These flags are reset under the lock before the new thread starts. A disconnect() made
        // after this point is seen by the thread's check in run().
        started = true;
        online = false;
        disconnectedByUser = false;

        new ConnectionThread( hostname, port, username, password ).start();
        // This is set after the thread starts, and the finally block does not clear it. After
        // going offline it still names the last server tried.
        serverName = hostname + ":" + port;
    }
    
    /**
     * Terminates the current EvtaTix connection.
     * The connection is closed and the connection thread ends
     * asynchronously.
     */
    public synchronized void disconnect() {
        if( started ) {
            disconnectedByUser = true;
            if( connection != null )
                connection.close();
        }
    }

    /**
     * Sends a message to the remote server.
     * @param target The intended target of the message, eg. CHAT, CAMERA, or
     * the internal EVTATIX processor.
     * @param header The message header, specific to the target.
     * @param body The text message body for the message parameters.
     */
    public void sendMessage( String target, String header, String body ) {
        connection.send( target, header, body );
    }

    private void fireStatusChanged( final int status ) {
        SwingUtilities.invokeLater( new ParamRunnable<Integer>(status) {
            public void run() {
                synchronized( EvtaTixSession.this ) {
                    for( EvtaTixSessionListener l : sessionListeners )
                        l.connectionStatusChanged( EvtaTixSession.this, param );
                }
            }
        } );
    }

    /**
     * This listener is used to receive a copy of every message sent through
     * the connection before it undergoes the extra processing.
     */
    public static interface EvtaTixGlobalListener {
        /**
         * A message has been received.
         * <b>Note: This method is guarenteed to be invoked by the AWT
         * Event Dispatch Thread.
         * @param source The source attribute of the message.
         * @param header The header of the message.
         * @param body The message body.
         */
        void processMessage( String source, String header, String body );
    }

    /**
     * The connection thread. Connects the EvtaTix session to the remote
     * EvtaTix server.
     */
    private class ConnectionThread extends Thread {
        private String hostname;
        private int port;
        private String username;
        private String password;
        private boolean connectionEstablished = false;
        private boolean authenticationFailed = false;
        private boolean noSessionBooked = false;
        private boolean threadOnline = false;
        private int offlineReason = -1;
        
        public ConnectionThread( String hostname, int port, String username, String password ) {
            setDaemon( true );
            setName( "EvtaTix-Connection" );
            this.hostname = hostname;
            this.port = port;
            this.username = username;
            this.password = password;
        }
        
        public void run() {
            // Initialise the connection. Do it synchronised in case the user
            // almost-immediately disconnects.
            IOException error = null;
            // The session monitor guards every shared field. disconnect(), connect() and the
            // finally block all take it, so each one sees the others' changes in full.
            synchronized( EvtaTixSession.this ) {
                if( disconnectedByUser ) {
                    // The user canceled before the thread began, so there is no connection to
                    // close: reset the session, report the cancel and wake a waiting connect().
                    disconnectedByUser = false;
                    started = false;
                    fireStatusChanged( EvtaTixSessionListener.STATUS_CONNECTION_CANCELED );
                    EvtaTixSession.this.notifyAll();
                    return;
                }
                connection = new EvtaTixConnection( bandwidthMonitor );
            }

            try {
                // Everything following is outside of the synchronization block
                // because it is safe to do so and it does not hold up calls
                // to disconnect();
                fireStatusChanged( EvtaTixSessionListener.STATUS_CONNECTING );
                // connectionEstablished is set only after this returns. Failures up to here map to
                // the socket-level statuses in the finally block. Later failures map to login or
                // lost statuses.
                connection.connect( hostname, port );
                connectionEstablished = true;
                
                // Set up a connection timeout so we don't hang during the
                // login process with bad data.
                connection.setTimeout( 30000 );
                // Read under the 30 second timeout. A stalled server ends in a
                // SocketTimeoutException here instead of blocking forever.
                Message msg = connection.receive();
                // A kick is checked before the welcome test, so a server that kicks at once still
                // records offlineReason.
                checkForKick( msg );
                
                // The Welcome message should be the first message of the
                // session is the login service is legitimate.
                if( !msg.source.equals( "EVTATIX" ) || !msg.header.equals("WELCOME") )
                    throw new ConnectException( "No welcome message" );

                fireStatusChanged( EvtaTixSessionListener.STATUS_LOGGING_IN );
                // Send the login details and let the EvtaTix server process.
                connection.send( "EVTATIX", "LOGIN", username + ' ' + password );
                // Should receive either success or failed.
                msg = connection.receive();
                checkForKick( msg );
                if( !msg.source.equals("EVTATIX") )
                    throw new IOException( "Unexpected Response: " + msg );
                // These flags only choose the status that the finally block reports. Any other
                // LOGIN_FAILED body falls through to STATUS_CONNECTION_LOST.
                if( msg.header.equals("LOGIN_FAILED") ) {
                    if( msg.body.equals("AUTHENTICATION_INCORRECT" ) )
                        authenticationFailed = true;
                    else if( msg.body.equals( "NOT_BOOKED") )
                        noSessionBooked = true;
                    throw new IOException( "Login Failed" );
                } else if( msg.header.equals( "LOGIN_SUCCESS") ) {
                    // Get the user's id and name.
                    try {
                        ParameterMap map = new ParameterMap( msg.body );
                        String displayName = map.getString( "DISPLAYNAME" );
                        String userName = "";
                        
                        // USERNAME is optional. Any failure to read it falls back to the display
                        // name. DISPLAYNAME and ID are required.
                        try { userName = map.getString( "USERNAME" ); }
                        catch( Exception e ) { userName = displayName; }

                        int userID = map.getInteger( "ID" );

                        // With no REMAINING the session never ends. REMAINING is added to the
                        // local clock as milliseconds, so 600000 gives an end time ten minutes
                        // from now.
                        endTime = Long.MAX_VALUE;
                        if( map.contains("REMAINING") )
                            endTime = System.currentTimeMillis() + map.getLong( "REMAINING" );

                        localUser = new EvtaTixUser( userID, displayName, userName );
                    } catch( Exception e ) {
                        // Any parse failure in the body becomes an IOException, so it takes the
                        // same finally path as other protocol errors.
                        throw new IOException( "Unexpected Response: " + msg );
                    }
                } else
                    throw new IOException( "Unexpected Response: " + msg );
                
                fireStatusChanged( EvtaTixSessionListener.STATUS_CONFIGURING );
                // The next transmission is the configuration data and should
                // be async.
                msg = connection.receive();
                checkForKick( msg );
                if( msg.source.equals( "EVTATIX") && msg.header.equals( "CONFIG" ) ) {
                    // This is set on this thread before the EDT runs handleSessionOnline. From
                    // here on, the finally block fires offline() and no longer a status event.
                    // online itself turns true only on the EDT.
                    threadOnline = true;
                    SwingUtilities.invokeLater( new ParamRunnable<String>( msg.body ) {
                        public void run() {
                            handleSessionOnline( param );
                        }
                    } );
                } else throw new IOException( "Unexpected Response: " + msg );
                
                // Set infinite timeout to keep the connection open indefinetly.
                connection.setTimeout( 0 );
                
                // Infinite loop for receiving messages and dispatching as required.
                while( true ) {
                    msg = connection.receive();
                    checkForKick( msg );
                    // Each message is queued to the EDT in arrival order. The CONFIG task was
                    // queued first, so handleSessionOnline always runs before any of these.
                    SwingUtilities.invokeLater( new ParamRunnable<Message>( msg ) {
                        public void run() {
                            processMessage( param );
                        }
                    } );
                }
            } catch( IOException e ) {
                error = e;
            } finally {
                // Close the connection.
                // Do it now as this may show software error and disconnect().
                // may be called once the boolean fields have been reset.
                synchronized( EvtaTixSession.this ) {
                    // The connection is closed first, while the lock is held, so a disconnect()
                    // queued behind this block finds the fields already reset and does nothing.
                    connection.close();
                    
                    // The thread is only online once the configuration
                    // message has been received.
                    if( threadOnline ) {
                        // Priority order: a user disconnect wins over a kick reason, and a kick
                        // reason wins over a plain loss.
                        final int reason;
                        if( disconnectedByUser )
                            reason = EvtaTixSessionListener.OFFLINE_CONNECTION_CLOSED;
                        else if( offlineReason > -1 )
                            reason = offlineReason;
                        else
                            reason = EvtaTixSessionListener.OFFLINE_CONNECTION_LOST;
                        
                        SwingUtilities.invokeLater( new ParamRunnable<Integer>( reason ) {
                            public void run() {
                                synchronized( EvtaTixSession.this ) {
                                    for( EvtaTixSessionListener l : sessionListeners )
                                        l.offline( EvtaTixSession.this, param );
                                }
                            }
                        } );
                    } else if( disconnectedByUser )
                        fireStatusChanged( EvtaTixSessionListener.STATUS_CONNECTION_CANCELED );
                    else if( !connectionEstablished ) {
                        // This runs only when connect() itself failed. The exception type picks
                        // the status, and any other IOException stays STATUS_CONNECT_FAILURE.
                        int status = EvtaTixSessionListener.STATUS_CONNECT_FAILURE;

                        // Assign special error if we can.
                        if( error != null ) {
                            if( error instanceof ConnectException )
                                status = EvtaTixSessionListener.STATUS_CONNECTION_REFUSED;
                            else if( error instanceof NoRouteToHostException )
                                status = EvtaTixSessionListener.STATUS_NO_ROUTE_TO_HOST;
                            else if( error instanceof SocketTimeoutException )
                                status = EvtaTixSessionListener.STATUS_TIMEOUT;
                            else if( error instanceof UnknownHostException )
                                status = EvtaTixSessionListener.STATUS_HOST_NOT_FOUND;
                        }

                        fireStatusChanged( status );
                    } else if( authenticationFailed )
                        fireStatusChanged( EvtaTixSessionListener.STATUS_AUTHENTICATION_FAILED );
                    else if( noSessionBooked )
                        fireStatusChanged( EvtaTixSessionListener.STATUS_NOT_BOOKED );
                    else
                        fireStatusChanged( EvtaTixSessionListener.STATUS_CONNECTION_LOST );
                    
                    // This returns the session to the offline state that the getters expect.
                    // Listeners and serverName are kept.
                    disconnectedByUser = false;
                    online = false;
                    started = false;
                    connection = null;
                    endTime = -1;
                    users.clear();
                    localUser = null;
                    inventory = null;
                    circuit = null;
                    cameraSettings = null;
                    // Wakes a connect() call that is waiting for this thread to end.
                    EvtaTixSession.this.notifyAll();
                }
            }
        }
        
        /**
         * Utility method checks if a message is a kicked message then
         * throws an IOException if so.
         */
        private void checkForKick( Message msg ) throws IOException {
            // Any KICKED message ends the thread, whatever stage it arrives at. An unrecognised
            // body still counts as a kick, with an unknown reason.
            if( msg.source.equals("EVTATIX") && msg.header.equals("KICKED") ) {
                // Extract the reason for being kicked.
                if( msg.body.equals( "ADMIN_REQUEST" ) )
                    offlineReason = EvtaTixSessionListener.OFFLINE_KICKED_ADMIN_REQUEST;
                else if( msg.body.equals( "SERVER_CLOSING" ) )
                    offlineReason = EvtaTixSessionListener.OFFLINE_KICKED_SERVER_CLOSING;
                else if( msg.body.equals( "SESSION_OVER" ) )
                    offlineReason = EvtaTixSessionListener.OFFLINE_KICKED_SESSION_OVER;
                else
                    offlineReason = EvtaTixSessionListener.OFFLINE_KICKED_UNKNOWN_REASON;
                // Throw any old IOException to force the connection to close.
                throw new IOException( "Kicked" );
            }
        }
        
        /**
         * Attempts to parse the XML configuration string. If it fails the
         * connection will be disconnected.
         * This must be called on the Event Dispatch Thread.
         */
        private void handleSessionOnline( String config ) {
            // This is set before parsing. If parsing fails, disconnect() makes the finally block
            // reset it and fire offline(). A kick or drop right after CONFIG may already have
            // reset the session; its offline() follows, so the session stays offline.
            synchronized( EvtaTixSession.this ) {
                if( localUser == null )
                    return;
                online = true;
            }
            try {
                // Process the XML to get components and users.
                parseConfigString( config );
            }
            catch( XMLStreamException e ) {
                // If there was an error parsing the configuration string, then
                // abort the session. Disconnect will cause the offline method
                // to be called.
                disconnect();
                return;
            }

            // Service clients get their context before listeners hear online(), so listeners can
            // use them straight away.
            serviceClientManager.init();

            for( EvtaTixSessionListener l : sessionListeners )
                l.online( EvtaTixSession.this );
        }
        
        /**
         * Processes the incoming XML string and fills in the session's
         * component collection.
         * @param config The text XML document.
         */
        private void parseConfigString( String config ) throws XMLStreamException {
            StringReader reader = new StringReader( config );
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // External entities are turned off, so config text cannot make the parser read outside
            // resources.
            factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
            XMLStreamReader xml = factory.createXMLStreamReader(reader);

            // The order of the child elements is fixed: users, camera, inventory, circuit. Each
            // read() must leave the reader on its own end tag. The circuit read needs the
            // inventory read before it.
            xml.nextTag(); xml.require( XMLStreamConstants.START_ELEMENT, null, "config" );
            xml.nextTag(); xml.require( XMLStreamConstants.START_ELEMENT, null, "users" );
            parseUsers( xml );                                 xml.require( XMLStreamConstants.END_ELEMENT, null, "users" );
            xml.nextTag(); xml.require( XMLStreamConstants.START_ELEMENT, null, "camera" );
            cameraSettings = CameraSettings.read( xml );       xml.require( XMLStreamConstants.END_ELEMENT, null, "camera" );
            xml.nextTag(); xml.require( XMLStreamConstants.START_ELEMENT, null, "inventory" );
            inventory = Inventory.read( xml );                 xml.require( XMLStreamConstants.END_ELEMENT, null, "inventory" );
            xml.nextTag(); xml.require( XMLStreamConstants.START_ELEMENT, null, "circuit" );
            circuit = SavedCircuit.read( xml, inventory );     xml.require( XMLStreamConstants.END_ELEMENT, null, "circuit" );
            xml.nextTag(); xml.require( XMLStreamConstants.END_ELEMENT, null, "config" );
            
            xml.close();
        }
        
        private void parseUsers( XMLStreamReader xml ) throws XMLStreamException {
            // The local user is added first. A user element with the same id replaces it.
            users.put( localUser.getID(), localUser );
            xml.require( XMLStreamConstants.START_ELEMENT, null, "users" );

            // The loop ends at the first tag that is not a start tag, which must be the users end
            // tag.
            while( xml.nextTag() == XMLStreamConstants.START_ELEMENT ) {
                xml.require( XMLStreamConstants.START_ELEMENT, null, "user" );

                String id = xml.getAttributeValue( null, "id" );
                if( id == null )
                    throw new XMLStreamException( "Missing ID attribute." );

                String displayName = xml.getAttributeValue( null, "name" );
                if( displayName == null )
                    throw new XMLStreamException( "Missing display name attribute." );

                String userName = xml.getAttributeValue( null, "username" );
                // The username attribute is optional and defaults to the display name. The id and
                // name attributes are required.
                if( userName == null ) userName = displayName;

                int userID;
                try { userID = Integer.parseInt( id ); }
                catch( NumberFormatException e ) { throw new XMLStreamException( "Invalid ID attribute (not an integer)." ); }

                users.put( userID, new EvtaTixUser( userID, displayName, userName ) );
                xml.nextTag( );
                xml.require( XMLStreamConstants.END_ELEMENT, null, "user" );
            }

            xml.require( XMLStreamConstants.END_ELEMENT, null, "users" );
        }

        /**
         * On any failure the session disconnects. Listeners are not told, and the circuit is only
         * replaced once a read has fully succeeded.
         */
        private void circuitChanged( String body ) {
            try {
                StringReader stringReader = new StringReader( body );
                XMLInputFactory factory = XMLInputFactory.newInstance();
                factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
                XMLStreamReader reader = factory.createXMLStreamReader(stringReader);
                reader.nextTag();
                reader.require(XMLStreamConstants.START_ELEMENT, null, "circuit");
                circuit = SavedCircuit.read( reader, inventory );
                reader.require(XMLStreamConstants.END_ELEMENT, null, "circuit");
                reader.close();
            } catch (Exception e) {
                disconnect();
                return;
            }

            for( EvtaTixSessionListener l : sessionListeners )
                l.circuitChanged( EvtaTixSession.this );
        }

        
        /**
         * Processes a message received from the EvtaTix server. This will
         * notify a listener if required.
         * This must be called on the Event Dispatch Thread.
         */
        private void processMessage( Message msg ) {
            // The global listener sees every message first, including EVTATIX ones. Any exception
            // from a listener, a handler or a malformed body disconnects the session.
            try {
                if( globalListener != null )
                    globalListener.processMessage( msg.source, msg.header, msg.body );
                if( msg.source.equals("EVTATIX") )
                    processEvtaTixMessage( msg.header, msg.body );
                else
                    serviceClientManager.dispatchMessage( msg.source, msg.header, msg.body );
            } catch( Exception e ) {
                disconnect();
            }
        }
        
        /**
         * Processes a message directed to the EvtaTix internal processor.
         * These include ping, user online, user offline, status and circuit
         * messages. Other messages are ignored.
         */
        private void processEvtaTixMessage( String header, String body ) {
            // The server's PING must be answered, or it may treat the client as gone.
            if( header.equals("PING") )
                sendMessage( "EVTATIX", "PONG", "PONG" );
            else if( header.equals("USER_ONLINE") ) {
                // Username is optional, but the format is:
                // <id> <urlencoded-displayname> <urlencoded-username>
                StringTokenizer tk = new StringTokenizer( body );
                // A missing token or a non-integer id throws here, and processMessage turns that
                // into a disconnect.
                int id = Integer.parseInt( tk.nextToken() );
                String displayName = URLEncoding.decode( tk.nextToken() );
                String userName = displayName;
                if( tk.hasMoreTokens() ) {
                    userName = URLEncoding.decode( tk.nextToken() );
                }
                EvtaTixUser user = new EvtaTixUser( id, displayName, userName );
                // A repeated id replaces the earlier user.
                users.put( user.getID(), user );
                serviceClientManager.remoteUserOnline( user );
                for( EvtaTixSessionListener l : sessionListeners )
                    l.remoteUserOnline( EvtaTixSession.this, user );
            } else if( header.equals("USER_OFFLINE") ) {
                // The format is: <id> <reason>
                StringTokenizer tk = new StringTokenizer( body );
                int id = Integer.parseInt( tk.nextToken() );
                // The next token is the offline reason.
                int reasonID = -1;
                // The reason token is required. An unrecognised reason is passed on as -1.
                String reason = tk.nextToken();
                if( reason.equals("ADMIN_REQUEST") )
                    reasonID = EvtaTixSessionListener.OFFLINE_KICKED_ADMIN_REQUEST;
                else if( reason.equals("SERVER_CLOSING"))
                    reasonID = EvtaTixSessionListener.OFFLINE_KICKED_SERVER_CLOSING;
                else if( reason.equals("SESSION_OVER") )
                    reasonID = EvtaTixSessionListener.OFFLINE_KICKED_SESSION_OVER;
                EvtaTixUser user = users.get( id );
                // Offline notices for unknown ids are ignored.
                if( user != null ) {
                    users.remove( id );
                    serviceClientManager.remoteUserOffline( user );
                    for( EvtaTixSessionListener l : sessionListeners )
                        l.remoteUserOffline( EvtaTixSession.this, user, reasonID );
                }
            } else if( header.equals("STATUS") ) {
                for( EvtaTixSessionListener l : sessionListeners )
                    l.notificationMessage( EvtaTixSession.this, body );
            } else if( header.equals("CIRCUIT") ) {
                circuitChanged( body );
            } else if( header.equals("CIRCUIT_ERROR") ) {
                for( EvtaTixSessionListener l : sessionListeners )
                    l.circuitChangeFailed( EvtaTixSession.this, body );
            }
            
            // All other types will be ignored.
        }
    }
}
