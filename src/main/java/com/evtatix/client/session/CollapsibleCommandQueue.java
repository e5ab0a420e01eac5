package com.evtatix.client.session;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Collapses rapid posts into one message. Only the latest argument is sent, at most maxWait ms
 * after the first post since the last flush or cancel.
 */
public class CollapsibleCommandQueue
{
	/**
	 * The command header string.
	 */
	private String header;
	
	private int maxWait;
	
	private Timer timer;
	
	/**
	 * The most recently queued argument.
	 */
	private String currentArgument;
	
	private ServiceClientContext context;
	
	public CollapsibleCommandQueue(ServiceClientContext context, String header, int maxWait)
	{
		if (context == null || header == null)
			throw new NullPointerException();
		if (maxWait < 0)
			throw new IllegalArgumentException("Negative wait time.");
		
		this.context = context;
		this.header = header;
		this.maxWait = maxWait;
		
		// The Swing timer fires on the event dispatch thread, and flush then takes this object's
		// lock.
		timer = new Timer(maxWait, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				flush();
			}});
		
		timer.setCoalesce(true);
		// One-shot timer. Post starts it and flush or cancel stop it, so the next post arms it
		// again.
		timer.setRepeats(false);
	}
	
	/**
	 * Returns the command header string.
	 * @return the command header string.
	 */
	public String getCommandHeader()
	{
		return header;
	}
	
	/**
	 * Gets the most recently queued command argument.
	 * @return the most recently queued command argument, or null if none is pending.
	 */
	public synchronized String getCurrentArgument()
	{
		return currentArgument;
	}
	
	/**
	 * Posts the current argument to the queue.  Note that the argument passed may not actually be sent out to the server
	 * if a more recent argument is posted within the maximum delay before it is sent.  Use
	 * {@link CollapsibleCommandQueue#getCurrentArgument() getCurrentArgument} to retrieve the most recently posted argument
	 * (most likely the same as was last posted)
	 * @param argument the command argument to queue.
	 */
	public synchronized void post(String argument)
	{
		if (argument == null)
			throw new NullPointerException("Command argument was null.");
	
		currentArgument = argument;
		
		// A running timer is not restarted, so later posts replace the argument without pushing
		// the send further back.
		if (!timer.isRunning())
		{
			timer.start();
		}
	}
	
	/**
	 * Cancels the current command argument from being sent out to the server.
	 */
	public synchronized void cancel()
	{
		currentArgument = null;
		timer.stop();
	}
	
	/**
	 * Sends out the current command argument to the server immediately, rather than waiting for the maximum
	 * wait time to elapse.
	 */
	public synchronized void flush()
	{
		if (currentArgument != null)
		{
			context.sendMessage(header, currentArgument);
		}
		// Cleared even when nothing was sent, so a pending timer firing later sends nothing.
		currentArgument = null;
		timer.stop();
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CollapsibleCommandQueue[ ");
		sb.append("header=\"").append(header).append("\" ");
		sb.append("currentArgument=\"").append(currentArgument).append("\" ");
		sb.append("]");
		return sb.toString();
	}
}
