package com.evtatix.client.graphics;

/**
 * Extension of {@link InputHandler} that is intended to be a
 * temporary replacement for a specific input handler.  The
 * input handler that is replaced by the returned handler
 * is the handler that is returned by the {@link #getReturnHandler()}
 * method.
 */
public interface TemporaryInputHandler extends InputHandler {

	/** Get the input handler to switch to after an alternate use has been made. */
	public InputHandler getReturnHandler();

}
