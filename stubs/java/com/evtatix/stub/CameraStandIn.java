/*
 * STAND-IN for the lab's network camera, which these machines lack. It keeps the camera's pan,
 * tilt, zoom and step sizes as the clients move it, and serves each frame over HTTPS (a
 * self-signed certificate for localhost in camera.p12) as a JPEG drawn from that position.
 */
package com.evtatix.stub;

import com.evtatix.client.util.Base64;
import com.evtatix.client.util.ParameterMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

class CameraStandIn {
	static final String PASSWORD = "camera";
	static final String IMAGE_FILE = "/camera.jpg";
	private static final String[] PRESETS = { "Home", "Circuit Board", "Instruments" };
	private static final int[][] PRESET_POSITIONS = { { 0, 0, 0 }, { 40, -30, 60 }, { -80, 10, 20 } };

	private final LabServer server;
	private final HttpsServer https;
	private int pan = 0, tilt = 0, zoom = 0;
	private int panTiltStep = 1, zoomStep = 5;

	CameraStandIn(LabServer server, int port, File keyStore) throws Exception {
		this.server = server;
		char[] pass = "evtatix".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext(IMAGE_FILE, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				frame(ex);
			}
		});
	}

	void start() {
		https.start();
	}

	void stop() {
		https.stop(0);
	}

	int getPort() {
		return https.getAddress().getPort();
	}

	/** The camera element of the CONFIG document. */
	void writeConfig(XMLStreamWriter xml) throws XMLStreamException {
		xml.writeStartElement("camera");
		xml.writeAttribute("hostname", "localhost:" + getPort());
		xml.writeAttribute("password", PASSWORD);
		xml.writeAttribute("imagefile", IMAGE_FILE);
		for (String p : PRESETS) {
			xml.writeStartElement("preset");
			xml.writeCharacters(p);
			xml.writeEndElement();
		}
		xml.writeEndElement();
	}

	synchronized String steps() {
		return "P=" + panTiltStep + " Z=" + zoomStep;
	}

	void handle(LabServer.User user, String header, String body) {
		synchronized (this) {
			if (header.equals("STEPS")) {
				ParameterMap p = new ParameterMap(body);
				panTiltStep = p.getInteger("P");
				zoomStep = p.getInteger("Z");
			} else if (header.equals("PRESET")) {
				int[] position = PRESET_POSITIONS[Integer.parseInt(body)];
				pan = position[0];
				tilt = position[1];
				zoom = position[2];
			} else if (header.equals("ADJUST")) {
				if (body.startsWith("MOVE_")) {
					String heading = body.substring(5);
					tilt += heading.contains("N") ? panTiltStep : heading.contains("S") ? -panTiltStep : 0;
					pan += heading.contains("E") ? panTiltStep : heading.contains("W") ? -panTiltStep : 0;
				} else
					zoom = Math.max(0, zoom + (body.equals("ZOOM_IN") ? zoomStep : -zoomStep));
			}
		}
		if (header.equals("STEPS"))
			server.broadcastExcept(user, "CAMERA", "STEPS", steps());
	}

	/** One JPEG: a grid moved by the pan and tilt and scaled by the zoom, with the position on it. */
	private void frame(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (!("Basic " + Base64.encode(("username:" + PASSWORD).getBytes())).equals(auth)) {
			ex.sendResponseHeaders(401, -1);
			ex.close();
			return;
		}
		int p, t, z;
		synchronized (this) {
			p = pan;
			t = tilt;
			z = zoom;
		}
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(30, 60, 30));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.LIGHT_GRAY);
		double scale = 1 + z / 50.0;
		int spacing = (int)Math.round(40 * scale);
		int dx = Math.floorMod((int)Math.round(-p * scale), spacing);
		int dy = Math.floorMod((int)Math.round(t * scale), spacing);
		for (int x = dx; x < 320; x += spacing)
			g.drawLine(x, 0, x, 240);
		for (int y = dy; y < 240; y += spacing)
			g.drawLine(0, y, 320, y);
		g.setColor(Color.WHITE);
		g.drawString("pan " + p + "  tilt " + t + "  zoom " + z, 10, 230);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", jpeg);
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		ex.sendResponseHeaders(200, jpeg.size());
		try (OutputStream out = ex.getResponseBody()) {
			jpeg.writeTo(out);
		}
	}
}
