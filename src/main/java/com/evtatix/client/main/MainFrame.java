/*
 * Builds and runs the main window of a remote laboratory client: a menu bar of Swing actions over
 * a desktop pane, driven by the events of a single EvtaTixSession. Connect opens the login dialog.
 * SessionHandler.online turns the session's service clients into instrument windows, menu actions,
 * camera bindings and a circuit builder, and SessionHandler.offline takes all of that down again
 * and reports the reason. The instrument and camera action lists, the circuit builder fields and
 * submittedCircuit are filled at login and cleared at logout. The enabled and ticked states of the
 * menus are not kept live; PopupMenuHandler recomputes them each time a menu is about to open. A
 * circuit change is submitted as XML by CircuitBuilderHandler.configure and stays pending until
 * circuitChanged or circuitChangeFailed reports the outcome.
 */
package com.evtatix.client.main;

import com.evtatix.client.builder.CircuitBuilderFrame;
import com.evtatix.client.builder.CircuitBuilderListener;
import com.evtatix.client.builder.CircuitBuilderProgressDialog;
import com.evtatix.client.camera.CameraClient;
import com.evtatix.client.camera.CameraSettings;
import com.evtatix.client.camera.CameraWindow;
import com.evtatix.client.camera.StepSizesDialog;
import com.evtatix.client.chat.ChatPane;
import com.evtatix.client.components.SavedCircuit;
import com.evtatix.client.graphics.FixedAspectEvtaTixWindow;
import com.evtatix.client.session.InstrumentServiceClient;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.client.session.EvtaTixSessionListener;
import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.client.session.ServiceClient;
import com.evtatix.client.session.ServiceClientManager;
import com.evtatix.client.util.TextPopupHandler;
import com.evtatix.client.util.UniSAIcons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.undo.UndoManager;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * One EvtaTixSession is created in the constructor and kept for the frame's lifetime. Each login
 * and logout reuses it, so per-session state in this class must be rebuilt in online and cleared
 * in offline.
 */
public class MainFrame extends JFrame
{
	// Desktop components that are common to the whole application:
	private JMenuBar menuBar = new JMenuBar();
	/**
	 * Context menu for the desktop, built at login from the same Action objects as the Instruments
	 * and Camera menus. A tick changed in either place therefore shows in both.
	 */
	private JPopupMenu desktopPopup = new JPopupMenu();
	
	// Menus:
	private JMenu fileMenu = new JMenu("File");
	private JMenu editMenu = new JMenu("Edit");
	private JMenu instrumentsMenu = new JMenu("Instruments");
	private JMenu commsMenu = new JMenu("Communications");
	private JMenu cameraMenu = new JMenu("Camera");
	private JMenu helpMenu = new JMenu("Help");
	
	// Menu Items/actions:
	private Action connect = new ConnectAction();
	private Action disconnect = new DisconnectAction();
	private Action exit = new ExitAction();
	private Action undo = new UndoAction();
	private Action redo = new RedoAction();
	private Action cut = new CutAction();
	private Action copy = new CopyAction();
	private Action paste = new PasteAction();
	private Action selectAll = new SelectAllAction();
	/**
	 * Holds one ShowInstrumentAction per instrument service client, added in online and cleared in
	 * offline. prepareInstrumentsMenu casts every element to ShowInstrumentAction, so no other
	 * Action type may be added here.
	 */
	private List<Action> instrumentActions = new ArrayList<Action>();
	private Action fullSize = new FullSizeAction();
	private Action smallSize = new SmallSizeAction();
	private Action showCircuitBuilder = new CircuitBuilderAction();
	private Action cameraVisible = new CameraVisibleAction();
	private Action cameraAlwaysOnTop = new CameraAlwaysOnTopAction();
	private Action cameraControlsVisible = new CameraControlsVisibleAction();
	/**
	 * Holds one CameraPresetPositionAction per preset index from the session's CameraSettings. It
	 * stays empty when the session has no camera settings.
	 */
	private List<Action> cameraPresets = new ArrayList<Action>();
	/**
	 * Each entry pairs a label with the delay handed to CameraWindow.setFrameDelay, for example
	 * 500 for "Every Half Second". prepareCameraMenu ticks the entry whose delay equals the
	 * window's current one.
	 */
	private Action[] cameraRefreshRates = {
		new CameraRefreshRateAction("Continuous", 0),
		new CameraRefreshRateAction("Every Half Second", 500),
		new CameraRefreshRateAction("Every Second", 1000),
		new CameraRefreshRateAction("Every 5 Seconds", 5000)
	};
	private Action cameraStepSizes = new CameraStepSizesAction();
	private Action launchCommsAction = new LaunchCommsAction();
	private Action evtatixHelp = new EvtaTixHelpAction();
	private Action about = new AboutAction();
	
	// Other components:
	private EvtaTixSession session;
	/**
	 * Created once and kept across sessions; offline only empties it through removeAllFrames and
	 * by clearing its panes and user list.
	 */
	private EvtaTixDesktopPane desktop;
	/**
	 * Null until the first login. It is recreated for each session's inventory in online, and
	 * disposed and set back to null in offline.
	 */
	private CircuitBuilderFrame circuitBuilder;
	private CircuitBuilderProgressDialog circuitBuilderProgressDialog;
	private LoginDialog loginDialog;
	/**
	 * Set by configure once the circuit has been sent, and cleared when the session confirms a
	 * circuit with the same UUID or reports a failure. While it is non-null, a submission is
	 * waiting for its outcome.
	 */
	private SavedCircuit submittedCircuit;
	
