/*
 * STAND-IN for the lab's function generator (FG33120A), which these machines lack. It keeps the
 * settings the clients send and works out the signal it would put out, for the stand-in meter and
 * scope to read.
 */
package com.evtatix.stub;

import com.evtatix.client.components.fg33120a.Shape;
import com.evtatix.client.util.ParameterMap;

class FunctionGeneratorStandIn {
	private final LabServer server;
	private Shape shape = Shape.SINE;
	private double frequency = 1000;
	private double amplitude = 1;
	private String units = "VPP";
	private double offset = 0;
	private int duty = 50;

	FunctionGeneratorStandIn(LabServer server) {
		this.server = server;
	}

	/** The CONFIG body; MSGS tells the sender that one of its messages is answered. */
	synchronized String config(LabServer.User sender) {
		ParameterMap p = new ParameterMap();
		p.set("SHAPE", shape);
		p.set("FREQ", frequency);
		p.set("AMPL", amplitude);
		p.set("OFFSET", offset);
		p.set("UNITS", units);
		p.set("DUTY", (long)duty);
		p.set("HIGHZ", false);
		return LabServer.answering(p, sender);
	}

	void handle(LabServer.User user, String header, String body) {
		synchronized (this) {
			if (header.equals("SHAPE"))
				shape = Shape.valueOf(body);
			else if (header.equals("FREQ"))
				frequency = Double.parseDouble(body);
			else if (header.equals("AMPL")) {
				ParameterMap p = new ParameterMap(body);
				amplitude = p.getDouble("VALUE");
				units = p.getString("UNITS");
			} else if (header.equals("OFFSET"))
				offset = Double.parseDouble(body);
			else if (header.equals("DUTY"))
				duty = Integer.parseInt(body);
			else
				return;
		}
		server.broadcast("FG33120A", "CONFIG", config(user));
		server.status(user, "changed the function generator: " + header + " " + body);
	}

	/** Peak-to-peak volts, whatever units the amplitude was given in. */
	synchronized double vpp() {
		if (units.equals("VPP"))
			return amplitude;
		if (shape == Shape.SINE)
			return amplitude * 2 * Math.sqrt(2);
		return shape == Shape.SQUARE ? amplitude * 2 : amplitude * 2 * Math.sqrt(3);
	}

	synchronized double frequency() {
		return frequency;
	}

	synchronized double offset() {
		return offset;
	}

	/** The rms of the output's AC part. */
	synchronized double acRms() {
		double vpp = vpp();
		if (shape == Shape.SINE)
			return vpp / (2 * Math.sqrt(2));
		if (shape == Shape.SQUARE)
			return vpp * Math.sqrt(duty / 100.0 * (1 - duty / 100.0));
		return vpp / (2 * Math.sqrt(3));
	}

	/** The output in volts at time t, in seconds from a rising zero crossing. */
	synchronized double output(double t) {
		double phase = t * frequency - Math.floor(t * frequency);
		double unit;
		if (shape == Shape.SINE)
			unit = Math.sin(2 * Math.PI * phase);
		else if (shape == Shape.SQUARE)
			unit = phase < duty / 100.0 ? 1 : -1;
		else if (shape == Shape.TRIANGLE)
			unit = phase < 0.25 ? 4 * phase : phase < 0.75 ? 2 - 4 * phase : 4 * phase - 4;
		else
			unit = phase < 0.5 ? 2 * phase : 2 * phase - 2;
		return offset + unit * vpp() / 2;
	}
}
