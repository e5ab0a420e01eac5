package com.evtatix.client.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Utility class that loads image files from the resources
 * of the current package.
 */
public final class ImageLoader {
	private ImageLoader() { }

	/**
	 * Loads an icon stored in the EvtaTix client resources package or a sub package.
	 *  
	 * @param name file name or relative path of the icon to be loaded.
	 * @return ImageIcon based on the icon resource
	 */
	public static ImageIcon loadIcon(String name) {
		return new ImageIcon(loadImage(name));
	}

	/**
	 * Loads an icon stored in a resource package of the provided base package name (for
	 * example com.evtatix.client). 
	 * 
	 * @param basePackage base package.
	 * @param fileName icon file name relative to the base package.
	 * @return ImageIcon based on the icon resource.
	 */
	public static ImageIcon loadIcon(String basePackage, String fileName) {
		return new ImageIcon(loadImage(basePackage, fileName));
	}

	/**
	 * Loads an image stored in the com.evtatix.client.resources package or a sub package. 
	 * @param name file name or relative path of the icon to load.
	 * @return image loaded, or null if the image could not be loaded.
	 */
	public static BufferedImage loadImage(String name) {
		return loadImage("com.evtatix.client", name);
	}

	/**
	 * Loads an image stored in a resource package of the provided base package name (for
	 * example com.evtatix.client). 
	 * @param name file name or relative path of the icon to load.
	 * @return image loaded, or null if the image could not be loaded.
	 */
	public static BufferedImage loadImage(String basePackage, String name) {
		try {
			return ImageIO.read(ImageLoader.class.getResource("/" + basePackage.replace('.', '/') +  "/resources/" + name));
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Unable to load image resource. The application must exit.", "EvtaTix", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		return null;
	}
	

	
	/**
	 * Loads an (animated) icon stored in a resource package of the provided base package name (for
	 * example com.evtatix.client). 
	 * @param name file name or relative path of the icon to load.
	 * @return image loaded, or null if the image could not be loaded.
	 */
	public static Image loadAnimatedImage(String basePackage, String name) {
		try {
			return Toolkit.getDefaultToolkit().getImage(ImageLoader.class.getResource("/"  +basePackage.replace('.', '/') +  "/resources/" + name));
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Unable to load image resource. The application must exit.", "EvtaTix", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		return null;
	}
	

	/**
	 * Loads an animated icon stored in a resource package of the provided base package name (for
	 * example com.evtatix.client). 
	 * @param name resource name to load.
	 * @return image loaded, or null if the image could not be loaded.
	 */
	public static ImageIcon loadAnimatedIcon(String basePackage, String name) {
		try {
			return new ImageIcon(ImageLoader.class.getResource("/"  +basePackage.replace('.', '/') +  "/resources/" + name));
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Unable to load image resource. The application must exit.", "EvtaTix", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		return null;
	}
	
	/**
	 * Loads an animated icon stored in the com.evtatix.client.resources package or a sub package. 
	 * @param name file name or relative path of the icon to load.
	 * @return image loaded, or null if the image could not be loaded.
	 */
	public static ImageIcon loadAnimatedIcon(String name) {
		return loadAnimatedIcon("com.evtatix.client", name);
	}
	
 	
}
