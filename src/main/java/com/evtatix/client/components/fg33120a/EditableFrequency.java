/*
 * Frequency value in Hz, bounded from 100 µHz to 15 MHz, starting at 1 kHz.
 */
package com.evtatix.client.components.fg33120a;

class EditableFrequency extends GenericEditableValue {

    public EditableFrequency() {
        super(8, 6, 8, 4, "Hz", false);
        setMinimum(100.0e-6);
        setMaximum(15.0e6);

        // default value is 1kHz
        setValue(1000);
    }
}
