package com.evtatix.client.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KnobTest {
	/** A 40 by 40 knob with 12 divisions of 30 degrees, centred on (20, 20). */
	private final Knob knob = new Knob("cro54624a/small_knob.png", 0, 0, 12);

	private static float x(double degrees) { return 20 + 15 * (float)Math.sin(Math.toRadians(degrees)); }
	private static float y(double degrees) { return 20 - 15 * (float)Math.cos(Math.toRadians(degrees)); }

	@Test
	void aNewGrabCountsOnlyTurningTheKnobIntoAnotherDivision() {
		// Grabbed away from its mark, the knob turns by the pointer's movement: 25 degrees stays
		// in the first division, 45 reaches the second.
		knob.mousePressed(x(190), y(190));
		knob.mouseDragged(x(215), y(215));
		assertFalse(knob.valueChanged());
		knob.mouseReleased(x(235), y(235));
		assertTrue(knob.turnedClockwise());
		knob.mousePressed(x(100), y(100));
		knob.mouseDragged(x(110), y(110));
		assertFalse(knob.valueChanged());
		knob.rotate(1);
		assertEquals(2, knob.getDivision());
	}
}
