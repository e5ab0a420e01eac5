package com.evtatix.client.components;

/**
 * Base class for any {@link InventoryComponent}s representing lab instruments.
 * 
 */
public abstract class InstrumentInventoryComponent extends InventoryComponent {
    /** A human-readable name of the instrument. */
    private String displayName;

    /**
     * The superclass checks the inventory and the ID. The display name is stored as given, null
     * included.
     */
    public InstrumentInventoryComponent(Inventory inventory, String id, String displayName) {
        super(inventory, id);
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
