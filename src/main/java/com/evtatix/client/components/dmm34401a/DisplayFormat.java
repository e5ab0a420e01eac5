/*
 * Builds fixed-width text for the emulated meter face. formatTest handles the continuity and diode
 * functions, and formatReading handles every other function. formatReading takes its integer and
 * fraction digit counts from the range's unscaled value and formats the reading scaled to that
 * range's metric prefix. It then pads with figure, punctuation and quarter-em spaces so digits
 * line up from one reading to the next, and appends the prefix character and the units. Both
 * methods treat values beyond MAX_READING as out of scale and build their numbers with the same
 * createDecimalFormat setup.
 */
package com.evtatix.client.components.dmm34401a;

import static java.lang.Math.abs;
import static java.lang.Math.floor;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Utility class for formatting readings and test status for display on 
 * a virtual multimeter face. Helps emulating the 34401A multimeter.
 */
public final class DisplayFormat
{
	private DisplayFormat() {}
	
	public static String formatTest(BigDecimal reading, Function measurementFunction) {
		if (measurementFunction != Function.CONTINUITY_TEST && 
				measurementFunction != Function.DIODE_TEST) {
			throw new IllegalArgumentException("Wrong method. "
					+ "Use formatReading() for non-test functions.");
		}
		
		// With no reading, nine blank cells stand in for the sign and digits, followed by the
		// units.
		if (reading == null)
			return "         " + measurementFunction.getUnits(); // 9 spaces
		
		double value = reading.doubleValue();

		// Infinite readings, and finite ones beyond plus or minus MAX_READING, show OPEN instead
		// of a number.
		if (isInfinite(value))
			return "    OPEN    ";
		
		char sign = ' ';
		
		if (value < 0) {
			sign = MINUS;
			value = abs(value);
		}
		
		DecimalFormat decimalFormat = createDecimalFormat();
		
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumIntegerDigits(1);
		
		StringBuilder stringBuilder = new StringBuilder();
		String formatted = decimalFormat.format(value);
		int width = getDisplayLength(formatted);
		
		// Pads so that digits and sign fill eight cells; for example "0.55" counts 3 digits, so 4
		// spaces come before the sign.
		for (int i = width; i < 7; i++)
			stringBuilder.append(' ');
		
		stringBuilder.append(sign);
		stringBuilder.append(formatted);
		stringBuilder.append(' ');
		stringBuilder.append(measurementFunction.getUnits());
		return stringBuilder.toString();
	}
	
	
	/**
	 * Formats a reading for the display using the number of digits allowed by the range.
	 * 
	 * @param reading Reading to format, or null if no reading is available
	 * @param measurementFunction Measurement Function
	 * @param range Range. If null, a range is chosen from the reading
	 * @param numDisplayDigits Total number of digits displayed (4 to 7)
	 * @param useGrouping If true, places ',' between groups of 3 digits after the decimal point
	 * @return Formatted reading; blank digits if no reading is available, OVLD if the reading can't be measured
	 */
	public static String formatReading(BigDecimal reading, Function measurementFunction, Range range, 
			int numDisplayDigits, boolean useGrouping) {
		
		if (measurementFunction == null) throw new NullPointerException("Null Function");
		
		if (measurementFunction == Function.CONTINUITY_TEST || 
				measurementFunction == Function.DIODE_TEST) {
			throw new IllegalArgumentException("Wrong method. "
					+ "Use formatTest() for test functions.");
		}
		
		// Frequency and period always auto-range from the reading, so any range passed in is
		// dropped.
		if (measurementFunction == Function.FREQUENCY || measurementFunction == Function.PERIOD)
			range = null;
		
		if (numDisplayDigits < 4 || numDisplayDigits > 7)
			throw new IllegalArgumentException(
					"Number of display digits out of range: " + numDisplayDigits);
		
		StringBuilder stringBuilder = new StringBuilder(12);
		
		if (reading == null) {
			if (range == null) {
				for (int i = 0; i < 9; i++)
					stringBuilder.append(DIGIT_WIDTH_SPACE);
			} else {
				// For range 100 with 6 digits, intLen is 3 and decLen is 3, so the placeholder is
				// three figure spaces, '.', then three figure spaces.
				int intLen = getDigitsInInteger((long) floor(range.getUnscaledValue()));
				int decLen = numDisplayDigits - intLen;
				
				for (int i = 0; i < intLen; i++)
					stringBuilder.append(DIGIT_WIDTH_SPACE);
				
				stringBuilder.append(decLen > 0 ? '.' : ' ');
				
				for (int i = 0; i < decLen; i++)
					stringBuilder.append(DIGIT_WIDTH_SPACE);
				
				if (useGrouping) {
					StringBuilder b = new StringBuilder(12);
					b.append(addGrouping(stringBuilder.toString()));
					stringBuilder = b;
				}
				
				// The leading figure space takes the sign's cell, and the loop below fills the
				// cells up to 7 digits when numDisplayDigits is below 7.
				stringBuilder.insert(0, DIGIT_WIDTH_SPACE);
				int i = 7 - decLen - intLen;
				
				for (int j = 0; j < i; j++)
					stringBuilder.append(DIGIT_WIDTH_SPACE);
				
				stringBuilder.append(range.getMetricPrefix().getCharacter());
			}
			
			stringBuilder.append(measurementFunction.getUnits());
			return stringBuilder.toString();
		}
		
		double value = reading.doubleValue();
		
		// A reading at 120% of the range or beyond is an overload, as is any reading past
		// MAX_READING.
		if (isInfinite(value) || (range != null && !range.canMeasure(reading.doubleValue()))) {
			stringBuilder.append(DIGIT_WIDTH_SPACE);
			stringBuilder.append(DIGIT_WIDTH_SPACE);
			stringBuilder.append("OVLD");
			stringBuilder.append(DIGIT_WIDTH_SPACE);
			stringBuilder.append(DIGIT_WIDTH_SPACE);
			
			// With no range, such as frequency or period, OVLD is labelled with the prefix of the
			// function's highest range.
			if (range == null)
				stringBuilder.append(measurementFunction.ranges().max().getMetricPrefix().getCharacter());
			else
				stringBuilder.append(range.getMetricPrefix().getCharacter());
			
			stringBuilder.append(measurementFunction.getUnits());
			return stringBuilder.toString();
		}
		
		char sign = DIGIT_WIDTH_SPACE;
		
		if (value < 0) {
			sign = MINUS;
			value = abs(value);
		}
		
		// Picks the lowest range whose canMeasure accepts the magnitude.
		if (range == null) 
			range = measurementFunction.ranges().chooseRange(value);
		
		// For example, 0.0123 V auto-ranges to 100 mV and collapses to 12.3. With 6 digits, intLen
		// 3 and decLen 3 format it as "012.300".
		value = range.getMetricPrefix().collapse(value);
		int intLen = getDigitsInInteger((long) floor(range.getUnscaledValue()));
		int decLen = numDisplayDigits - intLen;
		DecimalFormat decimalFormat = createDecimalFormat();
		
		decimalFormat.setMaximumIntegerDigits(intLen);
		decimalFormat.setMinimumIntegerDigits(intLen);
		decimalFormat.setMaximumFractionDigits(decLen);
		decimalFormat.setMinimumFractionDigits(decLen);
		
		String formatted = decimalFormat.format(value);
		
		if (useGrouping) formatted = addGrouping(formatted);
		
		stringBuilder.append(sign);
		stringBuilder.append(formatted);
		
		// Width counts digit cells only, and delta is the number of '.' and ',' marks.
		// PUNCTUATION_WIDTH_SPACE pads up to two marks, so "1.234567" (delta 1) gets one pad and
		// the grouped "1.234,567" gets none.
		int width = getDisplayLength(formatted);
		
		for (int i = width; i < 7; i++)
			stringBuilder.append(DIGIT_WIDTH_SPACE);
		
		int delta = formatted.length() - width;
		int num = 2 - delta;
		
		for (int i = 0; i < num; i++)
			stringBuilder.append(PUNCTUATION_WIDTH_SPACE);
		
		stringBuilder.append(QUARTER_EM_SPACE);
		stringBuilder.append(range.getMetricPrefix().getCharacter());
		stringBuilder.append(measurementFunction.getUnits());
		return stringBuilder.toString();
	}
	
