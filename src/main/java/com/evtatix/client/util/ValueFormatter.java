package com.evtatix.client.util;

import java.text.DecimalFormat;

/**
 * Formats values using SI-prefixes to shorten them. To use, just call {@link #format}:
 * 
 * <pre>
 * String formattedValue = ValueFormatter.format(33000, "Hz");
 * // formattedValue is now "33kHz"
 * </pre> 
 */
public final class ValueFormatter {
	private ValueFormatter() { }
		
	private static final double[] limits = { 1e-9, 1e-6, 1e-3, 1.0, 1e3, 1e6, 1e9, 1e12 };

	private static final char[] prefixes  = { 'p', 'n',  '\u03bc', 'm', '\u0000', 'k', 'M', 'G'}; // note '\u0000' is the null character.
	private static final char[] asciiPrefixes = { 'p', 'n',  'u', 'm', '\u0000', 'k', 'M', 'G'};

	/**
	 * Format using the Greek mu for micro.
	 * @param value value.
	 * @param units units to use.
	 * @return formatted string.
	 */
	public static String format(double value, String units) {
		return formatGeneric(value, units, prefixes);
	}
	
	/**
	 * Format using 'u'
	 * @param value value.
	 * @param units units to use.
	 * @return formatted string.
	 */
	public static String formatAscii(double value, String units) {
		return formatGeneric(value, units, asciiPrefixes);
	}
	
	private static String formatGeneric(double value, String units, char[] prefixes) {
		if (decimalFormat == null) {
			decimalFormat = new DecimalFormat();
			decimalFormat.setMinimumFractionDigits(0);
		}
		
		// Exceptional case describing zero.
		if (value == 0)
			return "0" + units;

		StringBuilder sb = new StringBuilder();
		
		// Handle the case of a negative number, and remove its sign.
		if (value < 0) {
			sb.append('-');
			value = -value;
		}

		// Find the limit that the value represents
		int unitIndex = 0;
		while (unitIndex < limits.length - 1) {
			if (value >= limits[unitIndex]) 
				unitIndex++;
			else 
				break;
		}

		// Value greater than the maximum limit by definition has the prefix of the maximum limit.
		double newValue = value / (limits[unitIndex] / 1000.0);
		newValue = Math.round(newValue * 100) / 100.0;

		if (newValue >= 1000.0 && unitIndex < limits.length -1) {
			newValue /= 1000.0;
			unitIndex++;
		}

		// Exceptional case describing very small values
		if (newValue > -0.001 && newValue < 0.001)
			return "0" + units;

		// Append the value.
		sb.append(decimalFormat.format(newValue));
				
		// Append the prefix.
		if (prefixes[unitIndex] != '\u0000')
			sb.append(prefixes[unitIndex]);

		// Append the units.
		sb.append(units);
		
		return sb.toString();
	}

	
	private static DecimalFormat decimalFormat;
	
}
