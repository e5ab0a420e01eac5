/*
 * Counts bytes reported by callers and turns them into a rate averaged over up to the last five
 * sample() calls. Each call to sample() shifts a five-slot window of (time, running total) pairs
 * and measures from the oldest filled slot to the newest. Every method locks the instance, so
 * counting and sampling may run on different threads.
 */
package com.evtatix.client.monitor;

import java.util.Arrays;

public class BandwidthMonitor
{
	private long totalBytes = 0;
	
	private long previousReadings[] = new long[5];
	
	private long previousTimes[] = new long[5];
	
	public BandwidthMonitor()
	{
		reset();
	}
	
	public synchronized void reset()
	{
		// A time of -1 marks a slot as unused, and sample() skips such slots when looking for its
		// starting point.
		Arrays.fill(previousTimes, -1);
		Arrays.fill(previousReadings, 0);
		totalBytes = 0;
	}
	
	public synchronized void bytesTransferred(int numBytes)
	{
		totalBytes += numBytes;
	}
	
	public synchronized BandwidthInfo sample()
	{
		int len = previousReadings.length;
		for (int i = 0; i < len - 1; i++)
		{
			previousReadings[i] = previousReadings[i + 1];
			previousTimes[i] = previousTimes[i + 1];
		}

		previousTimes[len - 1] = System.currentTimeMillis();
		previousReadings[len - 1] = totalBytes;
	
		// find the oldest slot that holds a real sample (unused slots have a negative time)
		int start;
		for (start = 0; start < len; start++)
			if (previousTimes[start] >= 0)
				break;

		// The first sample after reset fills only the last slot, so start is 4 and the rate is 0.
		// If a later sample holds 5000 more bytes than the oldest filled slot, taken 2000 ms
		// earlier, the rate is 1000*5000/2000 = 2500 bytes per second.
		if (start < len - 1)
		{
			double dt = (double)previousTimes[len - 1] - (double)previousTimes[start];
			double db = (double)previousReadings[len - 1] - (double)previousReadings[start];
			double bytesPerSecond = 1000 * db / dt;
			return new BandwidthInfo(totalBytes, bytesPerSecond);
		}

		return new BandwidthInfo(totalBytes, 0);
	}
}
