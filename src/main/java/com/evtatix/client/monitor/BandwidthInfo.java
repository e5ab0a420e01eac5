package com.evtatix.client.monitor;

/**
 * Class representing a sample of the current speed of data through a BandwidthMonitor.
 * @see BandwidthMonitor#sample()
 */
public class BandwidthInfo
{
	/**
	 * Both fields are set only in the constructor, so each instance is a fixed snapshot of one
	 * sample.
	 */
	private long totalData;
	private double bytesPerSecond;
	
	/**
	 * Creates a new BandwidthInfo instance.
	 * @param totalData the total bytes transferred as of the latest sample.
	 * @param bytesPerSecond the latest bytes per second reading.
	 */
	public BandwidthInfo(long totalData, double bytesPerSecond)
	{
		this.totalData = totalData;
		this.bytesPerSecond = bytesPerSecond;
	}
	
	/**
	 * Returns the latest bytes per second reading. 
	 * @return the latest bytes per second reading. 
	 */
	public double getBytesPerSecond()
	{
		return bytesPerSecond;
	}
	
	/**
	 * Returns the total bytes transferred as of the latest sample.
	 * @return the total bytes transferred as of the latest sample.
	 */
	public long getTotalBytes()
	{
		return totalData;
	}
	
	/**
	 * Return a detailed string representation.
	 */
	public String toString()
	{
		// Produces text such as BandwidthInfo[ bytesPerSecond="2048.0" totalData="10240" ].
		StringBuilder sb = new StringBuilder();
		sb.append("BandwidthInfo[ ");
		sb.append("bytesPerSecond=\"").append(bytesPerSecond).append("\" ");
		sb.append("totalData=\"").append(totalData).append("\" ");
		sb.append("]");
		return sb.toString();
	}
}
