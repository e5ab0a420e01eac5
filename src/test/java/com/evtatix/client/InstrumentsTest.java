/*
 * Drives the lab instruments through a logged-in client against a LabServer. It presses points on
 * the meter, generator and oscilloscope canvases, then waits until received messages or the
 * clients' private state, read by reflection, show the expected configuration or reading. A global
 * listener records every incoming message, and last finds the newest body for a given source and
 * header. The remaining tests check formatting, channel sizing, timebase rounding and toolbar
 * wiring on objects built directly, without the server.
 */
package com.evtatix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtatix.client.components.cro54624a.Channel;
import com.evtatix.client.components.cro54624a.OscilloscopeClient;
import com.evtatix.client.components.cro54624a.TimeScale;
import com.evtatix.client.components.cro54624a.Trigger;
import com.evtatix.client.components.cro54624a.toolbars.MeasureToolBar;
import com.evtatix.client.components.cro54624a.toolbars.PulseWidthTriggerToolbar;
import com.evtatix.client.components.dmm34401a.DigitalMultimeterClient;
import com.evtatix.client.components.dmm34401a.DisplayFormat;
import com.evtatix.client.components.dmm34401a.Function;
import com.evtatix.client.components.fg33120a.FunctionGenerator;
import com.evtatix.client.main.MainFrame;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.client.session.ServiceClientManager;
import com.evtatix.client.util.ParameterMap;
import com.evtatix.stub.LabServer;

