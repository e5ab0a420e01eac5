package com.evtatix.client.components.fg33120a;

import java.util.Arrays;

/**
 * Generic editable value class providing internal implementation for
 * {@link EditableValue} implentations.
 * <p>
 * Digits before, and after, the decimal point can be set for any class that
 * inherates this class.
 *
 */
class GenericEditableValue implements EditableValue {
	/**
	 * Sentinel cursor positions for the units and sign fields; they lie outside any array index,
	 * so they never clash with a digit position.
	 */
	private static final int EDITING_UNITS = Integer.MAX_VALUE;
	private static final int EDITING_SIGN = Integer.MIN_VALUE;
	/**
	 * SI prefixes from largest to smallest; getUnitsCharacter indexes from the end, with ' '
	 * meaning no prefix.
	 */
	private static final char[] UNITS = { 'G', 'M', 'k', ' ', 'm' };
	private int digitsBeforeDP;
	private int digitsAfterDP;
	private double maxMagnitude;
	protected int maxDisplayDigits;	// Max number of places after the first significant digit.
	protected int minDisplayDigits;	// Min number of places after the first significant digit.
	private double value;
	protected int[] digits;
	protected boolean negative;
	private double maxValue;
	private int[] maxDigits;
	private boolean maxNegative;
	private double minValue;
	private int[] minDigits;
	private boolean minNegative;
	protected int editingIndex;
	protected int displayStart;
	private String units;
	private boolean editableSign;

	/**
	 * Creates a new editable value.
	 * 
	 * @param digitsBeforeDP
	 *            Max number of digits before the decimal point.
	 * @param digitsAfterDP
	 *            Max number of digits after the decimal point.
	 * @param maxDisplayDigits
	 *            Max number of digits after the first non zero digit to display.
	 * @param minDisplayDigits
	 *            Min number of digits after the first non zero digit to display.
	 * @param units
	 *            The units string.
	 * @param editableSign
	 *            Whether the sign is editable.
	 */
	public GenericEditableValue(int digitsBeforeDP, int digitsAfterDP, int maxDisplayDigits, int minDisplayDigits,
			String units, boolean editableSign) {
		this.digitsBeforeDP = digitsBeforeDP;
		this.digitsAfterDP = digitsAfterDP;
		this.maxDisplayDigits = maxDisplayDigits;
		this.minDisplayDigits = minDisplayDigits;
		this.units = units;
		this.editableSign = editableSign;

		// Setup digit arrays.
		digits = new int[digitsBeforeDP + digitsAfterDP + 1];
		negative = false;

		// Set display start & index.
		displayStart = digits.length - minDisplayDigits;
		editingIndex = displayStart;

		// Setup minimum and maximum values and digit arrays.
		// These are 1 digit wider to match digits.
		maxMagnitude = maxMagnitude();
		maxDigits = new int[digits.length];
		minDigits = new int[digits.length];
		minNegative = true;
		maxNegative = false;
		maxValue = maxMagnitude;
		minValue = -maxMagnitude;
		Arrays.fill(maxDigits, 9);
		Arrays.fill(minDigits, 9);
		// Index 0 stays zero in the bound arrays, matching the spare leading digit of digits.
		minDigits[0] = maxDigits[0] = 0;
	}

	/**
	 * Returns the value units.
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * Sets the value units.
	 * 
	 * @param units
	 *            The units to set.
	 */
	public void setUnits(String units) {
		if (units == null) {
			throw new NullPointerException("Units cannot be null.");
		}
		this.units = units;
	}

	/**
	 * Returns the index of the decimal point.
	 */
	private int getDecimalPointIndex() {
		// Starts one group of three past the place after the units digit. Example: 3 digits before
		// and 3 after the point give length 7 and pos 7, reduced to 1; with displayStart 3 it
		// rises to 4, so the point follows index 3, the units digit.
		int pos = digits.length - digitsAfterDP + 3;

		// Largest "engineering" compatible number of places before the dp.
		while (pos - 3 > 0) {
			pos -= 3;
		}

		// If required move the decimal point to the left.
		// pos should be greater than displayStart.
		while (pos <= displayStart) {
			pos += 3;
		}

		// This case occurs when digits after the dp are 1 less that a multiple of 3.
		if (pos >= digits.length - 1) {
			return pos - 4;
		}
		return pos - 1;
	}

