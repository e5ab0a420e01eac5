/*
 * Represents one placed instance of an inventory item, holding its palette group, icon, position,
 * selection flag and terminals. On construction it takes every terminal as its child by setting
 * the terminal's parent. Its width and height always come from the icon. Subclasses supply the
 * display name, saving to a `ParameterMap`, and an optional settings dialog.
 */
package com.evtatix.client.components;

import com.evtatix.client.util.ParameterMap;

import java.awt.Window;

import javax.swing.Icon;

/**
 * An instantiation of an {@link InventoryComponent} placed on a circuit.
 */
public abstract class CircuitComponent {
    protected InventoryComponent inventoryComponent;
    private ComponentGroup group;

    private Icon icon;
    private int x;
    private int y;
    private Terminal[] terminals;
    private boolean selected = false;

    /**
     * The group must already contain the inventory component, otherwise `IllegalArgumentException`
     * is thrown before any field is set.
     */
    public CircuitComponent(InventoryComponent inventoryComponent, ComponentGroup group, Icon icon,
            Terminal... terminals) {

        if (!group.contains(inventoryComponent)) {
            throw new IllegalArgumentException("ComponentGroup does not contain the InventoryComponent.");
        }

        this.group = group;
        this.inventoryComponent = inventoryComponent;
        this.icon = icon;
        this.terminals = terminals;

        // Setting the parent lets each terminal reach back to the component it belongs to.
        for (Terminal t : terminals) {
            t.parent = this;
        }
    }

    public ComponentGroup getGroup() {
        return group;
    }

    public InventoryComponent getInventoryComponent() {
        return inventoryComponent;
    }

    public Icon getIcon() {
        return icon;
    }

    public abstract String getDisplayName();

    public int getTerminalCount() {
        return terminals.length;
    }

    /**
     * `idx` must lie between 0 and `getTerminalCount() - 1`, or the array access throws.
     */
    public Terminal getTerminal(int idx) {
        return terminals[idx];
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Needs a non-null icon; the size follows whatever the icon reports.
     */
    public int getWidth() {
        return icon.getIconWidth();
    }

    public int getHeight() {
        return icon.getIconHeight();
    }

    /**
     * Until this is called, the position is 0,0.
     */
    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract ParameterMap save();

    /**
     * Returns true if this component has dialog-based configuration options.
     * 
     * @return true if this component has dialog-based configuration options.
     * 
     * @see #showUI(Window)
     */
    public abstract boolean hasUI();

    public abstract void showUI(Window owner);
}
