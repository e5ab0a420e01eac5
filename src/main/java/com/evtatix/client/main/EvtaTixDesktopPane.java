package com.evtatix.client.main;

import com.evtatix.client.camera.CameraWindow;
import com.evtatix.client.chat.ChatPane;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.client.util.ImageConverter;
import com.evtatix.client.util.ImageLoader;
import com.evtatix.client.util.InnerClassLayoutManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Transparency;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Top level <code>JDesktopPane</code> of the client interface.
 *
 */
public class EvtaTixDesktopPane extends JDesktopPane
{
	private static final Color BACKGROUND = new Color(115, 114, 105);
	/**
	 * Layer order: the bottom panel normally sits under instrument windows (0 < 1). It is raised
	 * above them (2) while it has focus or was pressed. A pinned camera (3) stays above
	 * everything.
	 */
	private static final int BOTTOM_PANEL_LOWER_LAYER = 0;
	private static final int INSTRUMENT_WINDOW_LAYER = 1;
	private static final int BOTTOM_PANEL_HIGHER_LAYER = 2;
	private static final int CAM_ALWAYS_ON_TOP_LAYER = 3;
	
	private EvtaTixBottomPane bottomPanel;
	/**
	 * Activating any instrument frame drops the bottom panel back beneath the frames.
	 */
	private InternalFrameAdapter frameListener = new InternalFrameAdapter()
	{
		public void internalFrameActivated(InternalFrameEvent e)
		{
			moveBottomPaneToBack();
		}
	};
	private JPopupMenu popup = null;
	private boolean cameraAlwaysOnTop = false;
	/**
	 * Converted lazily on first paint, because the conversion needs a Graphics.
	 */
	private BufferedImage background =
		ImageLoader.loadImage("background.png");
	private boolean convertedBackground = false;
	private Map<String,JInternalFrame> frames =
		new HashMap<String, JInternalFrame>();
	private CameraWindow cameraFrame = new CameraWindow();
	
