/*
 * Carries text messages over a TCP socket, with each message sent as its own complete deflate
 * stream. send URL-encodes the target and header, joins them with the body, and hands the text to
 * one worker thread that compresses and writes it. receive inflates socket bytes until one stream
 * ends, then splits the text into source, header and body. connect must run before either one, and
 * any failure closes the socket.
 */
package com.evtatix.client.session;

import com.evtatix.client.monitor.BandwidthMonitor;
import com.evtatix.client.monitor.BandwidthMonitorInputStream;
import com.evtatix.client.util.URLEncoding;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

class EvtaTixConnection {
	
	static class Message {
		String source;
		String header;
		String body;

		public String toString() {
			return source + ' ' + header + ' ' + body;
		}
	}
	
	private static final Charset UTF8 = Charset.forName("UTF-8");
	
	private ExecutorService sendMessageExecutor;
	private byte[] outputBuffer;
	/**
	 * Holds the raw bytes of the last socket read, and inputBufferLen holds their count, so that
	 * leftover bytes of the next message can be found after a stream ends.
	 */
	private byte[] inputBuffer;
	private int inputBufferLen = 0;
	/**
	 * Used only on the single send thread, as is the deflater.
	 */
	private byte[] buff;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private Inflater inflater;
	private Deflater deflater;
	private ByteArrayOutputStream lineData;
	private BandwidthMonitor bandwidthMonitor;
	
	EvtaTixConnection(BandwidthMonitor bandwidthMonitor) {
		sendMessageExecutor = Executors.newSingleThreadExecutor();
		outputBuffer = new byte[8192];
		inputBuffer = new byte[8192];
		buff = new byte[512];
		inflater = new Inflater();
		deflater = new Deflater();
		lineData = new ByteArrayOutputStream();
		this.bandwidthMonitor = bandwidthMonitor;
		socket = new Socket(Proxy.NO_PROXY);		
	}
	
  void connect(String hostname, int port) throws IOException {
		// Waits at most 10 seconds to connect, and afterwards reads block with no limit until
		// setTimeout changes it.
		socket.connect(new InetSocketAddress(hostname, port), 10000);
		in = new BufferedInputStream(socket.getInputStream());
		out = new BufferedOutputStream(socket.getOutputStream());
		
		if (bandwidthMonitor != null)
		  in = new BandwidthMonitorInputStream(bandwidthMonitor, in);
		
		socket.setSoTimeout(0);
	}
	
	int getTimeout() throws IOException {
		return socket.getSoTimeout();
	}
	
	void setTimeout(int timeout) throws IOException {
		socket.setSoTimeout(timeout);
	}
	
	void send(String target, String header, String body) {
		target = URLEncoding.encode(target);
		header = URLEncoding.encode(header);
		// The body is left unencoded and may hold spaces, because receive takes everything after
		// the second token as the body.
		sendMessageExecutor.execute(new SendMessageRunnable(target + ' ' + header + ' ' + body));
	}
	
	Message receive() throws IOException {
		try {
			int bytesDecompressed;
			while ((bytesDecompressed = decompress()) > -1)
				lineData.write(outputBuffer, 0, bytesDecompressed);
	
			String message = new String(lineData.toByteArray(), UTF8);
			lineData.reset();
	
			// keep any bytes already read that belong to the next message
			int remaining = inflater.getRemaining();
			inflater.reset();
	
			if (remaining > 0)
				inflater.setInput(inputBuffer, inputBufferLen - remaining, remaining);
			else
				inflater.setInput(new byte[0]);
	
			StringTokenizer tk = new StringTokenizer(message);
			Message msg = new Message();
	
			if (tk.hasMoreTokens())
				msg.source = URLEncoding.decode(tk.nextToken());
			else {
				close();
				throw new IOException("Invalid Response");
			}
	
			if (tk.hasMoreTokens())
				msg.header = URLEncoding.decode(tk.nextToken());
			else {
				close();
				throw new IOException("Invalid Response");
			}
	
			msg.body = tk.nextToken("\uFFFF").trim();
	
			return msg;
		} catch (IOException e) {
			close();
			throw e;
		} catch (Exception e) {
			close();
			throw new IOException(e.getMessage());
		}
	}
	
	void close() {
		// Sends already queued still run, and fail on the closed socket; then the thread ends.
		sendMessageExecutor.shutdown();
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
	
	private int decompress() throws IOException {
		try {
			int n;
			// inflate returns 0 when it needs more input or a dictionary, or when the stream has
			// finished. The loop only reads from the socket in the first case.
			while ((n = inflater.inflate(outputBuffer)) == 0) {
				if (inflater.finished() || inflater.needsDictionary())
					return -1;
				if (inflater.needsInput()) {
					inputBufferLen = in.read(inputBuffer);
					// A result of -1 means the peer closed the socket while a message was still
					// incomplete.
					if (inputBufferLen == -1)
						throw new IOException("Stream closed.");
					inflater.setInput(inputBuffer, 0, inputBufferLen);
				}
			}
			return n;
		} catch (DataFormatException e) {
			throw new IOException("Invalid Compressed Data.");
		}
	}
	
	private class SendMessageRunnable implements Runnable {
		private String message;
	
		SendMessageRunnable(String message) {
			this.message = message;
		}
	
		public void run() {
			try {
				byte[] bytes = message.getBytes(UTF8);
	
				deflater.setInput(bytes);
				deflater.finish();
				
				// Calling finish() makes deflate emit the stream trailer. Resetting afterwards
				// starts a fresh stream for each message, which matches the per-message inflater
				// reset in receive.
				while (!deflater.finished())
				{
					int len = deflater.deflate(buff);
					if (len > 0) 
						out.write(buff, 0, len);
				}
				
				deflater.reset();
	
				out.flush();
			} catch (Exception e) {
				// A failed send is not reported to the caller; it closes the whole connection
				// instead.
				close();
			}
		}
	}
}