	// Constructor:
	public MainFrame()
	{
		setTitle("EvtaTix Remote Laboratory");
		setIconImages(UniSAIcons.loadIcons());
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// The session must exist before the desktop pane and the login dialog, because both
		// receive it in their constructors.
		session = new EvtaTixSession();
		desktop = new EvtaTixDesktopPane(session);
		loginDialog = new LoginDialog(this, session);

		setJMenuBar(menuBar);
		add(desktop);
		
		fileMenu.setMnemonic(KeyEvent.VK_F);
		editMenu.setMnemonic(KeyEvent.VK_E);
		instrumentsMenu.setMnemonic(KeyEvent.VK_I);
		cameraMenu.setMnemonic(KeyEvent.VK_C);
		helpMenu.setMnemonic(KeyEvent.VK_H);

		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(instrumentsMenu);
		menuBar.add(cameraMenu);
		menuBar.add(commsMenu);
		menuBar.add(helpMenu);
		
		// Menu items are created from Action objects, so calling setEnabled on an action later
		// also enables or disables every item built from it.
		fileMenu.add(connect);
		fileMenu.add(disconnect);
		fileMenu.addSeparator();
		fileMenu.add(exit);
		editMenu.add(undo);
		editMenu.add(redo);
		editMenu.addSeparator();
		editMenu.add(cut);
		editMenu.add(copy);
		editMenu.add(paste);
		editMenu.addSeparator();
		editMenu.add(selectAll);
		commsMenu.add(launchCommsAction);
		helpMenu.add(evtatixHelp);
		helpMenu.add(about);
		
		// The Edit menu stays enabled here, but while the session is offline prepareEditMenu
		// disables each of its actions.
		commsMenu.setEnabled(false);
		instrumentsMenu.setEnabled(false);
		cameraMenu.setEnabled(false);
		disconnect.setEnabled(false);
		
		// One listener serves all four popups and tells them apart by comparing the event source.
		// File, Communications and Help get no listener because none of their items needs
		// refreshing.
		PopupMenuHandler popupHandler = new PopupMenuHandler();
		editMenu.getPopupMenu().addPopupMenuListener(popupHandler);
		instrumentsMenu.getPopupMenu().addPopupMenuListener(popupHandler);
		cameraMenu.getPopupMenu().addPopupMenuListener(popupHandler);
		desktopPopup.addPopupMenuListener(popupHandler);
		
		// Set the size using the default device's display mode:
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice screen = env.getDefaultScreenDevice();
		// The frame is made 50 pixels narrower and shorter than the display, for example 1870 by
		// 1030 on a 1920 by 1080 screen. This is only a preferred size, so it takes effect when
		// the frame is packed.
		int width = screen.getDisplayMode().getWidth() - 50;
		int height = screen.getDisplayMode().getHeight() - 50;
		setPreferredSize(new Dimension(width, height));
		
		// Add any event listeners:
		session.addEvtaTixSessionListener(new SessionHandler());
	}
	
	/** Shows the connect dialog. */
	public void showConnectDialog()
	{
		// Does nothing while the dialog is already showing, so choosing Connect again does not
		// move the dialog.
		if (!loginDialog.isVisible())
		{
			loginDialog.setLocationRelativeTo(this);
			loginDialog.setVisible(true);
		}
	}
	
	/** Disconnects from the current session. */
	public void disconnect()
	{
		// Menus and desktop are not reset here; that teardown is done in SessionHandler.offline.
		session.disconnect();
	}
	
	/** Returns the associated EvtaTixSession. */
	public EvtaTixSession getEvtaTixSession()
	{
		return session;
	}
	
	private void showErrorDialog(String message)
	{
		// While the user is logging in, errors are shown over the login dialog so they appear in
		// front of it; otherwise they are shown over the main frame.
		Window parent = loginDialog.isVisible() ? loginDialog : this;
		
		JOptionPane.showMessageDialog(
			parent, message,
			"EvtaTix", JOptionPane.ERROR_MESSAGE);
	}
	
	private void cancelAllPopups()
	{
		fileMenu.setPopupMenuVisible(false);
		editMenu.setPopupMenuVisible(false);
		instrumentsMenu.setPopupMenuVisible(false);
		commsMenu.setPopupMenuVisible(false);
		cameraMenu.setPopupMenuVisible(false);
		helpMenu.setPopupMenuVisible(false);
		desktopPopup.setVisible(false);
	}
	
	private void clearPopupMenu(JPopupMenu popup)
	{
		// Each button's action is detached before removal. Setting the action to null removes the
		// button's property listener from the Action, and the shared actions such as fullSize
		// outlive these menus, so they would otherwise keep references to discarded items.
		for (Component c: popup.getComponents())
		{
			if (c instanceof AbstractButton)
			{
				AbstractButton b = (AbstractButton)c;
				b.setAction(null);
			}
			// A JMenu is an AbstractButton too, so this is a test of its own.
			if (c instanceof JMenu)
			{
				JMenu m = (JMenu)c;
				clearPopupMenu(m.getPopupMenu());
			}
		}
		
		// Removes separators and placeholder items along with the buttons, leaving the popup empty
		// for the next build.
		popup.removeAll();
	}
	
	private void buildInstrumentList(JPopupMenu popup)
	{
		// With no instrument clients, a single disabled placeholder item is shown so the menu does
		// not open empty.
		if (instrumentActions.size() == 0)
		{
			JMenuItem item = new JMenuItem("No Instruments Available");
			item.setEnabled(false);
			popup.add(item);
		}
		else
		{
			// Check-box items bound to the action follow its SELECTED_KEY, which
			// prepareInstrumentsMenu sets from the desktop just before the menu is shown.
			for (Action a: instrumentActions)
				popup.add(new JCheckBoxMenuItem(a));
		}
	}
	
