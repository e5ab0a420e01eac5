package com.evtatix.client.session;

import javax.swing.JComponent;

/**
 * A service client that also supplies a Swing component for its instrument.
 */
public interface InstrumentServiceClient extends ServiceClient
{
	/**
	 * Returns a reference to the JComponent instrument client.  The instrument client will not actually be visible
	 * (connected to an interface) until its parent JComponent is visible.
	 * 
	 * @return the instrument client component.
	 */
	public JComponent getServiceClientUI();
}
