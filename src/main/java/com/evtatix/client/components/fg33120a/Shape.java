package com.evtatix.client.components.fg33120a;

/**
 * Enumerated type representing the possible waveform shapes.
 *
 */
public enum Shape {
	/**
	 * Sine and square allow 150 times the triangle and ramp frequency limit.
	 */
	SINE(15.0e6),
	SQUARE(15.0e6),
	TRIANGLE(100.0e3),
	RAMP(100.0e3);

	private double maxFreq;

	private Shape(double maxFreq) {
		this.maxFreq = maxFreq;
	}

	/**
	 * Returns the maximum frequency of the waveform.
	 */
	public double getMaxFrequency() {
		return maxFreq;
	}
}
