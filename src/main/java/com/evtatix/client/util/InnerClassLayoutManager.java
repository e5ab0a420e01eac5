package com.evtatix.client.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Base for layouts that place a container's fields themselves: only the preferred size and the
 * layout are left to the subclass. Adding and removing components does nothing, and the minimum
 * size is the preferred size.
 */
public abstract class InnerClassLayoutManager implements LayoutManager {
	public void addLayoutComponent(String name, Component comp) { }

	public void removeLayoutComponent(Component comp) { }

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
}
