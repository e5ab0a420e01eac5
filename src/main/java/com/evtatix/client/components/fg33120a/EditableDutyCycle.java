/*
 * Holds a whole percentage that is edited one digit at a time: nextDigit and previousDigit both
 * toggle between the tens and ones digit, and increment or decrement steps by 10 or 1. Each limit
 * is clamped to 10..99 and rounded. Setting one limit pulls the other limit and the value along
 * with it, so min <= max and the value stays inside. deriveLimits narrows the range to 40..60
 * above 5 MHz and otherwise uses 20..80.
 */
package com.evtatix.client.components.fg33120a;

class EditableDutyCycle implements EditableValue {

    private int max = 80;
    private int min = 20;

    private int value = 50;

    /**
     * True when the tens digit is selected; editing starts on the ones digit.
     */
    private boolean editing10s = false;

    public EditableDutyCycle() { }

    @Override
    public int getEditStartIndex() {
        // 55     -> 10s  : start index 0, length 1
        //        -> 1s   : start index 1, length 1

        return editing10s? 0 : 1;
    }

    @Override
    public int getEditLength() {
        return 1;
    }

    @Override
    public void nextDigit() {
        editing10s = !editing10s;
    }

    @Override
    public void previousDigit() {
        editing10s = !editing10s;
    }

    @Override
    public void increment() {
        // At the limit nothing changes. A step that would overshoot is dropped rather than
        // clamped: 75 + 10 = 85 with max 80 leaves the value at 75.
        if (value != max) {
            int newValue = value;
            if (editing10s)
                newValue += 10;
            else
                newValue += 1;

            if (newValue <= max)
                value = newValue;
        }
    }

    @Override
    public void decrement() {
        if (value != min) {
            int newValue = value;
            if (editing10s)
                newValue -= 10;
            else
                newValue -= 1;

            if (newValue >= min)
                value = newValue;
        }
    }

    @Override
    public double getMaximum() {
        return max;
    }

    @Override
    public double getMinimum() {
        return min;
    }

    @Override
    public void setMaximum(double max) {
        if (max > 99)
            max = 99;
        else if (max < 10)
            max = 10;
        // Clamping to 10..99 keeps the value two digits, which edit start indexes 0 and 1 rely on.
        this.max = (int) Math.round(max);
        if (min > this.max)
            min = this.max;
        if (value < min)
            value = min;
        if (value > this.max)
            value = this.max;
    }

    @Override
    public void setMinimum(double min) {
        if (min > 99)
            min = 99;
        else if (min < 10)
            min = 10;
        this.min = (int) Math.round(min);
        if (max < this.min)
            max = this.min;
        if (value > max)
            value = max;
        if (value < this.min)
            value = this.min;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public void setValue(double value) {
        if (value > max)
            value = max;
        if (value < min)
            value = min;
        this.value = (int) Math.round(value);
    }

    public int getDutyCycle() {
        return value;
    }

    public void deriveLimits(double frequency) {
        double max = (frequency > 5.0e6) ? 60 : 80;
        double min = (frequency > 5.0e6) ? 40 : 20;

        // re-set the limits; the value is clamped accordingly
        setMaximum(max);
        setMinimum(min);
    }

    @Override
    public String toString() {
        return value + " % DUTY  ";
    }
}
