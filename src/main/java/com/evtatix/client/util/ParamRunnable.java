package com.evtatix.client.util;

/**
 * A runnable with a parameter of type T.
 *
 */
public abstract class ParamRunnable<T> implements Runnable {
	protected T param;
	
	public ParamRunnable(T param) {
		this.param = param;
	}
	
	public abstract void run();
}
