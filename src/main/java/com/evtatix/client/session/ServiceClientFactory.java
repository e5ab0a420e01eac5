/*
 * Turns a service type string into a new ServiceClient through one shared instance. Exactly five
 * types are recognised, each mapped to its own client class. A null type throws
 * NullPointerException. Any other string returns null.
 */
package com.evtatix.client.session;

import com.evtatix.client.camera.CameraClient;
import com.evtatix.client.chat.ChatClient;
import com.evtatix.client.components.cro54624a.OscilloscopeClient;
import com.evtatix.client.components.dmm34401a.DigitalMultimeterClient;
import com.evtatix.client.components.fg33120a.FunctionGenerator;

/**
 * This class creates ServiceClient instances for types that recognises. If
 * the type is unrecognised then the createServiceClient method will simply
 * return null.
 */
public class ServiceClientFactory {
    private static ServiceClientFactory singleton = new ServiceClientFactory();

    private ServiceClientFactory() {}

    public static ServiceClientFactory getInstance() {
        return singleton;
    }

    public ServiceClient createServiceClient( String type ) {
        if( type == null )
            throw new NullPointerException("Null service client type.");

        // The match is exact and case-sensitive, so "camera" falls through to null, and each call
        // builds a fresh client.
        if( type.equals("CAMERA") )
            return new CameraClient();
        else if( type.equals("CHAT") )
            return new ChatClient();
        else if( type.equals("DMM34401A") )
            return new DigitalMultimeterClient();
        else if( type.equals("FG33120A") )
            return new FunctionGenerator();
        else if( type.equals("CRO54624A") )
            return new OscilloscopeClient();

        // ServiceClientManager.register turns this null into an IllegalArgumentException.
        return null;
    }
}
