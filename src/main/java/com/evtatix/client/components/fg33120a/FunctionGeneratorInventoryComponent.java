/*
 * Inventory entry for the function generator. It keeps an id and a required display name, and
 * creates circuit components that read that name back through getDisplayName.
 */
package com.evtatix.client.components.fg33120a;

import com.evtatix.client.components.CircuitComponent;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.InventoryComponent;
import com.evtatix.client.util.ParameterMap;

public final class FunctionGeneratorInventoryComponent extends InventoryComponent {


    private String displayName;

    public FunctionGeneratorInventoryComponent(Inventory inventory, String id, String displayName) {
        super(inventory, id);

        // Rejecting null here means getDisplayName, and the circuit component's name that
        // delegates to it, never return null.
        if (displayName == null) throw new NullPointerException("Display name was null.");

        this.displayName = displayName;
    }


    public String getDisplayName() {
        return displayName;
    }


    @Override
    public String toString() {

        // Yields, for id "a" and name "b": FunctionGeneratorInventoryComponent[id="a"
        // displayName="b" ] with a space before the bracket.
        StringBuilder sb = new StringBuilder();
        sb.append("FunctionGeneratorInventoryComponent[");
        sb.append("id=\"").append(getID()).append("\" ");
        sb.append("displayName=\"").append(getDisplayName()).append("\" ");
        sb.append("]");

        return sb.toString();
    }


    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group) {
        return new FunctionGeneratorCircuitComponent(this, group);
    }


    /**
     * Parameters are ignored, so a restored component is built the same way as a new one.
     */
    @Override
    public CircuitComponent createCircuitComponent(ComponentGroup group, ParameterMap params) {
        return createCircuitComponent(group);
    }
}