	/**
	 * @return Decimal format without grouping, using '0' as zero digit and '.' as decimal separator
	 */
	private static DecimalFormat createDecimalFormat() {
		// Fixing the zero digit and decimal separator keeps the output in ASCII digits with '.',
		// whatever the default locale; addGrouping and getDisplayLength look for exactly these
		// characters.
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setGroupingUsed(false);
		// getDecimalFormatSymbols returns a copy, so the changed symbols are set back.
		DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
		symbols.setZeroDigit('0');
		symbols.setDecimalSeparator('.');
		decimalFormat.setDecimalFormatSymbols(symbols);
		return decimalFormat;
	}
	
	/**
	 * Counts decimal digits by repeated division, for example 100 gives 3; zero is treated as one
	 * digit.
	 */
	private static int getDigitsInInteger(long integer) {
		if (integer == 0) return 1;
		int result = 0;
		
		while (integer != 0) {
			integer /= 10;
			result++;
		}
		
		return result;
	}
	
	/**
	 * @param string CharSequence to measure
	 * @return Display length of string ignoring '.' and ',' separators
	 */
	private static int getDisplayLength(CharSequence string) {
		int result = 0;
		
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if (c != '.' && c != ',') 
				result++;
		}
		
		return result;
	}
	
	
	/**
	 * Copies the integer part unchanged and inserts ',' after every third fraction digit except
	 * the last one, so "12.34567" becomes "12.345,67".
	 */
	private static String addGrouping(String string) {
		StringBuilder builder = new StringBuilder(14);
		int endOfBeforeDecimal = string.indexOf('.');
		
		if (endOfBeforeDecimal < 0) endOfBeforeDecimal = string.length();
		
		for (int i = 0; i < endOfBeforeDecimal; i++)
			builder.append(string.charAt(i));
		
		if (endOfBeforeDecimal < string.length()) {
			builder.append('.');
			int groupsOf3 = 0;
			
			for (int i = endOfBeforeDecimal+1; i < string.length(); i++) {
				builder.append(string.charAt(i));
				
				if (groupsOf3 == 2 && i < string.length()-1) 
					builder.append(',');
				
				groupsOf3 = (groupsOf3 + 1)%3;
			}
		}
		return builder.toString();
	}
	
	
	private static boolean isInfinite(double value) {
		return Double.isInfinite(value) || value > MAX_READING || value < -MAX_READING;
	}
	
	private static int countPunctuation(String s) {
		int result = 0;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '.' || c == ',') result++;
		}
		
		return result;
	}
	
	
	/**
	 * Magnitudes above this bound are shown as OPEN or OVLD rather than formatted.
	 */
	private static final double MAX_READING = 9.9E35;
	/**
	 * Figure space, which is as wide as a digit, so blank cells keep the columns aligned.
	 */
	private static final char DIGIT_WIDTH_SPACE = '\u2007';
	private static final char QUARTER_EM_SPACE = '\u2005';
	/**
	 * Punctuation space, which is as wide as '.', used to make up for missing separators.
	 */
	private static final char PUNCTUATION_WIDTH_SPACE = '\u2008';
	private static final char MINUS = '-';
}
