package com.evtatix.client.components.cro54624a;

/**
 * Where time zero sits in the window. TimeScale converts times into pixel offsets from the window
 * centre for each value.
 */
public enum TimeReference {
    /**
     * The time reference is at the left of the time window.
     */
    LEFT(),

    /**
     * The time reference is at the center of the time window.
     */
    CENTER(),

    /**
     * The time reference is at the right of the time window.
     */
    RIGHT();
}
