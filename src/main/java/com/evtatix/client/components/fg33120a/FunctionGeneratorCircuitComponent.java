/*
 * Places the function generator in a circuit as an icon with two terminals, ground and signal
 * output. It takes its display name from the inventory entry it was built with, saves no
 * parameters and offers no settings window.
 */
package com.evtatix.client.components.fg33120a;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.components.Terminal;
import com.evtatix.client.util.Icons;
import com.evtatix.client.util.ParameterMap;

import java.awt.Window;

public class FunctionGeneratorCircuitComponent extends CircuitComponent {

    public FunctionGeneratorCircuitComponent(InventoryComponent inventoryComponent, ComponentGroup group) {
        super(inventoryComponent, group, Icons.FG33210A, new Terminal(96, 56, "Ground"), new Terminal(87, 56, "Signal Output"));
    }


    @Override
    public FunctionGeneratorInventoryComponent getInventoryComponent() {
        // The cast succeeds when this component was created by
        // FunctionGeneratorInventoryComponent, which passes itself to the constructor.
        return (FunctionGeneratorInventoryComponent) super.getInventoryComponent();
    }


    @Override
    public String getDisplayName() {
        return getInventoryComponent().getDisplayName();
    }


    @Override
    public ParameterMap save() {
        // Returns null, not an empty map, so there is nothing to restore from.
        return null;
    }


    @Override
    public boolean hasUI() {
        return false;
    }


    @Override
    public void showUI(Window parent) {
    }
}
