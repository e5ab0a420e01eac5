package com.evtatix.client.components.flasher;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.components.Terminal;
import com.evtatix.client.util.Icons;
import com.evtatix.client.util.ParameterMap;

import java.awt.Window;

/**
 * Circuit component for the flasher.
 * 
 */
public class FlasherCircuitComponent extends CircuitComponent {

    /**
     * Creates a new circuit component.
     * 
     * @param inventoryComponent
     *            the inventory component used to create this circuit component.
     * @param group
     *            the group this component belongs to.
     */
    public FlasherCircuitComponent(InventoryComponent inventoryComponent, ComponentGroup group) {
        // Four terminals in this order; the labels describe the timing network, with a resistor
        // from the +5V reference to Delay and a capacitor from Delay to Ground.
        super(inventoryComponent, group, Icons.FLASHER,
                new Terminal(3, 29, "AC Input"),
                new Terminal(51, 63, "Ground"), new Terminal(49, 2,
                        "+5V Reference (use R to connect to delay)"),
                new Terminal(95, 31, "Delay (+5 - R - delay - C - GND)"));
    }

    @Override
    public String getDisplayName() {
        return "LED Flasher";
    }

    @Override
    public ParameterMap save() {
        // Returns null because the flasher has no settings; FlasherInventoryComponent ignores the
        // parameters when it recreates this component.
        return null;
    }

    @Override
    public boolean hasUI() {
        // With no UI, showUI below is left empty.
        return false;
    }

    @Override
    public void showUI(Window parent) {
        // nothing to do
    }
}
