/*
 * Converts between peak-to-peak and RMS voltage for each Shape by dividing or multiplying half the
 * peak-to-peak amplitude by a crest factor: √2 for sine, 1 for square, √3 for ramp and triangle.
 * The two methods undo each other.
 */
package com.evtatix.client.components.fg33120a;

/**
 * Convert Vpp (peak to peak) to Vrms and back.
 *
 */
class VoltageConverter {
	// Disables constructor.
	private VoltageConverter() {
	}

	/**
	 * For example, 2 Vpp sine gives 0.5 × 2 / √2 ≈ 0.707 Vrms.
	 */
	static double VppToVrms(Shape shape, double vpp) {
		switch (shape) {
		case SINE:
			return 0.5 * vpp / Math.sqrt(2.0);
		case SQUARE:
			return 0.5 * vpp;
		case RAMP:
			return 0.5 * vpp / Math.sqrt(3.0);
		case TRIANGLE:
			return 0.5 * vpp / Math.sqrt(3.0);
		default:
			throw new IllegalArgumentException("Unrecognised Shape.");
		}
	}

	static double VrmsToVpp(Shape shape, double vrms) {
		switch (shape) {
		case SINE:
			return 2.0 * vrms * Math.sqrt(2.0);
		case SQUARE:
			return 2.0 * vrms;
		case RAMP:
			return 2.0 * vrms * Math.sqrt(3.0);
		case TRIANGLE:
			return 2.0 * vrms * Math.sqrt(3.0);
		default:
			throw new IllegalArgumentException("Unrecognised Shape.");
		}
	}
}
