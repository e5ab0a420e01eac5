package com.evtatix.client.components.passives;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.components.Terminal;
import com.evtatix.client.util.Icons;
import com.evtatix.client.util.ParameterMap;

import java.awt.Window;

/**
 * CircuitComponent used for fixed-value passive components.
 * 
 */
public class FixedValuePassiveCircuitComponent extends CircuitComponent {

    /**
     * Creates a new fixed-value passive component.
     * 
     * @param inventory the inventory component.
     * @param group the group this component belongs to.
     */
    public FixedValuePassiveCircuitComponent(InventoryComponent inventory,
            ComponentGroup group) {
        // Two terminals labelled only by number, one above the other at the same x offset.
        super(inventory, group, Icons.PASSIVE,
                new Terminal(95, 7, "Terminal 1"),
                new Terminal(95, 26, "Terminal 2"));
    }

    @Override
    public FixedValuePassiveInventoryComponent getInventoryComponent() {
        // This cast throws ClassCastException if the component was built with any other kind of
        // inventory component.
        return (FixedValuePassiveInventoryComponent) super.getInventoryComponent();
    }

    @Override
    public String getDisplayName() {
        // The name comes from the inventory component, so every circuit copy of one part shows the
        // same text.
        return getInventoryComponent().getDisplayName();
    }

    @Override
    public ParameterMap save() {
        // Returns null because the value lives in the inventory component, and recreating from
        // parameters ignores them.
        return null;
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void showUI(Window parent) {
        // nothing to do
    }
}
