package com.evtatix.client.chat;

import com.evtatix.client.util.ImageLoader;
import com.evtatix.client.util.InnerClassLayoutManager;
import com.evtatix.client.util.TextPopupHandler;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoManager;

/**
 * The chat client's GUI.
 */
public class ChatPane extends JPanel {

    /**
     * Field initializers run before this body, so the components added here already exist even
     * though they are declared below.
     */
    public ChatPane() {
        setLayout(new ChatPaneLayout());

        add(chatLogScroll);
        add(messageBox);

        // Log is not editable.
        chatLog.setEditable(false);

        // Chat log cursor shaped like text pointer by default
        chatLog.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        TextPopupHandler.install(chatLog);
        // The message box's undo manager is kept so its history can be discarded after each send.
        undoManager = TextPopupHandler.install(messageBox);

        messageBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Blank or whitespace-only input is not sent, but the box is cleared either way.
                String text = messageBox.getText().trim();
                if (text.length() > 0 && callback != null) {
                    callback.lineEntered(text);
                }
                messageBox.setText("");
                // Without this, undo in the box would bring back the line just sent.
                undoManager.discardAllEdits();
            }
        });

        initEmoticons();
        // The pane starts disabled until its owner enables it.
        setEnabled(false);
    }

    public static interface CallBack {
        /**
         * Called when a chat line is entered by this user.
         * 
         * @param text
         *            Chat line text entered by this user
         */
        public void lineEntered(String text);
    }

    private JTextField messageBox = new JTextField(100);
    private JTextPane chatLog = new JTextPane();
    private JScrollPane chatLogScroll = new JScrollPane(chatLog);
    private UndoManager undoManager;

    private Map<String, Icon> emoticons = new HashMap<String, Icon>();
    private CallBack callback;

    public CallBack getCallBack() {
        return callback;
    }

    public void setCallBack(CallBack callback) {
        this.callback = callback;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        messageBox.setEnabled(enabled);
        chatLog.setEnabled(enabled);
        chatLogScroll.setEnabled(enabled);

        // Because setting the background color programatically overrides the
        // automatic color changes.
        String s = enabled ? "TextField.background" : "TextField.disabledBackground";
        // Colors are looked up from UIManager on each call, so they follow the current look and
        // feel.
        Color background = UIManager.getColor(s);

        messageBox.setBackground(background);
        chatLog.setBackground(background);
    }

    /**
     * Removes all text from the chat message box and chat log.
     */
    public void clear() {
        chatLog.setText("");
        messageBox.setText("");
    }

    /**
     * Appends raw text to the chat log with a notification symbol.
     * 
     * @param message
     *            Message string
     */
    public void appendNotification(String message) {
        try {
            SimpleAttributeSet atts = new SimpleAttributeSet();
            StyleConstants.setForeground(atts, Color.BLACK);
            StyledDocument doc = chatLog.getStyledDocument();

            // Example: "joined" is shown as ":: joined".
            doc.insertString(doc.getLength(), ":: " + message + "\n", atts);
            // A one-pixel rectangle at the log's bottom edge scrolls the newest line into view.
            chatLog.scrollRectToVisible(new Rectangle(0, chatLog.getHeight(), 1, 1));
        } catch (BadLocationException e) {

        }
    }

    /**
     * Renders a colored chat line in the {@link JTextPane chatLog} document, prefixed with the user name, using the
     * given color.
     * 
     * This method also looks for emoticons in the text and replaces them with an icon
     * 
     * @param user
     *            Name of the user who wrote the line
     * @param text
     *            Chat line to render
     * @param color
     *            Text color for the line
     */
    public void appendChatLine(String user, String text, Color color) {
        // Emoticons match case-insensitively, so ":d" also shows the big grin. The typed
        // characters stay in the document and carry the icon attribute.
        try {
            SimpleAttributeSet atts = new SimpleAttributeSet();
            StyleConstants.setForeground(atts, color);

            StyledDocument doc = chatLog.getStyledDocument();

            // print name
            doc.insertString(doc.getLength(), user + "> ", atts);

            int lastPos = 0;

            String textLowercase = text.toLowerCase();

            for (int i = 0; i < textLowercase.length(); i++) {
                // HashMap iteration order is unspecified. No emoticon key is a prefix of another,
                // so the match at a position doesn't depend on that order. Adding such a key would
                // make the result order-dependent.
                for (String s : emoticons.keySet()) {
                    if (textLowercase.startsWith(s.toLowerCase(), i)) {
                        // flush the string up to here
                        if (i - lastPos > 0) {
                            doc.insertString(doc.getLength(), text.substring(lastPos, i), atts);
                        }

                        // add the icon
                        SimpleAttributeSet atts2 = new SimpleAttributeSet();
                        StyleConstants.setForeground(atts2, color);
                        StyleConstants.setIcon(atts2, emoticons.get(s));

                        doc.insertString(doc.getLength(), text.substring(i, i + s.length()), atts2);
                        // Leaves i on the match's last character, so the loop's i++ resumes just
                        // past it. Example: ":-)" found at i=4 sets i=6 and lastPos=7.
                        i += s.length() - 1; // continue at next character
                        lastPos = i + 1;
                    }
                }
            }

            // Inserts any plain text after the last emoticon.
            if (lastPos < text.length()) {
                doc.insertString(doc.getLength(), text.substring(lastPos, text.length()), atts);
            }

            doc.insertString(doc.getLength(), "\n", atts);
            chatLog.scrollRectToVisible(new Rectangle(0, chatLog.getHeight(), 1, 1));

            Window window = SwingUtilities.windowForComponent(this);
            // Every appended line raises the window, including the local user's own lines.
            window.toFront();
        } catch (BadLocationException e) {
        }
    }

    /**
     * Several spellings share one icon. Letter keys also match in lowercase, because
     * appendChatLine compares lowercased text.
     */
    private void initEmoticons() {
        Icon i = ImageLoader.loadAnimatedIcon("smile.gif");
        emoticons.put(":)", i);
        emoticons.put("=)", i);

        i = ImageLoader.loadAnimatedIcon("smiley_happy.gif");
        emoticons.put(":-)", i);
        emoticons.put("=-)", i);

        i = ImageLoader.loadAnimatedIcon("smiley_big_grin.gif");
        emoticons.put(":D", i);
        emoticons.put("=D", i);

        i = ImageLoader.loadAnimatedIcon("smiley_grrr.gif");
        emoticons.put(":@", i);
        emoticons.put("=@", i);

        i = ImageLoader.loadAnimatedIcon("smiley_laugh.gif");
        emoticons.put("haha", i);

        i = ImageLoader.loadAnimatedIcon("smiley_ohmygod.gif");
        emoticons.put(":O", i);
        emoticons.put("=O", i);

        i = ImageLoader.loadAnimatedIcon("smiley_sad.gif");
        emoticons.put(":(", i);
        emoticons.put("=(", i);

        i = ImageLoader.loadAnimatedIcon("smiley_sleep.gif");
        emoticons.put("|-)", i);
        emoticons.put("|-(", i);

        i = ImageLoader.loadAnimatedIcon("smiley_wink.gif");
        emoticons.put(";)", i);
        emoticons.put(";-)", i);
    }

    /**
     * Keeps the message box at its preferred height along the bottom and gives the rest to the
     * log, less a 4-pixel gap.
     */
    private class ChatPaneLayout extends InnerClassLayoutManager {
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Dimension msgBoxPrefSize = messageBox.getPreferredSize();
            // A preferred height of 0 leaves the height to the container. The width is that of the
            // 100-column message box.
            return new Dimension(msgBoxPrefSize.width, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            int messageBoxHeight = messageBox.getPreferredSize().height;
            messageBox.setSize(parent.getWidth(), messageBoxHeight);
            // y is the top edge of the message box, and the log ends 4 pixels above it.
            int y = parent.getHeight() - messageBoxHeight;
            messageBox.setLocation(0, y);

            // the chat log fills the space above the message box.
            chatLogScroll.setSize(parent.getWidth(), y - 4);
            chatLogScroll.setLocation(0, 0);
        }
    }
}
