/*
 * Loads the logo in six sizes from 16 to 512 pixels on the first call, under a lock, and returns
 * the same unmodifiable list on later calls.
 */
package com.evtatix.client.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides icons with the UniSA logo for all sizes
 * required.
 */
public final class UniSAIcons {
	private UniSAIcons() { }

	/** Synchronization lock. */
	private static final Object LOCK = new Object();
	
	/**
	 * Null until the first loadIcons call; it is assigned only while LOCK is held.
	 */
	private static List<BufferedImage> images = null;
	
	public static List<? extends Image> loadIcons() {
		synchronized(LOCK) {
			if (images == null) {
				images = new ArrayList<BufferedImage>();
				images.add(ImageLoader.loadImage("unisa_16.png"));
				images.add(ImageLoader.loadImage("unisa_32.png"));
				images.add(ImageLoader.loadImage("unisa_64.png"));
				images.add(ImageLoader.loadImage("unisa_128.png"));
				images.add(ImageLoader.loadImage("unisa_256.png"));
				images.add(ImageLoader.loadImage("unisa_512.png"));
				// Wrapping blocks callers from changing the shared list.
				images = Collections.unmodifiableList(images);
			}
		}
		
		return images;
	}
}
