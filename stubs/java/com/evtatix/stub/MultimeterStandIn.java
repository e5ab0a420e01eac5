/*
 * STAND-IN for the lab's digital multimeter (DMM34401A), which these machines lack. It keeps the
 * settings the clients send and reads the stand-in function generator's output as if the two were
 * wired together.
 */
package com.evtatix.stub;

import com.evtatix.client.components.dmm34401a.Function;
import com.evtatix.client.util.ParameterMap;

class MultimeterStandIn {
	/** What the meter shows for an open input or no signal. */
	static final double OPEN = 9.9E37;

	private final LabServer server;
	private Function function = Function.VOLTAGE_DC;
	private String trigger = "AUTO";
	private Double range = null;

	MultimeterStandIn(LabServer server) {
		this.server = server;
	}

	/** The CONFIG body; no RANGE means autoranging. */
	synchronized String config() {
		ParameterMap p = new ParameterMap();
		p.set("FUNCTION", function);
		p.set("TRIGGER", trigger);
		if (range != null)
			p.set("RANGE", range);
		return p.toString();
	}

	void handle(LabServer.User user, String header, String body) {
		synchronized (this) {
			if (header.equals("FUNCTION")) {
				function = Function.valueOf(body);
				range = null;
			} else if (header.equals("RANGE"))
				range = Double.parseDouble(body);
			else if (header.equals("AUTORANGING"))
				range = null;
			else if (header.equals("TRIGGER"))
				trigger = body.equals("MANUAL") ? "MANUAL" : "AUTO";
			else
				return;
		}
		server.broadcast("DMM34401A", "CONFIG", config());
		server.status(user, "changed the multimeter: " + header + " " + body);
		if (header.equals("TRIGGER") && body.equals("MANUAL"))
			server.broadcast("DMM34401A", "VALUE", Double.toString(reading()));
	}

	/** Sends a reading to everyone while the meter triggers itself. */
	void tick() {
		synchronized (this) {
			if (!trigger.equals("AUTO"))
				return;
		}
		server.broadcast("DMM34401A", "VALUE", Double.toString(reading()));
	}

	/** The reading for the current function from the generator's output. */
	synchronized double reading() {
		FunctionGeneratorStandIn fg = server.generator;
		switch (function) {
		case VOLTAGE_DC:
			return fg.offset();
		case VOLTAGE_AC:
			return fg.acRms();
		case CURRENT_DC:
		case CURRENT_AC:
			return 0;
		case FREQUENCY:
			return fg.frequency();
		case PERIOD:
			return 1 / fg.frequency();
		default:
			return OPEN;
		}
	}
}
