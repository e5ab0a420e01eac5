package com.evtatix.client.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Provides easy access to icons included in the application resource
 * package. Additional icons can be read in from the client resources package using {@link #getIcon(String)}.
 * Icons loaded that way are cached to improve performance.
 */
public final class Icons {
	private Icons() { }
	
	/** Strongly-referenced map for caching icons. */
	private static final Map<String, Icon> iconCache = new HashMap<String, Icon>();

	/** Strongly-referenced image map for caching images. */
	private static final Map<String, BufferedImage> imageCache = new HashMap<String, BufferedImage>();

	
	public static final Icon CRO54624A = new ManagedIcon("CRO54624A_icon.png");
	public static final Icon DMM34401A = new ManagedIcon("DMM34401A_icon.png");
	public static final Icon FG33210A  = new ManagedIcon("FG33210A_icon.png");
	public static final Icon PASSIVE   = new ManagedIcon("PASSIVE_icon.png");
	public static final Icon TRANSFORMER = new ManagedIcon("transformer_icon.png");
	public static final Icon FLASHER = new ManagedIcon("flasher_icon.png");
	/**
	 * Loads an icon given its path relative to the com/evtatix/client/resources directory. 
	 * Icons accessed using this method are cached for efficiency. It is guaranteed
	 * that the same icon is returned for the same resource name.
	 * 
	 * @param path path to the icon file, relative to the client resources package.
	 * @return {@link Icon} corresponding to the icon file.
	 */
	public static Icon getIcon(String path) {
		if (path == null) 
			throw new NullPointerException("Icon path was null.");
		
		Icon icon = iconCache.get(path);		
		if (icon == null) {
			BufferedImage image = ImageLoader.loadImage(path);		
			icon = new ImageIcon(image);
			imageCache.put(path, image);
			iconCache.put(path, icon);
			return icon;
		}
		else
			return icon;
	}

	
	/**
	 * Icon that converts its image to a format compatible with the
	 * device it is first painted on.
	 */
	private static class ManagedIcon implements Icon {
		private boolean converted = false;
		private BufferedImage img = null;

		public ManagedIcon(String name) {
			img = ImageLoader.loadImage("com.evtatix.client.components", name);
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if (!converted) {
				Graphics2D g2d = (Graphics2D) g;
				GraphicsConfiguration config = g2d.getDeviceConfiguration();
				BufferedImage compatibleImg = config.createCompatibleImage(img.getWidth(), img.getHeight(),
								Transparency.TRANSLUCENT);
				Graphics compatibleGraphics = compatibleImg.createGraphics();
				compatibleGraphics.drawImage(img, 0, 0, null);
				compatibleGraphics.dispose();
				
				img = compatibleImg;
				converted = true;
			}
			g.drawImage(img, x, y, null);
		}
		
		public int getIconWidth() {
			return img.getWidth();
		}

		public int getIconHeight() {
			return img.getHeight();
		}
	}
}
