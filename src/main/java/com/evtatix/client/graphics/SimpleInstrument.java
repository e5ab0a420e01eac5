package com.evtatix.client.graphics;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;

import javax.swing.Timer;

/**
 * A {@link InstrumentCanvas} that provides {@link Button} and {@link Knob}
 * user interface components.  The instrument also supports {@link InputHandler}
 * interaction.
 *
 */

public abstract class SimpleInstrument extends InstrumentCanvas {

	/** Default cursor used by all instrument parts. */
	private static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
	/** Hand cursor used by all instrument parts. */
	private static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

	//input handler
	private InputHandler inputHandler;
	/** Timer used to return input to a pre-set state after a temporary handler times out */
	private Timer timer;
	
	//buttons
	private Button[] buttons;
	//knobs
	private Knob[] knobs;
	//button currently being pressed
	private Button pressedButton;
	//knob currently being turned
	private Knob turningKnob;

	/** Initialize this instrument with a background
	 * image file and allow
	 * the subclass to initialize the locations of buttons
	 * and input also.
	 * @param file background image for the instrument
	 */
	public SimpleInstrument(String file) {
		super(file);
		inputHandler = new DefaultInputHandler();
		buttons = new Button[0];
		knobs = new Knob[0];
		pressedButton = null;
		turningKnob = null;
	}


	public Button[] getButtons() { return buttons; }

	/**
	 * null becomes an empty array so the find and paint loops need no null checks.
	 */
	public void setButtons(Button[] buttons) { this.buttons = buttons == null ? new Button[0] : buttons; }

	public Knob[] getKnobs() { return knobs; }

	/**
	 * null becomes an empty array, as for buttons.
	 */
	public void setKnobs(Knob[] knobs) { this.knobs = knobs == null ? new Knob[0] : knobs; }

	/** Locate a {@link Button} by mouse action.
	 * @param e the mouse event to search for a button over
	 * @return a button that is tested for an x,y using {@link Button#hitTest(float, float)}, or <b>null</b>
	 * if no button is found
	 */
	protected Button findButton(InstrumentMouseEvent e) {
		return findButton(e.getX(), e.getY());
	}

	/** Locate a {@link Button} by x,y coordinate.
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return a button that is tested for an x,y using {@link Button#hitTest(float, float)}, or <b>null</b>
	 * if no button is found
	 */
	protected Button findButton(float x, float y) {
		// When buttons overlap, the first hit in array order wins.
		for(Button b : this.buttons) {
			if(b.hitTest(x,y)) {
				return b;
			}
		}
		return null;
	}

	/** Locate a {@link Knob} by mouse action.
	 * @param e the mouse event to search for a knob over
	 * @return a knob that is tested for an x,y using {@link Knob#hitTest(float, float)}, or <b>null</b>
	 * if no knob is found
	 */
	protected Knob findKnob(InstrumentMouseEvent e) {
		return findKnob(e.getX(), e.getY());
	}

	/** Locate a {@link Knob} by x,y coordinate.
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return a knob that is tested for an x,y using {@link Knob#hitTest(float, float)}, or <b>null</b>
	 * if no knob is found
	 */
	protected Knob findKnob(float x, float y) {
		for(Knob k : this.knobs) {
			if(k.hitTest(x,y))
				return k;
		}
		return null;
	}


	/**
	 * From {@link InstrumentCanvas}.
	 * Paints all {@link Button} and {@link Knob}
	 * components.  Subclasses that override this method
	 * should invoke this super method to continue drawing the UI
	 * portions of their instruments.
	 */
	@Override
	public void paintCanvas(Graphics2D g2) {
		for(Button b : buttons) {
			b.paint(g2);
		}
		// Knobs are painted after buttons, so they appear on top where both overlap.
		for(Knob k : knobs) {
			k.paint(g2);
		}
	}

	/** Ignore mouse wheel events. */
	@Override
	protected void processMouseWheelEvent(MouseWheelEvent e) { }
	