	/**
	 * Returns units character for the specified decimal point index.
	 * 
	 * @param dpIndex
	 *            The index of the decimal point.
	 */
	private char getUnitsCharacter(int dpIndex) {
		// dpIndex must come from getDecimalPointIndex: pos steps down by 3 and the loop stops only
		// on dpIndex + 1. Each step moves one prefix up, e.g. i = 1 gives ' ' and i = 2 gives 'k'.
		int i = 0;
		int pos = digits.length - digitsAfterDP + 3;
		while (pos != dpIndex + 1) {
			pos -= 3;
			i++;
		}
		return UNITS[UNITS.length - 1 - i];
	}

	/**
	 * Returns the index maximum index plus 1 of the digits to display. Essentially
	 * the index of the first non displayable digit after the display start index.
	 */
	private int getDisplayLimit() {
		int limit = displayStart + maxDisplayDigits;
		if (limit > digits.length) {
			limit = digits.length;
		}
		return limit;
	}

	/**
	 * Returns the position of the first character that is currently being edited.
	 */
	public int getEditStartIndex() {
		// One extra character when a '+' or '-' is printed before the digits.
		int offset = (negative || editableSign) ? 1 : 0;

		if (editingIndex == EDITING_SIGN) {
			return 0;
		}
		if (editingIndex == EDITING_UNITS) {
			// The shown digits, the decimal point and the space put the units prefix at this
			// position.
			return getDisplayLimit() - displayStart + 2 + offset;
		}

		// Adjust for decimal point.
		int ei = (editingIndex <= getDecimalPointIndex()) ? editingIndex : editingIndex + 1;

		// Adjust for display start and sign.
		return ei - displayStart + offset;
	}

	/**
	 * Returns the number of characters that are currently being edited. 
	 */
	public int getEditLength() {
		if (editingIndex == EDITING_SIGN) {
			return 1;
		}
		if (editingIndex == EDITING_UNITS) {
			return units.length() + 1;
		}

		return 1;
	}

	/**
	 * Returns the internal value of the editable field as a string.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		if (negative) {
			sb.append('-');
		} else if (editableSign) {
			sb.append('+');
		}

		int dpIndex = getDecimalPointIndex();
		int limit = getDisplayLimit();

		for (int i = displayStart; i < limit; i++) {
			sb.append(digits[i]);
			if (i == dpIndex) {
				sb.append('.');
			}
		}
		// Append the power character and the units straing.
		sb.append(' ');
		sb.append(getUnitsCharacter(dpIndex));
		sb.append(units);

		return sb.toString();
	}

	/**
	 * Returns the maximum allowed value.
	 */
	public double getMaximum() {
		return maxValue;
	}

	/**
	 * Returns the minimum allowed value.
	 */
	public double getMinimum() {
		return minValue;
	}

	/**
	 * Returns the value of the editable field.
	 */
	public double getValue() {
		return value;
	}

	/**
	 * Sets the maximum allowed value.
	 * 
	 * @param max
	 *            The maximum value.
	 */
	public void setMaximum(double max) {
		// The bound is first limited to what the digits can hold. If it falls below the minimum,
		// the minimum is dragged down with it, so the range never inverts.
		max = clamp(max, -maxMagnitude, maxMagnitude);
		if (minValue > max) {
			minValue = max;
			minNegative = setValue(minDigits, minValue, maxMagnitude, digitsAfterDP);
		}
		maxNegative = setValue(maxDigits, max, maxMagnitude, digitsAfterDP);
		// Read back from the digits so the stored bound carries the array's truncation, e.g. 1.239
		// with 2 digits after the point becomes 1.23.
		maxValue = doubleValue(maxNegative, maxDigits, digitsAfterDP);

		ensureValueAfterRangeChange();
	}

	/**
	 * Sets the minimum allowed value.
	 * 
	 * @param min
	 *            The minimum value.
	 */
	public void setMinimum(double min) {
		min = clamp(min, -maxMagnitude, maxMagnitude);
		if (maxValue < min) {
			maxValue = min;
			maxNegative = setValue(maxDigits, maxValue, maxMagnitude, digitsAfterDP);
		}
		minNegative = setValue(minDigits, min, maxMagnitude, digitsAfterDP);
		minValue = doubleValue(minNegative, minDigits, digitsAfterDP);

		ensureValueAfterRangeChange();
	}

