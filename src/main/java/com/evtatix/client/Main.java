/*
 * Reads an optional host name and port from the command line into static fields that other classes
 * read through the getters. It then installs a UniSAProxySelector wrapping the previous default
 * selector, and builds the main frame on the Swing thread, shows it and opens its connect dialog.
 */
package com.evtatix.client;

import com.evtatix.client.main.MainFrame;
import com.evtatix.client.util.UniSAProxySelector;

import java.net.ProxySelector;

import javax.swing.SwingUtilities;

/**
 * Starts the client: <code>Main [hostname [port]]</code>.
 */
public class Main {
	/** The lab server's port unless the command line names another. */
	public static final int DEFAULT_PORT = 4500;

	private static String hostname = "localhost";
	private static int port = DEFAULT_PORT;

	public static String getHostname() {
		return hostname;
	}

	public static int getPort() {
		return port;
	}

	public static void main(String[] args) {
		if (args.length > 0)
			hostname = args[0];
		// A port that is not a number makes parseInt throw NumberFormatException, so main ends
		// before any window opens.
		if (args.length > 1)
			port = Integer.parseInt(args[1]);

		ProxySelector.setDefault(new UniSAProxySelector(ProxySelector.getDefault()));

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainFrame frame = new MainFrame();
				frame.pack();
				frame.setVisible(true);
				frame.showConnectDialog();
			}
		});
	}
}
