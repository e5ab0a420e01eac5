/*
 * Tests the session against a LabServer started fresh for each test. It covers login details and a
 * rejected password, chat between two users, a user leaving, a connect cancelled before its thread
 * runs, a kick right after configuration, and threads left behind after a disconnect. Conditions
 * are polled through StandIn.await, and the chat log is read from each desktop's text pane.
 */
package com.evtatix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtatix.client.graphics.InstrumentCanvas;
import com.evtatix.client.main.EvtaTixDesktopPane;
import com.evtatix.client.main.MainFrame;
import com.evtatix.client.main.StatusBar;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.client.session.EvtaTixSessionListener;
import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.stub.LabServer;

import java.awt.image.BufferedImage;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SessionTest {
	private LabServer server;

	@BeforeEach
	void start() throws Exception {
		server = StandIn.start(60000);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void logsInAndRejectsWrongPassword() throws Exception {
		MainFrame frame = StandIn.login(server, "alice", "lab-alice");
		final EvtaTixSession session = frame.getEvtaTixSession();
		assertEquals("Alice Archer", session.getLocalUser().getDisplayName());
		assertEquals("alice", session.getLocalUser().getUserName());
		assertEquals(12, session.getInventory().size());
		assertTrue(session.getEndTime() > System.currentTimeMillis() + 50000);
		assertTrue(chatLog(StandIn.desktop(frame)).contains("signed in as \"Alice Archer\""));
		StatusBar bar = StandIn.onEdt(new Callable<StatusBar>() {
			public StatusBar call() { return new StatusBar(session); }
		});
		// A StatusBar built for an online session must have started its timer, which is read by
		// reflection through InstrumentsTest.field.
		assertTrue(((Timer)InstrumentsTest.field(bar, "timer")).isRunning());

		// A separate session tries a wrong password digest. The recorder collects its status
		// codes, and once the authentication failure arrives the session must not be online.
		final StandIn.Recorder recorder = new StandIn.Recorder();
		EvtaTixSession wrong = new EvtaTixSession();
		wrong.addEvtaTixSessionListener(recorder);
		wrong.connect("localhost", server.getPort(), "alice", StandIn.digest("not-her-password"));
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return recorder.statuses.contains(EvtaTixSessionListener.STATUS_AUTHENTICATION_FAILED); }
		});
		assertFalse(wrong.isOnline());
		session.disconnect();
	}

	@Test
	void chatReachesTheOtherUser() throws Exception {
		final MainFrame alice = StandIn.login(server, "alice", "lab-alice");
		final MainFrame bob = StandIn.login(server, "bob", "lab-bob");
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				JTextField box = StandIn.find(StandIn.desktop(alice).getChatPane(), JTextField.class);
				box.setText("hello bob :)");
				// postActionEvent fires the field's action listeners as Enter would, which sends
				// the text.
				box.postActionEvent();
				return null;
			}
		});
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return chatLog(StandIn.desktop(bob)).contains("Alice Archer> hello bob :)"); }
		});
		// Once the receiver has the line, the sender's own log must hold it too.
		assertTrue(chatLog(StandIn.desktop(alice)).contains("Alice Archer> hello bob :)"));
		alice.getEvtaTixSession().disconnect();
		bob.getEvtaTixSession().disconnect();
	}

	@Test
	void otherUserGoingOfflineLeavesTheList() throws Exception {
		final MainFrame alice = StandIn.login(server, "alice", "lab-alice");
		final MainFrame bob = StandIn.login(server, "bob", "lab-bob");
		// Both users must be in the first user's list before the join line is checked.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return alice.getEvtaTixSession().getAllUsers().length == 2; }
		});
		assertTrue(chatLog(StandIn.desktop(alice)).contains("Bob Baker has joined the session."));
		final EvtaTixUser bobUser = bob.getEvtaTixSession().getLocalUser();
		bob.getEvtaTixSession().disconnect();
		// getUser returns null once the departed user's ID is gone, after which the list holds
		// only one user.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return alice.getEvtaTixSession().getUser(bobUser.getID()) == null; }
		});
		assertTrue(chatLog(StandIn.desktop(alice)).contains("Bob Baker has left the session."));
		assertEquals(1, alice.getEvtaTixSession().getAllUsers().length);
		alice.getEvtaTixSession().disconnect();
	}

	@Test
	void cancelBeforeTheThreadRunsLeavesTheSessionReadyToConnect() throws Exception {
		final StandIn.Recorder recorder = new StandIn.Recorder();
		final EvtaTixSession session = new EvtaTixSession();
		session.addEvtaTixSessionListener(recorder);
		// Both calls run while the test holds the session's monitor, so a connection thread that
		// synchronizes on the session cannot act between them.
		synchronized (session) {
			session.connect("localhost", server.getPort(), "alice", StandIn.digest("lab-alice"));
			session.disconnect();
		}
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return recorder.statuses.contains(EvtaTixSessionListener.STATUS_CONNECTION_CANCELED); }
		});
		// The same session connects again after the cancel and must come online, showing the
		// cancel left it able to connect.
		session.connect("localhost", server.getPort(), "alice", StandIn.digest("lab-alice"));
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return session.isOnline(); }
		});
		session.disconnect();
	}

	@Test
	void kickRightAfterConfigLeavesTheSessionOffline() throws Exception {
		LabServer kicking = StandIn.start(0);
		final EvtaTixSession session = new EvtaTixSession();
		final String digest = StandIn.digest("lab-alice");
		// The Swing thread is held until the connection thread has ended, so the online handler
		// runs after the kick has reset the session.
		StandIn.onEdt(new Callable<Void>() {
			public Void call() throws Exception {
				session.connect("localhost", kicking.getPort(), "alice", digest);
				// Reads the private started flag under the session's lock every 20 ms until it is
				// false, keeping the Swing thread blocked the whole time.
				while (true) {
					synchronized (session) {
						if (!(Boolean)InstrumentsTest.field(session, "started"))
							return null;
					}
					Thread.sleep(20);
				}
			}
		});
		// This empty task runs only after the events queued ahead of it, so the online handler has
		// already run when isOnline is checked.
		StandIn.onEdt(new Callable<Void>() {
			public Void call() { return null; }
		});
		assertFalse(session.isOnline());
		kicking.stop();
	}

	@Test
	void aClosedSessionAndItsInstrumentsLeaveNoThreadThatHoldsTheProgramOpen() throws Exception {
		// The threads alive before login are recorded, so only threads started afterwards are
		// judged.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		MainFrame frame = StandIn.login(server, "alice", "lab-alice");
		final InstrumentCanvas dmm = (InstrumentCanvas)frame.getEvtaTixSession().getServiceClientManager().getClient("DMM34401A");
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				// A second size schedules the background's rebuild.
				for (int size : new int[] { 100, 200 }) {
					// Each size is painted into an off-screen image, so no window has to be shown.
					dmm.setSize(size, size);
					dmm.paint(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB).getGraphics());
				}
				return null;
			}
		});
		frame.getEvtaTixSession().disconnect();
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				// Passes once no new, live, non-daemon thread named with the pool- prefix remains.
				// That prefix comes from the default thread factory in Executors, and non-daemon
				// threads keep the JVM running.
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (!before.contains(t) && t.isAlive() && !t.isDaemon() && t.getName().startsWith("pool-"))
						return false;
				return true;
			}
		});
	}

	/**
	 * Returns the whole text of the desktop's chat pane, which the tests search for lines.
	 */
	static String chatLog(EvtaTixDesktopPane desktop) {
		return StandIn.find(desktop.getChatPane(), JTextPane.class).getText();
	}
}
