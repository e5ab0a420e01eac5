package com.evtatix.client.builder;

import com.evtatix.client.components.SavedCircuit;

/**
 * Notified by the builder frame's Configure button and by canvas restore requests.
 */
public interface CircuitBuilderListener {

    void configure(SavedCircuit circuit);
    
    void restoreActualCircuit();//called when the circuit builder canvas fires a "restore" action
}
