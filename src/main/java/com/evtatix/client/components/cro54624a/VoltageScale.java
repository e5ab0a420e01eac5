package com.evtatix.client.components.cro54624a;

/**
 * An object representing the oscilloscope's voltage-vertical-axis (range)
 * settings. The vertical axis is spread over eight divisions, with each
 * division at the same number of volts.
 */
public final class VoltageScale implements Comparable<VoltageScale>, Cloneable {

    /**
     * Contains a string representation of the voltage scale, for each of the
     * twelve discrete levels that the display supports.
     */
    private static final String STRINGS[] = new String[]{
            "1mV", "2mV", "5mV",
            "10mV", "20mV", "50mV",
            "100mV", "200mV", "500mV",
            "1.0V", "2.0V", "5.0V"
    };

    /**
     * The number of volts *per division* of the vertical axis, for each
     * of the twelve discrete levels that the display supports.
     */
    private static final double VALUES[] = new double[]{
            .001, .002, .005,
            .01, .02, .05,
            .1, .2, .5,
            1.0, 2.0, 5.0
    };

    /**
     * The index into VALUES and STRINGS representing the current value
     * of volts-per-division. An unknown state has an 'index' of -1, and a
     * valid state has indices from 0 to 11, inclusive.
     */
    private int index = -1;

    public boolean isUnknown() {
        return (index < 0);
    }

    public void setToUnknown() {
        index = -1;
    }

    /**
     * Returns the number of volts per division. The size of the window
     * is always eight divisions.
     *
     * @return the number of volts per division - will be 0
     *         if the scale is currently unknown
     */
    public double getVoltsPerDivision() {
        // Index 0 is 1mV and the table ascends, the reverse of TimeScale's order.
        return (isUnknown() ? 0 : VALUES[index]);
    }

    /**
     * Attempts to set the value for the number of volts per division.
     */
    public void setVoltsPerDivision(double value) {

        // Our update options
        int idx = 0;

        // Check for high voltages first
        if (value > VALUES[VALUES.length - 1]) {
            idx = VALUES.length - 1;
        }

        // Now for low voltages
        else if (value < VALUES[0]) {
            idx = 0;
        }

        // Now do a linear search
        else {
            // Scans upward and stops at the first entry no more than 0.5mV below the value, so
            // values round up: 0.03 gives 50mV (index 5). Near the bottom the tolerance is wide,
            // so 0.0014 still gives 1mV. With no match the loop ends on the last index, 5V; NaN
            // fails every test and lands there too.
            for (idx = 0; idx < VALUES.length - 1; idx++) {
                if (value <= VALUES[idx] + 0.0005)
                    break;
            }
        }

        // Set the new value
        index = idx;
    }

    /**
     * Sets *this* voltage scale to the next smallest, if possible.
     * If there is no smaller scale, then this does nothing.
     *
     * @return true if the scale was changed, or false if this is the smallest scale
     */
    public boolean smaller() {
        // From unknown (-1) this returns false and stays unknown.
        if (index > 0) {
            index--;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets *this* up to the next largest voltage scale, if posible.
     * If there is no larger voltage scale, then this does nothing.
     *
     * @return true if the scale was changed, or false if this is the largest scale
     */
    public boolean larger() {
        // From unknown (-1) this jumps to index 0, 1mV, and returns true.
        if (index < VALUES.length - 1) {
            index++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a pixel offset from the grid centre. Eight divisions span 444 pixels horizontally or
     * 291 vertically. Vertical results are negated because screen y grows downward, e.g. 2V at
     * 1V/div gives -72.75.
     */
    public double voltageToCoordinate(double volts, boolean horizontal) {

        if (isUnknown())
            return 0;

        // Translate the coordinate
        double length = (horizontal ? OscilloscopeClient.GRID_WIDTH : OscilloscopeClient.GRID_HEIGHT);
        double range = VALUES[index] * 8;
        double pixelsPerVolt = length / range;
        double pixels = volts * pixelsPerVolt;
        return (horizontal ? pixels : -pixels);
    }

    /**
     * Determines the voltage that a given pixel coordinate would represent.
     *
     * @param x          the pixel coordinate
     * @param horizontal if true then the range of the divisions is 444
     *                   pixels and each pixel is a positive measurement.
     *                   If set to false then the range is 291 pixels, and each pixel is a
     *                   negative measurement
     * @return the voltage represented by the coordinate, or 0 if
     *         the voltage scale is currently unknown
     */
    public double coordinateToVoltage(double x, boolean horizontal) {

        // Inverse of voltageToCoordinate. With x=1 and horizontal false it gives the negative
        // volts per vertical pixel that Trigger uses as its level step.
        if (isUnknown())
            return 0;

        // Translate the coordinate
        double length = (horizontal ? OscilloscopeClient.GRID_WIDTH : OscilloscopeClient.GRID_HEIGHT);
        double range = VALUES[index] * 8;
        double voltsPerPixel = range / length;
        double volts = x * voltsPerPixel;
        return (horizontal ? volts : -volts);
    }

    /**
     * Determines how this voltage scale compares to another- that is,
     * whether this scale indicates larger or smaller voltage divisions.
     *
     * @param scale the scale to compare this scale against
     * @return -1 if this scale indicates *smaller* divisions than the other scale,
     *         0 if the scales indicate the same voltage divisions, and 1 if
     *         this scale indicates larger divisions than the other scale
     */
    @Override
    public int compareTo(VoltageScale scale) {
        // A lower index means fewer volts per division, so this order matches the voltage.
        return (index < scale.index ? -1 : (index == scale.index ? 0 : 1));
    }

    /**
     * Determines whether this voltage scale indicates the same division
     * size as another voltage scale.
     *
     * @param o the object to compare this object to for equality
     * @return true if the voltage scale class is the same and indicates the
     *         same voltage division sizes; false otherwise
     */
    @Override
    public boolean equals(Object o) {

        // Error checking
        if (o == null || !(o instanceof VoltageScale))
            return false;

        // Perform the actual comparison
        VoltageScale s = (VoltageScale) o;
        // Two unknown scales compare equal.
        return (s.index == index);
    }

    @Override
    public VoltageScale clone() {
        VoltageScale scale = new VoltageScale();
        // Only index is state; both tables are static.
        scale.index = index;
        return scale;
    }

    @Override
    public String toString() {
        return (isUnknown() ? "unknown" : STRINGS[index]);
    }
}