	/**
	 * Ensures that the value doesn't fall outside of the range.
	 */
	private void ensureValueAfterRangeChange() {
		// Clamps to a bound by copying that bound's digits and sign, so value, digits and negative
		// stay in step.
		if (value < minValue) {
			value = minValue;
			negative = minNegative;
			copy(minDigits, digits);
			adjustDisplay();
		} else if (value > maxValue) {
			value = maxValue;
			negative = maxNegative;
			copy(maxDigits, digits);
			adjustDisplay();
		}
	}

	/**
	 * Set the value.
	 * 
	 * @param value
	 *            The value to set.
	 */
	public void setValue(double value) {
		value = clamp(value, minValue, maxValue);
		negative = setValue(digits, value, maxMagnitude, digitsAfterDP);

		// Reduce up to 1st digit.
		displayStart = 0;
		// Leading zeros are skipped, but at least minDisplayDigits digits stay in view.
		while (digits[displayStart] == 0 && displayStart < digits.length - minDisplayDigits) {
			displayStart++;
		}

		int limit = getDisplayLimit();

		// Round.
		round(digits, limit);

		// Reduce down if zero.
		int start = findStart(digits);

		// Rounding can carry into a digit left of the window, e.g. 9.99 to 10.0; the window then
		// widens to include it.
		if (start < displayStart) {
			displayStart = start;
		}

		// Adjust editing index.
		if (editingIndex < displayStart) {
			editingIndex = displayStart;
		} else if (editingIndex > limit - 1) {
			editingIndex = limit - 1;
		}

		// Update the internal value.
		this.value = doubleValue(negative, digits, digitsAfterDP);
	}

	/**
	 * Set the next digit to be edited value.
	 */
	public void nextDigit() {
		int limit = getDisplayLimit();

		if (editingIndex == EDITING_SIGN) {
			editingIndex = displayStart;
		} else if (editingIndex == displayStart && digits[displayStart] == 0) {
			// Increase display start.
			if (displayStart < digits.length - minDisplayDigits) {
				displayStart++;
				round(digits, getDisplayLimit());
			}
			editingIndex++;
		} else if (editingIndex < limit - 1) {
			editingIndex++;
		} else if (editingIndex == limit - 1) {
			editingIndex = EDITING_UNITS;
		}
	}

	/**
	 * Set the previous digit to be edited value.
	 */
	public void previousDigit() {
		if (editingIndex == EDITING_SIGN) {
			// Do nothing.
		} else if (editingIndex == displayStart) {
			// The sign field is reachable only when the sign is editable.
			if (editableSign) {
				editingIndex = EDITING_SIGN;
			}
		} else if (editingIndex == EDITING_UNITS) {
			editingIndex = getDisplayLimit() - 1;
		} else if (editingIndex > displayStart) {
			editingIndex--;
		}
	}

	/**
	 * Increment the value of the current digit.
	 */
	public void increment() {
		if (editingIndex == EDITING_SIGN) {
			update(!negative, digits);
		} else if (editingIndex == EDITING_UNITS) {
			// Shift left.
			int[] newDigits = new int[digits.length];
			for (int i = 0; i < digits.length - 1; i++) {
				newDigits[i] = digits[i + 1];
			}
			newDigits[newDigits.length - 1] = 0;
			update(negative, newDigits);
		} else {
			adjust(false);
		}
	}

	/**
	 * Decrement the value of the current digit.
	 */
	public void decrement() {
		if (editingIndex == EDITING_SIGN) {
			update(!negative, digits);
		} else if (editingIndex == EDITING_UNITS) {
			// Shift right.
			int[] newDigits = new int[digits.length];
			for (int i = digits.length - 1; i > 0; i--) {
				newDigits[i] = digits[i - 1];
			}
			newDigits[0] = 0;
			update(negative, newDigits);
		} else {
			adjust(true);
		}
	}

