/*
 * Circuit-board transformer with four fixed terminals: the positive and negative inputs at x 9 and
 * the positive and negative outputs at x 92. It has no settings, so its display name is constant,
 * save returns nothing, hasUI reports false and showUI does nothing.
 */
package com.evtatix.client.components.transformer;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.components.Terminal;
import com.evtatix.client.util.Icons;
import com.evtatix.client.util.ParameterMap;

import java.awt.Window;

public class TransformerCircuitComponent extends CircuitComponent {

    public TransformerCircuitComponent(InventoryComponent inventoryComponent, ComponentGroup group) {
        super(inventoryComponent, group,
            Icons.TRANSFORMER,
            new Terminal(9, 9, "Positive Input"),
            new Terminal(9, 60, "Negative Input"),
            new Terminal(92, 8, "Positive Output"),
            new Terminal(92, 60, "Negative Output"));
    }

    @Override
    public String getDisplayName() {
        return "Transformer";
    }

    @Override
    public ParameterMap save() {
        // Nothing to save, since the transformer keeps no adjustable state.
        return null;
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void showUI(Window parent) {}
}
