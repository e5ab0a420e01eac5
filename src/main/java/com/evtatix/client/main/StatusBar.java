/*
 * A two-cell status strip shows a countdown to the session's end time and a bandwidth readout,
 * refreshed once a second while the session is online and blanked when it is offline. A one-second
 * timer drives update(), which reads the session and writes both labels. Session listener events
 * start and stop that timer. A second, 60 ms timer only repaints the countdown label, whose paint
 * sets a cosine-varying alpha so the text pulses in the final minute or after the end time. The
 * bar and the label share flashStart and flashAlpha; a flashStart of -1 means the next paint
 * begins a new pulse cycle.
 */
package com.evtatix.client.main;

import com.evtatix.client.monitor.BandwidthInfo;
import com.evtatix.client.monitor.BandwidthMonitor;
import com.evtatix.client.session.EvtaTixSession;
import com.evtatix.client.session.EvtaTixSessionListener;
import com.evtatix.client.session.EvtaTixUser;
import com.evtatix.client.util.ImageLoader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

@SuppressWarnings("serial")
public class StatusBar extends JPanel {
	private static final ImageIcon clock = ImageLoader.loadIcon("clock.png");
	private static final ImageIcon clock_hidden = ImageLoader
			.loadIcon("clock_hidden.png");

	/**
	 * Read from the look and feel once, when the bar is built, and used to put the countdown back
	 * to its normal colour after it has been red.
	 */
	private Color DEFAULT_LABEL_FOREGROUND = UIManager.getColor("Label.foreground");

	private FlashingLabel countdown = new FlashingLabel();
	private JLabel bandwidthInfo = new JLabel();

