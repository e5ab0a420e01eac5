/*
 * Contract for a numeric value edited digit by digit: a selected span of toString() is stepped
 * within minimum and maximum limits.
 */
package com.evtatix.client.components.fg33120a;

interface EditableValue {
    int getEditStartIndex();
    int getEditLength();

    @Override
    String toString();

    void nextDigit();
    void previousDigit();

    void increment();
    void decrement();

    double getMaximum();
    void setMaximum(double max);

    double getMinimum();
    void setMinimum(double min);

    double getValue();
    void setValue(double value);
}
