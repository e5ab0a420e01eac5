package com.evtatix.client.graphics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KnobTest {
	/** A 40 by 40 knob with 12 divisions of 30 degrees, centred on (20, 20). */
	private final Knob knob = new Knob("cro54624a/small_knob.png", 0, 0, 12);

	private static float x(double degrees) { return 20 + 15 * (float)Math.sin(Math.toRadians(degrees)); }
	private static float y(double degrees) { return 20 - 15 * (float)Math.cos(Math.toRadians(degrees)); }

	@Test
	void aNewGrabCountsOnlyCrossingIntoAnotherDivision() {
		knob.mousePressed(x(10), y(10));
		knob.mouseReleased(x(40), y(40));
		knob.mousePressed(x(190), y(190));
		knob.mouseDragged(x(198), y(198));
		assertFalse(knob.valueChanged());
		knob.mouseDragged(x(215), y(215));
		assertTrue(knob.turnedClockwise());
	}
}
