package com.evtatix.client.components;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * A collection of function-identical {@link InventoryComponent InventoryComponents} from the system's inventory to
 * present to a user as a palette.
 * 
 * 
 */
public class ComponentGroup {
    /**
     * Both maps are keyed by getID(), so membership and availability go by ID, not object
     * identity. available always holds a subset of inventoryComponents.
     */
    private Map<String, InventoryComponent> inventoryComponents = new HashMap<String, InventoryComponent>();
    private Map<String, InventoryComponent> available = new HashMap<String, InventoryComponent>();
    private String displayName;
    private Icon icon;

    public ComponentGroup(Icon icon, String displayName) {
        // Both are required; null fails at construction.
        if (icon == null || displayName == null) {
            throw new NullPointerException();
        }

        this.displayName = displayName;
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Gets the name to use to present this {@link ComponentGroup} through the user interface.
     * 
     * @return The name to use to present this {@link ComponentGroup} through the user interface.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Assigns an {@link InventoryComponent} to this group.
     * 
     * @param component
     *            {@link InventoryComponent} to assign
     */
    public void assign(InventoryComponent component) {
        // A newly assigned component starts out available. Assigning a member again leaves its
        // availability unchanged.
        if (!contains(component)) {
            inventoryComponents.put(component.getID(), component);
            available.put(component.getID(), component);
        }
    }

    /**
     * Gets whether or not an {@link InventoryComponent} is available to be used.
     * 
     * @param component
     *            {@link InventoryComponent} to check for availability status
     * 
     * @return Whether or not an {@link InventoryComponent} is available to be used
     */
    public boolean isAvailable(InventoryComponent component) {
        // A component outside the group throws rather than returning false.
        if (!contains(component)) {
            throw new IllegalArgumentException("Component does not belong to this group.");
        }

        return available.containsKey(component.getID());
    }

    /**
     * Sets whether or not an {@link InventoryComponent} is available to be used.
     * 
     * @param component
     *            {@link InventoryComponent} to set availability of
     * @param available
     *            Whether or not an {@link InventoryComponent} is available to be used
     */
    public void setAvailable(InventoryComponent component, boolean available) {
        if (!contains(component)) {
            throw new IllegalArgumentException("Component does not belong to this group.");
        }

        // Setting the same state twice has no further effect.
        if (available) {
            this.available.put(component.getID(), component);
        } else {
            this.available.remove(component.getID());
        }
    }

    /**
     * Gets whether or not a given {@link InventoryComponent} is a member of this {@link ComponentGroup}.
     * 
     * @param component
     *            {@link InventoryComponent} to check for
     * 
     * @return Whether or not the given {@link InventoryComponent} is registered with this {@link ComponentGroup}.
     */
    public boolean contains(InventoryComponent component) {
        // A different object with a member's ID counts as a member. A null component throws
        // NullPointerException.
        return inventoryComponents.containsKey(component.getID());
    }

    /**
     * Returns an immutable view of the available {@link InventoryComponent} map.
     * 
     * @return An immutable view of the available {@link InventoryComponent} map.
     */
    public Map<String, InventoryComponent> getAvailableComponents() {
        // The view is live, so later assign or setAvailable calls show through it.
        return Collections.unmodifiableMap(available);
    }

    /**
     * Returns an immutable view of the map of all {@link InventoryComponent}s in this group.
     * 
     * @return An immutable view of the map of all {@link InventoryComponent}s in this group.
     */
    public Map<String, InventoryComponent> getAllComponents() {
        return Collections.unmodifiableMap(inventoryComponents);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ComponentGroup[");
        sb.append("displayName=\"").append(getDisplayName()).append("\" ");
        // The count is taken from the live available map each time.
        sb.append("availableCount=\"").append(getAvailableComponents().size()).append("\"");
        sb.append("]");
        return sb.toString();
    }
}
