/*
 * STAND-IN for the lab's oscilloscope (CRO54624A), which these machines lack. It keeps the
 * settings the clients send, shows the stand-in function generator's output on channel 1 (0 V on
 * the others), and computes the measurements asked of it from the samples it sends.
 */
package com.evtatix.stub;

import com.evtatix.client.util.ParameterMap;

import java.util.ArrayList;
import java.util.List;

class OscilloscopeStandIn {
	private static final int POINTS = 500;
	private static final String[] CHANNEL_KEYS = { "VISIBLE", "OFFSET", "SCALE", "BWLIMIT", "VERNIER", "INVERT", "COUPLING" };
	private static final String[] TRIGGER_KEYS = { "TRIGMODE", "TRIGSOURCE", "TRIGEDGE", "TRIGPOL", "TRIGLESSTHANQUAL",
		"TRIGLESSTHAN", "TRIGGREATERTHAN", "TRIGLEVEL", "TRIGCOUPLE", "TRIGHFREJ", "TRIGNREJ", "TRIGSWEEP" };

	private final LabServer server;
	private final ParameterMap[] channels = new ParameterMap[4];
	private final ParameterMap trigger = new ParameterMap("TRIGMODE=EDGE TRIGSOURCE=1 TRIGEDGE=POS TRIGPOL=POS "
			+ "TRIGLESSTHANQUAL=LESS TRIGLESSTHAN=1.0 TRIGGREATERTHAN=1.0E-5 TRIGLEVEL=0.0 TRIGCOUPLE=DC "
			+ "TRIGHFREJ=0 TRIGNREJ=0 TRIGSWEEP=AUTO");
	private double timeScale = 0.0005;
	private double delay = 0;
	private boolean running = true;
	/** Newest first: name, channel, second channel and the two edges of each measurement. */
	private final List<String[]> measurements = new ArrayList<String[]>();

	OscilloscopeStandIn(LabServer server) {
		this.server = server;
		for (int i = 0; i < 4; i++)
			channels[i] = new ParameterMap("VISIBLE=" + (i == 0 ? 1 : 0)
					+ " OFFSET=0.0 SCALE=0.5 BWLIMIT=0 VERNIER=0 INVERT=0 COUPLING=DC");
	}

	/** The CONFIG body; MSGS tells the sender that one of its messages is answered. */
	synchronized String config(LabServer.User sender) {
		ParameterMap p = trigger.clone();
		for (int i = 0; i < 4; i++)
			p.set("CH" + (i + 1), channels[i].toString());
		p.set("TIMESCALE", timeScale);
		p.set("DELAY", delay);
		p.set("RUNNING", running);
		return LabServer.answering(p, sender);
	}

	void handle(LabServer.User user, String header, String body) {
		boolean sendData = false;
		synchronized (this) {
			if (header.equals("RUN") || header.equals("STOP"))
				running = header.equals("RUN");
			else if (header.equals("SINGLE")) {
				running = false;
				sendData = true;
			} else if (header.equals("AUTOSCALE")) {
				autoscale();
				sendData = true;
			} else if (header.equals("CHANNEL")) {
				ParameterMap p = new ParameterMap(body);
				copy(p, channels[p.getInteger("CH") - 1], CHANNEL_KEYS);
			} else if (header.equals("TIME")) {
				ParameterMap p = new ParameterMap(body);
				timeScale = p.getDouble("SCALE");
				delay = p.getDouble("DELAY");
			} else if (header.equals("TRIGGER")) {
				ParameterMap p = new ParameterMap(body);
				if (p.contains("TRIGLESSTHANQUAL"))
					p.set("TRIGLESSTHANQUAL", p.getBoolean("TRIGLESSTHANQUAL") ? "LESS" : "GREATER");
				copy(p, trigger, TRIGGER_KEYS);
			} else if (header.equals("MEASURE")) {
				measure(new ParameterMap(body));
			} else
				return;
		}
		server.broadcast("CRO54624A", "CONFIG", config(user));
		server.status(user, "changed the oscilloscope: " + header + (body.equals(header) ? "" : " " + body));
		if (sendData)
			sendData();
		else
			sendMeasurements();
	}

	private static void copy(ParameterMap from, ParameterMap to, String[] keys) {
		for (String k : keys)
			if (from.contains(k))
				to.set(k, from.getString(k));
	}

	private void measure(ParameterMap p) {
		if (p.getString("MEAS").equals("CLE")) {
			measurements.clear();
			server.broadcast("CRO54624A", "MEAS", "MEAS=CLE");
			return;
		}
		measurements.add(0, new String[] { p.getString("MEAS"), p.getString("CH"),
				p.contains("CH2") ? p.getString("CH2") : null, p.contains("EDGE") ? p.getString("EDGE") : "POS",
				p.contains("EDGE2") ? p.getString("EDGE2") : "POS" });
		if (measurements.size() > 3)
			measurements.remove(3);
	}

	/** Every channel on, channel 1 scaled to the generator's signal and about two periods wide. */
	private void autoscale() {
		FunctionGeneratorStandIn fg = server.generator;
		for (ParameterMap c : channels)
			c.set("VISIBLE", true);
		channels[0].set("SCALE", Math.max(fg.vpp() / 6, 0.001));
		channels[0].set("OFFSET", fg.offset());
		timeScale = 2 / fg.frequency() / 10;
		delay = 0;
		running = true;
	}

	void tick() {
		synchronized (this) {
			if (!running)
				return;
		}
		sendData();
	}

