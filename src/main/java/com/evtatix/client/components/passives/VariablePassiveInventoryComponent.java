/*
 * Inventory entry for a variable passive of a given type and Range, and the factory for its
 * circuit-board counterparts. A freshly placed component takes its starting value from the range.
 * A restored one reads the "VALUE" entry that VariablePassiveCircuitComponent.save writes.
 */
package com.evtatix.client.components.passives;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.util.ParameterMap;

public class VariablePassiveInventoryComponent extends InventoryComponent {
    
    private Range range;
    private PassiveComponentType type;
    
    public VariablePassiveInventoryComponent(Inventory inventory, String id, PassiveComponentType type, Range range) {
        super(inventory, id);
        
        this.type = type;
        this.range = range;
    }

    public PassiveComponentType getType() {
        return type;
    }

    public Range getRange() {
        return range;
    }
    
    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group) {
        // The starting value is whatever the range returns for the arguments 0, 1, 0, 0.
        double value = this.range.getValue(0, 1, 0, 0);
        return new VariablePassiveCircuitComponent(this, group, value);
    }

    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group, ParameterMap params) {
        double value = params.getDouble("VALUE");
        return new VariablePassiveCircuitComponent(this, group, value);
    }

}
