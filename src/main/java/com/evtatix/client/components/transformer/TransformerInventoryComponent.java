/*
 * Inventory entry for a transformer, and the factory for its circuit-board form. Both factory
 * methods build the same TransformerCircuitComponent; the restoring variant ignores its parameter
 * map, which matches the transformer's save storing nothing.
 */
package com.evtatix.client.components.transformer;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.util.ParameterMap;

public class TransformerInventoryComponent extends InventoryComponent {

    public TransformerInventoryComponent(Inventory inventory, String id) {
        super(inventory, id);
    }
    
    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group) {
        return new TransformerCircuitComponent(this, group);
    }
    
    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group,
            ParameterMap params) {
        return new TransformerCircuitComponent(this, group);
    }
}
