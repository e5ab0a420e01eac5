package com.evtatix.client.components.passives;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.util.ParameterMap;
import com.evtatix.client.util.ValueFormatter;

/**
 * A fixed-value passive inventory component.
 * 
 */
public class FixedValuePassiveInventoryComponent extends InventoryComponent {

    /**
     * All four fields are set only in the constructor and never change afterwards.
     */
    private String displayName;
    private PassiveComponentType type;
    private double value;
    private Range range;

    /**
     * Creates a new fixed-value passive component.
     * 
     * @param inventory (inherited).
     * @param id (inherited).
     * @param type the type of the component.
     * @param value the value of the component.
     * @param range the range of the value.
     */
    public FixedValuePassiveInventoryComponent(Inventory inventory, String id,
            PassiveComponentType type, double value, Range range) {
        super(inventory, id);
        this.type = type;
        this.value = value;
        this.range = range;
        // The display name is computed once, which is enough because value and type never change.
        // The unit is the type's single character, such as 'F' for capacitors.
        this.displayName = ValueFormatter.format(value, Character.toString(type.getUnits())) + " " + type.getDisplayName();
    }

    /**
     * Returns the display name of this inventory component.
     * 
     * @return the display name of this inventory component.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the type of the component (resistor, capacitor, or inductor).
     * 
     * @return the type of the component (resistor, capacitor, or inductor).
     */
    public PassiveComponentType getType() {
        return type;
    }

    /**
     * Returns the value of the component.
     * 
     * @return the value of the component.
     */
    public double getValue() {
        return value;
    }

    /**
     * Returns the range of the component.
     * 
     * @return the range of the component.
     */
    public Range getRange() {
        return range;
    }

    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group) {
        return new FixedValuePassiveCircuitComponent(this, group);
    }

    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group,
            ParameterMap params) {
        // The parameters are ignored because the value is fixed by this inventory component, so
        // every circuit component it creates is the same.
        return createCircuitComponent(group);
    }
}