	/**
	 * Perform the operation of adding or subtracting one from the value at the
	 * specific index.
	 * 
	 * @param negativeX
	 *            Subtract if true, else add.
	 */
	private void adjust(boolean negativeX) {
		// A single 1 at the cursor is one unit of that place, e.g. 0.01 when the cursor is on the
		// second place after the point.
		int[] x = new int[digits.length];
		x[editingIndex] = 1;

		boolean sign = add(negativeX, x, negative, digits);
		update(sign, x);
	}

	/**
	 * Updates the values display digits and sign.
	 */
	private void update(boolean sign, int[] x) {

		// If adjusting so not enter an inconsistent state.
		if (editingIndex != EDITING_SIGN && (editingIndex != displayStart || digits[displayStart] != 0 || digits[displayStart - 1] != 0)) {
			int newDisplayStart = findDisplayStart(x);
			int limit = newDisplayStart + maxDisplayDigits;
			if (limit > digits.length) {
				limit = digits.length;
			}
			// x is trimmed to the shown digits before the bounds check, so the bounds are compared
			// against what would be displayed.
			round(x, limit);

			// Reduce down if zero.
			int start = findStart(x);
			// A rounding carry moved the first digit left, so the limit moves too and one more
			// trailing digit is rounded away: 9.995 with 3 shown digits becomes 10.00, then 10.0.
			if (start < newDisplayStart) {
				newDisplayStart = start;

				limit = newDisplayStart + maxDisplayDigits;
				if (limit > digits.length) {
					limit = digits.length;
				}
				round(x, limit);
			}
		}

		// Bounds check.
		if (!(compare(sign, x, maxNegative, maxDigits) <= 0 && compare(sign, x, minNegative, minDigits) >= 0)) {			
			return;
		}

		// Update values.
		copy(x, digits);
		// Zero is always stored as positive, so compare, which orders by sign first, never ranks
		// one zero below another.
		negative = isZero(digits, digits.length) ? false : sign;

		// Adjust digits and display.
		if (editingIndex != EDITING_SIGN && (editingIndex != displayStart || digits[displayStart] != 0 || digits[displayStart - 1] != 0)) {
			adjustDisplay();
		}

		value = doubleValue(negative, digits, digitsAfterDP);
	}

	/**
	 * Returns the display start for the digits.
	 */
	protected int findDisplayStart(int[] digits) {
		// With the cursor on the first shown digit the window only widens to the left, so editing
		// that digit down to zero does not move it. Otherwise the window follows the first
		// non-zero digit.
		int newDisplayStart = displayStart;

		if (newDisplayStart == editingIndex) {
			int start = findStart(digits);
			if (start < newDisplayStart) {
				newDisplayStart = start;
			}
		} else {
			newDisplayStart = 0;
			while (digits[newDisplayStart] == 0 && newDisplayStart < digits.length - minDisplayDigits) {
				newDisplayStart++;
			}
		}
		return newDisplayStart;
	}

	/**
	 * Adjust the display.
	 */
	protected void adjustDisplay() {

		// An all-zero value keeps the current window and cursor.
		if (isZero(digits, digits.length)) {
			return;
		}

		displayStart = findDisplayStart(digits);

		int limit = getDisplayLimit();

		// Round.
		round(digits, limit);

		// Reduce down if zero.
		int start = findStart(digits);
		if (start < displayStart) {
			displayStart = start;
		}

		// Adjust editing index.
		if (editingIndex != EDITING_UNITS) {
			if (editingIndex < displayStart) {
				editingIndex = displayStart;
			} else if (editingIndex > limit - 1) {
				editingIndex = limit - 1;
			}
		}
	}

	/**
	 * Add x to y and store answer in x. Return sign of answer.
	 */
	protected static boolean add(boolean signX, int[] x, boolean signY, int[] y) {
		// The arrays hold magnitudes and a true sign means negative. Mixed signs become a
		// subtraction of the negative operand from the positive one.
		if (signX == signY) {
			add(x, y);
			return signX;
		} else {
			if (signX) {
				// Here y is the positive operand: y - x is worked out on a copy of y and then
				// written into x.
				int[] y2 = copy(y, null);
				boolean res = subtract(y2, x);
				copy(y2, x);
				return res;
			} else {
				// subtract also rewrites its second operand, so y is given as a copy.
				return subtract(x, copy(y, null));
			}
		}
	}

