package com.evtatix.client.graphics;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A push or toggle button on a {@link SimpleInstrument}.  A button has an
 * x,y location on its parent canvas and a pressed state.  A toggle button
 * flips its state on each press; a plain button is pressed while the mouse
 * is held on it.
 */
public abstract class Button {

	//x,y coordinates of the button's location
	private float x,y;
	//true if the button flips state on each press
	private boolean toggle;
	//current pressed state
	private boolean pressed;
	//hit area in canvas coordinates, or null to use the bounding rectangle
	private Shape shape;

	public Button(boolean toggle, boolean pressed, float x, float y) {
		this.toggle = toggle;
		this.pressed = pressed;
		this.x = x;
		this.y = y;
	}

	/** Get the x coordinate value. */
	public float getX() { return this.x; }

	/** Get the y coordinate value. */
	public float getY() { return this.y; }

	/** Get the width of the button. */
	public abstract float getWidth();

	/** Get the height of the button. */
	public abstract float getHeight();

	/** Draw the button on the canvas. */
	public abstract void paint(Graphics2D g);

	public boolean isPressed() { return this.pressed; }

	public void setPressed(boolean pressed) { this.pressed = pressed; }

	/** Set the hit area, in canvas coordinates. */
	public void setShape(Shape shape) { this.shape = shape; }

	/**
	 * Determine if a point lies on this button.  The bounds are read at call
	 * time, as subclasses set their sizes after this constructor has run.
	 */
	public boolean hitTest(float x, float y) {
		if(shape != null)
			return shape.contains(x, y);
		return x >= this.x && y >= this.y && x < this.x + getWidth() && y < this.y + getHeight();
	}

	/** The mouse was pressed on this button: a toggle flips, a plain button is pressed. */
	public void mousePressed() {
		pressed = toggle ? !pressed : true;
	}

	/** The mouse was released: only a plain button is released. */
	public void mouseReleased() {
		if(!toggle)
			pressed = false;
	}
}