	/** The samples of channel n (1 to 4) across the ten divisions around the delay. */
	synchronized double[] samples(int n) {
		double[] data = new double[POINTS];
		ParameterMap c = channels[n - 1];
		if (n != 1 || c.getString("COUPLING").equals("GND"))
			return data;
		FunctionGeneratorStandIn fg = server.generator;
		double shift = c.getString("COUPLING").equals("AC") ? fg.offset() : 0;
		double sign = c.getBoolean("INVERT") ? -1 : 1;
		for (int i = 0; i < POINTS; i++)
			data[i] = sign * (fg.output(delay - 5 * timeScale + i * 10 * timeScale / POINTS) - shift);
		return data;
	}

	private void sendData() {
		for (int n = 1; n <= 4; n++) {
			synchronized (this) {
				if (!channels[n - 1].getBoolean("VISIBLE"))
					continue;
			}
			StringBuilder sb = new StringBuilder();
			for (double v : samples(n))
				sb.append(sb.length() == 0 ? "" : ",").append((float)v);
			server.broadcast("CRO54624A", "DATA" + n, sb.toString());
		}
		sendMeasurements();
	}

	private void sendMeasurements() {
		List<String[]> list;
		synchronized (this) {
			list = new ArrayList<String[]>(measurements);
		}
		for (int i = 0; i < list.size(); i++) {
			String[] m = list.get(i);
			ParameterMap p = new ParameterMap();
			p.set("MEAS", m[0]);
			p.set("INDEX", (long)i);
			p.set("CH", m[1]);
			if (m[2] != null)
				p.set("CH2", m[2]);
			p.set("DATA", measurement(m[0], Integer.parseInt(m[1]), m[2] == null ? 2 : Integer.parseInt(m[2]),
					m[3].equals("POS"), m[4].equals("POS")));
			server.broadcast("CRO54624A", "MEAS", p.toString());
		}
	}

	/**
	 * The value of a measurement, or OPEN where the signal gives none. A two-channel one runs from
	 * an edge of the first channel to one of the second, each rising or not.
	 */
	double measurement(String name, int ch, int ch2, boolean rising1, boolean rising2) {
		double[] s = samples(ch);
		double dt;
		synchronized (this) {
			dt = 10 * timeScale / POINTS;
		}
		double max = s[0], min = s[0], sum = 0, squares = 0;
		int maxAt = 0, minAt = 0;
		for (int i = 0; i < s.length; i++) {
			if (s[i] > max) { max = s[i]; maxAt = i; }
			if (s[i] < min) { min = s[i]; minAt = i; }
			sum += s[i];
			squares += s[i] * s[i];
		}
		if (name.equals("VMAX") || name.equals("VTOP")) return max;
		if (name.equals("VMIN") || name.equals("VBAS")) return min;
		if (name.equals("VPP") || name.equals("VAMP")) return max - min;
		if (name.equals("VAV")) return sum / s.length;
		if (name.equals("VRMS")) return Math.sqrt(squares / s.length);
		if (name.equals("XMAX")) return maxAt * dt - 5 * timeScale + delay;
		if (name.equals("XMIN")) return minAt * dt - 5 * timeScale + delay;
		if (max - min < 1e-9) return MultimeterStandIn.OPEN;
		if (name.equals("OVER") || name.equals("PRES")) return 0;
		double mid = (max + min) / 2;
		List<Double> rising = crossings(s, mid, true), falling = crossings(s, mid, false);
		if (name.equals("RISE") || name.equals("FALL")) {
			List<Double> low = crossings(s, min + (max - min) / 10, name.equals("RISE"));
			List<Double> high = crossings(s, max - (max - min) / 10, name.equals("RISE"));
			if (low.isEmpty() || high.isEmpty()) return MultimeterStandIn.OPEN;
			return Math.abs(high.get(0) - low.get(0)) * dt;
		}
		if (name.equals("DEL") || name.equals("PHAS")) {
			List<Double> first = rising1 ? rising : falling, other = crossings(samples(ch2), mid, rising2);
			if (first.size() < 2 || other.isEmpty()) return MultimeterStandIn.OPEN;
			double del = (other.get(0) - first.get(0)) * dt;
			double period = (first.get(1) - first.get(0)) * dt;
			return name.equals("DEL") ? del : del / period * 360;
		}
		if (rising.size() < 2) return MultimeterStandIn.OPEN;
		double period = (rising.get(rising.size() - 1) - rising.get(0)) / (rising.size() - 1) * dt;
		if (name.equals("PER")) return period;
		if (name.equals("FREQ") || name.equals("COUN")) return 1 / period;
		double high = MultimeterStandIn.OPEN;
		for (double f : falling)
			if (f > rising.get(0)) { high = (f - rising.get(0)) * dt; break; }
		if (high == MultimeterStandIn.OPEN) return high;
		if (name.equals("PWID")) return high;
		if (name.equals("NWID")) return period - high;
		if (name.equals("DUTY")) return high / period * 100;
		return MultimeterStandIn.OPEN;
	}

	/** Where the samples cross the level, in fractional sample indices. */
	private static List<Double> crossings(double[] s, double level, boolean rising) {
		List<Double> list = new ArrayList<Double>();
		for (int i = 0; i + 1 < s.length; i++)
			if (rising ? s[i] < level && s[i + 1] >= level : s[i] > level && s[i + 1] <= level)
				list.add(i + (level - s[i]) / (s[i + 1] - s[i]));
		return list;
	}
}
