package com.evtatix.client.components.dmm34401a;

import static java.lang.Double.isInfinite;
import static java.lang.Double.isNaN;
import static java.lang.Math.abs;

/**
 * Cursor over ranges ordered smallest to largest. lower() and higher() stop at the ends, so the
 * index never leaves the array.
 */
public class RangeIterator {
	private int index = 0;
	private Range[] ranges;
	
	/**
	 * Create an iterator for specified ranges supported by a measurement function
	 * @param ranges Ranges to iterate
	 */
	public RangeIterator(Range[] ranges) {
		this.ranges = ranges;
	}

	/**
	 * Tries to move to the next lower range
	 */
	public void lower() {
		if (index > 0) index--;
	}
	
	/**
	 * Tries to move to the next higher range
	 */
	public void higher() {
		if (index < ranges.length-1) index++;
	}
	
	/**
	 * @return Current range
	 */
	public Range current() {
		return ranges[index];
	}
	
	/**
	 * @return Last range in the list
	 */
	public Range max() {
		return ranges[ranges.length-1];
	}
	
	
	/**
	 * Sets iterator current range to first range that can measure, at least,
	 * the specified range. If the specified range can not be measured, then
	 * current range will be set to max().
	 * @param range Scaled range value to select
	 */
	public void setRangeFromRangeValue(double range) {
		int i = 0;
		for (i = 0; i < ranges.length; i++)
		{
			Range r = ranges[i];
			// Compares scaled values, so ranges with different prefixes compare correctly.
			// Example: 0.5 selects 1 V rather than 100 mV.
			if (r.getScaledValue() >= range) break;
		}
		
		// When no range is large enough, the cursor falls back to the largest one.
		this.index = i == ranges.length ? ranges.length-1 : i;
	}
	
	
	/**
	 * Sets the current range to the lowest range that can measure the specified value
	 * @param value Value to base range selection on
	 */
	public void setRangeFromValue(double value) {
		index = getRangeIndexFromValue(value);
	}
	
	/**
	 * Doesn't change ranges, only chooses and returns the appropriate range
	 * @param value Value to base range choice on
	 * @return Recommended range based on specified value
	 */
	public Range chooseRange(double value) {
		return ranges[getRangeIndexFromValue(value)];
	}
	
	
	private int getRangeIndexFromValue(double value) {
		value = abs(value);

		// Infinite, NaN or very large values go straight to the largest range.
		if (isInfinite(value) || isNaN(value) || abs(value) > 9.0e35) {
			return ranges.length-1;
		}

		// Walks down from the second largest range while each one can still measure the value.
		// Example: 5 V DC stops at 1 V and returns 10 V; the largest range is returned even when
		// it cannot measure.
		int i = ranges.length-2;
		while (i >= 0 && ranges[i].canMeasure(value)) i--;
		return i+1;
	}
}
