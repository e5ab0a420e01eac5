package com.evtatix.client.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtatix.client.StandIn;
import com.evtatix.client.components.ComponentGroup;
import com.evtatix.client.components.Inventory;
import com.evtatix.client.components.SavedCircuit;
import com.evtatix.client.main.MainFrame;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.stub.LabServer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class CircuitBuilderTest {

	/**
	 * The path is relative to the working directory. nextTag moves the reader onto the root start
	 * element before Inventory.read is given it.
	 */
	static Inventory inventory() throws Exception {
		XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader(new FileReader("stubs/inventory.xml"));
		xml.nextTag();
		return Inventory.read(xml);
	}

	/** Drops a part of the group onto the canvas, as a drag from the palette does. */
	static void drop(CircuitBuilderCanvas canvas, final ComponentGroup group, int x, int y) {
		// Calls the drop target's drop method directly, so no real drag gesture or drag source is
		// needed. The transferable offers only DRAGNDROP_DATAFLAVOR and hands back the group
		// object itself as the data.
		DropTarget target = canvas.getDropTarget();
		target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(x, y),
				DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { CircuitBuilderCanvas.DRAGNDROP_DATAFLAVOR }; }
					public boolean isDataFlavorSupported(DataFlavor f) { return f.match(CircuitBuilderCanvas.DRAGNDROP_DATAFLAVOR); }
					public Object getTransferData(DataFlavor f) { return group; }
				};
			}
			// Overridden to do nothing, so the canvas can report completion without the call
			// reaching the drop target context of a live drag-and-drop session.
			public void dropComplete(boolean success) { }
		});
	}

	@Test
	void placingAndDeletingPartsUpdatesThePalette() throws Exception {
		final Inventory inventory = inventory();
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				CircuitBuilderFrame frame = new CircuitBuilderFrame(inventory);
				ComponentList list = StandIn.find(frame.getContentPane(), ComponentList.class);
				CircuitBuilderCanvas canvas = StandIn.find(frame.getContentPane(), CircuitBuilderCanvas.class);
				ListModel model = list.getModel();
				// With this inventory the palette starts with 11 rows. Row 0 is taken as the
				// oscilloscope group, which the comment before deleteSelection relies on.
				assertEquals(11, model.getSize());
				ComponentGroup scopes = (ComponentGroup)model.getElementAt(0);
				ComponentGroup resistors = list.findGroup(inventory.getComponents().get("R1"));

				// Dropping the only scope empties its group and removes its row: 11 to 10. The
				// resistor group holds two parts. After the first drop its row stays (10) with one
				// part left. After the second drop the group is empty and its row goes (9).
				drop(canvas, scopes, 200, 150);
				assertEquals(10, model.getSize());
				drop(canvas, resistors, 300, 150);
				assertEquals(10, model.getSize());
				assertEquals(1, resistors.getAvailableComponents().size());
				drop(canvas, resistors, 300, 250);
				assertEquals(9, model.getSize());

				// Added only now, so the single insertion it records comes from deleteSelection
				// and not from the earlier drops.
				final List<Integer> inserted = new ArrayList<Integer>();
				model.addListDataListener(new ListDataListener() {
					public void intervalAdded(ListDataEvent e) { inserted.add(e.getIndex0()); }
					public void intervalRemoved(ListDataEvent e) { }
					public void contentsChanged(ListDataEvent e) { }
				});
				// The last resistor dropped is selected; with no oscilloscope left in the palette
				// its row must come back where it shows.
				canvas.deleteSelection();
				// The resistor row returns (9 to 10) through one insertion, at the index that now
				// holds the resistor group. The canvas keeps the scope and the first resistor.
				assertEquals(10, model.getSize());
				assertEquals(1, inserted.size());
				assertSame(resistors, model.getElementAt(inserted.get(0)));
				assertEquals(2, canvas.save().getComponentList().size());

				// Loading a circuit rebuilds the palette, rows and all.
				list.getPreferredSize();
				// An empty saved circuit, with no components and no leads, clears the canvas and
				// brings back all 11 rows.
				frame.loadCircuit(SavedCircuit.save(new ArrayList(), new ArrayList()));
				assertEquals(11, list.getModel().getSize());
				assertEquals(new ComponentList(inventory).getPreferredSize(), list.getPreferredSize());
				frame.dispose();
				return null;
			}
		});
	}

	@Test
	void wiredCircuitIsSavedAndLoadedThroughTheStatusBar(@TempDir Path dir) throws Exception {
		final Inventory inventory = inventory();
		final File file = new File(dir.toFile(), "circuit.xml");
		final CircuitBuilderFrame frame = StandIn.onEdt(new Callable<CircuitBuilderFrame>() {
			public CircuitBuilderFrame call() { return new CircuitBuilderFrame(inventory); }
		});
		final CircuitBuilderCanvas canvas = StandIn.find(frame.getContentPane(), CircuitBuilderCanvas.class);
		final ComponentList list = StandIn.find(frame.getContentPane(), ComponentList.class);
		// The status bar is expected as the content pane's first child.
		final JLabel statusBar = (JLabel)frame.getContentPane().getComponent(0);
		final SavedCircuit saved = StandIn.onEdt(new Callable<SavedCircuit>() {
			public SavedCircuit call() {
				// The generator and the scope are each the only part of their group, so both rows
				// leave the palette, which the count of 9 at the end checks.
				drop(canvas, list.findGroup(inventory.getComponents().get("FG1")), 100, 100);
				drop(canvas, list.findGroup(inventory.getComponents().get("CRO1")), 300, 100);
				SavedCircuit placed = canvas.save();
				// Positions are read from the saved circuit so the mouse offsets below can be
				// given relative to each placed part.
				SavedCircuit.SavedComponent fg = placed.getComponentMap().get("FG1");
				SavedCircuit.SavedComponent cro = placed.getComponentMap().get("CRO1");
				// From the generator's signal output to the scope's channel 1.
				StandIn.mouse(canvas, MouseEvent.MOUSE_PRESSED, fg.getX() + 87, fg.getY() + 56, InputEvent.BUTTON1_DOWN_MASK);
				StandIn.mouse(canvas, MouseEvent.MOUSE_DRAGGED, cro.getX() + 48, cro.getY() + 71, InputEvent.BUTTON1_DOWN_MASK);
				StandIn.mouse(canvas, MouseEvent.MOUSE_RELEASED, cro.getX() + 48, cro.getY() + 71, 0);
				return canvas.save();
			}
		});
		// The lead joins terminal index 1 of one part to terminal index 1 of the other.
		assertEquals(1, saved.getLeads().size());
		assertEquals(1, saved.getLeads().get(0).getFirstTerminalIndex());
		assertEquals(1, saved.getLeads().get(0).getSecondTerminalIndex());

		// Fires every 100 ms on the event thread. It finds any showing dialog that contains a
		// JFileChooser, selects the temp file and approves it, so the modal chooser opened by each
		// click is answered. It keeps running through both the save and the load until it is
		// stopped after the load.
		Timer chooser = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					JFileChooser fc = w.isShowing() && w instanceof JDialog ? StandIn.find(((JDialog)w).getContentPane(), JFileChooser.class) : null;
					if (fc != null) {
						fc.setSelectedFile(file);
						fc.approveSelection();
					}
				}
			}
		});
		chooser.start();
		// Shift-click saves: the wait below ends once the file has content.
		click(statusBar, InputEvent.SHIFT_DOWN_MASK);
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return file.length() > 0; }
		});
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				// Clears the canvas first, so the Alt-click load has to restore both parts.
				frame.loadCircuit(SavedCircuit.save(new ArrayList(), new ArrayList()));
				return null;
			}
		});
		click(statusBar, InputEvent.ALT_DOWN_MASK);
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return canvas.save().getComponentList().size() == 2; }
		});
		chooser.stop();
		SavedCircuit loaded = StandIn.onEdt(new Callable<SavedCircuit>() {
			public SavedCircuit call() { return canvas.save(); }
		});
		// Positions are compared one by one. Leads are compared through their string forms.
		for (String id : new String[] { "FG1", "CRO1" }) {
			assertEquals(saved.getComponentMap().get(id).getX(), loaded.getComponentMap().get(id).getX());
			assertEquals(saved.getComponentMap().get(id).getY(), loaded.getComponentMap().get(id).getY());
		}
		assertEquals(saved.getLeads().toString(), loaded.getLeads().toString());
		assertEquals(9, list.getModel().getSize());
		// Neither the save nor the load leaves the file open.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalFile().equals(file.getCanonicalFile()));
		frame.dispose();
	}

	static SavedCircuit read(String xml, Inventory inventory) throws Exception {
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		reader.nextTag();
		return SavedCircuit.read(reader, inventory);
	}

	/**
	 * The unknown note element is skipped and the component after it is still read (x = 5). A
	 * component id absent from the inventory makes the read throw XMLStreamException.
	 */
	@Test
	void readingSkipsUnknownElementsAndRefusesPartsTheInventoryLacks() throws Exception {
		final Inventory inventory = inventory();
		SavedCircuit noted = read("<circuit uuid=\"" + UUID.randomUUID() + "\"><note>wired by hand</note>"
				+ "<components><component id=\"CRO1\" x=\"5\" y=\"6\"/></components><leads/></circuit>", inventory);
		assertEquals(5, noted.getComponentMap().get("CRO1").getX());
		assertThrows(XMLStreamException.class, new Executable() {
			public void execute() throws Exception {
				read("<circuit uuid=\"" + UUID.randomUUID() + "\"><components><component id=\"NOPE1\" x=\"1\" y=\"1\"/>"
						+ "</components><leads/></circuit>", inventory);
			}
		});
	}

	/**
	 * Posted with invokeLater, so the calling test thread returns at once and can poll while a
	 * modal dialog opened by the click blocks the event thread's task. The click lands at (5, 5)
	 * with the given modifiers.
	 */
	private static void click(final Component c, final int modifiers) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { StandIn.mouse(c, MouseEvent.MOUSE_CLICKED, 5, 5, modifiers); }
		});
	}

	@Test
	void configuredCircuitIsTakenByTheStandInAndABadOneRejected() throws Exception {
		// The 60000 passed here becomes the server's session length in milliseconds.
		LabServer server = StandIn.start(60000);
		final MainFrame alice = StandIn.login(server, "alice", "lab-alice");
		final MainFrame bob = StandIn.login(server, "bob", "lab-bob");
		final CircuitBuilderFrame builder = StandIn.onEdt(new Callable<CircuitBuilderFrame>() {
			public CircuitBuilderFrame call() {
				// The last item of the third menu opens the builder. The showing
				// CircuitBuilderFrame is then found among all frames.
				JMenu instruments = alice.getJMenuBar().getMenu(2);
				instruments.getItem(instruments.getItemCount() - 1).doClick();
				for (Frame f : Frame.getFrames())
					if (f instanceof CircuitBuilderFrame && f.isShowing())
						return (CircuitBuilderFrame)f;
				return null;
			}
		});
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				CircuitBuilderCanvas canvas = StandIn.find(builder.getContentPane(), CircuitBuilderCanvas.class);
				ComponentList list = StandIn.find(builder.getContentPane(), ComponentList.class);
				// Row 0 is the scope group. The check on alice's circuit afterwards expects CRO1.
				drop(canvas, (ComponentGroup)list.getModel().getElementAt(0), 200, 150);
				// The first button below the palette's scroll pane, past its arrow buttons.
				final JButton configure = (JButton)list.getParent().getParent().getParent().getComponent(2);
				// The progress dialog is modal, so the click runs after this task.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { configure.doClick(); }
				});
				return null;
			}
		});
		// Polls every showing progress dialog until its status reads "Success!".
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (w instanceof CircuitBuilderProgressDialog && w.isShowing())
						return ((CircuitBuilderProgressDialog)w).getStatusText().equals("Success!");
				return false;
			}
		});
		assertEquals("CRO1", alice.getEvtaTixSession().getCircuit().getComponentList().get(0).getID());
		// Bob's session receives the circuit alice configured.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return bob.getEvtaTixSession().getCircuit().getComponentList().size() == 1; }
		});

		// Attached before the send, so the rejection cannot arrive unrecorded.
		final StandIn.Recorder recorder = new StandIn.Recorder();
		EvtaTixSession session = bob.getEvtaTixSession();
		session.addEvtaTixSessionListener(recorder);
		StandIn.onEdt(new Callable<Void>() {
			public Void call() {
				// Sends a raw CIRCUIT message naming NOPE1, a part the inventory lacks, without
				// going through the builder.
				bob.getEvtaTixSession().sendMessage("EVTATIX", "CIRCUIT", "<circuit uuid=\"" + java.util.UUID.randomUUID()
						+ "\"><components><component id=\"NOPE1\" x=\"1\" y=\"1\"/></components><leads/></circuit>");
				return null;
			}
		});
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() { return recorder.failures.size() == 1; }
		});
		// The rejection body mentions the inventory. Bob's circuit still has its one earlier part,
		// so the rejected circuit is not applied.
		assertTrue(recorder.failures.get(0).contains("inventory"));
		assertEquals(1, session.getCircuit().getComponentList().size());
		alice.getEvtaTixSession().disconnect();
		bob.getEvtaTixSession().disconnect();
		server.stop();
	}
}
