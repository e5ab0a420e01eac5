package com.evtatix.client.components.cro54624a;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.util.ParameterMap;

/**
 * Represents a specific Oscilloscope component inside some inventory.
 */
public final class OscilliscopeInventoryComponent extends InventoryComponent {

    /**
     * The display name of the component described by this InventoryComponent.
     * Used by OscilliscopeInventoryComponent.getDisplayName.
     */
    private String displayName;

    /**
     * displayName must not be null. The check can only run after super(...), so the base part is
     * already built when it fails.
     */
    public OscilliscopeInventoryComponent(Inventory inventory, String id, String displayName) {

        super(inventory, id);

        // Error checking
        if (displayName == null)
            throw new NullPointerException("Display name was null.");

        this.displayName = displayName;
    }

    /**
     * Returns the name of the component that this InventoryComponent represents, in
     * a format that is suitable for display to users.
     *
     * @return the display name, which is guaranteed to not be null
     */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group) {
        // Each call makes a new circuit component that shares this inventory component.
        return new OscilliscopeCircuitComponent(this, group);
    }

    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group, ParameterMap params) {
        // The parameters are ignored because the circuit component saves nothing, so there is
        // nothing to restore.
        return createCircuitComponent(group);
    }

    /**
     * @return a string like: <code>OscilliscopeInventoryComponent[id="..." displayName="..." ]</code>
     */
    @Override
    public String toString() {

        // Build the representation
        StringBuilder sb = new StringBuilder();
        // Every field is followed by a space, so the text ends in " ]", e.g.
        // OscilliscopeInventoryComponent[id="a" displayName="b" ].
        sb.append("OscilliscopeInventoryComponent[");
        sb.append("id=\"").append(getID()).append("\" ");
        sb.append("displayName=\"").append(getDisplayName()).append("\" ");
        sb.append("]");
        return sb.toString();
    }
    
}
