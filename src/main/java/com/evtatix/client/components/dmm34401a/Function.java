/*
 * Lists each measurement function with its three-character display unit and its ranges in
 * ascending order. ranges() wraps the stored array in a new RangeIterator on each call, so every
 * caller gets its own position, starting at the first and lowest range. The ascending order is
 * relied on elsewhere: max() takes the last entry as the highest, and chooseRange scans downward
 * from the next-to-last entry to find the lowest range that fits. The units strings are appended
 * directly after the prefix character when DisplayFormat builds the display text.
 */
package com.evtatix.client.components.dmm34401a;

import static com.evtatix.client.components.dmm34401a.MetricPrefix.KILO;
import static com.evtatix.client.components.dmm34401a.MetricPrefix.MEGA;
import static com.evtatix.client.components.dmm34401a.MetricPrefix.MILLI;
import static com.evtatix.client.components.dmm34401a.MetricPrefix.NONE;

public enum Function {
	VOLTAGE_DC("VDC", 
			new Range(100,    MILLI),
			new Range(1,      NONE),
			new Range(10,     NONE),
			new Range(100,    NONE), 
			new Range(1000,   NONE)
	),

	VOLTAGE_AC("VAC", 
			new Range(100,    MILLI),
			new Range(1,      NONE),
			new Range(10,     NONE),
			new Range(100,    NONE), 
			new Range(1000,   NONE)
	),

	CURRENT_DC("ADC", 
			new Range(10,     MILLI),
			new Range(100,    MILLI),
			new Range(1,      NONE),
			new Range(3,      NONE)
	),

	CURRENT_AC("AAC", 
			new Range(1,      NONE),
			new Range(3,      NONE)
	),

	RESISTANCE_2W("OHM", 
			new Range(100,    NONE),
			new Range(1,      KILO),
			new Range(10,     KILO),
			new Range(100,    KILO),
			new Range(1,      MEGA),
			new Range(10,     MEGA),
			new Range(100,    MEGA)
	),

	RESISTANCE_4W("OHM", 
			new Range(100,    NONE),
			new Range(1,      KILO),
			new Range(10,     KILO),
			new Range(100,    KILO),
			new Range(1,      MEGA),
			new Range(10,     MEGA),
			new Range(100,    MEGA)
	),

	/**
	 * "Hz " carries a trailing space so it stays three characters like the other units. These
	 * ranges are used only for auto-ranging, because formatReading drops any range given for
	 * frequency.
	 */
	FREQUENCY("Hz ", 
			new Range(100,    NONE),
			new Range(1,      KILO),
			new Range(10,     KILO),
			new Range(100,    KILO),
			new Range(1,      MEGA),
			new Range(10,     MEGA),
			new Range(100,    MEGA)
	),

	PERIOD("SEC", 
			new Range(1,      NONE)
	),

	/**
	 * The diode and continuity functions each have one range and are formatted through formatTest,
	 * which rejects every other function.
	 */
	DIODE_TEST("VDC", 
			new Range(1,      NONE)
	),

	CONTINUITY_TEST("OHM", 
			new Range(1,      KILO)
	);

	
	
	/**
	 * The varargs array is kept as given and shared by every iterator that ranges() creates;
	 * RangeIterator only reads from it.
	 */
	Function(String units, Range ... ranges) {
		this.units = units;
		this.ranges = ranges;
	}
	
	/**
	 * Get units of measure for this function.
	 * Used for display purpose only.
	 * @return Unit of measure for this function
	 */
	public String getUnits() {
		return units;
	}
	
	/**
	 * @return An iterator to read ranges supported by this measurement function
	 */
	public RangeIterator ranges() {
		return new RangeIterator(ranges);
	}
	
	
	private String units;
	private Range[] ranges;
}
