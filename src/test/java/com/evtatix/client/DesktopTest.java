/*
 * Tests three desktop behaviours. Login details ticked to be remembered are saved under the
 * working directory and refill a new login dialog. The Edit menu's undo and redo act on a focused
 * chat field. A fixed-aspect window shrinks to its smallest size and restores to full size. Swing
 * work runs through StandIn.onEdt, and conditions are polled with StandIn.await.
 */
package com.evtatix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtatix.client.graphics.FixedAspectEvtaTixWindow;
import com.evtatix.client.main.LoginDialog;
import com.evtatix.client.main.MainFrame;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.stub.LabServer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesktopTest {

	@Test
	void rememberedDetailsFillTheNextLoginDialog(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		// user.dir points at the temporary directory so the saved file lands there, where the test
		// can check it. The finally block restores the property even when an assertion fails.
		System.setProperty("user.dir", dir.toString());
		try {
			StandIn.onEdt(new Callable<Void>() {
				public Void call() {
					LoginDialog first = new LoginDialog(null, new EvtaTixSession());
					StandIn.find(first.getContentPane(), JTextField.class).setText("alice");
					StandIn.find(first.getContentPane(), JPasswordField.class).setText("lab-alice");
					StandIn.find(first.getContentPane(), JCheckBox.class).setSelected(true);
					StandIn.find(first.getContentPane(), JButton.class).doClick();
					first.dispose();
					return null;
				}
			});
			// Checked between the two dialogs, so the second dialog can only be filled from the
			// file the first one wrote.
			assertTrue(new File(dir.toFile(), "evtatix.dat").length() > 0);
			LoginDialog second = StandIn.onEdt(new Callable<LoginDialog>() {
				public LoginDialog call() { return new LoginDialog(null, new EvtaTixSession()); }
			});
			assertEquals("alice", StandIn.find(second.getContentPane(), JTextField.class).getText());
			// getPassword returns a char array, so it is turned into a String for the comparison.
			assertEquals("lab-alice", new String(StandIn.find(second.getContentPane(), JPasswordField.class).getPassword()));
			assertTrue(StandIn.find(second.getContentPane(), JCheckBox.class).isSelected());
			second.dispose();
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	void editUndoAndRedoActOnTheFocusedField() throws Exception {
		LabServer server = StandIn.start(60000);
		final MainFrame frame = StandIn.login(server, "alice", "lab-alice");
		final JTextField box = StandIn.find(StandIn.desktop(frame).getChatPane(), JTextField.class);
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				frame.pack();
				frame.setVisible(true);
				box.requestFocusInWindow();
				return null;
			}
		});
		// Focus is granted asynchronously, so the test waits until the field owns it before typing
		// and undoing.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return box.isFocusOwner(); }
		});
		StandIn.onEdt(new Callable<Void>() {
			public Void call() throws Exception {
				box.getDocument().insertString(0, "typed", null);
				// Menu 1 is taken as Edit, with Undo as item 0 and Redo as item 1. Each action
				// gets an event whose source is the field.
				JMenu edit = frame.getJMenuBar().getMenu(1);
				edit.getItem(0).getAction().actionPerformed(new ActionEvent(box, 0, "Undo"));
				assertEquals("", box.getText());
				edit.getItem(1).getAction().actionPerformed(new ActionEvent(box, 0, "Redo"));
				assertEquals("typed", box.getText());
				return null;
			}
		});
		frame.getEvtaTixSession().disconnect();
		frame.dispose();
		server.stop();
	}

	@Test
	void smallSizeShrinksToTheLeastAspectSizeAndFullSizeRestores() throws Exception {
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				JPanel content = new JPanel();
				content.setPreferredSize(new Dimension(880, 400));
				FixedAspectEvtaTixWindow w = new FixedAspectEvtaTixWindow("Meter", content);
				Dimension full = w.getSize();
				// The insets are the frame's decoration around the root pane, so the expected
				// small size adds them back onto the 330 by 150 content size.
				int insetWidth = w.getWidth() - w.getRootPane().getWidth();
				int insetHeight = w.getHeight() - w.getRootPane().getHeight();
				w.toSmallSize();
				// 880:400 is 2.2, so the 150 high floor sets the size: 330 by 150.
				assertEquals(new Dimension(330 + insetWidth, 150 + insetHeight), w.getSize());
				w.toFullSize();
				assertEquals(full, w.getSize());
				return null;
			}
		});
	}
}
