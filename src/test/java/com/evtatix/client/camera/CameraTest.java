package com.evtatix.client.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtatix.client.StandIn;
import com.evtatix.client.main.EvtaTixDesktopPane;
import com.evtatix.client.main.MainFrame;
import com.evtatix.stub.LabServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.swing.JButton;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CameraTest {
	private LabServer server;
	private MainFrame alice;

	@BeforeEach
	void start() throws Exception {
		// Each test gets its own server with a 60000 ms session and a fresh login.
		server = StandIn.start(60000);
		alice = StandIn.login(server, "alice", "lab-alice");
	}

	@AfterEach
	void stop() {
		alice.getEvtaTixSession().disconnect();
		server.stop();
	}

	/** The colour the camera view paints at (5, 5); called on the Swing thread. */
	private static Color viewColour(CameraViewPane view) {
		// The view is sized to the image so its paint covers it. The pixel at (5, 5) is returned.
		// Called from inside await, it runs on the Swing thread.
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		view.setSize(320, 240);
		Graphics g = img.getGraphics();
		view.paint(g);
		g.dispose();
		return new Color(img.getRGB(5, 5));
	}

	@Test
	void cameraWindowShowsFramesAndAWrongPasswordsError() throws Exception {
		final EvtaTixDesktopPane desktop = StandIn.desktop(alice);
		final CameraWindow window = desktop.getCameraFrame();
		final CameraViewPane view = StandIn.find(window.getContentPane(), CameraViewPane.class);
		StandIn.onEdt(new Callable<Void>() {
			public Void call() { desktop.setCameraVisible(true); return null; }
		});
		// The stand-in's frame is a dark green field.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				Color c = viewColour(view);
				return c.getGreen() > c.getRed() && c.getGreen() > c.getBlue() && c.getGreen() < 100;
			}
		});
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				desktop.setCameraVisible(false);
				// Copies the session's camera settings with only the password changed to "wrong".
				// The view is hidden before the change and shown after it, and the wait then
				// expects pure red.
				CameraSettings s = alice.getEvtaTixSession().getCameraSettings();
				window.setCameraSettings(new CameraSettings(s.getPresetNames().toArray(new String[0]),
						s.getHostName(), "wrong", s.getImageFile()));
				desktop.setCameraVisible(true);
				return null;
			}
		});
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return viewColour(view).equals(Color.RED); }
		});
	}

	/** A camera on localhost that answers every request with text, not a JPEG. */
	private static HttpsServer textCamera() throws Exception {
		char[] pass = "evtatix".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File("stubs/camera.p12"), pass), pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] text = "no picture here".getBytes();
				ex.sendResponseHeaders(200, text.length);
				ex.getResponseBody().write(text);
				ex.close();
			}
		});
		https.start();
		return https;
	}

	@Test
	void anImageThatCannotBeReadIsShownAsAnError() throws Exception {
		final HttpsServer camera = textCamera();
		final EvtaTixDesktopPane desktop = StandIn.desktop(alice);
		final CameraWindow window = desktop.getCameraFrame();
		final CameraViewPane view = StandIn.find(window.getContentPane(), CameraViewPane.class);
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				// Host, password and path point at the text server, which answers any path with
				// status 200 and a text body without checking credentials. A red view therefore
				// comes from the body not being readable as an image.
				window.setCameraSettings(new CameraSettings(new String[0], "localhost:" + camera.getAddress().getPort(),
						"camera", "/camera.jpg"));
				desktop.setCameraVisible(true);
				return null;
			}
		});
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return viewColour(view).equals(Color.RED); }
		});
		camera.stop(0);
	}

	@Test
	void stepSizesReachTheOtherUsersCamera() throws Exception {
		MainFrame bob = StandIn.login(server, "bob", "lab-bob");
		final CameraClient bobs = bob.getEvtaTixSession().getServiceClientManager().getCameraClient();
		final CameraClient mine = alice.getEvtaTixSession().getServiceClientManager().getCameraClient();
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				// The first spinner found sets the pan-tilt angle to 40. The component at index 3
				// of the same parent sets the zoom step to 20. The default button confirms the
				// dialog.
				StepSizesDialog d = new StepSizesDialog(alice, mine);
				JSpinner[] spinners = { StandIn.find(d.getContentPane(), JSpinner.class), null };
				spinners[0].setValue(40);
				spinners[1] = (JSpinner)spinners[0].getParent().getComponent(3);
				spinners[1].setValue(20);
				d.getRootPane().getDefaultButton().doClick();
				return null;
			}
		});
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return bobs.getPanTiltAngle() == 40 && bobs.getZoomStep() == 20; }
		});
		assertEquals(40, mine.getPanTiltAngle());
		bob.getEvtaTixSession().disconnect();
	}
}
