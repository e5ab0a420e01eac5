package com.evtatix.client.graphics;

import com.evtatix.client.util.Icons;

import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * A button that displays a layer of graphics on the instrument,
 * and hides it depending on its pressed state.
 */
public class OverlayButton extends Button {
	
	private Icon img;
	private boolean paintOnPressed;

	public OverlayButton(String filename, float x, float y, boolean toggle, boolean pressed, boolean paintOnPressed) {
		super(toggle, pressed, x, y);
		this.img = Icons.getIcon(filename);
		this.paintOnPressed = paintOnPressed;
	}	
	
	/**
	 * Draw the button on the canvas.
	 * This method is not responsible for handling the pressed setting of the button
	 * @param g the graphics canvas handle to use for painting
	 */
	@Override
	public void paint(Graphics2D g) {
		// When paintOnPressed is true the overlay is drawn only while pressed; when false it is
		// drawn only while released.
		if(isPressed() == paintOnPressed) {
			g.translate(getX(), getY());
			img.paintIcon(null, g, 0, 0);
			// Undo the shift so later painting keeps the caller's origin.
			g.translate(-getX(),-getY());
		}		
	}
	
	@Override
	public float getWidth() {
		// Size comes from the overlay image.
		return img.getIconWidth();
	}
	
	@Override
	public float getHeight() {
		return img.getIconHeight();
	}
	
}