	/**
	 * Add y to x and store result in x. Returns the final carry.
	 */
	protected static boolean add(int[] x, int[] y) {
		boolean carry = false;
		// Both arrays must have the same length. A carry out of index 0 is returned, not stored.
		for (int i = x.length - 1; i >= 0; i--) {
			int sum = x[i] + y[i];
			if (carry) {
				sum++;
			}

			if (sum > 9) {
				carry = true;
				sum -= 10;
			} else {
				carry = false;
			}
			x[i] = sum;
		}

		return carry;
	}

	/**
	 * Subtract y from x and store result in x. Return sign of answer.
	 */
	protected static boolean subtract(int[] x, int[] y) {

		// Find index of start for subtraction.
		int start = findStart(x, y);

		// Subtract by taking tens complement of y and adding to x.
		tensComplement(y, start);
		add(x, y);

		// If the carry is one do not take the complement and return false.
		if (x[start - 1] == 1) {
			x[start - 1] = 0;
			return false;
		} else { // Take the complement and return true.
			tensComplement(x, start);
			return true;
		}
	}

	/**
	 * Finds the earliest non zero digit in x.
	 */
	protected static int findStart(int[] x) {
		int pos = 0;
		while (pos < x.length && x[pos] == 0) {
			pos++;
		}

		// An all-zero array gives the last index, so callers always get a valid position.
		return (pos == x.length) ? x.length - 1 : pos;
	}

	/**
	 * Finds the earliest non zero digit over both x and y arrays.
	 */
	protected static int findStart(int[] x, int[] y) {
		int startX = findStart(x);
		int startY = findStart(y);

		return (startX < startY) ? startX : startY;
	}

	/**
	 * Add the value one to x. Used for calculating tens complements.
	 */
	protected static boolean addOne(int[] x) {
		boolean carry = false;
		for (int i = x.length - 1; i >= 0; i--) {
			int sum = x[i] + ((i == x.length - 1) ? 1 : 0);
			if (carry) {
				sum++;
			}

			if (sum > 9) {
				carry = true;
				sum -= 10;
			} else {
				carry = false;
			}
			x[i] = sum;
		}

		return carry;
	}

	/**
	 * Replace x with its nines complement from start to the end of x as inclusive.
	 */
	protected static void ninesComplement(int[] x, int start) {
		for (int i = start; i < x.length; i++) {
			x[i] = 9 - x[i];
		}
	}

	/**
	 * Replace x with its tens complement from start to the end of x as inclusive.
	 */
	protected static void tensComplement(int[] x, int start) {
		ninesComplement(x, start);
		addOne(x);
	}

