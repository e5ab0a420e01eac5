package com.evtatix.client;

import static org.junit.jupiter.api.Assertions.fail;

import com.evtatix.client.main.EvtaTixDesktopPane;
import com.evtatix.client.main.MainFrame;
import com.evtatix.client.util.PasswordDigest;
import com.evtatix.stub.LabServer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.concurrent.Callable;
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