	private void buildInstrumentsMenu()
	{
		// Called once per login, after online has filled instrumentActions. offline clears this
		// popup, so the next login starts from an empty menu instead of appending to the old one.
		buildInstrumentList(instrumentsMenu.getPopupMenu());
		instrumentsMenu.addSeparator();
		instrumentsMenu.add(fullSize);
		instrumentsMenu.add(smallSize);
		instrumentsMenu.addSeparator();
		instrumentsMenu.add(showCircuitBuilder);
	}
	
	private void buildCameraMenu(JPopupMenu popup)
	{
		// Used both for the Camera menu and for the desktop's Camera submenu. Both get items on
		// the same Action objects, so their ticks are shared. cameraPresets must be filled before
		// this is called.
		popup.add(new JCheckBoxMenuItem(cameraVisible));
		popup.addSeparator();
		JMenu presetPositions = new JMenu("Preset Positions");
		popup.add(presetPositions);
		for (Action a: cameraPresets)
			presetPositions.add(a);
		popup.addSeparator();
		JMenu refreshRate = new JMenu("Refresh Rate");
		// These items are not in a ButtonGroup. Exclusivity comes from prepareCameraMenu, which
		// ticks only the item matching the window's delay each time the menu opens.
		for (Action a: cameraRefreshRates)
			refreshRate.add(new JCheckBoxMenuItem(a));
		popup.add(refreshRate);
		popup.addSeparator();
		popup.add(new JCheckBoxMenuItem(cameraAlwaysOnTop));
		popup.add(new JCheckBoxMenuItem(cameraControlsVisible));
		popup.addSeparator();
		popup.add(cameraStepSizes);
	}
	
	private void buildDesktopMenu()
	{
		buildInstrumentList(desktopPopup);
		desktopPopup.addSeparator();
		desktopPopup.add(showCircuitBuilder);
		desktopPopup.addSeparator();
		JMenu camMenu = new JMenu("Camera");
		// Copies the main Camera menu's enabled state, so this must run after online has decided
		// whether to enable it. With no camera settings the submenu is added disabled and left
		// empty.
		camMenu.setEnabled(cameraMenu.isEnabled());
		if (camMenu.isEnabled())
			buildCameraMenu(camMenu.getPopupMenu());
		desktopPopup.add(camMenu);
	}
	
	private class SessionHandler implements EvtaTixSessionListener
	{
		/**
		 * Runs once the session is signed in. It attaches the panes, turns each service client
		 * into camera bindings or instrument windows and actions, enables the menus, builds the
		 * popups, and creates the circuit builder for this session.
		 */
		@Override
		public void online(EvtaTixSession session)
		{
			ServiceClientManager clientManager = session.getServiceClientManager();
			
			ChatPane chatPane = desktop.getChatPane();
			String displayName = session.getLocalUser().getDisplayName();
			chatPane.appendNotification("Welcome to EvtaTix. You are now signed in as" +
					" \"" + displayName + "\".");
			// Incoming chat is routed to the desktop's chat pane only while attached; offline
			// detaches it again by passing null.
			clientManager.getChatClient().setChatPane(chatPane);
			chatPane.setEnabled(true);
			
			NotificationPane notificationPane = desktop.getNotificationPane();
			notificationPane.appendLogLine(NotificationPane.WELCOME, Color.BLACK);
			notificationPane.setEnabled(true);
			
			UserList userList = desktop.getUserList();
			// Seeds the list with everyone already present at login; later joins and departures
			// arrive through remoteUserOnline and remoteUserOffline.
			for (EvtaTixUser u: session.getAllUsers())
				userList.addUser(u);
			userList.setEnabled(true);
			
			// Each client is handled by type. A camera client is bound to the desktop's single
			// camera window, so with several camera clients the last one processed wins. An
			// instrument client gets a menu action and an internal window under its id. Clients of
			// any other type are ignored.
			String[] clientIDs = clientManager.getClientIDs();
			for (String id: clientIDs)
			{
				ServiceClient client = clientManager.getClient(id);
				if (client instanceof CameraClient)
				{
					CameraClient c = (CameraClient)client;
					CameraWindow window = desktop.getCameraFrame();
					window.setBandwidthMonitor(session.getBandwidthMonitor());
					window.setCameraClient(c);
					window.setCameraSettings(session.getCameraSettings());
				}
				else if (client instanceof InstrumentServiceClient)
				{
					InstrumentServiceClient c = (InstrumentServiceClient)client;
					String clientDisplayName = clientManager.getDisplayName(id);
					
					// The client id links this action to the desktop window added next;
					// ShowInstrumentAction passes it to desktop.setInstrumentVisible.
					instrumentActions.add(new ShowInstrumentAction(id, clientDisplayName));
					
					desktop.addInstrument(id, new FixedAspectEvtaTixWindow(
						clientDisplayName, c.getServiceClientUI()));
				}
			}
			
			// The connect and disconnect actions are swapped so that only one of them is available
			// at a time.
			editMenu.setEnabled(true);
			instrumentsMenu.setEnabled(true);
			commsMenu.setEnabled(true);
			connect.setEnabled(false);
			disconnect.setEnabled(true);
			
			// Without camera settings, the Camera menu stays disabled and no presets are created.
			CameraSettings camSettings = session.getCameraSettings();
			if (camSettings != null)
			{
				cameraMenu.setEnabled(true);
				// Preset actions are created for indices 0 to count minus 1, so a count of 3 gives
				// actions for presets 0, 1 and 2. Each index is passed unchanged to moveToPreset.
				for (int i = 0; i < camSettings.getPresetCount(); i++)
					cameraPresets.add(new CameraPresetPositionAction(i, camSettings.getPresetName(i)));
				buildCameraMenu(cameraMenu.getPopupMenu());
			}
			
			// Both builders read instrumentActions and the enabled state of the Camera menu, so
			// they must run after the loop and the camera block above.
			buildInstrumentsMenu();
			buildDesktopMenu();
			desktop.setPopupMenu(desktopPopup);
			
			// A new builder is made from this session's inventory and loaded with the current
			// circuit. The progress dialog created next is owned by it, and offline disposes both.
			circuitBuilder = new CircuitBuilderFrame(session.getInventory());
			circuitBuilder.addCircuitBuilderListener(new CircuitBuilderHandler());
			circuitBuilder.loadCircuit(session.getCircuit());
			
			circuitBuilderProgressDialog = new CircuitBuilderProgressDialog(circuitBuilder);
			
			// Force a repaint of the frame:
			invalidate();
			// invalidate followed by repaint makes the frame lay out and redraw its changed menus.
			repaint();
			
			// dispose only frees the dialog's native resources; showConnectDialog can show it
			// again after a logout.
			loginDialog.setVisible(false);
			loginDialog.dispose();
		}