	/**
	 * Creates a <code>EvtaTixDesktopPane</code> component.
	 */
	public EvtaTixDesktopPane(EvtaTixSession session)
	{
		setDoubleBuffered(true);
		// Wraps the default manager so EvtaTixDesktopWindow frames handle their own resizing.
		// Everything else is delegated.
		setDesktopManager(new EvtaTixDesktopManager(getDesktopManager()));
		setBackground(BACKGROUND);
		
		bottomPanel = new EvtaTixBottomPane(session);
		setLayer(bottomPanel, BOTTOM_PANEL_LOWER_LAYER);
		
		// Install an AWT event listener to manage focus windows
		getToolkit().addAWTEventListener(new AWTEventListener()
		{
			public void eventDispatched(AWTEvent event)
			{
				int id = event.getID();
				
				if(id == FocusEvent.FOCUS_GAINED
					|| id == MouseEvent.MOUSE_PRESSED) {
					// Did the event come from the bottom panel?
					ComponentEvent e = (ComponentEvent)event;
					Component c = e.getComponent();
					
					while(c != null) {
						if(c == bottomPanel) {
							moveBottomPaneToFront();
							return;
						}
						
						c = c.getParent();
					}
				}
			}
		}, AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		
		addMouseListener(new DesktopMouseHandler());
		setLayout(new DesktopLayout());
		add(bottomPanel);
		// The camera is always registered under "CAM", and removeAllFrames re-registers it, so
		// setCameraVisible never hits the unknown-ID exception.
		frames.put("CAM", cameraFrame);
	}
	
	/**
	 * Returns the <code>CameraWindow</code> desktop window.
	 * @return
	 * the <code>CameraWindow</code> component
	 */
	public CameraWindow getCameraFrame()
	{
		return cameraFrame;
	}
	
	/**
	 * Returns the bottom panel's <code>UserList</code> component.
	 * @return
	 * the <code>UserList</code> component
	 */
	public UserList getUserList()
	{
		return bottomPanel.getUserList();
	}
	
	/**
	 * Returns the bottom panel's <code>ChatPane</code> component.
	 * @return
	 * the <code>ChatPane</code> component
	 */
	public ChatPane getChatPane()
	{
		return bottomPanel.getChatPane();
	}
	
	/**
	 * Returns the bottom panel's <code>NotificatonPane</code> component.
	 * @return
	 * the <code>NotificationPane</code> component
	 */
	public NotificationPane getNotificationPane()
	{
		return bottomPanel.getNotificationPane();
	}
	
	/**
	 * Returns the bottom panel's <code>StatusBar</code> component.
	 * @return
	 * the <code>StatusBar</code> component
	 */
	public StatusBar getStatusBar()
	{
		return bottomPanel.getStatusBar();
	}
	
	/**
	 * Returns the popup menu displayed when the user right clicks
	 * on the desktop pane.
	 * @return
	 * the popup menu
	 */
	public JPopupMenu getPopupMenu()
	{
		return popup;
	}
	
	/**
	 * Sets the popup menu displayed when the user right clicks
	 * on the desktop pane.
	 * @param popup
	 * the popup menu
	 */
	public void setPopupMenu(JPopupMenu popup)
	{
		this.popup = popup;
	}
	
	/**
	 * Removes all instrument and utility frames.
	 */
	public void removeAllFrames()
	{
		// hide() fires a closed event for each frame before the registry is reset to only the
		// camera.
		JInternalFrame[] allFrames = getAllFrames();
		
		for(JInternalFrame f : allFrames) {
			hide(f);
		}
		
		frames.clear();
		frames.put("CAM", cameraFrame);
	}
	
	/**
	 * Returns true if the video camera window is always on top
	 * of the other frames.
	 * @return
	 * true if the camera window is always on top
	 */
	public boolean isCameraAlwaysOnTop()
	{
		return cameraAlwaysOnTop;
	}
	
	/**
	 * Sets whether the video camera window should always be placed
	 * above the other frames.
	 * @param alwaysOnTop
	 * true if the frame should be always on top
	 */
	public void setCameraAlwaysOnTop(boolean alwaysOnTop)
	{
		if(alwaysOnTop == isCameraAlwaysOnTop()) {
			return;
		}
		
		cameraAlwaysOnTop = alwaysOnTop;
		JInternalFrame[] frames = getAllFrames();
		
		// Only relayers the camera while it is on the desktop. Otherwise setInstrumentVisible
		// picks the layer when it is shown.
		for(JInternalFrame f : frames) {
			if(f == cameraFrame) {
				int layer = alwaysOnTop?CAM_ALWAYS_ON_TOP_LAYER
					:INSTRUMENT_WINDOW_LAYER;
				setLayer(cameraFrame, layer, 0);
				
				if(!alwaysOnTop) {
					// When unpinned, the camera shares the instrument layer, so the selected frame
					// is brought back in front of it.
					JInternalFrame selected = getSelectedFrame();
					
					if(selected != null) {
						selected.moveToFront();
					}
				}
				
				break;
			}
		}
	}
	
	/**
	 * Returns true if the video camera window is visible.
	 * @return
	 * true if the camera window is visible
	 */
	public boolean isCameraVisible()
	{
		return isInstrumentVisible("CAM");
	}
	
	/**
	 * Displays or hides the camera desktop frame.
	 * @param visible
	 * true if the window should be shown
	 * false if the window should be hidden
	 */
	public void setCameraVisible(boolean visible)
	{
		setInstrumentVisible("CAM", visible);
	}
	
	/**
	 * Adds an instrument to the desktop pane.
	 * Replaces any frame already registered under the same ID.
	 * @param id
	 * the instrument ID
	 * @param frame
	 * the desktop frame
	 */
	public void addInstrument(String id, JInternalFrame frame)
	{
		frames.put(id, frame);
	}
	
	/**
	 * Returns true if the instrument frame is visible on the desktop.
	 * @param id
	 * the instrument ID
	 * @return
	 * true if the instrument is visible
	 */
	public boolean isInstrumentVisible(String id)
	{
		JInternalFrame f = frames.get(id);
		
		if(f != null) {
			// A registered frame counts as visible only while it is a child of the desktop,
			// because hide() removes it.
			JInternalFrame[] frames = getAllFrames();
			
			for(JInternalFrame f2 : frames) {
				if(f == f2) {
					return f.isVisible();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Displays or hides the instrument desktop frame.
	 * @param id
	 * the instrument ID
	 * @param visible
	 * true if the window should be shown
	 * false if the window should be hidden
	 */
	public void setInstrumentVisible(String id, boolean visible)
	{
		JInternalFrame f = frames.get(id);
		
		if(f == null) {
			// Unknown IDs throw here, whereas isInstrumentVisible just returns false.
			throw new IllegalArgumentException("No frame with ID: " + id);
		}
		
		if(visible) {
			Dimension dim = f.getPreferredSize();
			int x, y;
			
			if(f == cameraFrame) {
				// Top-right corner with a 20px margin, but never left of x = 20.
				x = Math.max(getWidth() - 20 - dim.width, 20);
				y = 20;
			} else {
				x = 10;
				y = 10;
				// Place the instrument at the *next* "available" spot
				JInternalFrame[] frames = getAllFrames();
				
				// Steps 10px right and/or 35px down whenever a visible frame shares the x or y,
				// then restarts the scan (i = -1) so the new spot is rechecked against every
				// frame. Example: frames at (10,10) and (20,45) give (20,45), then (30,80).
				for(int i = 0; i < frames.length; i++) {
					JInternalFrame f2 = frames[i];
					
					if(f2 != f && f2.isVisible()) {
						if(f2.getX() == x) {
							x += 10;
							i = -1;
						}
						
						if(f2.getY() == y) {
							y += 35;
							i = -1;
						}
					}
				}
			}
			
			// Removing first keeps the frame a single child and puts it at the front of its layer.
			remove(f);
			add(f);
			int layer = f == cameraFrame
				&& cameraAlwaysOnTop?CAM_ALWAYS_ON_TOP_LAYER
				:INSTRUMENT_WINDOW_LAYER;
			setLayer(f, layer);
			// hide() removes this listener again.
			f.addInternalFrameListener(frameListener);
			f.setLocation(x, y);
			f.setSize(dim);
			f.setVisible(true);
			f.moveToFront();
			
			// Frames are added and removed directly rather than through show/dispose, so opened
			// and closed events are fired by hand on every show and hide.
			InternalFrameEvent e = new InternalFrameEvent(f,
				InternalFrameEvent.INTERNAL_FRAME_OPENED);
			InternalFrameListener[] listeners =
				f.getListeners(InternalFrameListener.class);
			
			for(InternalFrameListener i : listeners) {
				i.internalFrameOpened(e);
			}
		} else {
			hide(f);
		}
	}
	
	private void hide(JInternalFrame f)
	{
		f.setVisible(false);
		f.removeInternalFrameListener(frameListener);
		remove(f);
		
		InternalFrameEvent e = new InternalFrameEvent(f,
			InternalFrameEvent.INTERNAL_FRAME_CLOSED);
		InternalFrameListener[] listeners =
			f.getListeners(InternalFrameListener.class);
		
		for(InternalFrameListener i : listeners) {
			i.internalFrameClosed(e);
		}
	}
	
	/**
	 * Paints this component.
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		if(!convertedBackground) {
			// Converts once to an opaque image compatible with the first Graphics it paints on.
			background = ImageConverter.convert(background, g, Transparency.OPAQUE);
			convertedBackground = true;
		}
		
		int x = (getWidth() - background.getWidth()) / 2;
		// Centred in the area above the bottom panel.
		int y = (bottomPanel.getY() - background.getHeight()) / 2;
		g.drawImage(background, x, y, null);
	}
	
	private void moveBottomPaneToBack()
	{
		setLayer(bottomPanel, BOTTOM_PANEL_LOWER_LAYER);
	}
	
	/**
	 * Raising the panel also deselects the active frame, so no instrument window appears focused
	 * while the user works in the bottom panel.
	 */
	private void moveBottomPaneToFront()
	{
		setLayer(bottomPanel, BOTTOM_PANEL_HIGHER_LAYER);
		JInternalFrame selected = getSelectedFrame();
		
		if(selected != null) {
			try {
				selected.setSelected(false);
			} catch(PropertyVetoException e) {
			}
		}
		
		setSelectedFrame(null);
	}
	
	private class DesktopMouseHandler extends MouseAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			JInternalFrame f = getSelectedFrame();
			
			if(f != null) {
				try {
					f.setSelected(false);
				} catch(PropertyVetoException e1) {	
				}
			}
			
			// A press on the empty desktop clears the selection and lowers the bottom panel.
			moveBottomPaneToBack();
			maybeShowPopup(e);
		}
		
		public void mouseReleased(MouseEvent e)
		{
			// Checked on both press and release because the popup trigger fires on different
			// events per platform.
			maybeShowPopup(e);
		}
		
		private void maybeShowPopup(MouseEvent e)
		{
			JPopupMenu popup = getPopupMenu();
			
			if(e.isPopupTrigger() && popup != null) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	private class DesktopLayout extends InnerClassLayoutManager
	{
		public Dimension preferredLayoutSize(Container parent)
		{
			return new Dimension(800, 600);
		}
		
		public void layoutContainer(Container parent)
		{
			// Position the bottom panel
			int height = bottomPanel.getPreferredSize().height;
			
			if(height > parent.getHeight()) {
				height = parent.getHeight();
			}
			
			if(height < 100) {
				height = 100;
			}
			
			bottomPanel.setSize(parent.getWidth(), height);
			bottomPanel.setLocation(0,parent.getHeight()
				- bottomPanel.getHeight());
		}
	}
	
	private class EvtaTixDesktopManager implements DesktopManager
	{
		private DesktopManager original;
		
		/**
		 * Initializes the desktop manager with the original one.
		 * @param original
		 * the parent desktop manager
		 */
		public EvtaTixDesktopManager(DesktopManager original)
		{
			this.original = original;
		}
		
		public void beginResizingFrame(JComponent f, int direction)
		{
			if(f instanceof EvtaTixDesktopWindow) {
				EvtaTixDesktopWindow frame = (EvtaTixDesktopWindow)f;
				frame.beginResizingFrame(direction);
			} else {
				original.beginResizingFrame(f, direction);
			}
		}
		
		public void resizeFrame(JComponent f, int newX, int newY,
			int newWidth, int newHeight)
		{
			if(f instanceof EvtaTixDesktopWindow) {
				EvtaTixDesktopWindow frame = (EvtaTixDesktopWindow)f;
				frame.resizeFrame(newX, newY, newWidth, newHeight);
			} else {
				original.resizeFrame(f, newX, newY, newWidth, newHeight);
			}
		}
		
		public void openFrame(JInternalFrame f)
		{
			original.openFrame(f);
		}
		
		public void closeFrame(JInternalFrame f)
		{
			original.closeFrame(f);
			// The default close removes the frame from its parent. It is added back to this
			// desktop here.
			add(f);
		}

		public void maximizeFrame(JInternalFrame f)
		{
			original.maximizeFrame(f);
		}

		public void minimizeFrame(JInternalFrame f)
		{
			original.minimizeFrame(f);
		}

		public void iconifyFrame(JInternalFrame f)
		{
			original.iconifyFrame(f);
		}

		public void deiconifyFrame(JInternalFrame f)
		{
			original.deiconifyFrame(f);
		}

		public void activateFrame(JInternalFrame f)
		{
			original.activateFrame(f);
		}

		public void deactivateFrame(JInternalFrame f)
		{
			original.deactivateFrame(f);
		}

		public void beginDraggingFrame(JComponent f)
		{
			original.beginDraggingFrame(f);
		}

		public void dragFrame(JComponent f, int newX, int newY)
		{
			original.dragFrame(f, newX, newY);
		}

		public void endDraggingFrame(JComponent f)
		{
			original.endDraggingFrame(f);
		}

		public void endResizingFrame(JComponent f)
		{
			original.endResizingFrame(f);
		}

		public void setBoundsForFrame(JComponent f, int newX, int newY,
			int newWidth, int newHeight)
		{
			original.setBoundsForFrame(f, newX, newY, newWidth, newHeight);
		}
	}
}
