package com.evtatix.client;

import static org.junit.jupiter.api.Assertions.fail;

import com.evtatix.client.graphics.InstrumentCanvas;
import com.evtatix.client.main.EvtaTixDesktopPane;
import com.evtatix.client.main.MainFrame;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.client.session.EvtaTixSessionListener;
import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.client.util.PasswordDigest;
import com.evtatix.stub.LabServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Test helper: the stand-in lab server in-process on free ports, and clients logged in to it.
 */
public final class StandIn {
	private StandIn() { }

	public static LabServer start(long sessionMillis) throws Exception {
		LabServer server = new LabServer(0, 0, sessionMillis, new File("stubs"));
		server.start();
		return server;
	}

	public static String digest(String password) throws Exception {
		return PasswordDigest.digest(password.toCharArray());
	}

	/** A MainFrame, as Main builds it, logged in through its own session. */
	public static MainFrame login(LabServer server, String user, String password) throws Exception {
		final MainFrame frame = onEdt(new Callable<MainFrame>() {
			public MainFrame call() { return new MainFrame(); }
		});
		frame.getEvtaTixSession().connect("localhost", server.getPort(), user, digest(password));
		await(new Callable<Boolean>() {
			public Boolean call() { return frame.getEvtaTixSession().isOnline(); }
		});
		return frame;
	}

	public static EvtaTixDesktopPane desktop(MainFrame frame) {
		return (EvtaTixDesktopPane)frame.getContentPane().getComponent(0);
	}

	/** Records a session's statuses and rejected circuits. */
	public static class Recorder implements EvtaTixSessionListener {
		public final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		public final List<String> failures = new CopyOnWriteArrayList<String>();
		public void connectionStatusChanged(EvtaTixSession s, int status) { statuses.add(status); }
		public void online(EvtaTixSession s) { }
		public void offline(EvtaTixSession s, int reason) { }
		public void remoteUserOnline(EvtaTixSession s, EvtaTixUser u) { }
		public void remoteUserOffline(EvtaTixSession s, EvtaTixUser u, int reason) { }
		public void notificationMessage(EvtaTixSession s, String message) { }
		public void circuitChanged(EvtaTixSession s) { }
		public void circuitChangeFailed(EvtaTixSession s, String body) { failures.add(body); }
	}

	/** The first component of the type inside the container, depth first. */
	public static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container)child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Sends a mouse event of button 1 to the component. */
	public static void mouse(Component c, int id, int x, int y, int modifiers) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Clicks the instrument's part at (x, y) in canvas coordinates, shown at its canvas size. */
	public static void press(InstrumentCanvas instrument, int x, int y) throws Exception {
		gesture(instrument, new int[][] { { MouseEvent.MOUSE_PRESSED, x, y }, { MouseEvent.MOUSE_RELEASED, x, y } });
	}

	/** Drags the instrument's part from (x0, y0) to (x1, y1) in canvas coordinates. */
	public static void drag(InstrumentCanvas instrument, int x0, int y0, int x1, int y1) throws Exception {
		gesture(instrument, new int[][] { { MouseEvent.MOUSE_PRESSED, x0, y0 }, { MouseEvent.MOUSE_DRAGGED, x1, y1 },
				{ MouseEvent.MOUSE_RELEASED, x1, y1 } });
	}

	/** Sends the events, each an id and a point, to the instrument shown at its canvas size. */
	private static void gesture(final InstrumentCanvas instrument, final int[][] steps) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				instrument.setSize((int)instrument.getCanvasWidth(), (int)instrument.getCanvasHeight());
				for (int[] step : steps)
					mouse(instrument, step[0], step[1], step[2], InputEvent.BUTTON1_DOWN_MASK);
				return null;
			}
		});
	}

	/** Runs on the Swing thread and hands back the result. */
	public static <T> T onEdt(final Callable<T> task) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try { result.set(task.call()); } catch (Exception e) { error.set(e); }
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Waits up to ten seconds for the condition, checked on the Swing thread. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (onEdt(condition))
				return;
			Thread.sleep(50);
		}
		fail("Timed out waiting for the condition.");
	}
}