	/**
	 * Handle button/knob press operations.
	 */
	@Override
	protected void mousePressed(InstrumentMouseEvent e) {
		// Only the left button presses or releases parts.
		if(!e.isLeftButton()) return;

		// A press while an earlier button or knob is still held releases it first, without telling
		// the input handler, so only one button and one knob are held at a time.
		if(pressedButton != null) {
			pressedButton.mouseReleased();
			if(timer != null) {
				// Each interaction restarts the timer, so a temporary handler times out 10 seconds
				// after its last use, not after it was set.
				timer.restart();
			}
		}
		if(turningKnob != null) {
			turningKnob.mouseReleased(e.getX(), e.getY());
			if(timer != null) {
				timer.restart();
			}
		}

		// One press can pick both a button and a knob when their bounds overlap.
		pressedButton = findButton(e);
		if(pressedButton != null) {
			if(timer != null) {
				timer.restart();
			}
			pressedButton.mousePressed();
			inputHandler.buttonPressed(pressedButton);
		}

		turningKnob = findKnob(e);
		if(turningKnob != null) {
			if(timer != null) {
				timer.restart();
			}
			turningKnob.mousePressed(e.getX(),e.getY());
			inputHandler.knobPressed(turningKnob);
		}

		repaint();
	}
	@Override
	protected void mouseReleased(InstrumentMouseEvent e) {
		if(!e.isLeftButton()) return;

		if(pressedButton != null) {
			if(timer != null) {
				timer.restart();
			}
			pressedButton.mouseReleased();
			inputHandler.buttonReleased(pressedButton);
			pressedButton = null;
		}
		if(turningKnob != null) {
			if(timer != null) {
				timer.restart();
			}
			turningKnob.mouseReleased(e.getX(),e.getY());
			inputHandler.knobReleased(turningKnob);
			turningKnob = null;
		}

		repaint();
	}
	@Override
	protected void mouseDragged(InstrumentMouseEvent e) {
		if (turningKnob != null) {
			turningKnob.mouseDragged(e.getX(), e.getY());
			// The handler is told only when the knob enters another division, not on every drag
			// event.
			if(turningKnob.valueChanged()) {
				inputHandler.knobTurned(turningKnob);
			}
			repaint();
		}
	}

	/**
	 * Walk through all buttons and knobs to change
	 * the mouse cursor depending on whether or not
	 * the cursor is hovering over a button or knob.
	 */
	@Override
	protected void mouseMoved(InstrumentMouseEvent e) {
		// Buttons take precedence over knobs, as in getToolTipText.
		Object obj = findButton(e);
		if(obj == null) {
			obj = findKnob(e);
		}
		setCursor(obj == null ? DEFAULT_CURSOR : HAND_CURSOR);
	}

	public InputHandler getInputHandler() {
		return inputHandler;
	}

	/**
	 * Change the input handler of this instrument.  If the input
	 * handler is temporary, then a timer is started to return to the
	 * previous state after 10 seconds.  If the handler is not temporary,
	 * 	then the timer will be stopped, if one existed.
	 * @throws NullPointerException if h is null
	 */
	public void setInputHandler(InputHandler h) {
		if(h == null)
			throw new NullPointerException("InputHandler cannot be null.");
		// The old handler ends before the new one begins. Its timer is dropped so an earlier
		// temporary handler cannot time out over the new one.
		inputHandler.end();
		if(timer != null) {
			timer.stop();
			timer = null;
		}
		this.inputHandler = h;
		inputHandler.begin();
		if(h instanceof TemporaryInputHandler) {
			TemporaryInputHandler t = (TemporaryInputHandler) h;
			// 10000 ms is the 10 seconds, and the timer fires only once.
			timer = new Timer(10000,new TimeoutListener(t));
			timer.setRepeats(false);
			timer.start();
		}
		repaint();
	}

	@Override
	public String getToolTipText(InstrumentMouseEvent e) {
		Button b = findButton(e);
		if(b != null) {
			return inputHandler.getToolTipText(b);
		} else {
			Knob k = findKnob(e);
			if(k != null) {
				return inputHandler.getToolTipText(k);
			}
		}
		return null;
	}

	/**
	 * Show a dialog message, then release any button or knob
	 * that was being pressed when the message appeared.
	 */
	@Override
	public void showDialogMessage(String message) {
		repaint();
		super.showDialogMessage(message);
		// Held parts are released without notifying the input handler.
		if(pressedButton != null) {
			pressedButton.mouseReleased();
			pressedButton = null;
		}
		if(turningKnob != null) {
			turningKnob.mouseReleased(0, 0);
			turningKnob = null;
		}
		repaint();
	}

	/**
	 * If the current input handler is a {@link TemporaryInputHandler}, then
	 * the instrument will be set to use that handler's return handler.  Note that
	 * if a timer is currently being used with the temporary handler, the timer
	 * will be stopped when the handler cancels itself.
	 */
	public void cancelTemporaryInputHandler() {
		if(inputHandler instanceof TemporaryInputHandler) {
			// The timer is stopped here before setInputHandler, which would also stop it.
			if(timer != null) {
				timer.stop();
				timer = null;
			}
			TemporaryInputHandler t = (TemporaryInputHandler) inputHandler;
			setInputHandler(t.getReturnHandler());
		}
	}

	/**
	 * Listener that changes to the input handler back to the return handler
	 * for the specified temporary handler only if the handler is still
	 * the current one.
	 */
	private class TimeoutListener implements ActionListener {
		private TemporaryInputHandler t;
		public TimeoutListener(TemporaryInputHandler t) {
			this.t = t;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Switch back only if t is still current, so a handler set in the meantime is kept.
			if(SimpleInstrument.this.getInputHandler() == t) {
				setInputHandler(t.getReturnHandler());
			}
		}
	}

}
