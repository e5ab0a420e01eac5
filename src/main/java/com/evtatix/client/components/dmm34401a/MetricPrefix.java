package com.evtatix.client.components.dmm34401a;

/**
 * Scale factors for range values; the character is printed before the units, and NONE prints a
 * blank.
 */
public enum MetricPrefix {
	MICRO('u', 1.0E-6),
	MILLI('m', 1.0E-3),
	NONE(' ', 1.0),
	KILO('k', 1.0E+3),
	MEGA('M', 1.0E+6);

	private MetricPrefix(char character, double multiplier) {
		this.multiplier = multiplier;
		this.character = character;
	}
	
	/**
	 * This is the amount that a unscaled number will be scaled to 
	 * when expressed using this prefix
	 * @return Amount that an unscaled value is scaled when expressed 
	 * using this metric prefix
	 */
	public double getMultiplier() {
		return multiplier;
	}
	
	/**
	 * Convert a unscaled number to a scaled number using this prefix
	 * @param number Number to scale
	 * @return Scaled number
	 */
	public double expand(double number) {
		return number * multiplier;
	}
	
	
	/**
	 * Convert a scaled number to a unscaled number using this prefix
	 * @param number Number to un scale
	 * @return Unscaled number
	 */
	public double collapse(double number) {
		// Example: MILLI.collapse(0.0123) gives 12.3, and expand(12.3) gives 0.0123 back.
		return number / multiplier;
	}
	
	
	/**
	 * @return Character traditionally used to represent this metric prefix
	 */
	public char getCharacter() {
		return character;
	}
	
	private char character;
	private double multiplier;
}