		/**
		 * Reverses everything online did: it disposes the circuit windows, empties the desktop and
		 * its panes, restores the menus to their logged-out state, and then reports the reason.
		 */
		@Override
		public void offline(EvtaTixSession session, int reason)
		{
			ServiceClientManager clientManager = session.getServiceClientManager();
			
			// Disposed and set to null so the next login builds fresh windows for that session's
			// inventory.
			circuitBuilderProgressDialog.setVisible(false);
			circuitBuilderProgressDialog.dispose();
			circuitBuilderProgressDialog = null;
			
			circuitBuilder.setVisible(false);
			circuitBuilder.dispose();
			circuitBuilder = null;
			
			desktop.removeAllFrames();
			
			ChatPane chatPane = desktop.getChatPane();
			chatPane.clear();
			// Detaches the pane so chat arriving after logout is not written into it.
			clientManager.getChatClient().setChatPane(null);
			chatPane.setEnabled(false);
			
			NotificationPane notificationPane = desktop.getNotificationPane();
			notificationPane.clear();
			notificationPane.setEnabled(false);
			
			UserList userList = desktop.getUserList();
			userList.clear();
			userList.setEnabled(false);
			
			// Returns the actions and menus to the state the constructor leaves them in, except
			// that the Edit menu is disabled here.
			connect.setEnabled(true);
			disconnect.setEnabled(false);
			instrumentsMenu.setEnabled(false);
			commsMenu.setEnabled(false);
			editMenu.setEnabled(false);
			cameraMenu.setEnabled(false);
			// The popups are emptied before the action lists are cleared. Without this, the next
			// login would append a second copy of every instrument and camera item.
			clearPopupMenu(instrumentsMenu.getPopupMenu());
			clearPopupMenu(cameraMenu.getPopupMenu());
			clearPopupMenu(desktopPopup);
			instrumentActions.clear();
			cameraPresets.clear();
			// Removes the context menu so right-clicking the empty desktop shows nothing while
			// logged out.
			desktop.setPopupMenu(null);
			desktop.getCameraFrame().setBandwidthMonitor(null);
			
			// Puts the login dialog back in its initial state for the next connect attempt.
			loginDialog.reset();
			
			// Any reason not listed below closes the session without showing a dialog.
			switch (reason)
			{
				case OFFLINE_CONNECTION_LOST:
				case OFFLINE_INVALID_RESPONSE:
					showErrorDialog("The connection to the server has been lost!");
					break;
					
				case OFFLINE_KICKED_ADMIN_REQUEST:
					showErrorDialog("You were kicked from the EvtaTix session!");
					break;
					
				case OFFLINE_KICKED_SERVER_CLOSING:
					showErrorDialog("The EvtaTix server was shut down!");
					break;
					
				case OFFLINE_KICKED_UNKNOWN_REASON:
					showErrorDialog("You were kicked from the EvtaTix server!");
					break;
					
				case OFFLINE_KICKED_SESSION_OVER:
					showErrorDialog("Your booked session time is now over!");
					break;
			}
			
			// Force a repaint of the frame:
			invalidate();
			repaint();
		}

		/**
		 * Announces the join in the chat pane and adds the user to the user list.
		 */
		@Override
		public void remoteUserOnline(EvtaTixSession session, EvtaTixUser user)
		{
			desktop.getChatPane().appendNotification(
				user.getDisplayName() + " has joined the session.");
			desktop.getUserList().addUser(user);
		}

		@Override
		public void remoteUserOffline(EvtaTixSession session, EvtaTixUser user, int reason)
		{
			String msg;
			
			// Any reason not named below, such as a lost connection, is reported as the user
			// having left.
			switch (reason)
			{
				case OFFLINE_KICKED_ADMIN_REQUEST:
					msg = user.getDisplayName() + " was kicked by an administrator.";
					break;
					
				case OFFLINE_KICKED_SERVER_CLOSING:
					msg = user.getDisplayName() + " was kicked. The server is closing down.";
					break;
					
				case OFFLINE_KICKED_SESSION_OVER:
					msg = user.getDisplayName() + " was kicked (booked session time over).";
					break;
					
				default:
					msg = user.getDisplayName() + " has left the session.";
					break;
			}
			
			desktop.getChatPane().appendNotification(msg);
			desktop.getUserList().removeUser(user);
		}
		
		@Override
		public void notificationMessage(EvtaTixSession session, String message)
		{
			desktop.getNotificationPane().appendEvent(message, Color.BLACK);
		}
		
