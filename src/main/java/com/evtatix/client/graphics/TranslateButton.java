package com.evtatix.client.graphics;

import com.evtatix.client.util.Icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

import javax.swing.Icon;

public class TranslateButton extends Button {
	
	private Icon image;
	private float dx, dy;
	
	public TranslateButton(String filename, float x, float y, float dx, float dy, boolean toggle, boolean pressed) {
		super(toggle,pressed,x, y);
		this.image = Icons.getIcon(filename);
		this.dx = dx;
		this.dy = dy;
	}
	
	/**
	 * Draw the button on the canvas, shifted by dx,dy while pressed.
	 * This method is not responsible for handling the pressed setting of the button
	 */
	@Override
	public void paint(Graphics2D g) {
		AffineTransform t = AffineTransform.getTranslateInstance(getX(), getY());
		// While pressed the image shifts by dx,dy; dx=1 and dy=2 draw it one pixel right and two
		// down.
		if(isPressed()) t.translate(dx, dy);
		g.transform(t);	
		image.paintIcon(null, g, 0, 0);
		try { t.invert(); } catch(NoninvertibleTransformException e) { } //can't be
		// Applying the inverse restores g's transform for later painting.
		g.transform(t);
	}
	
	@Override
	public float getWidth() {
		return image.getIconWidth();
	}
	
	@Override
	public float getHeight() {
		return image.getIconHeight();
	}

}
