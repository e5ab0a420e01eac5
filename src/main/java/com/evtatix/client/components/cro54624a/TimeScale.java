package com.evtatix.client.components.cro54624a;

/**
 * A possible configuration for the timebase.
 */
public final class TimeScale implements Comparable<TimeScale>, Cloneable {

    /**
     * The possible time scales, in seconds.
     */
    private final double[] VALUES = new double[] {

            // From 100ms/div to 50ms/div
            .100, .050,

            // From 20ms/div to 10ms/div
            .020, .010,

            // From 5ms/div to 2ms/div
            .005, .002,

            // From 1ms/div to 500us/div
            .001, .0005,

            // From 200us/div to 100us/div
            .0002, .0001,

            // From 50us/div to 20us/div
            .00005, .00002,

            // From 10us/div to 5us/div
            .00001, .000005,

            // From 2us/div to 1us/div
            .000002, .000001,

            // From 500ns/div to 200ns/div
            .0000005, .0000002,

            // From 100ns/div to 50ns/div
            .0000001, .00000005,

            // From 20ns/div to 10ns/div
            .00000002, .00000001,

            // 5ns/div
            .000000005,

    };

    /**
     * Must stay index-aligned with VALUES, since toString reads STRINGS[index] for the same index.
     */
    private final String[] STRINGS = new String[] {

            // From 100ms/div to 50ms/div
            "100ms", "50ms",

            // From 20ms/div to 10ms/div
            "20ms", "10ms",

            // From 5ms/div to 2ms/div
            "5ms", "2ms",

            // From 1ms/div to 500us/div
            "1ms", "500us",

            // From 200us/div to 100us/div
            "200us", "100us",

            // From 50us/div to 20us/div
            "50us", "20us",

            // From 10us/div to 5us/div
            "10us", "5us",

            // From 2us/div to 1us/div
            "2us", "1us",

            // From 500ns/div to 200ns/div
            "500ns", "200ns",

            // From 100ns/div to 50ns/div
            "100ns", "50ns",

            // From 20ns/div to 10ns/div
            "20ns", "10ns",

            // 5ns/div
            "5ns",

    };

    /**
     * The index into VALUES and STRINGS indicating the current
     * state of *this* TimeScale object. A value of -1 indicates an
     * unknown state.
     */
    private int index = 0;

    /**
     * Unlike VoltageScale, a new TimeScale starts at index 0 (100ms), not unknown. This method is
     * the only way to make it unknown.
     */
    public void setToUnknown() {
        index = -1;
    }

    public boolean isUnknown() {
        return (index < 0);
    }

    /**
     * Determines the number of seconds per division. The number of seconds
     * per division is always one tenth of the total size of the time window.
     *
     * @return the seconds per division, or 0 if the time scale is unknown
     */
    public double getSecondsPerDivision() {
        // The table runs from largest to smallest time, so a higher index means a faster timebase.
        return (isUnknown() ? 0 : VALUES[index]);
    }

    /**
     * Attempts to set the value indicating seconds per division. If the
     * value exactly matches one of the predetermined times, then that value
     * is used. If the value is not a close match, the next-nearest valid
     * option is used.
     */
    public void setSecondsPerDivision(double value) {

        // Our update options
        int idx = 0;

        // Check for low times first - set it to the lowest value
        if (value < VALUES[VALUES.length - 1]) {
            idx = VALUES.length - 1;
        }

        // Now for high times- set it to the highest value
        else if (value > VALUES[0]) {
            idx = 0;
        }

        // Now for values which are between our predetermined levels.
        else {
            // Scans from the 5ns end towards larger times and stops at the first entry not below
            // the value, allowing a millionth of it for rounding, so in-between values round up:
            // 3ms gives 5ms (index 4) and 10ns gives 10ns. NaN fails every comparison, so the loop
            // runs out and selects index 0, 100ms.
            for (idx = VALUES.length - 1; idx > 0; idx--) {
                if (value <= VALUES[idx] * 1.000001)
                    break;
            }
        }

        // Set the new value
        index = idx;
    }