		@Override
		public void connectionStatusChanged(EvtaTixSession session, int status)
		{
			// Connecting, logging in and configuring only update the progress text. The failure statuses reset the login
			// dialog before reporting. Unlisted statuses change nothing.
			switch (status)
			{
				case STATUS_CONNECTING:
					loginDialog.status(true, "Connecting...");
					break;
					
				case STATUS_LOGGING_IN:
					loginDialog.status(true, "Logging In...");
					break;
					
				case STATUS_CONFIGURING:
					loginDialog.status(true, "Configuring...");
					break;
					
				case STATUS_AUTHENTICATION_FAILED:
					loginDialog.reset();
					showErrorDialog("Your login and password was incorrect!");
					break;
					
				case STATUS_NOT_BOOKED:
					loginDialog.reset();
					showErrorDialog("You are not booked in for this hour!");
					break;
					
				case STATUS_CONNECTION_REFUSED:
					loginDialog.reset();
					showErrorDialog("Failed to Connect: The connection was refused!");
					break;
					
				case STATUS_NO_ROUTE_TO_HOST:
					loginDialog.reset();
					showErrorDialog("Failed to Connect: No route to host!");
					break;
					
				case STATUS_TIMEOUT:
					loginDialog.reset();
					showErrorDialog("Failed to Connect: The connection attempt timed out!");
					break;
					
				case STATUS_HOST_NOT_FOUND:
					loginDialog.reset();
					showErrorDialog("Failed to Connect: The host could not be found!");
					break;
					
				case STATUS_CONNECT_FAILURE:
					loginDialog.reset();
					showErrorDialog("Failed to Connect!");
					break;
					
				case STATUS_CONNECTION_LOST:
					loginDialog.reset();
					showErrorDialog("The connection to the server has been lost!");
					break;
			}
		}
		
		/**
		 * Handles three cases in order. If a submission is pending and its progress dialog is
		 * showing, only a circuit with the submitted UUID completes it. Otherwise, if the builder
		 * is open, the user is asked before the displayed circuit is replaced. If the builder is
		 * hidden, the new circuit is loaded and the user is informed.
		 */
		@Override
		public void circuitChanged(EvtaTixSession session)
		{
			// If the progress dialog has been closed, a pending submission falls through to the
			// two branches below and is handled like any other change.
			if (	(submittedCircuit != null) &&
					(circuitBuilderProgressDialog.isVisible()) )
			{
				// A different circuit arriving while waiting is ignored, and the dialog keeps
				// waiting. For example, submitting UUID A and then receiving B changes nothing;
				// receiving A shows success and clears submittedCircuit.
				if (session.getCircuit().getUUID().equals(submittedCircuit.getUUID()))
				{
					// The submitted circuit configuration has been confirmed:
					circuitBuilderProgressDialog.setStatusText("Success!");
					circuitBuilderProgressDialog.setStatusTextColor(Color.BLACK);
					circuitBuilderProgressDialog.setMessageText("The circuit change was successful.");
					circuitBuilderProgressDialog.setOkButtonEnabled(true);
					submittedCircuit = null;
				}
			}
			else if (circuitBuilder.isVisible())
			{
				circuitBuilder.toFront();
				// The user is asked first so that edits shown in the open builder are not replaced
				// without consent. Answering No keeps the builder's current contents.
				int result = JOptionPane.showConfirmDialog(
					circuitBuilder,
					"The circuit configuration has changed.\n" +
					"Would you like to display the new circuit?",
					"EvtaTix", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE
				);
				if (result == JOptionPane.YES_OPTION)
					circuitBuilder.loadCircuit(session.getCircuit());
			}
			else
			{
				// The builder is hidden, so the new circuit is loaded straight away and the
				// message only informs the user.
				circuitBuilder.loadCircuit(session.getCircuit());
				JOptionPane.showMessageDialog(
					MainFrame.this,
					"The circuit configuration has changed.",
					"EvtaTix", JOptionPane.INFORMATION_MESSAGE
				);
			}
		}
		
		@Override
		public void circuitChangeFailed(EvtaTixSession session, String message)
		{
			// A failure is shown only while the progress dialog is showing; otherwise the message
			// is dropped.
			if (circuitBuilderProgressDialog.isVisible())
			{
				// The submitted circuit configuration was rejected:
				circuitBuilderProgressDialog.setStatusText("Failure!");
				circuitBuilderProgressDialog.setStatusTextColor(Color.RED);
				circuitBuilderProgressDialog.setMessageText(message);
				circuitBuilderProgressDialog.setOkButtonEnabled(true);
				// The dialog is packed again because the server's message may need more room than
				// the waiting text did.
				circuitBuilderProgressDialog.pack();
				// Cleared so that a later circuitChanged carrying the same UUID is treated as an
				// ordinary change, not as a confirmation.
				submittedCircuit = null;
			}
		}
	}
	
	private class CircuitBuilderHandler implements CircuitBuilderListener
	{
		@Override
		public void configure(SavedCircuit circuit)
		{
			// Write the circuit configuration to an XML string and submit it:
			StringWriter stringWriter = new StringWriter();
			// The writer wraps whatever the circuit writes in an XML document start and end. flush
			// is called before toString so that any buffered output reaches the StringWriter.
			try
			{
				XMLOutputFactory factory = XMLOutputFactory.newInstance();
				XMLStreamWriter writer = factory.createXMLStreamWriter(stringWriter);
				writer.writeStartDocument();
				circuit.write(writer);
				writer.writeEndDocument();
				writer.flush();
				writer.close();
				
				// Sends the serialised circuit through the session with the two strings "EVTATIX"
				// and "CIRCUIT".
				session.sendMessage("EVTATIX", "CIRCUIT", stringWriter.toString());
			}
			catch (XMLStreamException e)
			{
				JOptionPane.showMessageDialog(
					MainFrame.this, "Failed to submit the circuit configuration.", "EvtaTix",
					JOptionPane.ERROR_MESSAGE
				);
				// Returning here leaves submittedCircuit unchanged and the progress dialog
				// untouched, so a failed serialisation never starts a wait.
				return;
			}
			
			// Set only once the send call has returned, which marks the submission as pending for
			// circuitChanged.
			submittedCircuit = circuit;
			
			circuitBuilderProgressDialog.setStatusText("Please Wait");
			circuitBuilderProgressDialog.setMessageText("Your circuit is being configured...");
			circuitBuilderProgressDialog.setStatusTextColor(Color.BLACK);
			// OK stays disabled until circuitChanged or circuitChangeFailed reports the outcome.
			circuitBuilderProgressDialog.setOkButtonEnabled(false);
			// If the dialog is already showing from an earlier submission, only its texts are
			// reset; it is not moved or shown again.
			if (!circuitBuilderProgressDialog.isVisible())
			{
				circuitBuilderProgressDialog.setLocationRelativeTo(circuitBuilder);
				circuitBuilderProgressDialog.pack();
				circuitBuilderProgressDialog.setVisible(true);
			}
		}
		