	private EvtaTixSession session;
	/**
	 * Each tick reads the session again, so the labels follow whatever the session reports. The
	 * constructor sets an initial delay of 0, so the first tick fires as soon as the timer starts.
	 */
	private Timer timer = new Timer(1000, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			update();
		}
	});

	/**
	 * These belong to the bar but only FlashingLabel reads and writes them: flash() and
	 * stopFlashing() reset them, and paint() advances them.
	 */
	private float flashAlpha;
	private long flashStart = -1;
	private Timer flasherTimer = new Timer(60, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			countdown.repaint();
		}
	});

	public StatusBar(EvtaTixSession session) {
		if (session == null) {
			throw new NullPointerException("EvtaTixSession was null.");
		}
		this.session = session;

		// GridLayout(1, 2) places children in the order they were added, so the countdown takes
		// the left half and the bandwidth text the right half.
		add(countdown);
		add(bandwidthInfo);

		setLayout(new GridLayout(1, 2, 0, 0));
		setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 2,
				2, 2)));
		bandwidthInfo.setHorizontalAlignment(JLabel.RIGHT);

		timer.setRepeats(true);
		timer.setInitialDelay(0);

		flasherTimer.setInitialDelay(60);
		flasherTimer.setRepeats(true);

		session.addEvtaTixSessionListener(new SessionHandler());
		// When the session is offline, update() shows the hidden clock, blanks both labels and
		// makes sure neither timer runs.
		update();
		// A bar made while the session is already online gets no online() event, so it starts here.
		if (session.isOnline()) {
			timer.start();
		}
	}

	private void update() {
		if (session.isOnline()) {
			countdown.setIcon(clock);
			updateTimeRemaining();
			updateBandwidth();
		} else {
			countdown.setIcon(clock_hidden);
			countdown.setText(" ");
			bandwidthInfo.setText(" ");
			timer.stop();
			flasherTimer.stop();
		}
	}

	/**
	 * Hours, minutes and seconds are split from the remaining milliseconds by truncating division.
	 * For example, 3,725,000 ms becomes 1 h, 2 min, 5 s and shows " 1 Hours, 2 Minutes, 5 Seconds
	 * remaining in your EvtaTix session."; zero hour and minute parts are left out.
	 */
	private void updateTimeRemaining() {
		long currentTime = System.currentTimeMillis();
		long endTime = session.getEndTime();
		long timeRemaining = endTime - currentTime;

		// Long.MAX_VALUE marks a session with no limit and is checked before the expiry test.
		if (endTime == Long.MAX_VALUE) {
			countdown.setForeground(DEFAULT_LABEL_FOREGROUND);
			countdown.setText("No Session Time Limit");
			countdown.stopFlashing();
			return;
		} else if (endTime <= currentTime) {
			countdown.setForeground(Color.RED);
			countdown.setText("Your Booked Session Is Over");
			countdown.flash();
			return;
		}

		// Compute the remaining hours, minutes, and seconds.
		long millisInASecond = 1000;
		long millisInAMinute = millisInASecond * 60;
		long millisInAnHour = millisInAMinute * 60;
		long hours = timeRemaining / millisInAnHour;
		timeRemaining %= millisInAnHour;
		long minutes = timeRemaining / millisInAMinute;
		timeRemaining %= millisInAMinute;
		long seconds = timeRemaining / millisInASecond;

		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		if (hours > 0) {
			sb.append(hours);
			sb.append(" Hours, ");
		}
		if (minutes > 0) {
			sb.append(minutes);
			sb.append(" Minutes, ");
		}
		sb.append(seconds);
		sb.append(" Seconds remaining in your EvtaTix session.");
		countdown.setText(sb.toString());

		Color color = DEFAULT_LABEL_FOREGROUND;
		// After the modulo, seconds is at most 59, so this holds whenever less than one full
		// minute is left. For example, 59,999 ms reads as 0 min 59 s and turns red.
		if (hours == 0 && minutes == 0 && seconds <= 59) {
			color = Color.RED;
			countdown.flash();
		} else {
			countdown.stopFlashing();
		}
		countdown.setForeground(color);

		// This fires only on a tick where the truncated time reads exactly 0:10:00, which means
		// 600,000 to 600,999 ms remain.
		if (hours == 0 && minutes == 10 && seconds == 0) {
			Window parent = SwingUtilities.windowForComponent(this);
			JOptionPane.showMessageDialog(parent,
					"You have 10 minutes remaining in your EvtaTix session.",
					"EvtaTix", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The rate uses binary steps of 1024 and the total uses decimal steps of 1000, and both are
	 * rounded to two decimals. For example, 1536 B/s shows as 1.5 kB/s, and 2,345,678 bytes shows
	 * as 2.35 MB.
	 */
	private void updateBandwidth() {
		BandwidthMonitor monitor = session.getBandwidthMonitor();
		BandwidthInfo info = monitor.sample();
		double bytesPerSecond = info.getBytesPerSecond();

		StringBuilder sb = new StringBuilder();

		if (bytesPerSecond < 1024) {
			sb.append(Math.round(bytesPerSecond));
			sb.append(" B/s");
		} else if (bytesPerSecond < (1024 * 1024)) {
			double kbPerSecond = bytesPerSecond / 1024d;
			sb.append(Math.round(kbPerSecond * 100d) / 100d);
			sb.append(" kB/s");
		} else {
			double mbPerSecond = bytesPerSecond / (1024d * 1024d);
			sb.append(Math.round(mbPerSecond * 100d) / 100d);
			sb.append(" MB/s");
		}
		sb.append(" (");
		long totalBytes = info.getTotalBytes();
		if (totalBytes < 1000l) {
			sb.append(totalBytes);
			sb.append(" bytes");
		} else if (totalBytes < 1000000l) {
			double totalKB = totalBytes / 1000d;
			sb.append(Math.round(totalKB * 100d) / 100d);
			sb.append(" kB");
		} else {
			double totalMB = totalBytes / 1000000d;
			sb.append(Math.round(totalMB * 100d) / 100d);
			sb.append(" MB");
		}
		sb.append(" total)  ");

		bandwidthInfo.setText(sb.toString());
	}

	/**
	 * Only the online and offline events affect the bar; every other session event is ignored.
	 */
	private class SessionHandler implements EvtaTixSessionListener {
		@Override
		public void online(EvtaTixSession session) {
			update();
			// Starting the timer after update() gives an immediate first tick, because the initial
			// delay is 0.
			timer.start();
		}

		@Override
		public void offline(EvtaTixSession session, int reason) {
			update();
			timer.stop();
		}

		@Override
		public void remoteUserOnline(EvtaTixSession session, EvtaTixUser user) {
		}

		@Override
		public void remoteUserOffline(EvtaTixSession session, EvtaTixUser user,
				int reason) {
		}

		@Override
		public void connectionStatusChanged(EvtaTixSession source, int status) {
		}

		@Override
		public void notificationMessage(EvtaTixSession session, String message) {
		}

		@Override
		public void circuitChanged(EvtaTixSession session) {
		}

		@Override
		public void circuitChangeFailed(EvtaTixSession session, String message) {
		}
	}

	private class FlashingLabel extends JLabel {
		private boolean flashing = false;

		/**
		 * The call has no effect while already flashing, so the per-second calls in the last
		 * minute do not restart the pulse cycle.
		 */
		public void flash() {
			if (!flashing) {
				flashStart = -1;
				flasherTimer.start();
				flashing = true;
			}
		}

		public void stopFlashing() {
			flashStart = -1;
			flasherTimer.stop();
			// Resetting the alpha to 1 leaves the label opaque.
			flashAlpha = 1.0f;
			flashing = false;
		}

		@Override
		public void paint(Graphics g) {
			if (flashing) {
				long time = System.currentTimeMillis();
				if (flashStart == -1) {
					flashStart = time;
					flashAlpha = 1.0f;
				} else {
					// The constant 0.006283 per millisecond gives roughly one full cycle each
					// second. Alpha runs from 1 at the start to about 0 at 500 ms, then back to
					// about 1 at 1000 ms.
					flashAlpha = .5f * ((float) Math.cos(.006283 * (time - flashStart)) + 1.0f);
				}

				Graphics2D g2d = (Graphics2D) g;
				// The composite is set on the incoming Graphics before super.paint, so both the
				// label's text and its icon are drawn at this alpha.
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, flashAlpha));
			}
			super.paint(g);
		}
	}
}