import java.awt.Color;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InstrumentsTest {
	private LabServer server;
	private MainFrame alice;
	private ServiceClientManager clients;
	/** Every message alice's session receives: source, header, body. */
	private final List<String[]> received = new CopyOnWriteArrayList<String[]>();

	@BeforeEach
	void start() throws Exception {
		server = StandIn.start(60000);
		alice = StandIn.login(server, "alice", "lab-alice");
		clients = alice.getEvtaTixSession().getServiceClientManager();
		alice.getEvtaTixSession().setGlobalListener(new EvtaTixSession.EvtaTixGlobalListener() {
			public void processMessage(String source, String header, String body) {
				received.add(new String[] { source, header, body });
			}
		});
	}

	@AfterEach
	void stop() {
		alice.getEvtaTixSession().disconnect();
		server.stop();
	}

	/** The body of the newest message from the source with the header, or null. */
	private String last(String source, String header) {
		// Scans from the end so the newest match wins. The list only grows, so every index below a
		// size already read stays valid while messages keep arriving.
		for (int i = received.size() - 1; i >= 0; i--)
			if (received.get(i)[0].equals(source) && received.get(i)[1].equals(header))
				return received.get(i)[2];
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T)f.get(o);
	}

	/** The meter's display shows the newest reading formatted for the function. */
	private Callable<Boolean> meterShowsReading(final DigitalMultimeterClient dmm, final Function function) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The newest VALUE is formatted with the same DisplayFormat call and compared with
				// the meter's text, so the check fails while either one is still behind.
				String value = last("DMM34401A", "VALUE");
				return value != null && DisplayFormat.formatReading(new BigDecimal(Double.parseDouble(value)),
						function, null, 6, true).equals(dmm.getDisplayText());
			}
		};
	}

	@Test
	void meterFunctionComesBackAsConfigAndReadingsInItsUnit() throws Exception {
		final DigitalMultimeterClient dmm = (DigitalMultimeterClient)clients.getClient("DMM34401A");
		StandIn.press(dmm, 76, 285);   // power
		StandIn.press(dmm, 250, 256);  // AC V
		// The function change is confirmed from the server's CONFIG before the display is checked
		// in that function's unit.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				String config = last("DMM34401A", "CONFIG");
				return config != null && new ParameterMap(config).getString("FUNCTION").equals("VOLTAGE_AC");
			}
		});
		StandIn.await(meterShowsReading(dmm, Function.VOLTAGE_AC));
		assertTrue(dmm.getDisplayText().endsWith("VAC"));
		// 1 Vpp sine: 0.35355 V rms.
		assertEquals(0.35355, Double.parseDouble(last("DMM34401A", "VALUE")), 1e-4);
	}

	@Test
	void generatorFrequencyComesBackAndTheMeterFollows() throws Exception {
		final DigitalMultimeterClient dmm = (DigitalMultimeterClient)clients.getClient("DMM34401A");
		final FunctionGenerator fg = (FunctionGenerator)clients.getClient("FG33120A");
		StandIn.press(dmm, 76, 285);   // power
		StandIn.press(dmm, 416, 256);  // Freq
		StandIn.await(meterShowsReading(dmm, Function.FREQUENCY));
		// Before the generator is touched, the meter's frequency reading must be exactly 1000.
		assertEquals(1000, Double.parseDouble(last("DMM34401A", "VALUE")), 1e-9);
		StandIn.press(fg, 78, 285);    // power: the frequency editor
		String before = fg.getDisplayText();
		StandIn.press(fg, 719, 232);   // up arrow
		// A config ends this wait only if its text contains MSGS and its FREQ is no longer 1000,
		// so one sent before the arrow press cannot end it.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				String config = last("FG33120A", "CONFIG");
				return config != null && config.contains("MSGS") && new ParameterMap(config).getDouble("FREQ") != 1000;
			}
		});
		// The new frequency is read from the config rather than computed, so the test does not
		// depend on the size of the arrow's step.
		final double frequency = new ParameterMap(last("FG33120A", "CONFIG")).getDouble("FREQ");
		assertTrue(!before.equals(fg.getDisplayText()));
		// The meter passes only when its raw VALUE equals the generator's frequency exactly and
		// its display shows that same reading.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Double.parseDouble(last("DMM34401A", "VALUE")) == frequency
						&& meterShowsReading(dmm, Function.FREQUENCY).call();
			}
		});
	}

	@Test
	void testReadingsArePaddedByTheirOwnWidthWithAPointInAnyLocale() {
		// Both expected strings right-align the number in nine characters before the unit: "
		// 0.50" is five spaces and four characters, and "    12.34" is four spaces and five. Under
		// the German locale, whose decimal separator is a comma, a point is still expected. The
		// locale is restored in finally so later tests see the default.
		assertEquals("     0.50 OHM", DisplayFormat.formatTest(new BigDecimal("0.5"), Function.CONTINUITY_TEST));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("    12.34 VDC", DisplayFormat.formatTest(new BigDecimal("12.34"), Function.DIODE_TEST));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** The number of rising crossings of the trace's mean. */
	private static int cycles(Channel c) {
		// Each point is divided by the count before it is added, so the sum is the mean. With no
		// data points neither loop runs and the result is 0.
		double mean = 0;
		for (int i = 0; i < c.getDataPointCount(); i++)
			mean += c.getDataPoint(i) / c.getDataPointCount();
		int n = 0;
		// A count is made when a point below the mean is followed by one at or above it, so each
		// full sine cycle adds one.
		for (int i = 1; i < c.getDataPointCount(); i++)
			if (c.getDataPoint(i - 1) < mean && c.getDataPoint(i) >= mean)
				n++;
		return n;
	}

	@Test
	void scopeChannelComesBackAsConfigForEveryPanel() throws Exception {
		// A second user logs in so the channel change can be seen reaching another panel as well
		// as the one that made it.
		MainFrame bob = StandIn.login(server, "bob", "lab-bob");
		OscilloscopeClient scope = (OscilloscopeClient)clients.getClient("CRO54624A");
		final Channel[] mine = field(scope, "channels");
		final Channel[] bobs = field(bob.getEvtaTixSession().getServiceClientManager().getClient("CRO54624A"), "channels");
		StandIn.press(scope, 557, 531);  // power
		StandIn.press(scope, 790, 337);  // channel 2 on
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return bobs[1].isVisible() && mine[1].isVisible() && (Integer)field(scope, "outstandingMessages") == 0;
			}
		});
		// Only the second user's session is ended here; the first user's is ended in stop.
		bob.getEvtaTixSession().disconnect();
	}

	@Test
	void runningScopeTraceFollowsTheGenerator() throws Exception {
		final OscilloscopeClient scope = (OscilloscopeClient)clients.getClient("CRO54624A");
		FunctionGenerator fg = (FunctionGenerator)clients.getClient("FG33120A");
		final Channel ch1 = field(scope, "channel1");
		StandIn.press(scope, 557, 531);  // power: one acquisition
		StandIn.await(new Callable<Boolean>() {
			// The trace must be valid, 500 points long and the scope stopped before it is counted.
			public Boolean call() { return ch1.isDataValid() && ch1.getDataPointCount() == 500 && !scope.isRunning(); }
		});
		// 1 kHz over ten 500 us divisions: five cycles.
		final int slow = cycles(ch1);
		assertEquals(5, slow);
		StandIn.press(scope, 954, 56);   // run
		StandIn.press(fg, 78, 285);      // power
		// Each left press moves the edited digit one decade. Going from 1 mHz through 10 mHz, 100
		// mHz, 1 Hz, 10 Hz and 100 Hz to 1 kHz takes six presses.
		for (int i = 0; i < 6; i++)
			StandIn.press(fg, 721, 359); // left, from the 1 mHz digit to the 1 kHz one
		StandIn.press(fg, 719, 232);     // up: 2 kHz
		// Doubling the frequency over the same timebase doubles the crossings, from 5 to 10. The
		// scope must still be running, so the count comes from a fresh acquisition.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return scope.isRunning() && cycles(ch1) == 2 * slow; }
		});
	}

	@Test
	void measurementComesBackForItsSlot() throws Exception {
		final OscilloscopeClient scope = (OscilloscopeClient)clients.getClient("CRO54624A");
		StandIn.press(scope, 557, 531);  // power
		StandIn.press(scope, 749, 148);  // quick measure
		StandIn.press(scope, 289, 473);  // third soft key: measure (amplitude of channel 1)
		// field is applied twice to reach the toolbar's measurementStrings array. The array
		// reference is taken once, so the wait sees writes into it.
		final String[] slots = field(field(scope, "measureToolBar"), "measurementStrings");
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return slots[0] != null; }
		});
		ParameterMap meas = new ParameterMap(last("CRO54624A", "MEAS"));
		assertEquals("VAMP", meas.getString("MEAS"));
		assertEquals(0, meas.getInteger("INDEX"));
		// 1.0 matches the 1 Vpp sine, within 0.01.
		assertEquals(1.0, meas.getDouble("DATA"), 0.01);
		assertTrue(slots[0].contains("(1)"));
	}

	@Test
	void delayMeasurementRunsBetweenTheEdgesPickedInSettings() throws Exception {
		final OscilloscopeClient scope = (OscilloscopeClient)clients.getClient("CRO54624A");
		final MeasureToolBar toolbar = field(scope, "measureToolBar");
		StandIn.press(scope, 557, 531);  // power
		StandIn.press(scope, 749, 148);  // quick measure
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				// Four knob turns step the measurement choice from amplitude to delay. They run on
				// the Swing thread because they change the toolbar directly.
				for (int i = 0; i < 4; i++)
					toolbar.knobTurned(true);  // amplitude to delay
				return null;
			}
		});
		StandIn.press(scope, 438, 473);  // fifth soft key: settings
		for (int i = 0; i < 3; i++)
			StandIn.press(scope, 289, 473);  // second source: 3, 4, then 1
		StandIn.press(scope, 364, 473);  // second edge falling
		StandIn.press(scope, 438, 473);  // measure
		// The 1 kHz sine has a 1 ms period, so half is 0.0005 s, allowed within 0.00002 s.
		// Math.abs accepts the delay reported with either sign.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				String meas = last("CRO54624A", "MEAS");
				return meas != null && meas.contains("DEL");
			}
		});
		// From a rising to a falling crossing of the 1 kHz sine: half a period.
		assertEquals(0.0005, Math.abs(new ParameterMap(last("CRO54624A", "MEAS")).getDouble("DATA")), 0.00002);
	}

	@Test
	void clearedChannelTakesANewSizeAndTheTimebaseRoundsUpToAScale() {
		Channel channel = new Channel(new OscilloscopeClient(), 1, Color.YELLOW);
		// Clearing the data first lets setDataPointCount take the new size of 500, which is then
		// read back.
		channel.setData(null);
		channel.setDataPointCount(500);
		assertEquals(500, channel.getDataPointCount());
		TimeScale scale = new TimeScale();
		// 10 ns is kept as it is, while 7 ns rounds up to the next scale, 10 ns.
		scale.setSecondsPerDivision(0.00000001);
		assertEquals(0.00000001, scale.getSecondsPerDivision());
		scale.setSecondsPerDivision(0.000000007);
		assertEquals(0.00000001, scale.getSecondsPerDivision());
	}

	@Test
	void pulseWidthTimeTurnedWithTheKnobReachesTheScope() throws Exception {
		OscilloscopeClient scope = (OscilloscopeClient)clients.getClient("CRO54624A");
		final PulseWidthTriggerToolbar toolbar = ((Trigger)field(scope, "trigger")).getPulseWidthTriggerToolBar();
		StandIn.press(scope, 557, 531);  // power
		StandIn.press(scope, 950, 200);  // pulse width: the less-than time is edited
		// After the drag the toolbar must read 1.1 at once, before the scope's CONFIG carries the
		// same value back.
		StandIn.drag(scope, 632, 162, 639, 166);  // the soft knob, one division clockwise
		assertEquals(1.1, toolbar.getLessThanTimeValue(), 1e-9);
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				String config = last("CRO54624A", "CONFIG");
				return config != null && Math.abs(new ParameterMap(config).getDouble("TRIGLESSTHAN") - 1.1) < 1e-9;
			}
		});
		// Running the scope sends a new CONFIG. The final check shows the edited time was not
		// reset by it.
		StandIn.press(scope, 954, 56);   // run
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return new ParameterMap(last("CRO54624A", "CONFIG")).getBoolean("RUNNING"); }
		});
		assertEquals(1.1, toolbar.getLessThanTimeValue(), 1e-9);
	}

	@Test
	void pulseWidthToolbarHasTheChannels() throws Exception {
		// Built with no session, to check that both trigger toolbars got a channel array through
		// the Trigger constructor.
		OscilloscopeClient scope = new OscilloscopeClient();
		Channel[] channels = { new Channel(scope, 1, Color.YELLOW), new Channel(scope, 2, Color.GREEN) };
		Trigger trigger = new Trigger(scope, channels);
		assertNotNull(field(trigger.getPulseWidthTriggerToolBar(), "channels"));
		assertNotNull(field(trigger.getEdgeTriggerToolBar(), "channels"));
	}
}