	/**
	 * Compare two unsigned numbers x and y. Return 1 if x is greater than y, 0 if
	 * equal and -1 otherwise.
	 * <p>
	 * It is assumed that the length of x and y are the same.
	 */
	protected static int compare(int[] x, int[] y) {
		for (int i = 0; i < x.length; i++) {
			if (x[i] > y[i]) {
				return 1;
			}
			if (x[i] < y[i]) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Compare two signed numbers x and y. Return 1 if x is greater than y, 0 if
	 * equal and -1 otherwise.
	 * <p>
	 * It is assumed that the length of x and y are the same.
	 */
	protected static int compare(boolean signX, int[] x, boolean signY, int[] y) {
		if (signX == signY) {
			int res = compare(x, y);
			// Between two negatives, the larger magnitude is the smaller number.
			return signX ? -res : res;
		} else {
			return signX ? -1 : 1;
		}
	}

	/**
	 * Return the double value of the array.
	 */
	protected static double doubleValue(int[] array, int digitsAfterDP) {
		double value = 0.0;
		double factor = 1.0;
		// Example: [0, 1, 2, 3, 4] with 2 digits after the point gives 1234, then 12.34.
		for (int i = array.length - 1; i >= 0; i--) {
			value += array[i] * factor;
			factor *= 10;
		}

		// Shift the decimal point into place.
		for (int i = 0; i < digitsAfterDP; i++) {
			value /= 10.0;
		}

		return value;
	}

	/**
	 * Return the signed double value of the array.
	 */
	protected static double doubleValue(boolean sign, int[] array, int digitsAfterDP) {
		double d = doubleValue(array, digitsAfterDP);

		return sign ? -d : d;
	}

	/**
	 * Returns the largest possible magnitude in the editable field.
	 */
	protected double maxMagnitude() {
		// Example: length 7, 3 digits after the point and maxDisplayDigits 4 give 0 9 9 9 9 0 0,
		// which is 9999.0. maxDisplayDigits must not exceed digits.length - 1, or the loop runs
		// past the array.
		int[] magnitude = new int[digits.length];

		// Fill the displayable digits after the leading digit with nines.
		for (int i = 0; i < maxDisplayDigits; i++) {
			magnitude[1 + i] = 9;
		}

		return doubleValue(magnitude, digitsAfterDP);
	}

	/**
	 * Sets the unsigned int array to that specified by the signed double x. If the
	 * signed does not fit in the array the 'maximum' possible value will be set.
	 * <p>
	 * The digitsAfterDP value is used to cut off (truncate) the double value.
	 * 
	 * @param array
	 *            The array to hold the digits of x.
	 * @param value
	 *            The value to be set.
	 * @param maxMagnitude
	 *            The maximum allowed magnitude.
	 * @param digitsAfterDP
	 *            The number of digits to be used after the decimal point.
	 * @return true if the value is negative.
	 */
	protected static boolean setValue(int[] array, double value, double maxMagnitude, int digitsAfterDP) {
		// Reduce to maximum and minimum magnitude.
		if (value > maxMagnitude) {
			value = maxMagnitude;
		} else if (value < -maxMagnitude) {
			value = -maxMagnitude;
		}

		// Take absolute value and save sign.
		boolean negative = value < 0.0;
		if (negative) {
			value = -value;
		}

		// To cut off at the specified decimal place.
		for (int i = 0; i < digitsAfterDP; i++) {
			value *= 10.0;
		}

		// Convert to long using casting, which rounds down.
		long valueL = (long) value;

		// Get the character array.
		char[] chars = Long.toString(valueL, 10).toCharArray();

		// Write into the array. Starting from the right.
		Arrays.fill(array, 0);
		for (int i = 0; i < chars.length; i++) {
			array[array.length - 1 - i] = chars[chars.length - 1 - i] - '0';
		}

		return negative;
	}

	/**
	 * Returns a copy of src. If dest is null a new int array is created.
	 */
	protected static int[] copy(int[] src, int[] dest) {
		if (dest == null) {
			dest = new int[src.length];
		}
		for (int i = 0; i < src.length; i++) {
			dest[i] = src[i];
		}
		return dest;
	}

	/**
	 * Returns true if all the digits up until the specified index are zero.
	 */
	protected static boolean isZero(int[] arr, int upTo) {
		for (int i = 0; i < upTo; i++) {
			if (arr[i] != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rounds an array (in place modification) up or down according to the digit
	 * at the from index. The digits from the from index onwards are set to zero.
	 */
	protected static boolean round(int[] arr, int from) {
		// Rounds half up on the first dropped digit only. Example: [0, 1, 9, 7] from 3 gives [0,
		// 2, 0, 0]. from must be at least 1 when rounding up, since the carry starts at from - 1.
		boolean round = false;
		int pos = from;

		// Is a roundable number just after from?
		if (pos < arr.length && arr[pos] >= 5) {
			round = true;
		}

		// A valid number was found to round up by.
		if (round) {
			pos = from - 1;
			do {
				arr[pos] = (arr[pos] + 1) % 10;
				// Carry on while the incremented digit wrapped round to zero.
			} while (--pos > -1 && arr[pos + 1] == 0);
		}

		// Replace n from from with zeroes.
		for (int i = from; i < arr.length; i++) {
			arr[i] = 0;
		}

		// If pos < 0 the carry ran past the first digit.
		return pos < 0;
	}

	/**
	 * Reduces a double by removing anything outwith the range from minimum to
	 * maximum.
	 */
	protected static double clamp(double value, double min, double max) {
		// If min exceeds max, min wins because it is checked last.
		if (value > max) {
			value = max;
		}
		if (value < min) {
			value = min;
		}

		return value;
	}
}