    /**
     * Moves *this* TimeScale one step towards the start of the table, if possible.
     * If there is no earlier entry, then this method does nothing.
     *
     * @return true if the time was changed, or false if this is the first entry
     */
    public boolean smaller() {
        // Lowering the index picks a larger time per division. From unknown (-1) this returns
        // false and stays unknown.
        if (index > 0) {
            index--;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves *this* TimeScale one step towards the end of the table, if possible.
     * If there is no later entry, then this method does nothing.
     *
     * @return true if the time was changed, or false if this is the last entry
     */
    public boolean larger() {
        // Raising the index picks a smaller time per division. From unknown (-1) this moves to
        // index 0, 100ms, and returns true.
        if (index < VALUES.length - 1) {
            index++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Translates a pixel coordinate into a time.
     *
     * @param x         the x coordinate
     * @param reference the time reference by which to measure the coordinate
     * @return the time in seconds, or 0 if the timebase is unknown
     * @throws NullPointerException     if the reference is null
     * @throws IllegalArgumentException if the time-reference is not known
     */
    public double coordinateToTime(double x, TimeReference reference) {

        if (reference == null)
            throw new NullPointerException("TimeBaseReference was null.");

        if (isUnknown())
            return 0;

        // Translate the coordinate
        double w = OscilloscopeClient.GRID_WIDTH;
        // Ten divisions span 444 pixels. At 1ms/div that is 10ms, about 22.5us per pixel.
        double range = VALUES[index] * 10;
        double secondsPerPixel = range / w;
        // x is an offset from the window centre. The reference fixes where time zero sits: -222
        // for LEFT, 0 for CENTER, +222 for RIGHT.
        switch (reference) {
            case LEFT:
                return ((w / 2) + x) * secondsPerPixel;
            case CENTER:
                return x * secondsPerPixel;
            case RIGHT:
                return (x - (w / 2)) * secondsPerPixel;
            default:
                throw new IllegalArgumentException("Unrecognised TimeReference");
        }

    }

    /**
     * Inverse of coordinateToTime, returning an offset from the window centre. At 1ms/div with
     * LEFT, 0s gives -222 (the left edge) and 5ms gives 0. A null reference throws; an unknown
     * scale returns 0.
     */
    public double timeToCoordinate(double seconds, TimeReference reference) {

        if (reference == null)
            throw new NullPointerException("TimeBaseReference was null.");

        if (isUnknown())
            return 0;

        // Translate the coordinate
        double w = OscilloscopeClient.GRID_WIDTH;
        double range = VALUES[index] * 10;
        double pixelsPerSecond = w / range;
        switch (reference) {
            case LEFT:
                return (seconds * pixelsPerSecond) - (w / 2);
            case CENTER:
                return (seconds * pixelsPerSecond);
            case RIGHT:
                return (seconds * pixelsPerSecond) + (w / 2);
            default:
                throw new IllegalArgumentException("Unrecognised TimeReference");
        }

    }

    /**
     * Provides the natural ordering of this TimeScale object. TimeScale objects are
     * compared only by the value of their 'index' member.
     *
     * @param timeBase the TimeScale object to compare *this* against
     * @return <code>-1</code> if *this* index is less than the other's,
     *         <code>0</code> if the indices are equal, and <code>1</code> if
     *         *this* index is greater than the other's
     */
    @Override
    public int compareTo(TimeScale timeBase) {
        // Ordering follows the table index, not the time, so 100ms (index 0) sorts before 5ns.
        return (index < timeBase.index ? -1 : (index == timeBase.index ? 0 : 1));
    }

    /**
     * Determines whether the specified object is equal to *this* object.
     * Two TimeScale objects are only compared by the value of their 'index'
     * member. Any object which is not a TimeScale object is deemed unequal
     * to *this* TimeScale object.
     *
     * @return true if the other object has the same 'index' member as *this*,
     *         or false if the specified object is not a TimeScale object, or
     *         has a different 'index' member
     */
    @Override
    public boolean equals(Object o) {

        // Error checking
        if (o == null || !(o instanceof TimeScale))
            return false;

        // Perform the actual comparison
        TimeScale s = (TimeScale) o;
        // Two unknown scales compare equal.
        return (s.index == index);
    }

    /**
     * Equal scales share an index, so they hash alike.
     */
    @Override
    public int hashCode() {
        return index;
    }

    /**
     * Returns an exact clone of *this* TimeScale object. The clone shares no fields
     * with the original object, and modifications to either will not affect the other.
     *
     * @return a copy of *this* TimeScale object
     */
    @Override
    public TimeScale clone() {
        // Only index needs copying, because both tables have the same fixed contents in every
        // instance.
        TimeScale scale = new TimeScale();
        scale.index = index;
        return scale;
    }

    @Override
    public String toString() {
        return (isUnknown() ? "unknown" : STRINGS[index]);
    }

}
