package com.evtatix.client.components.flasher;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.util.ParameterMap;

/**
 * Inventory component for the flasher.
 * 
 */
public class FlasherInventoryComponent extends InventoryComponent {

    /**
     * Creates a new inventory component.
     * 
     * @param inventory the inventory this component belongs to.
     * @param id the id of this inventory component.
     */
    public FlasherInventoryComponent(Inventory inventory, String id) {
        super(inventory, id);
    }

    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group) {
        return new FlasherCircuitComponent(this, group);
    }

    /**
     * The parameters are ignored because the flasher keeps no state and save() returns null, so
     * every instance is built the same way.
     */
    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group,
            ParameterMap params) {
        return new FlasherCircuitComponent(this, group);
    }
}
