package com.evtatix.client.main;

import com.evtatix.client.util.TextPopupHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Used to display important events for the local user.
 * These events are color coded.
 * 
 */
public class NotificationPane extends JPanel
{
	public static final String WELCOME
		= ":: This is the notification pane. It will tell"
		+ " you when users adjust the devices.";
	
	private JTextPane textpane = new JTextPane();
	private JScrollPane scroll = new JScrollPane(textpane);
	/**
	 * 12-hour time without a leading zero, e.g. "3:07 PM".
	 */
	private DateFormat dateFormat = new SimpleDateFormat("h:mm a");
	
	/**
	 * Initializes the <code>NotificationPane</code> object.
	 */
	public NotificationPane()
	{
		setLayout(new BorderLayout());
		add(scroll);
		textpane.setEditable(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		TextPopupHandler.install(textpane);
		// Starts disabled. The override below also switches the text background.
		setEnabled(false);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		textpane.setEnabled(enabled);
		// Background colours come from the current look and feel.
		String s = enabled?"TextField.background":"TextField.disabledBackground";
		Color background = UIManager.getColor(s);
		textpane.setBackground(background);
	}

	/**
	 * Appends a line to the notification pane.
	 * @param text
	 * the text to write
	 * @param color
	 * the color of the text to write
	 */
	public void appendLogLine(String text, Color color)
	{
		try {
			SimpleAttributeSet atts = new SimpleAttributeSet();
			StyleConstants.setForeground(atts, color);
			StyledDocument doc = textpane.getStyledDocument();
			// Each call appends exactly one line at the end of the document.
			doc.insertString(doc.getLength(), text + "\n", atts);
			// A rectangle at the text pane's bottom edge scrolls the view toward the newest line.
			textpane.scrollRectToVisible(new Rectangle(0,
				textpane.getHeight(), 1, 1));
		} catch(BadLocationException e) {
		}
	}
	
	/**
	 * Appends a log line in the following format:
	 * (time) text
	 * @param event
	 * the text to log
	 * @param color
	 * the text color
	 */
	public void appendEvent(String event, Color color)
	{
		// Produces e.g. " (3:07 PM) Power changed".
		StringBuilder sb = new StringBuilder();
		sb.append(" (");
		sb.append(dateFormat.format(new Date()));
		sb.append(") ");
		sb.append(event);
		appendLogLine(sb.toString(), color);
	}
	
	/**
	 * Clears the text in the notification pane.
	 */
	public void clear()
	{
		// Removes all text. The WELCOME text is not restored.
		textpane.setText("");
	}
}
