package com.evtatix.client.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

/**
 * Used internally by EvtaTix to convert images to forms suited to 
 * different purposes. Converting an image in the correct manner for
 * its use cases allows for more efficient drawing. 
 * 
 * Images loaded using {@link ImageLoader} are not converted. 
 */
public final class ImageConverter {
	private ImageConverter() { }
	
	/**
	 * Converts the image in "img" to one having a more "natural"
	 * representation for display on this screen. The image converted
	 * is drawn manually.
	 * 
	 * @param img image to convert.
	 * @param g being used to render the image.
	 * @param transparency constant from {@link java.awt.Transparency}.
	 * @return image converted to be compatible with graphics configuration and transparency.
	 */
	public static BufferedImage convert(BufferedImage img, Graphics g, int transparency) {
		Graphics2D g2d = (Graphics2D) g;
		GraphicsConfiguration config = g2d.getDeviceConfiguration();
		BufferedImage compatibleImg = config.createCompatibleImage(img.getWidth(), img.getHeight(), transparency);
		Graphics2D compatibleGraphics = compatibleImg.createGraphics();
		compatibleGraphics.drawImage(img, 0, 0, null);
		compatibleGraphics.dispose();
		
		return compatibleImg;
	}
}
