/*
 * Lays out a resizable bottom strip holding a separator, a user list, a chat pane, a notification
 * pane and a status bar. The mouse handler finds the pointer in one of three zones: the band under
 * the separator, the gap after the user list, or the gap after the chat pane. Dragging in a zone
 * writes either this panel's preferred height, or the shared fields userListWidth and proportion.
 * BottomPanelLayout reads those fields on every revalidate, so a drag takes effect only through
 * layoutContainer. Hit tests rely on the bounds set by the last layout.
 */
package com.evtatix.client.main;

import com.evtatix.client.chat.ChatPane;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.client.util.InnerClassLayoutManager;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.MouseInputAdapter;

/**
 * Displays the user list, the chat pane, the notification pane.
 * Has its own internal layout.
 * 
 */
public class EvtaTixBottomPane extends JPanel
{
	private static final Cursor VERTICAL_CURSOR =
		Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
	private static final Cursor HORIZONTAL_CURSOR =
		Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	private static final Cursor DEFAULT_CURSOR =
		Cursor.getDefaultCursor();
	/**
	 * Values for MouseHandler.resizing that name which edge a drag moves; -1 means no drag is
	 * active.
	 */
	private static final int RESIZE_VERTICAL = 0;
	private static final int RESIZE_HORIZ_SEP1 = 1;
	private static final int RESIZE_HORIZ_SEP2 = 2;
	/**
	 * Added below the status bar in the preferred height; a vertical drag cannot shrink the pane
	 * below this value minus 100, that is 100 pixels.
	 */
	private static final int DEFAULT_BOTTOM_PANE_HEIGHT = 200;
	
	private JSeparator separator = new JSeparator();
	private UserList userList;
	private ChatPane chatPane;
	private NotificationPane notificationPane;
	private StatusBar statusBar;
	/**
	 * Clamped by both the drag code and the layout to between 70 and the panel width minus 400;
	 * below a width of 470, the lower bound of 70 wins.
	 */
	private int userListWidth = 100;
	/**
	 * Share of the space right of the user list that goes to the chat pane; drags keep it between
	 * 0.2 and 0.8, and the notification pane takes the rest.
	 */
	private float proportion = 0.4f;
	
	/**
	 * Initializes the component.
	 * @throws NullPointerException
	 * if the parameter is null
	 */
	public EvtaTixBottomPane(EvtaTixSession session)
	{
		if(session == null) {
			throw new NullPointerException("EvtaTixSession was null.");
		}
		
		userList = new UserList();
		chatPane = new ChatPane();
		notificationPane = new NotificationPane();
		statusBar = new StatusBar(session);
		
		setOpaque(true);
		add(separator);
		add(statusBar);
		add(chatPane);
		add(notificationPane);
		add(userList);
		setLayout(new BottomPanelLayout());
		// Listen for mouse events
		MouseHandler handler = new MouseHandler();
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}
	
	/**
	 * Returns the <code>UserList</code> the bottom pane contains.
	 * @return
	 * the <code>UserList</code> component
	 */
	public UserList getUserList()
	{
		return userList;
	}
	
	/**
	 * Returns the <code>ChatPane</code> the bottom pane contains.
	 * @return
	 * the <code>ChatPane</code> component
	 */
	public ChatPane getChatPane()
	{
		return chatPane;
	}
	
	/**
	 * Returns the <code>NotificationPane</code> the bottom pane contains.
	 * @return
	 * the <code>NotificationPane</code> component
	 */
	public NotificationPane getNotificationPane()
	{
		return notificationPane;
	}
	
	/**
	 * Returns the <code>StatusBar</code> the bottom pane contains.
	 * @return
	 * the <code>StatusBar</code> component
	 */
	public StatusBar getStatusBar()
	{
		return statusBar;
	}
	
	private class MouseHandler extends MouseInputAdapter
	{
		/**
		 * One of the RESIZE_ constants while a drag is active, or -1 when the press missed every
		 * zone.
		 */
		private int resizing = -1;
		/**
		 * Distance from the grabbed edge to the press point, subtracted while dragging so the edge
		 * does not jump to the pointer.
		 */
		private int dragOffset = 0;
		
		public void mouseEntered(MouseEvent e)
		{
			updateCursor(e);
		}
		
		public void mouseMoved(MouseEvent e)
		{
			updateCursor(e);
		}
		
		public void mouseExited(MouseEvent e)
		{
			setCursor(DEFAULT_CURSOR);
		}
		
		private void updateCursor(MouseEvent e)
		{
			// The mouse pointer is in which component?
			int x = e.getX();
			int y = e.getY();
			int userListRight = userList.getX() + userList.getWidth();
			int chatPaneRight = chatPane.getX() + chatPane.getWidth();
			int bottomEdge = chatPane.getY() + chatPane.getHeight();
			
			// The separator plus the 4-pixel gap below it forms the vertical zone, and this test
			// is checked before the horizontal ones.
			if(e.getY() < separator.getHeight() + 4) {
				setCursor(VERTICAL_CURSOR);
			} else if(x >= userListRight
				&& x < chatPane.getX() && y < bottomEdge) {
				setCursor(HORIZONTAL_CURSOR);
			} else if(x >= chatPaneRight
				&& x < notificationPane.getX() && y < bottomEdge) {
				setCursor(HORIZONTAL_CURSOR);
			} else {
				setCursor(DEFAULT_CURSOR);
			}
		}
		
