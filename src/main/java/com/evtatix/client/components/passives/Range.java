package com.evtatix.client.components.passives;

import java.util.Arrays;

/**
 * Represents a range of values for a variable passive component (resistor,
 * capacitor, or inductor).
 */
public class Range implements Comparable<Range> {
    /**
     * Powers of ten allowed as range starts, -12..6 inclusive, giving 19 ranges. RANGES is sized
     * from these at class load.
     */
    public static int MAX = 6;
    public static int MIN = -12;

    /**
     * One shared instance per power, so getRange always returns the same object for a given power.
     */
    private static final Range[] RANGES = new Range[MAX - MIN + 1];
    static {
        for (int i = 0; i < RANGES.length; i++) {
            RANGES[i] = new Range(MIN + i);
        }
    }

    /**
     * Returns the range object for the specified value.
     * 
     * @param startPow
     *            the starting value (10 to the power of this value).
     * @return the range object for the specified value.
     * @throws IllegalArgumentException
     *             if the start power is outside the valid range.
     */
    public static Range getRange(int startPow) {
        if (startPow < MIN || startPow > MAX) {
            throw new IllegalArgumentException("Illegal Range: " + startPow);
        }
        // For example, startPow -3 maps to index -3 - (-12) = 9.
        return RANGES[startPow - MIN];
    }

    /**
     * Returns a copy of all available ranges.
     * 
     * @return a copy of all available ranges.
     */
    public static Range[] getAllRanges() {
        // Returns a copy so callers cannot replace entries in the shared table.
        return Arrays.copyOf(RANGES, RANGES.length);
    }

    private int startPow;
    private double start = 0.0;

    private Range(int startPow) {
        this.startPow = startPow;
        // For example, startPow -3 gives start 0.001, so the knob increments are 0.001, 0.01, 0.1
        // and 1.
        start = Math.pow(10.0, startPow);
    }

    /**
     * Returns the starting power of this range.
     * 
     * @return the starting power of this range.
     */
    public int getStartPower() {
        return startPow;
    }

    /**
     * Returns the increment for the first (rightmost) knob in the range.
     * 
     * @return the increment for the first (rightmost) knob in the range.
     */
    public double getKnob1Increment() {
        return start;
    }

    /**
     * Returns the increment for the second knob in the range.
     * 
     * @return the increment for the second knob in the range.
     */
    public double getKnob2Increment() {
        return start * 10.0;
    }

    /**
     * Returns the increment for the third knob in the range.
     * 
     * @return the increment for the third knob in the range.
     */
    public double getKnob3Increment() {
        return start * 100.0;
    }

    /**
     * Returns the increment for the fourth (leftmost) knob in the range.
     * 
     * @return the increment for the fourth (leftmost) knob in the range.
     */
    public double getKnob4Increment() {
        return start * 1000.0;
    }

    /**
     * Returns the value for the specified knob values.
     * 
     * @param knob1
     *            the first (rightmost) knob value.
     * @param knob2
     *            the second knob value.
     * @param knob3
     *            the third knob value.
     * @param knob4
     *            the fourth (leftmost) knob value.
     * @return the value for the specified knob values.
     */
    public double getValue(int knob1, int knob2, int knob3, int knob4) {
        // Each knob contributes its index times its increment. With start 1 and knobs 5, 0, 2, 1
        // the value is 5 + 0 + 200 + 1000 = 1205.
        return knob1 * getKnob1Increment() + knob2 * getKnob2Increment()
                + knob3 * getKnob3Increment() + knob4 * getKnob4Increment();
    }

    /**
     * Returns the knob values for the specified value.
     * 
     * @param value
     *            the value.
     * @return the knob values for the specified value as an array of the four
     *         values.
     */
    public int[] getKnobValues(double value) {
        // The sign is dropped and the value rounded to whole start units. The array is most
        // significant first, the reverse of getValue's parameters, so 1205 with start 1 gives [1,
        // 2, 0, 5].
        int v = (int) Math.round(Math.abs(value) / start);
        int[] values = new int[4];
        if (v < 10000) {
            values[0] = v / 1000;
            v = v % 1000;
            values[1] = v / 100;
            v = v % 100;
            values[2] = v / 10;
            v = v % 10;
            values[3] = v;
        }
        else {
            v = doDigit(v, 1000, values, 0);
            v = doDigit(v, 100, values, 1);
            v = doDigit(v, 10, values, 2);
            v = doDigit(v, 1, values, 3);
        }
        return values;
    }

    /**
     * Stores the largest digit from 10 down whose multiple of range fits in v, or 0 if none does,
     * and returns the remainder.
     */
    private int doDigit(int v, int range, int[] values, int idx) {
        int digit = 10;
        do {
            values[idx] = digit;
        } while (--digit >= 0 && values[idx] * range > v);
        v -= values[idx] * range;
        return v;
    }

    /**
     * Compares this range to another range.
     * 
     * @param t
     *            the other range.
     * @return a negative value if this range is less than the specified range,
     *         a positive value if this range is greater than the specified
     *         range, or zero if this range equals the specified range.
     */
    @Override
    public int compareTo(Range t) {
        // This subtraction cannot overflow because powers lie in -12..6.
        return startPow - t.startPow;
    }

    /**
     * Tests if this object equals another object.
     * 
     * @param o
     *            the other object.
     * @return true if this object equals the other object, false if not.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Range)) {
            return false;
        }
        return ((Range) o).startPow == startPow;
    }

    /**
     * Returns the hashcode for this object.
     * 
     * @return the hashcode for this object.
     */
    @Override
    public int hashCode() {
        return startPow;
    }

    /**
     * Returns a string representation of this object.
     * 
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        return "Range[\"" + startPow + "\"]";
    }
}
