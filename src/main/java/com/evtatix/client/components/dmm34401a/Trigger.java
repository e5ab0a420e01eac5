package com.evtatix.client.components.dmm34401a;

/**
 * Selects whether readings are triggered automatically or only on command.
 */
public enum Trigger
{
	/** 
	 * Automatic triggering.
	 */
	AUTO,
	
	/** 
	 * Triggering on command.
	 */
	MANUAL
}
