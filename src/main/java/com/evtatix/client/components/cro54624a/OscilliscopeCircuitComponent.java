package com.evtatix.client.components.cro54624a;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.components.Terminal;
import com.evtatix.client.util.Icons;
import com.evtatix.client.util.ParameterMap;

import java.awt.Window;

/**
 * Represents an instance of the Oscilliscope. Each CircuitComponent is tied to a
 * given InventoryComponent and belongs to a ComponentGroup.
 */
public class OscilliscopeCircuitComponent extends CircuitComponent {

    /**
     * Terminal order is fixed: ground first, then channels 1 to 4. All five share the second
     * argument 71 and differ only in the first.
     */
    public OscilliscopeCircuitComponent(
            InventoryComponent inventoryComponent,
            ComponentGroup group) {

        super(inventoryComponent,
                group,
                Icons.CRO54624A,
                new Terminal(31, 71, "Ground Reference (common to all channels)"),
                new Terminal(48, 71, "Channel 1 Input"),
                new Terminal(65, 71, "Channel 2 Input"),
                new Terminal(81, 71, "Channel 3 Input"),
                new Terminal(96, 71, "Channel 4 Input"));
    }

    @Override
    public OscilliscopeInventoryComponent getInventoryComponent() {
        // Throws ClassCastException if this component was built with any other kind of
        // InventoryComponent.
        return (OscilliscopeInventoryComponent) super.getInventoryComponent();
    }

    @Override
    public String getDisplayName() {
        return getInventoryComponent().getDisplayName();
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void showUI(Window parent) {
        // This component has no UI of its own
    }

    /**
     * With no state to save, OscilliscopeInventoryComponent.createCircuitComponent ignores any
     * parameters when rebuilding.
     */
    @Override
    public ParameterMap save() {
        // Nothing is saved for this component
        return null;
    }
}
