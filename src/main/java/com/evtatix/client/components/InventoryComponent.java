package com.evtatix.client.components;

import com.evtatix.client.util.ParameterMap;

/**
 * A component of the client's {@link Inventory}, from which {@link CircuitComponent}s can be instantiated.
 */
public abstract class InventoryComponent {
    private Inventory inventory;
    private String id;

    /**
     * Both are required. The ID is the key under which Inventory and ComponentGroup store the
     * component, so it must be unique within one inventory.
     */
    public InventoryComponent(Inventory inventory, String id) {
        if (inventory == null) {
            throw new NullPointerException("Parent Inventory was null.");
        }
        if (id == null) {
            throw new NullPointerException("Unique ID was null.");
        }

        this.inventory = inventory;
        this.id = id;
    }

    /**
     * The client's collection of components.
     * 
     * @return The client's collection of components.
     */
    public final Inventory getInventory() {
        return inventory;
    }

    /**
     * The components unique string ID.
     * 
     * @return The components unique string ID.
     */
    public final String getID() {
        return id;
    }

    /**
     * Instantiates a new {@link CircuitComponent}.
     * 
     * @return A {@link CircuitComponent} instantiated from this inventory component.
     * 
     */
    public abstract CircuitComponent createCircuitComponent(ComponentGroup group);

    /**
     * Instantiates a new {@link CircuitComponent}.
     * 
     * @return A {@link CircuitComponent} instantiated from parameters specifying it's state.
     * 
     */
    public abstract CircuitComponent createCircuitComponent(ComponentGroup group, ParameterMap params);
}
