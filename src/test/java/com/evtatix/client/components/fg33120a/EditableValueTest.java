package com.evtatix.client.components.fg33120a;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EditableValueTest {

	@Test
	void aStepPastTheMaximumLeavesANegativeValueAsShown() {
		EditableOffset offset = new EditableOffset();
		offset.setMaximum(-0.1);
		offset.setValue(-0.15);
		offset.previousDigit();
		// The 100 mV digit: -0.05 V is over the maximum, so nothing changes.
		offset.increment();
		assertEquals("-150.0 mVDC", offset.toString());
		assertEquals(-0.15, offset.getValue(), 1e-12);
	}
}
