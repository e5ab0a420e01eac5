package com.evtatix.client.components;

/**
 * A connection point on a {@link CircuitComponent}. Its offset is taken inside the component's
 * icon, so its canvas position follows the component when it moves.
 */
public class Terminal {
    /**
     * Set by the CircuitComponent constructor.
     */
    CircuitComponent parent;
    private int x;
    private int y;
    private String name;

    public Terminal(int x, int y, String name) {
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public CircuitComponent getComponent() {
        return parent;
    }

    public int getX() {
        return parent.getX() + x;
    }

    public int getY() {
        return parent.getY() + y;
    }

    public String getName() {
        return name;
    }
}
