package com.evtatix.client.components.dmm34401a;

import static java.lang.Math.abs;


/**
 * Represents a discrete multimeter range that consists of
 * a number and a metric prefix multiplier (scale)
 */
public class Range {
	private double value;
	private MetricPrefix metricPrefix;
	
	/**
	 * Create a new range
	 * @param value Numeric component of range
	 * @param prefix Unit scale used by this range
	 */
	public Range(double value, MetricPrefix prefix) {
		this.value = value;
		this.metricPrefix = prefix;
	}
	
	/**
	 * @return Range value with no metric prefix
	 */
	public double getUnscaledValue() {
		return value;
	}
	
	/**
	 * @return Metric prefix of this ranges value
	 */
	public MetricPrefix getMetricPrefix() {
		return metricPrefix;
	}
	
	/**
	 * @return Range value scaled by metric prefix
	 */
	public double getScaledValue() {
		return getMetricPrefix().expand(getUnscaledValue());
	}
	
	
	
	/**
	 * A range covers magnitudes strictly below 120% of its scaled value. Example: the 10 V range
	 * measures up to, but not including, 12 V. The sign is ignored.
	 */
	public boolean canMeasure(double reading) {
		return abs(reading) < getScaledValue() * 1.2;
	}
	
	
	/**
	 * Compares the unscaled value and the prefix, so 1000 with NONE does not equal 1 with KILO.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Range)) return false;
		Range range = (Range) other;
		return this.value == range.value && this.metricPrefix == range.metricPrefix;
	}
}
