package com.evtatix.client.components.passives;

/**
 * The types of passive components (resistors, capacitors, and inductors).
 * 
 */
public enum PassiveComponentType {
    /**
     * Resistor type.
     */
    RESISTOR("Resistor", '\u03A9'),
    /**
     * Capacitor type.
     */
    CAPACITOR("Capacitor", 'F'),
    /**
     * Inductor type.
     */
    INDUCTOR("Inductor", 'H');

    private String displayName;
    private char units;

    private PassiveComponentType(String displayName, char units) {
        this.displayName = displayName;
        this.units = units;
    }

    /**
     * Returns the display name of this type.
     * 
     * @return the display name of this type.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the units for this type.
     * 
     * @return the units for this type.
     */
    public char getUnits() {
        return units;
    }
}
