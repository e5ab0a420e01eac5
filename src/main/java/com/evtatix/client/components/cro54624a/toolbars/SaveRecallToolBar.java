/*
 * Shows one "Save Data" button whose release opens a menu of four per-channel save actions, each
 * enabled only when its channel is visible. Picking one runs a save dialog with an overwrite
 * check, snapshots that channel's data points, and passes them with the current
 * seconds-per-division and volts-per-division to a background worker. The worker writes a plain
 * text file with a header and time/voltage pairs, then reports any failure from the event thread.
 * The file chooser is built once and shared by every action.
 */
package com.evtatix.client.components.cro54624a.toolbars;

import com.evtatix.client.components.cro54624a.Channel;
import com.evtatix.client.components.cro54624a.OscilloscopeClient;
import com.evtatix.client.components.cro54624a.TimeScale;
import com.evtatix.client.components.cro54624a.Toolbar;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SaveRecallToolBar extends Toolbar {

	private OscilloscopeClient parent;
	private JFileChooser chooser;
	private Channel[] channels;
	private TimeScale timescale;

	public SaveRecallToolBar(OscilloscopeClient parent, Channel[] channels,
			TimeScale timescale) {
		this.parent = parent;
		this.channels = channels;
		this.timescale = timescale;
	}

	/**
	 * Only button 0 is shown, which is why paint ignores its index.
	 */
	public boolean isVisible(int index) {
		return index == 0;
	}

	public void paint(Graphics2D g2, int index) {
		paintButton(g2, "Save", "Data");
	}

	public void buttonReleased(int index) {
		super.buttonReleased(index);
		// The popup and its actions are rebuilt on every release, so each item's enabled state
		// matches channel visibility at that moment.
		JPopupMenu popup = new JPopupMenu();
		popup.add(new SaveChannelAction(1));
		popup.add(new SaveChannelAction(2));
		popup.add(new SaveChannelAction(3));
		popup.add(new SaveChannelAction(4));
		parent.showPopup(popup, 113.0F, 445.0F);
	}

	private class SaveChannelAction extends AbstractAction {

		private int channel;

		public SaveChannelAction(int channel) {
			this.channel = channel;
			this.putValue(Action.NAME, "Channel " + channel);
			// Channel numbers 1 to 4 map to array slots 0 to 3; enablement is fixed when the
			// action is created.
			this.setEnabled(channels[channel - 1].isVisible());
		}

		public void actionPerformed(ActionEvent e) {
			// Created lazily on first use and then reused, so the last folder visited is kept
			// between saves.
			if (chooser == null) {
				chooser = new JFileChooser();
				chooser.setDialogType(JFileChooser.SAVE_DIALOG);
				chooser.setApproveButtonText("Save");
				chooser.setDialogTitle("Save Channel Data");
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setMultiSelectionEnabled(false);
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"Plain Text Files (*.txt)", "txt");
				// Removing the accept-all filter and adding it back after the text filter puts
				// "*.txt" first in the filter list.
				chooser.removeChoosableFileFilter(chooser
						.getAcceptAllFileFilter());
				chooser.addChoosableFileFilter(filter);
				chooser.addChoosableFileFilter(chooser.getAcceptAllFileFilter());
				chooser.setFileFilter(filter);
			}
			// The suggested name is reset on each save, e.g. channel 3 gives "channel3.txt".
			chooser.setSelectedFile(new File("channel" + channel + ".txt"));
			boolean done = false;
			File f = null;
			// Choosing No at the replace prompt shows the chooser again, and so does closing that
			// prompt, because it then matches no branch. Yes or a new file ends the loop. Cancel
			// at either dialog returns without saving.
			while (!done) {
				int result = chooser.showDialog(parent, null);
				if (result == JFileChooser.APPROVE_OPTION) {
					f = chooser.getSelectedFile();
					if (f.exists()) {
						result = JOptionPane.showConfirmDialog(parent,
								"This file already exists. Do you want to replace it?",
								"EvtaTix", JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						if (result == JOptionPane.YES_OPTION) {
							done = true;
						} else if (result == JOptionPane.NO_OPTION) {
							// stay in loop
						} else if (result == JOptionPane.CANCEL_OPTION) {
							return;
						}
					} else {
						done = true;
					}
				} else {
					return;
				}
			}

			if (f != null) {
				Channel c = channels[channel - 1];
				// The points are copied here on the calling thread, so the worker writes a
				// snapshot and does not read the channel itself.
				double[] data = new double[c.getDataPointCount()];
				for (int i = 0; i < data.length; i++) {
					data[i] = c.getDataPoint(i);
				}
				new SaveData(f, c.getNumber(), data, timescale
						.getSecondsPerDivision(), c.getVoltageScale()
						.getVoltsPerDivision()).execute();
			}
		}
	}

	/**
	 * doInBackground runs off the event thread, and done runs back on it after the write ends.
	 */
	private class SaveData extends SwingWorker {

		private File file;
		private int channel;
		private double[] data;
		private double timescale, voltageScale;
		private boolean failed = false;

		public SaveData(File file, int channel, double[] data,
				double timescale, double voltageScale) {
			this.file = file;
			this.channel = channel;
			this.data = data;
			this.timescale = timescale;
			this.voltageScale = voltageScale;
		}

		protected Object doInBackground() throws Exception {
			try {
				FileOutputStream out = new FileOutputStream(file);
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(
						new BufferedOutputStream(out), "US-ASCII"));
				// write the header information
				writer.println("Channel " + channel + " Data");
				writer.println("Time Scale: " + timescale + " seconds/div");
				writer.println("Voltage Scale: " + voltageScale
						+ " volts/div");
				writer.println("Waveform Data: 500 points");
				writer.println();
				// Ten divisions across the screen are split into 500 steps, and the time axis
				// starts 250 steps before zero so that zero sits at the centre. For example, 1e-3
				// s/div gives range 0.01, dt 2e-5 and a first time of -0.005.
				double range = timescale * 10;
				double dt = range / 500.0;
				double time = -dt * 250.0;
				writer.println(" Time      Voltage");
				writer.println("---------------------");
				for (double d : data) {
					writer.println(time + " " + d);
					time += dt;
				}
				// close the file
				writer.flush();
				writer.close();
				// PrintWriter keeps its write errors to itself until asked.
				failed = writer.checkError();
				out.close();
			} catch (IOException e) {
				// Opening the file or using the ASCII encoding can throw, and either case is
				// reported the same as a write error.
				failed = true;
			}
			return null;
		}

		/**
		 * Runs on the event thread, so the error dialog can be shown safely here.
		 */
		protected void done() {
			if (failed) {
				JOptionPane.showMessageDialog(parent,
						"Failed to write to text file!", "EvtaTix",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

}
