/*
 * Passes reads through to the wrapped stream and reports to a BandwidthMonitor the number of bytes
 * each read actually returned. End of stream and zero-length reads are not reported.
 */
package com.evtatix.client.monitor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BandwidthMonitorInputStream extends FilterInputStream
{
	private BandwidthMonitor monitor;
	
	public BandwidthMonitorInputStream(BandwidthMonitor monitor, InputStream in)
	{
		super(in);

		// Checked after super(in), which must come first. Either null fails here rather than on
		// the first read.
		if (in == null || monitor == null)
			throw new NullPointerException();
	
		this.monitor = monitor;
	}
	
	public int read() throws IOException
	{
		int b = super.read();
		if (b != -1)
			monitor.bytesTransferred(1);
		return b;
	}
	
	public int read(byte b[], int off, int len) throws IOException
	{
		// FilterInputStream's read(byte[]) comes here, so each byte is counted once.
		int n = in.read(b, off, len);
		if (n > 0)
			monitor.bytesTransferred(n);
		return n;
	}
}