		/**
		 * Discards the builder's edits by reloading the circuit the session currently holds.
		 */
		@Override
		public void restoreActualCircuit()
		{
			circuitBuilder.loadCircuit(session.getCircuit());
		}
	}
	
	private class ConnectAction extends AbstractAction
	{
		public ConnectAction()
		{
			putValue(AbstractAction.NAME, "Connect To EvtaTix...");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_C);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			showConnectDialog();
		}
	}
	
	private class DisconnectAction extends AbstractAction
	{
		public DisconnectAction()
		{
			putValue(AbstractAction.NAME, "Disconnect");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_D);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			disconnect();
		}
	}
	
	private class ExitAction extends AbstractAction
	{
		public ExitAction()
		{
			putValue(AbstractAction.NAME, "Exit");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_X);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Ends the JVM with status 0 straight away, without calling disconnect first.
			System.exit(0);
		}
	}
	
	/**
	 * Returns the first UndoManager among the UndoableEditListeners of the component's document,
	 * where TextPopupHandler.install registers it, or null when there is none. Callers must handle
	 * null.
	 */
	private UndoManager getUndoManager(JTextComponent c)
	{
		UndoableEditListener[] arr = ((AbstractDocument)c.getDocument()).getUndoableEditListeners();
		for (UndoableEditListener l: arr)
		{
			if (l instanceof UndoManager)
				return (UndoManager)l;
		}
		
		// No undo/redo manager could be found:
		return null;
	}
	
	/**
	 * Acts on the text component that has focus, or the one that most recently had it, as
	 * TextAction.getFocusedComponent finds it.
	 */
	private class UndoAction extends TextAction
	{
		public UndoAction()
		{
			super("Undo");
			putValue(Action.MNEMONIC_KEY, KeyEvent.VK_U);
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			JTextComponent c = getFocusedComponent();
			// These checks repeat those in prepareEditMenu because enabled states are refreshed
			// only when the Edit menu opens. An accelerator keystroke can fire after focus has
			// moved to another component.
			if ( (c == null) || (!c.isEnabled()) || (!c.isEditable()) )
				return;
			
			UndoManager u = getUndoManager(c);
			if ( (u != null) && (u.canUndo()) )
				u.undo();
		}
	}
	
	private class RedoAction extends TextAction
	{
		public RedoAction()
		{
			super("Redo");
			putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			JTextComponent c = getFocusedComponent();
			if ( (c == null) || (!c.isEnabled()) || (!c.isEditable()) )
				return;
			
			UndoManager u = getUndoManager(c);
			if ( (u != null) && (u.canRedo()) )
				u.redo();
		}
	}
	
	private class CutAction extends TextAction
	{
		public CutAction()
		{
			super("Cut");
			putValue(Action.MNEMONIC_KEY, KeyEvent.VK_T);
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			JTextComponent c = getFocusedComponent();
			// An equal selection start and end means nothing is selected, so there is nothing to
			// cut.
			if (	(c == null) || (!c.isEnabled()) || (!c.isEditable()) ||
					(c.getSelectionStart() == c.getSelectionEnd()) )
				return;
			
			c.cut();
		}
	}
	
	private class CopyAction extends TextAction
	{
		public CopyAction()
		{
			super("Copy");
			putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			JTextComponent c = getFocusedComponent();
			// Unlike cut, copy does not require the component to be editable, so text can be
			// copied from read-only fields.
			if (	(c == null) || (!c.isEnabled()) ||
					(c.getSelectionStart() == c.getSelectionEnd()) )
				return;
			
			c.copy();
		}
	}
	
	private class PasteAction extends TextAction
	{
		public PasteAction()
		{
			super("Paste");
			putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			JTextComponent c = getFocusedComponent();
			// Uses TextPopupHandler.canPastePlainText, the same test prepareEditMenu uses to
			// enable this action.
			if (	(c == null) || (!c.isEnabled()) || (!c.isEditable()) ||
					(!TextPopupHandler.canPastePlainText()) )
				return;
			
			c.paste();
		}
	}
	
	private class SelectAllAction extends TextAction
	{
		public SelectAllAction()
		{
			super("Select All");
			putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			JTextComponent c = getFocusedComponent();
			// Select All works on read-only components too; only a disabled or absent component
			// stops it.
			if ( (c == null) || (!c.isEnabled()) )
				return;
			
			c.selectAll();
		}
	}
	
	/**
	 * Shows or hides one instrument's internal window, which the desktop finds by the client id
	 * kept in this action.
	 */
	private class ShowInstrumentAction extends AbstractAction
	{
		private String id;
		
		public ShowInstrumentAction(String id, String displayName)
		{
			this.id = id;
			
			putValue(AbstractAction.NAME, displayName);
			putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
		}
		
		public String getID()
		{
			return id;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// By the time this runs, the check-box item has already written its new state to
			// SELECTED_KEY, so the value read here is the state the user just chose.
			Boolean selected = (Boolean)getValue(AbstractAction.SELECTED_KEY);
			desktop.setInstrumentVisible(id, selected);
		}
	}
	
	/**
	 * Does nothing when no internal frame is selected or when the selected frame is not an
	 * EvtaTixDesktopWindow, matching the enabled state that prepareInstrumentsMenu gives it.
	 */
	private class FullSizeAction extends AbstractAction
	{
		public FullSizeAction()
		{
			putValue(AbstractAction.NAME, "Full Size");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_N);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			JInternalFrame f = desktop.getSelectedFrame();
			if ( (f != null) && (f instanceof EvtaTixDesktopWindow) )
			{
				EvtaTixDesktopWindow w = (EvtaTixDesktopWindow)f;
				w.toFullSize();
			}
		}
	}
	
	private class SmallSizeAction extends AbstractAction
	{
		public SmallSizeAction()
		{
			putValue(AbstractAction.NAME, "Small Size");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_S);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			JInternalFrame f = desktop.getSelectedFrame();
			if ( (f != null) && (f instanceof EvtaTixDesktopWindow) )
			{
				EvtaTixDesktopWindow w = (EvtaTixDesktopWindow)f;
				w.toSmallSize();
			}
		}
	}
	
	private class CircuitBuilderAction extends AbstractAction
	{
		public CircuitBuilderAction()
		{
			putValue(AbstractAction.NAME, "Circuit Builder...");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_B);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// An open builder is only brought to the front. A hidden builder is packed and centred
			// on this frame each time it is shown.
			if (circuitBuilder.isVisible())
				circuitBuilder.toFront();
			else
			{
				circuitBuilder.pack();
				circuitBuilder.setLocationRelativeTo(MainFrame.this);
				circuitBuilder.setVisible(true);
			}
		}
	}
	
	private class CameraVisibleAction extends AbstractAction
	{
		public CameraVisibleAction()
		{
			putValue(AbstractAction.NAME, "Show Camera");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_S);
			putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Boolean selected = (Boolean)getValue(AbstractAction.SELECTED_KEY);
			desktop.setCameraVisible(selected);
		}
	}
	
	private class CameraPresetPositionAction extends AbstractAction
	{
		private int number;
		
		public CameraPresetPositionAction(int number, String name)
		{
			// The number is a preset index between 0 and the preset count minus 1, as assigned in
			// online, and is passed unchanged to moveToPreset.
			this.number = number;
			
			putValue(AbstractAction.NAME, name);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			CameraClient cameraClient = session.getServiceClientManager().getCameraClient();
			cameraClient.moveToPreset(number);
		}
	}
	
	private class CameraRefreshRateAction extends AbstractAction
	{
		/**
		 * Read back through getDelay by prepareCameraMenu to decide which refresh-rate item is
		 * ticked.
		 */
		private int delay;
		
		public CameraRefreshRateAction(String title, int delay)
		{
			this.delay = delay;
			
			putValue(AbstractAction.NAME, title);
			putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
		}
		
		public int getDelay()
		{
			return delay;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			CameraWindow window = desktop.getCameraFrame();
			window.setFrameDelay(delay);
		}
	}
	
	private class CameraAlwaysOnTopAction extends AbstractAction
	{
		public CameraAlwaysOnTopAction()
		{
			putValue(AbstractAction.NAME, "Always On Top");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_A);
			putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Boolean selected = (Boolean)getValue(AbstractAction.SELECTED_KEY);
			desktop.setCameraAlwaysOnTop(selected);
		}
	}
	
	private class CameraControlsVisibleAction extends AbstractAction
	{
		public CameraControlsVisibleAction()
		{
			putValue(AbstractAction.NAME, "Show Control Panel");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_S);
			putValue(AbstractAction.SELECTED_KEY, Boolean.FALSE);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Boolean selected = (Boolean)getValue(AbstractAction.SELECTED_KEY);
			CameraWindow window = desktop.getCameraFrame();
			window.setControlsVisible(selected);
		}
	}
	
	private class CameraStepSizesAction extends AbstractAction
	{
		public CameraStepSizesAction()
		{
			putValue(AbstractAction.NAME, "Set Step Sizes...");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_E);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// A new step-size dialog is built for each use, around the session's camera client.
			ServiceClientManager clients = session.getServiceClientManager();
			CameraClient cameraClient = clients.getCameraClient();
			StepSizesDialog d = new StepSizesDialog(MainFrame.this, cameraClient);
			d.pack();
			d.setLocationRelativeTo(MainFrame.this);
			d.setVisible(true);
		}
	}
	
	private class EvtaTixHelpAction extends AbstractAction
	{
		public EvtaTixHelpAction()
		{
			putValue(AbstractAction.NAME, "EvtaTix Help");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_N);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (Desktop.isDesktopSupported())
			{
				try
				{
					// Opens the help page in the system browser. Any failure to build the URI or
					// to open the browser is ignored without a message. Without Desktop support,
					// the address is shown in a dialog instead.
					Desktop.getDesktop().browse(
						new URI("http://lab-portal.example/faces/frameset.jsp" +
								"?content=manual/index.jsp"));
				}
				catch (Exception e2)
				{
					// Fail silently:
				}
			}
			else
			{
				JOptionPane.showMessageDialog(
					MainFrame.this,
					"Consult the EvtaTix Help documentation at http://lab-portal.example",
					"EvtaTix", JOptionPane.INFORMATION_MESSAGE
				);
			}
		}
	}
	
	private class LaunchCommsAction extends AbstractAction
	{
		public LaunchCommsAction()
		{
			putValue(AbstractAction.NAME, "Launch Multimedia Communications Environment...");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_N);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Follows the same pattern as the help action: it opens the page in a browser when
			// Desktop is supported and otherwise shows the address in a dialog.
			if (Desktop.isDesktopSupported())
			{
				try
				{
					Desktop.getDesktop().browse(
						new URI("http://lab-portal.example/avcom/embed.html"));
				}
				catch (Exception e2)
				{
					// Fail silently:
				}
			}
			else
			{
				JOptionPane.showMessageDialog(
					MainFrame.this,
					"Please direct your web browser to http://lab-portal.example/avcom/embed.html",
					"EvtaTix", JOptionPane.INFORMATION_MESSAGE
				);
			}
		}
	}
	
	private class AboutAction extends AbstractAction
	{
		public AboutAction()
		{
			putValue(AbstractAction.NAME, "About...");
			putValue(AbstractAction.MNEMONIC_KEY, KeyEvent.VK_A);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// A new About dialog is built, packed and centred on this frame each time it is
			// chosen.
			AboutDialog d = new AboutDialog(MainFrame.this);
			d.pack();
			d.setLocationRelativeTo(MainFrame.this);
			d.setVisible(true);
		}
	}
	
	/**
	 * Extends TextAction so that it can call getFocusedComponent when the Edit menu opens. Its
	 * actionPerformed is empty because it is only registered as a popup listener, never added to a
	 * menu.
	 */
	private class PopupMenuHandler extends TextAction implements PopupMenuListener
	{
		public PopupMenuHandler()
		{
			super("");
		}
		
		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
		}
		
		@Override
		public void popupMenuCanceled(PopupMenuEvent e)
		{
		}
		
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			// Popups are identified by reference. The desktop popup shows both instrument and
			// camera items, so it needs both refreshes.
			JPopupMenu popup = (JPopupMenu)e.getSource();
			if (popup == desktopPopup)
			{
				prepareInstrumentsMenu();
				prepareCameraMenu();
			}
			else if (popup == editMenu.getPopupMenu())
			{
				// Uses the text component that had focus before the menu opened, so the Edit
				// actions apply to the user's field and not to the menu.
				prepareEditMenu(getFocusedComponent());
			}
			else if (popup == instrumentsMenu.getPopupMenu())
			{
				prepareInstrumentsMenu();
			}
			else if (popup == cameraMenu.getPopupMenu())
			{
				prepareCameraMenu();
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
		}
	}
	
	/**
	 * Every flag starts false, so while offline, with no text component, or with a disabled one,
	 * all six actions are disabled. For example, a read-only field with a selection enables only
	 * Copy and Select All.
	 */
	private void prepareEditMenu(JTextComponent c)
	{
		boolean undoEnabled = false;
		boolean redoEnabled = false;
		boolean cutEnabled = false;
		boolean copyEnabled = false;
		boolean pasteEnabled = false;
		boolean selectAllEnabled = false;
		
		if (	(session.isOnline()) && (c != null) &&
				(c.isEnabled()) )
		{
			// Undo and redo are allowed only on editable components whose document has an
			// UndoManager listener; otherwise both stay disabled.
			UndoManager undoManager = getUndoManager(c);
			if ( (c.isEditable()) && (undoManager != null) )
			{
				undoEnabled = undoManager.canUndo();
				redoEnabled = undoManager.canRedo();
			}
			
			boolean hasSelection = (c.getSelectionStart() != c.getSelectionEnd());
			cutEnabled = c.isEditable() && hasSelection;
			copyEnabled = hasSelection;
			pasteEnabled = c.isEditable() && TextPopupHandler.canPastePlainText();
			selectAllEnabled = true;
		}
		
		undo.setEnabled(undoEnabled);
		redo.setEnabled(redoEnabled);
		cut.setEnabled(cutEnabled);
		copy.setEnabled(copyEnabled);
		paste.setEnabled(pasteEnabled);
		selectAll.setEnabled(selectAllEnabled);
	}
	
	private void prepareInstrumentsMenu()
	{
		// The ticks are synced from the desktop each time, so they show which windows are actually
		// visible and not just the last click.
		for (Action a: instrumentActions)
		{
			ShowInstrumentAction action = (ShowInstrumentAction)a;
			action.putValue(AbstractAction.SELECTED_KEY, desktop.isInstrumentVisible(action.getID()));
		}
		
		boolean fullSizeEnabled = false;
		boolean smallSizeEnabled = false;
		// Resizing applies only to the selected internal frame, and only when it is a
		// EvtaTixDesktopWindow.
		JInternalFrame f = desktop.getSelectedFrame();
		if ( (f != null) && (f instanceof EvtaTixDesktopWindow) )
		{
			fullSizeEnabled = true;
			smallSizeEnabled = true;
		}
		fullSize.setEnabled(fullSizeEnabled);
		smallSize.setEnabled(smallSizeEnabled);
	}
	
	private void prepareCameraMenu()
	{
		// The camera ticks are read back from the desktop and the camera window, so changes made
		// there show the next time either menu opens.
		cameraVisible.putValue(AbstractAction.SELECTED_KEY, desktop.isCameraVisible());
		
		cameraAlwaysOnTop.putValue(AbstractAction.SELECTED_KEY, desktop.isCameraAlwaysOnTop());
		
		cameraControlsVisible.putValue(AbstractAction.SELECTED_KEY, desktop.getCameraFrame().isControlsVisible());
		
		// The int delay of each action is widened to long for the comparison. A delay of 1000
		// ticks only "Every Second", and a delay that matches no entry, such as 750, leaves all
		// four unticked.
		long delay = desktop.getCameraFrame().getFrameDelay();
		for (Action a: cameraRefreshRates)
		{
			CameraRefreshRateAction action = (CameraRefreshRateAction)a;
			action.putValue(AbstractAction.SELECTED_KEY, delay == action.getDelay());
		}
	}
}
