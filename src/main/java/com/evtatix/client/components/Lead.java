package com.evtatix.client.components;

import java.awt.Color;

/**
 * The Lead class is an immutable class that associates two Terminals 
 * with a Color.
 */
public class Lead {
    
    /**
     * There are no setters, so the Terminals and Color set by the constructor stay fixed for the
     * Lead's lifetime. The objects themselves are shared, not copied.
     */
    private Terminal first;
    private Terminal second;
    private Color color;
    
    /**
     * Constructs a Lead. All parameters must be non-null.
     *
     * @param first the first Terminal.
     * @param second the second Terminal.
     * @param color the color.
     *
     * @throws NullPointerException if any parameter is null.
     */
    public Lead(Terminal first, Terminal second, Color color) {
        // Each null is rejected here, so the getters and toString never see one.
        if (first == null) {
            throw new NullPointerException(
                    "First Terminal was null.");
        }
        
        if (second == null) {
            throw new NullPointerException(
                    "Second Terminal was null.");
        }
        
        if (color == null) {
            throw new NullPointerException(
                    "Color was null.");
        }
        
        this.first = first;
        this.second = second;
        this.color = color;
    }
    
    /**
     * Returns the first Terminal associated with the Lead.
     *
     * @return the first Terminal.
     */
    public Terminal getFirstTerminal() {
        return first;
    }
    
    /**
     * Returns the second Terminal associated with the Lead.
     *
     * @return the second Terminal.
     */
    public Terminal getSecondTerminal() {
        return second;
    }
    
    /**
     * Returns the Color associated with the Lead.
     *
     * @return the Color.
     */
    public Color getColor() {
        return color;
    }
    
    /**
     * Returns a String representation of the Lead.
     *
     * @return a String representation of the Lead.
     */
    public String toString() {
        
        // Output looks like Lead["a", "b", java.awt.Color[r=255,g=0,b=0]], using the inventory IDs
        // of both Terminals' components.
        StringBuilder sb = new StringBuilder();
        
        sb.append("Lead[");
        
        sb.append("\"")
                .append(first.getComponent().getInventoryComponent().getID())
                .append("\", ");
        
        sb.append("\"")
                .append(second.getComponent().getInventoryComponent().getID())
                .append("\", ");
        
        sb.append(color);
        
        sb.append("]");
        
        return sb.toString();
        
    }
    
}
