/*
 * Wraps an output stream so that bytes written through it are also reported to a BandwidthMonitor:
 * one per single-byte write, len per array write.
 */
package com.evtatix.client.monitor;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BandwidthMonitorOutputStream extends FilterOutputStream
{
	private BandwidthMonitor monitor;
	
	public BandwidthMonitorOutputStream(BandwidthMonitor monitor, OutputStream out)
	{
		super(out);

		if (out == null || monitor == null)
			throw new NullPointerException();
	
		this.monitor = monitor;
	}
	
	public void write(int b) throws IOException
	{
		super.write(b);
		monitor.bytesTransferred(1);
	}
	
	public void write(byte b[], int off, int len) throws IOException
	{
		// The whole range goes straight to the wrapped stream, and the count is made afterwards,
		// so a failed write is not counted.
		out.write(b, off, len);
		if (len > 0)
			monitor.bytesTransferred(len);
	}
}
