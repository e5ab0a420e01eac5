/*
 * STAND-IN for the remote laboratory's server, which these machines lack. It lets the client's
 * own code run every job: accounts, users, chat, session time, circuits, and (through the other
 * classes in this folder) the camera and the three instruments. It is not the lab's server.
 *
 * Usage: LabServer [port [cameraPort [sessionSeconds]]]   (defaults: Main's port, 4501, 3600)
 */
package com.evtatix.stub;

import com.evtatix.client.Main;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.SavedCircuit;
import com.evtatix.client.util.ParameterMap;
import com.evtatix.client.util.PasswordDigest;
import com.evtatix.client.util.URLEncoding;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class LabServer {
	/** A logged-in user and the connection to its client. */
	class User {
		final int id;
		final String userName;
		final String displayName;
		final Socket socket;
		private final OutputStream out;
		String offlineReason = "LOGOUT";

		User(int id, String userName, String displayName, Socket socket) throws IOException {
			this.id = id;
			this.userName = userName;
			this.displayName = displayName;
			this.socket = socket;
			this.out = new BufferedOutputStream(socket.getOutputStream());
		}

		/** Sends one message as its own zlib stream; a failed send closes the connection. */
		synchronized void send(String source, String header, String body) {
			byte[] text = (URLEncoding.encode(source) + ' ' + URLEncoding.encode(header) + ' ' + body)
					.getBytes(StandardCharsets.UTF_8);
			Deflater deflater = new Deflater();
			deflater.setInput(text);
			deflater.finish();
			byte[] buff = new byte[8192];
			try {
				while (!deflater.finished())
					out.write(buff, 0, deflater.deflate(buff));
				out.flush();
			} catch (IOException e) {
				close();
			} finally {
				deflater.end();
			}
		}

		void close() {
			try { socket.close(); } catch (IOException e) { }
		}
	}

	private final long sessionMillis;
	private final ServerSocket serverSocket;
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private final String inventoryXml;
	private final Inventory inventory;
	private final List<User> users = new ArrayList<User>();
	private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
	private String circuitXml;
	private int nextId = 1;

	final FunctionGeneratorStandIn generator = new FunctionGeneratorStandIn(this);
	final MultimeterStandIn multimeter = new MultimeterStandIn(this);
	final OscilloscopeStandIn oscilloscope = new OscilloscopeStandIn(this);
	final CameraStandIn camera;

	/**
	 * @param port the port to listen on, 0 for any free one.
	 * @param cameraPort the camera's HTTPS port, 0 for any free one.
	 * @param sessionMillis the booked session length each user gets at login.
	 * @param dataDir the folder holding accounts.txt, inventory.xml and camera.p12.
	 */
	public LabServer(int port, int cameraPort, long sessionMillis, File dataDir) throws Exception {
		this.sessionMillis = sessionMillis;
		for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath())) {
			String[] f = line.split("\t");
			if (f.length == 3 && !line.startsWith("#"))
				accounts.put(f[0], f);
		}
		inventoryXml = new String(Files.readAllBytes(new File(dataDir, "inventory.xml").toPath()),
				StandardCharsets.UTF_8).trim();
		XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(inventoryXml));
		xml.nextTag();
		inventory = Inventory.read(xml);
		circuitXml = "<circuit uuid=\"" + UUID.randomUUID() + "\"><components/><leads/></circuit>";
		camera = new CameraStandIn(this, cameraPort, new File(dataDir, "camera.p12"));
		serverSocket = new ServerSocket(port);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Accepts clients on a background thread and starts the timed jobs. */
	public void start() {
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket s = serverSocket.accept();
						Thread t = new Thread(new Runnable() {
							public void run() { serve(s); }
						}, "StandIn-Client");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) { }
				}
			}
		}, "StandIn-Accept");
		acceptor.setDaemon(true);
		acceptor.start();
		camera.start();
		timer.scheduleAtFixedRate(new Runnable() {
			public void run() { broadcast("EVTATIX", "PING", "PING"); }
		}, 30, 30, TimeUnit.SECONDS);
		timer.scheduleAtFixedRate(new Runnable() {
			public void run() { multimeter.tick(); }
		}, 1000, 1000, TimeUnit.MILLISECONDS);
		timer.scheduleAtFixedRate(new Runnable() {
			public void run() { oscilloscope.tick(); }
		}, 500, 500, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		timer.shutdownNow();
		camera.stop();
		try { serverSocket.close(); } catch (IOException e) { }
		for (User u : usersNow())
			u.close();
	}

	synchronized List<User> usersNow() {
		return new ArrayList<User>(users);
	}

	void broadcast(String source, String header, String body) {
		for (User u : usersNow())
			u.send(source, header, body);
	}

	void broadcastExcept(User except, String source, String header, String body) {
		for (User u : usersNow())
			if (u != except)
				u.send(source, header, body);
	}

	/** The config's text, with MSGS telling the sender, if any, that one of its messages is answered. */
	static String answering(ParameterMap config, User sender) {
		if (sender != null) {
			ParameterMap msgs = new ParameterMap();
			msgs.set(Integer.toString(sender.id), 1L);
			config.set("MSGS", msgs.toString());
		}
		return config.toString();
	}

	/** A line for every user's notification pane. */
	void status(User who, String text) {
		broadcast("EVTATIX", "STATUS", who.displayName + " " + text);
	}

	private void serve(Socket socket) {
		User user = null;
		try {
			Reader reader = new Reader(socket.getInputStream());
			User greeter = new User(0, "", "", socket);
			greeter.send("EVTATIX", "WELCOME", "EvtaTix stand-in lab server");
			String[] login = reader.read();
			String[] cred = login[2].split(" ");
			String[] account = login[1].equals("LOGIN") && cred.length == 2 ? accounts.get(cred[0]) : null;
			if (account == null || !PasswordDigest.digest(account[1].toCharArray()).equals(cred[1])) {
				greeter.send("EVTATIX", "LOGIN_FAILED", "AUTHENTICATION_INCORRECT");
				greeter.close();
				return;
			}
			synchronized (this) {
				user = new User(nextId++, account[0], account[2], socket);
				ParameterMap success = new ParameterMap();
				success.set("ID", (long)user.id);
				success.set("DISPLAYNAME", user.displayName);
				success.set("USERNAME", user.userName);
				success.set("REMAINING", sessionMillis);
				user.send("EVTATIX", "LOGIN_SUCCESS", success.toString());
				users.add(user);
				user.send("EVTATIX", "CONFIG", config());
				broadcastExcept(user, "EVTATIX", "USER_ONLINE", user.id + " "
						+ URLEncoding.encode(user.displayName) + " " + URLEncoding.encode(user.userName));
				user.send("DMM34401A", "CONFIG", multimeter.config());
				user.send("FG33120A", "CONFIG", generator.config(null));
				user.send("CRO54624A", "CONFIG", oscilloscope.config(null));
				user.send("CAMERA", "STEPS", camera.steps());
			}
			final User kicked = user;
			timer.schedule(new Runnable() {
				public void run() {
					kicked.offlineReason = "SESSION_OVER";
					kicked.send("EVTATIX", "KICKED", "SESSION_OVER");
					kicked.close();
				}
			}, sessionMillis, TimeUnit.MILLISECONDS);
			while (true) {
				String[] msg = reader.read();
				try {
					handle(user, msg[0], msg[1], msg[2]);
				} catch (RuntimeException e) {
					// A malformed request changes nothing.
				}
			}
		} catch (Exception e) {
			// The client has gone, or sent what no lab server would take.
		} finally {
			try { socket.close(); } catch (IOException e) { }
			if (user != null) {
				synchronized (this) {
					users.remove(user);
				}
				broadcast("EVTATIX", "USER_OFFLINE", user.id + " " + user.offlineReason);
			}
		}
	}

	private void handle(User user, String target, String header, String body) {
		if (target.equals("CHAT") && header.equals("TEXT")) {
			ParameterMap chat = new ParameterMap();
			chat.set("ID", (long)user.id);
			chat.set("TEXT", body);
			broadcastExcept(user, "CHAT", "TEXT", chat.toString());
		} else if (target.equals("EVTATIX") && header.equals("CIRCUIT")) {
			circuit(user, body);
		} else if (target.equals("CAMERA")) {
			camera.handle(user, header, body);
		} else if (target.equals("FG33120A")) {
			generator.handle(user, header, body);
		} else if (target.equals("DMM34401A")) {
			multimeter.handle(user, header, body);
		} else if (target.equals("CRO54624A")) {
			oscilloscope.handle(user, header, body);
		}
		// PONG and anything else need no answer.
	}

	/** Takes a circuit that parses and matches the inventory (SavedCircuit.read checks both) as the current one. */
	private void circuit(User user, String body) {
		try {
			XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(body));
			xml.nextTag();
			SavedCircuit circuit = SavedCircuit.read(xml, inventory);
			StringWriter text = new StringWriter();
			XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
			circuit.write(out);
			out.close();
			synchronized (this) {
				circuitXml = text.toString();
			}
			broadcast("EVTATIX", "CIRCUIT", text.toString());
			status(user, "changed the circuit.");
		} catch (Exception e) {
			user.send("EVTATIX", "CIRCUIT_ERROR", "The circuit could not be taken: " + e.getMessage());
		}
	}

	/** The CONFIG document: users, camera, inventory and circuit, in that order. */
	private synchronized String config() throws Exception {
		StringWriter text = new StringWriter();
		XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
		xml.writeStartElement("config");
		xml.writeStartElement("users");
		for (User u : users) {
			xml.writeEmptyElement("user");
			xml.writeAttribute("id", Integer.toString(u.id));
			xml.writeAttribute("name", u.displayName);
			xml.writeAttribute("username", u.userName);
		}
		xml.writeEndElement();
		camera.writeConfig(xml);
		xml.flush();
		text.write(inventoryXml);
		text.write(circuitXml);
		text.write("</config>");
		return text.toString();
	}

	/** Reads messages, each its own zlib stream, as target, header and body. */
	private static class Reader {
		private final InputStream in;
		private final Inflater inflater = new Inflater();
		private final byte[] input = new byte[8192];
		private int inputLen;

		Reader(InputStream in) {
			this.in = new BufferedInputStream(in);
		}

		String[] read() throws IOException {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] output = new byte[8192];
			try {
				while (!inflater.finished()) {
					if (inflater.needsInput()) {
						inputLen = in.read(input);
						if (inputLen < 0)
							throw new EOFException();
						inflater.setInput(input, 0, inputLen);
					}
					text.write(output, 0, inflater.inflate(output));
				}
			} catch (DataFormatException e) {
				throw new IOException(e);
			}
			int remaining = inflater.getRemaining();
			inflater.reset();
			if (remaining > 0)
				inflater.setInput(input, inputLen - remaining, remaining);
			String[] parts = text.toString("UTF-8").split(" ", 3);
			if (parts.length < 2)
				throw new IOException("Invalid message");
			return new String[] { URLEncoding.decode(parts[0]), URLEncoding.decode(parts[1]),
					parts.length > 2 ? parts[2].trim() : "" };
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Main.DEFAULT_PORT;
		int cameraPort = args.length > 1 ? Integer.parseInt(args[1]) : 4501;
		long seconds = args.length > 2 ? Long.parseLong(args[2]) : 3600;
		LabServer server = new LabServer(port, cameraPort, seconds * 1000, new File("stubs"));
		server.start();
		System.out.println("Stand-in lab server on port " + server.getPort() + ", camera on "
				+ server.camera.getPort());
		Thread.currentThread().join();
	}
}
