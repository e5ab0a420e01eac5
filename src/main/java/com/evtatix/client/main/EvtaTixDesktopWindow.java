package com.evtatix.client.main;

import com.evtatix.client.util.ImageLoader;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

/**
 * Abstract desktop window top class.
 *
 */
public abstract class EvtaTixDesktopWindow extends JInternalFrame
{
	public static final ImageIcon ICON_IMAGE =
		ImageLoader.loadIcon("unisa_16.png");
	
	/**
	 * Creates a new instance with the given title.
	 * This constructor sets the following flags:
	 * <code>resizable = true</code>.
	 * <code>closable = true</code>.
	 * <code>maximizable = false</code>.
	 * <code>iconifiable = false</code>.
	 * @param title
	 * the title
	 */
	public EvtaTixDesktopWindow(String title)
	{
		// Arguments: title, resizable, closable, maximizable, iconifiable.
		super(title, true, true, false, false);
		setFrameIcon(ICON_IMAGE);
		setOpaque(false);
	}
	
	/**
	 * Starts resizing the window.
	 * @param direction
	 * the resize direction
	 */
	public abstract void beginResizingFrame(int direction);
	
	/**
	 * Resizes the frame.
	 * @param newX
	 * the new x-position
	 * @param newY
	 * the new y-position
	 * @param newWidth
	 * the width
	 * @param newHeight
	 * the height
	 */
	public abstract void resizeFrame(int newX, int newY,
		int newWidth, int newHeight);
	
	/**
	 * Called when the window is to be restored back to full size.
	 */
	public void toFullSize()
	{
		// Default restore. toSmallSize does nothing unless a subclass overrides it.
		setSize(getPreferredSize());
	}
	
	/**
	 * Called when the window size needs to be shrunk.
	 */
	public void toSmallSize()
	{
	}
}