		public void mousePressed(MouseEvent e)
		{
			// The mouse pointer is in which component?
			int x = e.getX();
			int y = e.getY();
			int userListRight = userList.getX() + userList.getWidth();
			int chatPaneRight = chatPane.getX() + chatPane.getWidth();
			int bottomEdge = chatPane.getY() + chatPane.getHeight();
			
			// Uses the same zones in the same order as updateCursor, so the drag that starts
			// matches the cursor shown.
			if(y < separator.getHeight() + 4) {
				resizing = RESIZE_VERTICAL;
				dragOffset = y;
			} else if(x >= userListRight
				&& x < chatPane.getX() && y < bottomEdge) {
				resizing = RESIZE_HORIZ_SEP1;
				dragOffset = x - userListRight;
			} else if(x >= chatPaneRight
				&& x < notificationPane.getX() && y < bottomEdge) {
				resizing = RESIZE_HORIZ_SEP2;
				dragOffset = x - chatPaneRight;
			} else {
				resizing = -1;
				dragOffset = 0;
			}
		}
		
		public void mouseDragged(MouseEvent e)
		{
			int x = e.getX();
			int y = e.getY();
			
			int currentHeight = getHeight();
			int currentWidth = getWidth();
			
			if(resizing == RESIZE_VERTICAL) {
				y -= dragOffset;
				// y is relative to this panel, so dragging upward gives a negative y and grows the
				// pane: height 200 dragged to y = -50 becomes 250.
				int newHeight = currentHeight - y;
				JComponent parent = (JComponent)getParent();
				
				if(newHeight > parent.getHeight()) {
					newHeight = parent.getHeight();
				}
				
				if(newHeight < DEFAULT_BOTTOM_PANE_HEIGHT - 100) {
					newHeight = DEFAULT_BOTTOM_PANE_HEIGHT - 100;
				}
				
				// The desktop layout reads only the preferred height, so the width of 0 is
				// ignored; once set, this value replaces what BottomPanelLayout computes.
				EvtaTixBottomPane.this.setPreferredSize(new Dimension(0, newHeight));
				parent.revalidate();
				parent.repaint();
			} else if(resizing == RESIZE_HORIZ_SEP1) {
				x -= dragOffset;
				userListWidth = x - userList.getX();
				
				if(userListWidth > getWidth() - 400) {
					userListWidth = getWidth() - 400;
				}
				
				if(userListWidth < 70) {
					userListWidth = 70;
				}
				
				EvtaTixBottomPane.this.revalidate();
				EvtaTixBottomPane.this.repaint();
			} else if(resizing == RESIZE_HORIZ_SEP2) {
				x -= dragOffset;
				
				// Example: a span of 600 with the pointer 240 pixels past the chat pane's left
				// edge gives a proportion of 0.4.
				int span = notificationPane.getX()
					+ notificationPane.getWidth() - chatPane.getX();
				x -= chatPane.getX();
				
				proportion = (float)x / span;
				
				if(proportion > 0.8f) {
					proportion = 0.8f;
				} else if(proportion < 0.2f) {
					proportion = 0.2f;
				}
				
				EvtaTixBottomPane.this.revalidate();
				EvtaTixBottomPane.this.repaint();
			}
		}
		
		public void mouseReleased(MouseEvent e)
		{
			// The release point is applied as a final drag before the state resets, so the edge
			// ends where the button was let go.
			mouseDragged(e);
			resizing = -1;
			dragOffset = 0;
		}
	}
	
	private class BottomPanelLayout extends InnerClassLayoutManager
	{
		public Dimension preferredLayoutSize(Container parent)
		{
			return new Dimension(0, statusBar
				.getPreferredSize().height + 8
				+ DEFAULT_BOTTOM_PANE_HEIGHT);
		}
		
		public void layoutContainer(Container parent)
		{
			separator.setLocation(0, 0);
			separator.setSize(parent.getWidth(),
				separator.getPreferredSize().height);
			
			// Leaves 4 pixels on the left, 3 on the right and 4 below the status bar.
			statusBar.setSize(parent.getWidth() - 7,
				statusBar.getPreferredSize().height);
			statusBar.setLocation(4,
				parent.getHeight() - 4 - statusBar.getHeight());
			
			int x = 4;
			int y = separator.getHeight() + 4;
			// All three panes share the rows between the separator band and the status bar.
			int height = statusBar.getY() - 4 - y;

			userList.setLocation(x, y);
			
			// Clamped again here so that resizing the window, and not only a drag, keeps the list
			// in range.
			if(userListWidth > getWidth() - 400) {
				userListWidth = getWidth() - 400;
			}
			
			if(userListWidth < 70) {
				userListWidth = 70;
			}
			
			userList.setSize(userListWidth, height);
			x += userList.getWidth() + 4;
			
			chatPane.setLocation(x, y);
			// Example: a panel width of 1000 with x at 174 gives (1000 - 4 - 174) * 0.4 = 328.8,
			// which rounds to 329.
			int width = Math.round((parent.getWidth()
				- 4 - x) * proportion);
			
			if(width < 100) {
				width = 100;
			}
			
			chatPane.setSize(width, height);
			x += chatPane.getWidth() + 4;
			
			notificationPane.setLocation(x, y);
			// The notification pane takes whatever remains, with a minimum of 50 pixels even if
			// that runs past the right edge.
			width = parent.getWidth() - 4 - x;
			
			if(width < 50) {
				width = 50;
			}
			
			notificationPane.setSize(width, height);
		}
	}
}
