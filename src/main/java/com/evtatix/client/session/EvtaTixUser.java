package com.evtatix.client.session;

/**
 * A user of the network session, local or remote. Instances do not change.
 */
public class EvtaTixUser {
    private final int id;
    private final String displayName;
    private final String userName;

    public EvtaTixUser( int id, String displayName, String userName ) {
        this.id = id;
        this.displayName = displayName;
        this.userName = userName;
    }

    public int getID() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }
}
